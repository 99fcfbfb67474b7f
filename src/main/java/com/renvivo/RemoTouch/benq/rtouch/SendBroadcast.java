/*
 * Sends a fixed discovery datagram from a background thread to the Wi-Fi subnet's broadcast
 * address on port 5670. run() works out the address from DHCP, sends the packet 30 times at 100 ms
 * intervals, and reports progress to the handler as PRINT_MESSAGE text.
 */
package com.renvivo.RemoTouch.benq.rtouch;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.renvivo.RemoTouch.benq.R;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class SendBroadcast extends Thread implements Runnable {
   public static final int BROADCASTPORT = 5670;
   private Handler mHandler;
   public Context mContext = null;

   public SendBroadcast(Context context, Handler handler){
      mHandler = handler;
      mContext = context;
   }

   InetAddress getBroadcastAddress() throws IOException {

      WifiManager wifi = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
      DhcpInfo dhcp = wifi.getDhcpInfo();

      int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
      byte[] quads = new byte[4];
      for (int k = 0; k < 4; k++)
         quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
      return InetAddress.getByAddress(quads);

   }

   public void run() {
      DatagramSocket socket = null;
      try {

         InetAddress serverAddr = getBroadcastAddress();
         socket = new DatagramSocket();
         socket.setBroadcast(true);

         byte[] buf = mContext.getString(R.string.broadcast_to_server).getBytes();
         DatagramPacket packet = new DatagramPacket(buf, buf.length, serverAddr, BROADCASTPORT);
         Common.SendMessage(mHandler, Common.PRINT_MESSAGE, 0, "S: Sending : " + new String(buf));

         int sendCnt = 0;
         // About 3 seconds in all; an interrupt during the sleep throws, and the catch closes the
         // socket.
         while ((!Thread.currentThread().isInterrupted()) && (sendCnt != 30)) {
            socket.send(packet);
            Thread.sleep(100);
            sendCnt++;
         }

         Common.SendMessage(mHandler, Common.PRINT_MESSAGE, 0, "S: Send ok");
         socket.close();
      } catch (Exception e) {
         e.printStackTrace();
         if (socket != null)
            socket.close();
      }
   }
}
