// Stand-in for the CircleProgress library's DonutProgress (not served by a registry): a small view that
// draws a ring (unfinished part, then the finished arc clockwise from the top) and "<progress>%" inside.
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class DonutProgress extends View {

	private static final int MAX = 100;

	private final Paint finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF ring = new RectF();
	private int progress;

	/**
	 * This constructor passes attrs only to View, unlike the CircleProgress library, which reads
	 * its donut_* XML attributes from them; here the fixed colours, 4dp strokes and 18sp text
	 * always apply.
	 */
	public DonutProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		finishedPaint.setStyle(Paint.Style.STROKE);
		finishedPaint.setColor(Color.rgb(66, 145, 241));
		finishedPaint.setStrokeWidth(4 * density);
		unfinishedPaint.setStyle(Paint.Style.STROKE);
		unfinishedPaint.setColor(Color.rgb(204, 204, 204));
		unfinishedPaint.setStrokeWidth(4 * density);
		textPaint.setColor(Color.rgb(66, 145, 241));
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	/** Size in pixels; 0 draws no text. */
	public void setTextSize(float textSize) {
		textPaint.setTextSize(textSize);
		invalidate();
	}

	public void setTextColor(int color) {
		textPaint.setColor(color);
		invalidate();
	}

	public void setFinishedStrokeColor(int color) {
		finishedPaint.setColor(color);
		invalidate();
	}

	public void setFinishedStrokeWidth(float width) {
		finishedPaint.setStrokeWidth(width);
		invalidate();
	}

	public void setUnfinishedStrokeColor(int color) {
		unfinishedPaint.setColor(color);
		invalidate();
	}

	public void setUnfinishedStrokeWidth(float width) {
		unfinishedPaint.setStrokeWidth(width);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float inset = Math.max(finishedPaint.getStrokeWidth(), unfinishedPaint.getStrokeWidth()) / 2;
		float size = Math.min(getWidth(), getHeight());
		ring.set(inset, inset, size - inset, size - inset);
		canvas.drawArc(ring, 0, 360, false, unfinishedPaint);
		canvas.drawArc(ring, -90, progress * 360f / MAX, false, finishedPaint);
		if (textPaint.getTextSize() > 0) {
			float baseline = size / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
			canvas.drawText(progress + "%", size / 2, baseline, textPaint);
		}
	}
}
