package com.BelviLor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Drawing view of edit_send_image: shows a picture and lets the finger draw over it with a pen
 * of the chosen colour and width. The strokes are kept in a layer of the picture's own size, so
 * HandWriting can lay them over the picture at full size.
 */
public class HandWrite extends View {

	// The picture being drawn on, scaled down to about the display size.
	public Bitmap new1Bitmap = null;

	private Bitmap strokeBitmap = null;
	private Canvas strokeCanvas = null;
	private Paint paint = new Paint();
	private float lastX;
	private float lastY;

	public HandWrite(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(Color.RED);
		paint.setStrokeWidth(4f);
	}

	/**
	 * Loads the picture at path, sampled down so that it is not much larger than w x h, and
	 * starts an empty stroke layer of its size.
	 */
	public void SetImage_src(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the sample while half the picture still covers w x h. Example: 4000x3000 into
		// 800x600 gives 2 (2000x1500), then 4 (1000x750), and stops before 8 (500x375), so
		// 1000x750 is decoded. A zero or negative w or h keeps the full size.
		while (w > 0 && h > 0 && opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h)
			sample *= 2;
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bm = BitmapFactory.decodeFile(path, opts);
		if (bm == null)
			return;
		new1Bitmap = bm;
		// The stroke layer has the decoded picture's size, so a stroke pixel matches a picture
		// pixel.
		strokeBitmap = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
		strokeCanvas = new Canvas(strokeBitmap);
		invalidate();
	}

	public void strokeWidth(float width) {
		paint.setStrokeWidth(width);
	}

	public void SetRGB(int r, int g, int b) {
		paint.setColor(Color.rgb(r, g, b));
	}

	// Wipes the strokes; the picture stays.
	public void clear() {
		if (strokeBitmap != null)
			strokeBitmap.eraseColor(Color.TRANSPARENT);
		invalidate();
	}

	/**
	 * Returns a new bitmap: base with the strokes drawn over it, or null without a base.
	 */
	public Bitmap HandWriting(Bitmap base) {
		if (base == null)
			return null;
		Bitmap out = base.copy(Bitmap.Config.ARGB_8888, true);
		if (strokeBitmap != null)
			new Canvas(out).drawBitmap(strokeBitmap, null, new Rect(0, 0, out.getWidth(), out.getHeight()), null);
		return out;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (new1Bitmap == null)
			return;
		Rect dst = new Rect(0, 0, getWidth(), getHeight());
		canvas.drawBitmap(new1Bitmap, null, dst, null);
		// strokeBitmap is set together with new1Bitmap in SetImage_src, so it is present here.
		canvas.drawBitmap(strokeBitmap, null, dst, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (strokeCanvas != null && getWidth() > 0 && getHeight() > 0) {
			// view coordinates to picture coordinates
			float x = event.getX() * strokeBitmap.getWidth() / getWidth();
			float y = event.getY() * strokeBitmap.getHeight() / getHeight();
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				strokeCanvas.drawPoint(x, y, paint);
			} else if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
				// UP also draws, so the last segment of a stroke is not lost. Any other action
				// only moves the start of the next segment.
				strokeCanvas.drawLine(lastX, lastY, x, y, paint);
			}
			lastX = x;
			lastY = y;
			invalidate();
		}
		// The view's own handling still runs, so a tap reaches the click listener.
		super.onTouchEvent(event);
		// true keeps MOVE and UP of the gesture coming to this view.
		return true;
	}
}
