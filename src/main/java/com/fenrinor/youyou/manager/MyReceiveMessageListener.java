/*
 * Handles each incoming message from the messaging client. It plays an alert sound when the "tip"
 * preference allows. While the process is in the background it posts a system notification and a
 * launcher badge for CustomTextMessage content. It then refreshes the conversation list and any
 * open chat screen. Last, delete clears a conversation when a notification message names the
 * current user. The sound objects are created once and kept in fields for later messages.
 * setBadgeNum and setXiaomiBadgeNumber mirror the badge helpers in NotificationReceiver, and
 * onReceived calls neither.
 */
package com.fenrinor.youyou.manager;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.fenrinor.youyou.MainActivity;
import com.fenrinor.youyou.MyApplication;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.fragment.ClFragment;
import com.fenrinor.youyou.messagetype.CustomNotificationMessage;
import com.fenrinor.youyou.messagetype.CustomTextMessage;
import com.fenrinor.youyou.ui.ChatActivity;
import com.fenrinor.youyou.ui.GroupChatActivity;
import com.fenrinor.youyou.utils.PreferenceUtils;
import com.ibeiliao.badgenumberlibrary.BadgeNumberManagerXiaoMi;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MyReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {
    /**
     * Created on first use when the manufacturer string matches in onReceived, then reused.
     * play(1, ...) targets the one sample loaded into it.
     */
    private SoundPool soundPool;
    /**
     * Kept across messages. A sound that is still playing is not restarted, so a burst of messages
     * gives one alert.
     */
    private MediaPlayer player;

    public MyReceiveMessageListener() {
    }

    @Override
    public boolean onReceived(Message message, int i) {

        message.getTargetId();
        // The "tip" preference defaults to true, so sound plays until the user switches it off.
        if (PreferenceUtils.getPrefBoolean(MyApplication.getInstance(), "tip", true)) {
            if (Build.MANUFACTURER.equalsIgnoreCase("Huawei")) {
                if(soundPool==null){
                    // Arguments are up to 10 simultaneous streams, the system audio stream, and a
                    // source quality value.
                    soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
                    soundPool.load(MyApplication.getInstance(), R.raw.youyou_sound, 1);
                }
                // Plays at full volume on both channels, priority 0, no loop, at normal rate.
                soundPool.play(1, 1, 1, 0, 0, 1);
            }else {
                if(player==null){
                    player = MediaPlayer.create(MyApplication.getInstance(), R.raw.youyou_sound);
                }
                if(!player.isPlaying()){
                    player.start();
                }

            }

        }

        // The notification and badge are posted only when isBackground reports the process as
        // background. update and delete below run in either case.
        if (NotificationReceiver.isBackground(MyApplication.getInstance())) {
            MessageContent content = message.getContent();
            if(content instanceof CustomTextMessage){
                // The text reads "received from <name>" followed by a kind taken from mType: "1"
                // text, "2" image, "3" voice, "4" video. Any other value, null included, ends it
                // with plain "message".
                String ss="收到来自 "+((CustomTextMessage)content).getUserInfo().getName()+" 的";
                CustomTextMessage customTextMessage = (CustomTextMessage) content;
                String mType = customTextMessage.mType;
                if("1".equals(mType)){
                    ss=ss+"文字消息";
                }else if("2".equals(mType)){
                    ss=ss+"图片消息";
                }else if("3".equals(mType)){
                    ss=ss+"语音消息";
                }else if("4".equals(mType)){
                    ss=ss+"视频消息";
                }else {
                    ss=ss+"消息";
                }

                // The total unread count across all conversations feeds both badge calls below.
                int totalUnreadCount = RongIMClient.getInstance().getTotalUnreadCount();

                //通知栏
                Bitmap mBitmap = BitmapFactory.decodeResource(MyApplication.getInstance().getTopActivity().getResources(), R.mipmap.icon);
                // PRIORITY_HIGH affects systems before O; from O onward the channel's
                // IMPORTANCE_HIGH sets the level instead.
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(MyApplication.getInstance().getTopActivity())
                        .setSmallIcon(R.mipmap.icon)
                        .setContentTitle(((CustomTextMessage)content).getUserInfo().getName())
                        .setContentText(ss)
                        .setAutoCancel(true)
                        .setShowWhen(true)
                        .setAutoCancel(true)
                        .setVisibility(Notification.VISIBILITY_PUBLIC)
                        .setPriority(Notification.PRIORITY_HIGH);
                mBuilder.setLargeIcon(mBitmap);
                Intent intent=new Intent(MyApplication.getInstance().getTopActivity(), MainActivity.class);
                // Request code 0 with FLAG_UPDATE_CURRENT gives every notification the same
                // PendingIntent, updated in place, and it opens MainActivity.
                PendingIntent pi=PendingIntent.getActivity(MyApplication.getInstance().getTopActivity(), 0,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(pi);
                NotificationManager mNotifyMgr = (NotificationManager) MyApplication.getInstance().getTopActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                // On O and later the channel must exist before notify. Creating it again with the
                // same id on later messages does not make a second channel.
                createNotificationChannel(mNotifyMgr);
                mBuilder.setChannelId("com.fenrinor.youyou");
                // The fixed id 1 makes each new message replace the previous notification instead
                // of stacking a new one.
                mNotifyMgr.notify(1,mBuilder.build());

                //设置角标
                Intent badgeIntent = new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE");
                // The badge broadcast names the component as the package name plus
                // "/.MainActivity" and carries the unread count as its text extra.
                badgeIntent.putExtra("android.intent.extra.update_application_component_name", MyApplication.getInstance().getTopActivity().getPackageName() + "/.MainActivity");
                badgeIntent.putExtra("android.intent.extra.update_application_message_text", totalUnreadCount);
                MyApplication.getInstance().getTopActivity().sendBroadcast(badgeIntent);
                //使用开源库进行角标设置
                ShortcutBadger.applyCount(MyApplication.getInstance().getTopActivity(), totalUnreadCount);
            }
        }
        //去局部刷新消息列表
        update(message);
        //删除消息
        delete(message);
        return true;
    }

    /**
     * Applies when a notification message names the current user in bg_operation_id, except the
     * owner transfer notice (mTag "3"), which names the new owner. That conversation's messages
     * and its list entry are then removed. This requires a logged-in account, because account is
     * read directly.
     */
    public void delete(Message message){
        MessageContent content = message.getContent();
        if(content instanceof CustomNotificationMessage && !"3".equals(((CustomNotificationMessage) content).mTag)){
            String bg_operation_id = ((CustomNotificationMessage) content).bg_operation_id;
            if(!TextUtils.isEmpty(bg_operation_id)&&LoginManager.getInstance().account.user_id.equals(bg_operation_id)){
                // Both calls are asynchronous and start together, and their callbacks ignore
                // success and errors. onReceived has already run update before this, so the
                // screens are signalled before the removal completes.
                RongIMClient.getInstance().clearMessages(message.getConversationType(), message.getTargetId(), new RongIMClient.ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {

                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {

                    }
                });
                RongIMClient.getInstance().removeConversation(message.getConversationType(), message.getTargetId(), new RongIMClient.ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {

                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {

                    }
                });
            }
        }

    }

    /**
     * Sends empty wake-ups to ClFragment and MainActivity every time, so both static mContext
     * references are expected to be set. It then hands the Message itself, as a Parcelable under
     * "content", to whichever chat screen is on top.
     */
    public void update(Message message){
        //去局部刷新
        ClFragment.mContext.mHandler.obtainMessage().sendToTarget();
        MainActivity.mContext.mHandler.obtainMessage().sendToTarget();
        Activity activity = MyApplication.getInstance().getTopActivity();
        if (activity != null) {
            if (activity instanceof ChatActivity) {
                android.os.Message msg = ChatActivity.mContext.mHandler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putParcelable("content", message);
                msg.setData(bundle);
                msg.sendToTarget();
            }else if (activity instanceof GroupChatActivity) {
                android.os.Message msg = GroupChatActivity.mContext.mHandler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putParcelable("content", message);
                msg.setData(bundle);
                msg.sendToTarget();
            }
        }
    }
    /**
     * Does nothing below API 26, where channels do not exist. The id matches the one set on the
     * builder in onReceived.
     */
    private void createNotificationChannel(NotificationManager manager) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationChannel channel = new NotificationChannel("com.fenrinor.youyou",
                "youyou", NotificationManager.IMPORTANCE_HIGH);
        channel.enableLights(true);
        manager.createNotificationChannel(channel);
    }

    /**
     * Passes the count to a launcher badge content provider through ContentResolver.call. Any
     * exception, such as the provider being absent, is swallowed.
     */
    public void setBadgeNum(Context context, int num) {
        try {
            Bundle bunlde = new Bundle();
            bunlde.putString("package",  "com.fenrinor.youyou");
            bunlde.putString("class", "com.fenrinor.youyou.ui.LoginActivity");
            bunlde.putInt("badgenumber", num);
            context.getContentResolver().call(
                    Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge",
                    null, bunlde);
        } catch (Exception e) {
        }
    }

    /**
     * Posts a separate notification with the fixed id 1000 and attaches the count to it through
     * the badge library, so the badge travels with that notification.
     */
    private void setXiaomiBadgeNumber(Context context, String content, int num) {
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context)
                .setSmallIcon(
                        context.getApplicationInfo().icon)
                // 系统状态栏显示的小图标
                .setWhen(System.currentTimeMillis())
                .setContentTitle("由由互联")
                .setContentText(
                        content)
                .setTicker("ticker")
                // 在顶部状态栏中的提示信息
                .setAutoCancel(true);

        Notification notification = builder.build();
        BadgeNumberManagerXiaoMi.setBadgeNumber(notification, num);
        manager.notify(1000, notification);
    }

}
