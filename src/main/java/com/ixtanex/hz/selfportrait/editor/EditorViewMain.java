/*
 * Builds the main face-editing panel. It has a horizontal list of effect buttons at the bottom and
 * undo, redo, save and back controls at the top, and one click handler serves them all. An effect
 * click posts message 12291 to the shared handler with an arg1 code for that effect, and save or
 * back clicks post their own empty messages, so the handler's receiver does the editing work.
 * Undo, redo and the hold-to-show-original button take bitmaps from the EditHistory singleton, put
 * them into the EditSession and redraw the face-point overlay. Setup runs in a fixed order: host
 * check, layout inflation, adapter creation, new-badge flags, then initViews, which needs the undo
 * view already found.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnetor.analytics.Analytics;
import com.melnetor.faceeditor.EditorConfig;
import com.melnetor.faceeditor.R;
import com.melnetor.stat.ClickStat;
import com.melnetor.stat.EventStat;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.RegionUtil;
import com.dalmero.stycam.makeup.widget.MakeUpItemBtn;
import com.ixtanex.hz.selfportrait.editor.engine.EditSession;
import com.ixtanex.hz.selfportrait.editor.engine.EditHistory;
import com.ixtanex.hz.selfportrait.makeup.OutlineActivity;

import java.util.HashMap;

/**
 * 另外一个层面来理解，也可以将这个类视为一个遥控器，显示在遥控器上的便是一系列按钮，点击遥控器上的按钮，会引发
 * 一系列不同的事件，并传递给处理器。
 */
public class EditorViewMain extends EditorViewBase implements
		View.OnClickListener {

    /**
     * 上一步，与下一步按钮
     */
	private ImageView lastOpterView, nextOpterView;
    /**
     * saveButton stays null with the third-party top layout, because it is only looked up when
     * isThirdPartLayout is false, so later code null-checks it.
     */
    private ImageView backButton, saveButton;

    private RecyclerView optionRecycler = null;
	private boolean isFirstShow = true;
	/**
	 * Read from the host in initAnimations; it picks which top-panel layout is inflated and
	 * whether a save button is wired.
	 */
	private boolean isThirdPartLayout = false;
	/**
	 * Set only when the Context given to a constructor implements EditorHost; when it is null the
	 * default top layout is used.
	 */
	private EditorHost host = null;
	private EditorConfig config = EditorConfig.getInstance();

    /**
     * 底部的各按钮一一进行封装
     */
    class ButtonInfo {
        int buttonId;
        int iconRes;
        int textRes;
        /**
         * Written by setButtonNewFlag and read in onBindViewHolder to show or hide the row's new
         * badge.
         */
        boolean showNewIcon = false;

        public ButtonInfo(int id, int iconRes, int textRes){
            this.buttonId = id;
            this.iconRes = iconRes;
            this.textRes = textRes;
        }
    }

    /**
     * 在 buttons 中，弹出的按钮的排序
     */
    private ButtonInfo[] buttons = new ButtonInfo[] {

        new ButtonInfo(R.id.editor_button_stamp, R.drawable.stamp_selector, R.string.editor_main_btn_stamp),
        new ButtonInfo(R.id.editor_button_nocrop, R.drawable.nocrop_selector, R.string.editor_main_btn_frame),
        new ButtonInfo(R.id.editor_button_filter, R.drawable.editor_filter_selector, R.string.edt_lbl_filter),
        new ButtonInfo(R.id.editor_button_facesoften, R.drawable.edit_btn_skin_soft_select,R.string.edt_lbl_soften),
        new ButtonInfo(R.id.editor_button_facewhiten, R.drawable.edit_btn_skin_color_select, R.string.edt_lbl_white),
        new ButtonInfo(R.id.editor_button_facetrim, R.drawable.editor_main_btn_trim, R.string.edt_lbl_facetrim),
        new ButtonInfo(R.id.editor_button_enlargeeyes, R.drawable.editor_main_btn_eyes, R.string.edt_lbl_enlargeeyes),
        new ButtonInfo(R.id.editor_button_eyecircle, R.drawable.editor_btn_eye_circle_selector, R.string.eye_bag1),
        new ButtonInfo(R.id.editor_button_brighteyes, R.drawable.edit_btn_eye_bright_select, R.string.eye_bright),
        new ButtonInfo(R.id.editor_button_teethwhiten, R.drawable.edit_btn_teeth_white_select, R.string.teeth_white),
        new ButtonInfo(R.id.editor_button_fleckerremove, R.drawable.edit_btn_flecker_remove_select, R.string.edt_lbl_fleckerremove),
        new ButtonInfo(R.id.editor_button_thinofwing, R.drawable.edit_btn_thin_wing_select, R.string.edt_lbl_thinofwing),
    };

    /**
     * Null until initAnimations builds it, so setButtonNewFlag refreshes the list only once the
     * list exists.
     */
    private RecyclerView.Adapter adapter = null;

    public void setEditorNewIcon(){
		// The stamp badge follows the stored region flag; applyStamp clears that flag with
		// setStampNew(false), so the badge is gone the next time this runs.
		setButtonNewFlag(R.id.editor_button_stamp, RegionUtil.getInstance(this.getContext()).isStampNew());
	}
	
	/**
	 * 设置 filter 标签的新标志
	 * @param visible true 显示新标志
	 */
	public void setEditorFilterNewIcon(boolean visible) {
		setButtonNewFlag(R.id.editor_button_filter,  visible);
	}

	/**
	 * 设置新图标显示状态的值
	 * @param buttonId
	 * @param newIcon
	 */
	private void setButtonNewFlag(int buttonId, boolean newIcon) {
		// An id not found in buttons gives -1 and is ignored; otherwise the whole list is rebound,
		// so onBindViewHolder reapplies the badge on every row.
		int index = indexOfButton(buttonId);
		if (index != -1) {
			buttons[index].showNewIcon = newIcon;
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Linear scan that returns the first slot whose buttonId matches, or -1 when none does.
	 */
	private int indexOfButton(int buttonId) {
		for (int i = 0; i < buttons.length; i++)
			if (buttons[i].buttonId == buttonId)
				return i;
		return -1;
		
	}
	
    /**
     * 编辑主界面上的最上层按钮，一共有12种
     * @param context 所属上下文环境
     * @param engine 编辑主程
     */
	public EditorViewMain(Context context, EditSession engine) {
		super(context, engine);
		
		// host must be set before initAnimations, because that method asks the host which top
		// layout to inflate.
		if (context instanceof EditorHost)
			host = (EditorHost)context;
		
		initAnimations();
	}

	public EditorViewMain(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Same order as the other constructor: host first, then initAnimations.
		if (context instanceof EditorHost)
			host = (EditorHost)context;
		
		initAnimations();
	}

    /**
     * 经过两个构造函数进入之后，都会调用这样的初始化
     */
    private void initAnimations() {

		this.topPanel.removeAllViews();
		// The bottom layout has to be inflated first, because the recycler found next lives inside
		// it.
		this.inflate(getContext(), R.layout.editor_panel_main_bottom, this.bottomPanel);
		
		optionRecycler = (RecyclerView) this.findViewById(R.id.recyclerview_editmain_option);
		LinearLayoutManager llm = new LinearLayoutManager(context);
		llm.setOrientation(LinearLayoutManager.HORIZONTAL);
		optionRecycler.setLayoutManager(llm);
		// Row position maps straight to the buttons array index, so reordering that array reorders
		// the list.
		adapter = new RecyclerView.Adapter() {

			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				MakeUpItemBtn itemView = new MakeUpItemBtn(context);
				// Each item is 82 dp wide, converted to pixels for the screen density, and fills
				// the list's height.
				itemView.setLayoutParams(new RecyclerView.LayoutParams(DensityUtil.dip2px(context, 82.0F), ViewGroup.LayoutParams.MATCH_PARENT));
				// Ripple drawables need API 21, so older devices keep the item's default
				// background.
				if (Build.VERSION.SDK_INT >= 21)
                    itemView.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
				ItemViewHolder holder = new ItemViewHolder(itemView);
				return holder;
			}

			@Override
			public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

				MakeUpItemBtn itemView = (MakeUpItemBtn)holder.itemView;
				itemView.setImage(buttons[position].iconRes);
				itemView.setText(buttons[position].textRes);
				// Giving the row its button's id lets onClick tell the rows apart, since every row
				// shares this view as its listener.
				itemView.setId(buttons[position].buttonId);
				itemView.setOnClickListener(EditorViewMain.this);
				// Both branches are needed because recycled rows may still carry a badge from an
				// earlier position.
				if (buttons[position].showNewIcon)
					itemView.setNewImageVisible();
				else
					itemView.hideNewImage();
			}

			@Override
			public int getItemCount() {
				return buttons.length;
			}
		};
		optionRecycler.setAdapter(adapter);

		if (host != null)
			isThirdPartLayout = host.isThirdPartLayout();
		
		// The third-party top layout has no editor_button_save, which is why the save button below
		// is looked up only otherwise.
		if(isThirdPartLayout)
			this.inflate(getContext(), R.layout.editor_panel_main_top_thirdpart,
					this.topPanel);
		else
			this.inflate(getContext(), R.layout.editor_panel_main_top, this.topPanel);
		
		// The title is hidden and the undo/redo row shown in its place, and the one-key button is
		// routed to onClick.
		this.findViewById(R.id.title_txt).setVisibility(View.GONE);
		this.findViewById(R.id.opter_rl).setVisibility(View.VISIBLE);
		this.findViewById(R.id.one_key_beautify).setOnClickListener(this);
		
		// The badge flags are set after the adapter exists, so notifyDataSetChanged reaches the
		// list.
		setEditorNewIcon();
		setEditorFilterNewIcon(EditorConfig.getInstance().getBoolean("filter_new"));

		if (!isThirdPartLayout) {
			saveButton = (ImageView) this.findViewById(R.id.editor_button_save);
			saveButton.setOnClickListener(this);
		}
		this.findViewById(R.id.iv_save_img).setOnClickListener(this);
		backButton = (ImageView) this.findViewById(R.id.editor_button_back);
		backButton.setOnClickListener(this);
		
		// Same API 21 rule for ripples; saveButton is checked because it is null with the
		// third-party layout.
		if (Build.VERSION.SDK_INT >= 21) {
			backButton.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
			if (saveButton != null)
				saveButton.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
			this.findViewById(R.id.iv_save_img).setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
			this.findViewById(R.id.one_key_beautify).setBackgroundResource(R.drawable.ripple_round_bg);
		}
		this.findViewById(R.id.last_opter_rl).setOnClickListener(this);
		lastOpterView = (ImageView)topPanel.findViewById(R.id.last_opter);
		
		this.findViewById(R.id.last_opter_rl).setOnClickListener(this);
		lastOpterView = (ImageView)topPanel.findViewById(R.id.last_opter);
		
		this.findViewById(R.id.next_opter_rl).setOnClickListener(this);
		nextOpterView = (ImageView)topPanel.findViewById(R.id.next_opter);

		// initViews reads lastOpterView and originalButton, so it must run after the views above
		// are found.
		initViews();
	}


	@Override
	protected void onPanelsShown() {
		// Each time the panels are shown, the option list scrolls toward its end and then back to
		// the start.
		smoothScrollOptions(true, 0);


	}

	
	/**
	 * With next true it scrolls toward position buttons.length (12) and posts, 800 ms later, a
	 * call with next false; that call scrolls to position 0 and posts nothing more, so one call
	 * gives a single out-and-back pass. If handler is null, only the forward scroll happens.
	 */
	private void smoothScrollOptions(final boolean next, long delayMillis) {
		
		int position = 0;
		if (next) {
			position = buttons.length;
			if (handler != null) {
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						smoothScrollOptions(false, 300);
						
					}
				}, 800);
			}
		}

        if (optionRecycler != null)   ///直接控制 RecycleView 的滚动
			optionRecycler.smoothScrollToPosition(position);
	}


	@Override
	protected void setOriginal(boolean down) {
		// Pressing turns off touch editing, shows the original label, hides the overlay and
		// records the press time.
		if (down) {
			editSession.setTouchEnabled(false);
			originalButton.setBackgroundResource(R.drawable.but_original_pressed);
			originalLabel.setVisibility(View.VISIBLE);
			overlayPanel.setVisibility(View.INVISIBLE);
			originalPressTime = System.currentTimeMillis();
		} else {
			// Releasing restores the normal look. If the press lasted over 30 * 1000 = 30000 ms
			// and a Uri exists, OutlineActivity starts with that Uri: a release at press+31000
			// opens it, a release at press+29000 does not.
			originalButton.setBackgroundResource(R.drawable.but_original_normal);
			originalLabel.setVisibility(View.GONE);
			overlayPanel.setVisibility(View.VISIBLE);

			//按住显示原图超过30秒后松开，打开 OutlineActivity
			if (System.currentTimeMillis() - originalPressTime > 30 * 1000 && getUri() !=null) {
				Intent intent = new Intent(context, OutlineActivity.class);
				intent.setData(getUri());
				context.startActivity(intent);
			}
		}

		// On both press and release, the history gives the bitmap for that state; a null result
		// leaves the session image as it is.
		Bitmap bm = EditHistory.getInstance().getBitmap(down);
		if (bm != null) {
			editSession.setBitmap(bm);
			facePointDisplay.invalidate();
		}
	}

	/**
	 * Set by setEventArgs; while it is empty, applyStamp skips the sticker statistic event.
	 */
	private String stampEventId="";

	/**
	 * Written on press in setOriginal and compared against the time on release.
	 */
	private long originalPressTime = 0;

	
	/**
	 * History step recorded by onPrepareSave; it stays -1 until then, so any step of 0 or more
	 * counts as edited.
	 */
	private int baseStep = -1;
	
	/**
	 * Posts message 12291 with arg1 6 and logs the button; like every apply method here, it sends
	 * nothing when editSession is null.
	 */
	private void applyWhiten() {
		
		if (editSession != null) {
			
			Message message = Message.obtain(handler, 12291, 6, 0);
			handler.sendMessage(message);
			
			Analytics.logEvent(config.appContext, "btnLighten");
			
		}
	}

	/**
	 * Same pattern with arg1 15; its id, editor_button_facecolor, is not among the list rows.
	 */
	private void applyFoundation() {
		
		if (editSession != null) {
			
			Message message = Message.obtain(handler, 12291, 15, 0);
			handler.sendMessage(message);
			
			Analytics.logEvent(config.appContext, "btnFoundation");
			
		}
	}

	private void applySmooth() {
		
		if (editSession != null) {
			
			Message message = Message.obtain(handler, 12291, 14, 0);
			handler.sendMessage(message);
			
			Analytics.logEvent(config.appContext, "btnSmooth");
			
		}
	}
	
	private void applySlim() {
		
		if (editSession != null) {
			
			Message message = Message.obtain(handler, 12291, 7, 0);
			handler.sendMessage(message);
			
			Analytics.logEvent(config.appContext, "btnSlim");
			
		}
	}
	
	/**
	 * arg1 11 and no analytics event, unlike whiten or slim.
	 */
	private void applyEyeBag() {
		
		if (editSession != null) {
			
			Message message = Message.obtain(handler, 12291, 11, 0);
			handler.sendMessage(message);
			
		}
	}
	
	private void applyEnlargeEyes() {
		
		if (editSession != null) {
			
			Message message = Message.obtain(handler, 12291, 8, 0);
			handler.sendMessage(message);
			
			Analytics.logEvent(config.appContext, "btnBigEye");
			
		}
	}
	
	private void applyBrightEyes() {
		
		// The item's region flag is cleared before the session check, so it is cleared even when
		// no message is sent.
		RegionUtil.getInstance(getContext()).putBoolean("eyebright_item_new_value_219", false);
		
		if (editSession != null) {
			
			Message message = Message.obtain(handler, 12291, 9, 0);
			handler.sendMessage(message);
			
		}
		
	}
	
	private void applyEyeCircle() {
		
		if (editSession != null) {
			
			Message message = Message.obtain(handler, 12291, 10, 0);
			handler.sendMessage(message);
			
		}
		
	}
	
	private void applyDeblemish() {
		
		
		if (editSession != null) {
			
			Message message = Message.obtain(handler, 12291, 12, 0);
			handler.sendMessage(message);
			
			Analytics.logEvent(config.appContext, "btnDotsFix");
			
		}
	}
	
	private void applyOneKeyBeautify() {
		
		if (editSession != null) {
			
			// arg1 -1 is the only negative code here and belongs to the one-key button outside the
			// list.
			Message message = Message.obtain(handler, 12291, -1, 0);
			
			handler.sendMessage(message);
			
			Analytics.logEvent(config.appContext, "onKeyBeautify");
			
		}
	}
	
	private void applyStamp() {

		// The statistic carries the id stored by setEventArgs and is sent even when editSession is
		// null.
		if(!TextUtils.isEmpty(stampEventId)) {
			HashMap<String, String> map = new HashMap<>();
			map.put("_ice_", stampEventId);
			EventStat.onEvent(context, "edit_sticker_button_click", map);
			Log.d("tp_onevent","onBtnStamp " + stampEventId);
		}
		
		if (editSession != null) {
			
			Message message = Message.obtain(handler, 12291, 2, 0);
			handler.sendMessage(message);
			
			Analytics.logEvent(config.appContext, "stamp");
			
			///设置了此项，将提示状态置为假
			RegionUtil.getInstance(context).setStampNew(false);
			
		}
		
	}

    /**
     * 向事件处理器发送无裁剪（相框）事件，接受者将感知并应用效果
     */
	private void applyNoCrop() {
		
		if (editSession != null) {
			
			Message message = Message.obtain(handler, 12291, 16, 0);
			handler.sendMessage(message);
			
			Analytics.logEvent(config.appContext, "noCrop");
			
		}
		
	}
	
	/**
	 * arg1 4; this one reports through ClickStat instead of Analytics.
	 */
	private void applyFilter() {
		
		if (editSession != null) {
			
			Message message = Message.obtain(handler, 12291, 4, 0);
			handler.sendMessage(message);
			
			ClickStat.onEvent(context, "edit_filter_button_click");
		}
		
	}
	
	private void applyTeethWhiten() {
		
		// As in applyBrightEyes, the flag is cleared whether or not a session exists.
		RegionUtil.getInstance(getContext()).putBoolean("teethwhite_item_new_value_219", false);
		
		if (editSession != null) {
			
			Message message = Message.obtain(handler, 12291, 17, 0);
			handler.sendMessage(message);
			
		}
		
	}
	
	private void applyFleckerRemove() {
		
		RegionUtil.getInstance(getContext()).putBoolean("fleckerremove_item_new_value_220_", false);
		
		if (editSession != null) {
			
			Message message = Message.obtain(handler, 12291, 18, 0);
			handler.sendMessage(message);
			
		}
		
	}
	
	private void applyThinOfWing() {
		
		RegionUtil.getInstance(getContext()).putBoolean("thinofwing_item_new_value_220_", false);
		
		if (editSession != null) {
			
			Message message = Message.obtain(handler, 12291, 19, 0);
			handler.sendMessage(message);
			
		}
	}
	
	/**
	 * The two save paths differ only in the message: 12290 from iv_save_img, 12295 from
	 * editor_button_save.
	 */
	private void requestSaveImage() {
		if (editSession != null) {
			handler.sendEmptyMessage(12290);
		}
	}
	
	private void requestSaveEdit() {
		if (editSession != null) {
			handler.sendEmptyMessage(12295);
		}
	}
	

	private void undoEdit() {
		
		// undo may return null; either way initViews then refreshes the original button from the
		// history state.
		Bitmap bm = EditHistory.getInstance().undo();
		if (bm != null) {
			editSession.setBitmap(bm);
			facePointDisplay.invalidate();
		}
		
		initViews();
	}
	
	private void redoEdit() {
		
		// Mirrors undoEdit with redo, including the refresh through initViews.
		Bitmap bm = EditHistory.getInstance().redo();
		if (bm != null) {
			editSession.setBitmap(bm);
			facePointDisplay.invalidate();
		}
		
		initViews();
	}
	
	public void initViews() {
		
		// The original button is enabled only while undo is possible, and the undo image is set
		// only in that case.
		if (EditHistory.getInstance().canUndo()) {
			lastOpterView.setImageResource(R.drawable.btn_last_do_select);
			originalButton.setBackgroundResource(R.drawable.but_original_normal);
			originalButton.setEnabled(true);
		} else {
			originalButton.setBackgroundResource(R.drawable.but_original_disable);
			originalButton.setEnabled(false);
		}

	}

	/**
	 * 分发按钮点击事件
	 * @param v 触发此事件的按钮视图
	 */
	@Override
	public void onClick(View v) {

		// Ids come from the list rows, set in onBindViewHolder, and from views in the top and
		// bottom layouts.
		int id = v.getId();

		if (id == R.id.editor_button_filter) {
			applyFilter();
		} else if (id == R.id.editor_button_facewhiten) {
			applyWhiten();
		} else if (id == R.id.editor_button_facesoften) {
			applySmooth();;
		} else if (id == R.id.editor_button_facecolor) {
			applyFoundation();
		} else if (id == R.id.editor_button_facetrim) {
			applySlim();
		} else if (id == R.id.editor_button_eyebag) {
			applyEyeBag();
		} else if (id == R.id.editor_button_eyecircle) {
			applyEyeCircle();;
		} else if (id == R.id.editor_button_brighteyes) {
			applyBrightEyes();
		} else if (id == R.id.editor_button_enlargeeyes) {
			applyEnlargeEyes();
		} else if (id == R.id.editor_button_deblemish) {
			applyDeblemish();
		} else if (id == R.id.one_key_beautify) {
			applyOneKeyBeautify();
		} else if (id == R.id.editor_button_stamp) {
			applyStamp();
		} else if (id == R.id.editor_button_nocrop) {
			applyNoCrop();
		} else if (id == R.id.editor_button_back) {
			Analytics.logEvent(config.appContext, "btnHome");
			handler.sendEmptyMessage(12294);
		} else if (id == R.id.editor_button_save) {
			Analytics.logEvent(config.appContext, "btnSave");
			requestSaveEdit();
		} else if (id == R.id.iv_save_img) {
			Analytics.logEvent(config.appContext, "btnSave");
			requestSaveImage();
		} else if (id == R.id.last_opter_rl) {
			undoEdit();
		} else if (id == R.id.next_opter_rl) {
			redoEdit();
		} else if (id == R.id.editor_button_teethwhiten) {
			applyTeethWhiten();
		} else if (id == R.id.editor_button_fleckerremove) {
			applyFleckerRemove();
		} else if (id == R.id.editor_button_thinofwing) {
			applyThinOfWing();
		} else {
			// An id with no branch throws, so any new view wired to this listener needs its own
			// case.
			throw new RuntimeException("onClick Not find View: "+v);
		}
	}

	@Override
	public void onPrepareSave() {
		// Takes the current history step as the baseline that isEdited compares against.
		isFirstShow = false;
		baseStep = EditHistory.getInstance().getStep();
	}
	
	@Override
	public boolean isEdited() {
		// Example: with baseStep 3, step 4 gives true; after undoing back to step 3 it gives
		// false.
		return EditHistory.getInstance().getStep() > baseStep;
	}
	
	@Override
	public boolean onBackPressed() {
		// Hides the back control and returns false every time.
		setBackVisible(false);
		return false;
	}
	
	/**
	 * Implemented by the hosting Context to choose the third-party top layout.
	 */
	public interface EditorHost {
		public boolean isThirdPartLayout();
	}

	/**
	 * 底部选项列表的 ViewHolder
	 */
	class ItemViewHolder extends RecyclerView.ViewHolder {
		public ItemViewHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * Stored for applyStamp, which sends it under the key "_ice_" with the sticker event.
	 */
	public void setEventArgs(String args) {
		stampEventId=args;

	}
	
}
