/*
 * Draws a short label in white over a translucent dark circle near the top of the view, and
 * setAlphalBet swaps the label and asks for a redraw.
 */
package net.obbenix.www.appslist.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import net.obbenix.www.appslist.AppslistActivity;

public class AlphalBetLabel extends View {

	private String alphabet = "";
	private Paint paint;
	
	public AlphalBetLabel(Context context , AttributeSet attrs) {
		super(context , attrs);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(5);
		paint.setTextAlign( Paint.Align.CENTER );
	}
	
	/**
	 * A null label is stored as the empty literal, so onDraw never gets null; invalidate schedules
	 * a redraw with the new text.
	 */
	public void setAlphalBet(String alphalbet){
		if( alphalbet != null)
			this.alphabet = alphalbet;
		else
			this.alphabet = "";
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if(alphabet != ""){
			RectF rectf = new RectF();
			// The box is inset by spacingSmall + 5, and its right and bottom edges are measured
			// from the width, so it is a square. For example, width 100 with inset 15 spans 15 to
			// 85, giving a circle of radius 35 centred at (50, 50).
			rectf.top = AppslistActivity.spacingSmall + 5;
			rectf.left = AppslistActivity.spacingSmall + 5;
			rectf.right = getWidth() - rectf.top;
			rectf.bottom = getWidth() - rectf.top;
			paint.setColor(Color.parseColor("#22000000"));
			canvas.drawCircle(rectf.centerX(), rectf.centerY(), rectf.width() / 2, paint);
		}
		paint.setColor(Color.WHITE);
		// The text size is a quarter of the view's height, and the baseline sits spacingSmall
		// below the circle's centre rather than at the view's vertical middle.
		paint.setTextSize(getHeight()/4);
		canvas.drawText(alphabet, getWidth()/2, getWidth()/2 + AppslistActivity.spacingSmall, paint);
		super.onDraw(canvas);
	}
}
