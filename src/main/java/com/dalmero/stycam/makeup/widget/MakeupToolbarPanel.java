/*
 * Drives the makeup editing screen: confirm and cancel buttons, a help overlay and a one-time
 * guide overlay, six part toggle buttons, a face view with draggable landmarks, and an undo
 * button. loadFacePoints must run before loadState or any drag, because it fills the point arrays
 * that pushHistory and the drag handler dereference. Dragging a landmark writes the moved
 * coordinate into currentPoints, passes the array to the engine and records a snapshot; undo pops
 * snapshots back into currentPoints. Confirm copies currentPoints into originalPoints. Cancel
 * restores originalPoints and the part states saved by loadState. Both then clear the history.
 */
package com.dalmero.stycam.makeup.widget;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalmero.stycam.AppSettings;
import com.dalmero.stycam.R;
import com.dalmero.stycam.makeup.MakeupActivity;
import com.cydelor.engine.MakeUpEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MakeupToolbarPanel implements View.OnClickListener {

    /**
     * Index into the displayed subset (facePointIndices), not into the 77-point arrays. It is set
     * only when a point is released; while it is -1, onPointsChanged ignores point changes.
     */
    public int selectedIndex = -1;
    public FacePointView facePointView = null;
    private OnMakeupChangedListener listener;

    /**
     * currentPoints holds the edited positions and originalPoints the baseline that cancel
     * restores and confirm overwrites; both hold nulls until loadFacePoints fills them.
     */
    private Point[] currentPoints = new Point[77];
    private Point[] originalPoints = new Point[77];
    /**
     * Maps a display index to a full landmark index; it stays null until drawFacePoints runs and
     * is rebuilt on every redraw.
     */
    private int[] facePointIndices = null;

    /**
     * The 26 landmarks shown for dragging; display index i stands for landmark landmarkIndices[i],
     * so display point 12 moves currentPoints[30].
     */
    private static final int[] landmarkIndices = new int[] {
            16, 17, 18, 19, 20, 21,
            22, 23, 24, 25, 26, 27,
            30, 32, 34, 36,
            40, 42, 44, 46,
            59,
            62, 65, 67,
            70, 74};

    /**
     * Landmarks averaged by applyFocusPoints to find the view's focus center.
     */
    private static final int[] focusIndices = new int[] {
            30, 40, 59, 65
    };

    /**
     * modified is set only by a point drag and userTouched only by a part button click; dirty is
     * set by both, cleared by releaseAnimations, and gates whether cancelEdits restores anything.
     */
    public boolean modified = false;
    public boolean userTouched = false;
    /**
     * Each whole string, commas included, is one part key for the engine state and for the button
     * at the same position in buttonIds and tipButtonIds.
     */
    private String itemKeys[] = {
            "2,7,8,107,108",
            "9,10",
            "101",
            "5",
            "3,28,103,78,104,105",
            "75,106,109,110,111"};

    private int buttonIds[] = new int[] {
            R.id.makeup_button_eye,
            R.id.makeup_button_eyebrow,
            R.id.makeup_button_blush,
            R.id.makeup_button_mouth,
            R.id.makeup_button_face_chartlet,
            R.id.makeup_button_total_chartlet};

    private int tipButtonIds[] = new int[] {
            R.id.tip_makeup_button_eye,
            R.id.tip_makeup_button_eyebrow,
            R.id.tip_makeup_button_blush,
            R.id.tip_makeup_button_mouth,
            R.id.tip_makeup_button_face_chartlet,
            R.id.tip_makeup_button_total_chartlet
    };

    /**
     * Part states captured by loadState; null before that, and an empty map after finishEditing so
     * a later cancel writes nothing back.
     */
    private Map<String, Integer> pendingValues;
    private boolean dirty = false;

    /**
     * Sized from itemKeys, so buttonIds and tipButtonIds must have the same length as itemKeys.
     */
    private MakeUpItemBtn tipButtons[] = new MakeUpItemBtn[itemKeys.length];
    private MakeUpItemBtn itemButtons[] = new MakeUpItemBtn[itemKeys.length];
    private boolean showGuide = false;

    private HorizontalScrollView buttonScrollView;
    private RelativeLayout titleTipsLayout = null;

    public View helpView = null;
    public View guideView = null;
    public RelativeLayout guideHelpContent = null;
    public Animation pushInAnimation = null;
    public Animation pushOutAnimation = null;
    private ImageView returnButton;
    public ImageView cancelButton;
    public ImageView sureButton;

    private MakeUpEngine engine;
    public MakeupActivity activity;

    /**
     * The activity's layout must already be set, since initViews looks up every view at once.
     */
    public MakeupToolbarPanel(MakeupActivity activity, MakeUpEngine engine, OnMakeupChangedListener listener) {
        this.activity = activity;
        this.engine = engine;
        this.listener = listener;
        initViews();
    }

    // init facepoints
    private void initViews() {
        cancelButton = (ImageView) activity.findViewById(R.id.iv_cancel_btn);
        cancelButton.setOnClickListener(this);
        sureButton = (ImageView) activity.findViewById(R.id.iv_sure_btn);
        sureButton.setOnClickListener(this);

        // Ripple drawables exist only from API 21, so older devices keep the layout's background.
        if (Build.VERSION.SDK_INT >= 21) {
            cancelButton.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
            sureButton.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
        }
        helpView = activity.findViewById(R.id.tip_help_view);
        guideHelpContent = (RelativeLayout) activity.findViewById(R.id.guide_help_content_rl);

        guideView = activity.findViewById(R.id.tip_guide_view);
        titleTipsLayout = (RelativeLayout) activity.findViewById(R.id.title_tips_rl);
        facePointView = (FacePointView) activity.findViewById(R.id.face_point_view);

        facePointView.setOnFacePointChangeListener(new FacePointView.OnFacePointChangeListener() {
            @Override
            public void onPointMoved(float x, float y) {}
            @Override
            public void onPointUp(int pointIndex) {
                Log.e("makeup", "Up:" + pointIndex);
                selectedIndex = pointIndex;
            }
            @Override
            public void onPointTouchDown(int index) {
                titleTipsLayout.setVisibility(View.GONE);
            }
            @Override
            public void onPointsChanged(float[] points) {
                if (selectedIndex > -1) {
                    dirty = true;
                    modified = true;
                    // points is a flat x,y array in display order, so display point i sits at 2i
                    // and 2i+1; the float is truncated to int and stored under the full landmark
                    // index.
                    currentPoints[facePointIndices[selectedIndex]].x = (int) (points[selectedIndex * 2]);
                    currentPoints[facePointIndices[selectedIndex]].y = (int) (points[selectedIndex * 2 + 1]);
                    engine.setMovedPoints(currentPoints);
                    if (listener != null) {
                        listener.onMakeupChanged();
                        // A history snapshot is recorded here only when a listener was supplied.
                        pushHistory();
                    }
                }
            }
        });

        initItemButtons();
        setupReturnButton();
        setupHelpView();

        // Giving the overlay a click listener makes it clickable, so taps on it are consumed
        // instead of reaching the views beneath.
        helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {}
        });

        // The help overlay appears on entry while this flag is set; dismissing it stores false, so
        // it is shown automatically only until the first dismissal.
        if (AppSettings.instance().isFlagSet("key_makeup_help_view")) {
            helpView.setVisibility(View.VISIBLE);
        }
    }

    public void setupHelpView() {
        pushInAnimation = AnimationUtils.loadAnimation(activity, R.anim.push_in);
        pushOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.push_out);
        // The overlay is hidden only when the push-out animation ends, so the content visibly
        // slides out first.
        pushOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                helpView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        activity.findViewById(R.id.title_help_icon_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guideHelpContent.startAnimation(pushInAnimation);
                helpView.setVisibility(View.VISIBLE);
            }
        });

        // Tapping the dimmed background or the close button both clear the flag and animate the
        // content out.
        helpView.findViewById(R.id.help_bg_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettings.instance().storeBoolean("key_makeup_help_view", false);
                guideHelpContent.startAnimation(pushOutAnimation);
            }
        });

        // Consumes taps inside the content so they do not fall through to the background's dismiss
        // handler.
        helpView.findViewById(R.id.guide_help_content_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });

        helpView.findViewById(R.id.tip_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettings.instance().storeBoolean("key_makeup_help_view", false);
                guideHelpContent.startAnimation(pushOutAnimation);
            }
        });
    }

    private void initItemButtons() {
        buttonScrollView = (HorizontalScrollView) activity.findViewById(R.id.makeup_btn_scroll_view);

        for (int i = 0; i < itemButtons.length; i++) {
            tipButtons[i] = (MakeUpItemBtn) activity.findViewById(tipButtonIds[i]);
            itemButtons[i] = (MakeUpItemBtn) activity.findViewById(buttonIds[i]);

            itemButtons[i].setmKey(itemKeys[i]);
            tipButtons[i].setmKey(itemKeys[i]);

            // 玩家主动点击按钮切换
            final int index = i;
            itemButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    userTouched = true;
                    dirty = true;
                    AppSettings.instance().storeBoolean("key_makeup_guide_view", false);

                    // Toggles the part: a stored 1 becomes 0 and any other value, 0 included,
                    // becomes 1.
                    int state = engine.state.getPartState(engine.currentItem, itemKeys[index]) == 1 ? 0 : 1;
                    engine.state.setPartState(engine.currentItem, itemKeys[index], state);
                    Log.e("makeup", "status:" + state + " id:" + engine.currentItem + " key:" + itemKeys[index]);
                    itemButtons[index].setItemStatus(state == 1 ? MakeUpItemBtn.STATE_OPEN : MakeUpItemBtn.STATE_CLOSE);
                    if (listener != null) {
                        listener.onMakeupChanged();
                    }
                }
            });
        }
    }

    public void setupReturnButton() {
        returnButton = (ImageView) activity.findViewById(R.id.returen_btn_image);

        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undo drops the newest snapshot, then copies the one now last into the existing
                // Point objects of currentPoints, so the engine and view see the earlier
                // positions.
                if (engine.state.snapshots.getLast() != null)
                    engine.state.snapshots.removeLast();
                Point points[] = engine.state.snapshots.getLast().points;
                for (int i = 0; i < points.length; i++) {
                    currentPoints[i].x = points[i].x;
                    currentPoints[i].y = points[i].y;
                }

                engine.setMovedPoints(currentPoints);
                if (listener != null) {
                    listener.onMakeupChanged();
                    drawFacePoints(currentPoints);
                }
                // Once only the initial snapshot from loadState remains, undo is disabled so that
                // baseline is never removed.
                if (engine.state.snapshots.size() == 1) {
                    returnButton.setEnabled(false);
                    returnButton.setImageResource(R.drawable.makeup_btn_return_disable);
                }
            }
        });
    }

    /**
     * Records a deep copy of currentPoints as one undo step. After adding, a history over 11 loses
     * its oldest entry; size is read before that trim, so with 11 stored the add makes 12, the
     * oldest is dropped back to 11, and undo stays enabled because 12 > 1.
     */
    private void pushHistory() {
        Point points[] = new Point[currentPoints.length]; // 每一次push 都需要重新new一个点数组
        for (int i = 0; i < points.length; i++) {
            points[i] = new Point(); // 重新new Point是为了防止引用类型赋值 指向同一个地址
            points[i].x = currentPoints[i].x;
            points[i].y = currentPoints[i].y;
        }
        engine.state.addSnapshot(points);
        int size = engine.state.snapshots.size();
        if (size > 11) {
            engine.state.snapshots.removeFirst();
        }
        returnButton.setImageResource(size > 1 ? R.drawable.makeup_btn_return_selector : R.drawable.makeup_btn_return_disable);
        returnButton.setEnabled(size > 1 ? true : false);
    }

    public interface OnMakeupChangedListener {
        void onMakeupChanged();
    }

    /**
     * If the engine returns null, both arrays keep their previous contents and nothing is drawn.
     */
    public void loadFacePoints() {
        Point[] pts = engine.getPoints();
        if (pts != null) {
            for (int i = 0; i < 77; i++) {
                // Separate Point objects for current and original, so edits to the current set
                // never alter the baseline. engine.getPoints() must return at least 77 points.
                currentPoints[i] = new Point(pts[i].x, pts[i].y);
                originalPoints[i] = new Point(pts[i].x, pts[i].y);
            }

            if (currentPoints != null && currentPoints.length > 0) {
                drawFacePoints(currentPoints);
            }
        }
    }

    /**
     * Returns every itemKeys entry that has no exact string match in keys; for example keys
     * ["9,10", "5"] yields the other four. A null or empty keys gives an empty list, not all six
     * keys.
     */
    private List<String> getUnselectedKeys(List<String> keys) {
        List<String> unselectedKeys = new ArrayList<String>();

        if (keys != null && keys.size() > 0) {
            boolean b = false;
            for (int i = 0; i < itemKeys.length; i++) {
                b = false;
                for (int j = 0; j < keys.size(); j++) {
                    if (itemKeys[i].equals(keys.get(j))) {
                        b = true;
                        continue;
                    }
                }

                if (!b) {
                    unselectedKeys.add(itemKeys[i]);
                }
            }
        }
        return unselectedKeys;
    }

    /**
     * For each key, finds the first button with that key. When selectItem is true the button shows
     * OPEN or CLOSE from the engine's part state and is enabled; otherwise it shows DISABLE and is
     * disabled. Tip buttons mirror the state only while the guide is shown.
     */
    private void updateItemStatus(List<String> selectedKeys, boolean selectItem) {
        if (selectedKeys != null && selectedKeys.size() > 0) {
            for (int j = 0; j < selectedKeys.size(); j++) {
                for (int i = 0; i < itemButtons.length; i++) {
                    int state;
                    if (selectedKeys.get(j).equals(itemButtons[i].getmKey())) {
                        if (selectItem) {
                            state = engine.state.getPartState(engine.currentItem, selectedKeys.get(j)) == 1 ? MakeUpItemBtn.STATE_OPEN
                                    : MakeUpItemBtn.STATE_CLOSE;
                        } else {
                            state = MakeUpItemBtn.STATE_DISABLE;
                        }
                        itemButtons[i].setItemStatus(state);
                        itemButtons[i].setEnabled(selectItem);
                        if (showGuide) {
                            tipButtons[i].setItemStatus(state);
                        }
                        break;
                    }
                }
            }
        }
    }

    public void setFaceImage(Bitmap img) {
        if (img != null) {
            facePointView.setImageBitmap(img);
        }
    }

    /**
     * Flattens the displayed landmarks into x,y pairs for the view; it also builds
     * facePointIndices, which the drag handler needs before it can map a display index.
     */
    private void drawFacePoints(Point[] currentPoints) {
        resetFaceIndices();
        float[] displayedPoints = new float[facePointIndices.length * 2];
        for (int i = 0; i < facePointIndices.length; i++) {
            Point p = currentPoints[facePointIndices[i]];
            displayedPoints[i * 2] = p.x;
            displayedPoints[i * 2 + 1] = p.y;
        }

        facePointView.setFacePoints(displayedPoints);
    }

    private void resetFaceIndices() {
        facePointIndices = new int[landmarkIndices.length];
        for (int i = 0; i < landmarkIndices.length; i++) {
            if (i < landmarkIndices.length) {
                facePointIndices[i] = landmarkIndices[i];
            }
        }
    }

    /**
     * Sets the focus to the arithmetic mean of the given landmarks; for the four focus points it
     * sums their x and y and divides each by 4.
     */
    private void centerOnPoints(int[] center) {
        float centerX = 0;
        float centerY = 0;
        for (int aCenter : center) {
            Point p = currentPoints[aCenter];
            centerX += p.x;
            centerY += p.y;
        }
        centerX /= center.length;
        centerY /= center.length;

        facePointView.setFocusCenter(centerX, centerY);
    }

    /**
     * Only the confirm and cancel buttons register this panel as their listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cancel_btn:
                cancelEdits();
                break;
            case R.id.iv_sure_btn:
                finishEditing();
                break;
        }
    }

    /**
     * Commits the edit by making the current positions the new baseline for any later cancel.
     */
    private void finishEditing() {
        for (int i = 0; i < currentPoints.length; i++) {
            originalPoints[i].x = currentPoints[i].x;
            originalPoints[i].y = currentPoints[i].y;
        }
        pendingValues = Collections.emptyMap();
        releaseAnimations();
    }

    /**
     * Requires loadState to have run when dirty is set, because pendingValues is read here.
     * Restores the baseline points, redraws them, writes every saved part state back under the
     * current item, and passes the restored points to the engine.
     */
    public void cancelEdits() {
        if (dirty) {
            for (int i = 0; i < currentPoints.length; i++) {
                currentPoints[i].x = originalPoints[i].x;
                currentPoints[i].y = originalPoints[i].y;
            }

            drawFacePoints(currentPoints);

            Object[] keys = pendingValues.keySet().toArray();
            for (Object key : keys) {
                String k = key.toString();
                engine.state.items.get(engine.currentItem).partStates.put(k, pendingValues.get(k));
            }
            engine.setMovedPoints(currentPoints);

            if (listener != null) {
                listener.onMakeupChanged();
            }
        }

        releaseAnimations();
    }

    /**
     * Shared ending for confirm and cancel: clears the undo history, returns the top bar and
     * clears dirty.
     */
    private void releaseAnimations() {
        facePointView.reset();
        engine.state.clearSnapshots();
        activity.showMakeupTopBar();
        dirty = false;
    }

    /**
     * Does nothing if the engine has no entry for the current item.
     */
    public void loadState() {
        com.cydelor.engine.MakeupItemParts e = engine.state.items.get(engine.currentItem);
        if (e != null) {
            // Snapshot of every value under engine.currentItem as it was on entry; cancelEdits writes these
            // back to undo button toggles.
            pendingValues = new HashMap<String, Integer>();
            Object[] keys = e.partStates.keySet().toArray();
            for (Object key : keys) {
                String k = key.toString();
                pendingValues.put(k, e.partStates.get(k));
                Log.e("makeup", "key before:" + k + " value:" + String.valueOf(e.partStates.get(k)));
            }
            // This first snapshot is the baseline that undo stops at.
            pushHistory(); // 初始化 保存第一条数据，以侯返回
            // The guide is shown only when the help overlay is not due, so the two overlays never
            // open together.
            showGuide = !AppSettings.instance().isFlagSet("key_makeup_help_view")
                    && AppSettings.instance().isFlagSet("key_makeup_guide_view");

            List<String> selectedKeys = e.partKeys;
            updateItemStatus(selectedKeys, true);

            // The tips bar is shown again here and hidden when the user touches a landmark.
            titleTipsLayout.setVisibility(View.VISIBLE);

            List<String> unselectedKeys = getUnselectedKeys(selectedKeys);
            if (unselectedKeys != null && unselectedKeys.size() > 0) {
                updateItemStatus(unselectedKeys, false);
            }
            showGuideIfNeeded();
        }
    }

    /**
     * The guide flag is cleared as soon as it is shown, so the guide appears once. Touching the
     * button strip hides it but returns false, so the touch still reaches the scroll view; a click
     * anywhere else also hides it.
     */
    private void showGuideIfNeeded() {
        if (showGuide) {
            guideView.setVisibility(View.VISIBLE);
            AppSettings.instance().storeBoolean("key_makeup_guide_view", false);

            guideView.setFocusableInTouchMode(true);
            guideView.findViewById(R.id.help_makeup_btn_scroll_view).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    guideView.setVisibility(View.GONE);
                    return false;
                }
            });

            guideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guideView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Focuses the view on the mean of landmarks 30, 40, 59 and 65.
     */
    public void applyFocusPoints() {
        centerOnPoints(focusIndices);
    }

    /**
     * Drops the animation references; the help listeners use these fields when they run.
     */
    public void releaseAnimationsRefs() {
        if (pushInAnimation != null) {
            pushInAnimation = null;
        }
        if (pushOutAnimation != null) {
            pushOutAnimation = null;
        }
    }
}
