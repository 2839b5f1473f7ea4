/*
 * Models a flake that starts at the bottom edge within the middle 60% of the width. It rises while
 * sliding sideways in one direction, then falls back as a growing term takes over. Once it leaves
 * the canvas it restarts from the bottom with a new bitmap and direction. Every draw() advances it
 * one step and turns it one degree in the direction of its sway.
 */
package com.dalmero.stycam.giftbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

import com.melnetor.util.DensityUtil;
import com.dalmero.stycam.R;

class SwayFlake {
	
	private static final int[] frameResIds = {
		R.drawable.load_01, R.drawable.load_02, R.drawable.load_03,
		R.drawable.load_04, R.drawable.load_05, R.drawable.load_06,
		R.drawable.load_07, R.drawable.load_08, R.drawable.load_09,
		R.drawable.load_10, R.drawable.load_11, R.drawable.load_12,
		R.drawable.load_13, R.drawable.load_14, R.drawable.load_15,
		R.drawable.load_16, R.drawable.load_17, R.drawable.load_18,
		R.drawable.load_19, R.drawable.load_20, R.drawable.load_21,
		R.drawable.load_22, R.drawable.load_23
	};

	private final RandomUtil random;
	private final Point position;
	private final Paint paint;
	private float angle;
	private float amplitude;
	private float drift;
	private Bitmap bitmap;
	private Matrix matrix;
	private boolean swayLeft;
	private int rotation = 0;
	private float phase = 0;
	private Context context;
	private int startX, startY;
	
	SwayFlake(RandomUtil random, Point position, float angle, float amplitude,
			Paint paint, Context context) {
		this.random = random;
		this.position = position;
		this.angle = angle;
		this.amplitude = amplitude;
		this.context = context;
		this.paint = paint;
		this.startX = position.x;
		this.startY = position.y;
		initBitmap();
	}

	public static SwayFlake create(int width, int height, Paint paint, Context context) {
		RandomUtil rand = new RandomUtil();
		// Spawns in the middle 60% of the width: at width 1000 the x lies between 200 and 799.
		int x = (int) (0.6 * rand.randomInt(width) + 0.2 * width);
		// Starts at y = height, just outside the on-screen test, but the first step moves it
		// upward before that test runs.
		int y = height;

		Point position = new Point(x, y);
		float slightAdjust = 0.1f;
		float angle = (float)Math.PI / 2f + (rand.randomFloat(25f) / 25) * slightAdjust - slightAdjust / 2f;
		// A random 2 to 4 dp value converted to pixels and halved; it sets both the sideways step
		// and the rise speed.
		float sway = DensityUtil.dip2px(context, rand.randomRange(2f, 4f)) / 2;
		return new SwayFlake(rand, position, angle, sway, paint,  context);
	}

	private void initBitmap(){
		// randomRange(0, 23) truncates to an index from 0 to 22.
		int index = (int) random.randomRange(0, frameResIds.length);
        Bitmap sourceBitmap = BitmapFactory.decodeResource(context.getResources(), frameResIds[index]);	     
        matrix = new Matrix();
        matrix.postScale(0.5f, 0.5f);
        bitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
        this.drift = random.randomRange(0, 10) / 10f;
		// A coin flip that picks both the sideways direction and the spin direction.
		this.swayLeft = random.randomRange(0, 1) > 0.5f;
	    sourceBitmap.recycle();
	}
	
	private void updatePosition(int width, int height) {
		// Each step moves x by 0.6 × amplitude, for example 1.8 px when amplitude is 3, and the
		// int cast below truncates that fraction away.
		double newX = swayLeft ? position.x - amplitude * 0.6 : position.x + amplitude * 0.6;
		// The flake rises by about 1.5 × amplitude per step, while 1.5 × phase² pulls it back
		// down. With amplitude 3 the rise is 4.5 px, and the pull matches it near phase 1.73,
		// about 87 steps in. After that the flake descends until it drops below height and
		// respawns.
		double newY = position.y - amplitude * Math.sin(angle) * 1.5 + phase * 1.5 * phase;
		phase += 0.02f;
        angle += random.randomRange(-25, 25) / 10000.0f;
        position.set((int) newX, (int) newY);

        // Leaving either side or sinking back to the bottom edge triggers a respawn.
        if (!isOnScreen(width, height)) {
            respawn(width);
        }
	}

	private boolean isOnScreen(int width, int height) {
		int x = position.x;
		int y = position.y;
		// The region is x in [-1, width] and y in [-1, height); y = height already counts as off
		// screen.
		return x >= -1 && x <= width && y >= -1 && y < height;
	}
	
	private void respawn(int width) {
		position.x = (int) (0.6 * random.randomInt(width) + 0.2 * width);
		// Resetting phase to zero restarts the upward arc from the bottom edge.
		position.y = startY;
		phase = 0;
		// Picks a fresh bitmap and a fresh direction for every restart.
		initBitmap();
		float slightAdjust = 0.1f;
		angle = (float)Math.PI / 2f + (random.randomFloat(25f) / 25) * slightAdjust - slightAdjust / 2f;
	}

	public void draw(Canvas canvas) {
		if(bitmap == null){
			initBitmap();
		}
		updatePosition(canvas.getWidth(), canvas.getHeight());
		matrix.reset();
		// Decrementing turns counterclockwise for leftward sway and incrementing turns clockwise
		// for rightward sway, since positive postRotate angles turn clockwise on screen.
		if(swayLeft){
			rotation--;
		}else{
			rotation++;
		}
		matrix.postRotate(rotation);		
		matrix.postTranslate(position.x, position.y);
		
		canvas.drawBitmap(bitmap, matrix, paint);
	}

}
