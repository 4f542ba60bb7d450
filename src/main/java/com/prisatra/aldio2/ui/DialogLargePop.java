/*
 * Shows a full-screen popup for a chat message, either text or an image downloaded from a URL,
 * with the talker, talkgroup and send time taken from the arguments. Background color, text color
 * and blinking come from the chat settings in the application object. The popup is non-cancelable,
 * and the OK button dismisses it through dismiss(true). onDismiss passes that flag to the
 * LargePopActivity host, which learns whether the user closed the popup.
 */
package com.prisatra.aldio2.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.DialogFragment;

import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldio2.ui.chat.LargePopActivity;
import com.prisatra.aldio2.util.AndroidIO;
import com.prisatra.aldiov2engine.events.ShowLargePopupEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class DialogLargePop extends DialogFragment {

    private AldioApplication app;
    private AppCompatImageView newImage;
    private Dialog innerDialog;
    /**
     * Stays false unless dismiss(boolean) sets it, so a plain dismiss() reports a close that was
     * not made by the user.
     */
    private boolean closeFromUser = false;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        app = ((AldioApplication)getActivity().getApplication());
        innerDialog = new Dialog(getActivity());
        innerDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        innerDialog.setContentView(R.layout.dialog_large_pop);
        innerDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        RelativeLayout largePopupLayout = innerDialog.findViewById(R.id.largePopupLayout);
        // Settings values are read as objects and cast to int, so each chat key must hold an
        // Integer.
        int rawColor = (int) app.settings.get("Chat.backgroundColor");
        largePopupLayout.setBackgroundColor(rawColor);

        Bundle bundle = getArguments();
        int type = bundle.getInt("type");
        String group = bundle.getString("group");
        String user = bundle.getString("talker");
        String message = bundle.getString("message");
        String send = bundle.getString("time");

        TextView userName = innerDialog.findViewById(R.id.userName);
        userName.setText(user);
        TextView groupName = innerDialog.findViewById(R.id.groupName);
        groupName.setText(group);

        TextView newMessage = innerDialog.findViewById(R.id.newMessage);
        newImage = innerDialog.findViewById(R.id.newImage);
        
        // A type matching neither Text nor Image leaves both views visible and the message text
        // unset.
        if(type == ShowLargePopupEvent.LargePopupType.Text.getValue()) {
            newImage.setVisibility(View.GONE);
            newMessage.setText(message);
            int fontColor = (int) app.settings.get("Chat.textColor");
            newMessage.setTextColor(fontColor);
            int blinkText = (int) app.settings.get("Chat.blinkText");
            // Blinking is turned on only by the value 1.
            if (blinkText == 1) {
                blinkText(newMessage, 500, 500);
            }
        } else if(type == ShowLargePopupEvent.LargePopupType.Image.getValue()) {
            newMessage.setVisibility(View.GONE);
            // For images the message argument holds the URL. Download and decoding run off the
            // main thread, and the bitmap is set when the task finishes.
            new DownloadImageTask().execute(message);
        }

        TextView sendTime = innerDialog.findViewById(R.id.sendTime);
        sendTime.setText(send);

        setCancelable(false);

        innerDialog.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(true);
            }
        });

        return innerDialog;
    }


    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * Reads the whole response in 1 KB chunks and decodes it. It then reads the EXIF
         * orientation from the same bytes and rotates the bitmap to match. On a read failure the
         * bytes stay empty and the orientation stays 0.
         */
        protected Bitmap doInBackground(String... urls) {
            String UrlPath = urls[0];
            byte[] imageBytes = new byte[0];
            try (InputStream is = new URL(UrlPath).openStream();){
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                int nRead;
                byte[] data = new byte[1024];

                while (-1 != (nRead = is.read(data))) {
                    buffer.write(data, 0, nRead);
                }
                imageBytes = buffer.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes,0,imageBytes.length);


            int orientation = 0;
            try (InputStream is = new ByteArrayInputStream(imageBytes);){
                ExifInterface ei = new ExifInterface(is);
                // A missing orientation tag defaults to normal.
                orientation = ei.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
            }catch (IOException e) {
                e.printStackTrace();
            }
            return AndroidIO.rotateBitmap(bitmap, orientation);
        }

        /**
         * Runs on the main thread, where the view can be updated.
         */
        protected void onPostExecute(Bitmap result) {
            newImage.setImageBitmap(result);
        }
    }

    /**
     * Fades from transparent to opaque over the given duration after the start offset, then
     * reverses and repeats forever. With 500 and 500, each fade lasts half a second.
     */
    private void blinkText(TextView text, long duration, long offset) {
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(duration);
        anim.setStartOffset(offset);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        text.startAnimation(anim);
    }

    /**
     * Sets the flag before dismissing so that onDismiss reads the right value.
     */
    public void dismiss(boolean isFromUser) {
        this.closeFromUser = isFromUser;
        super.dismiss();
    }

    /**
     * The host must be LargePopActivity or the cast throws ClassCastException.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        ((LargePopActivity) getActivity()).onLargePopupClose(closeFromUser);
    }
}
