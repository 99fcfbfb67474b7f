/*
 * Connects the phone to a display server through native calls, mirrors the server's screen onto a
 * touch pad view, and forwards touch, soft key, volume and motion sensor input while playing the
 * server's audio stream. In onCreate, RenderThread asks the handler to build the views. It then
 * either checks the saved server address or starts discovery, and the discovery threads post their
 * results back to MainMessageHandler on the UI thread. When DO_CREATE_TOUCH_LAYOUT arrives, the
 * pad is sized to the server's aspect ratio and mirroring starts. isSetTVInfo, mIsMirroring,
 * mServerIP and mIsGyroOn are shared by the UI thread, RenderThread, ConnectionCheck and the
 * sensor callbacks. onPause tears down mirroring and the native channels, and onResume rebuilds
 * them only once a layout exists.
 */
package com.renvivo.RemoTouch.benq.rtouch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.renvivo.RemoTouch.benq.R;
import com.renvivo.RemoTouch.benq.cast.NativeEvent;
import com.renvivo.RemoTouch.benq.cast.NativeInit;
import com.renvivo.RemoTouch.benq.cast.NativePlayer;
import com.renvivo.RemoTouch.benq.cast.NativeSetup;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class RtouchActivity extends Activity
{
	public Context mContext;

	/* Threads */
	private RenderThread mRenderThread;
	private ConnectionCheck mConnectionCheck;
	public SendBroadcast mThreadSendBroadcast;
	public Receive mThreadReceive;
	public ServerDisplayInfo mThreadServerDisplayInfo;
	public MirrorSizeSetting mThreadMirrorSizeSetting = null;

	/* Handler */
	public MainMessageHandler mMainHandler;

	/* Value */
	public boolean mDoNotTransferTouchValue=false;
	/**
	 * Set by getIPFromExisting and sent by RenderThread as a message code, so any value stored
	 * here must match a case in MainMessageHandler.
	 */
	public int mCurrentError = Common.NO_ERROR;
	/**
	 * Filled from the saved file or from discovery results, and also used to build the audio
	 * stream URL when SoundPlay starts.
	 */
	public String mServerIP = null;
	/**
	 * Passed to NativeSetup.SetServerID in receiveServerInfo before the display info thread
	 * starts.
	 */
	public String mServerID = null;
	/**
	 * These two flags track whether each native channel is open, so openConnection and
	 * closeConnection act only on the channels that need it.
	 */
	public boolean mIsTouchConnected = false;
	public boolean mIsMirrorConnected = false;
	/**
	 * Start at 1.0 and are replaced by the fitted pad size in doCreateTouchLayout, which also
	 * passes them to the touch listener.
	 */
	public float mWidthClnt = 1.0f, mHeightClnt = 1.0f;
	/**
	 * doCreateTouchLayout divides by mHeightSvr to get the server aspect ratio, so both values
	 * must be non-zero by the time that method runs.
	 */
	public float mWidthSvr = 0.0f, mHeightSvr = 0.0f;
	public float mSoftKeyBackX = 0.0f, mSoftKeyBackY = 0.0f;
	public float mSoftKeyHomeX = 0.0f, mSoftKeyHomeY = 0.0f;
	public float mSoftKeyRecentX = 0.0f, mSoftKeyRecentY = 0.0f;
	public float mSoftKeyPosition = 0.0f;
	public float mSoftKeyHeight = 0.0f;
	public ProgressDialog mWaitDlgServerInfo = null;
	public ProgressDialog mWaitDlgFinding = null;

	/* System */
	public RviewerLayout mLayout;
	public RviewerHelper mHelper;
	public ServerSettings mSvrSettings;
	protected ConnectPageDialog mDlgConnectPage = null;
	protected ConnectPage mConnectPage = null;
	public ViewerSettings mViewerSettings;
	public GuideDialog mGuideDlg = null;
	/**
	 * Set after the first empty discovery result, so the next empty result shows the connect and
	 * guide dialogs instead of searching again.
	 */
	public boolean mIsScndSearch = false;

	/* State */
	private boolean isSetTVInfo = false;
	public boolean mIsGyroOn = false;
	private int mTouchPadW = 0;
	private int mTouchPadH = 0;
	private boolean isFirstConnection = true;
	private boolean mIsMirroring = false;
	/**
	 * Changed by SET_MIRROR_SIZE_COMPLETE and reset to high when the layout is recreated. Each
	 * displayIcon call reads it.
	 */
	private int mMirrorResolMode = Common.MIRROR_RESOL_MODE_HIGH; // default mirroring resolution mode

	/* Native */
	private native void jnisoundplayer(byte[] bytes,String url);
	private native void jnisoundstop(int mode);
	public NativePlayer tClient;

	/* Audio */
	private AudioTrack player; 
	static byte[] bytes=null;
	/**
	 * Volatile so the SoundPlay loop on its background thread sees onCancelled set it to 1.
	 */
	static volatile int stop=0;
	static int check=1;
	/**
	 * Latch for the debug toast in SEND_FPS: 1 means the toast may be shown, and 0 means it has
	 * already been shown for the current run of that size.
	 */
	static int check2=1;
	/**
	 * Volatile so a running task sees a newer task replace it and leaves its loop.
	 */
	private static volatile SoundPlay soundplay;
	/**
	 * Sizes both the shared audio byte buffer and the AudioTrack buffer.
	 */
	int minBufferSize;	

	/*Accelerometer*/
	private float x,y,z;
	private Sensor accSensor;
	private Sensor oriSensor;
	private Sensor gyroSensor;
	private SensorManager sensorManager;
	private SensorEventListener accL,oriL,gyroL;

	/**
	 * Loads the native library when the class is initialised, which happens before any native
	 * method of this class can be called.
	 */
	static
	{
		System.loadLibrary("rtspclient");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = RtouchActivity.this;
		
		/* Audio Setting */
		int SAMPLERATE = 48000;
		// Minimum buffer for 48 kHz, 16-bit stereo PCM, as reported by the platform.
		minBufferSize = AudioTrack.getMinBufferSize(SAMPLERATE,AudioFormat.CHANNEL_IN_STEREO,AudioFormat.ENCODING_PCM_16BIT);		
        player = new AudioTrack(AudioManager.STREAM_MUSIC,SAMPLERATE,AudioFormat.CHANNEL_OUT_STEREO,AudioFormat.ENCODING_PCM_16BIT, minBufferSize,AudioTrack.MODE_STREAM);


		// Native function initialize, All Variable
		NativeInit.OnLoad();
		// Created on the UI thread inside onCreate, so handleMessage always runs there. It must
		// exist before RenderThread and ConnectionCheck start.
		mMainHandler = new MainMessageHandler(this);
		mLayout = new RviewerLayout();
		mHelper = new RviewerHelper(this);

		mRenderThread = new RenderThread();
		mSvrSettings = new ServerSettings(RtouchActivity.this);
		mViewerSettings = new ViewerSettings(RtouchActivity.this);
		mConnectionCheck = new ConnectionCheck();

		// set status-bar visibility gone before initContentView
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		/* Gyro Sensor */
	    sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE); 
	    accSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	    oriSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
	    gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        accL=new accListener();
        oriL=new oriListener();
        gyroL=new gyroListener();

	    mConnectPage = new ConnectPage(RtouchActivity.this, mMainHandler);
		// Turns sleep mode off while the activity runs. onPause and onDestroy set it back on.
		mHelper.mPower.setSleepMode(RviewerHelper.OFF);
		
		// Registered here and unregistered in onDestroy. A screen-off broadcast dismisses the wait
		// dialogs and stops both search threads.
		IntentFilter offFilter = new IntentFilter("android.intent.action.SCREEN_OFF");
		registerReceiver(mBCRScreenOff, offFilter);
		// The threads start last because they use the handler, settings and connect page created
		// above.
		mRenderThread.start(); 
		mConnectionCheck.start();
		NativeSetup.SetDebugginOnOff(mSvrSettings.mDebugOn);
	}

	/**
	 * Does not call super, so the platform saves no view state for this activity.
	 */
	@Override
	protected void onSaveInstanceState( Bundle outState )
	{
		// do not need to do anything
	}

	/**
	 * Each dialog reference is kept after dismiss, so later calls dismiss the same dialogs again.
	 */
	public void releaseDialog()
	{
		if (mWaitDlgServerInfo != null) 
		{
			mWaitDlgServerInfo.dismiss();
		}
		if (mWaitDlgFinding != null) 
		{
			mWaitDlgFinding.dismiss();
		}
	}

	BroadcastReceiver mBCRScreenOff = new BroadcastReceiver() {

		public static final String ScreenOff = "android.intent.action.SCREEN_OFF";
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if (intent.getAction().equals(ScreenOff))
			{
				releaseDialog();
				interruptFindServerThread();
				interruptReceiveServerInfoThread();
			}
		}
	};

	private void unregisterBroadcast()
	{
		unregisterReceiver(mBCRScreenOff);
	}

	/**
	 * The touch channel closes first. For the mirror channel, stopMirroring sends its stop
	 * requests before NativeSetup.Close. Both flags are cleared, so a second call does nothing.
	 */
	public void closeConnection()
	{
		if (mIsTouchConnected)
		{
			NativeEvent.Close();
			mIsTouchConnected = false;
		}
		if (mIsMirrorConnected)
		{
			stopMirroring();
			NativeSetup.Close();
			mIsMirrorConnected = false;
		}
	}
	
	/**
	 * Each flag is set to the result of Open, so a channel that failed to open is retried on the
	 * next call, while an open one is left alone.
	 */
	public void openConnection()
	{
		
		if (!mIsTouchConnected)
		{
			if (!NativeEvent.Open())
			{
				mIsTouchConnected = false;
			}
			else
			{
				mIsTouchConnected = true;
			}
		}
		if (!mIsMirrorConnected)
		{
			if (!NativeSetup.Open())
			{
				mIsMirrorConnected = false;
			}
			else
			{
				mIsMirrorConnected = true;
			}
		}
	}

	/**
	 * Stops mirroring and closes the channels, restores sleep mode, then force-kills the process
	 * as the last step.
	 */
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();

		unregisterBroadcast();
		if(isSetTVInfo)
			stopMirroring();
		
		closeConnection(); 
		// Undoes setSleepMode(OFF) from onCreate before the process is killed.
		mHelper.mPower.setSleepMode(RviewerHelper.ON);
		mHelper.mKiller.forceKill();
	}

	/**
	 * Search threads are interrupted and mirroring is stopped before the native channels close.
	 * The sensor listeners are removed so no events reach the native side while paused.
	 */
	@Override
	protected void onPause() 
	{
		super.onPause();

		releaseDialog();
		interruptFindServerThread();
		interruptReceiveServerInfoThread();
		if(isSetTVInfo)
			stopMirroring();
		
		closeConnection(); 

		mHelper.mPower.setSleepMode(RviewerHelper.ON);
		sensorManager.unregisterListener(accL);
		sensorManager.unregisterListener(oriL);
		sensorManager.unregisterListener(gyroL);
	}

	/**
	 * The else covers only the scrollMenuBar call, so the three sensor registrations below run on
	 * every resume.
	 */
	@Override
	protected void onResume() 
	{
		super.onResume();

		if(isSetTVInfo)
		{
            // Reopens the channels closed in onPause, asks the server for a frame, reapplies the
            // debug flag and restarts mirroring with the existing layout.
            openConnection();
			NativeSetup.RequestShootMe();
			NativeSetup.SetDebugginOnOff(mSvrSettings.mDebugOn);
			startMirroring();
		}
		else
			mLayout.scrollMenuBar(true);
		    sensorManager.registerListener(accL, accSensor, SensorManager.SENSOR_DELAY_GAME);
		    sensorManager.registerListener(oriL, oriSensor, SensorManager.SENSOR_DELAY_GAME);
            sensorManager.registerListener(gyroL, gyroSensor, SensorManager.SENSOR_DELAY_GAME);
	}

	public boolean getIPFromExisting()
	{
		// Returns true only when the first line of the saved file is non-empty, after opening the
		// connection to that address. A missing or unreadable file or an empty line leaves
		// ERROR_NO_SERVER_IP_INFO in mCurrentError, which RenderThread sends as the message code.
		boolean doFindServer = false;
		// The path is the directory resource followed by the file name resource.
		String filename = getString(R.string.server_info_filedir) + getString(R.string.server_info_filename);

		File svrInfoFile = new File(filename);
		if(!svrInfoFile.exists())
			mCurrentError = Common.ERROR_NO_SERVER_IP_INFO;
		else
		{
			try 
			{
				FileReader fr = new FileReader(filename);
				BufferedReader br = new BufferedReader(fr);

				try 
				{                     
					mServerIP = br.readLine();
					// readLine returns null for an empty file, and that case is handled the same
					// way as a blank first line.
					if(mServerIP == null || mServerIP.equals(""))
					{
						mCurrentError = Common.ERROR_NO_SERVER_IP_INFO;
						fr.close();
						br.close();
						return (doFindServer);
					}
				}
				catch (IOException e) 
				{
					mCurrentError = Common.ERROR_NO_SERVER_IP_INFO;
					fr.close();
					br.close();
					return (doFindServer);
				}
				fr.close();
				br.close();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				mCurrentError = Common.ERROR_NO_SERVER_IP_INFO;
				return (doFindServer);
			}
			// The channels are opened only after a non-empty address has been read.
			openConnection();
			doFindServer = true;
		}
		return (doFindServer);
	}

	/**
	 * Clears both connection flags without closing anything, then starts a new sender and receiver
	 * pair. Cancelling the wait dialog interrupts both of them.
	 */
	public void findServer()
	{
		mIsTouchConnected = false;
		mIsMirrorConnected = false;

		mWaitDlgFinding = ProgressDialog.show(this, "", getString(R.string.wait2), true);
		mWaitDlgFinding.setCancelable(true);
		mWaitDlgFinding.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				interruptFindServerThread();
			}
		});

		// A new thread object is created on every call, so isAlive is false and start always runs.
		mThreadSendBroadcast = new SendBroadcast(RtouchActivity.this, mMainHandler);
		if (!mThreadSendBroadcast.isAlive())
		{
			mThreadSendBroadcast.start();
		}

		//Receive 
		mThreadReceive = new Receive(RtouchActivity.this, mMainHandler);
		if (!mThreadReceive.isAlive())
			mThreadReceive.start();
	}

	public void showConnectDialog(boolean dataClear)
	{
		mDlgConnectPage = new ConnectPageDialog(RtouchActivity.this, mMainHandler, mConnectPage, dataClear);
		mDlgConnectPage.show();
	}

	/**
	 * Interrupts only threads that are still alive, but refreshes the icon with the true flag
	 * every time, as the other failure paths do.
	 */
	public void interruptFindServerThread()
	{
		if ( (mThreadSendBroadcast != null) && mThreadSendBroadcast.isAlive())
			mThreadSendBroadcast.interrupt();

		if ( (mThreadReceive != null) && mThreadReceive.isAlive())
			mThreadReceive.interrupt();

		if(mLayout!=null)
			mLayout.displayIcon(mMirrorResolMode, true);
	}

	/**
	 * The server ID is handed to the native side before the display info thread starts. Cancelling
	 * the wait dialog interrupts that thread.
	 */
	public void receiveServerInfo()
	{
		NativeSetup.SetServerID(mServerID);
		mWaitDlgServerInfo = ProgressDialog.show(this, null, null, true);
		mWaitDlgServerInfo.setCancelable(true);
		mWaitDlgServerInfo.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				interruptReceiveServerInfoThread();
			}
		});
		mWaitDlgServerInfo.setContentView(R.layout.wait_dialog);
		mLayout.getGLViewLinearLayout().setBackgroundResource(0);

		// Receive server display info
		mThreadServerDisplayInfo = new ServerDisplayInfo(RtouchActivity.this);
		if (!mThreadServerDisplayInfo.isAlive())
		{
			mThreadServerDisplayInfo.start();
		}
	}

	/**
	 * The icon is refreshed only when a live thread was actually interrupted.
	 */
	public void interruptReceiveServerInfoThread()
	{
		if ( (mThreadServerDisplayInfo != null) && mThreadServerDisplayInfo.isAlive())
		{
			mThreadServerDisplayInfo.interrupt();
			mLayout.displayIcon(mMirrorResolMode, true);
		}
	}

	/**
	 * A ready server is connected at once. Otherwise the user is asked first: yes follows the same
	 * path as ready, and no only refreshes the icon.
	 */
	public void connectAccordingToServerStatus(String svrIP, String svrID, int svrStatus)
	{
		mServerID = svrID;
		mServerIP = svrIP;
		mConnectPage.writeFileServerIP(mServerIP);
		if (svrStatus == Common.SERVER_STATUS_READY)
		{
			if (mDlgConnectPage != null)
			{
				mDlgConnectPage.dismiss();
			}

			receiveServerInfo();
		}
		// IF SERVER IS ALREADY IN USE BY ANOTHER USER
		else 
		{
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.app_name))
			.setMessage(getString(R.string.other_user_connected))
			.setPositiveButton(getString(R.string.yes),
					new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					if (mDlgConnectPage != null)
					{
						mDlgConnectPage.dismiss();
					}

					receiveServerInfo();
				}
			})
			.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					mLayout.displayIcon(mMirrorResolMode, true);
				}
			})
			.show();
		}
	}

	public boolean doCreateTouchLayout()
	{
		// Called from DO_CREATE_TOUCH_LAYOUT on the handler's thread, these two requests and their
		// sleeps block that thread for about 1.03 s.
		NativeSetup.RequestShootMe();
		try
		{
			Thread.sleep(30);
		} catch(InterruptedException e)
		{
			e.printStackTrace();
		}

		NativeSetup.RequestShootMe();

		try
		{
			Thread.sleep(1000);
		} catch(InterruptedException e)
		{
			e.printStackTrace();
		}

		// A second build on an existing layout counts as a recreate and resets the resolution mode
		// before the size request is sent.
		boolean isReCreated = false;
		
		if (isSetTVInfo)
		{
			isReCreated = true;
			mMirrorResolMode = Common.MIRROR_RESOL_MODE_HIGH; // reset to the default mode when recreating
		}

		NativeSetup.RequestMirroringJpegQuality(mSvrSettings.mJpgQuality);
		setMirroringSize(mMirrorResolMode);
		
		// Fits the server aspect ratio inside the pad. A 1920x1080 server (ratio 1.778) on a
		// 1000x800 pad (ratio 1.25) keeps width 1000 and sets height to 1000/1.778 = 562.5. A
		// 1080x1920 server (ratio 0.5625) on the same pad keeps height 800 and sets width to
		// 800*0.5625 = 450.
		float adjustedSvrW = mWidthSvr;
		float adjustedSvrH = mHeightSvr;
		
		float svrRatio = adjustedSvrW/adjustedSvrH;
		float clntRatio = (float)mTouchPadW / mTouchPadH;

		float glViewWidth = mTouchPadW, glViewHeight = mTouchPadH;
		
		if(svrRatio>clntRatio) 
			glViewHeight=mTouchPadW/svrRatio;
		else 
			glViewWidth=mTouchPadH*svrRatio;

		mLayout.createTouchLayout(RtouchActivity.this, glViewWidth, glViewHeight, isReCreated);
		
		// The fitted size becomes the client size, so the touch listener and the debug text use
		// the view's size rather than the pad's.
		mWidthClnt = glViewWidth;
		mHeightClnt = glViewHeight;
		
		mLayout.getGLViewLinearLayout().setOnTouchListener(new TouchPadListener(mWidthClnt, mHeightClnt));

		// Set before startMirroring so ConnectionCheck, onPause and onResume treat the session as
		// established.
		isSetTVInfo = true;

		startMirroring();
		mLayout.displayIcon(mMirrorResolMode, false);
		mLayout.setSizeButtonActivation(mMirrorResolMode);

		mLayout.scrollMenuBar(false);

		checkGyro();

		return true;
	}

	/**
	 * Sends the same event twice, with the last argument 0 and then 1.
	 */
	public void SendTouchInputForSoftKey(int id, int action, float x, float y, int index, int count)
	{
		NativeEvent.TouchInput(id, action, x, y, index, count, 0);
		NativeEvent.TouchInput(id, action, x, y, index, count, 1);
	}

	/**
	 * Any type other than back, home or recent is ignored.
	 */
	public void softKeyTouch(int type)
	{
		if(type==Common.SOFT_KEY_BACK)	
			NativeSetup.RequestSoftKeyBack();
		else if(type==Common.SOFT_KEY_HOME)	
			NativeSetup.RequestSoftKeyHome();
		else if(type==Common.SOFT_KEY_RECENT)	
			NativeSetup.RequestSoftKeyRecent();
	}

	/**
	 * Uses the saved offset from the viewer settings, and does nothing when that offset is 0. With
	 * a saved offset of 120 and a current handle margin of 80, the difference is 40, so the menu
	 * content and shadow margins each grow by 40 and move with the handle.
	 */
	public void setSideMenuOffset(int menuHandleOffset)
	{
		if(mViewerSettings.mMenuHandleOffset != 0)
		{
			ViewGroup.MarginLayoutParams handleParams = (ViewGroup.MarginLayoutParams) mLayout.getMenuHandle().getLayoutParams();
			int beforeAfter = mViewerSettings.mMenuHandleOffset - handleParams.topMargin;
			handleParams.topMargin = mViewerSettings.mMenuHandleOffset;
			mLayout.getMenuHandle().setLayoutParams(handleParams);

			ViewGroup.MarginLayoutParams menuParams = (ViewGroup.MarginLayoutParams) mLayout.getMenuContentView().getLayoutParams();
			menuParams.topMargin += beforeAfter;
			mLayout.getMenuContentView().setLayoutParams(menuParams);

			ViewGroup.MarginLayoutParams shadowParams = (ViewGroup.MarginLayoutParams) mLayout.getMenuShadow().getLayoutParams();
			shadowParams.topMargin += beforeAfter;
			mLayout.getMenuShadow().setLayoutParams(shadowParams);
		}
	}

	/**
	 * Runs on the UI thread through message 0 from RenderThread. The pad size is read in a posted
	 * runnable so it is taken after layout, and doCreateTouchLayout later relies on those sizes.
	 */
	public void ViewSurface()
	{
		// Practical contents
		mLayout.createGLView(RtouchActivity.this);
		mLayout.createDebugTextView(RtouchActivity.this);
		mLayout.complete(RtouchActivity.this, mMainHandler);

		// store the touch pad size once it is laid out
		mLayout.getPadLinearLayout().post(new Runnable()
		{
			public void run() 
			{
				mTouchPadW = mLayout.getPadLinearLayout().getWidth();
				mTouchPadH = mLayout.getPadLinearLayout().getHeight();
			}
		});
		
		mLayout.getImageButton(R.id.btn_back).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				softKeyTouch(Common.SOFT_KEY_BACK);
			}
		});

		mLayout.getImageButton(R.id.btn_home).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				softKeyTouch(Common.SOFT_KEY_HOME);
			}
		});

		mLayout.getImageButton(R.id.btn_recent).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				softKeyTouch(Common.SOFT_KEY_RECENT);
			}
		});

		mLayout.getImageButton(R.id.btn_connect).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				showConnectDialog(true);
			}
		});

		mLayout.getImageButton(R.id.btn_vol_down).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				NativeSetup.RequestVolumeDown();
			} 
		});

		mLayout.getImageButton(R.id.btn_vol_up).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				NativeSetup.RequestVolumeUp();
			} 
		});
	}

	/**
	 * Holds the activity through a weak reference so queued messages do not keep it alive. Every
	 * case reads and writes the activity's fields on the UI thread.
	 */
	static class MainMessageHandler extends Handler
	{
		WeakReference<RtouchActivity> mRviewerActivity;
		MainMessageHandler(RtouchActivity mRviewerActivityRef)
		{
			mRviewerActivity = new WeakReference<RtouchActivity>(mRviewerActivityRef);
		}

		public void handleMessage(Message msg)
		{
			RtouchActivity theMain = mRviewerActivity.get();
			switch (msg.what)
			{
			// Sent by RenderThread to build the views before server lookup.
			case 0:
				theMain.ViewSurface();
				break;

			// debug mode, client fps check
			case RviewerHelper.SEND_FPS:
				int[] infoArr = NativeSetup.GetDebugInfo();
				if(theMain.mSvrSettings.mDebugOn)
				{
					int packetCnt = infoArr[17];
					int packetLossCnt = infoArr[18];
					// With 5 lost out of 200 packets this gives 2.5 percent, cast down to 2. When
					// packetCnt is 0 the float division does not throw: 0 lost gives NaN, which
					// casts to 0, and any positive loss gives Integer.MAX_VALUE.
					int packetLoss = (int)(((float)packetLossCnt / packetCnt)*100);

					theMain.mLayout.setDebugText(" [CLIENT INFO]" 
							+ "\n    fps=" + msg.obj
							+ ", w=" + theMain.mWidthClnt + ", h=" + theMain.mHeightClnt
							+ "\n [SERVER INFO]"
							+ "\n    fps=" + infoArr[0]
							+ ", w=" + infoArr[7]+ ", h=" + infoArr[8]
							+ ", frm=" + infoArr[1]
							+ "\n    cel_len=" + infoArr[2] + ", cel_cnt=" + infoArr[3]
							+ ", state=" + String.format("0x%08x", infoArr[11]) 
							+ "\n [BENCHMARK]" 
							+ "\n    cap=" + infoArr[4] + " ms, enc=" + infoArr[5] + " ms, net=" + infoArr[6] + " ms"
							+ "\n    reponse=" + infoArr[9] + " ms"
							+ "\n    s/f=" + infoArr[10]
							+ "\n [EXTRA]" 
							+ "\n    id=" + infoArr[12] + " " + infoArr[13] + " " + infoArr[14] + " " + infoArr[15]
							+ "\n [LOSS]"
							+ "\n    frm=" + infoArr[16] + "%"
							+ "\n    pkt=" + packetLossCnt + "/" + packetCnt + "(" + packetLoss + "%)");
					
					// The bad-network toast shows once when the server reports a 256 by 144 size.
					// check2 is reset only after a different size is seen, so the toast can show
					// again after that.
					if(infoArr[7]==256&&infoArr[8]==144)
					{
						if(check2==1)
						{
							Toast.makeText(theMain, theMain.getString(R.string.bad_network), Toast.LENGTH_SHORT).show();
							check2=0;
						}
					}		
					else
						check2=1;				
				}
				else
				{
					theMain.mLayout.setDebugText(" ");
				}
				break;
				
			// RenderThread sends this code when no saved address is usable, which starts
			// discovery.
			case Common.ERROR_NO_SERVER_IP_INFO:
				theMain.findServer();
				break;
				
			// isFirstConnection is cleared before the layout is built, so later empty or multiple
			// discovery results no longer open dialogs the first-time way.
			case Common.DO_CREATE_TOUCH_LAYOUT:
				if (theMain.mWaitDlgServerInfo != null)
				{
					theMain.mWaitDlgServerInfo.dismiss();
				}
				theMain.isFirstConnection = false;
				theMain.doCreateTouchLayout();
				theMain.mLayout.setEnableButtons();
				break;
				
			case Common.SHOW_TOAST:
				// A no-response error and a delay both stop mirroring, block touch input and
				// disable the buttons, but only the no-response case shows a toast. Resuming
				// reverses all of these. Any other arg1 only shows the text when there is one.
				if(msg.arg1==Common.NO_RESPONSE_FROM_SERVER)
				{
					Toast.makeText(theMain, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					theMain.setMirroringStatus(false);
					theMain.mDoNotTransferTouchValue = true;
					theMain.mLayout.displayIcon(theMain.mMirrorResolMode, true);
					theMain.mLayout.setDisableButtons();
				}
				else if(msg.arg1==Common.MIRRORING_STILL_BEING_DELAYED)
				{
					theMain.setMirroringStatus(false);
					theMain.mDoNotTransferTouchValue = true;
					theMain.mLayout.displayIcon(theMain.mMirrorResolMode, true);
					theMain.mLayout.setDisableButtons();
				}
				else if(msg.arg1==Common.MIRRORING_RESUMED)
				{
					Toast.makeText(theMain, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					theMain.setMirroringStatus(true);
					theMain.mDoNotTransferTouchValue = false;
					theMain.mLayout.displayIcon(theMain.mMirrorResolMode, false);
					theMain.mLayout.setEnableButtons();
				}
				else
				{
					if(msg.obj!=null)
						Toast.makeText(theMain, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				}
				break;

			// arg1 and the text are stored in the connect page, and the dialog list is refreshed
			// if the dialog exists.
			case Common.ADD_SERVER_LIST:
				theMain.mConnectPage.addInfo(msg.arg1, msg.obj.toString());
				if (theMain.mDlgConnectPage != null)
				{
					theMain.mDlgConnectPage.updateList();
				}
				break;

			case Common.SERVER_IP_RECEIVE_DONE:
				if (theMain.mWaitDlgFinding != null)
				{
					theMain.mWaitDlgFinding.dismiss();
				}
				int serverCnt = theMain.mConnectPage.getServerCount();

				// Exactly one server connects at once. None starts a second search on a first
				// connection, then shows help the next time. Several servers open the selection
				// dialog only the first time.
				if(serverCnt == 1) // if just 1 server exist
				{
					theMain.connectAccordingToServerStatus(theMain.mConnectPage.getServerIP(0), theMain.mConnectPage.getID(0), theMain.mConnectPage.getStatus(0));
				}
				else if(serverCnt == 0) // no server detected
				{
					if (theMain.isFirstConnection)
					{
						// second search already done
						if(theMain.mIsScndSearch)
						{
							theMain.mLayout.setDisableButtons();
							theMain.mLayout.scrollMenuBar(true);
							
							if (theMain.mDlgConnectPage == null)
								theMain.showConnectDialog(true);
								
							theMain.mGuideDlg = new GuideDialog(theMain);
							theMain.mGuideDlg.show();

							Toast.makeText(theMain, theMain.getString(R.string.server_not_detected), Toast.LENGTH_SHORT).show();

							theMain.mLayout.displayIcon(theMain.mMirrorResolMode, true);
						}
						else
						{
							Toast.makeText(theMain, theMain.getString(R.string.redetect), Toast.LENGTH_SHORT).show();
							theMain.findServer();

							theMain.mIsScndSearch = true;
						}
					}
					else
					{
						Toast.makeText(theMain, theMain.getString(R.string.server_not_detected), Toast.LENGTH_SHORT).show();
						theMain.mLayout.displayIcon(theMain.mMirrorResolMode, true);
					}
				}
				else // if multiple servers exist
				{
					// open connect dialog ONLY first time
					if (theMain.isFirstConnection)
					{
						if (theMain.mDlgConnectPage == null)
						{
							theMain.showConnectDialog(false);
							theMain.mDlgConnectPage.updateList();
						}
						theMain.isFirstConnection = false;
					}
				}
				break;

			// obj must hold the address and ID separated by a slash. Without a slash, index 1
			// throws ArrayIndexOutOfBoundsException.
			case Common.DO_CONNECTION:
				String svrIP = msg.obj.toString().split("/")[0];
				String svrID = msg.obj.toString().split("/")[1];
				theMain.connectAccordingToServerStatus(svrIP, svrID, msg.arg1);
				break;

			case Common.PRINT_MESSAGE:
				if (theMain.mSvrSettings.mDebugOn)
					Log.d("Message", msg.obj.toString());
				break;

			// Reuses the stored address and takes the ID from the message.
			case Common.DO_RECEIVE_SERVER_INFO:
				theMain.connectAccordingToServerStatus(theMain.mServerIP, msg.obj.toString(), msg.arg1);
				break;
				
			// Setup
			case Common.DO_SAVE_MENUBAR_HANDLE_OFFSET:
				theMain.mViewerSettings.mMenuHandleOffset = msg.arg1; // save offset
				theMain.mViewerSettings.writeViewerSettings(msg.arg1);
				break;
				
			// For Gyro Sensor
			case Common.DO_GYRO_ON_OFF:
				// Only the value 16 turns gyro forwarding on, and even then only while mirroring
				// is active.
				if(msg.arg1==16)
				{
					if(theMain.mIsMirroring)
					{
						theMain.mIsGyroOn=true;
					}
					else
						theMain.mIsGyroOn=false;
				}
				else
				{
					theMain.mIsGyroOn=false;
				}
				break;

			case Common.SET_MIRROR_SIZE_COMPLETE:
				theMain.mMirrorResolMode = msg.arg1;
				theMain.mLayout.displayIcon(theMain.mMirrorResolMode, false);
				theMain.mLayout.setSizeButtonActivation(msg.arg1);
				break;

			// set side menu icon offset
			case Common.SET_SIDE_MENU_OFFSET:
				theMain.setSideMenuOffset(msg.arg1);
				break;
					
			// Shows the connect and guide dialogs only on a first connection. In every case it
			// clears isSetTVInfo, so onResume and ConnectionCheck stop treating the session as
			// established.
			case Common.ERROR_NO_INFO_ACK:
				if (theMain.isFirstConnection)
				{
					if (theMain.mDlgConnectPage == null)
						theMain.showConnectDialog(true);
						
					theMain.mGuideDlg = new GuideDialog(theMain);
					theMain.mGuideDlg.show();
				}
				theMain.isSetTVInfo = false;
				theMain.isFirstConnection = false;
				theMain.mLayout.setDisableButtons();
				theMain.mLayout.scrollMenuBar(true);
				if(theMain.mWaitDlgServerInfo!=null)
					theMain.mWaitDlgServerInfo.dismiss();
				Toast.makeText(theMain, theMain.getString(R.string.server_not_connected), Toast.LENGTH_SHORT).show();
				theMain.mLayout.displayIcon(theMain.mMirrorResolMode, true);
				break;
				
			default:
				break;
			}
		}
	};

	/**
	 * Runs once per start and does nothing once a layout exists. Message 0 is queued before the
	 * file is read, so the views are built on the UI thread while the lookup goes on.
	 */
	class RenderThread extends Thread implements Runnable // Create View, Find Server, go Handler
	{
		@Override
		public void run()
		{
			super.run();
	
			if (!isSetTVInfo)
			{
				mMainHandler.sendEmptyMessage(0);

				if (getIPFromExisting())
				{
					try
					{
						// Waits half a second after opening the channels before checking whether
						// the saved server answers.
						Thread.sleep(500);
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					AreYouAlive checkServer = new AreYouAlive(mContext, mMainHandler, mServerIP);
					checkServer.searching();          
				}
				else
				{
					isFirstConnection = true;
					// isFirstConnection is set again so the handler treats the result as a first
					// connection.
					mMainHandler.sendEmptyMessage(mCurrentError);
				}
			}
		}
	}

	// notify that the network is bad when frame loss stays high
	class ConnectionCheck extends Thread implements Runnable
	{  
		/**
		 * lossCheck counts consecutive checks with frame loss above 30. After ten in a row it
		 * posts one toast and resets, so the next toast needs another ten bad checks.
		 */
		private int lossCheck=0;
		private int frameLoss=0;
		private long t_start=0;
		private long t_end=0;
		private float dt=0;
	
		@Override
		public void run()
		{
			super.run();
			
			while(true)
			{
				// t_start is reset only after a check has cleared dt, so dt measures the time
				// since the last check, including idle seconds while not mirroring.
				if(dt==0)
					t_start= System.currentTimeMillis();
				
				try    
				{
					Thread.sleep(1000);
				}    
				catch(InterruptedException e)    
				{
					// An interrupt is caught and the loop keeps going, so interrupting this thread
					// does not stop it.
					e.printStackTrace();
				}
				
				if (isSetTVInfo&& mIsMirroring )
				{
					t_end = System.currentTimeMillis();
					dt=(t_end-t_start)*0.001f;
					
					if(dt>=1)
					{
						dt=0;
						
						NativeSetup.RequestConnectionCheck((int)SystemClock.uptimeMillis());
						frameLoss = NativeSetup.GetFrameLoss();
	
						if(frameLoss>30)
							lossCheck++;
						else
							lossCheck=0;
						
						if(lossCheck==10)
						{
							lossCheck=0;
							// arg1 is 0, so SHOW_TOAST only shows this text as a toast and leaves
							// the mirroring state alone. Sending it to the front of the queue puts
							// it ahead of pending messages.
							Message msg = mMainHandler.obtainMessage();
							msg.what = Common.SHOW_TOAST;
							msg.arg1 = 0;
							msg.obj = getString(R.string.bad_network);
							mMainHandler.sendMessageAtFrontOfQueue(msg);
						}
					}
				}
			}
		}
	}

	/**
	 * Acts only when the status changes. Turning mirroring on starts audio and reads the gyro
	 * status only when the screen is on and unlocked. Turning it off stops the current audio task
	 * and gyro forwarding.
	 */
	public void setMirroringStatus(boolean status)
	{
		if (mIsMirroring != status)
		{
			mIsMirroring = status;
			 
									
			if(mIsMirroring)
			{	
				PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
				boolean isScreenOn = pm.isScreenOn();
				KeyguardManager km = (KeyguardManager) this.getSystemService(KEYGUARD_SERVICE);
				
				
				if (isScreenOn &&  !(km.inKeyguardRestrictedInputMode())) //screen Unlock!
				{					
					Log.d("sound play","sound on");
					// stop is cleared before the new task is stored, so its loop can run, and an
					// older task leaves its loop because soundplay no longer points to it.
					stop=0;
					soundplay =new SoundPlay();
					soundplay.execute();
					checkGyro();
				}
			}
			else
			{
                	Log.d("sound play","sound off");
					if (soundplay != null)
						soundplay.onCancelled();
				pauseGyro();
			}
		}
	}
	/**
	 * Each run loops until the static stop flag is 1 or a newer run has taken its place. Every
	 * pass calls jnisoundstop(0) and then jnisoundplayer on the same buffer and URL. The buffer and
	 * flag are static, so every instance of the activity shares them.
	 */
	public class SoundPlay extends AsyncTask
	{
		@Override
		protected Object doInBackground(Object... params)
		{
			if (bytes==null)
			{
				bytes = new byte[minBufferSize];
			}
			// The URL is built once from the address at the moment the task starts. A later change
			// to mServerIP does not affect a running task.
			String url= "rtsp://"+mServerIP+":8555/aacAudioTest";
			while(stop!=1 && soundplay==this)
			{
				jnisoundstop(0);
			jnisoundplayer(bytes,url);
			}
			return null;
		}
		@Override
		protected void onCancelled()
		{
			// Setting the shared flag ends the loop of any running task, not just this one.
			stop=1;
			 jnisoundstop(1);
			super.onCancelled();
		}
		
	}

	/**
	 * The status is changed first so audio and gyro stop. The stop request is sent three times,
	 * and touch forwarding is blocked.
	 */
	public void stopMirroring()
	{
		setMirroringStatus(false);
		for(int i = 0; i < 3; ++i)
			NativeSetup.RequestMirroringStop();
		mDoNotTransferTouchValue = true;
	}

	/**
	 * Sends the start request three times, lets touch through, then updates status and icon.
	 */
	public void startMirroring()
	{
		// send the start request three times
		for(int i = 0; i < 3; ++i)
			NativeSetup.RequestMirroringStart();

		mDoNotTransferTouchValue = false;
       
        setMirroringStatus(true);
		mLayout.displayIcon(mMirrorResolMode, false);
	}

	/**
	 * Any running size thread is interrupted and a new one is always started. The handler's
	 * SET_MIRROR_SIZE_COMPLETE case is where mMirrorResolMode gets updated.
	 */
	public void setMirroringSize(int mirrorSizeMode)
	{
		if(mThreadMirrorSizeSetting != null && mThreadMirrorSizeSetting.isAlive())
		{
			mThreadMirrorSizeSetting.interrupt();
		}

		mThreadMirrorSizeSetting = new MirrorSizeSetting(mMainHandler, mirrorSizeMode);

		if (!mThreadMirrorSizeSetting.isAlive())
		{
			mThreadMirrorSizeSetting.start();
		}
	}

	/**
	 * Uses the same value 16 as DO_GYRO_ON_OFF but does not check whether mirroring is active.
	 */
	public void checkGyro()
	{
		if(NativeSetup.GetGyroEnableStatus()==16)
		{
			mIsGyroOn = true;
		}
		else
		{
			mIsGyroOn = false;
		}
	}

	public void pauseGyro()
	{
		if (mIsGyroOn)
		{
			mIsGyroOn=false;
		}
	}

	/**
	 * The listeners for the accelerometer, orientation sensor and gyroscope check the event's
	 * sensor type and mIsGyroOn, then forward the three values under their own native type code.
	 */
	private class accListener implements SensorEventListener
	{
		public void onAccuracyChanged(Sensor sensor, int accuracy){ }
		public void onSensorChanged(SensorEvent event)
		{
		    // Events are forwarded only while mIsGyroOn is set. The first argument tells the
		    // native side which sensor this is: SENSOR_TYPE_ACC here.
		    if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER&&mIsGyroOn==true)
		    {   
		    	NativeEvent.SensorInput(Common.SENSOR_TYPE_ACC, event.values[0], event.values[1], event.values[2]);
		    }
		}
	}
	
	private class oriListener implements SensorEventListener
	{
		public void onAccuracyChanged(Sensor sensor, int accuracy){ }
		public void onSensorChanged(SensorEvent event)
		{
		    if (event.sensor.getType() == Sensor.TYPE_ORIENTATION&&mIsGyroOn==true)
		    {   
		    	NativeEvent.SensorInput(Common.SENSOR_TYPE_ORI, event.values[0], event.values[1], event.values[2]);
		    }
		}
	}
	private class gyroListener implements SensorEventListener
	{
		public void onAccuracyChanged(Sensor sensor, int accuracy){ }
		public void onSensorChanged(SensorEvent event)
		{
		    if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE&&mIsGyroOn==true)
		    {   
		    	NativeEvent.SensorInput(Common.SENSOR_TYPE_GYRO, event.values[0], event.values[1], event.values[2]);
		    }
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch(keyCode)
		{
		// Back is consumed and opens an exit prompt. Yes calls finish, which leads to onDestroy
		// and its force kill.
		case KeyEvent.KEYCODE_BACK:
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.app_name))
			.setMessage(getString(R.string.exit))
			.setPositiveButton(getString(R.string.yes),
					new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					finish();
				}
			})
			.setNegativeButton(getString(R.string.no), null)
			.show();
			return true;
		}
		// super.onKeyDown receives every other key.
		return super.onKeyDown(keyCode, event);
	}
}
