/*
 * A card-swiping vote surface. It keeps a list of image uris and an index, and hands card drawing,
 * drag math and animation state to CardDeckController. While idle, touches feed a GestureDetector
 * that forwards scroll and fling to the controller. Lifting the finger with cards not at rest
 * starts autoAdvanceTask on the shared executor. Swipes step the controller every 15 ms on that
 * executor, then load the next uri and advance the index. The busy/idle state keeps these
 * background loops from overlapping with each other and with gesture input.
 */
package com.melnetor.beautycontest.voteview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.melnetor.beautycontest.voteview.floating.CardDeckController;
import com.melnetor.beautycontest.voteview.floating.HeartProgressBar;
import com.dalmero.stycam.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VoteView extends View {
	private Context context;
	private GestureDetector gestureDetector;
	private int viewWidth, viewHeight;
	/**
	 * setUriList loads uris 0 to 2 and sets this to 1; each finished swipe loads currentIndex+2
	 * and then increments. With 5 uris, two swipes load uris 3 and 4 and reach 3, where isAtEnd is
	 * true.
	 */
	private int currentIndex = 0;
	private boolean bootAnimationMode = false;
	private CardDeckController cardController;

	public interface VoteCallback {
		public void onDeckExhausted();
		public void onSwipePrevious();
		public void onSwipeNext();
		public void onCardChanged();
	}
	private VoteCallback callback;
	private HeartProgressBar progressBar;
	/**
	 * Written both from executor threads and from the UI thread.
	 */
	private int state = 2;	//1: 忙碌; 2: 空闲
	private final int busyState = 1;
	private final int idleState = 2;
	private final String TAG = "VoteView";
	private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
	/**
	 * Static, so every VoteView and HeartView shares these four threads.
	 */
	public static ExecutorService executor = Executors.newFixedThreadPool(4);
	/**
	 * Decoded once and shared across instances; it is decoded again only if it is null or
	 * recycled.
	 */
	public static Bitmap defaultBitmap;
	/**
	 * Handed to the controller; a message with what 100 triggers a redraw. The no-argument Handler
	 * binds to the looper of the thread that constructs the view.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 100:
				postInvalidate();
				break;
			}
			super.handleMessage(msg);
		}
	};
	private List<Uri> uriList = new ArrayList<Uri>();

	private final GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			Log.d(TAG, "onScroll() distanceX = " + distanceX);
			cardController.onScroll(e1, e2, distanceX, distanceY);
			postInvalidate();
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			Log.d(TAG, "onFling() velocityX = " + velocityX);
			cardController.onFling(e1, e2, velocityX, velocityY);
			postInvalidate();
			
			// A positive velocityX starts a forward swipe, and any other value starts a backward
			// one, after the controller has seen the fling.
			if(velocityX > 0)
				animateSwipe(true);
			else
				animateSwipe(false);
			
			return super.onFling(e1, e2, velocityX, velocityY);
		}

	};

	/** 手指放开后, 自动移动卡牌直到停下; 出现异常时重新开始 */
	private Runnable autoAdvanceTask = new Runnable() {
		
		@Override
		public void run() {
			while(true) {
				try {
					while(true) {
						cardController.autoAdvanceStep();
						postInvalidate();
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						// A card that finished its swipe advances the deck. A card at rest without
						// finishing returns to idle without advancing.
						if (cardController.isSwipeFinished() && cardController.isReady()) { // 下张卡牌进入原点
							cardController.loadNextCard(uriList.get(currentIndex + 2), currentIndex + 3 == uriList.size());
							currentIndex++;
							state = idleState;
							return;
						} else if (cardController.isAtRest()) {
							state = idleState;
							return;
						}
					}
					
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	public VoteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Being clickable makes super.onTouchEvent return true, so this view keeps receiving the
		// rest of each gesture.
		setClickable(true);
		gestureDetector = new GestureDetector(this.context, gestureListener);
		progressBar = new HeartProgressBar(this.context);
		if(defaultBitmap == null || defaultBitmap.isRecycled()){
			defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_personwks_tv_defeat_bg);
		}
		cardController = new CardDeckController(this.context, handler);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Log.d(TAG, "onMeasure:" + this.getMeasuredWidth() + " " + this.getMeasuredHeight());
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = getMeasuredWidth();
		viewHeight = getMeasuredHeight();
		setMeasuredDimension(viewWidth, viewHeight);
		progressBar.setWidth(viewWidth);
		cardController.setViewSize(viewWidth, viewHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Log.d( TAG, "onDraw" );
		// Nothing is drawn until at least three uris are set, except in boot animation mode.
		if(uriList.size() >= 3 || bootAnimationMode){
			canvas.setDrawFilter(drawFilter);
			super.onDraw(canvas);
			cardController.draw(canvas);
			if(!bootAnimationMode)
				progressBar.draw(canvas, (float)(currentIndex - 1) / (uriList.size() - 3));
		}	
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.d(TAG, "onTouchEvent:" + event.toString());
		// UP events are not passed to gestureDetector; here they only decide whether to start
		// autoAdvanceTask.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// 手指放开的时候,要先判断state是否空闲, 其次要判断有没有在播放autoAdvanceTask
			// 如果没有播放,则要开始播放
			if (state == idleState && !cardController.isAtRest()) {
				state = busyState;
				executor.execute(autoAdvanceTask);
			}
		} else {
			// Gestures are accepted only while idle and while a card remains to load.
			if(currentIndex < uriList.size() - 2 && state == idleState)
				gestureDetector.onTouchEvent(event);
		}
		return super.onTouchEvent( event );
	}
	
	public void swipeNext() {
		animateSwipe(true);
	}
	
	public void swipePrevious() {
		animateSwipe(false);
	}
	
	private void animateSwipe(final boolean forward) {
		// Does nothing once the deck is at its end, so currentIndex+2 never runs past the list.
		if(currentIndex + 2 != uriList.size()) {
		
			state = busyState;		
			executor.execute(new Runnable() {				
				@Override
				public void run() {
					while(true) {	
						cardController.swipeStep(forward);
						postInvalidate();
						pauseFrame();
						if(cardController.isSwipeFinished())	//卡牌已走到最后一个位置
							break;
					}
					// The second argument is true when the loaded uri is the last one in the list.
					cardController.loadNextCard(uriList.get(currentIndex + 2), currentIndex + 3 == uriList.size());
					currentIndex++;
					state = idleState;
				}
				
				private void pauseFrame(){
					try {
						Thread.sleep(15);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
	
			});
		}
	}
	
	public void setCallback( VoteCallback callback ) {
		this.callback = callback;
		cardController.setCallback( callback );
	}
	
	public boolean isAtEnd() {
		return currentIndex + 2 == uriList.size();
	}
	
	/**
	 * Needs at least currentIndex+3 uris; the three cards starting at currentIndex are loaded
	 * before the index advances.
	 */
	public void setUriList( List<Uri> uris ) {
		uriList = uris;
		cardController.setUris( uriList.get( currentIndex ), uriList.get( currentIndex + 1 ), uriList.get( currentIndex + 2 ) );
		currentIndex++;
		postInvalidate();
		if( callback != null )
			callback.onCardChanged();
	}
	
	public void setBitmap(Bitmap leftBitmap, Bitmap rightBitmap) {
		cardController.setBitmaps( leftBitmap, rightBitmap );
		postInvalidate();
	}
	
	public void reset() {
		cardController.reset();
	}
	
	public void setBootAnimationMode(boolean mode) {
		bootAnimationMode = mode;
	}

	public boolean canInteract() {
		// True only when the controller is ready and at rest and no swipe task is running.
		return cardController.isReady() && state == idleState && cardController.isAtRest();
	}
}
