/*
 * Holds a route URL and a list of fallback server addresses, with index acting as a cursor.
 * Repeated GetServerUrl calls hand out the usable URLs in turn, and CheckHasAddress tests whether
 * a URL is already known.
 */
package com.obvelia;

import java.util.Vector;

public class ObveLiaServerAddress {
	class ServerAddress {
		String url = null;
		int id = 0;
		int isCore = 0;
	}
	public String routeurl = null;
	public Vector<ServerAddress> addresses = null;
	public int index = -1;
	
	/**
	 * An index of -1 means nothing has been handed out yet; after that it points to the next list
	 * entry to try, and null urls are skipped. With routeurl null and urls [null, "a", "b"], calls
	 * return "a" (index 2), then "b" (index 3), then null. When routeurl is set, the first call
	 * returns it and sets index 0, so the whole list follows.
	 */
	public static String GetServerUrl(ObveLiaServerAddress serverAddress){
		String serverUrl = null;
		if(serverAddress != null){
			if(serverAddress.index == -1){
				serverUrl = serverAddress.routeurl;
				if(serverUrl == null){
					if(serverAddress.addresses != null){
						for(int i = 0;i < serverAddress.addresses.size();++i){
							ObveLiaServerAddress.ServerAddress address = serverAddress.addresses.get(i);
							serverUrl = address.url;
							if(serverUrl != null){
								serverAddress.index = i + 1;
								break;
							}
						}
					}
				}
				else{
					serverAddress.index = 0;
				}
			}
			else{
				if(serverAddress.addresses != null){
					while(serverUrl == null){
						if(serverAddress.index < serverAddress.addresses.size()){
							ObveLiaServerAddress.ServerAddress address = serverAddress.addresses.get(serverAddress.index);
							serverUrl = address.url;
							serverAddress.index++;
						}
						else{
							break;
						}
					}
				}
			}
		}
		return serverUrl;
	}
	
	/**
	 * Uses an exact, case-sensitive equals against routeurl and then each list url. Null arguments
	 * give false.
	 */
	public static boolean CheckHasAddress(ObveLiaServerAddress serverAddress, String address){
		boolean result = false;
		if(serverAddress != null && address != null){
			if(serverAddress.routeurl != null){
				if(serverAddress.routeurl.equals(address)){
					result = true;
				}
			}
			if(!result && serverAddress.addresses != null){
				for(int i = 0;i < serverAddress.addresses.size(); ++i){
					ObveLiaServerAddress.ServerAddress entry = serverAddress.addresses.get(i);
					if(entry.url != null){
						if(entry.url.equals(address)){
							result = true;
							break;
						}
					}
				}
			}
		}
		return result;
	}
		
}
