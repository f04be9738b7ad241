package com.fenrinor.youyou.http;

/**
 * What HttpRequest reports: the "data" part of the server's reply on success, or the error code
 * and the message to show on failure. Both run on the main thread.
 */
public abstract class BaseRequestCallBack {
	public abstract void onSuccess(String strResult);

	public abstract void onFail(int errCode, String errStr);
}
