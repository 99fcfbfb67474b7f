/*
 * Paces a GLSurfaceView whose drawing is done by NativePlayer, and relays native status to the
 * activity's mMainHandler. onSurfaceCreated sets the NPOT texture flag and creates the native
 * player at the view's size, and onSurfaceChanged resizes it. Each onDrawFrame waits, renders
 * once, then posts toast, FPS and gyro-change messages. The GL thread only posts Messages, so all
 * UI work happens on the handler's thread.
 */
package com.renvivo.RemoTouch.benq.rtouch;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.renvivo.RemoTouch.benq.R;
import com.renvivo.RemoTouch.benq.cast.NativePlayer;
import com.renvivo.RemoTouch.benq.cast.NativeSetup;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class RviewerRenderer implements GLSurfaceView.Renderer {

    /**
     * Static, so each new renderer replaces the activity seen by every instance; the constructor
     * casts the context, so it must be an RtouchActivity.
     */
    static RtouchActivity mContext=null;

    public long mFrameTime = 0;
    public float mFrameInterval = 0;
    public float mAlpha = 1.0f;

    private static final int FPS = 15;
    /**
     * Integer division gives 66 ms, the least time that must build up before a frame renders.
     */
    private static final int FRAME_TIME = 1000 / FPS;
    private long frameStartTime = 0,
            frameTime = 0;

    public int mGyroInfo = 0;

    public RviewerRenderer(Context context) {
        mContext = (RtouchActivity)context;
    }

    public void release() {
    }

    public void onDrawFrame(GL10 gl) {
        try {
            Thread.sleep(64);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // frameTime also counts the 64 ms sleep and the previous render, because frameStartTime
        // was set at the end of the last wait, so one 8 ms pass usually pushes it past 66 ms. On
        // the first frame frameStartTime is 0, so the first difference is the whole wall-clock
        // time and the loop ends after one pass.
        do {
            try {
                Thread.sleep(8);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            long now = SystemClock.uptimeMillis();
            // Seconds since the previous pass, capped at 50 ms: an 80 ms gap gives 0.05f.
            mFrameInterval = 0.001f * Math.min(50, (now - mFrameTime));
            mFrameTime = now;

            long nowMillis = System.currentTimeMillis();
            frameTime += nowMillis - frameStartTime;
            frameStartTime = nowMillis;
        } while(frameTime <= FRAME_TIME);

        frameTime = 0;

        // Only codes 0, 2 and 3 post a toast, and any other code posts nothing. They go to the
        // front of the queue, so they are handled before pending FPS updates.
        int code = NativePlayer.Render();
        if (code == 0) // no response
        {
            Message msg = mContext.mMainHandler.obtainMessage();
            msg.what= Common.SHOW_TOAST;
            msg.arg1= Common.NO_RESPONSE_FROM_SERVER;
            msg.obj=mContext.getString(R.string.no_response);
            mContext.mMainHandler.sendMessageAtFrontOfQueue(msg);
        }  else if (code == 2) {
            Message msg = mContext.mMainHandler.obtainMessage();
            msg.what= Common.SHOW_TOAST;
            msg.arg1= Common.MIRRORING_RESUMED;
            msg.obj=mContext.getString(R.string.resumed);
            mContext.mMainHandler.sendMessageAtFrontOfQueue(msg);
        }  else if (code == 3) {
            Message msg = mContext.mMainHandler.obtainMessage();
            msg.what= Common.SHOW_TOAST;
            msg.arg1= Common.MIRRORING_STILL_BEING_DELAYED;
            msg.obj=null;
            mContext.mMainHandler.sendMessageAtFrontOfQueue(msg);
        }

        // Posted at the normal end of the queue on every frame; the format gives two decimals, so
        // 14.5 becomes "14.50".
        SendMessage(mContext.mMainHandler, RviewerHelper.SEND_FPS, 0, String.format("%2.02f", NativePlayer.GetFps()));

        // Only a change in the native gyro status is posted, so DO_GYRO_ON_OFF goes out once per
        // toggle; mGyroInfo starts at 0 and holds the last value sent.
        if(mGyroInfo != NativeSetup.GetGyroEnableStatus())
        {
            mGyroInfo = NativeSetup.GetGyroEnableStatus();
            Message msg = mContext.mMainHandler.obtainMessage();
            msg.what= Common.DO_GYRO_ON_OFF;
            msg.arg1=mGyroInfo;
            msg.obj=null;
            mContext.mMainHandler.sendMessageAtFrontOfQueue(msg);
        }
    }

    public void onSurfaceChanged(GL10 gl, int w, int h) {
        NativePlayer.ReSize(w, h);
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // NPOT is set if either name appears anywhere in the extension string; each pattern is
        // wrapped in .* because matches() must match the whole string.
        String s=gl.glGetString(GL10.GL_EXTENSIONS);
        boolean npot = s.matches(".*GL_OES_texture_npot.*");
        npot |= s.matches(".*GL_NV_texture_npot_2D_mipmap.*");

        NativePlayer.SetNPOT(npot);

        // Uses the view's laid-out size here; onSurfaceChanged later passes the surface size to
        // ReSize.
        int surfaceW = mContext.mLayout.getGLSurfaceView().getWidth();
        int surfaceH = mContext.mLayout.getGLSurfaceView().getHeight();
        NativePlayer.Create(surfaceW,surfaceH);
    }

    public void Event(int dir,int mPosx){
    }

    /**
     * Unlike the toast posts, this goes to the back of the handler's queue.
     */
    private void SendMessage(Handler mHandler,int ID,int mValue,String mMessage){
        Message msg = mHandler.obtainMessage();
        msg.what= ID;
        msg.arg1=mValue;
        msg.obj=mMessage;
        mHandler.sendMessage(msg);

    }
}
