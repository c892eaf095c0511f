/*
 * Start installs a handler on the current looper, optionally shows the dialog, and then runs
 * messages itself until a quit. SendQuitMessage sets isQuit and posts an empty message to wake the
 * loop. The handler is made in Start, so on the Looper.loop() path Start must run before
 * SendQuitMessage; an earlier call only sets the flag.
 */
package com.obvelia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import java.lang.reflect.Method;

/**
 * Blocks the calling (looper) thread in a nested message loop, so its dialogs still work, until
 * SendQuitMessage() is called from any thread. While blocked it shows the framework dialog
 * (SetShowFrameworkDialog(1)).
 */
public class BlockThread
{
	private AlertDialog.Builder alertBuilder = null;
	private int showFrameworkDialog = 0;
	/**
	 * volatile because SendQuitMessage may run on a different thread from the loop that reads the
	 * flag.
	 */
	private volatile boolean isQuit = false;
	private Handler handler = null;

	/**
	 * Unchecked, so it can leave handleMessage and pass through Looper.loop() up to Start.
	 */
	private static class QuitLoopException extends RuntimeException
	{
	}

	public BlockThread(Context context, Runnable task, String title, String message, boolean cancelable)
	{
	}

	public void SetAlertDialog(AlertDialog.Builder builder)
	{
		alertBuilder = builder;
	}

	public void SetShowFrameworkDialog(int show)
	{
		showFrameworkDialog = show;
	}

	public void Start()
	{
		// Messages are pulled from the queue directly where MessageQueue.next() can be reached
		// (Robolectric's main looper cannot leave Looper.loop() by an exception); otherwise
		// Looper.loop() runs and the quit message leaves it by an exception.
		Method next = null;
		try
		{
			// next is a hidden member; if reflection cannot reach it, Start falls back to
			// Looper.loop().
			next = MessageQueue.class.getDeclaredMethod("next");
			next.setAccessible(true);
		}
		catch (Exception e)
		{
			next = null;
		}
		final boolean useLoop = next == null;
		handler = new Handler(Looper.myLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				// On the Looper.loop() path any message to this handler ends the loop; on the
				// direct path it only wakes next() so isQuit is checked again.
				if (useLoop)
				{
					throw new QuitLoopException();
				}
			}
		};

		Dialog dialog = null;
		if (showFrameworkDialog == 1 && alertBuilder != null)
		{
			// show() builds and displays the dialog in one call; it is dismissed after the loop
			// ends.
			dialog = alertBuilder.show();
		}

		try
		{
			if (useLoop)
			{
				Looper.loop();
			}
			else
			{
				MessageQueue queue = Looper.myQueue();
				while (!isQuit)
				{
					Message msg = (Message) next.invoke(queue);
					// next() returns null when the queue is quitting, which also ends the loop.
					if (msg == null)
					{
						break;
					}
					// Dispatching by hand runs each message's callback or handleMessage, as
					// Looper.loop() would.
					msg.getTarget().dispatchMessage(msg);
				}
			}
		}
		catch (QuitLoopException e)
		{
		}
		catch (ReflectiveOperationException e)
		{
			// invoke wraps anything next() throws in InvocationTargetException, which is rethrown
			// here unchecked.
			throw new RuntimeException(e);
		}
		if (dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}
	}

	public void SendQuitMessage()
	{
		isQuit = true;
		if (handler != null)
		{
			handler.sendEmptyMessage(0);
		}
	}
}
