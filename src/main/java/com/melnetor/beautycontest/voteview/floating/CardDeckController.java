/*
 * Keeps the swipeable card deck behind VoteView: bitmaps for the front card and the two after it,
 * plus the front card's horizontal offset and motion state. Gesture methods set offsetX, and
 * autoAdvanceStep or swipeStep are called once per frame to move the card, until advance latches
 * swipeFinished once the card has travelled a full view width. Bitmaps are decoded on VoteView's
 * executor or on the caller's thread, outside the lock, and only stored under it. Each change
 * sends MSG_REDRAW so the handler's owner redraws with draw. All shared state is guarded by this
 * object's monitor, while callbacks run outside it.
 */
package com.melnetor.beautycontest.voteview.floating;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;

import com.melnetor.beautycontest.voteview.VoteBitmaps;
import com.melnetor.beautycontest.voteview.VoteView;
import com.melnetor.util.DensityUtil;

/**
 * The card deck behind VoteView: the front card (with its blurred copy as backdrop) and the two
 * cards after it. The front card follows a drag and, released past a quarter of the view width,
 * flies out to that side: to the right is a like (VoteCallback.onSwipeNext), to the left a skip
 * (onSwipePrevious). swipeStep moves it out the same way for the heart buttons, which report the
 * vote themselves. Message 100 on the handler asks for a redraw.
 */
public class CardDeckController {
    private static final String TAG = "CardDeckController";
    private static final int MSG_REDRAW = 100;

    private Context context;
    private Handler handler;
    /**
     * These stay 0 until setViewSize gets a positive size. draw does nothing before that.
     */
    private int viewWidth, viewHeight;
    /**
     * This is the card's place in view coordinates at rest. The front card is drawn shifted by
     * offsetX from it.
     */
    private Rect cardRect = new Rect();
    /** 0: front card, 1: the next one, 2: the one after. */
    private Bitmap[] cards = new Bitmap[3];
    /**
     * Each blurred copy sits at the same index as its card, and both are shifted together. Only
     * blurred[0] is drawn, as the full-view backdrop.
     */
    private Bitmap[] blurred = new Bitmap[3];
    /**
     * This counts the setUris decodes still running. isReady stays false until it is 0.
     */
    private int pendingLoads = 0;
    /**
     * The front card's horizontal shift from cardRect in pixels: positive means right, negative
     * means left.
     */
    private float offsetX = 0;
    /** 1: flying out to the right, -1: to the left, 0: following the finger or returning. */
    private int direction = 0;
    /**
     * This is true only when the fly-out began from a drag released past the threshold, which is
     * the only case that calls onSwipeNext or onSwipePrevious.
     */
    private boolean userSwipe = false;
    /**
     * This latch makes advance report the exit only once per card, until loadNextCard, setUris,
     * onScroll or reset clears it.
     */
    private boolean swipeFinished = false;
    private VoteView.VoteCallback callback;
    private FloatingHeart floatingHeart;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * A single matrix is reused for every bitmap. This is only sound because draw holds the lock.
     */
    private Matrix matrix = new Matrix();

    public CardDeckController(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        floatingHeart = new FloatingHeart(context, handler);
    }

    /**
     * Example with a margin of 72 px: in a 1080x1920 view the card is 936 wide and 936*4/3 = 1248
     * high, which fits within 1920-144, so cardRect is (72, 336, 1008, 1584). A repeated or
     * non-positive size is ignored.
     */
    public synchronized void setViewSize(int width, int height) {
        if (width <= 0 || height <= 0 || (width == viewWidth && height == viewHeight)) {
            return;
        }
        viewWidth = width;
        viewHeight = height;
        int margin = DensityUtil.dip2px(context, 24);
        int cardWidth = width - 2 * margin;
        int cardHeight = cardWidth * 4 / 3;
        // If a 3:4 card at full width is too tall, it is sized by height instead. Example: in
        // 1920x1080, the height 2368 is capped at 936 and the width becomes 702.
        if (cardHeight > height - 2 * margin) {
            cardHeight = height - 2 * margin;
            cardWidth = cardHeight * 3 / 4;
        }
        // In a view too small for the margins, the card takes the whole view instead of getting an
        // empty rect.
        if (cardWidth <= 0 || cardHeight <= 0) {
            cardWidth = width;
            cardHeight = height;
        }
        int left = (width - cardWidth) / 2;
        int top = (height - cardHeight) / 2;
        cardRect.set(left, top, left + cardWidth, top + cardHeight);
        floatingHeart.setBounds(cardWidth, cardHeight, cardWidth, cardHeight);
    }

    public void setCallback(VoteView.VoteCallback callback) {
        this.callback = callback;
    }

    /** Loads the first three cards in the background. */
    public void setUris(final Uri first, final Uri second, final Uri third) {
        synchronized (this) {
            // This is set to 3 before any task is queued, so isReady is false until every slot has
            // been loaded.
            pendingLoads = 3;
            offsetX = 0;
            direction = 0;
            swipeFinished = false;
        }
        final Uri[] uris = {first, second, third};
        // The three decodes may run in parallel and finish in any order. Each writes only its own
        // index.
        for (int i = 0; i < 3; i++) {
            final int index = i;
            VoteView.executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Decoding happens outside the lock, so draw and the gesture methods are not
                    // blocked while files load.
                    Bitmap card = loadCard(uris[index]);
                    Bitmap blur = loadBlurred(uris[index]);
                    synchronized (CardDeckController.this) {
                        cards[index] = card;
                        blurred[index] = blur;
                        pendingLoads--;
                    }
                    // A redraw is requested after each card, so the deck appears as soon as the
                    // front card is ready.
                    handler.sendEmptyMessage(MSG_REDRAW);
                }
            });
        }
    }

    /** The boot animation's still deck: a sharp card over its blurred copy. */
    public synchronized void setBitmaps(Bitmap card, Bitmap blurredCard) {
        // Only slot 0 is set here, and pendingLoads is left unchanged.
        cards[0] = card;
        blurred[0] = blurredCard;
        handler.sendEmptyMessage(MSG_REDRAW);
    }

    /**
     * Called once the front card has flown out: the next card comes to the front and uri is
     * loaded behind the deck. last marks the deck's final card, at which the deck is exhausted.
     */
    public void loadNextCard(Uri uri, boolean last) {
        // Both decodes run on the caller's thread before the lock is taken. The deck shifts only
        // once the new card is ready.
        Bitmap card = loadCard(uri);
        Bitmap blur = loadBlurred(uri);
        synchronized (this) {
            // Each card moves one place forward, and the new card goes to the back.
            cards[0] = cards[1];
            blurred[0] = blurred[1];
            cards[1] = cards[2];
            blurred[1] = blurred[2];
            cards[2] = card;
            blurred[2] = blur;
            // The motion state is cleared, so the new front card starts at rest in the center.
            offsetX = 0;
            direction = 0;
            swipeFinished = false;
            userSwipe = false;
        }
        handler.sendEmptyMessage(MSG_REDRAW);
        // The callback is called outside the lock, so it may call back into this controller.
        if (callback != null) {
            if (last) {
                callback.onDeckExhausted();
            } else {
                callback.onCardChanged();
            }
        }
    }

    /**
     * With both events, the offset is the distance from the down point. Otherwise it accumulates,
     * and since GestureDetector's distanceX is the previous x minus the current x, it is
     * subtracted.
     */
    public synchronized void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (e1 != null && e2 != null) {
            offsetX = e2.getX() - e1.getX();
        } else {
            offsetX -= distanceX;
        }
        // Dragging again cancels any fly-out or finished state, so the card follows the finger.
        direction = 0;
        swipeFinished = false;
    }

    /**
     * Only logs. Whether the card flies out is decided by offsetX in autoAdvanceStep, not by fling
     * speed.
     */
    public synchronized void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Log.d(TAG, "onFling velocityX=" + velocityX);
    }

    /** One frame after the finger is lifted: fly out past a quarter of the width, else return. */
    public void autoAdvanceStep() {
        boolean finishedNow;
        synchronized (this) {
            if (direction == 0) {
                // Example: at a width of 1080, the threshold is 270 px, and the sign of offsetX
                // picks the side.
                if (Math.abs(offsetX) > viewWidth / 4f) {
                    direction = offsetX > 0 ? 1 : -1;
                    userSwipe = true;
                } else {
                    // Below the threshold the card slides back by one step per frame. From 200
                    // with a step of 67.5, it goes to 132.5, then 65, then snaps to 0 because 65 ≤
                    // 67.5.
                    float step = stepSize();
                    if (Math.abs(offsetX) <= step) {
                        offsetX = 0;
                    } else {
                        offsetX -= Math.signum(offsetX) * step;
                    }
                    // Returning to the center never reports a swipe.
                    return;
                }
            }
            finishedNow = advance();
        }
        // advance returns true only on the frame the card leaves the view, so the vote is reported
        // once per card, and only for user swipes.
        if (finishedNow && userSwipe && callback != null) {
            if (direction > 0) {
                callback.onSwipeNext();
            } else {
                callback.onSwipePrevious();
            }
        }
    }

    /** One frame of a swipe started by a button: forward flies right, else left. */
    public synchronized void swipeStep(boolean forward) {
        // A direction that is already set is kept, so repeated frames keep going the same way.
        if (direction == 0) {
            direction = forward ? 1 : -1;
            // userSwipe is false here, so autoAdvanceStep never reports this swipe; the buttons
            // report the vote themselves.
            userSwipe = false;
        }
        advance();
    }

    /** Moves the card one step out; true when it has just left the view. */
    private boolean advance() {
        // Once the card is out, further frames neither move it nor report again.
        if (swipeFinished) {
            return false;
        }
        // From 0, it takes 16 frames of viewWidth/16 to reach the view width. From 300 at a width
        // of 1080 it takes 12 frames, because (1080-300)/67.5 ≈ 11.6.
        offsetX += direction * stepSize();
        if (Math.abs(offsetX) >= viewWidth) {
            swipeFinished = true;
            return true;
        }
        return false;
    }

    private float stepSize() {
        // Example: a width of 1080 gives 67.5 px per frame. The 1 px floor keeps the card moving
        // in a very narrow view.
        return Math.max(viewWidth / 16f, 1f);
    }

    public synchronized boolean isSwipeFinished() {
        return swipeFinished;
    }

    public synchronized boolean isReady() {
        // This needs all pending loads finished and a front card present, so setBitmaps alone is
        // enough when no setUris is running.
        return pendingLoads == 0 && cards[0] != null;
    }

    public synchronized boolean isAtRest() {
        return offsetX == 0 && direction == 0;
    }

    /**
     * Puts the front card back in the center without changing which cards are in the deck.
     */
    public synchronized void reset() {
        offsetX = 0;
        direction = 0;
        swipeFinished = false;
        userSwipe = false;
        handler.sendEmptyMessage(MSG_REDRAW);
    }

    public synchronized void draw(Canvas canvas) {
        // Nothing is drawn until setViewSize has given a usable size.
        if (viewWidth <= 0 || cardRect.isEmpty()) {
            return;
        }
        if (blurred[0] != null && !blurred[0].isRecycled()) {
            // The blurred front card is stretched over the whole view as the backdrop.
            canvas.drawBitmap(blurred[0], null, new Rect(0, 0, viewWidth, viewHeight), paint);
        } else {
            // Without a blurred copy, because of a failed blur or no card yet, a flat color fills
            // the view.
            canvas.drawColor(Color.parseColor("#424242"));
        }
        // The next card grows from 92% to full size as the front card moves away.
        if (cards[1] != null && !cards[1].isRecycled() && offsetX != 0) {
            float scale = 0.92f + 0.08f * Math.min(1f, Math.abs(offsetX) / (viewWidth / 2f));
            matrix.reset();
            matrix.postScale(cardRect.width() * scale / cards[1].getWidth(), cardRect.height() * scale / cards[1].getHeight());
            // The scaled card is centered on cardRect, so it grows outward from the middle.
            matrix.postTranslate(cardRect.centerX() - cardRect.width() * scale / 2, cardRect.centerY() - cardRect.height() * scale / 2);
            canvas.drawBitmap(cards[1], matrix, paint);
        }
        if (cards[0] == null || cards[0].isRecycled()) {
            return;
        }
        // The tilt grows with the offset: 10° at half the width and 20° at the full width, with
        // the sign following the direction.
        float degree = offsetX / viewWidth * 20f;
        matrix.reset();
        matrix.postScale((float) cardRect.width() / cards[0].getWidth(), (float) cardRect.height() / cards[0].getHeight());
        // Rotation is applied around the card's center in its scaled local coordinates, before the
        // translate moves it into place. Changing this order would swing the card around the
        // view's origin.
        matrix.postRotate(degree, cardRect.width() / 2f, cardRect.height() / 2f);
        matrix.postTranslate(cardRect.left + offsetX, cardRect.top);
        canvas.drawBitmap(cards[0], matrix, paint);
        // The floating heart is drawn only while the card is off center.
        if (offsetX != 0) {
            floatingHeart.updateTransform(new Point((int) (cardRect.left + offsetX), cardRect.top), degree, cardRect.left);
            floatingHeart.draw(canvas);
        }
    }

    private Bitmap loadCard(Uri uri) {
        try {
            return VoteBitmaps.loadLargeFromFile(uri);
        } catch (Exception e) {
            Log.e(TAG, "cannot decode " + uri, e);
            // A card that cannot be decoded is replaced with VoteView.defaultBitmap, so the deck
            // keeps its three slots. Only Exceptions are caught here.
            return VoteView.defaultBitmap;
        }
    }

    private Bitmap loadBlurred(Uri uri) {
        try {
            // Any Throwable yields null, and draw then falls back to the flat color for that
            // card's backdrop.
            return VoteBitmaps.loadBlurredFromFile(context, uri);
        } catch (Throwable e) {
            Log.e(TAG, "cannot blur " + uri, e);
            return null;
        }
    }
}
