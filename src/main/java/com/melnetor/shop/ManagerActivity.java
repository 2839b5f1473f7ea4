/*
 * Hosts the shop's page manager: onCreate builds a PageManager over this activity and its support
 * fragment manager and shows its view. The lifecycle overrides only record start-up trace times
 * before calling up.
 */
package com.melnetor.shop;

import android.os.Bundle;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.dalmero.stycam.BaseActivity;
import com.cydelor.shop.ui.home.PageManager;

public class ManagerActivity extends BaseActivity {
	PageManager pageManager = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// Each lifecycle hook marks its time under this class name before the superclass runs.
		AppStartTrace.setLauncherActivityOnCreateTime("com.melnetor.shop.ManagerActivity");
        super.onCreate(savedInstanceState);
        pageManager = new PageManager(this,getSupportFragmentManager());
        setContentView(pageManager.getView());
        initViews();
    }
    
    private void initViews() {
    	
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }

    @Override
    protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("com.melnetor.shop.ManagerActivity");
        super.onResume();
    }

	@Override
	protected void onStart () {
		AppStartTrace.setLauncherActivityOnStartTime("com.melnetor.shop.ManagerActivity");
		super.onStart();
	}
}
