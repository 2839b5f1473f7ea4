/*
 * Screen where the user enters an account id and uploads the image whose path arrives in the
 * "img_path" extra. onCreate closes at once without that path; otherwise initViews fills the id
 * from a file cache under external storage, sizes the preview once layout is known and decodes the
 * image into it. onSubmitClick validates the id, shows a progress dialog, starts an UploadTask
 * with this activity as its UploadCallback and arms a 30-second timeout. Either callback clears
 * the submitting flag and dismisses the dialog; a success sets RESULT_OK and finishes, while a
 * null or failed response shows a network error and finishes.
 */
package com.melnetor.beautycontest;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetor.analytics.DurationTracker;
import com.melnetor.stat.EventTracker;
import com.melnetor.beautycontest.model.resp.BooleanResponse;
import com.melnetor.beautycontest.ui.join.callback.UploadCallback;
import com.melnetor.beautycontest.upload.UploadRequest;
import com.melnetor.common.R;
import com.melnetor.util.BitmapUtil;
import com.melnetor.util.ToastUtil;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.dalmero.stycam.BaseActivity;
import com.dalmero.stycam.dialog.DialogHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JoinActivity extends BaseActivity implements UploadCallback {

    private TextView submitView = null;
    private EditText idInput = null;
    private ImageView contentImage = null;
    private Dialog loadingDialog = null;

    /**
     * Set from the intent; it is non-null once onCreate passes its check, which the preview
     * sizing, the decode and the upload all rely on.
     */
    String imagePath;
    /**
     * Id read from the cache file at startup; null or empty when nothing was stored. onSubmitClick
     * compares the submitted id against it.
     */
    private String savedId = null;
    private Bitmap contentBitmap = null;


    /**
     * Computed once when the class loads, as a hidden folder at the root of external storage.
     */
    private static final String idCachePath = Environment.getExternalStorageDirectory().toString() + "/.DEV/bct.inid";

    /**
     * Set by onUploadResponse so that the timeout, if it fires afterwards, does nothing.
     */
    private boolean responded = false;
    /**
     * Posted 30000 ms (30 s) after a submit. It acts only if no response came and the dialog is
     * still showing. onUploadLimitReached dismisses the dialog without setting responded, so after
     * that callback this check also fails.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!responded) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    ToastUtil.show(getApplicationContext(), R.string.common_network_error);
                    finish();
                }
            }
        }
    };

    /**
     * Ignores repeated submits while an upload is pending; onSubmitClick sets it after starting
     * the upload and either callback clears it.
     */
    boolean submitting = false;
    private TextView errorMessageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.melnetor.beautycontest.JoinActivity");
        super.onCreate(savedInstanceState);
        setContentView(com.dalmero.stycam.R.layout.activity_join);

        Intent intent = getIntent();
        if(null != intent) {
            imagePath = intent.getStringExtra("img_path");
        }

        // With no image there is nothing to upload, so the screen closes; the return keeps
        // initViews from running with a null path.
        if(imagePath == null) {
            finish();
            return ;
        }
        initViews();

    }

    private void initViews() {

        if (Build.VERSION.SDK_INT < 21) {
            findViewById(com.dalmero.stycam.R.id.top_line).setVisibility(View.VISIBLE);
        }

        ((TextView) findViewById(com.dalmero.stycam.R.id.tv_title_center)).setText(R.string.text_bct_account);

        findViewById(com.dalmero.stycam.R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        submitView = (TextView)findViewById(com.dalmero.stycam.R.id.tv_submit);

        idInput = (EditText)findViewById(com.dalmero.stycam.R.id.edit_instagram_id);
        idInput.setSingleLine();
        // A cached id fills the field. Otherwise the field takes focus and the keyboard request is
        // deferred 200 ms instead of being made while the views are still being set up.
        savedId = IdCache.read(idCachePath);
        if(!TextUtils.isEmpty(savedId)){
            idInput.setText(savedId);
            idInput.setSelected(true);
        }else{
            idInput.setFocusable(true);
            idInput.setFocusableInTouchMode(true);
            idInput.requestFocus();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(idInput, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 200);
        }

        idInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, final int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The selected state follows whether the field holds text, matching the state set
                // when a cached id is filled in.
                if (s.length() == 0) {
                    idInput.setSelected(false);
                } else {
                    idInput.setSelected(true);
                }
            }
        });

        idInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Any focus change hides the validation error, so it shows only until the user
                // returns to the field.
                errorMessageView.setVisibility(View.INVISIBLE);
            }
        });

        contentImage = (ImageView) findViewById(com.dalmero.stycam.R.id.iv_imagecontent);

        final View baseline = findViewById(com.dalmero.stycam.R.id.tv_baseline_to_scroll);
        ViewTreeObserver treeObserver = baseline.getViewTreeObserver();
        // Sizes are read in a layout callback because view positions and heights are still zero
        // before the first layout pass.
        treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the sizing and bitmap decode run once, not on every later
                // layout pass.
                baseline.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                int baseTop = baseline.getBottom();
                // Height left below the baseline view minus the title bar; for example 1920 - 400
                // - 144 = 1376 px.
                int maxHeight = (int) (appState.screenHeight - baseTop - getResources().getDimension(com.dalmero.stycam.R.dimen.activity_titlebar_height));

                Rect oriRect = BitmapUtil.getImageBounds(imagePath);
                // Doubled for a margin on each side of the image.
                int padding = (int) getResources().getDimension(com.melnetor.makeup.R.dimen.activity_horizontal_margin) * 2;
                int maxWidth = appState.screenWidth - padding;
                RectF targetRect = BitmapUtil.fitRect(maxWidth, maxHeight, oriRect.width(), oriRect.height());

                ViewGroup.LayoutParams contImgParams = contentImage.getLayoutParams();
                // The view spans the full allowed width with the fitted height, and FIT_CENTER
                // then centers the bitmap inside it.
                contImgParams.width = maxWidth;
                contImgParams.height = (int) targetRect.height();

                // set bottommargin to place all scrollable content
                int toolbarHeight = findViewById(com.dalmero.stycam.R.id.layout_bottom).getHeight();
                if (contImgParams instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) contImgParams).bottomMargin = toolbarHeight;
                }
                contentImage.setLayoutParams(contImgParams);

                try {
                    // Decoded within 1024 x 1024. A failure is only logged and leaves the preview
                    // empty; the upload still uses imagePath.
                    contentBitmap = BitmapUtil.decodeBitmap(imagePath, 1024, 1024);
                    contentImage.setImageBitmap(contentBitmap);
                    contentImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });



        errorMessageView = (TextView)findViewById(com.dalmero.stycam.R.id.tv_instagram_id_error_msg);
        errorMessageView.setVisibility(View.INVISIBLE);
    }

    public void onSubmitClick(View v) {

        // Taps while an upload is pending are ignored.
        if (submitting)
            return;

        EventTracker.logEvent(getApplicationContext(), "challengeActivity_joinpage_done_click");

        String id = idInput.getText().toString();
        // A malformed id shows the inline error and stops here; an empty id passes.
        if (!validateId(id))
            return;

        // The cache is rewritten only when a previously read id exists and differs from the
        // submitted one.
        if (savedId != null && !savedId.equals(id)) {
            // write id to it.
            IdCache.write(idCachePath, id);
        }

        // The dialog is created on the first submit and reused afterwards.
        if (loadingDialog == null)
            loadingDialog = DialogHelper.showProgressDialog(this);

        if (loadingDialog != null && !loadingDialog.isShowing()) loadingDialog.show();

        // A new uploader is made for each submit, and init is called before upload.
        UploadRequest uploader = new com.melnetor.beautycontest.upload.impl.UploadTask(this);
        uploader.init();
        uploader.upload(id, imagePath);

        // The timeout is armed only after the upload has started; submitting is set last.
        handler.postDelayed(timeoutTask, 30000);
        submitting = true;
    }


    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.melnetor.beautycontest.JoinActivity");
        super.onResume();

        EventTracker.logEvent(getApplicationContext(), "challengeActivity_joinpage_onresume");

        // Started on each resume and ended in onPause, so every visible period is timed.
        DurationTracker.start("challengeActivity_join_time");
    }

    @Override
    protected void onPause() {
        super.onPause();

        DurationTracker.end(getApplicationContext(), "challengeActivity_join_time");
    }

    @Override
    public void onUploadResponse(BooleanResponse jz) {

        // Flags are cleared and the dialog dismissed before the result is handled, so a later
        // timeout finds nothing to do.
        submitting = false;
        responded = true;
        dismissLoading();
        if (jz == null) {
            showNetworkError();
        } else if (jz.isSuccess()) {
            // show thank-you message and finish this activity.
            Map<String, String> keys = new HashMap<String, String>();
            // Logs "yes" when the id field holds text and "no" when it is empty; a null field
            // counts as empty.
            keys.put("instagram", TextUtils.isEmpty(idInput == null ? null : idInput.getText().toString()) ? "no" : "yes");
            EventTracker.logEventWithParams(getApplicationContext(), "challengeActivity_joinpage_upload_ok", keys);
            setResult(RESULT_OK);
            finish();
        } else // Failed.
        {
            showNetworkError();
        }

    }

    private void dismissLoading() {
        // isDestroyed exists only from API 17, so older versions check isFinishing instead; either
        // way the dialog is dismissed only while the activity is still live.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if(!this.isDestroyed()){
                if(loadingDialog != null && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
            }
        } else {
            if(!this.isFinishing()){
                if(loadingDialog != null && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
            }
        }
    }

    @Override
    public void onUploadLimitReached() {

        submitting = false;
        dismissLoading();

        DialogHelper.showConfirmDialog(this, this.getResources().getString(
                R.string.text_bct_ok), this.getResources().getString(
                R.string.text_bct_upload_limit_alter));

    }

    /**
     * Toasts and closes, so a null response and a failed response both leave the screen.
     */
    private void showNetworkError() {

        Toast.makeText(this, R.string.common_network_error, Toast.LENGTH_SHORT).show();
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Frees the decoded pixels; the isRecycled check and nulling keep the bitmap from being
        // recycled twice.
        if (contentBitmap != null && !contentBitmap.isRecycled()) {
            contentBitmap.recycle();
            contentBitmap = null;
        }


        // Drops a pending timeout so it cannot call finish after the activity is destroyed.
        if (timeoutTask != null)
            handler.removeCallbacks(timeoutTask);
    }

    // An empty id is accepted (submission without an account); only a malformed id is rejected.
    private boolean validateId(String id) {

        boolean res = true;

        // An empty id clears the cache file and shows the rules toast, yet res stays true, so the
        // upload goes on without an id.
        if (TextUtils.isEmpty(id)) {
            IdCache.clear(idCachePath);
            String json_str = this.getString(R.string.text_bct_rules_alter2);
            Toast.makeText(this, json_str,
                    Toast.LENGTH_SHORT).show();
        } else {
            // matches() needs the whole string to fit, so "anna_b.1" passes while "anna b" or
            // "anna-b" fail.
            Pattern pattern = Pattern.compile("^[a-zA-Z0-9_.]+");
            Matcher matcher = pattern.matcher(id);
            if (!matcher.matches()) {
                idInput.clearFocus();
                errorMessageView.setVisibility(View.VISIBLE);
                res = false;

            }
        }

        return res;
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.melnetor.beautycontest.JoinActivity");
        super.onStart();
    }
}
