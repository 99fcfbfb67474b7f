/*
 * Slides its content sideways with a Scroller, toggling between closed at x 0 and open at the
 * width given to init(). init() must run before scroll().
 */
package com.renvivo.RemoTouch.benq.rtouch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class RightSideMenu extends LinearLayout {

	private Scroller mScroller;
	private int mScrollWidth;

	private boolean mCurrent = false;
	private Context mContext;

	public RightSideMenu(Context context) {
		super(context);
		mContext = context;
	}

	public RightSideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public boolean getCurrent() {
		return mCurrent;
	}

	public void init(int scroll_width) {
		mScrollWidth = scroll_width;
		mScroller = new Scroller(mContext);
	}

	/**
	 * Positive x means open. Closing moves by -x back to 0 and opening moves by mScrollWidth, each
	 * over 300 ms; with width 200 it goes 0 to 200, then 200 to 0.
	 */
	public void scroll() {
		if (mScroller.getCurrX() > 0) {
			// close
			mScroller.startScroll(mScroller.getCurrX(), mScroller.getCurrY(),
					mScroller.getCurrX() * -1, 0, 300);
			mCurrent = false;
		} else {
			// open
			mScroller.startScroll(mScroller.getCurrX(), mScroller.getCurrY(),
					mScrollWidth, 0, 300);
			mCurrent = true;
		}
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller != null) {
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
				// Asks for another frame, so the animation goes on until computeScrollOffset
				// returns false.
				postInvalidate();
			}
		}
	}
}
