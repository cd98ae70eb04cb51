package com.ralsadex.xiaohuaidan;

import android.os.Message;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Method;

/**
 * Under Robolectric an answer of android-async-http 1.4.4 waits in the main looper until the test
 * idles it, and the library's ResponderHandler holds the response handler only weakly, so a garbage
 * collection in between drops the answer. This shadow holds it strongly until it is delivered.
 */
@Implements(className = "com.loopj.android.http.AsyncHttpResponseHandler$ResponderHandler", isInAndroidSdk = false)
public class ShadowResponderHandler {
	private AsyncHttpResponseHandler responder;

	@Implementation
	protected void __constructor__(AsyncHttpResponseHandler responder) {
		this.responder = responder;
	}

	@Implementation
	public void handleMessage(Message msg) throws Exception {
		Method handle = AsyncHttpResponseHandler.class.getDeclaredMethod("handleMessage", Message.class);
		handle.setAccessible(true);
		handle.invoke(responder, msg);
	}
}
