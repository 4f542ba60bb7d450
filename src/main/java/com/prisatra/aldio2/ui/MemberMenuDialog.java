/*
 * Shows a member's action menu as an untitled, transparent-background dialog whose name, online
 * status, user id and tenant id all come from the fragment arguments. During creation it greys out
 * actions the member's tenant or the engine's restrictions forbid, then asks the engine for the
 * favorite state and, for same-tenant members only, the phone number. Engine replies are parsed
 * with Gson, and every widget change is posted back through the shared handler. Button clicks
 * either hand work to the hosting MemberListActivity and dismiss, or send a favorite toggle whose
 * reply updates the same favorite widgets.
 */
package com.prisatra.aldio2.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldio2.databinding.DialogMemberMenuBinding;
import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.Engine;
import com.prisatra.aldiov2engine.base.PeerFavorite;
import com.prisatra.aldiov2engine.base.PhoneNumber;

public class MemberMenuDialog extends DialogFragment {
    Dialog dialog;

    int targetUserId;
    int targetTenantId;
    TextView nameText;
    LinearLayout peerToPeerButton;
    LinearLayout favoriteButton;
    LinearLayout locationButotn;
    LinearLayout phone;
    AppCompatImageView peerToPeerIcon;
    TextView peerToPeerText;
    AppCompatImageView peerStatus;
    AppCompatImageView favoriteIcon;
    TextView favoriteText;
    AppCompatImageView locationIcon;
    TextView locationText;
    AppCompatImageView phoneIcon;
    TextView phoneText;
    /**
     * Holds the favorite state the server last reported; both the initial lookup and each toggle
     * reply overwrite it.
     */
    Boolean isFavorite= false;

    AldioApplication app;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this fragment, and
     * every engine callback reaches the views only through it.
     */
    private Handler handler = new Handler();
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The engine and the recent list are both reached through this application object, so it
        // must be set before any listener can run.
        app = ((AldioApplication) getActivity().getApplication());
        dialog = new Dialog(getActivity());
        DialogMemberMenuBinding binding =  DialogMemberMenuBinding.inflate(getLayoutInflater());
        // requestFeature must be called before setContentView, or Android throws because content
        // has already been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(binding.getRoot());
        Window win = dialog.getWindow();
        // A transparent window background lets only the inflated layout's own shapes show around
        // the menu.
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        nameText = binding.memberMenuName;
        peerToPeerButton = binding.peerToPeer;
        favoriteButton = binding.favorite;
        locationButotn = binding.location;
        phone = binding.phone;
        peerToPeerIcon = binding.peerToPeerIcon;
        peerToPeerText = binding.peerToPeerText;
        peerStatus = binding.peerStatus;
        favoriteIcon = binding.favoriteIcon;
        favoriteText = binding.favoriteText;
        locationIcon = binding.locationIcon;
        locationText = binding.locationText;
        phoneIcon = binding.phoneIcon;
        phoneText = binding.phoneText;
        peerToPeerButton.setOnClickListener(this::onPeerToPeerClick);
        locationButotn.setOnClickListener(this::onLocationClick);
        favoriteButton.setOnClickListener(this::onFavoriteClick);
        binding.closeMemberMenu.setOnClickListener(this::onCloseClick);
        // The arguments Bundle must be present and hold displayName, onlineStatus, targetUserId
        // and targetTenantId; missing int or boolean keys read as 0 or false.
        nameText.setText(this.getArguments().getString("displayName"));
        if (this.getArguments().getBoolean("onlineStatus")){
            peerStatus.setImageResource(R.drawable.member_list_status_on);
        }else {
            peerStatus.setImageResource(R.drawable.member_list_status_off);
        }
        targetUserId= this.getArguments().getInt("targetUserId");
        targetTenantId = this.getArguments().getInt("targetTenantId");
        // A member from another tenant can be neither peer-talked nor made a favorite, so both
        // buttons are disabled and dimmed to a third of full opacity.
        if(targetTenantId != app.engine.getCurrentTenantId()){
            peerToPeerButton.setEnabled(false);
            peerToPeerText.setAlpha(0.33F);
            peerToPeerIcon.setAlpha(0.33F);
            favoriteButton.setEnabled(false);
            favoriteText.setAlpha(0.33F);
            favoriteIcon.setAlpha(0.33F);
            // The toast is posted rather than shown at once, so it appears after onCreateDialog
            // has returned the dialog.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(dialog.getOwnerActivity(),R.string.Not_Available_Peer_Talk_Tenantlink,Toast.LENGTH_SHORT).show();
                }
            });
        }

        // This check runs apart from the tenant check, so peer-to-peer can be disabled for either
        // reason, or for both.
        if(app.engine.checkRestriction(Const.RestrictionType.PEERTOPEER.getValue())){
            peerToPeerButton.setEnabled(false);
            peerToPeerText.setAlpha(0.33F);
            peerToPeerIcon.setAlpha(0.33F);
        }

        // Either map restriction alone is enough to disable the location button.
        if(app.engine.checkRestriction(Const.RestrictionType.MAP.getValue()) || app.engine.checkRestriction(Const.RestrictionType.MAPTAB.getValue())) {
            locationButotn.setEnabled(false);
            locationIcon.setAlpha(0.33F);
            locationText.setAlpha(0.33F);
        }
        // The lookup is asynchronous and its callback thread is not fixed here, so the reply
        // touches views only through handler posts.
        app.engine.getPeerFavorite(app.engine.getCurrentUserName(),app.engine.getCurrentToken(), targetUserId,
                new Engine.StringResultListener() {
                    @Override
                    public void onResponse(String response, short errcode) {
                        // On a nonzero error code the favorite widgets keep their layout defaults
                        // and only the Fail toast is shown.
                        if(0 != errcode){
                            showErrorMessage();
                            return;
                        }
                        Gson gson = new Gson();
                        PeerFavorite result;
                        try{
                            result = gson.fromJson(response, PeerFavorite.class);
                        }
                        catch(JsonSyntaxException ex){
                            showErrorMessage();
                            return;
                        }
                        // A result of 1 means the target is already a favorite, so the button
                        // offers removal; any other value offers adding.
                        if(result.result == 1){
                            isFavorite = true;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    favoriteIcon.setImageResource(R.drawable.favorite_delete);
                                    favoriteText.setText(R.string.Remove_Favorite);
                                }
                            });
                        }else {
                            isFavorite = false;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    favoriteIcon.setImageResource(R.drawable.favorite_add);
                                    favoriteText.setText(R.string.Add_Favorite);
                                }
                            });
                        }
                    }
                });

        // The phone lookup runs only for same-tenant members, so for others the phone row never
        // gets a click listener.
        if(targetTenantId == app.engine.getCurrentTenantId()) {
            app.engine.getPhoneNumber(app.engine.getCurrentUserName(), app.engine.getCurrentToken(), targetUserId,
                    new Engine.StringResultListener() {
                        @Override
                        public void onResponse(String response, short errcode) {
                            if (0 != errcode) {
                                showErrorMessage();
                                return;
                            }
                            Gson gson = new Gson();
                            PhoneNumber result;
                            try {
                                result = gson.fromJson(response, PhoneNumber.class);
                            } catch (JsonSyntaxException ex) {
                                showErrorMessage();
                                return;
                            }
                            // If the reply carries no number, the phone row stays without a
                            // listener and at its layout opacity.
                            if (result.result != null) {
                                String phoneStr = result.result;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Full opacity marks the phone row as usable once a number
                                        // is known.
                                        phoneIcon.setAlpha(1.0F);
                                        phoneText.setAlpha(1.0F);

                                        phone.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Uri number;
                                                // A leading '#' is dropped before dialing, so "#123"
                                                // dials as "tel:123".
                                                if (phoneStr.startsWith("#")){
                                                    number = Uri.parse("tel:" + phoneStr.substring(1));  // dial after removing '#'.
                                                }else {
                                                    number = Uri.parse("tel:" + phoneStr);
                                                }
                                                // ACTION_DIAL only opens the dialer with the number
                                                // filled in and places no call itself.
                                                Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                                                startActivity(callIntent);
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    });
        }
        return dialog;
    }

    /**
     * Refuses with a toast while the engine is talking; otherwise it makes this member the
     * peer-to-peer target, records them as a recent peer, and closes both the host activity and
     * the dialog. The host must be a MemberListActivity, or the cast fails.
     */
    public void onPeerToPeerClick(View v){

        if(app.engine.isTalking()){
            Toast.makeText(getContext(),R.string.Can_Not_Change_Talking,Toast.LENGTH_SHORT).show();
            return;
        }
        MemberListActivity memberListActivity = (MemberListActivity)getActivity();
        String displayName = this.getArguments().getString("displayName");
        Engine.getInstance().setPeerToPeerTarget(targetTenantId,targetUserId,displayName);
        // This moves the member to the front of the recent list, or adds them there, trimming it
        // to ten entries.
        app.recentList.addRecentPeerToPeer(targetTenantId,targetUserId,displayName);
        memberListActivity.finish();
        dismiss();
    }

    public void onCloseClick(View v){
        dismiss();
    }

    /**
     * The host must be a MemberListActivity; it opens the peer location view for this tenant and
     * user before the menu closes.
     */
    public void onLocationClick(View v){
        MemberListActivity memberListActivity = (MemberListActivity)getActivity();
        memberListActivity.openPeerLocation(targetTenantId,targetUserId);
        dismiss();
    }

    /**
     * The request carries no wanted state, so the widgets and the success toast follow whatever
     * result the reply reports: 1 shows "added" and offers removal, anything else shows "removed"
     * and offers adding.
     */
    public void onFavoriteClick(View v){
        app.engine.setPeerFavorite(app.engine.getCurrentUserName(),
                app.engine.getCurrentToken(), targetUserId,
                new Engine.StringResultListener() {
                    @Override
                    public void onResponse(String response, short errcode) {
                        if(0 != errcode){
                            showErrorMessage();
                            return;
                        }
                        Gson gson = new Gson();
                        PeerFavorite result;
                        try {
                            result = gson.fromJson(response, PeerFavorite.class);
                        }
                        catch(JsonSyntaxException ex){
                            showErrorMessage();
                            return;
                        }
                        if(result.result == 1){
                            isFavorite = true;
                            handler.post(new Runnable() {
                                             @Override
                                             public void run() {
                                                 favoriteIcon.setImageResource(R.drawable.favorite_delete);
                                                 favoriteText.setText(R.string.Remove_Favorite);
                                                 Toast.makeText(dialog.getOwnerActivity(),R.string.Add_Favorite_Success,Toast.LENGTH_SHORT).show();
                                             }
                                         });
                        }else {
                            isFavorite = false;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    favoriteIcon.setImageResource(R.drawable.favorite_add);
                                    favoriteText.setText(R.string.Add_Favorite);
                                    Toast.makeText(dialog.getOwnerActivity(),R.string.Remove_Favorite_Success,Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                    }
                });
    }

    /**
     * Posting through the handler lets engine callbacks call this from any thread without touching
     * views directly.
     */
    private void showErrorMessage(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(dialog.getOwnerActivity(),R.string.Fail,Toast.LENGTH_SHORT).show();
            }
        });
    }
}
