package com.renvivo.RemoTouch.benq.rtouch;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.renvivo.RemoTouch.benq.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Holds up to 10 discovered servers in parallel arrays indexed by position; serverList keeps the
 * display strings in the same order.
 */
class ConnectPage{

	Context mContext = null; 	
	int mServerCount = 0;
	String[] mServerName = null;		
	String[] mServerIP = null;
	String[] mServerID = null;
	Handler mHandler = null;
	public boolean mIsFirstConnection = false;
	
	
	private ArrayList<String> serverList;
	int[] mServerStatus;

	public ConnectPage(Context context, Handler hd) {
		mContext = context;
		mHandler = hd;
		
		// Fixed capacity of 10; addInfo silently drops any server beyond that.
		mServerName = new String [10];
		mServerIP = new String [10];
		mServerID = new String [10];
		mServerStatus  = new int [10];
		serverList = new ArrayList<String>();
	}
	
	public ArrayList<String> getServerListArray() {
		return serverList;
	}
	/**
	* clear ConnectPage
	* 
	* @param : none
	* @return : null
	*/
	public void clearConnectPage(){
		
		// Only the count is reset; old array entries remain until later adds overwrite them.
		serverList.clear();
		mServerCount = 0;
	}
	/**
	* Get ServerCount
	* 
	* @param : none
	* @return : size of serverList
	*/
	public int getServerCount()	{
		return serverList.size();
	}
	/**
	* Get Server IP
	* 
	* @param : int position
	* @return : mServerIP[position]
	*/
	public String getServerIP(int position) {
		// A position above 9 throws; a position from the count up to 9 returns a stale entry or
		// null.
		return mServerIP[position];
	}
	/**
	* Get Server Status
	* 
	* @param : int position
	* @return : mServerStatus[position]
	*/
	public int getStatus(int position)	{
		return mServerStatus[position];
	}
	/**
	* Get ServerID
	* 
	* @param : int position
	* @return : mServerID[position]
	*/
	public String getID(int position)
	{
		return mServerID[position]; 		
	}		
	/**
	* add info to server list
	* 
	* @param : int status, String info
	* @return : null 
	*/
	public void addInfo(int status, String info) {
		boolean isDuplicate = false;
		
		if(info == null) {
			return;
		}
		// Expects "name/ip/id"; input with fewer than three fields is ignored, and extra fields
		// are dropped.
		String[] fields = info.split("/");
		if(fields.length < 3 || mServerCount >= mServerIP.length) {
			return;
		}
		
		if(mServerCount != 0) {
			for(int i = 0; i < mServerCount; i++) {
				// Duplicates are detected by IP only; the first entry's name, status and id are
				// kept.
				if(mServerIP[i].equals(fields[1])) {
					isDuplicate = true;
					break;
				}
			}
		}
		
		if(!isDuplicate) {
			mServerName[mServerCount] = fields[0];
			mServerIP[mServerCount] = fields[1];
			mServerStatus[mServerCount] = status;
			mServerID[mServerCount] = fields[2];
			serverList.add(mServerName[mServerCount] + ":" + mServerIP[mServerCount]);
			mServerCount++;
		} 
	}
	/**
	* write server IP to file
	* 
	* @param : String ip
	* @return : null
	*/
	public void writeFileServerIP(String ip){

		String fileName = mContext.getString(R.string.server_info_filename);
		String fileDir = mContext.getString(R.string.server_info_filedir);
	
		
		try{
			File dir = new File(fileDir);
			if(!dir.exists()){
				Log.d("mkdirs", fileDir + " not exist");
				
				boolean result = dir.mkdirs();
				if(!result)
					Log.d("mkdirs", "mkdir failed");
			}	
		}catch(Exception e){
			e.printStackTrace();
		}
			
		try {
			// Paths are joined without a separator, so the directory string must end with one.
			File svrInfoFile = new File(fileDir+fileName);				
			if (!svrInfoFile.exists()) {				
			    svrInfoFile.createNewFile();
			    svrInfoFile.setReadable(true);
			    svrInfoFile.setWritable(true);
		    }	
		}catch(Exception e){
			e.printStackTrace();
		}	
		
		try {
			// FileWriter without append overwrites the file, so it holds only the latest IP and a
			// newline.
			BufferedWriter out = new BufferedWriter(new FileWriter(fileDir+fileName));
			out.write(ip);
			out.newLine();
			out.close();
		} catch (IOException e) {
		    e.printStackTrace();
		}	
	}
	/**
	* send message
	* 
	* @param : int status, int int1, String string
	* @return : null
	*/
	public void doHandler(int status, int int1, String string) {
		Message mess = Message.obtain(mHandler);
		mess.what = status;
		mess.arg1 = int1;
		mess.obj = String.valueOf(string);
		mess.sendToTarget();
	}
}
