/*
 * Base layout for one face-edit screen. It inflates a shared layout holding a display view, top
 * and bottom panels, an overlay, a seek bar and a save-tip banner, and it wires the common
 * buttons. Subclasses add their own panel contents, call setupButtons, and override the hooks
 * onPrepareSave, onCancel, onPanelsShown and isEdited. Panel animations are posted to the Handler
 * given by setHandler, and the confirm, back, cancel and face-point actions are sent to it as
 * message codes for the host to handle. The EditSession holds the image and effect state: the
 * compare button turns its effect off while held, confirm applies it and back reverts it.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnetor.analytics.Analytics;
import com.melnetor.faceeditor.EditorConfig;
import com.melnetor.faceeditor.R;
import com.melnetor.stat.EventLogger;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.editor.engine.EditSession;
import com.ixtanex.hz.selfportrait.makeup.FacePointActivity;

/**
 * class contains bitmap display view and commons edit operations
 *
 */
public class EditorViewBase extends RelativeLayout {

	protected Context context;
	
	public FacePointDisplayView facePointDisplay = null;
	public ImageView facePointImage;
	public RelativeLayout filterSeekLayout;//process progress bar and text
	public SeekBar filterSeek;//process progress bar
	public TextView barText;//the text shown with the seek bar
	
	protected FrameLayout topPanel = null;
	protected FrameLayout bottomPanel = null;
	protected RelativeLayout overlayPanel = null;
	
	protected EditSession editSession = null;
	protected EditorConfig editorConfig = null;
	
	protected Handler handler = null;
	
	protected View originalButton = null;
	protected View originalLabel = null;
	
	protected boolean compareFlag = false;
	
	/**
	 * Setting a click listener makes the panels clickable, so taps on them are consumed and do not
	 * reach the views behind.
	 */
	private View.OnClickListener emptyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	
	/**
	 * editSession is assigned before initViews because initViews passes it to the display view.
	 */
	public EditorViewBase(Context context, EditSession engine){
		super(context);
		editSession = engine;
		this.context = context;
		initViews();
	}
	
	/**
	 * editSession stays null on this path, so setOriginal, confirmEdit and isEdited do nothing or
	 * return false.
	 */
	public EditorViewBase(Context context, AttributeSet attributeSet){
		super(context, attributeSet);
		this.context = context;
		initViews();
	}
	
	public void setHandler(Handler handler){
		this.handler = handler;
	}
	
	/**
	 * Makes the panels visible again when the show animation ends. It is attached to the overlay
	 * fade, which runs for the same 300 ms as the panel slides.
	 */
	private Animation.AnimationListener panelAnimationListener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			if(topPanel != null){
				topPanel.setVisibility(View.VISIBLE);
			}
			if(bottomPanel != null){
				bottomPanel.setVisibility(View.VISIBLE);
			}
		}
	};
	
	/**
	 * show top and bottom panels
	 */
	public void showPanels(){
		// The handler must be set first. The panel heights are read when the posted task runs.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				Animation animation;
				// Slides in from one panel height above its resting place; with a top height of
				// 120 it starts at y = -120.
				animation = new TranslateAnimation(0, 0, -topPanel.getHeight(), 0);
				animation.setDuration(300);
				topPanel.startAnimation(animation);
				
				animation = new TranslateAnimation(0, 0, bottomPanel.getHeight(), 0);
				animation.setDuration(300);
				bottomPanel.startAnimation(animation);
				
				// Refits the bitmap using the gap between the panel heights; with top 120 and
				// bottom 200 the offset is -80.
				facePointDisplay.fitToBitmap(0, topPanel.getHeight() - bottomPanel.getHeight());
				
				animation = new AlphaAnimation(0, 1);
				animation.setDuration(300);
				overlayPanel.startAnimation(animation);
				if(panelAnimationListener != null) {
					animation.setAnimationListener(panelAnimationListener);
				}
				
				// When the config reports a pending scroll animation, onPanelsShown runs one
				// second later and false is stored under that config key.
				if(editorConfig.isScrollAnimationPending()){
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							onPanelsShown();
							editorConfig.putBoolean("scroll_animation_value_220_", false);
						}
					}, 1000);
				}
			}
		});
	}
	
	protected void onPanelsShown(){
		
	}
	
	/**
	 * The push-out animation is loaded once and reused. The text is set to GONE only when the
	 * animation ends, so it stays visible while it slides out.
	 */
	public void hideBarText(){
		if(pushOutAnimation == null) {
			pushOutAnimation = AnimationUtils.loadAnimation(context, R.anim.push_out);
			pushOutAnimation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					barText.setVisibility(View.GONE);
					
				}
			});
		}
		barText.startAnimation(pushOutAnimation);
	}
	
	/**
	 * Reverse of showPanels: the panels slide out by their own heights, the display matrix is
	 * reset, and the caller's listener, if there is one, is attached to the overlay fade.
	 */
	public void hidePanels(Animation.AnimationListener listener){
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				Animation animation;
				animation = new TranslateAnimation(0, 0, 0, -topPanel.getHeight());
				animation.setDuration(300);
				topPanel.startAnimation(animation);
				
				animation = new TranslateAnimation(0, 0, 0, bottomPanel.getHeight());
				animation.setDuration(300);
				bottomPanel.startAnimation(animation);
				
				facePointDisplay.resetMatrix();
				
				animation = new AlphaAnimation(1, 0);
				animation.setDuration(300);
				overlayPanel.startAnimation(animation);
				if(listener != null) {
					animation.setAnimationListener(listener);
				}
			}
		});
	}
	
	/**
	 * update the title of editor view
	 * @param id string resource id of title
	 * 
	 */
	public void setTitle(int id){

	}
	
	private void initViews(){
		// Inflating must come first, because every findViewById below depends on the inflated
		// layout.
		inflate(getContext(), R.layout.editor_view_base, this);
		setBackgroundColor(Color.parseColor("#f5f5f5"));
		initAnimations();
		
		facePointImage = (ImageView) findViewById(R.id.face_point_image);
		facePointImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap does nothing until setUri has given a URI. Otherwise the launch intent is
				// sent to the host as message 4097 with arg1 1.
				if(uri != null){
					Intent startIntent = new Intent();//setting start activity
					startIntent.setClass(editorConfig.context, FacePointActivity.class);
					startIntent.setData(uri);
					Message message = Message.obtain(handler, 4097,
							1, 0, startIntent);
					handler.sendMessage(message);
				}
			}
		});
		
		facePointDisplay = (FacePointDisplayView) findViewById(R.id.editor_display_view);
		facePointDisplay.setEngine(editSession);
		
		topPanel = (FrameLayout) findViewById(R.id.editor_panel_top);
		
		topPanel.setOnClickListener(emptyClickListener);
		bottomPanel = (FrameLayout) findViewById(R.id.editor_panel_bottom);
		bottomPanel.setOnClickListener(emptyClickListener);
		overlayPanel = (RelativeLayout) findViewById(R.id.editor_panel_overlay);
		
		//use filterSeek bar for all process
		filterSeekLayout = (RelativeLayout) findViewById(R.id.editor_filter_seek_rl);
		filterSeek = (SeekBar) findViewById(R.id.editor_filter_seek);
		
		barText = (TextView) findViewById(R.id.editor_bar_txt);
		barText.setShadowLayer(3, 0, 1, Color.parseColor("#4D000000"));
		
		editorConfig = EditorConfig.getInstance();
		
		originalButton = findViewById(R.id.editor_button_ba);
		originalLabel = findViewById(R.id.editor_label_ba);
		// A press shows the original image and a release restores the effect. Returning true keeps
		// the rest of the gesture coming to this listener.
		originalButton.setOnTouchListener(new View.OnTouchListener() {
			
			private boolean pressed = false;
			private long downTime = 0;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					Analytics.onEvent(editorConfig.context, "btnDuiBi");
					setOriginal(true);
					
					downTime = System.currentTimeMillis();
					
					break;
				// Cancel falls through to the same path as up, so the effect is restored when the
				// gesture is interrupted.
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					setOriginal(false);
					pressed = false;
					EventLogger.logEvent(getContext(), "edit_compare_click");
					break;
				}
				return true;
			}
		});
		
	}

	protected Animation pushInAnimation = null;
	Animation pushOutAnimation;
	protected Animation saveTipsOutAnimation = null;
	private Runnable hideTipsTask;
	private RelativeLayout saveTipsLayout;
	
	private void initAnimations() {
		saveTipsLayout = (RelativeLayout) findViewById(R.id.rl_save_tips);
		pushInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_in);
		saveTipsOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_out);
		// Kept as one Runnable so that showSaveTips can remove any pending hide before it
		// schedules a new one.
		hideTipsTask = new Runnable() {//when show up tips, need set a timer to hide it.
			@Override
			public void run() {
				hideSaveTips();
			}
		};
	}
	
	/**
	 * Acts only while the banner is visible, so a second call does not replay the push-out.
	 */
	private void hideSaveTips() {
		if (saveTipsLayout.getVisibility() == View.VISIBLE) {
			saveTipsLayout.setVisibility(View.GONE);
			saveTipsLayout.startAnimation(saveTipsOutAnimation);
		}
	}
	
	/**
	 * Does nothing while the banner is already showing, so the 2000 ms hide timer is not
	 * restarted. Without a handler the banner stays up.
	 */
	public void showSaveTips(boolean succeed) {
		if (saveTipsLayout.getVisibility() != View.VISIBLE) {
			saveTipsLayout.setVisibility(View.VISIBLE);
			saveTipsLayout.startAnimation(pushInAnimation);
			((TextView) saveTipsLayout.findViewById(R.id.tv_save_tips)).setText(succeed ? R.string.edit_save_succeed : R.string.file_save_failed);
			if (handler != null) {
				handler.removeCallbacks(hideTipsTask);
				handler.postDelayed(hideTipsTask, 2000);
			}
		}
	}
	
	protected void setupButtons(){
		
		facePointImage.setVisibility(View.GONE);
		
		View cancelButton = findViewById(R.id.editor_button_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The message is sent before onCancel runs, so the host learns of the cancel
				// before the subclass hook.
				handler.sendEmptyMessage(12294);
				onCancel();
			}
		});
		// Ripple backgrounds are applied only on API level 21 and above.
		if(Build.VERSION.SDK_INT >= 21){
			findViewById(R.id.editor_button_cancel).setBackgroundResource(R.drawable.ripple_round_faceditor_bg);
		}
		
		View confirmButton = findViewById(R.id.editor_button_confirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				confirmEdit();
			}
		});
		if(Build.VERSION.SDK_INT >= 21){
			findViewById(R.id.editor_button_confirm).setBackgroundResource(R.drawable.ripple_round_faceditor_bg);
		}
	}
	
	/**
	 * call when user clicked OK
	 */
	protected void confirmEdit() {
		// The subclass hook runs before anything is applied. isEdited is read before applyResult,
		// so it reflects the state before the result is applied.
		onPrepareSave();
		boolean fresh = isEdited();
		if (editSession != null) {
			editSession.applyResult(editSession.getResult());
			if (fresh) {
				// Only an edited result replaces the bitmap held by the shared EditEngine.
				EditEngine.getInstance().setBitmap(editSession.getImage().getBitmap());
			}
			// Uses the same message code 12291 as onBackPressed. Here arg2 is -1, while back sends
			// 0.
			Message message = Message.obtain(handler, 12291, 0, -1);
			handler.sendMessage(message);
		}
	}
	
	protected void onCancel(){
		
	}
	
	/**
	 * Showing the original disables the effect before the UI changes, and restoring re-enables it
	 * after. Then the display is redrawn. With no session, even the button state stays unchanged.
	 */
	protected void setOriginal(boolean original){
		if(editSession != null){
			if(original){
				editSession.setEffectEnabled(false);
				originalButton.setBackgroundResource(R.drawable.but_original_pressed);
				originalLabel.setVisibility(VISIBLE);
				overlayPanel.setVisibility(INVISIBLE);
			}else{
				originalButton.setBackgroundResource(R.drawable.but_original_normal);
				originalLabel.setVisibility(GONE);
				overlayPanel.setVisibility(VISIBLE);
				editSession.setEffectEnabled(true);
			}
			editSession.setShowOriginal(original);
			facePointDisplay.invalidate();
		}
	}
	
	public boolean isEdited(){
		return (editSession != null) ? editSession.hasChanges() : false;
	}
	
	public void startFacePoints(){
		facePointDisplay.showPoints();
	}
	
	public void stopFacePoints(){
		facePointDisplay.hidePoints();
	}
	
	public void onPrepareSave(){
		
	}
	
	/**
	 * Default result of onBackPressed once the display view has not consumed the back press.
	 */
	private boolean backVisible = true;
	
	public void setBackVisible(boolean visible){
		backVisible = visible;
	}
	
	public boolean onBackPressed(){
		// The display view may consume back itself, and then nothing is reverted or sent.
		if(facePointDisplay.handleBack()){
			return true;
		}
		if(editSession != null){
			editSession.revert();
		}
		Message message = Message.obtain(handler, 12291, 0, 0);
		handler.sendMessage(message);
		return backVisible;
	}
	
	private Uri uri;

	public Uri getUri() {
		return uri;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}
	
	
}
