/*
 * Custom RelativeLayout that inflates the camera's top menu panel into itself from both
 * constructors, so creation from XML and from code gives the same tree. Touches on the panel's
 * list are swallowed. The drag handle gets a ripple background on newer API levels. Hosts pass the
 * listener that hides the panel through setHideListener.
 */
package com.dalmero.stycam.viewmode;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalmero.stycam.R;

/**
 * 摄像的顶部下滑菜单
 */
public class TopMoreListView extends RelativeLayout {

    private LinearLayout moreListLayout;

    public TopMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public TopMoreListView(Context context) {
        super(context);
        setupViews();
    }

    private void setupViews() {
        // Inflating with this view as the root attaches the layout's contents directly under this
        // view.
        inflate(getContext(), R.layout.top_more_list_trcountry, this);

        //消耗List的touch消息，不向下层传递
        moreListLayout = (LinearLayout)findViewById(R.id.rl_more_list);
        moreListLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        ImageView iv_drag = (ImageView) findViewById(R.id.iv_drag);
        // On API 21 and above the handle uses the ripple_bg drawable. Older versions keep the
        // background defined in the layout.
        if (Build.VERSION.SDK_INT >= 21) {
            iv_drag.setBackgroundResource(R.drawable.ripple_bg);
        }
    }

    /**
     * Looks up the handle on each call and replaces any earlier click listener. The passed
     * listener decides how the panel is hidden.
     */
    public void setHideListener(OnClickListener listener) { //设置隐藏下滑菜单的listener
        findViewById(R.id.iv_drag).setOnClickListener(listener);
    }
}
