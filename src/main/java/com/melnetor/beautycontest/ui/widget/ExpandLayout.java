/*
 * A collapsible rules panel. It inflates a layout of a header row, an arrow icon and a description
 * section holding three text views. A tap on the header flips the collapsed flag, rotates the
 * arrow, and animates the section's height between 0 and its measured natural height. On the first
 * expand the height is not yet known, so the animation waits for a layout pass that records it.
 * The animating flag, set by animateHeight and cleared when the height animation ends, makes taps
 * during an animation do nothing.
 */
package com.melnetor.beautycontest.ui.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmero.stycam.R;

public class ExpandLayout extends LinearLayout {
	private Context context = null;
	private ImageView arrowIcon = null;	//向下箭头图标
	private LinearLayout descLayout = null;	//显示获奖语和参赛技巧的布局 
	private TextView descriptionView = null;	//评比规则
	private TextView winningView = null;	//获奖语
	private TextView tipsView = null;	//参赛技巧
	/**
	 * Starts true, so the first tap expands.
	 */
	private boolean collapsed = true;	//描述布局是否处于收起状态
	/**
	 * Stays 0 until the first expand measures the section; later expands reuse this value.
	 */
	private int contentHeight = 0;	//描述布局展开时应有的高度
	private boolean animating = false;	//是否正在播放动画
	
	public enum TYPE {
		WINNING,	//获奖语
		TIPS	//参赛技巧
	}
	
	private OnClickListener toggleListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Taps during the 400 ms height animation are dropped, so collapsed cannot flip
			// mid-animation.
			if (animating) {	//正在播放动画
				return;
			}
			// Flipped before animating, because animateHeight reads collapsed to pick the
			// direction.
			collapsed = !collapsed;
			// Set visible in both directions, so the section can be measured and sized; a
			// collapsed section stays VISIBLE with a height of 0.
			descLayout.setVisibility(View.VISIBLE);
			
			//箭头旋转动画
			ValueAnimator animator = ObjectAnimator.ofFloat(arrowIcon, "rotation", new float[] {collapsed ? 180f : 0, collapsed ? 0 : 180f});
			// Expanding turns the arrow from 0 to 180 degrees; collapsing turns it from 180 back
			// to 0.
			animator.setDuration(300);
			animator.start();
			
			if (collapsed) {	//收起
				animateHeight();
			} else {	//展开
				if (contentHeight > 0) {
					animateHeight();
				} else {	//还没有测量过展开时的高度, 等布局完成后再播放
					// The listener removes itself after the first global layout, so it runs once.
					// It records the natural height and then animates from 0 up to it.
					descLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						
						@SuppressWarnings("deprecation")
						@Override
						public void onGlobalLayout() {
							contentHeight = descLayout.getHeight();
							descLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							animateHeight();
						}
						
					});
				}
			}
		}
		
	};
	
	public ExpandLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	public ExpandLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ExpandLayout(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	/** 初始化View */
	protected void initViews() {
		LayoutInflater inflater = LayoutInflater.from(context);
		// With this as root, the inflated children are attached to this LinearLayout, and the
		// returned view is this layout itself.
		View view = inflater.inflate(R.layout.layout_beautycontest_rules, this);
		
		arrowIcon = (ImageView) view.findViewById(R.id.iv_beautycontest_alert);
		
		descLayout = (LinearLayout) view.findViewById(R.id.ll_beautycontest_desc);
		// Only the header row toggles; taps on the description text do nothing.
		view.findViewById(R.id.rl_beautycontest_desc).setOnClickListener(toggleListener);
		winningView = (TextView) view.findViewById(R.id.tv_winning_content);
		tipsView = (TextView) view.findViewById(R.id.tv_tips_content);
		descriptionView = (TextView) view.findViewById(R.id.tv_description);
	}
	
	/** 根据描述内容的展开状态播放布局的高度变化的动画*/
	private void animateHeight() {
		ValueAnimator animator;
		// For example, with contentHeight 240 a collapse runs 240→0 and an expand runs 0→240.
		if (collapsed) {	//如果是收起状态,则高度是从contentHeight变为0
			animator = ObjectAnimator.ofInt(new int[]{contentHeight, 0});
		} else {	//否则就是从0变为contentHeight
			animator = ObjectAnimator.ofInt(new int[]{0, contentHeight});
		}
		
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				int value = (Integer) valueAnimator.getAnimatedValue();
				ViewGroup.LayoutParams params = descLayout.getLayoutParams();
				params.height = value;
				// Reassigning the params requests a new layout, so each frame's height takes
				// effect.
				descLayout.setLayoutParams(params);
			}
		});
		
		animator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animator) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animator) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animator) {
				animating = false;
			}
			
			@Override
			public void onAnimationCancel(Animator animator) {
				
			}
		});
		
		animator.setDuration(400);
		animator.start();
		
		animating = true;
	}
	
	/** 设置获奖语和参赛技巧 */
	public void setText(String txt, TYPE type) {
		// Any type other than WINNING, including null, writes to the tips view.
		TextView view = (type == TYPE.WINNING ? winningView : tipsView);
		view.setText(txt);
	}
	
	/** 设置评比规则 */
	public void setDescription(String content) {
		descriptionView.setText(content);
	}
}
