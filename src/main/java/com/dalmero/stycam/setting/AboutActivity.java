/*
 * Shows the about screen: the app's version, a list of tappable entries, and a filler area sized
 * to the rest of the screen. The activity is its own click listener, so setupViews binds every
 * entry and the back button to this, and onClick dispatches on the clicked view's id. Four entries
 * open SettingWebActivity and pass a title in the "text" extra and a page address in the "http"
 * extra, which that activity reads back in onCreate. The other entries hand off to CommonUtil
 * helpers, a mail app chooser, or finish().
 */
package com.dalmero.stycam.setting;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melnetor.util.CommonUtil;
import com.melnetor.util.VersionUtil;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.dalmero.stycam.BaseActivity;
import com.dalmero.stycam.R;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Entry rows looked up in setupViews. Each row's id is a case in onClick, so a new row needs
     * both a lookup there and a matching case there.
     */
    private RelativeLayout facebookLayout, instagramLayout, supportLayout, thankLayout,
            serviceLayout, privacyLayout, honorLayout;

    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each lifecycle callback reports this activity's create, start or resume time to Firebase
        // Performance's app-start trace before the superclass runs.
        AppStartTrace.setLauncherActivityOnCreateTime("com.dalmero.stycam.setting.AboutActivity");
        super.onCreate(savedInstanceState);
        // The layout must be inflated before setupViews, because every findViewById there resolves
        // against it.
        setContentView(R.layout.activity_about);
        setupViews();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.dalmero.stycam.setting.AboutActivity");
        super.onStart();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.dalmero.stycam.setting.AboutActivity");
        super.onResume();
    }

    private void setupViews() {
        backButton = (ImageView) findViewById(R.id.setting_back_btn);
        backButton.setOnClickListener(this);
        // Ripple drawables need API 21, so older devices keep the layout's own background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            backButton.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
        }
        TextView mShowVersionName = (TextView) findViewById(R.id.set_version_txt);
        // The label and the version name are joined with two spaces.
        mShowVersionName.setText(getString(R.string.update_version) + "  " + VersionUtil.getVersionName(this));
        facebookLayout = (RelativeLayout) findViewById(R.id.model_facebook_rl);
        instagramLayout = (RelativeLayout) findViewById(R.id.model_instagram_rl);
        supportLayout = (RelativeLayout) findViewById(R.id.model_support_rl);
        thankLayout = (RelativeLayout) findViewById(R.id.model_thank_rl);
        serviceLayout = (RelativeLayout) findViewById(R.id.model_service_rl);
        privacyLayout = (RelativeLayout) findViewById(R.id.model_pravicy_rl);
        honorLayout = (RelativeLayout) findViewById(R.id.model_honor_rl);
        //重新适配机型
        int screenHeight = appState.screenHeight;
        final ScrollView scrollView = (ScrollView) findViewById(R.id.s);
        // measure(0, 0) passes an UNSPECIFIED spec, so getMeasuredHeight returns the scroll view's
        // natural content height rather than a height capped by its parent.
        scrollView.measure(0, 0);
        int sHigh = scrollView.getMeasuredHeight();

        RelativeLayout topRl = (RelativeLayout) findViewById(R.id.top_set_rl);
        topRl.measure(0, 0);
        int topRlHigh = topRl.getMeasuredHeight();

        // the bottom area takes the screen height left over by the list and the title bar
        RelativeLayout otherRl = (RelativeLayout) findViewById(R.id.other);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) otherRl.getLayoutParams();
        // For example, a screen height of 1920 with a 1200-pixel list and a 160-pixel title bar
        // leaves 1920 - 1200 - 160 = 560 pixels for this area.
        layoutParams.height = screenHeight - sHigh - topRlHigh;
        // The params object was edited in place, so a layout pass must be requested for the new
        // height to take effect.
        otherRl.getParent().requestLayout();

        facebookLayout.setOnClickListener(this);
        instagramLayout.setOnClickListener(this);
        supportLayout.setOnClickListener(this);

        thankLayout.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);
        honorLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int vid = view.getId();
        Intent intent;
        Resources resources = AboutActivity.this.getResources();
        switch (vid) {
            // Each web entry builds the same intent: a title string in "text" and a page address
            // in "http". CLEAR_TOP means that if a SettingWebActivity is already in the task, the
            // activities above it are cleared instead of another copy being stacked on top.
            case R.id.model_honor_rl:
                intent = new Intent(getApplicationContext(), SettingWebActivity.class);
                intent.putExtra("text", resources.getString(R.string.about_honor));
                String httphonor = "http://res.vendor.example/aboutus/src/honor.html";
                intent.putExtra("http", httphonor);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.model_thank_rl:
                intent = new Intent(getApplicationContext(), SettingWebActivity.class);
                intent.putExtra("text", resources.getString(R.string.about_thank));
                String http = "http://res.vendor.example/aboutus/src/thanks.html";
                intent.putExtra("http", http);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.model_service_rl:
                intent = new Intent(getApplicationContext(), SettingWebActivity.class);
                intent.putExtra("text", resources.getString(R.string.about_service));
                String httpService = "http://res.vendor.example/aboutus/src/Service.html";
                intent.putExtra("http", httpService);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.model_pravicy_rl:
                intent = new Intent(getApplicationContext(), SettingWebActivity.class);
                intent.putExtra("text", resources.getString(R.string.about_privacy));
                String httpPolicy = "http://res.vendor.example/aboutus/src/policy.html";
                intent.putExtra("http", httpPolicy);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.model_facebook_rl:
                // Both social entries pass this activity as context to CommonUtil helpers and do
                // nothing else here.
                CommonUtil.openFacebookPage(this);
                break;
            case R.id.model_instagram_rl:
                CommonUtil.openInstagramProfile(this, "example_account");
                break;
            case R.id.model_support_rl:
                // ACTION_SENDTO with a mailto URI matches only apps that handle mail addresses.
                // The chooser asks the user to pick one, with the subject and body prefilled
                // empty.
                Uri uri = Uri.parse("mailto:support@vendor.example");
                String[] email = {""};
                intent = new Intent(Intent.ACTION_SENDTO, uri);
                intent.putExtra(Intent.EXTRA_CC, email);
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(Intent.createChooser(intent, ""));
                break;
            // The back button shares this listener, so its id is handled here as well.
            case R.id.setting_back_btn:
                finish();
                break;
        }
    }
}
