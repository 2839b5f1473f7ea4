/*
 * Runs the feedback screen. onCreate sets the layout, wires the inputs, and then builds
 * ImageUploadView, FeedbackDialogs and DeviceInfo in that order. Typing or picking an image
 * re-evaluates whether submit is enabled. Submitting requires a network connection and a
 * description that isn't blank. It fills DeviceInfo, hands it to FeedbackSender, shows a progress
 * dialog for three seconds and then the success message. Dismissing that message sends code 4,
 * which clears all inputs.
 */
package com.dalmero.stycam.setting.feedback;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.util.ToastUtil;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.dalmero.stycam.BaseActivity;
import com.dalmero.stycam.R;
import com.dalmero.stycam.setting.SettingWebActivity;
import com.dalmero.stycam.setting.feedback.upload.FeedbackSender;
import com.cydelor.shop.util.NetworkUtil;

/**
 * Feedback screen. It collects an email, a description and up to three images, then sends them
 * with device details. The helper objects talk back to it only through the message codes of
 * feedbackHandler.
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private EditText emailEdit;
    private EditText descriptionEdit;
    private ImageView emailIcon;
    private View emailLine;

    private ImageUploadView imageUploadView;

    private TextView attachImageView;
    private TextView submitView;
    private Dialog progressDialog;

    private FeedbackDialogs feedbackDialogs;

    private DeviceInfo deviceInfo;

    private final String TAG = "FeedbackActivity";

    private TextView safeInfoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records this screen's create time for Firebase Performance start tracing; onStart and
        // onResume record their own times the same way.
        AppStartTrace.setLauncherActivityOnCreateTime("com.dalmero.stycam.setting.feedback.FeedbackActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initViews();
        // Both helpers look up views in this layout and share feedbackHandler, so they must be built
        // after setContentView and initViews.
        imageUploadView = new ImageUploadView(this, feedbackHandler);
        feedbackDialogs = new FeedbackDialogs(this, feedbackHandler);

        try {
            // Needs the layout's GL view. If construction throws, deviceInfo stays null, and
            // submitFeedback and the lifecycle forwards all check for that.
            deviceInfo = new DeviceInfo(this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initViews() {
        backButton = (ImageView)findViewById(R.id.back);
        backButton.setOnClickListener(this);

        emailEdit = (EditText)findViewById(R.id.editText_email);
        emailIcon = (ImageView)findViewById(R.id.email_icon);
        emailLine = findViewById(R.id.email_line);
        // Switches the icon and underline colour depending on whether the email is empty, then
        // re-evaluates the submit button.
        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0){
                    emailIcon.setImageResource(R.drawable.feedback_email_selector);
                    emailLine.setBackgroundColor(Color.parseColor("#cccccc"));
                }else {
                    emailIcon.setImageResource(R.drawable.feedback_email_pre);
                    emailLine.setBackgroundColor(Color.parseColor("#ff3c5e"));
                }
                updateSubmitState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        descriptionEdit = (EditText)findViewById(R.id.editText_description);
        // Only the submit state depends on the description text; there is no styling change here.
        descriptionEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                updateSubmitState();
            }

            public void afterTextChanged(Editable s) {

            }
        });
        attachImageView = (TextView)findViewById(R.id.attach_image);
        attachImageView.setOnClickListener(this);
        submitView = (TextView)findViewById(R.id.sumbit);
        submitView.setOnClickListener(this);
        // Built once and reused on every submit; onDestroy dismisses it if it is still showing.
        progressDialog = new Dialog(this, R.style.Theme_dialog);
        progressDialog.setContentView(R.layout.camera_panel_progress);

        safeInfoView = (TextView)findViewById(R.id.tv_safe_info);
        // The privacy line is HTML from resources. Tapping it opens SettingWebActivity, passing
        // the page title as "text" and the page address as "http".
        safeInfoView.setText(Html.fromHtml(getResources().getString(R.string.setting_feedback_privacy_policy_redline)));
        safeInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),
                        SettingWebActivity.class);
                intent.putExtra("text",
                        getResources().getString(R.string.about_privacy));
                intent.putExtra("http", "http://res.feedback.example/aboutus/src/policy.html");
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.attach_image:
                // At most three images can be attached; when all slots are used, a message dialog
                // explains this instead of opening the picker.
                if (imageUploadView.canAddImage()){
                    final Intent i = new Intent(Intent.ACTION_PICK);
                    i.setType("image/*");
                    try
                    {
                        // Request code 100 is what onActivityResult matches to recognise this
                        // pick.
                        startActivityForResult(i, 100);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        // If no app can handle the pick intent, the tap has no effect beyond the
                        // logged stack trace.
                        e.printStackTrace();
                    }
                }else {
                    feedbackDialogs.showMessage(getResources().getString(R.string.setting_feedback__dialog_3_images_msg));
                }
                break;
            case R.id.sumbit:
                submitFeedback();
                break;
            default:
                break;
        }
    }

    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent data)
    {
        // Only the returned data is examined: a pick that brings back no Intent or no Uri adds
        // nothing.
        if (requestCode == 100)
        {
            if (data != null)
            {
                Uri uri = data.getData();
                if (uri != null)
                {
                    // addImage may reject a file over 3 MB and post code 3 instead, which shows
                    // the size message.
                    imageUploadView.addImage(uri);
                    updateSubmitState();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checks run in this order: network first (a toast on failure), then a description with at
     * least one non-space character. Email and images are optional. For example, a description of
     * "   " passes isEmpty but fails the trim check, so the prompt dialog appears.
     */
    private void submitFeedback() {
        if (NetworkUtil.isNetworkAvailable(getApplicationContext())){
            if (!TextUtils.isEmpty(descriptionEdit.getText()) && !TextUtils.isEmpty(descriptionEdit.getText().toString().trim())){
                if (deviceInfo!=null){
                    deviceInfo.setEmail(emailEdit.getText().toString());
                    deviceInfo.setDescription(descriptionEdit.getText().toString());
                    deviceInfo.setImages(imageUploadView.getImagePaths());
                    // Nothing here waits on the sender's result; the success message comes only
                    // from the fixed 3000 ms delay below.
                    FeedbackSender.sendFeedback(getApplicationContext(), deviceInfo);
                }
                progressDialog.show();
                // Posted on feedbackHandler so it runs on the main thread. isFinishing keeps
                // dialogs from being shown on an activity that is closing. The success text it
                // shows is what makes FeedbackDialogs send code 4 when the dialog is dismissed.
                feedbackHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()){
                            progressDialog.dismiss();
                            feedbackDialogs.showMessage(getResources().getString(R.string.setting_feedback_dialog_successfully_submitted));
                        }
                    }
                }, 3000);
            }else {
                feedbackDialogs.showMessage(getResources().getString(R.string.setting_feedback_problem_description));
            }
        }else {
            ToastUtil.showToast(this, R.string.sns_msg_network_unavailable);
        }
    }

    /**
     * Created at field initialisation on the main thread and shared with both helpers. Code 1
     * removes the image chosen in the delete dialog, 2 opens that dialog, 3 reports an image over
     * 3 MB, and 4 clears every input after a successful submit.
     */
    private Handler feedbackHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    imageUploadView.removeSelectedImage();
                    updateSubmitState();
                    break;
                case 2:
                    feedbackDialogs.showDeleteDialog();
                    break;
                case 3:
                    feedbackDialogs.showMessage(getResources().getString(R.string.setting_feedback_less_than_3mb));
                    break;
                case 4:
                    clearInputs();
                    break;
            }
            super.handleMessage(msg);
        }
    };


    @Override
    protected void onPause() {
        super.onPause();
        // Forwarded so the GL view used for the GPU name pauses along with this activity.
        if (deviceInfo!=null){
            deviceInfo.onPause();
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.dalmero.stycam.setting.feedback.FeedbackActivity");
        super.onResume();
        // Resumes the GL view paused in onPause.
        if (deviceInfo!=null){
            deviceInfo.onResume();
        }
    }

    //根据三个输入的情况决定提交按钮的样式
    private void updateSubmitState(){
        if (imageUploadView.getImageUris().size() == 0 && TextUtils.isEmpty(emailEdit.getText()) && TextUtils.isEmpty(descriptionEdit.getText())){
            submitView.setEnabled(false);
        }else{
            submitView.setEnabled(true);
        }
    }

    //提交成功后，清空所有输入信息
    private void clearInputs(){
        imageUploadView.clearImages();
        emailEdit.setText("");
        descriptionEdit.setText("");
    }

    @Override
    public void onBackPressed() {
        // Back closes an open feedback dialog and is consumed; only when none is showing does it
        // leave the screen.
        if (feedbackDialogs.handleBackPressed()){

        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a progress dialog still showing from outliving its window when the
        // activity is destroyed.
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.dalmero.stycam.setting.feedback.FeedbackActivity");
        super.onStart();
    }
}
