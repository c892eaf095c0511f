/*
 * Callback interface that receives each request state twice, first on the worker thread and then
 * on the handler thread, together with the states a request can report.
 */
package com.renledor;

import org.apache.http.Header;

public interface NetworkDelegate {
	public enum NetworkState { 
		NetworkState_Error,
		NetworkState_ReceivedData,
		NetworkState_Complete,
		NetworkState_Canceled
	}
	void OnLoadNetworkData(NetworkState nState, int downloadType, Header[] headers, byte[] dataBuf, int dataLen, int contentLength);
	void OnUpdateState(NetworkState nState, int downloadType, Header[] headers, byte[] dataBuf, int dataLen, int contentLength);
}
