/*
 * ImageView that scales its drawable uniformly to cover the view, anchored at the top-left, so any
 * excess is cut off at the right or bottom. Every constructor switches to MATRIX scale type. The
 * scale matrix is rebuilt when the frame is set and again after layout, because it depends on both
 * the view size and the drawable size.
 */
package kr.co.valdaren.YonhapNewsSpain.custom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.RequiresApi;

public class TopCropImageView extends ImageView {

	public TopCropImageView(Context context) {
		super(context);
		init();
	}

	public TopCropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TopCropImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public TopCropImageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		init();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Recomputes after super so getWidth and getHeight reflect the final bounds.
		recomputeImgMatrix();
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		recomputeImgMatrix();
		return super.setFrame(l, t, r, b);
	}

	private void init() {
		// MATRIX mode is needed for setImageMatrix to take effect.
		setScaleType(ScaleType.MATRIX);
	}

	// scales the image to cover the view, anchored at the top-left corner
	private void recomputeImgMatrix() {
		final Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		final Matrix matrix = getImageMatrix();
		final int scrWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		final int scrHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		final int imgWidth = d.getIntrinsicWidth();
		final int imgHeight = d.getIntrinsicHeight();
		final float scaleFactor;
		// image is relatively wider: fit height
		if (imgWidth * scrHeight > imgHeight * scrWidth) {
			scaleFactor = (float) scrHeight / imgHeight;
		} else {
			// fit width
			scaleFactor = (float) scrWidth / imgWidth;
		}
		// setScale replaces the whole matrix, so repeated calls do not compound and no translation
		// is applied.
		matrix.setScale(scaleFactor, scaleFactor);
		setImageMatrix(matrix);
	}
}
