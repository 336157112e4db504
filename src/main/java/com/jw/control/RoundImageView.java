package com.jw.control;

import android.content.Context;
import android.content.res.TypedArray;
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

import com.jw.app.R;

/**
 * An ImageView that shows its bitmap as a circle, with an optional inner and outer ring
 * (styleable roundedimageview: border_thickness, border_inside_color, border_outside_color).
 */
public class RoundImageView extends ImageView {
	private int borderThickness = 0;
	private int insideColor = 0;
	private int outsideColor = 0;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		borderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		insideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, 0);
		outsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, 0);
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderThickness);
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
		float cx = w / 2f;
		float cy = h / 2f;
		int rings = (insideColor != 0 ? 1 : 0) + (outsideColor != 0 ? 1 : 0);
		float radius = Math.min(w, h) / 2f - rings * borderThickness;
		if (radius <= 0) {
			radius = Math.min(w, h) / 2f;
		}
		// Scale the bitmap so it covers the circle, centred.
		float scale = Math.max(2 * radius / bmp.getWidth(), 2 * radius / bmp.getHeight());
		Matrix m = new Matrix();
		m.setScale(scale, scale);
		m.postTranslate(cx - bmp.getWidth() * scale / 2f, cy - bmp.getHeight() * scale / 2f);
		BitmapShader shader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(m);
		paint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, paint);
		float r = radius + borderThickness / 2f;
		if (insideColor != 0 && borderThickness > 0) {
			borderPaint.setColor(insideColor);
			canvas.drawCircle(cx, cy, r, borderPaint);
			r += borderThickness;
		}
		if (outsideColor != 0 && borderThickness > 0) {
			borderPaint.setColor(outsideColor);
			canvas.drawCircle(cx, cy, r, borderPaint);
		}
	}
}
