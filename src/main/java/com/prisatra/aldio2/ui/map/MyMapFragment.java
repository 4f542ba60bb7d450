/*
 * Shows other users' reported locations for the active channel on a Google map, and lets the user
 * start a talk aimed at people whose markers sit near the middle of the screen. Location lists
 * arrive through the LocationCallback and are posted to the main thread, where they update a
 * marker map keyed by tenant and user. A Timer started in onResume and cancelled in onPause asks
 * the engine every ten seconds for the visible area's list, or for the single peer in peer-to-peer
 * mode. EventBus events and settings observers switch the my-location layer, restriction layout,
 * talk controls and map type. Image overlays are fetched per channel and drawn as ground overlays
 * through Glide.
 */
package com.prisatra.aldio2.ui.map;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.PolyUtil;
import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldio2.base.glidemodule.GlideNoTokenUrl;
import com.prisatra.aldio2.databinding.FragmentMapBinding;
import com.prisatra.aldio2.settings.Settings;
import com.prisatra.aldio2.ui.DialogMicPermissionCheck;
import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.LocationCallback;
import com.prisatra.aldiov2engine.base.User;
import com.prisatra.aldiov2engine.base.UserPresence;
import com.prisatra.aldiov2engine.events.ChangeLocationAcquireEvent;
import com.prisatra.aldiov2engine.events.ChatChannelReadyEvent;
import com.prisatra.aldiov2engine.events.LocationChangedEvent;
import com.prisatra.aldiov2engine.events.ReleaseRttEvent;
import com.prisatra.aldiov2engine.events.RestrictionChangedEvent;
import com.prisatra.aldiov2engine.mapImageOverlay.MapImageOverlayInfo;
import com.prisatra.aldiov2engine.util.AldioUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the map's ready callback and as the engine's location callback, which is registered
 * per channel in onChatChannelReady.
 */
public class MyMapFragment extends Fragment implements OnMapReadyCallback, LocationCallback {

    /**
     * Root of the inflated layout; its width and height supply the pixel corners that are
     * projected to map coordinates when search areas are built.
     */
    private View rootView;
    /**
     * Becomes true on the first onCreate; because the instance is retained, later onCreate calls
     * keep the existing handler.
     */
    private boolean initialized = false;
    /**
     * True only between onResume and onPause; onChatChannelReady checks it to decide whether to
     * request locations right away.
     */
    private boolean visible = false;
    /**
     * Stays null until onMapReady runs, so most map work checks it first.
     */
    private GoogleMap googleMap;
    private SupportMapFragment mapFragment;
    /**
     * Holds one entry per other user on the map, keyed by the 64-bit value built from tenant id
     * and user id. The list worker changes it on the main thread, and onChatChannelReady empties
     * it.
     */
    private HashMap<Long, MyMarker> markers = new HashMap<Long, MyMarker>();
    /**
     * Main-thread handler created in onCreate; location callbacks and timer work post through it,
     * so onCreate must run before any callback arrives.
     */
    private Handler handler;
    /**
     * Set by getPeerLocation. While peerHandling is true, the next location list containing this
     * tenant and user recenters the camera on them once. peerTenantId is also passed to overlay
     * URL requests.
     */
    private int peerUserId = 0;
    private int peerTenantId = 0;
    private Boolean peerHandling = false;
    /**
     * Created in onResume and cancelled and nulled in onPause, so each visible period gets its own
     * Timer thread.
     */
    private Timer timer;
    private List<UserPresence> userPresences;
    private DialogMicPermissionCheck dialogMicPermissionCheck;

    /**
     * Shown when neither the MAP nor the MAPTAB restriction applies; restrictedLayout replaces it
     * otherwise.
     */
    RelativeLayout normalLayout;
    FrameLayout restrictedLayout;

    FrameLayout talkButton;
    View talkRectangle;

    private AldioApplication app;

    /**
     * Registers with EventBus at construction, so events can arrive before the view exists. The
     * location-acquire observer reapplies the my-location layer. The map-type observer maps 0 to
     * normal and 1 to hybrid and leaves other values alone; it does nothing before the map is
     * ready, and onMapReady reads the setting again then.
     */
    public MyMapFragment(AldioApplication app) {
        EventBus.getDefault().register(this);
        this.app = app;
        app.settings.addObserver("Common.locationAcquire", new Settings.OnSettingChangedListener() {
            @Override
            public void onChange(String key, String value) {
                changeMyLocationEnabled();
            }
        });
        app.settings.addObserver("Common.mapType", new Settings.OnSettingChangedListener() {
            @Override
            public void onChange(String key, String value) {
                if(googleMap != null) {
                    int mapType = (int)app.settings.get("Common.mapType");
                    switch (mapType) {
                        case 0:
                            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            break;
                        case 1:
                            googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Create and initialize the fragment instance.
     * Initialization executed only once when the fragment created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, which is why the initialized guard
        // below can skip work on later calls.
        setRetainInstance(true);
        if(!initialized) {
            // first creation of the fragment
            handler = new Handler(Looper.getMainLooper());
            initialized = true;
        }
        // The constructor has already registered, and EventBus throws when the same subscriber is
        // registered twice, so this registers only after an onDestroy has unregistered.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * With a retained instance this runs only on final destruction, not on configuration changes.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Create layout elements and setup listeners when the fragment's view get created.
     * After this method execution, user can see this fragment in the screen.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentMapBinding binding = FragmentMapBinding.inflate(inflater, container, false);
        rootView = binding.getRoot();

        talkButton = binding.talkButton;

        normalLayout = binding.normalLayout;
        restrictedLayout = binding.restrictedLayout;

        talkRectangle = binding.talkRectangle;

        // All talk gestures on the button go through onTalkTouch, which decides whether to consume
        // them.
        talkButton.setOnTouchListener(this::onTalkTouch);

        // Starts in the normal layout; onResume and onRestrictionChanged switch to the restricted
        // one when needed.
        normalLayout.setVisibility(View.VISIBLE);
        restrictedLayout.setVisibility(View.GONE);
        talkRectangle.setContentDescription("hf_add_commands:トークの開始|トークの終了");
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Initialize map object when a GoogleMap object created,
     * @param googleMap a GoogleMap object created in the SupportMapFragment
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Applies the saved map type, hides the map toolbar and starts from a fixed overview
        // camera. If fine location is granted and location acquire is on, the my-location layer
        // and engine broadcasting are enabled, and the camera moves to the engine's last location
        // at zoom 15 when one exists.
        this.googleMap = googleMap;
        googleMap.setIndoorEnabled(false);

        int mapType = (int)app.settings.get("Common.mapType");
        switch (mapType) {
            case 0:
                this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
            case 1:
                this.googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
        }

        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(36.0d, 138.0d), 5));
        if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if((int)app.settings.get("Common.locationAcquire") == 0) {
                this.googleMap.setMyLocationEnabled(false);
                app.engine.setLocationBroadCast(false);
            } else {
                this.googleMap.setMyLocationEnabled(true);
                app.engine.setLocationBroadCast(true);
                if(Objects.nonNull(app.engine.getLastLocation()))
                    this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(app.engine.getLastLocation().getLatitude(), app.engine.getLastLocation().getLongitude()), 15));
            }
        }

        // When the overlay app is enabled, the map is cleared and overlay URLs for the active
        // channel are requested; onGetMapImageOverlayUrl handles the reply.
        if(app.engine.checkApps(Const.APPS_TYPE.MapImageOverlay)) {
            googleMap.clear();
            if(app != null && app.engine != null) {
                CommServerChannel channel = app.engine.getActiveChannel();
                if(channel != null) {
                    app.engine.getMapImageOverlayUrl(channel, peerTenantId)
                            .whenComplete((res, t) -> onGetMapImageOverlayUrl(channel, res.getResultCode(), res.getUrlList(), res.getMapImageOverlayInfoList()));
                }
            }
        }
    }

    /**
     * Change "My Location Enabled" status of the map
     */
    public void changeMyLocationEnabled() {
        if(googleMap != null) {
            setMyLocation();
        }
    }

    /**
     * Unlike onLocationAcquireChangedEvent, this only toggles the map layer and leaves engine
     * broadcasting as it is. It does nothing while the fragment is detached or fine location is
     * not granted.
     */
    private void setMyLocation() {
        if(isAdded() && (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            if((int)app.settings.get("Common.locationAcquire") == 0) {
                googleMap.setMyLocationEnabled(false);
            } else {
                googleMap.setMyLocationEnabled(true);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRestrictionChanged(RestrictionChangedEvent event) {
        // Either restriction alone hides the map and shows the restricted layout; onResume repeats
        // the same check, so the layout is correct after returning to the screen.
        if( app.engine.checkRestriction(Const.RestrictionType.MAP.getValue()) || app.engine.checkRestriction(Const.RestrictionType.MAPTAB.getValue()) ) {
            normalLayout.setVisibility(View.GONE);
            restrictedLayout.setVisibility(View.VISIBLE);
        } else {
            normalLayout.setVisibility(View.VISIBLE);
            restrictedLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        visible = true;

        // Asks for fine location only when location acquire is set to 1;
        // onRequestPermissionsResult handles the grant.
        if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if((int)app.settings.get("Common.locationAcquire") == 1) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 6);
            }
        }

        // The map is requested once from the child SupportMapFragment; later resumes only
        // re-enable the my-location layer that onPause turned off.
        if (googleMap == null) {
            mapFragment = (SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.mapFragment);
            mapFragment.getMapAsync(this);
        } else {
            setMyLocation();
        }
        // The first run is immediate, then one runs every 10000 ms until onPause cancels the
        // timer.
        timer = new Timer();
        timer.schedule(new LocationDownloadTask(), 0, 10000);

        if( app.engine.checkRestriction(Const.RestrictionType.MAP.getValue()) || app.engine.checkRestriction(Const.RestrictionType.MAPTAB.getValue()) ) {
            normalLayout.setVisibility(View.GONE);
            restrictedLayout.setVisibility(View.VISIBLE);
        } else {
            normalLayout.setVisibility(View.VISIBLE);
            restrictedLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        visible = false;
        // While hidden, the my-location layer and polling timer are stopped, and any screen hold
        // talk still in progress is ended.
        if(googleMap != null) {
            googleMap.setMyLocationEnabled(false);
        }
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        if(app.engine.pttScreenHolding)
            app.engine.stopScreenHoldTalk();
    }

    /**
     * Get the list of peer user IDs whose markers are inside the area around the center of the map view
     */
    List<Integer> getNearByPeopleIds() {
        // Returns an empty list before the map exists. Otherwise it projects a pixel rectangle
        // that spans the width minus a tenth on each side and is centred vertically, reaching four
        // tenths of the width above and below the middle. For example, a 1000 by 2000 view gives a
        // margin of 100, x from 100 to 900 and y from 600 to 1400, an 800-pixel square.
        if(googleMap == null) return new ArrayList<Integer>();
        int width = rootView.getWidth();
        int margin_x = width / 10;
        int right = width - margin_x;
        int height = rootView.getHeight();
        int top = (height / 2) - (margin_x * 4);
        int bottom = (height / 2) + (margin_x * 4);
        List<LatLng> targetArea = new ArrayList<LatLng>();
        targetArea.add(googleMap.getProjection().fromScreenLocation(new Point(margin_x, top)));
        targetArea.add(googleMap.getProjection().fromScreenLocation(new Point(right, top)));
        targetArea.add(googleMap.getProjection().fromScreenLocation(new Point(right, bottom)));
        targetArea.add(googleMap.getProjection().fromScreenLocation(new Point(margin_x, bottom)));

        // Keeps only markers in the current tenant, and chooses one when PolyUtil places its
        // position inside the four-corner polygon; geodesic is false, so the edges are rhumb
        // lines.
        int tenantId = app.engine.getCurrentTenantId();
        List<Integer> peopleIds = new ArrayList<Integer>();
        Iterator<Map.Entry<Long, MyMarker>> iter = markers.entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry<Long, MyMarker> next = iter.next();
            MyMarker marker = next.getValue();
            Long hash = next.getKey();
            // The key is split back into its two halves: the high 32 bits are read as the tenant
            // id and the low 32 bits as the user id, so this must match how onLocationListArrivedWorker
            // builds the keys. For example, key 0x0000000500000007 gives tenant 5 and user 7.
            int t = (int)(hash >> 32);
            int u = (int)(long)hash;
            if(t == tenantId) {
                if (PolyUtil.containsLocation(marker.marker.getPosition().latitude, marker.marker.getPosition().longitude, targetArea, false)) {
                    peopleIds.add(u);
                }
            }
        }
        return peopleIds;
    }

    boolean onTalkTouch(View v, MotionEvent event) {
        // Without microphone permission a dialog is shown. Returning false here, or on speech
        // restriction, leaves the gesture unconsumed, so the rest of that touch sequence does not
        // reach this listener.
        if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            dialogMicPermissionCheck = new DialogMicPermissionCheck();
            dialogMicPermissionCheck.show(getFragmentManager(), "DialogMicPermissionCheck");
            return false;
        }
        if(app.engine.getSpeechRestricted()) {
            app.engine.playSpeechRestrictionAlert();
            return false;
        }
        // A DOWN is ignored when nobody is near the centre, but every other action passes through.
        // For example, in hold mode a DOWN with an empty list starts nothing, yet the later UP
        // still calls stopScreenHoldTalk.
        List<Integer> targetList = getNearByPeopleIds();
        if(targetList.size() > 0 || event.getAction() != MotionEvent.ACTION_DOWN) {

            // Mode 0 talks while the finger is down, sending to the list taken at DOWN. Any other
            // mode acts on each DOWN: it stops if already talking, or else starts toggleTalk with
            // the current list.
            if ((int) app.settings.get("Talk.miniTalkButtonMode") == 0) {
                // hold-on-talk
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    app.engine.startScreenHoldTalk(targetList);
                    talkButton.setBackgroundResource(R.drawable.button_bg_blue_circle_pressed);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    app.engine.stopScreenHoldTalk();
                    talkButton.setBackgroundResource(R.drawable.button_bg_blue_circle_default);
                }
            } else {
                // push-talk
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (app.engine.isTalking()) {
                        app.engine.stopTalk();
                        talkButton.setBackgroundResource(R.drawable.button_bg_blue_circle_default);
                    } else {
                        app.engine.toggleTalk(targetList);
                        talkButton.setBackgroundResource(R.drawable.button_bg_blue_circle_pressed);
                    }
                }
            }
        }
        // Returns true whenever the checks pass, so the view keeps receiving the MOVE and UP
        // events of the gesture.
        return true;
    }

    /**
     * The result of the permission request
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The request code is not checked; the current grant is read directly. With setting 1 both
        // the layer and broadcasting are enabled; otherwise only the layer is turned off.
        if(googleMap != null) {
            if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if ((int)app.settings.get("Common.locationAcquire") == 1) {
                    googleMap.setMyLocationEnabled(true);
                    app.engine.setLocationBroadCast(true);
                } else {
                    googleMap.setMyLocationEnabled(false);
                }
            }
        }
    }

    @Override
    public void onLocationListArrived(CommServerChannel ch, List<UserPresence> members) {
        // Marker work is posted to the main-thread handler, so map objects and the markers map are
        // changed there.
        handler.post(new onLocationListArrivedWorker(members));
    }

    /**
     * Task in TimerTask to download location information
     */
    class LocationDownloadTask extends TimerTask {
        @Override
        public void run() {
            // In peer-to-peer mode the single target's location is requested straight from the
            // timer thread. Otherwise the screen corners are projected inside a main-thread post,
            // and the whole visible rectangle is requested from the primary channel.
            if(app.engine.isPeerToPeer()) {
                User target = app.engine.getPeerToPeerTarget();
                app.engine.getLocationUser(app.engine.getPeerToPeerChannel(), target.tenantId, target.userId);
            } else {
                if(googleMap != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            int width = rootView.getWidth();
                            int height = rootView.getHeight();
                            List<com.prisatra.aldiov2engine.base.LatLng> targetArea = new ArrayList<com.prisatra.aldiov2engine.base.LatLng>();
                            targetArea.add(convertLatLng(googleMap.getProjection().fromScreenLocation(new Point(0, 0))));
                            targetArea.add(convertLatLng(googleMap.getProjection().fromScreenLocation(new Point(width, 0))));
                            targetArea.add(convertLatLng(googleMap.getProjection().fromScreenLocation(new Point(width, height))));
                            targetArea.add(convertLatLng(googleMap.getProjection().fromScreenLocation(new Point(0, height))));
                            app.engine.getLocationList(app.engine.getPrimaryChannel(), targetArea);
                        }
                    });

                }
            }
        }
    }

    /**
     * onLocationListArrive callback worker
     */
    class onLocationListArrivedWorker implements Runnable {
        private List<UserPresence> userPresences;
        onLocationListArrivedWorker(List<UserPresence> members) {
            this.userPresences = members;
        }
        @Override
        public void run() {
            // Updates the markers by mark and sweep: every flag is cleared, each listed user sets
            // their marker's flag, and markers still unflagged are removed afterwards. For
            // example, with markers for A and B and a list of B and C, B moves, C is added and A
            // is removed. The own user and entries with NaN latitude are skipped, so a user whose
            // latitude becomes NaN loses their marker.
            MyMapFragment.this.userPresences = userPresences;
            if(googleMap == null) return;
            Iterator<Map.Entry<Long, MyMarker>> iter = markers.entrySet().iterator();
            while(iter.hasNext()) {
                Map.Entry<Long, MyMarker> next = iter.next();
                MyMarker marker = next.getValue();
                marker.flag = false;
            }
            for(UserPresence peopleLocation : userPresences) {
                if(peopleLocation.userTenantId == app.engine.getCurrentTenantId() && peopleLocation.userId == app.engine.getCurrentUserId()) continue;
                if(Double.isNaN(peopleLocation.latitude)) continue;
                long key = AldioUtil.generate64bitHash(peopleLocation.userTenantId, peopleLocation.userId);
                MyMarker myMarker = markers.get(key);
                if(myMarker != null) {
                    myMarker.flag = true;
                    myMarker.marker.setTitle(peopleLocation.displayName);
                    myMarker.marker.setPosition(new LatLng(peopleLocation.latitude, peopleLocation.longitude));

                    // The first list that contains the requested peer recenters the camera at zoom
                    // 15 and opens its info window, then clears peerHandling so later lists leave
                    // the camera alone.
                    if(peerHandling && peopleLocation.userTenantId == peerTenantId && peopleLocation.userId == peerUserId) {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(peopleLocation.latitude, peopleLocation.longitude), 15));
                        myMarker.marker.showInfoWindow();
                        peerHandling = false;
                    }

                    // Online users get a red icon and any other status a gray one; the icon is
                    // refreshed on every list.
                    if(peopleLocation.status == UserPresence.PresenceStatus.ONLINE) {
                        myMarker.marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.marker_red));
                    } else {
                        myMarker.marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.marker_gray));
                    }
                } else {
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(new LatLng(peopleLocation.latitude, peopleLocation.longitude));
                    markerOptions.title(peopleLocation.displayName);
                    if(peopleLocation.status == UserPresence.PresenceStatus.ONLINE) {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.marker_red));
                    } else {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.marker_gray));
                    }

                    MyMarker marker = new MyMarker();
                    marker.marker = googleMap.addMarker(markerOptions);
                    marker.flag = true;

                    if(peerHandling && peopleLocation.userTenantId == peerTenantId && peopleLocation.userId == peerUserId) {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(peopleLocation.latitude, peopleLocation.longitude), 15));
                        marker.marker.showInfoWindow();
                        peerHandling = false;
                    }

                    markers.put(key, marker);
                }
            }
            // Removing through the iterator avoids a ConcurrentModificationException while the map
            // shrinks, and each Marker is also taken off the map.
            iter = markers.entrySet().iterator();
            while(iter.hasNext()) {
                MyMarker stale = iter.next().getValue();
                if(!stale.flag) {
                    stale.marker.remove();
                    iter.remove();
                }
            }
        }
    }

    public void getPeerLocation(int tenantId, int userId) {
        // Sets the peer fields before the request, so the list worker can recenter when a later
        // list contains this user.
        peerHandling = true;
        peerTenantId = tenantId;
        peerUserId = userId;
        app.engine.getLocationUser(app.engine.getPrimaryChannel(), peerTenantId, peerUserId);
    }

    // モデル変換
    private com.prisatra.aldiov2engine.base.LatLng convertLatLng(LatLng src) {
        // Copies latitude and longitude into the engine's own LatLng type, which getLocationList
        // takes.
        return new com.prisatra.aldiov2engine.base.LatLng(src.latitude, src.longitude);
    }

    /**
     * Change the background of talkButton when onReleaseRtt command received
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReleaseRttRes(ReleaseRttEvent msg) {
        // Returns the button to its default look, as the UP path in onTalkTouch does.
        talkButton.setBackgroundResource(R.drawable.button_bg_blue_circle_default);
    }

    /**
     * Remove markers when chatChannel is ready
     *
     * @param event chat channel ready event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatChannelReady(ChatChannelReadyEvent event) {
        // Clearing the map also removes ground overlays, which is why overlay URLs are requested
        // again below; markers restart empty for the new channel.
        markers.clear();
        if(googleMap != null) googleMap.clear();

        // Talk controls are hidden in peer-to-peer mode, and in group mode are shown only when the
        // channel option has the MAP_TALK bit set. The fragment registers as location callback on
        // the matching channel and, when visible, requests a list immediately rather than waiting
        // for the next timer tick.
        if(app.engine.isPeerToPeer()) {
            talkButton.setVisibility(View.GONE);
            talkRectangle.setVisibility(View.GONE);

            app.engine.setLocationCallback(app.engine.getPeerToPeerChannel(), this);
            if(visible) {
                User target = app.engine.getPeerToPeerTarget();
                app.engine.getLocationUser(app.engine.getPeerToPeerChannel(), target.tenantId, target.userId);
            }
        } else {
            CommServerChannel channel = app.engine.getPrimaryChannel();
            if ((channel.getTalkgroupOption() & Const.ChannelOption.MAP_TALK.getValue()) > 0) {
                talkButton.setVisibility(View.VISIBLE);
                talkRectangle.setVisibility(View.VISIBLE);
            } else {
                talkButton.setVisibility(View.GONE);
                talkRectangle.setVisibility(View.GONE);
            }
            app.engine.setLocationCallback(app.engine.getPrimaryChannel(), this);
            if(visible && googleMap != null) {
                int width = rootView.getWidth();
                int height = rootView.getHeight();

                List<com.prisatra.aldiov2engine.base.LatLng> targetArea = new ArrayList<>();
                targetArea.add(convertLatLng(googleMap.getProjection().fromScreenLocation(new Point(0, 0))));
                targetArea.add(convertLatLng(googleMap.getProjection().fromScreenLocation(new Point(width, 0))));
                targetArea.add(convertLatLng(googleMap.getProjection().fromScreenLocation(new Point(width, height))));
                targetArea.add(convertLatLng(googleMap.getProjection().fromScreenLocation(new Point(0, height))));
                app.engine.getLocationList(app.engine.getPrimaryChannel(), targetArea);

                // マップ画像オーバレイのURLリスト取得要求
                if(app.engine.checkApps(Const.APPS_TYPE.MapImageOverlay)) {
                    app.engine.getMapImageOverlayUrl(channel, peerTenantId)
                            .whenComplete((res, t) -> onGetMapImageOverlayUrl(channel, res.getResultCode(), res.getUrlList(), res.getMapImageOverlayInfoList()));
                }

            }
        }
    }

    class MyMarker {
        /**
         * Pairs a map marker with the seen flag that the list worker's sweep reads.
         */
        public Marker marker;
        public boolean flag;
    }

    /**
     * MapFragment向けイベントのハンドリング
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationChangedEvent(LocationChangedEvent event) {
        // Moves the camera to the reported location at zoom 15, then turns engine broadcasting
        // off.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(event.location.getLatitude(), event.location.getLongitude()), 15));
        app.engine.setLocationBroadCast(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationAcquireChangedEvent(ChangeLocationAcquireEvent event) {
        if(googleMap != null && isAdded() && PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Any nonzero setting enables both the layer and broadcasting, and 0 disables both.
            boolean enabled = (int)app.settings.get("Common.locationAcquire") != 0;
            googleMap.setMyLocationEnabled(enabled);
            app.engine.setLocationBroadCast(enabled);
        }
    }

    // マップ画像オーバレイ URL リストを取得が終わった後のハンドラー
    public void updateMapOverlays(CommServerChannel channel, String url, MapImageOverlayInfo info) {
        // The overlay's lastModified serves as the Glide signature, so a changed image gets a new
        // cache key and is fetched again, while an unchanged one can come from the cache.
        String signature = String.valueOf(info.lastModified);
        CustomTarget<Bitmap> target = new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                // Drops the bitmap if the map is gone by the time loading finishes.
                if(googleMap == null) return;

                // Min and max keep the bounds valid whatever order the corners come in; for
                // example, latitudes 35.7 and 35.6 give a south-west latitude of 35.6.
                // Transparency is one minus opacity, so opacity 0.8 becomes 0.2.
                LatLngBounds latLngBounds = new LatLngBounds(
                        new LatLng(Math.min(info.underLeftLat, info.topRightLat), Math.min(info.underLeftLng, info.topRightLng)),
                        new LatLng(Math.max(info.underLeftLat, info.topRightLat), Math.max(info.underLeftLng, info.topRightLng)));

                googleMap.addGroundOverlay(new GroundOverlayOptions()
                        .image(BitmapDescriptorFactory.fromBitmap(bitmap))
                        .positionFromBounds(latLngBounds)
                        .transparency(1f - (float)info.opacity)
                        .zIndex(info.zIndex)
                        .clickable(true));

            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // A failed load shows a short toast and adds no overlay.
                Toast.makeText(getContext(), "画像の読み込みに失敗しました。", Toast.LENGTH_SHORT).show();
            }
        };

        Glide.with(this).asBitmap()
                .load(new GlideNoTokenUrl(url))
                .signature(new ObjectKey(signature))
                .into(target);
    }

    // マップ画像オーバレイ URL リストが取得できたときに呼び出される
    public void onGetMapImageOverlayUrl(CommServerChannel channel, short result, List<String> urlList, List<MapImageOverlayInfo> infoList) {
        // Any nonzero result code drops the whole reply. URLs and info entries are paired by
        // index, so infoList must be at least as long as urlList. Each pair is posted to the UI
        // thread, where the Glide and map calls run.
        if(result != 0) return;

        for(int i = 0; i < urlList.size(); i++) {
            String url = urlList.get(i);
            MapImageOverlayInfo info = infoList.get(i);

            // GroundOverlay を追加する
            requireActivity().runOnUiThread( () ->
            {
                updateMapOverlays(channel, url, info);
            });
        }
    }
}
