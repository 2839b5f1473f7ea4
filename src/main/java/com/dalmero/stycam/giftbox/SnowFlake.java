/*
 * Models one falling flake that draws a random half-scale bitmap. Each draw() advances its
 * position, respawns it at the top once it leaves the canvas, and turns it one degree further in a
 * fixed direction.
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

class SnowFlake {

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
	private float angle;
	private final float speed;
	private final Paint paint;
	private float drift;
	private Bitmap bitmap;
	private Matrix matrix;
	private boolean rotatesClockwise;
	private int rotation = 0;
	private Context context;

	SnowFlake(RandomUtil random, Point position, float angle, float speed,
			Paint paint, Context context) {
		this.random = random;
		this.position = position;
		this.angle = angle;
		this.speed = speed;
		this.paint = paint;
		this.context = context;
		initBitmap();
	}

	public static SnowFlake create(int width, int height, Paint paint, Context context) {
		RandomUtil rand = new RandomUtil();
		int x = rand.randomInt(width);
		int y = rand.randomInt(height);
		
		Point position = new Point(x, y);
		float slightAdjust = 0.1f;
		// The angle is π/2, which points straight down since screen y grows downward, plus an
		// offset in [-0.05, 0.05): randomFloat(25)/25 lies in [0, 1), times 0.1, minus 0.05.
		float angle = (float)Math.PI / 2f + (rand.randomFloat(25f) / 25) * slightAdjust - slightAdjust / 2f;
		// A random 2 to 4 dp value is converted to pixels and halved; at density 2, 3 dp gives
		// about 6 px, so the flake moves about 3 px per step.
		float speed = DensityUtil.dip2px(context, rand.randomRange(2f, 4f)) / 2;
		return new SnowFlake(rand, position, angle, speed, paint,  context);
	}
	
	private void initBitmap(){
		// randomRange(0, 23) lies in [0, 23), and truncation yields an index from 0 to 22.
		int index = (int) random.randomRange(0, frameResIds.length);
        Bitmap sourceBitmap = BitmapFactory.decodeResource(context.getResources(), frameResIds[index]);	     
        matrix = new Matrix();
        matrix.postScale(0.5f, 0.5f);
        // Only the half-size copy is kept, so the decoded source is recycled below.
        bitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
        
        // A rightward push from 0 to 1 px added to x on every step.
        this.drift = random.randomRange(0, 10) / 10f;
		this.rotatesClockwise = random.randomRange(0, 1) > 0.5f;
	    sourceBitmap.recycle();
	}

	private void updatePosition(int width, int height) {
		// With the angle near π/2 the cosine term is near zero, so horizontal motion comes mostly
		// from drift; vertical motion is doubled.
		double newX = position.x + speed * Math.cos(angle) + drift;
        double newY = position.y + speed * Math.sin(angle) * 2;

        // Wobbles the direction by at most ±0.0025 rad per step.
        angle += random.randomRange(-25, 25) / 10000.0f;

        position.set((int) newX, (int) newY);

        if (!isOnScreen(width, height)) {
            respawnAtTop(width);
        }
	}

	private boolean isOnScreen(int width, int height) {
		int x = position.x;
		int y = position.y;
		// The region is x in [-1, width] and y in [-1, height), so a flake respawned at y = -1
		// counts as on screen.
		return x >= -1 && x <= width && y >= -1 && y < height;
	}
	
	private void respawnAtTop(int width) {
		position.x = random.randomInt(width);
		position.y = -1;
		float slightAdjust = 0.1f;
		angle = (float)Math.PI / 2f + (random.randomFloat(25f) / 25) * slightAdjust - slightAdjust / 2f;
	}

	public void draw(Canvas canvas) {
		if(bitmap == null){
			initBitmap();
		}
		updatePosition(canvas.getWidth(), canvas.getHeight());
				
		if(rotatesClockwise){
			rotation++;
		}else{
			rotation--;
		}
		matrix.reset();
		// Rotates about the bitmap's top-left corner before moving it into place; rotation changes
		// by one degree per draw.
		matrix.postRotate(rotation);
		
		matrix.postTranslate(position.x, position.y);
		
		canvas.drawBitmap(bitmap, matrix, paint);
	}

}
