/* Stand-in for the jycv image-verification engine (native, not served): keeps its parameters and
 * the secret; compare gives a percent from the two pictures' pixels, and 0 while it has no secret. */
package com;

import android.graphics.Bitmap;
import android.graphics.Color;

public class jycv {
	public static final int SIZE = 32;

	public double length;
	public double angle;
	public double weight;
	public int inclination;
	public String secret;

	public void e(double length, double angle, double weight, int inclination, String secret) {
		this.length = length;
		this.angle = angle;
		this.weight = weight;
		this.inclination = inclination;
		this.secret = secret;
	}

	/** 100 less the mean brightness difference in percent, both scaled to SIZE x SIZE. */
	public int compare(Bitmap reference, Bitmap picture) {
		if (secret == null) {
			return 0;
		}
		Bitmap a = Bitmap.createScaledBitmap(reference, SIZE, SIZE, true);
		Bitmap b = Bitmap.createScaledBitmap(picture, SIZE, SIZE, true);
		long diff = 0;
		for (int y = 0; y < SIZE; y++) {
			for (int x = 0; x < SIZE; x++) {
				diff += Math.abs(brightness(a.getPixel(x, y)) - brightness(b.getPixel(x, y)));
			}
		}
		return (int) Math.round(100 - diff * 100.0 / (255 * SIZE * SIZE));
	}

	private static int brightness(int c) {
		return (Color.red(c) + Color.green(c) + Color.blue(c)) / 3;
	}
}
