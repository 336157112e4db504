package com.jw.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its bitmap as a circle.
 */
public class RoundImageView extends ImageView {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable d = getDrawable();
		int w = getWidth();
		int h = getHeight();
		if (!(d instanceof BitmapDrawable) || w == 0 || h == 0) {
			super.onDraw(canvas);
			return;
		}
		Bitmap bmp = ((BitmapDrawable) d).getBitmap();
		if (bmp == null || bmp.getWidth() == 0 || bmp.getHeight() == 0) {
			super.onDraw(canvas);
			return;
		}
		float radius = Math.min(w, h) / 2f;
		// Scale the bitmap so it covers the circle, centred.
		float scale = Math.max(2 * radius / bmp.getWidth(), 2 * radius / bmp.getHeight());
		Matrix m = new Matrix();
		m.setScale(scale, scale);
		m.postTranslate(w / 2f - bmp.getWidth() * scale / 2f, h / 2f - bmp.getHeight() * scale / 2f);
		BitmapShader shader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(m);
		paint.setShader(shader);
		canvas.drawCircle(w / 2f, h / 2f, radius, paint);
	}
}
