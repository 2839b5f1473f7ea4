/*
 * Base fragment that passes itself to the application's LeakCanary watcher once destroyed, so a
 * fragment that stays reachable is reported; rootView is left for subclasses to set.
 */
package com.dalmero.stycam;

import android.support.v4.app.Fragment;
import android.view.View;

import com.squareup.leakcanary.RefWatcher;

public class BaseFragment extends Fragment {
    protected View rootView = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 监控销毁的Fragment是否泄漏（内存溢出）
        RefWatcher refWatcher = StylishApplication.getRefWatcher(getActivity());
        try {
            refWatcher.watch(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}//class
