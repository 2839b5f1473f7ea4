/*
 * Plays the launch animation. The large wordmark fades out over 500 ms, then the logo moves left
 * and down, shrinks and spins for 500 ms, and the small wordmark fades in starting 300 ms after
 * the logo begins. The logo step needs the measured height, so startAnimation either posts it
 * right away with a 500 ms delay or leaves it in pendingStartRunnable for onMeasure to post.
 */
package com.dalmero.stycam;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnetor.util.DensityUtil;

/**
 * 启动画面动画View
 * 1. Stylish Large 字样淡出
 * 2. Logo 平移、缩小并旋转, 之后 Stylish Small 字样淡入
 */
public class LaunchAnimView extends RelativeLayout {
    private final ImageView logoView;
    private final ImageView largeStylishView;
    private final ImageView smallStylishView;
    /**
     * Bound to the thread that constructs the view, so the delayed steps run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Holds the logo step until the view is measured. It is set to null once posted so repeated
     * measure passes do not post it again.
     */
    private Runnable pendingStartRunnable;

    public LaunchAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.launch_anim_view, this);
        logoView = findViewById(R.id.iv_logo);
        largeStylishView = findViewById(R.id.iv_stylish_large);
        smallStylishView = findViewById(R.id.iv_stylish_small);
        // Starts hidden and becomes visible only when its fade-in begins.
        smallStylishView.setVisibility(INVISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 保证onMeasure 完成后回去执行动画
        if (null != pendingStartRunnable) {
            // The 500 ms delay matches the large wordmark's fade, so the logo starts moving as
            // that fade ends.
            handler.postDelayed(pendingStartRunnable, 500);
            pendingStartRunnable = null;
        }
    }

    /**
     * 执行启动动画, 尚未 measure 时延迟到 onMeasure 后执行 logo 动画
     * */
    public void startAnimation() {
        pendingStartRunnable = new Runnable() {
            @Override
            public void run() {
                //Init Logo Anim
                PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("translationX", 0, -DensityUtil.dpToPx(getContext(), 60));
                // The vertical end point depends on the view height. For example, a 1920 px tall
                // view with 250 dp at 3x density (750 px) moves the logo 1170 px down.
                int endY = getMeasuredHeight() - DensityUtil.dpToPx(getContext(), 250);
                PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("translationY", 0, endY);
                // Both axes use the same end factor, so the logo keeps its aspect ratio.
                PropertyValuesHolder pvhS1 = PropertyValuesHolder.ofFloat("scaleX", 1, 0.5882353f);
                PropertyValuesHolder pvhS2 = PropertyValuesHolder.ofFloat("scaleY", 1, 0.5882353f);
                // 1080 degrees is three full turns, so the logo ends in its starting orientation.
                PropertyValuesHolder pvhR = PropertyValuesHolder.ofFloat("rotation", 0f, 1080f);
                ObjectAnimator logoAnim = ObjectAnimator.ofPropertyValuesHolder(logoView, pvhX, pvhY, pvhS1, pvhS2, pvhR);
                logoAnim.setDuration(500).start();

                // Fires 300 ms into the 500 ms logo animation, so the small wordmark's 200 ms
                // fade-in ends together with the logo movement.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        smallStylishView.setVisibility(VISIBLE);
                        PropertyValuesHolder pvh = PropertyValuesHolder.ofFloat("alpha", 0.f, 1.f);
                        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(smallStylishView, pvh);
                        anim.setDuration(200).start();
                    }
                }, 300);
            }
        };

        PropertyValuesHolder pvh = PropertyValuesHolder.ofFloat("alpha", 1.f, 0.f);
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(largeStylishView, pvh);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hidden once it is fully transparent.
                largeStylishView.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        } );
        anim.setDuration(500).start();

        // An unmeasured view reports height 0; in that case the runnable stays pending and
        // onMeasure posts it.
        if (this.getMeasuredHeight() != 0) {//如果已经measure 执行动画
            handler.postDelayed(pendingStartRunnable, 500);
            pendingStartRunnable = null;
        }
    }

}
