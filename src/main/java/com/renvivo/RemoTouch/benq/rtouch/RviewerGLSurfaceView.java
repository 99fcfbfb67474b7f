/*
 * GL surface whose constructor installs a new RviewerRenderer to draw it.
 */
package com.renvivo.RemoTouch.benq.rtouch;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class RviewerGLSurfaceView extends GLSurfaceView {
	protected RviewerRenderer mRenderer;

	public RviewerGLSurfaceView(Context context) {
		super(context);
		mRenderer = new RviewerRenderer(context);
		setRenderer(mRenderer);
	}
}
