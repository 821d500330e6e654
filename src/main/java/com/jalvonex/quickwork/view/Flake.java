/*
 * Holds one falling sprite's position, speed, size and scaled bitmap; createFlake randomises these
 * and shares scaled bitmaps through a static cache keyed by width.
 */
package com.jalvonex.quickwork.view;

import android.graphics.Bitmap;

import java.util.HashMap;

public class Flake {
	float x, y;
	float speed;
	int width;
	int height;
	Bitmap bitmap;
	static HashMap<Integer, Bitmap> bitmapMap = new HashMap<Integer, Bitmap>();

	static Flake createFlake(float xRange, Bitmap originalBitmap) {
		Flake flake = new Flake();
		// Width runs from 50 to 99 and height keeps a 48:110 ratio (77 gives 33); y starts one to
		// two heights above the top; speed runs from 120 to 320.
		flake.width = (int) (Math.random() * 50 + 50);
		flake.height = flake.width * 48 / 110;
		flake.x = (float) Math.random() * xRange;

		flake.y = 0.0f - (flake.height + (float) Math.random() * flake.height);
		flake.speed = 120.0f + (float) Math.random() * 200;

		if (flake.width <= 0)
			flake.width = 50;

		if (flake.height <= 0)
			flake.height = 25;

		flake.bitmap = bitmapMap.get(flake.width);
		if (flake.bitmap == null) {
			flake.bitmap = Bitmap.createScaledBitmap(originalBitmap,
					flake.width, flake.height, true);
			bitmapMap.put(flake.width, flake.bitmap);
		}

		return flake;
	}
}
