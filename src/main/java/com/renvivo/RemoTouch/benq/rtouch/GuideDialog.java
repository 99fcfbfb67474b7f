package com.renvivo.RemoTouch.benq.rtouch;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.renvivo.RemoTouch.benq.R;

/**
 * Tells the user how to get a device ready on the same Wi-Fi; the confirm button closes it.
 */
public class GuideDialog extends Dialog implements View.OnClickListener {

	Button mBtnConfirm;

	public GuideDialog(Context context) {
		super(context);
		setContentView(R.layout.guide_dialog);

		mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
		mBtnConfirm.setOnClickListener(this);
	}

	public void onClick(View v) {
		dismiss();
	}
}
