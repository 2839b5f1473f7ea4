/*
 * Replaces the parent's tab header with two action buttons, vote and post picture. It does this by
 * overriding init, which the parent constructors call. A touch listener swaps each button between
 * normal and pressed background images. A click reports 0 or 1 through the inherited
 * OnTypeChangeListener. Because init is replaced, the parent's tab views and LabelView are never
 * created here.
 */
package com.melnetor.beautycontest.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalmero.stycam.R;

public class TwoLabelBottomLayout extends TwoLabelLayout implements View.OnClickListener, View.OnTouchListener {
	/**
	 * Index 0 is the normal background and index 1 is the pressed one.
	 */
	private static final int[] voteBgIds = {R.drawable.ic_bct_vote_bg_normal, R.drawable.ic_bct_vote_bg_pressed};
	private static final int[] postBgIds = {R.drawable.ic_bct_post_bg_normal, R.drawable.ic_bct_post_bg_pressed};

	/**
	 * These are assigned in init, which runs inside the super constructor. A field initializer
	 * here would overwrite them with its value after init returns.
	 */
	private TextView voteView, postPicView;
	
	public TwoLabelBottomLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TwoLabelBottomLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TwoLabelBottomLayout(Context context) {
		super(context);
	}

	@Override
	protected void init() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.layout_beautyct_votelabel, this);
		// The same views also get click listeners below; onTouch returns false, so the touch still
		// reaches click handling.
		view.findViewById(R.id.iv_vote).setOnTouchListener(this);
		view.findViewById(R.id.iv_post_pic).setOnTouchListener(this);
		
		voteView = (TextView) view.findViewById(R.id.iv_vote);
		voteView.setOnClickListener(this);
		postPicView = (TextView) view.findViewById(R.id.iv_post_pic);
		postPicView.setOnClickListener(this);
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		updateBackground(event, view);
		return false;
	}
	
	/** 按下或移动时显示按下状态的背景, 否则显示普通背景 */
	protected void updateBackground(MotionEvent event, View label) {
		if (label == null) {
			return;
		}
		
		// DOWN and MOVE show the pressed image; UP, CANCEL and every other action restore the
		// normal one.
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
			switch (label.getId()) {
			case R.id.iv_vote:
				label.setBackgroundResource(voteBgIds[1]);
				break;
				
			case R.id.iv_post_pic:
				label.setBackgroundResource(postBgIds[1]);
				break;
				
			}
		} else {
			switch (label.getId()) {
			case R.id.iv_vote:
				label.setBackgroundResource(voteBgIds[0]);
				break;
				
			case R.id.iv_post_pic:
				label.setBackgroundResource(postBgIds[0]);
				break;
				
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_vote:	//投票
			if (listener != null) {
				// getId() is this layout's id, not the button's, so one listener can tell several
				// layouts apart.
				listener.onTypeChanged(getId(), 0);
			}
			break;
			
		case R.id.iv_post_pic:	//晒一晒
			if (listener != null) {
				listener.onTypeChanged(getId(), 1);
			}
			break;
		}
	}
	
	/**
	 * Null checks cover calls made before init has assigned the views.
	 */
	public void setBtnEnable(boolean enabled){
		if(postPicView != null)
			postPicView.setEnabled(enabled);
		if(voteView != null)
			voteView.setEnabled(enabled);
	}
}
