/*
 * Deletes a recalled message locally by its message id, then signals the top chat screen's delete
 * handler. The delete call is asynchronous and both of its callbacks are empty, so the screen may
 * be signalled before the deletion has finished.
 */
package com.fenrinor.youyou.manager;

import android.app.Activity;

import com.fenrinor.youyou.MyApplication;
import com.fenrinor.youyou.ui.ChatActivity;
import com.fenrinor.youyou.ui.GroupChatActivity;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.message.RecallNotificationMessage;

public class MyRecallMessageListener implements RongIMClient.OnRecallMessageListener {

    @Override
    public boolean onMessageRecalled(Message message, RecallNotificationMessage recallNotificationMessage) {
        delete(message);
        return false;
    }


    public void delete(Message message){
        RongIMClient.getInstance().deleteMessages(new int[]{message.getMessageId()}, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {

            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {

            }
        });
        // Only a ChatActivity or GroupChatActivity on top receives the signal. Any other screen is
        // left alone.
        Activity activity = MyApplication.getInstance().getTopActivity();
        if (activity != null) {
            if (activity instanceof ChatActivity) {
                ChatActivity.mContext.deleteHandler.obtainMessage().sendToTarget();
            }else if (activity instanceof GroupChatActivity) {
                GroupChatActivity.mContext.deleteHandler.obtainMessage().sendToTarget();
            }
        }
    }

}
