/*
 * Tells the user a companion app is needed and shows a tappable store link. The layout comes from
 * a view binding, and the link is built as an HTML anchor from two string resources:
 * BuddyCamera_Link gives the target and Playstroe_Link the visible label. Close and cancel both
 * just dismiss.
 */
package com.prisatra.aldio2.ui.Setting;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldio2.databinding.DialogNeedBuddycameraBinding;

public class DialogNeedBuddyCamera extends DialogFragment {
    private Dialog innerDialog;


    TextView playStoreLink;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AldioApplication application=(AldioApplication)getActivity().getApplication();
        // The binding is inflated before the dialog exists, and its root becomes the dialog's
        // content.
        DialogNeedBuddycameraBinding binding=DialogNeedBuddycameraBinding.inflate(getLayoutInflater());
        //ダイアログクラスをインスタンス化
        innerDialog = new Dialog(getActivity());
        // タイトル非表示
        innerDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        //フルスクリーン
        innerDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 背景を透明
        innerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        //レイアウト設定
        innerDialog.setContentView(binding.getRoot());
        playStoreLink=binding.playStoreLink;

        //リンクURLのタグは<a>
        playStoreLink.setLinksClickable(true);
        // The string ends up in the form <a href="target">label</a>, which Html.fromHtml turns
        // into a link span.
        String linkAndText="";
        linkAndText="<a href=\"";
        linkAndText+=getResources().getString(R.string.BuddyCamera_Link);
        linkAndText+="\">";
        linkAndText+=getResources().getString(R.string.Playstroe_Link);
        linkAndText+="</a>";
        playStoreLink.setText(Html.fromHtml(linkAndText));
        // Without LinkMovementMethod the anchor would render but not react to taps.
        playStoreLink.setMovementMethod(LinkMovementMethod.getInstance());
        //閉じるボタン押下処理
        binding.closeButton.setOnClickListener(v -> DialogNeedBuddyCamera.this.dismiss());
        // Cancel does the same as close; neither opens the link.
        binding.cancelButton.setOnClickListener(v -> DialogNeedBuddyCamera.this.dismiss());

        return innerDialog;
    }
}
