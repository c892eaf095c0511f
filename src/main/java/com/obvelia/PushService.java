/*
 * Keeps a line-based socket open to a push server and turns incoming lines into notifications.
 * onCreate closes any socket left by an earlier instance, takes the server address and port from
 * resources, and schedules a one-shot task. That task connects, sends a user id read from
 * userinfo.data and starts the daemon pushThread. pushThread echoes "receiveBack" lines and splits
 * other lines into fields that become notification text and intent extras. The timer thread, the
 * reader thread and the main thread share the static sockets, the reader and writer and those
 * field strings. onDestroy ends reading and can reset the persisted notification counter.
 */
package com.obvelia;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.talrevik.VersionInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PushService extends Service {

	/**
	 * Static so they outlive one service instance; old is what the next onCreate or onDestroy
	 * closes.
	 */
	static Socket client;
	static Socket old;
	public static String ACTION_START = "android.net.conn.CONNECTIVITY_CHANGE";
	private pushThread pushthread = null;
	private Intent messageIntent = null;
	/**
	 * Serves both as the notification id and as the PendingIntent request code. It is loaded from
	 * the "user" preferences after connecting.
	 */
	private int messageNotificationID = 1;
	private NotificationManager messageNotificatioManager = null;
	private RemoteViews contentView = null;
	BufferedReader in = null;
	PrintWriter out;
	public static String msg = null;
	public static String sysmsg = null;
	Context context;  
	public static String userinfo = "";
	static String msg_v = "";
	public boolean flag_thread = true;
	public static int notifi_id = 0;
	public boolean relogin=false;
	String[] fields=null;
	String[] msgs=null;
	public String inte="";
	String bookid="";
	String chapterid="";
	String buyflag="";
	String contenturl="";
	String contentname="";
	String contenttype="";
	String feeChapterid="";
	SharedPreferences preferences=null;
	SharedPreferences preferences_msg=null;
	Timer timer=null;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	//读取XML配置文件获得userid
	public static String readXML(InputStream inStream) {
		// Returns the text of the first pluginUserId element with a fixed prefix. Any exception,
		// such as a parse failure or a missing element, is printed and null is returned.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		String id = null;
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse(inStream);
			Element e = (Element) dom.getDocumentElement()
					.getElementsByTagName("pluginUserId")
					.item(0);
			if (e.getNodeType() == Node.ELEMENT_NODE) {
				if ("pluginUserId".equals(e.getNodeName())) {
					if (e != null && e.getFirstChild() != null) {
						String userinfo = e.getFirstChild().getNodeValue();
						inStream.close();
						return "torsario"+userinfo;
					}
				}
			}
			inStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}
	
	@SuppressLint("SdCardPath")
	@Override
	public void onCreate() {
		// A socket from an earlier instance is still held in the static field, so it is closed
		// before a new one is made.
		if(old!=null && !old.isClosed()){
			try {
				old.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Only non-empty resource values override VersionInfo; a non-numeric port makes parseInt
		// throw here.
		String value = getString(R.string.pluginPushServerAddres);
		if (value != null && value.length() > 0) {
			VersionInfo.PLUGIN_PUSH_SERVER_ADDRES = value;
		}
		
		value = getString(R.string.pluginPushServerPort);
		if (value != null && value.length() > 0) {
			VersionInfo.PLUGIN_PUSH_SERVER_PORT = Integer.parseInt(value);
		}
		
		preferences=getSharedPreferences("user", Context.MODE_PRIVATE);
		timer = new Timer();
		// Runs once after 1000 ms on the timer's own thread, so the socket work stays off the main
		// thread.
		timer.schedule(task, 1000);
		
		super.onCreate();
	}

	TimerTask task = new TimerTask() {
		public void run() {
			// 执行体
				try {
					// Any failure while connecting or setting up is caught silently, and then no
					// reader thread is started.
					client = new Socket(VersionInfo.PLUGIN_PUSH_SERVER_ADDRES,VersionInfo.PLUGIN_PUSH_SERVER_PORT);// 连接现网服务器
				    old=client;
				    Log.i("","client###="+client.getLocalSocketAddress());
					
					String filename= getFilesDir().getAbsolutePath()+"/userinfo.data";
					File file= new File(filename);
					out = new PrintWriter(new OutputStreamWriter(client
							.getOutputStream(), "UTF-8"));
					// Without userinfo.data no user line is sent, but the connection, writer and
					// reader still start.
					if(file.exists()){
						InputStream isMessager = new FileInputStream(
								file);
						userinfo = readXML(isMessager);
						out.println(userinfo);
						out.flush();
					}
					Log.i("onCreate", "--------已连接到现网-------" + userinfo);
					in = new BufferedReader(new InputStreamReader(client
							.getInputStream(), "UTF-8"));
					pushthread = new pushThread();
					pushthread.setDaemon(true);
					pushthread.start();
					// The counter continues from the value stored by createNotification, or 1 on
					// first use.
					messageNotificationID=preferences.getInt("id", 1);
				} catch (Exception ex) {
					
			}
		}
	};

	
	public class MyBinder extends Binder {
		PushService getService() {
			return PushService.this;
		}
	}
   
	/**
	 * Reads one line per message until readLine throws or the server closes the connection.
	 * Closing the reader in this loop ends the thread that way.
	 */
	class pushThread extends Thread {
		public void run() {
			try {
				while (true) {
					if(in!=null){
					try {
						msg = in.readLine();
					} catch (Exception ex) {
						return;
					}}
					// 判断是否为空
					System.out.println("收到消息："+msg);
					// A null line means the server closed the stream, which ends the loop.
					if (msg != null) {
						// Lines starting with "receiveBack" are sent back unchanged as an
						// acknowledgement.
						if (msg.startsWith("receiveBack")) {
							out.println(msg);
							out.flush();
						} else if (flag_thread) {
									// Field order: type, name, message text, url, book id, chapter
									// id and fee chapter id (only when there are at least 7
									// fields), then buy flag. Fields missing from a line keep
									// their values from earlier lines. For example, "t;Name;Hi"
									// sets only type, name and text.
									fields=msg.split("\\;");
									for(int i=0;i<fields.length;i++)
											System.out.println(fields[i]);
									contenttype=fields[0];
									if(fields.length>2){
										contentname=fields[1];
										sysmsg=fields[2];
									}
									if(fields.length>3)
										contenturl=fields[3];
									if(fields.length>4)
										bookid=fields[4];
									if(fields.length>6){
										chapterid=fields[5];
										feeChapterid=fields[6];
									}
									if(fields.length>7)
									buyflag=fields[7];
									preferences_msg=getSharedPreferences("preferences_msg",Context.MODE_PRIVATE);
									preferences_msg.getString("msg", "");
										// Lines with one field never notify. A line equal to the
										// last one stored under "msg" is skipped, and that store
										// persists across restarts.
										if(fields.length>1){
											if(!msg.equals(preferences_msg.getString("msg", ""))){
											System.out.println("添加："+msg);
											createNotification();
											SharedPreferences.Editor editor_msg = preferences_msg.edit();
											editor_msg.putString("msg", msg);
											editor_msg.commit();
											}
										}	
									
						} else {
							in.close();
						}
					} else break;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	/* 创建通知栏的TEXT消息 */
	@SuppressLint("SimpleDateFormat")
	private void createNotification() {
		// Android reads this as: wait 0 ms, vibrate 100, pause 200, vibrate 300.
		long[] vibratePattern = { 0, 100, 200, 300 };
		Notification messageNotification = new Notification(
				R.drawable.ic_launcher, sysmsg, System
						.currentTimeMillis());
		messageNotification.contentView = contentView;
		messageNotification.defaults = Notification.DEFAULT_SOUND;
		messageNotification.defaults |= Notification.DEFAULT_LIGHTS;
		messageNotification.defaults |= Notification.DEFAULT_VIBRATE;
		messageNotification.ledARGB = Color.GREEN;
		messageNotification.ledOnMS = 300;
		messageNotification.ledOffMS = 1000;
		messageNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
		messageNotification.vibrate = vibratePattern;
		messageNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		messageNotificatioManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		messageIntent = new Intent(getApplicationContext(),ObveLiaLoginActivity.class);
		messageIntent.setAction(android.content.Intent.ACTION_VIEW);
		messageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		messageIntent.putExtra("bookid", bookid);
		messageIntent.putExtra("contentname", contentname);
		messageIntent.putExtra("chapterid", chapterid);
		messageIntent.putExtra("buyflag", buyflag);
		messageIntent.putExtra("contenturl", contenturl);
		messageIntent.putExtra("contenttype", contenttype);
		messageIntent.putExtra("feeChapterid", feeChapterid);
		// Each notification id is a distinct request code, so each tap carries the extras of its
		// own message.
		PendingIntent messagePendingIntent = PendingIntent.getActivity(
				getApplicationContext(), messageNotificationID, messageIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		messageNotification.setLatestEventInfo(getApplicationContext(),contentname, sysmsg,messagePendingIntent);
		messageNotificatioManager.notify(messageNotificationID,
				messageNotification);
		// Incremented and stored so that later notifications do not reuse an id, even after the
		// service restarts.
		messageNotificationID++;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("id", messageNotificationID);
		editor.commit();
	}

	@Override
	public void onDestroy() {
		// Once this is false, the reader thread closes its reader at the next message instead of
		// showing notifications. Closing the socket ends the reader thread at once.
		flag_thread=false;
		timer.cancel();
		if(old!=null && !old.isClosed()){
			try {
				old.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// When the "relogin" flag is set, the service clears its notifications, resets the stored
		// id to 1 and clears the flag. cancelAll only runs if this instance created a
		// notification, since that is where the manager is obtained.
		SharedPreferences reloginpreferences=getSharedPreferences("relogin", Context.MODE_PRIVATE);
		relogin=reloginpreferences.getBoolean("relogin", false);
		if (relogin) {
			if (messageNotificatioManager != null) {
				messageNotificatioManager.cancelAll();
			}
			SharedPreferences.Editor editor0 = preferences.edit();
			editor0.putInt("id", 1);
			editor0.commit();
			SharedPreferences.Editor editor1 = reloginpreferences.edit();
			editor1.putBoolean("relogin", false);
			editor1.commit();
		}
		super.onDestroy();
	}
	
}
