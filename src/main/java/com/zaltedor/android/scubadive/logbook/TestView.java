package com.zaltedor.android.scubadive.logbook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * The drawing surface of the dive map popup: the map snapshot scaled to the view, with the
 * finger's strokes drawn on top. Its parent's drawing cache is what AddLogBookActivity saves.
 */
public class TestView extends View {

	private Bitmap bitmap;
	private Path path = new Path();
	private Paint paint = new Paint();
	private Rect dst = new Rect();

	public TestView(Context context, Bitmap bitmap) {
		super(context);
		this.bitmap = bitmap;
		paint.setAntiAlias(true);
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(6);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Added without layout params, so wrap_content asks for the snapshot's own size.
		setMeasuredDimension(resolveSize(bitmap.getWidth(), widthMeasureSpec),
				resolveSize(bitmap.getHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		dst.set(0, 0, getWidth(), getHeight());
		canvas.drawBitmap(bitmap, null, dst, null);
		canvas.drawPath(path, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			path.moveTo(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			path.lineTo(x, y);
			break;
		default:
			return false;
		}
		invalidate();
		return true;
	}
}
