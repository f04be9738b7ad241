/*
 * Records read receipts from the messaging client through DBService, then signals an open chat
 * screen to redraw. Private-chat receipts carry the last-read send time. Group receipt responses
 * pass their two string arguments on as they are. Both paths store a record with status "2" and
 * the current time, and both end in update().
 */
package com.fenrinor.youyou.manager;

import android.app.Activity;

import com.fenrinor.youyou.MyApplication;
import com.fenrinor.youyou.db.DBService;
import com.fenrinor.youyou.ui.ChatActivity;
import com.fenrinor.youyou.ui.GroupChatActivity;
import com.fenrinor.youyou.utils.Constant;
import com.fenrinor.youyou.utils.util;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ReadReceiptMessage;

import java.util.HashMap;

public class MyReadReceiptListener implements RongIMClient.ReadReceiptListener {
    @Override
    public void onReadReceiptReceived(Message message) {
        DBService dbService = DBService.getInstance(MyApplication.getInstance().getApplicationContext());
        // The receipt's last-read send time is stored as a string, keyed by the target id of the
        // message that carried it.
        dbService.saveReadMsg( "private",
                message.getTargetId(), ((ReadReceiptMessage)message.getContent()).getLastMessageSendTime()+"");

        dbService.saveMsg(Constant.TYPE_SINGLE_CHAT,message.getTargetId(),"","","2",
                ((ReadReceiptMessage)message.getContent()).getLastMessageSendTime()+"",util.getCurrentTime()+"");
        update();
    }

    @Override
    public void onMessageReceiptRequest(Conversation.ConversationType conversationType, String s, String s1) {

    }

    @Override
    public void onMessageReceiptResponse(Conversation.ConversationType conversationType, String s, String s1, HashMap<String, Long> hashMap) {
        DBService dbService = DBService.getInstance(MyApplication.getInstance().getApplicationContext());
        dbService.saveGroupMsg("group",s,s1);
        dbService.saveMsg(Constant.TYPE_GROUP_CHAT,s,s1,"","2",
                "",util.getCurrentTime()+"");
        update();
    }

    /**
     * Only the top activity is signalled, so a chat screen that is open but covered gets nothing.
     * The empty message just wakes its handler.
     */
    public void update(){
        Activity activity = MyApplication.getInstance().getTopActivity();
        if (activity != null) {
            if (activity instanceof ChatActivity) {
                ChatActivity.mContext.mHandler.obtainMessage().sendToTarget();
            }else if (activity instanceof GroupChatActivity) {
                GroupChatActivity.mContext.mHandler.obtainMessage().sendToTarget();
            }
        }
    }

}
