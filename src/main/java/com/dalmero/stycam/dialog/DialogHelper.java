/*
 * Builds the app's custom-styled dialogs from layout resources, fills in the message text and
 * attaches caller-supplied click listeners to the button views. The factories that take listeners
 * return the dialog without showing it, so the caller must call show and dismiss it from its own
 * listeners. showProgressDialog, showFillLimitDialog and showConfirmDialog show the dialog before
 * returning. No state is shared between calls; each call creates a new Dialog.
 */
package com.dalmero.stycam.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.dalmero.stycam.R;
import com.cydelor.service.update.UpdateInfo;

public class DialogHelper {

    @SuppressWarnings("deprecation")
    public static Dialog showAlterDialog(Context context, String title,
                                         String message, OnClickListener confirmListener,
                                         OnClickListener cancelListener) {
        // Touches outside the dialog do not cancel it. Nothing here dismisses it on a button
        // click, so the supplied listeners must do so.
        Dialog dlg = new Dialog(context, R.style.AlterDialog);
        dlg.setContentView(R.layout.dialog_alter);
        dlg.setCanceledOnTouchOutside(false);
        TextView confirm = (TextView) dlg.findViewById(R.id.alter_dialog_confirm);
        TextView cancel = (TextView) dlg.findViewById(R.id.alter_dialog_cancel);
        confirm.setOnClickListener(confirmListener);
        cancel.setOnClickListener(cancelListener);
        TextView text = (TextView) dlg.findViewById(R.id.alter_dialog_main_text);
        text.setText(message);
        return dlg;
    }

    @SuppressWarnings("deprecation")
    public static Dialog showAlterDialogWithButtons(Context context,
            String title, String message, String no, String yes,
            OnClickListener confirmListener, OnClickListener cancelListener) {
        Dialog dlg = new Dialog(context, R.style.AlterDialog);
        dlg.setContentView(R.layout.dialog_alter);
        dlg.setCanceledOnTouchOutside(false);
        TextView confirm = (TextView) dlg.findViewById(R.id.alter_dialog_confirm);
        // The "no" label goes on the confirm view and the "yes" label on the cancel view.
        // Listeners are bound by view, so confirmListener runs when the "no" label is tapped.
        confirm.setText(no);
        TextView cancel = (TextView) dlg.findViewById(R.id.alter_dialog_cancel);
        cancel.setText(yes);
        confirm.setOnClickListener(confirmListener);
        cancel.setOnClickListener(cancelListener);
        TextView text = (TextView) dlg.findViewById(R.id.alter_dialog_main_text);
        text.setText(message);
        return dlg;
    }

    @SuppressWarnings("deprecation")
    public static Dialog showBackDialog(Context context, String message,
                                        String right, String left, OnClickListener confirmListener,
                                        OnClickListener cancelListener) {
        Dialog dlg = new Dialog(context, R.style.Theme_dialog);
        dlg.setContentView(R.layout.dialog_back);

        // API 21 and later get the ripple background; older releases have no ripple drawables and
        // use a state selector instead.
        if (Build.VERSION.SDK_INT >= 21) {
            dlg.findViewById(R.id.back_dialog_confirm).setBackgroundResource(R.drawable.ripple_bg);
            dlg.findViewById(R.id.back_dialog_cancel).setBackgroundResource(R.drawable.ripple_bg);
        } else {
            dlg.findViewById(R.id.back_dialog_confirm).setBackgroundResource(
                    R.drawable.dialog_text_black_selector);
            dlg.findViewById(R.id.back_dialog_cancel).setBackgroundResource(
                    R.drawable.dialog_text_black_selector);
        }

        TextView text = (TextView) dlg.findViewById(R.id.alter_dialog_main_text);
        text.setText(message);
        // The "right" text labels the confirm view, which gets confirmListener; the "left" text
        // labels the cancel view, which gets cancelListener.
        TextView ryibtn = (TextView) dlg.findViewById(R.id.back_dialog_confirm);
        ryibtn.setText(right);
        TextView lbtn = (TextView) dlg.findViewById(R.id.back_dialog_cancel);
        lbtn.setText(left);
        ryibtn.setOnClickListener(confirmListener);
        lbtn.setOnClickListener(cancelListener);
        return dlg;
    }

    public static Dialog showBackDialogSimple(Context context, String message,
            OnClickListener confirmListener, OnClickListener cancelListener) {
        // Uses the same layout and backgrounds as showBackDialog, but the buttons keep the text
        // the layout gives them. As there, touches outside follow the Dialog default.
        Dialog dlg = new Dialog(context, R.style.Theme_dialog);
        dlg.setContentView(R.layout.dialog_back);

        if (Build.VERSION.SDK_INT >= 21) {
            dlg.findViewById(R.id.back_dialog_confirm).setBackgroundResource(R.drawable.ripple_bg);
            dlg.findViewById(R.id.back_dialog_cancel).setBackgroundResource(R.drawable.ripple_bg);
        } else {
            dlg.findViewById(R.id.back_dialog_confirm).setBackgroundResource(
                    R.drawable.dialog_text_black_selector);
            dlg.findViewById(R.id.back_dialog_cancel).setBackgroundResource(
                    R.drawable.dialog_text_black_selector);
        }

        TextView text = (TextView) dlg.findViewById(R.id.alter_dialog_main_text);
        text.setText(message);
        TextView confirm = (TextView) dlg.findViewById(R.id.back_dialog_confirm);
        TextView cancel = (TextView) dlg.findViewById(R.id.back_dialog_cancel);
        confirm.setOnClickListener(confirmListener);
        cancel.setOnClickListener(cancelListener);
        return dlg;
    }

    @SuppressWarnings("deprecation")
    public static Dialog showUpdateDialog(final Context context,
                                          UpdateInfo updateInfo, OnClickListener confirmListener,
                                          OnClickListener cancelListener) {

        Dialog dlg = new Dialog(context, R.style.Theme_dialog);
        dlg.setContentView(R.layout.dialog_layout_update);

        if (Build.VERSION.SDK_INT >= 21) {
            dlg.findViewById(R.id.alter_dialog_confirm).setBackgroundResource(R.drawable.ripple_bg);
            dlg.findViewById(R.id.alter_dialog_cancel).setBackgroundResource(R.drawable.ripple_bg);
        } else {
            dlg.findViewById(R.id.alter_dialog_confirm).setBackgroundResource(
                    R.drawable.dialog_text_black_selector);
            dlg.findViewById(R.id.alter_dialog_cancel).setBackgroundResource(
                    R.drawable.dialog_text_black_selector);
        }

        TextView tvUpdateDesc = (TextView) dlg.findViewById(R.id.tv_update_desc);
        // The description is shown exactly as updateInfo supplies it.
        tvUpdateDesc.setText(updateInfo.getDescription());

        // The two resource labels are joined with %s placeholders into one format string, which is
        // then filled with the latest and the local version in that order. Labels "Latest" and
        // "Local" with 2.1 and 2.0 give "Latest 2.1" and "Local 2.0" on two lines.
        String versionText = String.format(context.getResources().getString(
                R.string.dialog_update_lastestversion)
                + " %s\n"
                + context.getResources().getString(
                R.string.dialog_update_localversion)
                + " %s", updateInfo.getLatestVersion(), updateInfo.getLocalVersion());

        TextView tvVersionCompare = (TextView) dlg
                .findViewById(R.id.tv_version_compare);
        tvVersionCompare.setText(versionText);

        TextView confirm = (TextView) dlg.findViewById(R.id.alter_dialog_confirm);
        TextView cancel = (TextView) dlg.findViewById(R.id.alter_dialog_cancel);
        confirm.setOnClickListener(confirmListener);
        cancel.setOnClickListener(cancelListener);
        return dlg;
    }

    public static Dialog showRevoteDialog(Context context, int rText,
                                          int lText, int message, OnClickListener confirmListener,
                                          OnClickListener cancelListener) {
        Dialog dlg = new Dialog(context, R.style.AlterDialog);
        dlg.setContentView(R.layout.dialog_revote_alter);
        dlg.setCanceledOnTouchOutside(false);
        TextView confirm = (TextView) dlg
                .findViewById(R.id.alter_dialog_confirm);
        TextView cancel = (TextView) dlg.findViewById(R.id.alter_dialog_cancel);
        confirm.setOnClickListener(confirmListener);
        // rText, lText and message are string resource ids, not text, so setText looks them up in
        // the context's resources.
        confirm.setText(rText);
        cancel.setText(lText);
        cancel.setOnClickListener(cancelListener);
        TextView text = (TextView) dlg
                .findViewById(R.id.alter_dialog_main_text);
        text.setText(message);
        return dlg;
    }

    public static Dialog showProgressDialog(Context context) {
        Dialog dlg = new Dialog(context, R.style.Theme_dialog);
        dlg.setContentView(R.layout.camera_panel_progress);
        // Shown before returning; the caller keeps the returned dialog so it can dismiss it when
        // the work is done.
        dlg.show();
        return dlg;
    }

    public static Dialog showFillLimitDialog(Context context) {
        // Declared final so the anonymous click listener can capture it and dismiss it.
        final Dialog dialog = new Dialog(context, R.style.AlterDialog);
        dialog.setContentView(R.layout.dialog_confirm_btn);
        dialog.setCanceledOnTouchOutside(false);
        TextView textMessage = (TextView) dialog.findViewById(R.id.tv_message);
        textMessage.setText(R.string.text_bct_vote_fillimit);

        TextView confirm = (TextView) dialog.findViewById(R.id.alter_dialog_confirm);
        // The only button just dismisses the dialog; no callback reaches the caller.
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    public static Dialog showConfirmDialog(Context context, String btnText,
                                           String msg) {
        final Dialog dialog = new Dialog(context, R.style.AlterDialog);
        dialog.setContentView(R.layout.dialog_confirm_btn);
        dialog.setCanceledOnTouchOutside(false);

        TextView tvMessge = (TextView) dialog.findViewById(R.id.tv_message);
        tvMessge.setText(msg);

        TextView tvConfirm = (TextView) dialog.findViewById(R.id.alter_dialog_confirm);
        tvConfirm.setText(btnText);
        // As in showFillLimitDialog, the button only dismisses, but its label and the message come
        // from the caller.
        tvConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Shown before returning, so the caller does not need to call show.
        dialog.show();
        return dialog;
    }

}
