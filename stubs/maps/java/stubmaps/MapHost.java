// Stand-in for the map host that can't be had here: Google Play services' map engine, which play-services-maps'
// classes only wrap. Robolectric shadows of those classes (named in src/test/resources/robolectric.properties) hand
// SupportMapFragment a map that keeps its markers, camera, map type and ground overlays, and projects screen points
// to positions from its camera and its view's size (Web Mercator, 256 dp round the world at zoom 0). No tiles are drawn.
package stubmaps;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

/** The shadows; each implements only what the app calls (its constructors take no host delegate). */
public final class MapHost {
    private MapHost() {}

    /** An object of a play-services-maps class whose constructor only keeps the host's delegate. */
    private static <T> T create(Class<T> type, Class<?> delegate) {
        return ReflectionHelpers.callConstructor(type, ClassParameter.from(delegate, null));
    }

    @Implements(SupportMapFragment.class)
    public static class ShadowSupportMapFragment {
        @RealObject private SupportMapFragment fragment;
        private GoogleMap map;

        /** The fragment's one map, handed over on the main thread as the host does once it is ready. */
        @Implementation
        protected void getMapAsync(OnMapReadyCallback callback) {
            if (map == null) {
                map = create(GoogleMap.class, IGoogleMapDelegate.class);
                ((ShadowGoogleMap) Shadow.extract(map)).fragment = fragment;
            }
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
        }
    }

    @Implements(GoogleMap.class)
    public static class ShadowGoogleMap {
        public final List<Marker> markers = new ArrayList<>();
        public final List<GroundOverlayOptions> groundOverlays = new ArrayList<>();
        public LatLng target = new LatLng(0, 0);
        public float zoom;
        public int mapType = GoogleMap.MAP_TYPE_NORMAL;
        public boolean indoorEnabled = true;
        public boolean myLocationEnabled;
        private final UiSettings uiSettings = create(UiSettings.class, IUiSettingsDelegate.class);
        private SupportMapFragment fragment;

        @Implementation
        protected void __constructor__(IGoogleMapDelegate delegate) {}

        @Implementation
        protected void setMapType(int type) { mapType = type; }

        @Implementation
        protected boolean setIndoorEnabled(boolean enabled) {
            indoorEnabled = enabled;
            return true;
        }

        @Implementation
        protected UiSettings getUiSettings() { return uiSettings; }

        @Implementation
        protected void moveCamera(CameraUpdate update) {
            ShadowCameraUpdate camera = Shadow.extract(update);
            target = camera.target;
            zoom = camera.zoom;
        }

        @Implementation
        protected void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }

        @Implementation
        protected void clear() {
            markers.clear();
            groundOverlays.clear();
        }

        @Implementation
        protected Projection getProjection() {
            Projection projection = create(Projection.class, IProjectionDelegate.class);
            ((ShadowProjection) Shadow.extract(projection)).map = this;
            return projection;
        }

        @Implementation
        protected Marker addMarker(MarkerOptions options) {
            // Marker's own constructor takes its delegate (the sandbox may add a constructor without one).
            Class<?> delegate = null;
            for (java.lang.reflect.Constructor<?> constructor : Marker.class.getConstructors()) {
                if (constructor.getParameterCount() == 1) delegate = constructor.getParameterTypes()[0];
            }
            Marker marker = create(Marker.class, delegate);
            ShadowMarker shadow = Shadow.extract(marker);
            shadow.map = this;
            shadow.title = options.getTitle();
            shadow.position = options.getPosition();
            shadow.icon = options.getIcon();
            markers.add(marker);
            return marker;
        }

        /** The overlay's options are kept as it is drawn (the app keeps no handle on it). */
        @Implementation
        protected GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
            groundOverlays.add(options);
            return null;
        }
    }

    @Implements(UiSettings.class)
    public static class ShadowUiSettings {
        public boolean mapToolbarEnabled = true;

        @Implementation
        protected void __constructor__(IUiSettingsDelegate delegate) {}

        @Implementation
        protected void setMapToolbarEnabled(boolean enabled) { mapToolbarEnabled = enabled; }
    }

    @Implements(Projection.class)
    public static class ShadowProjection {
        private ShadowGoogleMap map;

        @Implementation
        protected void __constructor__(IProjectionDelegate delegate) {}

        /** The camera's target sits at the view's centre; the world is 256 dp wide at zoom 0, twice that a step up. */
        @Implementation
        protected LatLng fromScreenLocation(Point point) {
            View view = map.fragment.getView();
            double world = 256 * Math.pow(2, map.zoom) * view.getResources().getDisplayMetrics().density;
            double x = (map.target.longitude + 180) / 360 + (point.x - view.getWidth() / 2.0) / world;
            double y = 0.5 - asinh(Math.tan(Math.toRadians(map.target.latitude))) / (2 * Math.PI) + (point.y - view.getHeight() / 2.0) / world;
            return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
        }

        private static double asinh(double v) { return Math.log(v + Math.sqrt(v * v + 1)); }
    }

    @Implements(Marker.class)
    public static class ShadowMarker {
        public String title;
        public LatLng position;
        public BitmapDescriptor icon;
        public boolean infoWindowShown;
        private ShadowGoogleMap map;
        @RealObject private Marker marker;

        @Implementation
        protected void __constructor__(@ClassName("com.google.android.gms.internal.maps.zzx") Object delegate) {}

        @Implementation
        protected void setTitle(String title) { this.title = title; }

        @Implementation
        protected void setPosition(LatLng position) { this.position = position; }

        @Implementation
        protected LatLng getPosition() { return position; }

        @Implementation
        protected void setIcon(BitmapDescriptor icon) { this.icon = icon; }

        @Implementation
        protected void showInfoWindow() { infoWindowShown = true; }

        @Implementation
        protected void remove() { map.markers.removeIf(shown -> shown == marker); }
    }

    @Implements(CameraUpdate.class)
    public static class ShadowCameraUpdate {
        private LatLng target;
        private float zoom;

        @Implementation
        protected void __constructor__(IObjectWrapper delegate) {}
    }

    @Implements(CameraUpdateFactory.class)
    public static class ShadowCameraUpdateFactory {
        @Implementation
        protected static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
            CameraUpdate update = create(CameraUpdate.class, IObjectWrapper.class);
            ShadowCameraUpdate camera = Shadow.extract(update);
            camera.target = target;
            camera.zoom = zoom;
            return update;
        }
    }

    /** A descriptor holds what it was made from: the resource id or the bitmap. */
    @Implements(BitmapDescriptorFactory.class)
    public static class ShadowBitmapDescriptorFactory {
        @Implementation
        protected static BitmapDescriptor fromResource(int resourceId) { return new BitmapDescriptor(ObjectWrapper.wrap(resourceId)); }

        @Implementation
        protected static BitmapDescriptor fromBitmap(Bitmap image) { return new BitmapDescriptor(ObjectWrapper.wrap(image)); }
    }
}
