package com.fenrinor.youyou.http;

/**
 * A callback for paged lists: HttpRequest hands it the list together with the reply's "count".
 */
public abstract class PagerRequestCallBack extends BaseRequestCallBack {
	public abstract void onSuccess(String strResult, String count);
}
