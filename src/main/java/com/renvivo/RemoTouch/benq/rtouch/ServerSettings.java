/*
 * Holds streaming settings and keeps them in a text file: JPEG quality; three resolution tiers,
 * each with a frame rate, image format and packet length; shake values; and a debug flag.
 * getCurrentInfo must run first: it resolves the file path from string resources, makes the
 * directory, then writes defaults to a new file or loads an existing one. The file alternates a
 * description line from string resources with one or more value lines. readServerSettings skips
 * each description by position, so the two methods must keep the same line order.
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

public class ServerSettings
{
   public Context mContext = null;
   public String mSettingFileName = null;
   public String mSettingFileDir = null;
   /**
    * These defaults are what a new or empty file gets, and what stays for any field a failed read
    * never reaches.
    */
   public int mJpgQuality = 70;
   public int mHighResolW = 640;
   public int mHighResolH = 360;
   public int mNormResolW = 480;
   public int mNormResolH = 270;
   public int mLowResolW = 320;
   public int mLowResolH = 180;
   public int mHighResolFPS = 15;
   public int mNormResolFPS = 15;
   public int mLowResolFPS = 15;
   /**
    * Set to the jpg resource in the constructor, so it is null only before that.
    */
   public String mHighResolImgFormat = null;
   public int mHighResolPacketLength = 8192;
   public String mNormResolImgFormat = null;
   public int mNormResolPacketLength = 8192;
   public String mLowResolImgFormat = null;
   public int mLowResolPacketLength = 8192;
   public int mShakeThreshold = 1300;
   public int mShakeGapOfTime = 100;
   public int mShakeGapOfEvent = 1000;
   public boolean mDebugOn = false;

   public ServerSettings(Context context)
   {
      mContext = context;
      mHighResolImgFormat = mContext.getString(R.string.jpg);
      mNormResolImgFormat = mContext.getString(R.string.jpg);
      mLowResolImgFormat = mContext.getString(R.string.jpg);
   }

   public void getCurrentInfo()
   {
      // Both must be set before readServerSettings or writeServerSettings, which build the path
      // from them.
      mSettingFileName = mContext.getString(R.string.server_setting_filename);
      mSettingFileDir = mContext.getString(R.string.server_info_filedir);

      // check the setting file dir whether it's exist, if it doesn't exist then make it
      try
      {
         // A failed mkdirs is only logged; creating the file below then fails, and that is caught
         // too.
         File svrSettingFileDir = new File(mSettingFileDir);
         if (!svrSettingFileDir.exists())
         {
            Log.d("mkdirs", mSettingFileDir + " not exist");
            boolean success = svrSettingFileDir.mkdirs();
            if (!success)
               Log.d("mkdirs", "mkdir failed");
         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

      // check the setting file whether it's exist, if it doesn't exist then create it with the default settings
      try
      {
         // Directory and name are joined with no separator, so the directory string must end with
         // one for the file to go inside it.
         File svrSettingFile = new File(mSettingFileDir + mSettingFileName);
         if (!svrSettingFile.exists())
         {
            // A new file is filled with the current field values, which are the defaults unless
            // fields were changed before this call.
            svrSettingFile.createNewFile();
            svrSettingFile.setReadable(true);
            svrSettingFile.setWritable(true);
            writeServerSettings();
         }
         else
            readServerSettings();
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }

   public void readServerSettings()
   {
      try
      {
         // read settings from file
         FileReader fr = new FileReader(mSettingFileDir + mSettingFileName);
         BufferedReader br = new BufferedReader(fr);
         try
         {
            // The first line is the JPEG quality description; an empty file gets the default
            // layout written, and nothing is parsed.
            if (br.readLine() == null)
            {
               fr.close();
               br.close();
               writeServerSettings();
               return;
            }
            else
            {
               // A short or non-numeric file throws to the catch below, and the file is closed.
               // Fields parsed before that point keep their new values, and the rest keep their
               // previous ones.
               mJpgQuality = Integer.parseInt(br.readLine());
               // Each description line is read and dropped by position; its text is never checked.
               br.readLine();       // get unused description line
               // Width, then height, for each tier, one per line.
               mHighResolW = Integer.parseInt(br.readLine());
               mHighResolH = Integer.parseInt(br.readLine());
               br.readLine();       // get unused description line
               mNormResolW = Integer.parseInt(br.readLine());
               mNormResolH = Integer.parseInt(br.readLine());
               br.readLine();       // get unused description line
               mLowResolW = Integer.parseInt(br.readLine());
               mLowResolH = Integer.parseInt(br.readLine());
               br.readLine();       // get unused description line
               mHighResolFPS = Integer.parseInt(br.readLine());
               br.readLine();       // get unused description line
               mNormResolFPS = Integer.parseInt(br.readLine());
               br.readLine();       // get unused description line
               mLowResolFPS = Integer.parseInt(br.readLine());
               br.readLine();       // get unused description line
               // A missing line becomes the text "null" here; parseInt on the next, also missing
               // line then throws.
               mHighResolImgFormat = String.valueOf(br.readLine());
               // Format and packet length share one description line per tier.
               mHighResolPacketLength = Integer.parseInt(br.readLine());
               br.readLine();       // get unused description line
               mNormResolImgFormat = String.valueOf(br.readLine());
               mNormResolPacketLength  = Integer.parseInt(br.readLine());
               br.readLine();       // get unused description line
               mLowResolImgFormat = String.valueOf(br.readLine());
               mLowResolPacketLength = Integer.parseInt(br.readLine());
               br.readLine();       // get unused description line
               mShakeThreshold = Integer.parseInt(br.readLine());
               br.readLine();       // get unused description line
               mShakeGapOfTime = Integer.parseInt(br.readLine());
               br.readLine();       // get unused description line
               mShakeGapOfEvent = Integer.parseInt(br.readLine());
               // Only the exact text "on" enables debug and any other text clears it; a missing
               // last line throws, leaving mDebugOn unchanged.
               if ( br.readLine().equals("on"))
                  mDebugOn = true;
               else
                  mDebugOn = false;
            }
         }
         catch (Exception e)
         {
            e.printStackTrace();
         }
         try
         {
            // Closing the BufferedReader closes fr again, which has no further effect.
            fr.close();
            br.close();
         }
         catch (Exception e)
         {
            e.printStackTrace();
         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }

   /**
    * Overwrites the whole file with 33 lines in the order readServerSettings expects: each
    * description resource, then its values.
    */
   public void writeServerSettings()
   {
      try
      {
         BufferedWriter out = new BufferedWriter(new FileWriter(mSettingFileDir + mSettingFileName));
         out.write(mContext.getString(R.string.jpg_q));
         out.newLine();
         out.write(String.valueOf(mJpgQuality));
         out.newLine();
         out.write(mContext.getString(R.string.h_q_size));
         out.newLine();
         out.write(String.valueOf(mHighResolW));
         out.newLine();
         out.write(String.valueOf(mHighResolH));
         out.newLine();
         out.write(mContext.getString(R.string.n_q_size));
         out.newLine();
         out.write(String.valueOf(mNormResolW));
         out.newLine();
         out.write(String.valueOf(mNormResolH));
         out.newLine();
         out.write(mContext.getString(R.string.l_q_size));
         out.newLine();
         out.write(String.valueOf(mLowResolW));
         out.newLine();
         out.write(String.valueOf(mLowResolH));
         out.newLine();
         out.write(mContext.getString(R.string.h_q_fps));
         out.newLine();
         out.write(String.valueOf(mHighResolFPS));
         out.newLine();
         out.write(mContext.getString(R.string.n_q_fps));
         out.newLine();
         out.write(String.valueOf(mNormResolFPS));
         out.newLine();
         out.write(mContext.getString(R.string.l_q_fps));
         out.newLine();
         out.write(String.valueOf(mLowResolFPS));
         out.newLine();
         out.write(mContext.getString(R.string.h_q_format));
         out.newLine();
         out.write(String.valueOf(mHighResolImgFormat));
         out.newLine();
         out.write(String.valueOf(mHighResolPacketLength));
         out.newLine();
         out.write(mContext.getString(R.string.n_q_format));
         out.newLine();
         out.write(String.valueOf(mNormResolImgFormat));
         out.newLine();
         out.write(String.valueOf(mNormResolPacketLength));
         out.newLine();
         out.write(mContext.getString(R.string.l_q_format));
         out.newLine();
         out.write(String.valueOf(mLowResolImgFormat));
         out.newLine();
         out.write(String.valueOf(mLowResolPacketLength));
         out.newLine();
         out.write(mContext.getString(R.string.shake_thr));
         out.newLine();
         out.write(String.valueOf(mShakeThreshold));
         out.newLine();
         out.write(mContext.getString(R.string.shake_gap_time));
         out.newLine();
         out.write(String.valueOf(mShakeGapOfTime));
         out.newLine();
         out.write(mContext.getString(R.string.shake_gap_ev));
         out.newLine();
         out.write(String.valueOf(mShakeGapOfEvent));
         out.newLine();
         // Debug is always written as "off", so rewriting the file clears an "on" set by hand.
         out.write("off");
         out.newLine();
         out.close();
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
   }
}
