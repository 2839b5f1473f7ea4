/*
 * Holds two reusable dialogs built once for the feedback screen: a message dialog whose text is
 * replaced on each call, and a delete confirmation for an attached image. Both report back through
 * the shared handler. Confirming a delete sends code 1, and dismissing the message dialog while it
 * shows the success text sends code 4. handleBackPressed lets the activity close whichever dialog
 * is open.
 */
package com.dalmero.stycam.setting.feedback;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.dalmero.stycam.R;

public class FeedbackDialogs {
    private Handler handler;

    private Dialog successDialog;
    private TextView descriptionView;
    private TextView confirmView;

    private Dialog deleteDialog;
    private TextView cancelView;
    private TextView sureView;

    /**
     * The activity supplies the dialog theme, the string resources and the screen width used for
     * sizing.
     */
    public FeedbackDialogs(final Activity activity, Handler handler) {
        this.handler = handler;
        initSuccessDialog(activity);
        initDeleteDialog(activity);
    }

    private void initSuccessDialog(final Activity activity){
        successDialog = new Dialog(activity, R.style.Theme_dialog);
        successDialog.setContentView(R.layout.dialog_feedback_conform);
        successDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The current text is compared with the success string, so only dismissing the
                // success message clears the inputs; other messages, such as the size or
                // three-image limits, leave them untouched.
                if (descriptionView.getText().toString().equals(activity.getResources().getString(R.string.setting_feedback_dialog_successfully_submitted))){
                    handler.sendEmptyMessage(4);
                }
            }
        });
        // The dialog takes 78% of the display width, truncated to int, e.g. 1080 px × 0.78 =
        // 842.4, which becomes 842 px.
        int dialogWidth = (int) (activity.getWindowManager().getDefaultDisplay().getWidth() * 0.78);
        successDialog.findViewById(R.id.dialog_feedback_conform_rl).getLayoutParams().width = dialogWidth;
        descriptionView = (TextView)successDialog.findViewById(R.id.description);
        confirmView = (TextView)successDialog.findViewById(R.id.conform);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                successDialog.dismiss();
            }
        });
    }

    private void initDeleteDialog(Activity activity){
        deleteDialog = new Dialog(activity, R.style.Theme_dialog);
        deleteDialog.setContentView(R.layout.dialog_feedback_delete_conform);
        cancelView = (TextView)deleteDialog.findViewById(R.id.cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();
            }
        });
        sureView = (TextView)deleteDialog.findViewById(R.id.sure);
        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Code 1 makes the activity remove the image at ImageUploadView's current
                // selectedIndex.
                handler.sendEmptyMessage(1);
                deleteDialog.dismiss();
            }
        });
    }

    public void showMessage(String message){
        // While a message is already showing, a new one is dropped rather than queued.
        if (!successDialog.isShowing()){
            descriptionView.setText(message);
            successDialog.show();
        }
    }

    public void showDeleteDialog(){
        if (!deleteDialog.isShowing()){
            deleteDialog.show();
        }
    }

    /**
     * The message dialog is checked before the delete dialog. The return value tells the activity
     * whether back was consumed.
     */
    public boolean handleBackPressed(){
        if (successDialog.isShowing()){
            successDialog.dismiss();
            return true;
        }else if (deleteDialog.isShowing()){
            deleteDialog.dismiss();
            return true;
        }else {
            return false;
        }
    }

}
