/*
 * Draws a tinted rectangle plus a like or unlike heart that follows a moving point, rotating with
 * it and fading in with distance from a vertical border line. A 1x1 background bitmap is recolored
 * on each update and stretched by baseMatrix to scaledWidth x scaledHeight. Calls must go in this
 * order: construct, then setBounds (which builds unlikeIcon and sets the sizes used for alpha and
 * the rotation pivot), then updateTransform, then draw, which only renders the matrices and paints
 * left by the last update.
 */
package com.melnetor.beautycontest.voteview.floating;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;

import com.melnetor.beautycontest.voteview.VoteBitmaps;
import com.melnetor.util.DensityUtil;
import com.dalmero.stycam.R;

public class FloatingHeart {

    private final String tag = "MsgItem";

    private int width;
    private int height;
    private int scaledWidth;
    private int scaledHeight;

    private Bitmap background;
    private Bitmap likeIcon;
    private Bitmap unlikeIcon;

    private boolean liked;

    private Context context;
    private Handler handler;

    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Matrix baseMatrix = new Matrix();
    private Matrix iconMatrix = new Matrix();


    public FloatingHeart(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;

        // A single pixel whose color is swapped by eraseColor and scaled up by baseMatrix, instead
        // of allocating a card-sized bitmap.
        background = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

        iconPaint.setAntiAlias(true);
        // Both paints start fully transparent, so nothing shows until the first updateTransform.
        iconPaint.setAlpha(0);

        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DensityUtil.dipToPx(this.context, 26.0F));
        textPaint.setAlpha(0);

        likeIcon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.vote_heart_like);
    }

    public void setBounds(int width, int height, int scaledWidth, int scaledHeight) {
        this.width = width;
        this.height = height;
        this.scaledWidth = scaledWidth;
        this.scaledHeight = scaledHeight;

        textPaint.setAntiAlias(true);
        textPaint.setFilterBitmap(true);

        // unlikeIcon is card-sized with the heart already offset inside it, whereas likeIcon is
        // just the raw drawable.
        unlikeIcon = VoteBitmaps.createLikeIcon(context, this.scaledWidth, this.scaledHeight);
    }

    public void draw(Canvas canvas) {
        // The background is drawn with textPaint, so its opacity is textPaint's alpha.
        canvas.drawBitmap(background, baseMatrix, textPaint);
        if (liked) {
            canvas.drawBitmap(likeIcon, iconMatrix, iconPaint);
        } else {
            canvas.drawBitmap(unlikeIcon, iconMatrix, iconPaint);
        }
    }

    public void updateTransform(Point p, float degree, int borderPointLine) {
        iconMatrix.reset();

        // adjust transparence
        float alpha = Math.abs(p.x - borderPointLine) * 3f / width;
        if (alpha > 1) {
            alpha = 1;
        }
        iconPaint.setAlpha((int) (alpha * 178.5));
        iconMatrix.postRotate(degree, width / 2, height / 2);

        if (p.x < borderPointLine) {
            liked = false;
            textPaint.setAlpha((int) (alpha * 178.5));
            background.eraseColor(Color.parseColor("#9e9e9e"));
            iconMatrix.postTranslate(p.x, p.y);
        } else {
            liked = true;
            textPaint.setAlpha((int) (153.0 * alpha));
            background.eraseColor(Color.parseColor("#ff3c5e"));
            // The raw likeIcon is shifted by the same 19dp/20dp that createLikeIcon builds into
            // unlikeIcon. Both icons therefore land on the same spot, allowing for unlikeIcon's
            // right-edge anchoring.
            iconMatrix.postTranslate(p.x + DensityUtil.dipToPx(context, 19.0F), p.y + DensityUtil.dipToPx(context, 20.0F));
        }

        baseMatrix.reset();
        // Scaling first turns the 1x1 pixel into a scaledWidth x scaledHeight rectangle. The
        // rotation then pivots on the width/height center (integer halves), and the translation
        // moves it to the point.
        baseMatrix.postScale(scaledWidth, scaledHeight);
        baseMatrix.postRotate(degree, width / 2, height / 2);
        baseMatrix.postTranslate(p.x, p.y);
    }
}
