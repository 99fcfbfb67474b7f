/*
 * Touch handling for a side menu's handle, with a GestureDetector for long presses and raw move
 * events for dragging. onLongPress captures the drag limits and ACTION_DOWN records start margins.
 * ACTION_MOVE shifts the handle, body and shadow by the same finger distance within those limits.
 * ACTION_UP either toggles the menu or ends the drag.
 */
package com.renvivo.RemoTouch.benq.rtouch;

import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvivo.RemoTouch.benq.R;

/**
 * A tap on the handle toggles the side menu. A long press while getCurrent() is false lets the
 * handle, menu body and shadow be dragged up and down together. On release the handle's top margin
 * is posted as DO_SAVE_MENUBAR_HANDLE_OFFSET.
 */
class SideMenuHandleListener implements View.OnTouchListener {

	Context mContext = null;
	Handler mHandler = null;

	private RightSideMenu mRightSideMenu;
	private ImageView mMenuHandle;
	private FrameLayout mMenuContent;
	private ImageView mMenuShadow;
	private ImageView mHiddenHandle;

	private GestureDetector mGesture = null;
	private boolean mLongPress = false;
	private float firstPosY = 0.0f;
	private float firstMenuPosY = 0.0f;
	private int handleMarginTopY;
	private int menuMarginTopY;
	private int shadowMarginTopY;
	private final int mMargin = 0;
	private int mWindowHeight;
	private int mOffsetRange = 0;
	private int mHiddenHandleHeight = 0;
	private int originHandleW;
	private int originHandleH;
	/**
	 * Height of the menu body; the window height minus this is the largest top margin the body may
	 * take.
	 */
	private final int mMenuHeight;
	private int mGapOfShadowAndMenuBody = 0;

	public SideMenuHandleListener(Context context, Handler handler, LinearLayout menubar, int menuH) {
		mContext = context;
		mHandler = handler;
		mMenuHeight = menuH;
		mRightSideMenu = (RightSideMenu) menubar.findViewById(R.id.scroll_menubar);
		mMenuHandle = (ImageView) menubar.findViewById(R.id.menu_handle);
		mMenuContent = (FrameLayout) menubar.findViewById(R.id.menu_content);
		mMenuShadow = (ImageView) menubar.findViewById(R.id.iv_menu_shadow);
		mHiddenHandle = (ImageView) menubar.findViewById(R.id.iv_hidden_handle);

		// Limits are read at long-press time, so a later window or layout change is picked up on
		// the next long press; nothing happens while getCurrent() is true.
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public void onLongPress(MotionEvent e) {
				if (!mRightSideMenu.getCurrent()) {
					mWindowHeight = ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
					mLongPress = true;

					// Example: a 1080 px window and a 600 px menu give the body's top margin a
					// range of 0 to 480 px.
					mOffsetRange = mWindowHeight - mMenuHeight;

					ViewGroup.MarginLayoutParams paramsMargin = (ViewGroup.MarginLayoutParams)mMenuHandle.getLayoutParams();
					originHandleW = paramsMargin.width;
					originHandleH = paramsMargin.height;

					ViewGroup.MarginLayoutParams paramsMarginHiddenHandle = (ViewGroup.MarginLayoutParams)mHiddenHandle.getLayoutParams();
					mHiddenHandleHeight = paramsMarginHiddenHandle.height;

					Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
					v.vibrate(100);
				}
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every event goes to the detector so it can time the press; its callback sets mLongPress,
		// after which MOVE events drag.
		mGesture.onTouchEvent(event);
		final int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			// Raw screen Y is used, so the finger delta is not affected by the handle moving under
			// it.
			firstPosY = event.getRawY();

			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
			handleMarginTopY = params.topMargin;

			params = (ViewGroup.MarginLayoutParams) mMenuContent.getLayoutParams();
			menuMarginTopY = params.topMargin;

			params = (ViewGroup.MarginLayoutParams) mMenuShadow.getLayoutParams();
			shadowMarginTopY = params.topMargin;

			// The shadow keeps this offset from the body through the whole drag.
			mGapOfShadowAndMenuBody = menuMarginTopY - shadowMarginTopY;
			break;
		}

		case MotionEvent.ACTION_POINTER_DOWN: {
			break;
		}

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:  {
			if (!mLongPress) {
				// A cancelled tap does nothing; only a real release toggles the menu and switches
				// the handle icon to match getCurrent().
				if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL)
					break;
				mRightSideMenu.scroll();
				if (mRightSideMenu.getCurrent())
					mMenuHandle.setImageResource(R.drawable.icon_trigger_close);
				else
					mMenuHandle.setImageResource(R.drawable.icon_trigger_open);

			} else {
				// Both UP and CANCEL end a drag and post the handle's final top margin as arg1.
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mMenuHandle.getLayoutParams();

				mLongPress = false;
				Common.SendMessage(mHandler, Common.DO_SAVE_MENUBAR_HANDLE_OFFSET, params.topMargin, null);
			}

			break;
		}

		case MotionEvent.ACTION_POINTER_UP: {
			break;
		}

		case MotionEvent.ACTION_MOVE: {
			if (mLongPress) {
				// Positive when the finger moves up, so all margins shrink and the views rise by
				// the same amount.
				float weightY = firstPosY - event.getRawY();

				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mMenuHandle.getLayoutParams();
				ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) mMenuContent.getLayoutParams();
				ViewGroup.MarginLayoutParams params3 = (ViewGroup.MarginLayoutParams) mMenuShadow.getLayoutParams();
				params.topMargin = handleMarginTopY - (int) weightY;
				params2.topMargin = menuMarginTopY - (int) weightY;
				params3.topMargin = params2.topMargin - mGapOfShadowAndMenuBody;

				// The handle's margin decides the clamp, and the body's limit follows: with a 480
				// px range, handle height 120 and hidden height 40, the handle stays within -80 to
				// 400 and the body within 0 to 480.
				if (params.topMargin > mOffsetRange - originHandleH + mHiddenHandleHeight) {
					params.topMargin = mOffsetRange - originHandleH + mHiddenHandleHeight;
					params2.topMargin = mOffsetRange;
					params3.topMargin = params2.topMargin - mGapOfShadowAndMenuBody;
				} else if (params.topMargin < 0 - originHandleH + mHiddenHandleHeight) {
					params.topMargin = 0 - originHandleH + mHiddenHandleHeight;
					params2.topMargin = 0;
					params3.topMargin = params2.topMargin - mGapOfShadowAndMenuBody;
				}

				mMenuHandle.setLayoutParams(params);
				mMenuContent.setLayoutParams(params2);
				mMenuShadow.setLayoutParams(params3);

			}

			break;
		}
	}
		// Consuming every event keeps the rest of the gesture coming to this listener.
		return true;
	}

}
