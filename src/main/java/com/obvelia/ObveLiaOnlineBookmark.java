/*
 * Keeps one book's bookmark list in step with a server. AddBookmark and DeleteBookmark change
 * currentBookmarks at once, queue the change, and send a request only when currentType is ENone.
 * InterfaceNotify then drops the finished queue head and starts the next queued add, then delete,
 * or goes idle. currentType records which command is in flight, so a retry and the queue head
 * always refer to the same command. Until Init runs, mInterface is null and the public methods
 * that send requests do nothing.
 */
package com.obvelia;

import android.content.Context;
import android.widget.Toast;

import com.renledor.NetworkDelegate;
import com.talrevik.FrameworkInfo;
import com.talrevik.InterfaceRequest;
import com.talrevik.RequestType;
import com.talrevik.ServerInterface;

import java.util.Vector;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ObveLiaOnlineBookmark implements ServerInterface.ServerInterfaceDelegate 
{
	// 同步命令方式：
	// 1：以BookID为判断参数，如果此值有改变，即取消当前所有命令
	// 2：随后执行的命令保存在Vector列表中，每响应一个请求都按FIFO方式移除
	// 3：只要Vector列表中有命令就一直执行，直到被清空为止，网络错误重试3次,超过3次移除
	// 4：登录后再进行 
	private ServerInterface mInterface = null;
	/**
	 * Queued adds. Index 0 is the one in flight while currentType is EAddBookmark, and it leaves
	 * the queue only when that request completes or runs out of retries.
	 */
	private Vector<BookmarkInfo> addBookmarks = null;
	/**
	 * Queued deletes, kept the same way as addBookmarks for the EDeleteBookmark state.
	 */
	private Vector<BookmarkInfo> deleteBookmarks = null;
	/**
	 * The list shown to callers, with the newest add at index 0. GetCurrentBookmark hands out this
	 * same Vector, so later changes show up in it.
	 */
	private Vector<BookmarkInfo> currentBookmarks = null;
	private String bookID = null;
	private String bookName = null;
	/**
	 * Retries used by the command in flight. It is reset when any status is read, when a command
	 * is given up, or when the queues are cleared.
	 */
	private int tryCount = 0;
	private enum BookmarkState
	{
		ENone, EGetBookmark, EAddBookmark, EDeleteBookmark;
	};
	private BookmarkState currentType = BookmarkState.ENone;
	private Context context = null;
	public void Init(Context aContext)
	{
		context = aContext;
		mInterface = new ServerInterface(context, this);
		addBookmarks = new Vector<BookmarkInfo>();
		deleteBookmarks= new Vector<BookmarkInfo>();
		currentBookmarks = new Vector<BookmarkInfo>();
	}
	/**
	 * Clearing happens only when a book was already set. The fetch is skipped unless
	 * FrameworkInfo.isLogined() returns true, so a book chosen before login stays empty until
	 * GetBookmark is called.
	 */
	public void ChangeBook(String bID,String bName)
	{
		if(mInterface != null && bID != null)
		{
			tryCount = 0;
			if(bookID != null)
			{
	        	// 取消命令 清空列表
		    	mInterface.CancelRequest();
		    	addBookmarks.removeAllElements();
		    	deleteBookmarks.removeAllElements();
		    	currentBookmarks.removeAllElements();
		    	// Reset so that neither the fetch below nor the next add or delete is held back by
		    	// a command that was just cancelled.
		    	currentType = BookmarkState.ENone;
			}
			bookID = bID;
			bookName = bName;
			
	    	if( currentBookmarks.size() == 0 && FrameworkInfo.isLogined() )
	    	{
		    	currentType = BookmarkState.EGetBookmark;
		    	InterfaceRequest.PluginGetBookmark(mInterface, this,bookID,bookName,false,true);
	    	}
		}
	}

	public Vector<BookmarkInfo> GetCurrentBookmark()
	{
		return currentBookmarks;
	}
	
	/**
	 * Fetches only when idle: the request would cancel an add or delete in flight, whose change
	 * the local list already shows.
	 */
	public void GetBookmark()
	{
		if(mInterface != null && bookID != null && currentType == BookmarkState.ENone)
		{
	    	currentType = BookmarkState.EGetBookmark;
	    	InterfaceRequest.PluginGetBookmark(mInterface,this,bookID,bookName,false,true);
		}
	}
    
	/**
	 * The bookmark appears in the list and the success toast shows before the server answers. A
	 * send that fails is retried and then dropped from the queue, but the bookmark stays in
	 * currentBookmarks.
	 */
	public void AddBookmark( BookmarkInfo bookmarkInfo )
	{
		if(mInterface != null && bookmarkInfo != null)
		{
			// Init must have been given an ObveLiaBaseActivity, or this cast throws
			// ClassCastException.
			boolean isConnected = ((ObveLiaBaseActivity)context).isNetworkConnected(context);
			
			if( !isConnected )
			{
				ShowMessageToast("当前无网络,请检查后重试!");
			}
			else
			{
		    	ShowMessageToast("添加书签成功");

				// 命令处理优先级：添加 > 删除 > 查询
		    	currentBookmarks.insertElementAt(bookmarkInfo, 0);

		    	addBookmarks.add(bookmarkInfo);

		    	// If a request is already in flight, the add only waits in the queue, and
		    	// InterfaceNotify sends it once the current command finishes.
		    	if( currentType == BookmarkState.ENone )
		    	{
		    		currentType = BookmarkState.EAddBookmark;
			    	InterfaceRequest.PluginAddBookmark(mInterface,this,bookID,bookName, bookmarkInfo.bookmarkID, 
			    			bookmarkInfo.chapterName, bookmarkInfo.chapterID, bookmarkInfo.position, 
			    			bookmarkInfo.totalCount, false, true);
		    	}
			}
		}
	}
	
	/**
	 * With bDeleteAll, bookmarkInfo is ignored: the request in flight is cancelled and every list
	 * is emptied locally, with no request sent from here.
	 */
	public void DeleteBookmark(BookmarkInfo bookmarkInfo,boolean bDeleteAll)
	{
		if(mInterface != null)
		{
			boolean isConnected = ((ObveLiaBaseActivity)context).isNetworkConnected(context);
			
			if( !isConnected )
			{
				ShowMessageToast("当前无网络,请检查后重试!");
			}
			else if(bDeleteAll)
			{
		    	ShowMessageToast("清空书签成功");

		    	mInterface.CancelRequest();
		    	addBookmarks.removeAllElements();
		    	deleteBookmarks.removeAllElements();
		    	currentBookmarks.removeAllElements();
		    	
		    	currentType = BookmarkState.ENone;
				tryCount = 0;
			}
			else
			{
				ShowMessageToast("删除书签成功");
		    	if(bookmarkInfo != null)
		    	{
			    	// 命令处理优先级：添加 > 删除 > 查询
		    		currentBookmarks.removeElement(bookmarkInfo);
		    		
		    		// Queued even if the bookmark was not in currentBookmarks. removeElement finds
		    		// it by equals.
		    		deleteBookmarks.add(bookmarkInfo);

		    		if( currentType == BookmarkState.ENone )
		    		{
		    			currentType = BookmarkState.EDeleteBookmark;
				    	InterfaceRequest.PluginDeleteBookmark(mInterface,this,bookID,bookName, bookmarkInfo.bookmarkID, 
				    			bookmarkInfo.chapterName, bookmarkInfo.chapterID, bookmarkInfo.position, 
				    			bookmarkInfo.totalCount, false, true);
		    		}
		    	}
			}
		}
	}
	
	/**
	 * needRetry is set on a network error, a nonzero result code, an empty or undecodable body, or
	 * JSON without a readable status. Reading any status sets requestCompleted instead. For
	 * example, a status of 2000 completes and dequeues the command without reading data.
	 */
	public void InterfaceNotify(ServerInterface theInterface, NetworkDelegate.NetworkState nNetworkState, 
			  int nResultCode, int requestType,
			  byte[] data, int dataLen, String fileName, Header[] receivedHeaders)
	{
		boolean needRetry = false;
		boolean requestCompleted = false;
		// Network states other than Error and Complete leave both flags false, so nothing is
		// resent or dequeued.
		switch (nNetworkState) 
		{
			case NetworkState_Error:
			{
				needRetry = true;
				break;
			}
			case NetworkState_Complete: 
			{
				if(nResultCode != 0)
				{
					needRetry = true;
				}
				else
				{
					String strMessageData = null;
					if( data != null && dataLen > 0 )
					{
						try
						{
							strMessageData = new String(data,"UTF-8");
						}
						catch(Exception e)
						{
							needRetry = true;
						}
					}
					else
					{
						needRetry = true;
					}
					
					if( !needRetry )
					{
						try
						{
							JSONObject responseJSON = new JSONObject(strMessageData);
							if(responseJSON != null)
							{
								// Any status completes the command and resets tryCount, so a
								// command the server refuses is dropped and the queue goes on.
								long result = responseJSON.getLong("status");
								tryCount = 0;
								requestCompleted = true;
								if(result == 1000)
								{
									switch(requestType)
									{
									case RequestType.Request_PluginGetBookmark:
										{
											JSONObject dataJSON = responseJSON.getJSONObject("data");
		
											if( dataJSON == null )
											{
												break;
											}
											else
											{
												// 书签列表解析失败不重试
												try
												{
													// Each usable entry is appended to currentBookmarks,
													// unless one with its ID is listed already or waits
													// to be deleted. An entry missing any field is
													// skipped, and the rest are still read.
													JSONArray dataArray = dataJSON.getJSONArray("bookmarks");
													if( dataArray == null )
														break;
													else
													{
														int count = dataArray.length();
														if( count > 0 )
														{
															for( int i=0; i<count; i++ )
															{
																BookmarkInfo bookmarkInfo = new BookmarkInfo();
																if(bookmarkInfo == null)
																	break;
																
																JSONObject itemJSON = (JSONObject)dataArray.opt(i);
																try
																{
																	bookmarkInfo.chapterName = itemJSON.getString("bookmarkName");
																	bookmarkInfo.chapterID = itemJSON.getString("mArticleId");
																	bookmarkInfo.position = itemJSON.getInt("position");
																	bookmarkInfo.totalCount = itemJSON.getInt("totalCount");
																	// The ID is chapterID, "_" and position: chapter
																	// "c12" at position 340 gives "c12_340". HasBookmark
																	// compares on this ID.
																	bookmarkInfo.bookmarkID = bookmarkInfo.chapterID+"_"+bookmarkInfo.position;
																	bookmarkInfo.bookmarkTime = itemJSON.getString("stateTime");
																	
																	// Skipping IDs that wait in deleteBookmarks keeps a
																	// fetch from restoring a bookmark whose delete has
																	// not reached the server yet.
																	if( !HasBookmark(currentBookmarks, bookmarkInfo.bookmarkID) && !HasBookmark(deleteBookmarks, bookmarkInfo.bookmarkID) )
																		currentBookmarks.add(bookmarkInfo);
																}
																catch(Exception e)
																{
																}
															}
														}
													}
												}
												catch(Exception e)
												{
												}
											}
										}
									default:
										break;
									}
								}
							}
						}
						catch(Exception e)
						{
							needRetry = true;
							ObveLiaLogAndException.PrintException(e);
						}
					}
				}
				break;
			}
		}

		// The first to third failures resend with tryCount 1 to 3. The fourth failure finds
		// tryCount at 3 and gives the command up.
		if(needRetry)
		{
			//  重试3次不成功,放弃当前命令
			if(tryCount < 3)
			{
				tryCount ++;
				switch(currentType)
				{
				case EGetBookmark:
					InterfaceRequest.PluginGetBookmark(mInterface,this,bookID,bookName,false,true);
		    		break;
				case EAddBookmark:
					{
						// The head of the queue is the command in flight, because heads are
						// removed only on completion.
						BookmarkInfo bookmarkInfo = addBookmarks.get(0);
				    	InterfaceRequest.PluginAddBookmark(mInterface,this,bookID,bookName, bookmarkInfo.bookmarkID, bookmarkInfo.chapterName, 
				    			bookmarkInfo.chapterID, bookmarkInfo.position, bookmarkInfo.totalCount, false, true);
					}
					break;
				case EDeleteBookmark:
					{
						BookmarkInfo bookmarkInfo = deleteBookmarks.get(0);
				    	InterfaceRequest.PluginDeleteBookmark(mInterface,this,bookID,bookName, bookmarkInfo.bookmarkID, bookmarkInfo.chapterName, 
				    			bookmarkInfo.chapterID, bookmarkInfo.position, bookmarkInfo.totalCount, false, true);
					}
					break;
				}
			}
			else
			{
				tryCount = 0;
				requestCompleted = true;
			}
		}

		// A completed fetch removes nothing from either queue. It only moves on to pending adds or
		// deletes.
		if(requestCompleted)
		{
	    	// 该命令处理完成,去掉这个命令
			switch(currentType)
			{
			case EAddBookmark:
				addBookmarks.remove(0);
				break;
			case EDeleteBookmark:
				deleteBookmarks.remove(0);
				break;
			}

			// 执行下一个命令 
			if( addBookmarks.size() > 0 )
			{
				currentType = BookmarkState.EAddBookmark;
				BookmarkInfo bookmarkInfo= addBookmarks.get(0);
		    	InterfaceRequest.PluginAddBookmark(mInterface,this,bookID,bookName, bookmarkInfo.bookmarkID, bookmarkInfo.chapterName, 
		    			bookmarkInfo.chapterID, bookmarkInfo.position, bookmarkInfo.totalCount, false, true);
			}
			else if( deleteBookmarks.size() > 0 )
			{
				currentType = BookmarkState.EDeleteBookmark;
				BookmarkInfo bookmarkInfo = deleteBookmarks.get(0);
		    	InterfaceRequest.PluginDeleteBookmark(mInterface,this,bookID,bookName, bookmarkInfo.bookmarkID, bookmarkInfo.chapterName, 
		    			bookmarkInfo.chapterID, bookmarkInfo.position, bookmarkInfo.totalCount, false, true);
			}
			else
			{
				// Going idle lets GetBookmark, AddBookmark and DeleteBookmark send their requests
				// at once.
				currentType = BookmarkState.ENone;
			}
		}
	}
	
	/**
	 * Whether bookmarks holds one with the ID bookmarkID, compared as ObveLiaBookmark compares them.
	 */
	private static boolean HasBookmark(Vector<BookmarkInfo> bookmarks, String bookmarkID)
	{
		// An empty Vector yields false. bookmarkID must not be null, since equalsIgnoreCase is
		// called on it.
		for( int i=0; i<bookmarks.size(); i++ )
		{
			if( bookmarkID.equalsIgnoreCase(bookmarks.get(i).bookmarkID) )
				return true;
		}
		return false;
	}
	
	//  Toast Message
	
	private Toast messageToast = null;
	/**
	 * A single Toast is reused, so a new message replaces the text on screen.
	 */
	private void ShowMessageToast(String message)
	{
		if(messageToast == null)
			messageToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		if(messageToast != null)
		{
			messageToast.setText(message);
			messageToast.setDuration(Toast.LENGTH_SHORT);
			messageToast.show();
		}
	}
}
