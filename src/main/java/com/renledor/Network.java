/*
 * Runs one HTTP GET or POST at a time on a background thread and reports progress through a
 * NetworkDelegate; static helpers query the device's connectivity. StartNetworkTask cancels any
 * current request, builds a RequestParams record and starts a worker thread. The worker executes
 * the request with the instance's HttpClient, reads the body into a reused buffer, and calls
 * SendMessage for each chunk and once more at the end. SendMessage calls the delegate on the
 * worker thread and posts the same state to a Handler, which calls it again. CancelRequest or a
 * newer task makes an old worker stop and report Canceled. Static fields hold the connectivity
 * service and the proxy settings for all instances.
 */
package com.renledor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.renledor.NetworkDelegate.NetworkState;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class Network {
	public enum MethodType {
		Method_Get,
		Method_Post,
	} 
	
	public enum NetworkType {
		NetworkType_NONE,
		NetworkType_CMWAP,
		NetworkType_CMNET,
		NetworkType_WIFI
	}
	
	/**
	 * One request's settings; a worker compares its own record by identity against
	 * httpRequestParams to learn whether it is still current.
	 */
	private class RequestParams {
		int requestType;
		MethodType requestMethod;
		String requestUrl;
		Map<String, String> requestHeaders;
		String requestBody;
	}
	
	/**
	 * Timeouts in milliseconds: 30 s to obtain a pooled connection, 60 s to connect and 60 s
	 * between socket reads.
	 */
	private static final int connectionManagerTimeOut = 30000;
	private static final int httpConnectionTimeOut = 60000;
	private static final int httpSocketTimeOut = 60000;
	/**
	 * Used as the socket buffer size and as the size of the read buffer, so each delivered chunk
	 * is at most 2048 bytes.
	 */
	private static final int networkBufferLen = 2048;
	private static String httpProxyServer = null; // do not set proxy if null
	private static int httpProxyPort = 80;
	private static ConnectivityManager connectivityManager = null;
	private static NetworkInfo netInfo = null;
	private static boolean catchLog = false; // catch network log if true
	/**
	 * Time of the last logged event, from which the useTime intervals in the log are measured.
	 */
	private static long startTime = 0;
	private Context context = null;
	private BroadcastReceiver mReceiver = null;
	private NetworkDelegate delegate = null;
	private Handler handler = null;
	private HttpClient httpClient = null;
	/**
	 * Set by CancelRequest and reset by StartNetworkTask; workers read it between chunks and after
	 * the response to decide on Canceled.
	 */
	private	boolean httpCanceled = false;
	private HttpRequestBase httpRequest = null;
	private RequestParams httpRequestParams = null;
	/**
	 * Copy of the last request started with saveRequest set, replayed by StartSavedNetworkTask.
	 */
	private RequestParams savedHttpRequestParams = null;
	/**
	 * Set to null for each new task and allocated with networkBufferLen bytes on the first
	 * successful response; httpDataLen holds the count from the last read.
	 */
	private byte[] httpDataBuffer = null;
	private int httpDataLen = 0;
	
	/**
	 * With a non-null context, registers a receiver for connectivity changes that refreshes the
	 * static netInfo; Destroy unregisters it. The Handler binds to the looper of the constructing
	 * thread, so the constructor must run on a thread that has one, and OnUpdateState calls arrive
	 * on that thread.
	 */
	public Network(Context theContext) {
		context = theContext;
		if (context != null) {
			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
		            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
		                if (connectivityManager == null)
		                	connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		                if (connectivityManager != null) {
		            		netInfo = connectivityManager.getActiveNetworkInfo();
		                    if (netInfo != null && netInfo.isAvailable()) {
		                        netInfo.getTypeName();
		                    }
		                }
		            }
				}
			};
			if (mReceiver != null) {
				IntentFilter mFilter= new IntentFilter();
				mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				context.registerReceiver(mReceiver,mFilter);
			}
		}
		handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
            	if (delegate != null) {
                	// arg1 holds the ordinal set by SendMessage, and values() turns it back into
                	// the same constant.
                	NetworkDelegate.NetworkState nState = NetworkDelegate.NetworkState.values()[msg.arg1];
    				int contentLength = msg.arg2;
    				// obj holds the headers (null for Error and Canceled messages), a copy of the data
    				// and its length, and what holds the type, all taken when the message was sent.
    				Object[] sent = (Object[]) msg.obj;
    				Header[] headers = (Header[]) sent[0];	
    				int type = msg.what;
    				delegate.OnUpdateState(nState, type, headers, (byte[]) sent[1], (Integer) sent[2], contentLength);
            	}
            }
        };
	}
	
	/**
	 * Cancels first, so a running worker's request is aborted and reported as Canceled before the
	 * connection manager shuts down.
	 */
	public void Destroy() {
		if (mReceiver != null)
			context.unregisterReceiver(mReceiver); 
		if (httpClient != null) {
			CancelRequest();
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Returns true at the first network in the CONNECTED state and stores it in the static
	 * netInfo; unlike getNetworkType, CONNECTING does not count here.
	 */
	public static boolean isNetworkAvailable(Context context) {
		if (connectivityManager == null)
			connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null)
			return false;
		
		NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
		if (networkInfo != null && networkInfo.length > 0) {
			for (int i = 0; i < networkInfo.length; i++) {
				if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
					netInfo = networkInfo[i];
					return true;
				}
			}
		}
		return false;
	}
	
	public static boolean isWifiEnabled(Context context) {
		boolean wifiEnabled = false;
		if (connectivityManager == null)
			connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			TelephonyManager mgrTel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// True also when the telephony network type is UMTS, whatever the active network is.
			wifiEnabled = (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) || mgrTel.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS;
		}       
	    return wifiEnabled;
	}
	
	public static NetworkType getNetworkType(Context context) {
		if (connectivityManager == null)
			connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null)
			return NetworkType.NetworkType_NONE;
		
		// Mobile is checked before Wi-Fi, so mobile wins when both are up. A device without a
		// mobile radio or without Wi-Fi has no info for it.
		NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State mobile = mobileInfo != null ? mobileInfo.getState() : null;
		NetworkInfo.State wifi = wifiInfo != null ? wifiInfo.getState() : null;
		// CONNECTING counts as up. For a mobile link, the active network's extra info picks the
		// type: exactly "cmwap" gives CMWAP and anything else gives CMNET, while no active network
		// also gives CMWAP.
		if(mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
			NetworkInfo netWrokInfo = connectivityManager.getActiveNetworkInfo();
			if (netWrokInfo != null) {
				String defaultApn = netWrokInfo.getExtraInfo();
				if (defaultApn == null || !defaultApn.equals("cmwap"))
					return NetworkType.NetworkType_CMNET;
			}
			return NetworkType.NetworkType_CMWAP;
		} else if(wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
			return NetworkType.NetworkType_WIFI;
		}
		return NetworkType.NetworkType_NONE;
	}
	
	public void SetDelegate(NetworkDelegate theDelegate) {
		delegate = theDelegate;
	}
	
	/**
	 * Stores the proxy in the static fields that every later GetHttpClient reads, and applies it
	 * at once to the given instance's client if it already has one. A null server clears the proxy
	 * both places and resets the port to 80.
	 */
	public static void SetHttpProxy(String proxyServer, int proxyPort, Network network) {
		if (proxyServer != null) {
			httpProxyServer = new String(proxyServer);
			httpProxyPort = proxyPort;
		} else {
			httpProxyServer = null;
			httpProxyPort = 80;
		}
		if (network != null && network.httpClient != null) {
			if (proxyServer != null)
			{
				HttpHost proxy = new HttpHost(proxyServer, proxyPort);
				network.httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			} else
				network.httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
		}
	}
	
	/**
	 * Synchronized with the worker's hand-over of its request, so a request is either aborted here
	 * or, if not yet stored, aborted by the worker when it sees the flag. Clearing
	 * httpRequestParams also makes the worker's identity check fail.
	 */
	public synchronized void CancelRequest() {
		httpCanceled = true;
		if (httpRequest != null) {
			httpRequest.abort();
			httpRequest = null;
		}
		httpRequestParams = null;
	}
	
	/**
	 * Each state reaches the delegate twice. OnLoadNetworkData runs now on the worker thread;
	 * OnUpdateState runs later on the handler thread, with a copy of the data taken now. params are
	 * the sending worker's; once they are canceled or replaced by a newer request, the type is 0.
	 */
	private void SendMessage(NetworkState nState, Header[] headers, int contentLength, RequestParams params) {
		// For example, a worker started with type 5 that is still current sends 5, while one whose
		// task was replaced sends 0 with its Canceled state.
		int type = 0;
		if (params == httpRequestParams)
			type = params.requestType;
		// The copy is taken before the delegate runs and before the next read refills the buffer,
		// so the handler gets this chunk's bytes even after the worker has moved on. The length is
		// boxed as an Integer, matching the cast in the handler.
		Object[] sent = new Object[] {headers, httpDataBuffer != null && httpDataLen > 0 ? Arrays.copyOf(httpDataBuffer, httpDataLen) : null, httpDataLen};
		if (delegate != null) {
			// Gets the live buffer, valid only during the call because the next read overwrites
			// it. dataLen is the last read count, which is -1 once the body has been read to its
			// end.
			delegate.OnLoadNetworkData(nState, type, headers, httpDataBuffer, httpDataLen, contentLength);
		}
		Message msg = handler.obtainMessage();	
		msg.obj = sent;	
		msg.what = type;
		msg.arg1 = nState.ordinal();
		msg.arg2 = contentLength;
		handler.sendMessage(msg);	
	}
	
	/**
	 * Builds a new client with UTF-8 content charset, the timeouts and buffer size above, and the
	 * static proxy if one is set; StartNetworkTask creates one per instance on first use.
	 */
	private static HttpClient GetHttpClient() {
		HttpParams params = new BasicHttpParams(); 
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8); 
		ConnManagerParams.setTimeout(params, connectionManagerTimeOut); 
		HttpConnectionParams.setConnectionTimeout(params, httpConnectionTimeOut); 
		HttpConnectionParams.setSoTimeout(params, httpSocketTimeOut); 
		HttpConnectionParams.setSocketBufferSize(params, networkBufferLen); 
		HttpClient httpClient = new DefaultHttpClient(params); //create HttpClient
		if (httpClient != null && httpProxyServer != null)
		{
			HttpHost proxy = new HttpHost(httpProxyServer, httpProxyPort);
			httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
		return httpClient;
	}
	
	/**
	 * Returns 1 when a saved request was restarted and 0 when none exists. The replay passes
	 * saveRequest as false, so the saved copy is left as it is.
	 */
	public int StartSavedNetworkTask()
	{
		int nRet = 0;
		if (savedHttpRequestParams != null)
		{
			StartNetworkTask(savedHttpRequestParams.requestUrl, savedHttpRequestParams.requestType, savedHttpRequestParams.requestMethod, savedHttpRequestParams.requestHeaders, savedHttpRequestParams.requestBody, false);
			nRet = 1;
		}
		return nRet;
	}
	
	public int StartNetworkTask(String url, int downloadType, MethodType downloadMethod, Map<String, String> headers, String strBody, boolean saveRequest) {
		if (httpClient == null)
			httpClient = GetHttpClient();
		if (httpClient == null || url == null)
			return 0;
		
		CancelRequest();
		// Reset after CancelRequest so the new worker does not see the cancel meant for the old
		// one.
		httpCanceled = false;
		// Cleared so the new worker allocates a fresh buffer on its first successful response.
		httpDataBuffer = null;
		httpDataLen = 0;
		httpRequestParams = new RequestParams();
		if (httpRequestParams != null) {
			httpRequestParams.requestUrl = new String(url);
			httpRequestParams.requestType = downloadType;
			httpRequestParams.requestMethod = downloadMethod;
			Map<String, String> requestHeaders = new HashMap<String, String>();
			if (requestHeaders != null) {
				requestHeaders.put("Accept", "*/*");
				if (headers != null) {
					Set<String> setHead = headers.keySet();
					Iterator<String> iteratorHead = setHead.iterator();
					while (iteratorHead.hasNext()) {
						String headName = iteratorHead.next();
						String headValue = headers.get(headName);
						requestHeaders.put(headName, headValue);
					}
				}
			}
			httpRequestParams.requestHeaders = requestHeaders;
			if (strBody != null && strBody.length() > 0)
				httpRequestParams.requestBody = new String(strBody);
			if (saveRequest) {
				if (savedHttpRequestParams == null)
					savedHttpRequestParams = new RequestParams();
				if (savedHttpRequestParams != null) {
					savedHttpRequestParams.requestUrl = httpRequestParams.requestUrl;
					savedHttpRequestParams.requestType = httpRequestParams.requestType;
					savedHttpRequestParams.requestMethod = httpRequestParams.requestMethod;
					// The saved record shares the same headers map and strings with the current
					// one; they are not copied.
					savedHttpRequestParams.requestHeaders = httpRequestParams.requestHeaders;
					savedHttpRequestParams.requestBody = httpRequestParams.requestBody;
				}
			}
			
			// Each worker keeps its own params and request, so a newer task or a cancel does not
			// change what it sends.
			final RequestParams params = httpRequestParams;
			new Thread(new Runnable() {
				public void run() {
					int nStatusCode = 0;
					HttpRequestBase request = null;
					Header[] headers = null;
					HttpEntity entity = null;
					InputStream instream = null;
					String strLog = null;
					
					try {	
						if (catchLog) {
							Date date = new Date();
							startTime = date.getTime();
							SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							String dateString = formatter.format(date);
							// When logging is on and the log file does not exist yet, the first
							// entry also carries an XML declaration line.
							if (LogAndException.SavedFileExist())
								strLog = "\n\n" + dateString + "\nrequestUrl:\n";
							else
								strLog = dateString + "\n<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\nrequestUrl:\n";
							strLog += params.requestUrl;
							LogAndException.PrintLog(strLog, null);
						}
						
						if (params.requestMethod == MethodType.Method_Get) { 
							request = new HttpGet(params.requestUrl);    
						} else {
							request = new HttpPost(params.requestUrl);
							if (params.requestBody != null) {
								if (catchLog)
									LogAndException.PrintLog("\n\nrequestBody:\n" + params.requestBody, null);
								StringEntity entityRequest = new StringEntity(params.requestBody, HTTP.UTF_8);
								((HttpPost) request).setEntity(entityRequest);
							}
						}
						if (params.requestHeaders != null) {
							if (catchLog)
								LogAndException.PrintLog("\n\nrequestHeaders:\n" +  params.requestHeaders.toString(), null);
							Set<String> setHead = params.requestHeaders.keySet();
							Iterator<String> iteratorHead = setHead.iterator();
							while (iteratorHead.hasNext()) {
								String headName = iteratorHead.next();
								String headValue = params.requestHeaders.get(headName);
								request.setHeader(headName, headValue);
							}
						}
						// Stored for CancelRequest while this is the current request; one canceled or
						// replaced before is aborted, so it is not sent.
						synchronized (Network.this) {
							if (httpCanceled || httpRequestParams != params)
								request.abort();
							else
								httpRequest = request;
						}
						
						// Blocks until the status line and headers arrive or a timeout elapses; an
						// abort from CancelRequest makes it throw, and the catch blocks then
						// report Canceled.
						HttpResponse response = httpClient.execute(request);
						nStatusCode = response.getStatusLine().getStatusCode();
						if (catchLog) {
							Date date = new Date();
							long currTime = date.getTime();
							SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							String dateString = formatter.format(date);
							strLog = "\n\nuseTime:" + (currTime - startTime) + "\n" + dateString + "\nresponseStatusCode:" + nStatusCode;
							startTime = currTime;
							LogAndException.PrintLog(strLog, null);
						}
						// Only 200 and 206 are read as success; any other status ends in Error, or
						// in Canceled if the task was canceled or replaced meanwhile.
						if (nStatusCode == HttpStatus.SC_OK || nStatusCode == HttpStatus.SC_PARTIAL_CONTENT) {
							int contentLength = 0;
							headers = response.getAllHeaders();
							entity = response.getEntity();
							if(entity != null) {
								if (headers != null) {
									if (catchLog) {
										strLog = "\n\nresponseHeaders:\n";
										for (int i = 0; i < headers.length; i++) {
											Header header = headers[i];
											strLog += header.toString() + "\n";
										}
										LogAndException.PrintLog(strLog, null);
									}
									
									for (int i = 0; i < headers.length; i++) {
										Header header = headers[i];
										String name = header.getName();
										if (name.compareToIgnoreCase("Content-Length") == 0) {
											String length = header.getValue();
											// The first Content-Length header, matched without
											// regard to case, gives the value passed to the
											// delegate. Without one it stays 0, and a value that
											// is not an int throws into the general catch, which
											// ends in Error.
											contentLength = Integer.parseInt(length);
											break;
										}
									}
								}
								instream = entity.getContent();
								if (httpDataBuffer == null)
									httpDataBuffer = new byte[networkBufferLen];
								if (catchLog)
									LogAndException.PrintLog("\n\nresponseBody:\n", null);
								// Each read returns up to 2048 bytes, and each chunk is delivered
								// before the next read. For example, a 5000-byte body arrives as
								// 2048, 2048 and 904 if the stream fills the buffer each time.
								while ((httpDataLen = instream.read(httpDataBuffer)) != -1) {
									if (catchLog) {
										// A full buffer is logged as it is, with a timing line. A
										// partial one is copied first, because the byte overload
										// logs the whole array.
										if (httpDataLen == httpDataBuffer.length) {
											LogAndException.PrintLog(httpDataBuffer, null);
											Date date = new Date();
											long currTime = date.getTime();
											SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
											String dateString = formatter.format(date);
											strLog = "\n\nuseTime:" + (currTime - startTime) + "\n" + dateString;
											LogAndException.PrintLog(strLog, null);
										} else {
											byte[] logChunk = new byte[httpDataLen];
											System.arraycopy(httpDataBuffer, 0, logChunk, 0, httpDataLen);
											LogAndException.PrintLog(logChunk, null);
										}
									}
									// Checked after the read and before delivery, so a chunk read
									// after cancellation, or after a newer task started, is never
									// delivered.
									if (httpCanceled || httpRequestParams != params)
										break;
									SendMessage(NetworkState.NetworkState_ReceivedData, headers, contentLength, params);
								}
							}
							// Cleared only while it is still this worker's request, so a newer
							// worker's stored request is not dropped.
							if (httpRequest == request)
								httpRequest = null;
							if (httpCanceled || httpRequestParams != params)
								SendMessage(NetworkState.NetworkState_Canceled, null, 0, params);
							else
								SendMessage(NetworkState.NetworkState_Complete, headers, contentLength, params);
						} else {
							// A non-success body is logged only when logging is on; it is always released.
							if (catchLog) {
								headers = response.getAllHeaders();
								entity = response.getEntity();
								if(entity != null) {
									if (headers != null) {
										strLog = "\n\nresponseHeaders:\n";
										for (int i = 0; i < headers.length; i++) {
											Header header = headers[i];
											strLog += header.toString() + "\n";
										}
										LogAndException.PrintLog(strLog, null);
									}
									byte[] buf = new byte[networkBufferLen];
									instream = entity.getContent();
									strLog = "\n\nresponseBody:\n";
									LogAndException.PrintLog(strLog, null);
									int len = 0;
									while ((len = instream.read(buf)) != -1) {
										if (len == buf.length) {
											LogAndException.PrintLog(buf, null);
											Date date = new Date();
											long currTime = date.getTime();
											SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
											String dateString = formatter.format(date);
											strLog = "\n\nuseTime:" + (currTime - startTime) + "\n" + dateString;
											LogAndException.PrintLog(strLog, null);
										} else {
											byte[] logChunk = new byte[len];
											System.arraycopy(buf, 0, logChunk, 0, len);
											LogAndException.PrintLog(logChunk, null);
										}
										if (httpCanceled || httpRequestParams != params)
											break;
									}
								}
							}
							// Reads out whatever is left of the body so the client's connection
							// can be reused.
							EntityUtils.consumeQuietly(response.getEntity());
							if (httpRequest == request)
								httpRequest = null;
							if (httpCanceled || httpRequestParams != params)
								SendMessage(NetworkState.NetworkState_Canceled, null, 0, params);
							else
								SendMessage(NetworkState.NetworkState_Error, null, 0, params);
						}
					} catch(InterruptedIOException e) {
						// Timeouts and interrupted reads land here and are handled the same way as
						// in the general catch below.
						if (catchLog)
							LogAndException.PrintLog("\n\nhttpRequestIOError:\n", e);
						if (httpRequest == request)
							httpRequest = null;
						if (httpCanceled || httpRequestParams != params)
							SendMessage(NetworkState.NetworkState_Canceled, null, 0, params);
						else
							SendMessage(NetworkState.NetworkState_Error, null, 0, params);
					} catch (Exception e) {
						if (catchLog)
							LogAndException.PrintLog("\n\nhttpRequestError:\n", e);
						if (httpRequest == request)
							httpRequest = null;
						if (httpCanceled || httpRequestParams != params)
							SendMessage(NetworkState.NetworkState_Canceled, null, 0, params);
						else
							SendMessage(NetworkState.NetworkState_Error, null, 0, params);
					} finally {
						// Closes the body stream on every path, including the break after a
						// cancel.
						if(instream != null) {
		                    try {
		                    	instream.close();
		                    } catch (IOException ee) {}
		                }
					}
				}
			}).start();
		}
		return 0;
	}
}
