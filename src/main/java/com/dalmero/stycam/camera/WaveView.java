/*
 * Draws a rising-water animation. Two one-period sine waves, scrolling at different speeds, fill a
 * region bounded by arcs of radius width/2 at the top and bottom. A thread started by
 * startAnimation updates the offsets and the per-column line ends about every 30 ms, then posts an
 * invalidate. onDraw shifts the waves and draws one line per column for each wave, rotated by the
 * orientation. After stopAnimation the fill runs to the top; the view is then hidden and the
 * listener called. onSizeChanged must run before startAnimation, because it creates every array.
 */
package com.dalmero.stycam.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.melnetor.util.DensityUtil;

public class WaveView extends View {
  private final String tag = "WaveView";
  private float[] baseWave;                      // 基准水波数据
  private float[] shiftedWaveA;                  // 偏移后的水波A数据
  private float[] shiftedWaveB;                  // 偏移后的水波B数据
  private float[] leftTop;                       // 水波A的上端
  private float[] rightTop;                      // 水波B的上端
  private float[] leftBottom;                    // 水波A的下端
  private float[] rightBottom;                   // 水波B的下端

  private float[] edgeHeight;                    // 边界处于距离底部对应位置的高度

  private int amplitude;                         // 水波振幅
  private int speedA;                            // 水波A的移动速度
  private int speedB;                            // 水波B的移动速度
  private int fillSpeed;                         // 水面上涨速度
  private int fillLevel;                         // 水面的高度

  private float angleStep;                       // 水波数据计算步长
  private int offsetA;                           // 水波A的偏移量
  private int offsetB;                           // 水波B的偏移量
  private int width;                             // 水波宽度
  private int height;                            // 水波高度
  private boolean running = false;               // 动画是否在执行
  private Thread animThread;                     // 动画线程
  /**
   * Target frame time in ms. updateWave sleeps only for whatever is left after its own work.
   */
  private long frameDelay = 30;                  // 绘制每帧的间隔
  private DrawFilter drawFilter;                 // 抗锯齿过滤器
  private int orientation;                       // 方向

  private Paint paint;                           // 画笔
  private final int waveColor = Color.parseColor("#80ffffff"); // 水波颜色
  private final float strokeWidth = 3.0f;
  private final int lineGap = 3;
  private final int lineStep = 2;
  private final int minStep = 1;

  public WaveView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setFocusable(true);
    setFocusableInTouchMode(true);
    setKeepScreenOn(true);
    speedA = DensityUtil.dip2px(context, 3.0f);
    speedB = DensityUtil.dip2px(context, 2.0f);
    fillSpeed = DensityUtil.dip2px(context, 1.0f);
    amplitude = DensityUtil.dip2px(context, 3.0f);

    paint = new Paint();
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(waveColor);
    drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
    | Paint.FILTER_BITMAP_FLAG);
  }

  @Override
  public void onDraw(Canvas canvas) {
    canvas.drawColor(Color.alpha(0));
    canvas.setDrawFilter(drawFilter);
    // The shifted copies are refreshed here on the UI thread, while updateWave reads them on the
    // animation thread to place the line ends.
    shiftWaves();
    // Orientations other than 0, 90, 180 and 270 draw nothing.
    switch (orientation) {
      case 0:
        drawNormal(canvas);
        break;
      case 90:
        drawRotated90(canvas);
        break;
      case 180:
        drawRotated180(canvas);
        break;
      case 270:
        drawRotated270(canvas);
        break;
      default:
        break;
    }
  }

  // 绘制起点左上角
  private void drawNormal(Canvas canvas) {
    for (int i = 0; i < width; i++) {

      // A zero end marks a column that updateWave has blanked because the water there is below the
      // outline, or a column not yet computed; such columns are skipped.
      if (leftTop[i] != 0 && leftBottom[i] != 0) {
        canvas.drawLine(i, leftTop[i], i, leftBottom[i], paint);
      }

      if (rightTop[i] != 0 && rightBottom[i] != 0) {
        canvas.drawLine(i, rightTop[i], i, rightBottom[i], paint);
      }
    }
  }

  // 绘制起点右上角
  private void drawRotated90(Canvas canvas) {
    for (int i = 0; i < width; i++) {

      if (leftTop[i] != 0 && leftBottom[i] != 0) {
        // Column i becomes row height - i and the two axes swap, so the water grows from the right
        // side.
        canvas.drawLine(leftTop[i], height - i, leftBottom[i], height - i, paint);
      }

      if (rightTop[i] != 0 && rightBottom[i] != 0) {
        canvas.drawLine(rightTop[i], height - i, rightBottom[i], height - i, paint);
      }
    }
  }

  // 绘制起点右下角
  private void drawRotated180(Canvas canvas) {
    for (int i = 0; i < width; i++) {

      if (leftTop[i] != 0 && leftBottom[i] != 0) {
        // Both axes are mirrored, so the water grows down from the top edge.
        canvas.drawLine(width - i, height - leftBottom[i], width - i, height - leftTop[i], paint);
      }

      if (rightTop[i] != 0 && rightBottom[i] != 0) {
        canvas.drawLine(width - i, height - rightBottom[i], width - i, height - rightTop[i], paint);
      }
    }
  }

  // 绘制起点左下角
  private void drawRotated270(Canvas canvas) {
    for (int i = 0; i < width; i++) {

      if (leftTop[i] != 0 && leftBottom[i] != 0) {
        // x is measured from the right edge as width - value, so the water grows from the left
        // side.
        canvas.drawLine(width - leftBottom[i], i, width - leftTop[i], i, paint);
      }

      if (rightTop[i] != 0 && rightBottom[i] != 0) {
        canvas.drawLine(width - rightBottom[i], i, width - rightTop[i], i, paint);
      }
    }
  }

  private void shiftWaves() {
    try {
      // Rotates the base wave left by the offset. With width 100 and offsetA 30,
      // shiftedWaveA[0..69] takes baseWave[30..99] and shiftedWaveA[70..99] takes baseWave[0..29].
      System.arraycopy(baseWave, offsetA, shiftedWaveA, 0, baseWave.length - offsetA);
      System.arraycopy(baseWave, 0, shiftedWaveA, baseWave.length - offsetA, offsetA);
      System.arraycopy(baseWave, offsetB, shiftedWaveB, 0, baseWave.length - offsetB);
      System.arraycopy(baseWave, 0, shiftedWaveB, baseWave.length - offsetB, offsetB);
    } catch (Exception e) {
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    // Every per-column array is recreated at the new width, so all line ends are 0 (blank) until
    // the next updateWave.
    width = w;
    height = h;

    baseWave = new float[width];
    shiftedWaveA = new float[width];
    shiftedWaveB = new float[width];

    leftTop = new float[width];
    rightTop = new float[width];

    leftBottom = new float[width];
    rightBottom = new float[width];

    edgeHeight = new float[width];
    for (int i = 0; i < width; i++) {
      edgeHeight[i] = computeEdge(i);
      // Values under 1 become 0.1, so a top clamped to the outline is never exactly 0; the draw
      // methods treat 0 as a blank column.
      if (edgeHeight[i] < 1) edgeHeight[i] = 0.1f;
      Log.v(tag, "" + i + ":" + edgeHeight[i]);
    }

    // One full sine period spans the width, so an offset that wraps at the width scrolls without a
    // jump.
    angleStep = (float) (2 * Math.PI / width);
    for (int i = 0; i < width; i++) {
      baseWave[i] = (float) (amplitude * Math.sin(angleStep * i));
    }
  }

  interface OnAnimationEndListener {
    void onAnimationEnd();
  }

  /**
   * Resets the level to 0 on each call but leaves the offsets as they are, and starts a new thread
   * each time. handler and listener must be non-null, because both are used without checks.
   */
  public void startAnimation(final Handler handler, final OnAnimationEndListener listener) {
    setVisibility(VISIBLE);
    running = true;
    fillLevel = 0;
    animThread = new Thread(new Runnable() {
      @Override
      public void run() {
        // While running, updateWave sends the level back to 0 once it passes the height, so the
        // fill repeats. After stopAnimation, the second loop lets the current fill finish up to
        // the height.
        while (running) {
          updateWave();
        }
        while (fillLevel < height) {
          updateWave();
        }
        // Hiding the view and calling the listener go through the handler so they run on that
        // handler's thread, not the animation thread.
        handler.post(new Runnable() {
          @Override
          public void run() {
            setVisibility(INVISIBLE);
            listener.onAnimationEnd();
          }
        });
      }
    });
    animThread.start();
  }

  public void stopAnimation() {
    running = false;
  }

  /**
   * Distance from the top to a circle of radius width/2 at column i. For width 200 and i 20 this
   * is 100 - sqrt(4000 - 400) = 40.
   */
  private float computeEdge(int i) {
    int v = width / 2;
    return (float) (v - Math.sqrt(2 * v * i - i * i));
  }

  private void updateWave() {
    long start = System.currentTimeMillis();
    offsetA += speedA;
    offsetB += speedB;
    fillLevel += fillSpeed;

    // Offsets reset to 0 rather than keeping the remainder, so any step past the width is lost.
    if (offsetA >= width) {
      offsetA = 0;
    }

    if (offsetB >= width) {
      offsetB = 0;
    }

    if (fillLevel > height && running) {
      fillLevel = 0;
    }

    for (int i = 0; i < width; i++) {
      // The surface sits fillLevel above the bottom, moved up or down by the wave. A top above the
      // outline is clamped to the outline, and a top below the outline's bottom blanks the column.
      // With height 200, edge 40, fill 10 and wave 2, the top is 188, which is past 160, so the
      // column is blanked.
      leftTop[i] = height - shiftedWaveA[i] - fillLevel;
      leftBottom[i] = height - edgeHeight[i];
      if (leftTop[i] < edgeHeight[i]) {
        leftTop[i] = edgeHeight[i];

      } else if (leftTop[i] > height - edgeHeight[i]) {
        leftTop[i] = 0;
        leftBottom[i] = 0;

      } 

      rightTop[i] = height - shiftedWaveB[i] - fillLevel;
      rightBottom[i] = height - edgeHeight[i];
      if (rightTop[i] < edgeHeight[i]) {
        rightTop[i] = edgeHeight[i];

      } else if (rightTop[i] > height - edgeHeight[i]) {
        rightTop[i] = 0;
        rightBottom[i] = 0;

      }
    }

    // 刷新UI
    postInvalidate();

    long end = System.currentTimeMillis();
    Log.v(tag, "updateData: " + (end - start));
    // 控制帧间隔
    try {
      // Sleeps only for the rest of the 30 ms frame: 4 ms of work gives a 26 ms sleep, and work
      // that takes longer than 30 ms gets no sleep.
      long diff = frameDelay - end + start;
      if (diff > 0) Thread.sleep(diff);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  /**
   * Expects 0, 90, 180 or 270; the next onDraw uses it.
   */
  public void setOrientation(int orientation) {
    this.orientation = orientation;
  }
}
