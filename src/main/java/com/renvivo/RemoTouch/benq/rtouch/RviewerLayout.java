/*
 * Builds and holds the viewer's views for RtouchActivity: a GL surface with a text overlay, a
 * touch-pad layout, a background icon and a sliding side menu with navigation and volume buttons.
 * Calls must come in order: createGLView and createDebugTextView first, then complete(), which
 * sets the activity's content view and finds the views, then createTouchLayout, which puts the GL
 * view and overlay into a frame of the given size. The menu's size is known only after layout, so
 * complete() posts a task that sets up the menu and reports its height to the handler.
 */
package com.renvivo.RemoTouch.benq.rtouch;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvivo.RemoTouch.benq.R;

public class RviewerLayout {

	//
	// GL View
	//

	private GLSurfaceView mGLView;

	//
	// TextView
	//

	private TextView mDebugTextView;

	//
	// Layout
	//

	private FrameLayout             mMainFrameLayout;
	private FrameLayout             mGLViewFrameLayout;
	private LinearLayout            mGLViewLinearLayout;
	private LinearLayout            mPadLinearLayout;
	private ImageView				mBackgroundIcon;
	private LinearLayout			mLLSideMenu;
	private FrameLayout				mFLMenuContent;
	private ImageView				mMenuHandle;
	private ImageView				mMenuShadow;

	private Button btn_previous = null;
	private Button btn_connect_info = null;
	private Button btn_refresh = null;

	private ImageView btn_back;
	private ImageView btn_home;
	private ImageView btn_recent;
	private ImageView btn_connect;
	private ImageView btn_vol_down;
	private ImageView btn_vol_up;

	private Context mContext;
	private Handler mHandler;

	private RightSideMenu mRightSideMenu;

	private float mTouchWidth = 0;
	private float mTouchHeight = 0;

	/**
	 * Must run before createTouchLayout, which adds mGLView to the frame.
	 */
	public void createGLView(Context context) {
        mGLView = new RviewerGLSurfaceView(context);
	}

	public LinearLayout getPadLinearLayout() {
		return mPadLinearLayout;
	}

	public LinearLayout getGLViewLinearLayout() {
		return mGLViewLinearLayout;
	}

	public GLSurfaceView getGLSurfaceView() {
		return mGLView;
	}

	/**
	 * Valid only after complete() has found the buttons. Navigation buttons are disabled and the
	 * connect button shows as not selected.
	 */
	public void setDisableButtons(){
		
		btn_back.setEnabled(false);
		btn_home.setEnabled(false);
		btn_recent.setEnabled(false);
		btn_connect.setSelected(false);
		
	}
	
	public void setEnableButtons(){
		
		btn_back.setEnabled(true);
		btn_home.setEnabled(true);
		btn_recent.setEnabled(true);
		btn_connect.setSelected(true);

	}

	/**
	 * Maps a side-menu button id to the view found in complete(). Any other id, or a call before
	 * complete(), gives null.
	 */
	public ImageView getImageButton(int id) {

		ImageView btn_temp = null;

		switch(id){
		case R.id.btn_back:
			btn_temp = btn_back;
			break;

		case R.id.btn_home:
			btn_temp = btn_home;
			break;

		case R.id.btn_recent:
			btn_temp = btn_recent;
			break;

		case R.id.btn_connect:
			btn_temp = btn_connect;
			break;

		case R.id.btn_vol_down:
			btn_temp = btn_vol_down;
			break;

		case R.id.btn_vol_up:
			btn_temp = btn_vol_up;
			break;
		}

		return btn_temp;
	}

	/**
	 * Returns null for any id other than the three listed.
	 */
	public Button getButton(int id) {

		Button btn_temp = null;

		switch(id){
		case R.id.btn_previous:
			btn_temp = btn_previous;
			break;

		case R.id.btn_connect_info:
			btn_temp = btn_connect_info;
			break;

		case R.id.btn_refresh:
			btn_temp = btn_refresh;
			break;
		}

		return btn_temp;
	}

	public void setSizeButtonActivation(int mode) {
	}

	/**
	 * display true hides the pad layout and shows the background icon, and false does the reverse.
	 * INVISIBLE keeps each view's space. Before complete() sets both views, nothing happens.
	 */
	public void displayIcon(int mode, boolean display) {

		if ((mPadLinearLayout != null) && (mBackgroundIcon != null)) {

			if (display) {

				mPadLinearLayout.setVisibility(View.INVISIBLE);
				mBackgroundIcon.setVisibility(View.VISIBLE);

			} else {
				mBackgroundIcon.setVisibility(View.INVISIBLE);
				mPadLinearLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * upDown is the wanted open state. Since scroll() toggles, it runs only when the current state
	 * differs, so repeated calls do no harm; an open menu with upDown true stays as it is.
	 */
	public void scrollMenuBar(boolean upDown) {
		if (mRightSideMenu != null) {
			if (mRightSideMenu.getCurrent() != upDown)
				mRightSideMenu.scroll();
		}
	}

	public ImageView getMenuHandle(){
		return mMenuHandle;
	}
	
	public ImageView getMenuShadow(){
		return mMenuShadow;
	}
	
	public FrameLayout getMenuContentView(){
		return mFLMenuContent;
	}
	
	/**
	 * White text with a dark shadow on a transparent background stays readable over the GL image.
	 */
	public void createDebugTextView(Context context){
		mDebugTextView = new TextView(context);
		mDebugTextView.setText(context.getString(R.string.waiting_connect));
		mDebugTextView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mDebugTextView.setGravity(Gravity.LEFT | Gravity.TOP);
		mDebugTextView.setTextColor(Color.parseColor("#ffffffff"));
		mDebugTextView.setBackgroundColor(Color.parseColor("#00000000"));
		mDebugTextView.setTextSize(14);
		mDebugTextView.setShadowLayer(1.6f, 1.5f, 1.3f, Color.parseColor("#ff000000"));	
	}
	
	private int mMenuHeight;
	/**
	 * context must be an RtouchActivity; its content view is replaced by the inflated layout.
	 */
	public void complete(Context context, Handler handler) {

		mContext = context;
		mHandler = handler;

		//
		// Create a frame layout and set as content view.
		//

		mMainFrameLayout = (FrameLayout) View.inflate(context,
				R.layout.activity_rviewer, null);

		final RtouchActivity rviewer = (RtouchActivity) context;

		rviewer.setContentView(mMainFrameLayout);

		mGLViewLinearLayout = (LinearLayout) mMainFrameLayout
				.findViewById(R.id.linear_glview);
		mPadLinearLayout = (LinearLayout) mMainFrameLayout
				.findViewById(R.id.linear_TouchMode);
		mBackgroundIcon = (ImageView) mMainFrameLayout
				.findViewById(R.id.imgView_back_icon);

		//
		// All Buttons
		//

		mLLSideMenu = (LinearLayout) View.inflate(context, R.layout.right_menu2, null);
		// Create and set disable global touch event 
		mFLMenuContent = (FrameLayout)mLLSideMenu.findViewById(R.id.menu_content);
		// Returning true consumes every touch on the menu content, so none reaches the views below
		// it.
		mFLMenuContent.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		
		btn_back = (ImageView) mLLSideMenu
				.findViewById(R.id.btn_back);
		btn_home = (ImageView) mLLSideMenu
				.findViewById(R.id.btn_home);
		btn_recent = (ImageView) mLLSideMenu
				.findViewById(R.id.btn_recent);
		btn_connect = (ImageView) mLLSideMenu
				.findViewById(R.id.btn_connect);
		btn_vol_down = (ImageView) mLLSideMenu
				.findViewById(R.id.btn_vol_down);
		btn_vol_up = (ImageView) mLLSideMenu
				.findViewById(R.id.btn_vol_up);
		
		// Buttons start in the disconnected state.
		setDisableButtons();
		
		mRightSideMenu = (RightSideMenu) mLLSideMenu
				.findViewById(R.id.scroll_menubar);
		mMenuHandle = (ImageView)mLLSideMenu.findViewById(R.id.menu_handle);
		mMenuShadow = (ImageView)mLLSideMenu.findViewById(R.id.iv_menu_shadow);

		// Added last to the FrameLayout, so the menu draws above the GL and pad layouts.
		mMainFrameLayout.addView(mLLSideMenu);
		
		//
		// Init scroll width and handle height
		//
		
		mFLMenuContent.post(new Runnable() {
			
			@Override
			public void run() {
				// This runs after layout, when the width and height are known. Run directly in
				// complete(), they would be 0. SET_SIDE_MENU_OFFSET therefore arrives after
				// complete() returns.
				int menuWidth = mFLMenuContent.getWidth();
				int menuHeight = mFLMenuContent.getHeight();
				Log.d("Menu", "Real (Width,Height) : (" + menuWidth + ", " + menuHeight + ")");
				mMenuHeight = menuHeight;
				
				// The handle's listener needs the measured height, so it is set here and not in
				// complete().
				mMenuHandle.setOnTouchListener(new SideMenuHandleListener(mContext, mHandler, mLLSideMenu, mMenuHeight));
				
				// The measured width becomes how far the menu opens; until this runs, the menu has
				// no scroller.
				mRightSideMenu.init(menuWidth);
				
				// report the menu bar height
				Common.SendMessage(mHandler, Common.SET_SIDE_MENU_OFFSET, mMenuHeight, null);
			}
		});
		
	}

	/**
	 * isReCreated must be true only after an earlier call, because it removes views from the old
	 * frame. mGLView and mDebugTextView are detached first because a view that has a parent cannot
	 * be added again.
	 */
	public void createTouchLayout(Context context, float glSurfaceWidth, float glSurfaceHeight, boolean isReCreated) {

		mTouchWidth = glSurfaceWidth;
		mTouchHeight = glSurfaceHeight;

		if (isReCreated) {
			mGLViewFrameLayout.removeView(mGLView);
			mGLViewFrameLayout.removeView(mDebugTextView);
			mGLViewLinearLayout.removeAllViews();
			mGLViewFrameLayout = null;
			
		}
		
		mGLViewFrameLayout = new FrameLayout(context);
		mGLViewFrameLayout.setBackgroundColor(Color.GRAY);
		mGLViewFrameLayout.addView(mGLView);
		mGLViewFrameLayout.addView(mDebugTextView);

		// Width is rounded and height truncated, so 719.6 x 1279.6 gives 720 x 1279.
		mGLViewFrameLayout.setLayoutParams(new ViewGroup.LayoutParams(
				Math.round(glSurfaceWidth), (int) glSurfaceHeight));
		mGLViewLinearLayout.addView(mGLViewFrameLayout);
	}

	public void setDebugText(String s) {

		// Needs createDebugTextView to have run first.
		mDebugTextView.setText(s);
	}
}
