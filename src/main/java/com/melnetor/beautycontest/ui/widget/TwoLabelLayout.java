/*
 * A two-tab header built in a FrameLayout, with a LabelView drawn underneath and an inflated row
 * of two tab TextViews on top. The type field (0 for rank, 1 for post) drives both tabs' selected
 * state and the side the LabelView draws. A user tap goes through tabClickListener, which notifies
 * the listener only when the type actually changes. setSelected changes the type from code and
 * refreshes without notifying. Subclasses may override init to build different content.
 */
package com.melnetor.beautycontest.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalmero.stycam.R;

public class TwoLabelLayout extends FrameLayout {
	/**
	 * Protected so that an overriding init can inflate with it; constructors assign it before
	 * calling init.
	 */
	protected Context context = null;
	private LabelView labelView = null;	//边框上带左边的背景标签
	private TextView rankListView = null;	//上边的rank列表标签
	private TextView postPicListView = null;	//上边的晒一晒列表标签
	private int type = 0;	//当前显示的是哪个列表: 0: rank列表; 1: 晒一晒列表
	/** 标签按钮点击监听器 */
	private OnClickListener tabClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			int oldType = type;
			// Any clicked view other than the rank tab counts as type 1.
			type = (view.getId() == R.id.tv_rank_list ? 0 : 1);
			// Tapping the tab that is already selected neither notifies nor redraws.
			if (oldType != type) {	//如果类型改变了,则刷新并通知listener
				if (listener != null) {
					listener.onTypeChanged(getId(), type);
				}
				refreshSelection();
			}
		}
	};
	
	/** 标签类型改变的listener */
	public interface OnTypeChangeListener {
		
		/** 
		* 标签类型改变了 
		* @param viewId 控件id
		* @param type 0: rank列表标签被选中;  1: 晒一晒列表标签被选中
		*/
		public void onTypeChanged(int viewId, int type);
	}
	
	/**
	 * Null until setCheckListener is called; every call site checks for null.
	 */
	protected OnTypeChangeListener listener = null;
	
	public TwoLabelLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public TwoLabelLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public TwoLabelLayout(Context context) {
		super(context);
		this.context = context;
		init();
	}

	/** 初始化 */
	protected void init() {
		labelView = new LabelView(context);
		// Added first, so it draws beneath the tab row inflated below.
		addView(labelView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		labelView.setSide(type);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without a root, so the layout's own root params are dropped and replaced by the
		// MATCH_PARENT params in addView.
		View view = inflater.inflate(R.layout.layout_beautyct_ranklabel, null);
		rankListView = (TextView) view.findViewById(R.id.tv_rank_list);
		postPicListView = (TextView) view.findViewById(R.id.tv_post_pic_me_list);
		rankListView.setOnClickListener(tabClickListener);
		postPicListView.setOnClickListener(tabClickListener);
		addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	
	/** 调用程序改变当前选中的类型 */
	public void setSelected(int type) {
		// Any nonzero value maps to 1; for example, setSelected(5) selects the post tab.
		this.type = (type == 0 ? 0 : 1);
		refreshSelection();
	}
	
	public int getType(){
		return type;
	}
	
	/** 根据type刷新选中状态 */
	private void refreshSelection() {
		if (type == 0) {
			rankListView.setSelected(true);
			postPicListView.setSelected(false);
		} else {
			postPicListView.setSelected(true);
			rankListView.setSelected(false);
		}
		
		if (labelView != null) {
			labelView.setSide(type);
		}
	}
	
	/** 设置标签类型改变的listener */
	public void setCheckListener(OnTypeChangeListener listener) {
		this.listener = listener;
	}
}
