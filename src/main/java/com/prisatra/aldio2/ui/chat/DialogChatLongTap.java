/*
 * Presents a bottom sheet with up to three message actions, copy text, pin and unpin, each
 * supplied by the caller as a RowClickAction. A row whose action is null is hidden when the dialog
 * is built, so the caller must assign the actions before showing it. Tapping a visible row runs
 * its action and then dismisses the sheet.
 */
package com.prisatra.aldio2.ui.chat;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.prisatra.aldio2.databinding.DialogBottomSheetChatLongTapBinding;

public class DialogChatLongTap extends BottomSheetDialogFragment {
    RelativeLayout copyTextView,pinChatView,unpinChatView;
    public interface RowClickAction {
        void action();
    }

    public RowClickAction copyTextAction;
    public RowClickAction pinChatAction;
    public RowClickAction unpinChatAction;


    @Override
    public BottomSheetDialog onCreateDialog(Bundle savedInstanceState) {
        DialogBottomSheetChatLongTapBinding layout = DialogBottomSheetChatLongTapBinding.inflate(getLayoutInflater());
        BottomSheetDialog dialog = new BottomSheetDialog(requireActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(layout.getRoot());

        copyTextView = layout.copyText;
        pinChatView = layout.pinChat;
        unpinChatView = layout.unpinChat;

        copyTextView.setOnClickListener(this::onClickCopyText);
        pinChatView.setOnClickListener(this::onClickPinChat);
        unpinChatView.setOnClickListener(this::onClickUnpinChat);

        // Visibility is decided once, here, so actions assigned after creation neither show nor
        // hide rows. Any row shown has a non-null action for its click handler to call.
        copyTextView.setVisibility(copyTextAction != null ? View.VISIBLE : View.GONE);
        pinChatView.setVisibility(pinChatAction != null ? View.VISIBLE : View.GONE);
        unpinChatView.setVisibility(unpinChatAction != null ? View.VISIBLE : View.GONE);

        return dialog;
    }
    public void onClickCopyText(View v) {
        copyTextAction.action();
        dismiss();
    }

    public void onClickPinChat(View v) {
        pinChatAction.action();
        dismiss();
    }
    public void onClickUnpinChat(View v) {
        unpinChatAction.action();
        dismiss();
    }

    /**
     * Lets the caller skip showing the sheet when it would have no rows.
     */
    public boolean noAction() {
        return copyTextAction == null && pinChatAction == null && unpinChatAction == null;
    }
}
