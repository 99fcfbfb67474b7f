/*
 * Keeps the menu handle offset in a one-line text file whose directory and name come from string
 * resources. The constructor loads it at once. It makes the directory and file if missing and
 * writes the current offset, or else reads the offset back. Failures are only printed, and the
 * field keeps its value.
 */
package com.renvivo.RemoTouch.benq.rtouch;

import android.content.Context;
import android.util.Log;

import com.renvivo.RemoTouch.benq.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class ViewerSettings {
	public Context mContext = null;
	public String mSettingFileName = null;
	public String mSettingFileDir = null;

	/**
	 * Starts at 0, and that value is written to a file that is new or has no first line.
	 */
	public int mMenuHandleOffset = 0;
	
	public ViewerSettings(Context context) {
		this.mContext = context;
		getCurrentSettings();
	}
	
	public void getCurrentSettings(){
		mSettingFileName = mContext.getString(R.string.viewer_setting_filename);
		mSettingFileDir = mContext.getString(R.string.server_info_filedir);
		
		try {
			File folder = new File(mSettingFileDir);
			
			if(!folder.exists()){
				Log.d("mkdirs", mSettingFileDir +" not exist");
				if(!folder.mkdirs()){
					Log.d("mkdirs", "mkdir failed");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try{
			// The directory and name are joined with no separator, so the directory resource must
			// end with one for the file to land inside it.
			File viewerSettingFile = new File(mSettingFileDir + mSettingFileName);
			
			if(!viewerSettingFile.exists()){
				viewerSettingFile.createNewFile();
				viewerSettingFile.setReadable(true);
				viewerSettingFile.setWritable(true);
				writeViewerSettings(mMenuHandleOffset);
			}
			else{
				readViewerSettings();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	public void readViewerSettings(){
		FileReader fr= null;
		BufferedReader br= null;
		
		
		try {
			fr = new FileReader(mSettingFileDir+mSettingFileName);
			br = new BufferedReader(fr);
			
			try{
				String readTemp = br.readLine();
				
				// A file with no line is closed and then filled with the current offset, with no
				// parse.
				if(readTemp == null){
					fr.close();
					br.close();
					
					writeViewerSettings(mMenuHandleOffset);
					return;
				}
				
				// A non-integer first line throws NumberFormatException, which the catch below
				// takes, leaving the offset as it was and closing the file.
				mMenuHandleOffset = Integer.parseInt(readTemp);
			}catch(Exception e){
				e.printStackTrace();
			}

			// Both readers are closed here even after a failed parse.
			try{
				fr.close();
				br.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	//Write the menu handle offset to the settings file
	public void writeViewerSettings(int handleOffset){
		
		BufferedWriter out;
		try{
			// FileWriter truncates the file, so it holds only the newest value. For example, 120
			// is stored as "120" and a line break.
			out  = new BufferedWriter(new FileWriter(mSettingFileDir + mSettingFileName));
			out.write(String.valueOf(handleOffset));
			out.newLine();
			out.close();
			
		}catch(IOException e){
			e.printStackTrace();
		}
	}
}
