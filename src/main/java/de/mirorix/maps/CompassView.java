/*
 * Draws a compass bitmap centered on a translucent dark backdrop and rotated by the last angle
 * passed to setCompassRotation; the bitmap is loaded and scaled on the first draw and reused
 * afterwards.
 */
package de.mirorix.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import de.mirorix.alpregio.Besen.R;
import de.mirorix.images.ImageLoader;

public class CompassView extends View {

	private float mCurrentAngle = Float.NaN;
	private Bitmap mCompassBmp;
	private float mCenter;
	private Paint mPaint;

	public CompassView(Context context) {
		super(context);
		initView();
	}

	public CompassView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final int width = canvas.getWidth();
		final int height = canvas.getHeight();
		if (mCompassBmp == null) {
			// Portrait uses 70% of the shorter side and landscape 60%, so a 480x800 canvas gives
			// 0.7 × 480 = 336 pixels.
			final float scale = (width < height ? 0.7F : 0.6F);
			final float size = scale * (width < height ? width : height);
			mCompassBmp = ImageLoader.getScaledImage(R.drawable.kompass, size,
					size);
			// Half the size, negated, so drawing at this offset after the translate puts the
			// bitmap's middle at the canvas centre.
			mCenter = -size / 2;
		}
		canvas.translate(width / 2, height / 2);
		canvas.drawARGB(70, 0, 0, 0);
		if (!Float.isNaN(mCurrentAngle)) {
			canvas.rotate(mCurrentAngle);
		}
		canvas.drawBitmap(mCompassBmp, mCenter, mCenter, mPaint);

	}

	public void setCompassRotation(float angle) {
		mCurrentAngle = angle;
	}

	private void initView() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setFilterBitmap(true);
	}
}
