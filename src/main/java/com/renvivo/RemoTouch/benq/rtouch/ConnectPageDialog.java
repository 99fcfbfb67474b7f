/*
 * Full-screen dialog that lists the servers held by a ConnectPage and turns the user's choice into
 * messages on the main handler. The constructor stores the context, handler and page in static
 * fields, so each new dialog replaces what the previous one left there. A row click posts
 * DO_CONNECTION with the server's status and "ip/id". Refresh clears the page, redraws the list
 * and posts ERROR_NO_SERVER_IP_INFO.
 */
package com.renvivo.RemoTouch.benq.rtouch;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.renvivo.RemoTouch.benq.R;

import java.util.ArrayList;

public class ConnectPageDialog extends Dialog implements View.OnClickListener {

	public static Handler mHandler = null;
	public static Context mContext;

	public static ConnectPage mConnectPage = null;

	private static ArrayList<String> mServerList;

	public ArrayAdapter<String> adapter;
	private ListView listView;

	Button mBtnPrevious;

	Button mBtnInfo;
	Button mBtnRefresh;

	ConnectPageDialog cpDlg;

	/**
	 * isSearchClick true clears the page's data before the views are built. mContext must be an
	 * RtouchActivity for the info and refresh buttons, or their casts throw ClassCastException.
	 */
	public ConnectPageDialog(Context context, Handler mainHandler, ConnectPage connectPage, boolean isSearchClick) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		setContentView(R.layout.connect_page);
		cpDlg = this;
		mContext = context;
		mHandler = mainHandler;
		mConnectPage = connectPage;
		mServerList = connectPage.getServerListArray();

		if (isSearchClick)
			connectPage.clearConnectPage();

		cpDlg.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		mBtnPrevious = (Button) findViewById(R.id.btn_previous);
		mBtnPrevious.setOnClickListener(this);

		mBtnInfo = (Button) findViewById(R.id.btn_connect_info);
		mBtnInfo.setOnClickListener(this);

		mBtnRefresh = (Button) findViewById(R.id.btn_refresh);
		mBtnRefresh.setOnClickListener(this);

		// One row per entry of the list returned by getServerListArray; updateList redraws the
		// rows from that same list.
		adapter = new ArrayAdapter<String>(mContext, R.layout.simple_list, mServerList);
		listView = (ListView) findViewById(R.id.list_server);
		listView.setAdapter(adapter);

		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				
				// position is the clicked row, and it indexes the page's server arrays directly, so
				// they must keep the same order as the displayed list.
				String strIp = mConnectPage.getServerIP(position);
				int stat = mConnectPage.getStatus(position);
				String serverID = mConnectPage.getID(position);
				
				// start connecting to the selected server
				doHandler(Common.DO_CONNECTION, stat, strIp + "/" + serverID);

				// a busy server keeps the dialog open
				if (stat != Common.SERVER_STATUS_BUSY) {
					mConnectPage.clearConnectPage();
					cpDlg.dismiss();
				}

			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_previous: {
			cpDlg.dismiss();
			break;
		}
		case R.id.btn_connect_info:
			((RtouchActivity) mContext).mGuideDlg = new GuideDialog(mContext);
			((RtouchActivity) mContext).mGuideDlg.show();
			break;
		case R.id.btn_refresh:
			// Refresh is ignored while the finding wait dialog is showing, so presses during a
			// running search start no second one; a null or hidden dialog lets it through.
			if (((RtouchActivity) mContext).mWaitDlgFinding == null || ((RtouchActivity) mContext).mWaitDlgFinding.isShowing() == false) {
				((RtouchActivity) mContext).stopMirroring();
				try {
					// Blocks the calling thread, here the UI thread, for 100 ms after mirroring is
					// stopped and before the page is cleared.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mConnectPage.clearConnectPage();
				updateList();
				// search for devices again
				mHandler.sendEmptyMessage(Common.ERROR_NO_SERVER_IP_INFO);
			}
			break;
		default:
			break;
		}
	}

	public void updateList() {

		adapter.notifyDataSetChanged();
	}

	public void doHandler(int msg, int arg, String obj) {

		Message mess = Message.obtain(mHandler);
		mess.what = msg;
		mess.arg1 = arg;
		mess.obj = String.valueOf(obj);
		mess.sendToTarget();
	}
}
