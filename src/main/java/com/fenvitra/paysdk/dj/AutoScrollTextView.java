/*
 * Draws its text at viewWidth - step; once startScroll() is called, each onDraw() adds one pixel
 * to step and invalidates, so the text slides right to left across the screen width that init()
 * measured.
 */
package com.fenvitra.paysdk.dj;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.TextView;

//从右向左循环滚动显示文字（支付界面的滚动信息）
public class AutoScrollTextView extends TextView {
	private String text = "";
	private float textLength = 0f;
	private float viewWidth = 0f;
	private float step = 0f;
	private float y = 0f;
	private boolean isStarting = false;

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	//在setText之后调用：量出文字宽度，滚动范围为屏幕宽度
	public void init(WindowManager windowManager) {
		text = getText().toString();
		textLength = getPaint().measureText(text);
		viewWidth = windowManager.getDefaultDisplay().getWidth();
		step = 0f;
		y = getTextSize() + getPaddingTop();
	}

	public void startScroll() {
		isStarting = true;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		getPaint().setColor(getCurrentTextColor());
		canvas.drawText(text, viewWidth - step, y, getPaint());
		if (!isStarting) {
			return;
		}
		step += 1f;
		// Past viewWidth + textLength, e.g. 1080 + 200 = 1280, the text's right end has left the
		// view at x = -200, so it restarts at the right edge.
		if (step > viewWidth + textLength) {
			step = 0f;
		}
		invalidate();
	}
}
