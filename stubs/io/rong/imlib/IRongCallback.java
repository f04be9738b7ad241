/*
 * Replacement of the IM SDK's io.rong.imlib.IRongCallback (RongCloud IMLib, served by no registry): the
 * callbacks of a send, called on the main thread by RongIMClient.
 */
package io.rong.imlib;

import io.rong.imlib.model.Message;

public interface IRongCallback {
	interface ISendMessageCallback {
		/** The message is about to go out (no id or sent time yet). */
		void onAttached(Message message);

		/** The relay took it: id, UId and sent time are set. */
		void onSuccess(Message message);

		void onError(Message message, RongIMClient.ErrorCode errorCode);
	}

	interface ISendMediaMessageCallback extends ISendMessageCallback {
		void onProgress(Message message, int progress);

		void onCanceled(Message message);
	}
}
