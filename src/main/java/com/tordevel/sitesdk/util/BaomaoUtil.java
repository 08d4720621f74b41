/*
 * Hands each event that the core reports as sent to the app, through the Handler it registered;
 * with none registered, nothing is posted.
 */
package com.tordevel.sitesdk.util;

import android.os.Handler;
import android.os.Message;
import android.util.Pair;

/**
 * 上报成功回传: hands each sent event back to the app through the Handler that it registers.
 */
public class BaomaoUtil {
	private static Handler sHandler = null;

	public static void setHandler(Handler handler) {
		sHandler = handler;
	}

	/**
	 * @param event 已发送的事件(事件, 有效期); the Message's obj is the event string
	 */
	public static void sendMsg(Pair<String, String> event) {
		// The handler is read once into a local, so a setHandler(null) from another thread between
		// the check and the send cannot cause a NullPointerException. Only the event string goes
		// out, not its expire.
		Handler handler = sHandler;
		if (handler != null) {
			Message message = handler.obtainMessage();
			message.obj = event.first;
			handler.sendMessage(message);
		}
	}
}
