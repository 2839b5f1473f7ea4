/*
 * Wraps one shared java.util.Random; randomRange accepts its bounds in either order, so
 * randomRange(4, 2) returns a value in [2, 4).
 */
package com.dalmero.stycam.giftbox;

import java.util.Random;

class RandomUtil {

	private static final Random random = new Random();

	public float randomRange(float r1, float r2) {
	    float min = Math.min(r1, r2);
	    float max = Math.max(r1, r2);
	    return min + (randomFloat(max - min));
	}
	
	public float randomFloat(float maxValue) {
	    return random.nextFloat() * maxValue;
	}
	
	public int randomInt(int maxValue) {
	    return random.nextInt(maxValue);
	}
}
