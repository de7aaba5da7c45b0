/*
 * Draws its bitmap drawable as a circle inside a border ring. onMeasure derives the inner size by
 * removing borderWidth from each side, and onDraw uses that inner width for the centre and both
 * radii, so a draw relies on an earlier measure. Both paints use anti-aliasing, and the view draws
 * in a software layer.
 */
package com.dravotro.inspectionmanager.uidisplay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dravotro.inspectionmanager.R;

public class CircularImageView extends ImageView{

	private Bitmap bitmap;
	private Paint bitmapPaint; 
	private Paint borderPaint; 
	private BitmapShader bitmapShader;

	/**
	 * Pixels of ring added on each side. A new value changes the circle geometry only after the
	 * next onMeasure recomputes innerWidth.
	 */
	private int borderWidth = 4;
	private int innerHeight;
	private int innerWidth;

	public CircularImageView(Context context) {
		super(context);
		init();
	}

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@SuppressLint("NewApi")
	private void init() {
		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		borderPaint = new Paint();
		setBorderColor(getResources().getColor(R.color.grey));
		borderPaint.setAntiAlias(true);
		this.setLayerType(LAYER_TYPE_SOFTWARE, borderPaint); 
	}



	public void setBorderWidth(int borderWidth) { 
		this.borderWidth = borderWidth; 
		this.invalidate(); 
	} 




	public void setBorderColor(int borderColor) { 
		if (borderPaint != null) 
			borderPaint.setColor(borderColor); 

		this.invalidate(); 
	} 



	@Override
	public void onDraw(Canvas canvas) {
		// Only a BitmapDrawable is drawn; any other drawable is treated as no image.
		BitmapDrawable bitmapDrawable = this.getDrawable() instanceof BitmapDrawable
				? (BitmapDrawable) this.getDrawable() : null;
		// If there is no drawable, nothing is drawn.
		bitmap = bitmapDrawable != null ? bitmapDrawable.getBitmap() : null;
		if (bitmap == null) { 
			return; 
		}
		// The bitmap is stretched to the whole canvas, ignoring aspect ratio. With CLAMP tiling,
		// the shader then maps canvas pixels one to one onto it.
		Bitmap bitmapCopy = Bitmap.createScaledBitmap(bitmap, canvas.getWidth(),
				canvas.getHeight(), false);

		bitmapShader = new BitmapShader(bitmapCopy, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

		bitmapPaint.setShader(bitmapShader);

		int circleCenterX = innerWidth / 2; 
		int circleCenterY = innerWidth / 2; 

		// Example: measured width 100 and border 4 give innerWidth 92, centre 50, ring radius 46
		// and image radius 42, so the border shows as a 4 pixel ring.
		canvas.drawCircle(circleCenterX + borderWidth, 
				circleCenterY + borderWidth, 
				innerWidth / 2 + borderWidth - 4.0f, 
				borderPaint); 
		canvas.drawCircle(circleCenterX + borderWidth, 
				circleCenterY + borderWidth, 
				innerWidth / 2 - 4.0f, 
				bitmapPaint);
	}



	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
		int width = measureWidth(widthMeasureSpec); 
		int height = measureHeight(heightMeasureSpec, widthMeasureSpec); 

		innerWidth = width - (borderWidth * 2); 
		innerHeight = height - (borderWidth * 2); 

		setMeasuredDimension(width, height); 
	} 

	private int measureWidth(int measureSpec) { 
		int result = 0; 
		int specMode = MeasureSpec.getMode(measureSpec); 
		int specSize = MeasureSpec.getSize(measureSpec); 

		// EXACTLY and AT_MOST both take the full offered size. In unspecified mode the width from
		// the last measure is reused, which is 8 on the first pass with the default border.
		if (specMode == MeasureSpec.EXACTLY) { 
			// We were told how big to be 
			result = specSize; 
		} else if (specMode == MeasureSpec.AT_MOST) { 
			// Use the space we are allowed
			result = specSize; 
		} else { 
			// Use the last measured width
			result = innerWidth + borderWidth * 2; 
		} 
		return result; 
	} 

	private int measureHeight( 
			int measureSpecHeight, int measureSpecWidth) { 
		int result = 0; 
		int specMode = MeasureSpec.getMode(measureSpecHeight); 
		int specSize = MeasureSpec.getSize(measureSpecHeight); 

		// Unlike width, an AT_MOST height is not used; the last inner height is reused instead.
		if (specMode == MeasureSpec.EXACTLY) { 
			// We were told how big to be 
			result = specSize; 
		} else { 
			// Measure the height 
			result = innerHeight; 
		} 

		// Two extra pixels are added unless the height is exact.
		return specMode == MeasureSpec.EXACTLY ? result : result + 2; 
	}

}
