/*
 * Picasso calls transform with each loaded bitmap. The image is drawn into a new ARGB bitmap of
 * the same size as a shader-filled rounded rectangle, inset by the margin. Corners that must stay
 * square are then refilled with the same shader. key() encodes every setting, so Picasso's cache
 * keeps images rounded in different ways apart.
 */
package com.mivirel.android.limadelivery.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds the image's corners (all four, or only those chosen) with
 * the given radius, inside a margin.
 */
public class RoundedTransformation implements Transformation {

	private final int radius;
	private final int margin;
	/**
	 * A false flag squares off that corner after the rounded rectangle has been drawn.
	 */
	private final boolean topLeft, topRight, bottomLeft, bottomRight;

	public RoundedTransformation(int radius, int margin) {
		this(radius, margin, true, true, true, true);
	}

	public RoundedTransformation(int radius, int margin, boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
		this.radius = radius;
		this.margin = margin;
		this.topLeft = topLeft;
		this.topRight = topRight;
		this.bottomLeft = bottomLeft;
		this.bottomRight = bottomRight;
	}

	@Override
	public Bitmap transform(Bitmap source) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// CLAMP maps each source pixel to the same canvas coordinates, so any shape drawn with
		// this paint shows the image in its own place.
		paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		float right = source.getWidth() - margin;
		float bottom = source.getHeight() - margin;
		// The margin comes off every side. For example, a 100x80 source with margin 4 gives the
		// rect (4,4,96,76), and everything outside it stays transparent.
		canvas.drawRoundRect(new RectF(margin, margin, right, bottom), radius, radius, paint);
		// Corners left square are painted over with plain rectangles.
		float half = Math.min(radius, Math.min(right - margin, bottom - margin) / 2);
		// half is the radius, capped at half the shorter inner side. For example, radius 20 with
		// inner size 92x72 gives min(20, 36) = 20, so each patch covers exactly one corner's arc.
		if (!topLeft) canvas.drawRect(margin, margin, margin + half, margin + half, paint);
		if (!topRight) canvas.drawRect(right - half, margin, right, margin + half, paint);
		if (!bottomLeft) canvas.drawRect(margin, bottom - half, margin + half, bottom, paint);
		if (!bottomRight) canvas.drawRect(right - half, bottom - half, right, bottom, paint);
		// Picasso requires the source to be recycled when a different bitmap is returned.
		if (source != output) {
			source.recycle();
		}
		return output;
	}

	@Override
	public String key() {
		// The flags are joined without separators. For example, radius 8, margin 0 and only the
		// top corners rounded give "rounded(8,0,truetruefalsefalse)".
		return "rounded(" + radius + "," + margin + "," + topLeft + topRight + bottomLeft + bottomRight + ")";
	}
}
