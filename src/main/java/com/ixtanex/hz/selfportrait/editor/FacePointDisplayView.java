/*
 * Draws eye and mouth markers over the scaled image and lets the user drag them to correct the
 * face landmarks. The landmarks are kept in image coordinates in faceInfo. pointCoords holds their
 * screen positions, mapped through the display matrix and then scaleMatrix. While a marker is
 * dragged, touch positions are written straight into pointCoords. On release they are mapped back
 * through the inverted matrix, the landmark rects are moved, kept inside the image and ordered
 * left-to-right, and the listener is notified. A magnifier is drawn with the markers.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.melnetor.faceeditor.R;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.editor.engine.EditBitmap;
import com.ixtanex.hz.selfportrait.makeup.FaceUtil;
import com.ixtanex.hz.selfportrait.makeup.widget.MagnifierView;

public class FacePointDisplayView extends ScaledDisplayView {
	private Bitmap eyeBitmap = null;
	private Bitmap mouthBitmap = null;

	protected boolean eyeEnabled = false;
	protected boolean mouthEnabled = false;
	protected boolean pointsVisible = false;

	private FaceInfo faceInfo = null;
	private Matrix pointMatrix = null;
	/**
	 * Only the first six slots are written: 0-1 left eye, 2-3 right eye, 4-5 mouth, all in view
	 * coordinates.
	 */
	private float[] pointCoords = new float[256];
	/**
	 * At most one is set by ACTION_DOWN. While any is set, drawPoints skips updateScreenPoints, so
	 * the marker follows the finger instead of faceInfo.
	 */
	private boolean draggingLeftEye = false;
	private boolean draggingRightEye = false;
	private boolean draggingMouth = false;
	protected MagnifierView magnifier = null;

	private OnFacePointChangeListener pointChangeListener = null;

	public FacePointDisplayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnFacePointChangeListener(OnFacePointChangeListener pListener) {
		pointChangeListener = pListener;
	}

	/**
	 * Does nothing unless the eye or mouth feature is enabled.
	 */
	public void showPoints() {
		if (eyeEnabled || mouthEnabled) {
			setPointsVisible(true);
		}
	}

	public void hidePoints() {
		setPointsVisible(false);
	}

	public void setShowPoints(boolean visible) {
		setShowFeatures(visible, visible);
	}

	public void setShowFeatures(boolean eye, boolean mouth) {
		eyeEnabled = eye;
		mouthEnabled = mouth;
		setPointsVisible(eye || mouth);
	}

	/**
	 * Before showing, the marker bitmaps, the magnifier and faceInfo must exist, because onDraw
	 * and the hit tests use them. postInvalidate lets this be called from outside the UI thread.
	 */
	public void setPointsVisible(boolean visible) {
		if (visible) {
			clampToBounds();
			detectFace();
		}
		pointsVisible = visible;
		postInvalidate();
	}

	/**
	 * Each bitmap is decoded once, and only for an enabled feature. The magnifier is created once
	 * at the current view size; later size changes reach it through onSizeChanged.
	 */
	private void clampToBounds() {
		if (eyeEnabled && eyeBitmap == null)
			eyeBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.posting_eye);
		if (mouthEnabled && mouthBitmap == null)
			mouthBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.posting_mouth);
		if (magnifier == null) {
			magnifier = new MagnifierView(getContext());
			magnifier.setDisplayView(this);
			magnifier.onSizeChanged(getWidth(), getHeight(), 0, 0);
		}
	}

	private void detectFace() {
		// Uses the faces already stored on the edit bitmap; if there are none, the first call creates
		// a default face from the bitmap size and stores it on the edit bitmap.
		if (faceInfo == null) {
			EditBitmap ebs = editBitmapSource.getEditBitmap();
			FaceInfo[] faces = ebs.getFaceInfos();
			if (faces == null || faces.length < 1) {
				faces = new FaceInfo[] { FaceUtil.createDefaultFace(ebs.getWidth(), ebs.getHeight()) };
				ebs.setFaces(faces);
			}
			// Only the first face is edited.
			faceInfo = faces[0];
		}
	}
	
	
	@Override
	public void onDraw(Canvas canvas) {
		// The save/restore keeps the base class's canvas changes away from the markers, which are
		// drawn in view coordinates.
		canvas.save();
		super.onDraw(canvas);
		canvas.restore();
		if (pointsVisible) {
			drawPoints(canvas);
			// The magnifier is non-null here, because setPointsVisible(true) created it.
			magnifier.drawMagnifier(canvas);
		}
	}


	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (magnifier != null){
			magnifier.onSizeChanged(w, h, oldw, oldh);
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Each bitmap is centred on its point. Example: a 40x30 eye bitmap at (100,200) is drawn with
	 * its top-left corner at (80,185).
	 */
	private void drawPoints(Canvas canvas) {
		if (faceInfo != null) {
			if (!draggingLeftEye && !draggingRightEye && !draggingMouth)
				updateScreenPoints();
			if (eyeEnabled) {

				float cx = eyeBitmap.getWidth() / 2.0f;
				float cy = eyeBitmap.getHeight() / 2.0f;
				canvas.drawBitmap(eyeBitmap, pointCoords[0] - cx, pointCoords[1]
						- cy, null);
				canvas.drawBitmap(eyeBitmap, pointCoords[2] - cx, pointCoords[3]
						- cy, null);
			}
			if (mouthEnabled) {
				float cx = mouthBitmap.getWidth() / 2.0f;
				float cy = mouthBitmap.getHeight() / 2.0f;
				canvas.drawBitmap(mouthBitmap, pointCoords[4] - cx,
						pointCoords[5] - cy, null);
			}
		}
	}

	/**
	 * Builds an image-to-view matrix by copying the display matrix and then applying scaleMatrix.
	 * It is stored so applyPointsToFace can invert the same mapping.
	 */
	private void updateScreenPoints() {
		pointMatrix = new Matrix(editBitmapSource.getDisplayMatrix());
		pointMatrix.postConcat(scaleMatrix);
		pointCoords[0] = faceInfo.leftEye.exactCenterX();
		pointCoords[1] = faceInfo.leftEye.exactCenterY();
		pointCoords[2] = faceInfo.rightEye.exactCenterX();
		pointCoords[3] = faceInfo.rightEye.exactCenterY();
		pointCoords[4] = faceInfo.mouth.exactCenterX();
		pointCoords[5] = faceInfo.mouth.exactCenterY();
		pointMatrix.mapPoints(pointCoords);
	}

	/**
	 * Needs the pointMatrix saved by an earlier updateScreenPoints. Offsets are cast to int, which
	 * truncates. Example: an eye centre at x=50.5 mapped back to 60.9 gives dx=(int)10.4=10. The
	 * face rect is rebuilt from the three new centres, and the face is marked as edited.
	 */
	private void applyPointsToFace() {
		Matrix mat = new Matrix();
		pointMatrix.invert(mat);
		mat.mapPoints(pointCoords);
		int dx;
		int dy;
		dx = (int) (pointCoords[0] - faceInfo.leftEye.exactCenterX());
		dy = (int) (pointCoords[1] - faceInfo.leftEye.exactCenterY());
		faceInfo.leftEye.offset(dx, dy);
		dx = (int) (pointCoords[2] - faceInfo.rightEye.exactCenterX());
		dy = (int) (pointCoords[3] - faceInfo.rightEye.exactCenterY());
		faceInfo.rightEye.offset(dx, dy);
		dx = (int) (pointCoords[4] - faceInfo.mouth.exactCenterX());
		dy = (int) (pointCoords[5] - faceInfo.mouth.exactCenterY());
		faceInfo.mouth.offset(dx, dy);
		faceInfo.faceRect = FaceUtil.createFace(faceInfo.leftEye.centerX(),
				faceInfo.leftEye.centerY(), faceInfo.rightEye.centerX(),
				faceInfo.rightEye.centerY(), faceInfo.mouth.centerX(),
				faceInfo.mouth.centerY()).faceRect;
		faceInfo.edited = true;
	}

	/**
	 * Runs after applyPointsToFace, so a marker dropped outside the image is pulled back to its
	 * edge.
	 */
	private void clampFacePoints() {
		clampToImage(faceInfo.leftEye);
		clampToImage(faceInfo.rightEye);
		clampToImage(faceInfo.mouth);
		orderEyes(faceInfo);
	}

	/**
	 * Moves the rect so its centre lies within [0,w]x[0,h] of the edit bitmap, keeping its size.
	 * Example: w=800 and centreX=820 give dx=-20; centreX=-5 gives dx=5.
	 */
	private void clampToImage(Rect rect) {
		int w;
		int h;
		int cx;
		int cy;
		w = editBitmapSource.getEditBitmap().getWidth();
		h = editBitmapSource.getEditBitmap().getHeight();
		cx = rect.centerX();
		cy = rect.centerY();
		int dx = cx < 0 ? -cx : (cx > w ? (w - cx) : 0);
		int dy = cy < 0 ? -cy : (cy > h ? (h - cy) : 0);
		rect.offset(dx, dy);
	}

	/**
	 * If a drag crosses the eyes over each other, the rects are swapped so leftEye keeps the
	 * smaller centre x.
	 */
	private void orderEyes(FaceInfo faceInfo) {
		if (faceInfo.leftEye.centerX() > faceInfo.rightEye.centerX()) {
			Rect rect = faceInfo.leftEye;
			faceInfo.leftEye = faceInfo.rightEye;
			faceInfo.rightEye = rect;
		}
	}

	/**
	 * On ACTION_DOWN the markers are hit-tested in the order left eye, right eye, mouth, so where
	 * they overlap the left eye wins. A touch that hits no marker, and every touch while the
	 * markers are hidden, goes to the base class.
	 */
	@Override
	protected boolean handleSingleTouch(MotionEvent event) {
		if (pointsVisible) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (hitLeftEye(event.getX(0), event.getY(0))) {
					magnifier.setCircleResource(eyeBitmap);
					draggingLeftEye = true;
				} else if (hitRightEye(event.getX(0), event.getY(0))) {
					magnifier.setCircleResource(eyeBitmap);
					draggingRightEye = true;
				} else if (hitMouth(event.getX(0), event.getY(0))) {
					magnifier.setCircleResource(mouthBitmap);
					draggingMouth = true;
				} else {
					break;
				}
				pointer1X = event.getX(0);
				pointer1Y = event.getY(0);
				pointsVisible = false;
				magnifier.handleTouch(event);
				pointsVisible = true;
				return true;

			case MotionEvent.ACTION_MOVE:
				if (draggingLeftEye) {
					pointCoords[0] = event.getX(0);
					pointCoords[1] = event.getY(0);
				} else if (draggingRightEye) {
					pointCoords[2] = event.getX(0);
					pointCoords[3] = event.getY(0);
				} else if (draggingMouth) {
					pointCoords[4] = event.getX(0);
					pointCoords[5] = event.getY(0);
				} else {
					break;
				}
				pointer1X = event.getX(0);
				pointer1Y = event.getY(0);
				magnifier.handleTouch(event);
				return true;
			case MotionEvent.ACTION_UP:
				if (draggingLeftEye) {
					draggingLeftEye = false;
				} else if (draggingRightEye) {
					draggingRightEye = false;
				} else if (draggingMouth) {
					draggingMouth = false;
				} else {
					break;
				}
				// Order matters: the drag is first converted to image coordinates, then clamped
				// and ordered, and only then reported.
				applyPointsToFace();
				clampFacePoints();
				magnifier.handleTouch(event);
				if (pointChangeListener != null){
					pointChangeListener.onFacePointChanged(faceInfo);
				}
				return true;
			}
		}
		return super.handleSingleTouch(event);
	}

	/**
	 * Always consumes the tap, even when neither feature is enabled and nothing toggles.
	 */
	@Override
	protected boolean onSingleTap() {
		if (eyeEnabled || mouthEnabled) {
			setPointsVisible(!pointsVisible);
		}
		return true;
	}

	/**
	 * The hit area is the marker bitmap's own rectangle, centred on the screen point.
	 */
	private boolean hitLeftEye(float x, float y) {
		if (eyeEnabled) {
			RectF rect = new RectF(pointCoords[0] - eyeBitmap.getWidth() / 2.0f,
					pointCoords[1] - eyeBitmap.getHeight() / 2.0f,
					pointCoords[0] + eyeBitmap.getWidth() / 2.0f,
					pointCoords[1] + eyeBitmap.getHeight() / 2.0f);
			return rect.contains(x, y);
		}
		return false;
	}

	private boolean hitRightEye(float x, float y) {
		if (!eyeEnabled)
			return false;
		RectF rect = new RectF(pointCoords[2] - eyeBitmap.getWidth() / 2.0f,
				pointCoords[3] - eyeBitmap.getHeight() / 2.0f, pointCoords[2]
						+ eyeBitmap.getWidth() / 2.0f, pointCoords[3]
						+ eyeBitmap.getHeight() / 2.0f);
		return rect.contains(x, y);
	}

	private boolean hitMouth(float x, float y) {
		if (!mouthEnabled)
			return false;
		RectF rect = new RectF(pointCoords[4] - mouthBitmap.getWidth() / 2.0f,
				pointCoords[5] - mouthBitmap.getHeight() / 2.0f, pointCoords[4]
						+ mouthBitmap.getWidth() / 2.0f, pointCoords[5]
						+ mouthBitmap.getHeight() / 2.0f);
		return rect.contains(x, y);
	}

	/**
	 * Called once a marker drag ends, with faceInfo already moved and clamped.
	 */
	public interface OnFacePointChangeListener {
		void onFacePointChanged (FaceInfo fi);
	}

}
