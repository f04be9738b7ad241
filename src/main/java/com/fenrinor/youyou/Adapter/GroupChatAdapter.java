/*
 * Draws a group conversation as list rows and runs a burn-after-reading lifecycle for each
 * message, keyed by the message UId in a local database row. getView picks the row shape from the
 * content type. For chat bubbles it also checks whether the current login sent the message, then
 * reads the DB row and sometimes rewrites it while drawing. Clicking an unopened bubble creates
 * that row. The one-second tick then counts text and voice messages up to their burntime, sets
 * status "2" and asks updateView to repaint the visible row in place. Burnt rows are later deleted
 * through the activity once util.MoreThanAH accepts their stored time.
 */
package com.fenrinor.youyou.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrinor.youyou.MyApplication;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.db.DBService;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.messagetype.CustomNotificationMessage;
import com.fenrinor.youyou.messagetype.CustomTextMessage;
import com.fenrinor.youyou.model.DbMsgModel;
import com.fenrinor.youyou.model.GroupResultModel;
import com.fenrinor.youyou.ui.GroupChatActivity;
import com.fenrinor.youyou.ui.OtherInfoActivity;
import com.fenrinor.youyou.ui.PlayViewActivity;
import com.fenrinor.youyou.ui.SeePicActivity;
import com.fenrinor.youyou.utils.Constant;
import com.fenrinor.youyou.utils.util;
import com.fenrinor.youyou.view.AnimationImageView;
import com.fenrinor.youyou.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.CommandNotificationMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the group chat list. It renders burn-after-reading messages (CustomTextMessage) and
 * group notifications. A one-second Handler tick counts down opened messages. The context must be
 * a GroupChatActivity, because ticks, clicks and redraws cast it to call readMsg, deleteMsgById,
 * playVoice, recallMessage, stopVoice and the member actions.
 */
public class GroupChatAdapter extends BaseAdapter {
    /**
     * The hosting screen. The tick, every click listener and updateView cast it to
     * GroupChatActivity, so any other Context throws ClassCastException as soon as one of those
     * paths runs. It is also the Context used for resources, inflation and starting the viewer
     * activities.
     */
    private Context context;
    /**
     * Messages in display order. An index here is a data index, which updateView turns into a list
     * position by adding one. It must not be null while ticks are queued, because handleMessage
     * calls size() on it without a check.
     */
    private List<Message> data;
    /**
     * Store for the per-message burn state. Every lookup, update and delete in this adapter passes
     * Constant.TYPE_GROUP_CHAT together with the message UId turned into a string.
     */
    private DBService dbService;
    /**
     * Scratch list holding the mentioned user IDs of the row getView is binding right now. It is
     * overwritten on every bind that carries a non-ALL mention and is read only within that same
     * call.
     */
    private List<String> userList;
    /**
     * Current user's id from the constructor. It is passed to saveMsg when a bubble is first
     * opened and to isHasGroupReadRecord when choosing how a burnt message is drawn. The sender
     * checks elsewhere read LoginManager's account instead of this field.
     */
    private String user_id;
    private String[] info;
    /**
     * Used only by updateView to reach the on-screen child for a data index. setListView must run
     * before any tick burns a message or any text or voice bubble is clicked, because both paths
     * call updateView, which dereferences this field without a check.
     */
    private ListView listView;
    /**
     * Group member records, matched by user_id, that supply mention names, sender names and
     * per-group avatars. When it is null or empty, mention names are skipped and avatars fall back
     * to the UserInfo carried inside each message.
     */
    private ArrayList<GroupResultModel> numberlist;
    /**
     * One options object shared by every avatar load, whether the URI comes from the member list
     * or from a message's UserInfo. Empty or failing URIs therefore show the default head image.
     */
    protected DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.mipmap.img_me_head_bg)// 设置图片Uri为空或是错误的时候显示的图片
            .showImageOnFail(R.mipmap.img_me_head_bg)// 设置图片加载或解码过程中发生错误显示的图片
            .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
            .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
            .considerExifParams(true)// 是否考虑JPEG图像EXIF参数（旋转，翻转）
            .bitmapConfig(Bitmap.Config.ARGB_8888)// 设置图片的解码类型
            .build();//构建完成


    /**
     * The first tick is queued before the fields below are assigned. This works because the
     * mHandler field initializer has already run by the time the constructor body starts, and the
     * tick only fires a second later, after data and dbService are set.
     */
    public GroupChatAdapter(Context context, List<Message> data, String user_id) {
        startmHandler();
        this.context = context;
        this.data = data;
        this.dbService = DBService.getInstance(context);
        this.user_id = user_id;
    }

    /**
     * Queues one tick a second from now. Each tick requeues itself, so every call starts its own
     * repeating chain. Two calls without removeHandler in between give two ticks per second.
     */
    public void startmHandler() {
        mHandler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * new Handler() binds to the Looper of the thread that builds the adapter. Ticks therefore run
     * on that thread and can touch the list views directly, provided the adapter is built on the
     * UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Only message code 1 is handled. That is the same code removeHandler clears and the
            // same code the tick requeues below.
            if (msg.what == 1) {
                for (int i = 0; i < data.size(); i++) {
                    Message datas = data.get(i);
                    MessageContent messageContent = datas.getContent();
                    // Only text ("1") and voice ("3") burn messages are counted here. Images and
                    // videos pass their burntime to the viewer activities opened by the click
                    // listeners instead.
                    if (messageContent instanceof CustomTextMessage) {
                        CustomTextMessage bean = (CustomTextMessage) messageContent;
                        if ("1".equals(bean.mType) || "3".equals(bean.mType)) {
                            String msgId = datas.getUId() + "";
                            // A row exists only after a click created it, so unopened messages are
                            // skipped. A status other than "2", null included, means the message
                            // is still counting down.
                            DbMsgModel model = dbService.findDbGroupMsgModelByid(Constant.TYPE_GROUP_CHAT, msgId);
                            if (model != null && !"2".equals(model.status)) {
                                int known = 1;
                                // known_time holds the ticks already spent on this message. An
                                // empty value is treated as 1, so a freshly opened message takes
                                // the first-tick path below.
                                if (model != null && !TextUtils.isEmpty(model.known_time)) {
                                    known = Integer.parseInt(model.known_time);
                                }
                                // On the first counted tick of someone else's message, the
                                // activity is told the message was read. The sender check means
                                // your own messages never call readMsg from here.
                                if (known == 1 && !LoginManager.getInstance().getAccount().user_id.equals(datas.getSenderUserId())) {
                                    ((GroupChatActivity) context).readMsg(datas);
                                }
                                // Worked example: burntime "5" with stored known_time "4" stores
                                // "5" and keeps status "1". On the next tick known becomes 6,
                                // which is above 5, so the else branch burns the message.
                                // Integer.parseInt throws NumberFormatException on a non-numeric
                                // burntime or known_time.
                                known++;
                                if (known <= Integer.parseInt(bean.burntime)) {
                                    dbService.updateMsgByid(Constant.TYPE_GROUP_CHAT, msgId, known + "", "1", "");
                                } else {
                                    // Clearing known_time and stamping fen_time with the current
                                    // time moves the row into its second phase: the message is
                                    // burnt and now waits to be deleted.
                                    dbService.updateMsgByid(Constant.TYPE_GROUP_CHAT, msgId, "", "2", util.getCurrentTime() + "");
                                    // Repaints only when the row is on screen. An off-screen row
                                    // picks up status "2" from the DB when getView next draws it.
                                    updateView(i);
                                }

                            } else if (model != null && "2".equals(model.status)) {
                                // Burnt rows are deleted through the activity by message id and
                                // sent time once util.MoreThanAH returns true for the stored
                                // fen_time. A burnt row with an empty fen_time is never deleted
                                // here.
                                if (!TextUtils.isEmpty(model.fen_time) && util.MoreThanAH(Long.parseLong(model.fen_time))) {
                                    ((GroupChatActivity) context).deleteMsgById(datas.getMessageId(), datas.getSentTime() + "");
                                }
                            }
                        }
                    }
                }
                // Requeued after the loop finishes, so the time the loop takes is added to the
                // one-second gap and ticks never overlap.
                mHandler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    };


    /**
     * Removes every pending code-1 message, which stops all chains started by the constructor or
     * by startmHandler. Nothing ticks again until startmHandler is called.
     */
    public void removeHandler() {
        mHandler.removeMessages(1);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * Keeps the caller's list by reference. getView reads it on every bind, so changes to that
     * list show up on the next redraw.
     */
    public void setNumberList(ArrayList<GroupResultModel> list) {
        this.numberlist = list;
    }

    /**
     * Only swaps the reference. The tick sees the new list on its next run, but the ListView
     * redraws only after notifyDataSetChanged.
     */
    public void setData(List<Message> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the Message at that position.
        return data == null ? 0 : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the index, so ids move whenever messages are inserted or removed.
        return position;
    }

    @SuppressLint("WrongConstant")
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder = null;
        // The views are looked up once per inflated row and cached in the tag. Recycled rows reuse
        // the holder through getTag below.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.chat_item_layout, null);

            holder.fenLayout = (LinearLayout) convertView.findViewById(R.id.chat_item_fen_layout);
            holder.fenOne = (ImageView) convertView.findViewById(R.id.chat_item_fen_pic_one);
            holder.fenTwo = (ImageView) convertView.findViewById(R.id.chat_item_fen_pic_two);

            //左
            holder.leftheadImg = (CircleImageView) convertView.findViewById(R.id.left_head_img);
            holder.leftLayout = (LinearLayout) convertView.findViewById(R.id.left_layout);
            holder.leftContentTv = (TextView) convertView.findViewById(R.id.item_chat_content_left_tv);
            holder.leftPic = (ImageView) convertView.findViewById(R.id.item_chat_pic_left_img);
            //右
            holder.rihtLayout = (LinearLayout) convertView.findViewById(R.id.right_layout);
            holder.rightXgTv = (TextView) convertView.findViewById(R.id.item_chat_xiaoguo_right_tv);
            holder.rightXgTimeTv = (TextView) convertView.findViewById(R.id.item_chat_xiaoguo_time_right_tv);
            holder.rightPic = (ImageView) convertView.findViewById(R.id.item_chat_pic_right_img);
            holder.rightContentTv = (TextView) convertView.findViewById(R.id.item_chat_content_right_tv);
            holder.rightHeadImg = (CircleImageView) convertView.findViewById(R.id.right_head_img);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);

            holder.mTimeTv = (TextView) convertView.findViewById(R.id.item_chat_time_tv);
            holder.notificationTv = (TextView) convertView.findViewById(R.id.item_notification_tv);
            holder.mContentLayout = (LinearLayout) convertView.findViewById(R.id.content_layout);
            holder.mlookTv = (TextView) convertView.findViewById(R.id.item_chat_look_tv);
            holder.mTimeTv = (TextView) convertView.findViewById(R.id.item_chat_time_tv);

            holder.leftxiaoguoImg = (AnimationImageView) convertView.findViewById(R.id.left_fen_xiaoguo_img);
            holder.rightxiaoguoImg = (AnimationImageView) convertView.findViewById(R.id.right_fen_xiaoguo_img);
            holder.leftFrameLayout = (FrameLayout) convertView.findViewById(R.id.left_frame_layout);
            holder.rightFrameLayout = (FrameLayout) convertView.findViewById(R.id.reight_frame_layout);
            //提示信息
            holder.tipLayout = (LinearLayout) convertView.findViewById(R.id.tip_layout);
            holder.tipHeadImg = (CircleImageView) convertView.findViewById(R.id.tip_head_img);
            holder.tipContentTv = (TextView) convertView.findViewById(R.id.item_tip_content_tv);
            holder.tipAgreeTv = (TextView) convertView.findViewById(R.id.tip_agree_tv);
            holder.hlTv = (TextView) convertView.findViewById(R.id.tip_hulue_tv);

            //被@
            holder.leftAtTv = (TextView) convertView.findViewById(R.id.left_at_tv);
            holder.rightAtTv = (TextView) convertView.findViewById(R.id.right_at_tv);
            holder.nameLayout = (RelativeLayout) convertView.findViewById(R.id.name_layout);
            holder.leftNameTv = (TextView) convertView.findViewById(R.id.chat_item_left_name);
            holder.rightNameTv = (TextView) convertView.findViewById(R.id.chat_item_right_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Indexed without a bounds check. The position comes from getCount, which measures the
        // same list.
        Message datas = data.get(position);
        MessageContent messageContent = datas.getContent();
        // Hidden before any branch runs so notification rows never show a sender name left behind
        // by a recycled bubble. The bubble branch turns it back on.
        holder.nameLayout.setVisibility(View.GONE);

        // Null content skips all binding and listener setup, so the row keeps whatever a recycled
        // view last showed.
        if (messageContent != null) {
            UserInfo info = messageContent.getUserInfo();
            MentionedInfo mentionedInfo = messageContent.getMentionedInfo();
            String mentionedStr = null;
            // Builds the mention label, such as "@X;@Y;" when the mentioned IDs match members
            // named X and Y. Mentioned IDs that are not in numberlist are dropped. With no member
            // list, only an @all mention produces text; otherwise mentionedStr stays null.
            if (mentionedInfo != null) {
                MentionedInfo.MentionedType type = mentionedInfo.getType();
                //如果type 为ALL，则为@所有人
                if (type == MentionedInfo.MentionedType.ALL) {
                    mentionedStr = "@" + context.getResources().getString(R.string.at_all) + ";";
                } else {//否则为@列表中的人
                    // Mentioned IDs are walked in their own order, and every member with a
                    // matching user_id appends a name. A duplicate member entry therefore repeats
                    // the name.
                    userList = mentionedInfo.getMentionedUserIdList();
                    if (userList != null && userList.size() > 0) {
                        for (int i = 0; i < userList.size(); i++) {
                            if (numberlist != null && numberlist.size() > 0) {
                                for (int j = 0; j < numberlist.size(); j++) {
                                    if (userList.get(i).equals(numberlist.get(j).user_id)) {
                                        if (TextUtils.isEmpty(mentionedStr)) {
                                            mentionedStr = "@" + numberlist.get(j).name_in_group + ";";
                                        } else {
                                            mentionedStr += "@" + numberlist.get(j).name_in_group + ";";
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Stays 0 for notification rows. Only the bubble branch fills it in and reads it for
            // the timestamp header.
            long time = 0;

            // Notification rows hide the timestamp, the bubble area and the tip card and show one
            // line of text. Tag "5" swaps that line for the tip card instead.
            if (messageContent instanceof CustomNotificationMessage) {
                holder.mTimeTv.setVisibility(View.GONE);
                holder.mContentLayout.setVisibility(View.GONE);
                holder.notificationTv.setVisibility(View.VISIBLE);
                holder.tipLayout.setVisibility(View.GONE);
                CustomNotificationMessage notificationBean = (CustomNotificationMessage) messageContent;
                String tag = notificationBean.mTag;
                if ("1".equals(tag)) {//群创建成功
                    holder.notificationTv.setText(context.getResources().getString(R.string.create_group));

                } else if ("2".equals(tag)) {//邀请成员||移除成员
                    if (TextUtils.isEmpty(notificationBean.bg_operation_id)) {//邀请成员
                        holder.notificationTv.setText("\" " + notificationBean.operation_name + "\"" + context.getResources().getString(R.string.yaoqing)
                                + "\"" + notificationBean.be_operation_name + "\" " + context.getResources().getString(R.string.add_group));
                    } else {//移除成员
                        holder.notificationTv.setText("\" " + notificationBean.be_operation_name + "\" " + context.getResources().getString(R.string.remove_group));
                    }
                } else if ("3".equals(tag)) {//转让群主
                    // When the current account is the new owner, the line uses the "nin" string
                    // instead of that member's name.
                    if (LoginManager.getInstance().getAccount().user_id.equals(notificationBean.bg_operation_id)) {
                        holder.notificationTv.setText(context.getResources().getString(R.string.nin) + context.getResources().getString(R.string.new_owner));
                    } else {
                        holder.notificationTv.setText(notificationBean.be_operation_name + context.getResources().getString(R.string.new_owner));
                    }
                } else if ("4".equals(tag)) {//退出群组
                    holder.notificationTv.setText(notificationBean.be_operation_name + context.getResources().getString(R.string.logout_group));
                } else if ("5".equals(tag)) {//申请加群
                    // Join-request card: the avatar is loaded from the member entry whose user_id
                    // matches the sender, and the text is built from be_operation_name. The agree
                    // and ignore taps are wired near the end of getView.
                    holder.notificationTv.setVisibility(View.GONE);
                    holder.tipLayout.setVisibility(View.VISIBLE);
                    if (numberlist != null && numberlist.size() > 0) {
                        for (int k = 0; k < numberlist.size(); k++) {
                            if (numberlist.get(k).user_id.equals(datas.getSenderUserId()) && !TextUtils.isEmpty(numberlist.get(k).avatar_in_group)) {
                                MyApplication.getInstance().imageLoader.displayImage(numberlist.get(k).avatar_in_group, holder.tipHeadImg, options);
                            }
                        }
                    }
                    holder.tipContentTv.setText(context.getResources().getString(R.string.yaoqing) + notificationBean.be_operation_name + context.getResources().getString(R.string.add_group));
                } else if ("6".equals(tag)) {//修改群名称
                    // The new group name is wrapped in curly double quotes after the modify text.
                    String tip = notificationBean.operation_name + context.getResources().getString(R.string.modify_group_name)
                            + "" + "\u201c" + notificationBean.be_operation_name + "\u201d";
                    holder.notificationTv.setText(tip);
                }
            } else if (messageContent instanceof CommandNotificationMessage) {
                holder.tipLayout.setVisibility(View.GONE);
                holder.mTimeTv.setVisibility(View.GONE);
                holder.mContentLayout.setVisibility(View.GONE);
                holder.notificationTv.setVisibility(View.VISIBLE);
                CommandNotificationMessage notification = (CommandNotificationMessage) messageContent;
                holder.notificationTv.setText(notification.getName());
            } else {
                holder.tipLayout.setVisibility(View.GONE);
                holder.mTimeTv.setVisibility(View.VISIBLE);
                holder.mContentLayout.setVisibility(View.VISIBLE);
                holder.notificationTv.setVisibility(View.GONE);
                holder.nameLayout.setVisibility(View.VISIBLE);
                String msgId = datas.getUId() + "";
                // A null row means the bubble has never been opened on this device. The click
                // listeners below create the row.
                DbMsgModel groupModel = dbService.findDbGroupMsgModelByid(Constant.TYPE_GROUP_CHAT, msgId);
                // Side is chosen by comparing the sender with LoginManager's account: your own
                // messages go right and use the sent time, other people's go left and use the
                // received time.
                if (LoginManager.getInstance().getAccount().user_id.equals(datas.getSenderUserId())) {
                    time = datas.getSentTime();
                    holder.leftheadImg.setVisibility(View.GONE);
                    holder.rightHeadImg.setVisibility(View.VISIBLE);
                    holder.layout.setVisibility(View.VISIBLE);
                    holder.rightNameTv.setVisibility(View.GONE);
                    holder.leftNameTv.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(mentionedStr)) {
                        holder.rightAtTv.setVisibility(View.VISIBLE);
                        holder.rightAtTv.setText(mentionedStr);
                    } else {
                        holder.rightAtTv.setVisibility(View.GONE);
                    }
                    // The loop does not break, so when several member entries match, the last one
                    // with a non-empty avatar is used. The right-side name view is hidden above
                    // either way.
                    if (numberlist != null && numberlist.size() > 0) {
                        for (int i = 0; i < numberlist.size(); i++) {
                            if (numberlist.get(i).user_id.equals(datas.getSenderUserId()) && !TextUtils.isEmpty(numberlist.get(i).avatar_in_group)) {
                                MyApplication.getInstance().imageLoader.displayImage(numberlist.get(i).avatar_in_group, holder.rightHeadImg, options);
                            }
                        }
                    } else {
                        // Here info is the message's UserInfo declared in this block, which hides
                        // the String[] field. Its portrait is used only when the member list is
                        // empty, and only when the URI text is non-empty.
                        if (info != null && info.getPortraitUri() != null && !TextUtils.isEmpty(info.getPortraitUri().toString())) {
                            MyApplication.getInstance().imageLoader.displayImage(info.getPortraitUri().toString(), holder.rightHeadImg, options);
                            holder.rightNameTv.setText(info.getName());
                        }
                    }

                    // Own burn message. The burntime and effect labels are filled in, and the
                    // burnt-layout icons are set fire first, then read, the reverse of the left
                    // side. The left bubble is hidden so a recycled view does not show both sides.
                    if (messageContent instanceof CustomTextMessage) {
                        final CustomTextMessage mContent = (CustomTextMessage) messageContent;
                        holder.rightXgTimeTv.setText(mContent.burntime);
                        holder.rightXgTv.setText(mContent.burneffect);
                        holder.fenLayout.setVisibility(View.GONE);
                        holder.fenOne.setImageResource(R.mipmap.bg_chat_fire_img);
                        holder.fenTwo.setImageResource(R.mipmap.icon_chat_yue_img);
                        holder.leftPic.setVisibility(View.GONE);
                        holder.leftFrameLayout.setVisibility(View.GONE);
                        holder.rightFrameLayout.setVisibility(View.VISIBLE);
                        if ("1".equals(mContent.mType)) {//文本
                            // Unopened own text: a placeholder string with the burn time and
                            // effect labels, with no content shown.
                            if (groupModel == null) {
                                holder.rightContentTv.setText(util.getText(context, R.string.msg_text));
                                holder.rightFrameLayout.setVisibility(View.VISIBLE);
                                holder.fenLayout.setVisibility(View.GONE);
                                holder.rightXgTimeTv.setVisibility(View.VISIBLE);
                                holder.rightXgTv.setVisibility(View.VISIBLE);
                            } else if ("2".equals(groupModel.status)) {///2已读
                                if (dbService.isHasGroupReadRecord(user_id, datas.getUId())) {//判断是否查看了
                                    holder.rightContentTv.setText(util.getText(context, R.string.msg_text));
                                    holder.rightFrameLayout.setVisibility(View.VISIBLE);
                                    holder.rightXgTimeTv.setVisibility(View.VISIBLE);
                                    holder.rightXgTv.setVisibility(View.VISIBLE);
                                    holder.fenLayout.setVisibility(View.GONE);
                                    dbService.deleteGroupMsg(Constant.TYPE_GROUP_CHAT, msgId);
                                } else {
                                    holder.fenLayout.setVisibility(View.VISIBLE);
                                    holder.rightFrameLayout.setVisibility(View.GONE);
                                    dbService.updateGidByid(Constant.TYPE_GROUP_CHAT, msgId, datas.getMessageId() + "");
                                }
                            } else if (dbService.isHasGroupReadRecord(user_id, datas.getUId())) {
                                holder.rightContentTv.setText(util.getText(context, R.string.msg_text));
                                holder.rightFrameLayout.setVisibility(View.VISIBLE);
                                holder.rightXgTimeTv.setVisibility(View.VISIBLE);
                                holder.rightXgTv.setVisibility(View.VISIBLE);
                                holder.fenLayout.setVisibility(View.GONE);
                                dbService.deleteGroupMsg(Constant.TYPE_GROUP_CHAT, msgId);
                            } else {
                                holder.fenLayout.setVisibility(View.VISIBLE);
                                holder.rightFrameLayout.setVisibility(View.GONE);
                                dbService.updateMsgByid(Constant.TYPE_GROUP_CHAT, msgId, "", "2", util.getCurrentTime() + "");
                                dbService.updateGidByid(Constant.TYPE_GROUP_CHAT, msgId, datas.getMessageId() + "");
                            }
                            holder.rightPic.setVisibility(View.GONE);
                        } else if ("2".equals(mContent.mType)) {//图片
                            if (groupModel == null) {
                                holder.rightXgTimeTv.setVisibility(View.VISIBLE);
                                holder.rightXgTv.setVisibility(View.VISIBLE);
                                holder.rightFrameLayout.setVisibility(View.VISIBLE);
                                holder.rightPic.setVisibility(View.VISIBLE);
                                holder.rightPic.setImageResource(R.mipmap.item_right_pic_img);
                                holder.rightContentTv.setText(util.getText(context, R.string.msg_pic));
                            } else if ("2".equals(groupModel.status)) {///2已读
                                if (dbService.isHasGroupReadRecord(user_id, datas.getUId())) {
                                    holder.rightXgTimeTv.setVisibility(View.VISIBLE);
                                    holder.rightXgTv.setVisibility(View.VISIBLE);
                                    holder.rightFrameLayout.setVisibility(View.VISIBLE);
                                    holder.rightPic.setVisibility(View.VISIBLE);
                                    holder.rightPic.setImageResource(R.mipmap.item_right_pic_img);
                                    holder.rightContentTv.setText(util.getText(context, R.string.msg_pic));
                                    dbService.deleteGroupMsg(Constant.TYPE_GROUP_CHAT, msgId);
                                } else {
                                    holder.fenLayout.setVisibility(View.VISIBLE);
                                    holder.rightFrameLayout.setVisibility(View.GONE);
                                    dbService.updateGidByid(Constant.TYPE_GROUP_CHAT, msgId, datas.getMessageId() + "");
                                }
                            } else if (dbService.isHasGroupReadRecord(user_id, datas.getUId())) {
                                holder.rightFrameLayout.setVisibility(View.VISIBLE);
                                holder.rightPic.setVisibility(View.VISIBLE);
                                holder.rightXgTimeTv.setVisibility(View.VISIBLE);
                                holder.rightXgTv.setVisibility(View.VISIBLE);
                                holder.rightPic.setImageResource(R.mipmap.item_right_pic_img);
                                holder.rightContentTv.setText(util.getText(context, R.string.msg_pic));
                                dbService.deleteGroupMsg(Constant.TYPE_GROUP_CHAT, msgId);
                            } else {
                                dbService.updateMsgByid(Constant.TYPE_GROUP_CHAT, msgId, "", "2", util.getCurrentTime() + "");
                                holder.fenLayout.setVisibility(View.VISIBLE);
                                holder.rightFrameLayout.setVisibility(View.GONE);
                                dbService.updateGidByid(Constant.TYPE_GROUP_CHAT, msgId, datas.getMessageId() + "");
                            }
                        } else if ("3".equals(mContent.mType)) {
                            if (groupModel == null) {
                                holder.rightXgTimeTv.setVisibility(View.VISIBLE);
                                holder.rightXgTv.setVisibility(View.VISIBLE);
                                holder.rightFrameLayout.setVisibility(View.VISIBLE);
                                holder.rightPic.setVisibility(View.VISIBLE);
                                holder.rightPic.setImageResource(R.mipmap.icon_right_three);
                                holder.rightContentTv.setText(util.getText(context, R.string.msg_voice));
                                holder.rightXgTimeTv.setVisibility(View.VISIBLE);
                                holder.rightXgTv.setVisibility(View.VISIBLE);
                                holder.fenLayout.setVisibility(View.GONE);
                            } else if ("2".equals(groupModel.status)) {///2已读
                                if (dbService.isHasGroupReadRecord(user_id, datas.getUId())) {
                                    holder.rightFrameLayout.setVisibility(View.VISIBLE);
                                    holder.rightPic.setVisibility(View.VISIBLE);
                                    holder.rightXgTimeTv.setVisibility(View.VISIBLE);
                                    holder.rightXgTv.setVisibility(View.VISIBLE);
                                    holder.rightPic.setImageResource(R.drawable.voice_right_img);
                                    AnimationDrawable rightAnimation = (AnimationDrawable) holder.rightPic.getDrawable();
                                    rightAnimation.stop();
                                    holder.rightPic.setImageResource(R.mipmap.icon_right_three);
                                    holder.rightContentTv.setText(util.getText(context, R.string.msg_voice));
                                    holder.fenLayout.setVisibility(View.GONE);
                                    dbService.deleteGroupMsg(Constant.TYPE_GROUP_CHAT, msgId);
                                } else {
                                    holder.rightPic.setImageResource(R.drawable.voice_right_img);
                                    AnimationDrawable rightAnimation = (AnimationDrawable) holder.rightPic.getDrawable();
                                    rightAnimation.stop();
                                    holder.rightPic.setImageResource(R.mipmap.icon_right_three);
                                    holder.fenLayout.setVisibility(View.VISIBLE);
                                    holder.rightFrameLayout.setVisibility(View.GONE);
                                    dbService.updateGidByid(Constant.TYPE_GROUP_CHAT, msgId, datas.getMessageId() + "");
                                }
                            } else if (dbService.isHasGroupReadRecord(user_id, datas.getUId())) {
                                holder.rightFrameLayout.setVisibility(View.VISIBLE);
                                holder.rightPic.setVisibility(View.VISIBLE);
                                holder.rightXgTimeTv.setVisibility(View.VISIBLE);
                                holder.rightXgTv.setVisibility(View.VISIBLE);
                                holder.rightPic.setImageResource(R.drawable.voice_right_img);
                                AnimationDrawable rightAnimation = (AnimationDrawable) holder.rightPic.getDrawable();
                                rightAnimation.stop();
                                holder.rightPic.setImageResource(R.mipmap.icon_right_three);
                                holder.rightContentTv.setText(util.getText(context, R.string.msg_voice));
                                holder.fenLayout.setVisibility(View.GONE);
                                dbService.deleteGroupMsg(Constant.TYPE_GROUP_CHAT, msgId);
                            } else {
                                dbService.updateMsgByid(Constant.TYPE_GROUP_CHAT, msgId, "", "2", util.getCurrentTime() + "");
                                holder.rightPic.setImageResource(R.drawable.voice_right_img);
                                AnimationDrawable rightAnimation = (AnimationDrawable) holder.rightPic.getDrawable();
                                rightAnimation.stop();
                                holder.rightPic.setImageResource(R.mipmap.icon_right_three);
                                holder.fenLayout.setVisibility(View.VISIBLE);
                                holder.rightFrameLayout.setVisibility(View.GONE);
                                dbService.updateGidByid(Constant.TYPE_GROUP_CHAT, msgId, datas.getMessageId() + "");
                            }
                        } else if ("4".equals(mContent.mType)) {//视频
                            holder.rightXgTimeTv.setVisibility(View.VISIBLE);
                            holder.rightXgTv.setVisibility(View.VISIBLE);
                            if (groupModel == null) {
                                holder.rightFrameLayout.setVisibility(View.VISIBLE);
                                holder.rightPic.setVisibility(View.VISIBLE);
                                holder.rightPic.setImageResource(R.mipmap.item_right_video_img);
                                holder.rightContentTv.setText(util.getText(context, R.string.msg_video));
                            } else if ("2".equals(groupModel.status)) {///2已读
                                if (dbService.isHasGroupReadRecord(user_id, datas.getUId())) {
                                    holder.rightFrameLayout.setVisibility(View.VISIBLE);
                                    holder.rightPic.setVisibility(View.VISIBLE);
                                    holder.rightPic.setImageResource(R.mipmap.item_right_video_img);
                                    holder.rightContentTv.setText(util.getText(context, R.string.msg_video));
                                    dbService.deleteGroupMsg(Constant.TYPE_GROUP_CHAT, msgId);
                                } else {
                                    holder.rightPic.setImageResource(R.mipmap.icon_right_three);
                                    holder.fenLayout.setVisibility(View.VISIBLE);
                                    holder.rightFrameLayout.setVisibility(View.GONE);
                                    dbService.updateGidByid(Constant.TYPE_GROUP_CHAT, msgId, datas.getMessageId() + "");
                                }
                            } else if (dbService.isHasGroupReadRecord(user_id, datas.getUId())) {
                                holder.rightFrameLayout.setVisibility(View.VISIBLE);
                                holder.rightPic.setVisibility(View.VISIBLE);
                                holder.rightPic.setImageResource(R.mipmap.item_right_video_img);
                                holder.rightContentTv.setText(util.getText(context, R.string.msg_video));
                                dbService.deleteGroupMsg(Constant.TYPE_GROUP_CHAT, msgId);
                            } else {
                                dbService.updateMsgByid(Constant.TYPE_GROUP_CHAT, msgId, "", "2", util.getCurrentTime() + "");
                                holder.rightPic.setImageResource(R.mipmap.icon_right_three);
                                holder.fenLayout.setVisibility(View.VISIBLE);
                                holder.rightFrameLayout.setVisibility(View.GONE);
                                dbService.updateGidByid(Constant.TYPE_GROUP_CHAT, msgId, datas.getMessageId() + "");
                            }
                        }
                    }
                } else {
                    // Received message: the own-side container, right frame and effect labels are
                    // hidden so a recycled own bubble leaves nothing behind.
                    time = datas.getReceivedTime();
                    holder.layout.setVisibility(View.GONE);
                    holder.leftheadImg.setVisibility(View.VISIBLE);
                    holder.rightHeadImg.setVisibility(View.GONE);
                    holder.rightFrameLayout.setVisibility(View.GONE);
                    holder.rightXgTimeTv.setVisibility(View.GONE);
                    holder.rightXgTv.setVisibility(View.GONE);

                    if (!TextUtils.isEmpty(mentionedStr)) {
                        holder.leftAtTv.setVisibility(View.VISIBLE);
                        holder.leftAtTv.setText(mentionedStr);
                    } else {
                        holder.leftAtTv.setVisibility(View.GONE);
                    }

                    holder.rightNameTv.setVisibility(View.GONE);
                    holder.leftNameTv.setVisibility(View.VISIBLE);
                    // The name and avatar are set only from a member whose avatar_in_group is
                    // non-empty. A member without an avatar leaves the name view as the recycled
                    // row had it.
                    if (numberlist != null && numberlist.size() > 0) {
                        for (int i = 0; i < numberlist.size(); i++) {
                            if (numberlist.get(i).user_id.equals(datas.getSenderUserId()) && !TextUtils.isEmpty(numberlist.get(i).avatar_in_group)) {
                                holder.leftNameTv.setText(numberlist.get(i).name_in_group);
                                MyApplication.getInstance().imageLoader.displayImage(numberlist.get(i).avatar_in_group, holder.leftheadImg, options);
                            }
                        }
                    } else {
                        if (info != null && info.getPortraitUri() != null && !TextUtils.isEmpty(info.getPortraitUri().toString())) {
                            holder.leftNameTv.setText(info.getName());
                            MyApplication.getInstance().imageLoader.displayImage(info.getPortraitUri().toString(), holder.leftheadImg, options);
                        }
                    }
                    // Received burn message. Unlike updateView, any stored row, whatever its
                    // status, is drawn here as burnt, with the icons set read first, then fire.
                    // Opened content appears only while updateView edits the visible row in place.
                    if (messageContent instanceof CustomTextMessage) {
                        final CustomTextMessage mContent = (CustomTextMessage) messageContent;
                        if ("1".equals(mContent.mType)) {//文本
                            // Never opened: the text placeholder plus the look hint that invites a
                            // tap.
                            if (groupModel == null) {
                                holder.leftContentTv.setText(util.getText(context, R.string.msg_text));
                                holder.leftFrameLayout.setVisibility(View.VISIBLE);
                                holder.mlookTv.setVisibility(View.VISIBLE);
                                holder.fenLayout.setVisibility(View.GONE);
                            } else {
                                holder.fenLayout.setVisibility(View.VISIBLE);
                                holder.fenOne.setImageResource(R.mipmap.icon_chat_yue_img);
                                holder.fenTwo.setImageResource(R.mipmap.bg_chat_fire_img);
                                holder.leftFrameLayout.setVisibility(View.GONE);
                                holder.mlookTv.setVisibility(View.GONE);
                                // Stores this Message's getMessageId against the UId row each time
                                // a burnt received bubble is drawn.
                                dbService.updateGidByid(Constant.TYPE_GROUP_CHAT, msgId, datas.getMessageId() + "");
                            }
                            holder.leftPic.setVisibility(View.GONE);
                        } else if ("2".equals(mContent.mType)) {//图片
                            if (groupModel == null) {
                                holder.leftFrameLayout.setVisibility(View.VISIBLE);
                                holder.fenLayout.setVisibility(View.GONE);

                                holder.leftPic.setVisibility(View.VISIBLE);
                                holder.leftPic.setImageResource(R.mipmap.item_left_pic_img);
                                holder.leftContentTv.setText(util.getText(context, R.string.msg_pic));
                                holder.mlookTv.setVisibility(View.VISIBLE);
                            } else {
                                holder.leftFrameLayout.setVisibility(View.GONE);
                                holder.fenLayout.setVisibility(View.VISIBLE);
                                holder.fenOne.setImageResource(R.mipmap.icon_chat_yue_img);
                                holder.fenTwo.setImageResource(R.mipmap.bg_chat_fire_img);
                                holder.mlookTv.setVisibility(View.GONE);
                                dbService.updateGidByid(Constant.TYPE_GROUP_CHAT, msgId, datas.getMessageId() + "");
                            }
                        } else if ("3".equals(mContent.mType)) {//语音
                            if (groupModel == null) {
                                holder.leftFrameLayout.setVisibility(View.VISIBLE);
                                holder.fenLayout.setVisibility(View.GONE);
                                holder.leftPic.setVisibility(View.VISIBLE);
                                holder.leftPic.setImageResource(R.mipmap.icon_left_three);
                                holder.leftContentTv.setText(util.getText(context, R.string.msg_voice));
                                holder.mlookTv.setVisibility(View.VISIBLE);
                            } else {
                                holder.leftFrameLayout.setVisibility(View.GONE);
                                holder.fenLayout.setVisibility(View.VISIBLE);
                                holder.fenOne.setImageResource(R.mipmap.icon_chat_yue_img);
                                holder.fenTwo.setImageResource(R.mipmap.bg_chat_fire_img);
                                // The voice drawable is set and stopped, but the bubble frame
                                // holding it is hidden in this state.
                                holder.leftPic.setImageResource(R.drawable.voice_left_img);
                                AnimationDrawable leftAnimation = (AnimationDrawable) holder.leftPic.getDrawable();
                                leftAnimation.stop();
                                holder.mlookTv.setVisibility(View.GONE);
                                dbService.updateGidByid(Constant.TYPE_GROUP_CHAT, msgId, datas.getMessageId() + "");
                            }
                        } else if ("4".equals(mContent.mType)) {//视频
                            if (groupModel == null) {
                                holder.leftFrameLayout.setVisibility(View.VISIBLE);
                                holder.fenLayout.setVisibility(View.GONE);
                                holder.leftPic.setVisibility(View.VISIBLE);
                                holder.leftPic.setImageResource(R.mipmap.item_left_video_img);
                                holder.leftContentTv.setText(util.getText(context, R.string.msg_video));
                                holder.mlookTv.setVisibility(View.VISIBLE);
                            } else {
                                holder.leftFrameLayout.setVisibility(View.GONE);
                                holder.fenLayout.setVisibility(View.VISIBLE);
                                holder.fenOne.setImageResource(R.mipmap.icon_chat_yue_img);
                                holder.fenTwo.setImageResource(R.mipmap.bg_chat_fire_img);
                                holder.mlookTv.setVisibility(View.GONE);
                                dbService.updateGidByid(Constant.TYPE_GROUP_CHAT, msgId, datas.getMessageId() + "");
                            }
                        }
                    }
                }

                // Timestamp header: the first row always shows one. A later row hides its header
                // when util.longToDate gives the same string for its own time and for the previous
                // row's received time. The previous row is compared by received time even when it
                // was your own message.
                if (position == 0) {
                    holder.mTimeTv.setVisibility(View.VISIBLE);
                    holder.mTimeTv.setText(util.longToDate(time));
                } else {
                    if (util.longToDate(time).equals(util.longToDate(data.get(position - 1).getReceivedTime()))) {
                        holder.mTimeTv.setVisibility(View.GONE);
                    } else {
                        holder.mTimeTv.setVisibility(View.VISIBLE);
                        holder.mTimeTv.setText(util.longToDate(time));
                    }
                }
                // setTag(int, Object) needs an app resource id as its key, so a layout id serves
                // as the key. Listeners read the message back from the view, so they always act on
                // the message of the latest bind.
                holder.rightHeadImg.setTag(R.layout.layout_chat_item, datas);
                holder.rightHeadImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Message message = (Message) v.getTag(R.layout.layout_chat_item);
                        Intent intent = new Intent(context, OtherInfoActivity.class);
                        intent.putExtra("user_id", message.getSenderUserId());
                        context.startActivity(intent);
                    }
                });
                holder.leftheadImg.setTag(R.layout.layout_chat_item, datas);
                holder.leftheadImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Message message = (Message) v.getTag(R.layout.layout_chat_item);
                        Intent intent = new Intent(context, OtherInfoActivity.class);
                        intent.putExtra("user_id", message.getSenderUserId());
                        context.startActivity(intent);
                    }
                });

                holder.leftLayout.setTag(R.layout.layout_chat_item, datas);
                // A long press on a received bubble asks the activity to recall it with false, and
                // the right side passes true. Returning true consumes the press so the click
                // listener does not also fire.
                holder.leftLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Message message = (Message) v.getTag(R.layout.layout_chat_item);
                        ((GroupChatActivity) context).recallMessage(message, false, v);
                        return true;
                    }
                });

                holder.rihtLayout.setTag(R.layout.layout_chat_item, datas);
                holder.rihtLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Message message = (Message) v.getTag(R.layout.layout_chat_item);
                        ((GroupChatActivity) context).recallMessage(message, true, v);
                        return true;
                    }
                });

                // A tap opens a message only once. When a row already exists for its UId, the
                // whole body is skipped, so a second tap, or any tap after burning, does nothing.
                holder.leftLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Message bean = (Message) v.getTag(R.layout.layout_chat_item);
                        MessageContent messageContent = bean.getContent();
                        String msgId = bean.getUId() + "";
                        DbMsgModel model = dbService.findDbGroupMsgModelByid(Constant.TYPE_GROUP_CHAT, msgId);
                        if (model == null) {
                            // The row is created before the type dispatch. A text or voice message
                            // is therefore picked up by the next tick's countdown, and the
                            // updateView call below already sees a non-null row.
                            dbService.saveMsg(Constant.TYPE_GROUP_CHAT, user_id, msgId, "0", "1", bean.getSentTime() + "", "");
                            if (messageContent instanceof CustomTextMessage) {
                                final CustomTextMessage mContent = (CustomTextMessage) messageContent;
                                if ("1".equals(mContent.mType)) {//文本
                                    // Repaints every visible row whose message id matches, which
                                    // turns the placeholder into the opened text.
                                    for (int i = 0; i < data.size(); i++) {
                                        if (bean.getMessageId() == data.get(i).getMessageId()) {
                                            updateView(i);
                                        }
                                    }
                                } else if ("2".equals(mContent.mType)) {//图片
                                    // Images and videos report the read at tap time, since the
                                    // tick never counts those types. Your own messages are
                                    // excluded by the sender check.
                                    if (!LoginManager.getInstance().getAccount().user_id.equals(bean.getSenderUserId())) {
                                        ((GroupChatActivity) context).readMsg(bean);
                                    }
                                    // The viewer gets the media URL, the UId as text, the tag "2",
                                    // and the burn time and effect strings.
                                    Intent intent = new Intent(context, SeePicActivity.class);
                                    intent.putExtra("img", mContent.mUrl);
                                    intent.putExtra("id", bean.getUId() + "");
                                    intent.putExtra("tag", "2");
                                    intent.putExtra("time", mContent.burntime);
                                    intent.putExtra("effect", mContent.burneffect);
                                    context.startActivity(intent);
                                } else if ("3".equals(mContent.mType)) {//语音
                                    // Repaints first so the bubble shows the looping voice
                                    // animation and duration, then the activity plays the audio.
                                    for (int i = 0; i < data.size(); i++) {
                                        if (bean.getMessageId() == data.get(i).getMessageId()) {
                                            updateView(i);
                                        }
                                    }
                                    ((GroupChatActivity) context).playVoice(messageContent, bean);
                                } else if ("4".equals(mContent.mType)) {//视频
                                    if (!LoginManager.getInstance().getAccount().user_id.equals(bean.getSenderUserId())) {
                                        ((GroupChatActivity) context).readMsg(bean);
                                    }
                                    Intent intent = new Intent(context, PlayViewActivity.class);
                                    intent.putExtra("videoPath", mContent.mUrl);
                                    intent.putExtra("id", bean.getUId() + "");
                                    intent.putExtra("tag", "2");
                                    intent.putExtra("time", mContent.burntime);
                                    intent.putExtra("effect", mContent.burneffect);
                                    context.startActivity(intent);
                                }
                            }
                        }
                    }
                });

                // Same open-once logic for your own bubble. The readMsg calls are still guarded by
                // the sender check, so they never fire on this side.
                holder.rihtLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Message bean = (Message) v.getTag(R.layout.layout_chat_item);
                        MessageContent messageContent = bean.getContent();
                        String msgId = bean.getUId() + "";
                        DbMsgModel model = dbService.findDbGroupMsgModelByid(Constant.TYPE_GROUP_CHAT, msgId);
                        if (model == null) {
                            dbService.saveMsg(Constant.TYPE_GROUP_CHAT, user_id, msgId, "0", "1", bean.getSentTime() + "", "");
                            if (messageContent instanceof CustomTextMessage) {
                                final CustomTextMessage mContent = (CustomTextMessage) messageContent;
                                if ("1".equals(mContent.mType)) {//文本
                                    for (int i = 0; i < data.size(); i++) {
                                        if (bean.getMessageId() == data.get(i).getMessageId()) {
                                            updateView(i);
                                        }
                                    }
                                } else if ("2".equals(mContent.mType)) {//图片
                                    if (!LoginManager.getInstance().getAccount().user_id.equals(bean.getSenderUserId())) {
                                        ((GroupChatActivity) context).readMsg(bean);
                                    }
                                    Intent intent = new Intent(context, SeePicActivity.class);
                                    intent.putExtra("img", mContent.mUrl);
                                    intent.putExtra("id", bean.getUId() + "");
                                    intent.putExtra("tag", "2");
                                    intent.putExtra("time", mContent.burntime);
                                    intent.putExtra("effect", mContent.burneffect);
                                    context.startActivity(intent);
                                } else if ("3".equals(mContent.mType)) {//语音
                                    for (int i = 0; i < data.size(); i++) {
                                        if (bean.getMessageId() == data.get(i).getMessageId()) {
                                            updateView(i);
                                        }
                                    }
                                    ((GroupChatActivity) context).playVoice(messageContent, bean);
                                } else if ("4".equals(mContent.mType)) {//视频
                                    if (!LoginManager.getInstance().getAccount().user_id.equals(bean.getSenderUserId())) {
                                        ((GroupChatActivity) context).readMsg(bean);
                                    }
                                    Intent intent = new Intent(context, PlayViewActivity.class);
                                    intent.putExtra("videoPath", mContent.mUrl);
                                    intent.putExtra("id", bean.getUId() + "");
                                    intent.putExtra("tag", "2");
                                    intent.putExtra("time", mContent.burntime);
                                    intent.putExtra("effect", mContent.burneffect);
                                    context.startActivity(intent);
                                }
                            }
                        }

                    }
                });
            }
            // The agree and ignore taps are wired for every non-null message row, but the views
            // are visible only on tag "5" cards. Each hands the tagged message to the activity.
            holder.tipAgreeTv.setTag(R.layout.layout_chat_item, datas);
            holder.tipAgreeTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message message = (Message) v.getTag(R.layout.layout_chat_item);
                    ((GroupChatActivity) context).addMemberMsg(message);
                }
            });
            holder.hlTv.setTag(R.layout.layout_chat_item, datas);
            holder.hlTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message message = (Message) v.getTag(R.layout.layout_chat_item);
                    ((GroupChatActivity) context).hulvMsg(message);
                }
            });

            // A long press on a sender avatar hands the message tagged on that avatar to
            // addATMember.
            holder.leftheadImg.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Message message = (Message) v.getTag(R.layout.layout_chat_item);
                    ((GroupChatActivity) context).addATMember(message);
                    return true;
                }
            });
        }
        return convertView;
    }

    @SuppressLint("WrongConstant")
    private void updateView(int position) {
        int visibleFirstPosi = listView.getFirstVisiblePosition();
        int visibleLastPosi = listView.getLastVisiblePosition();
        // Rows outside the visible range are left alone. getView draws them from DB state when
        // they scroll in.
        // List positions count the pull-to-refresh header, one place ahead of the data index.
        if (position + 1 >= visibleFirstPosi && position + 1 <= visibleLastPosi) {
            // Example: first visible 10, position 12 → child index 3.
            View convertView = listView.getChildAt(position + 1 - visibleFirstPosi);
            Message datas = data.get(position);
            // A fresh holder is filled with findViewById instead of getTag. Only the bubble views
            // are looked up; the notification, tip and name views are left as they are.
            ViewHolder holder = new ViewHolder();
            holder.fenLayout = (LinearLayout) convertView.findViewById(R.id.chat_item_fen_layout);
            holder.fenOne = (ImageView) convertView.findViewById(R.id.chat_item_fen_pic_one);
            holder.fenTwo = (ImageView) convertView.findViewById(R.id.chat_item_fen_pic_two);
            //左
            holder.leftheadImg = (CircleImageView) convertView.findViewById(R.id.left_head_img);
            holder.leftLayout = (LinearLayout) convertView.findViewById(R.id.left_layout);
            holder.leftContentTv = (TextView) convertView.findViewById(R.id.item_chat_content_left_tv);
            holder.leftPic = (ImageView) convertView.findViewById(R.id.item_chat_pic_left_img);
            //右
            holder.rihtLayout = (LinearLayout) convertView.findViewById(R.id.right_layout);
            holder.rightXgTv = (TextView) convertView.findViewById(R.id.item_chat_xiaoguo_right_tv);
            holder.rightXgTimeTv = (TextView) convertView.findViewById(R.id.item_chat_xiaoguo_time_right_tv);
            holder.rightPic = (ImageView) convertView.findViewById(R.id.item_chat_pic_right_img);
            holder.rightContentTv = (TextView) convertView.findViewById(R.id.item_chat_content_right_tv);
            holder.rightHeadImg = (CircleImageView) convertView.findViewById(R.id.right_head_img);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);

            holder.mTimeTv = (TextView) convertView.findViewById(R.id.item_chat_time_tv);
            holder.mlookTv = (TextView) convertView.findViewById(R.id.item_chat_look_tv);
            holder.mTimeTv = (TextView) convertView.findViewById(R.id.item_chat_time_tv);

            holder.leftxiaoguoImg = (AnimationImageView) convertView.findViewById(R.id.left_fen_xiaoguo_img);
            holder.rightxiaoguoImg = (AnimationImageView) convertView.findViewById(R.id.right_fen_xiaoguo_img);
            holder.leftFrameLayout = (FrameLayout) convertView.findViewById(R.id.left_frame_layout);
            holder.rightFrameLayout = (FrameLayout) convertView.findViewById(R.id.reight_frame_layout);

            MessageContent messageContent = datas.getContent();
            UserInfo info = messageContent.getUserInfo();
            String msgId = datas.getUId() + "";
            DbMsgModel groupModel = dbService.findDbGroupMsgModelByid(Constant.TYPE_GROUP_CHAT, msgId);
            // The side is chosen the same way as in getView, comparing the sender with
            // LoginManager's account.
            if (LoginManager.getInstance().getAccount().user_id.equals(datas.getSenderUserId())) {
                long time = datas.getSentTime();
                holder.leftheadImg.setVisibility(View.GONE);
                holder.rightHeadImg.setVisibility(View.VISIBLE);
                holder.layout.setVisibility(View.VISIBLE);
                if (messageContent instanceof CustomTextMessage) {
                    final CustomTextMessage mContent = (CustomTextMessage) messageContent;
                    holder.rightXgTimeTv.setText(mContent.burntime);
                    holder.rightXgTv.setText(mContent.burneffect);
                    holder.fenLayout.setVisibility(View.GONE);
                    holder.fenOne.setImageResource(R.mipmap.bg_chat_fire_img);
                    holder.fenTwo.setImageResource(R.mipmap.icon_chat_yue_img);
                    holder.leftPic.setVisibility(View.GONE);
                    holder.leftFrameLayout.setVisibility(View.GONE);
                    holder.rightFrameLayout.setVisibility(View.VISIBLE);
                    if ("1".equals(mContent.mType)) {//文本
                        // No row yet: placeholder with labels, the same look getView uses for an
                        // unopened own message.
                        if (groupModel == null) {
                            holder.rightXgTimeTv.setVisibility(View.VISIBLE);
                            holder.rightXgTv.setVisibility(View.VISIBLE);
                            holder.rightContentTv.setText(context.getResources().getString(R.string.msg_text));
                            holder.rightFrameLayout.setVisibility(View.VISIBLE);
                            holder.fenLayout.setVisibility(View.GONE);
                        } else if ("2".equals(groupModel.status)) {///2已读
                            // An effect is chosen by comparing burneffect with localized effect
                            // names. An empty value or the default name skips the animation and
                            // applies the final state at once. A value that matches none of the
                            // six leaves resId at 0.
                            if (!TextUtils.isEmpty(mContent.burneffect) && !context.getResources().getString(R.string.xg_default).equals(mContent.burneffect)) {
                                int resId = 0;
                                if (context.getResources().getString(R.string.xg_hp).equals(mContent.burneffect)) {
                                    resId = R.drawable.animation_liest_sp;
                                } else if (context.getResources().getString(R.string.xg_xp).equals(mContent.burneffect)) {
                                    resId = R.drawable.animation_list_xp;
                                } else if (context.getResources().getString(R.string.xg_pl).equals(mContent.burneffect)) {
                                    resId = R.drawable.animation_list_pl;
                                } else if (context.getResources().getString(R.string.xg_hm).equals(mContent.burneffect)) {
                                    resId = R.drawable.animation_list_hm;
                                } else if (context.getResources().getString(R.string.xg_ss).equals(mContent.burneffect)) {
                                    resId = R.drawable.animation_list_ss;
                                } else if (context.getResources().getString(R.string.xg_sd).equals(mContent.burneffect)) {
                                    resId = R.drawable.animation_list_sd;
                                }
                                // The overlay is sized to the bubble's measured size, 15 px
                                // narrower. For example, a bubble measured at 300 by 120 gives an
                                // overlay of 285 by 120. The row is on screen, so it has already
                                // been measured.
                                int height = holder.rihtLayout.getMeasuredHeight();
                                int width = holder.rihtLayout.getMeasuredWidth();
                                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.rightxiaoguoImg.getLayoutParams();
                                params.height = height;
                                params.width = width - 15;
                                holder.rightxiaoguoImg.setLayoutParams(params);
                                holder.rightxiaoguoImg.setVisibility(View.VISIBLE);
                                // When the animation ends, the overlay is hidden and the same
                                // read-record decision as the no-effect branch below is applied.
                                holder.rightxiaoguoImg.loadAnimation(resId, new AnimationImageView.OnFrameAnimationListener() {
                                    @Override
                                    public void onStart() {
                                    }

                                    @Override
                                    public void onEnd() {
                                        holder.rightxiaoguoImg.setVisibility(View.GONE);
                                        if (dbService.isHasGroupReadRecord(user_id, datas.getUId())) {
                                            holder.rightContentTv.setText(context.getResources().getString(R.string.msg_text));
                                            holder.rightFrameLayout.setVisibility(View.VISIBLE);
                                            holder.fenLayout.setVisibility(View.GONE);
                                            holder.rightXgTimeTv.setVisibility(View.VISIBLE);
                                            holder.rightXgTv.setVisibility(View.VISIBLE);
                                            dbService.deleteGroupMsg(Constant.TYPE_GROUP_CHAT, msgId);
                                        } else {
                                            holder.fenLayout.setVisibility(View.VISIBLE);
                                            holder.rightFrameLayout.setVisibility(View.GONE);
                                            dbService.updateGidByid(Constant.TYPE_GROUP_CHAT, msgId, datas.getMessageId() + "");
                                        }
                                    }
                                });
                            } else {
                                if (dbService.isHasGroupReadRecord(user_id, datas.getUId())) {
                                    holder.rightContentTv.setText(context.getResources().getString(R.string.msg_text));
                                    holder.rightFrameLayout.setVisibility(View.VISIBLE);
                                    holder.fenLayout.setVisibility(View.GONE);
                                    holder.rightXgTimeTv.setVisibility(View.VISIBLE);
                                    holder.rightXgTv.setVisibility(View.VISIBLE);
                                    dbService.deleteGroupMsg(Constant.TYPE_GROUP_CHAT, msgId);
                                } else {
                                    holder.fenLayout.setVisibility(View.VISIBLE);
                                    holder.rightFrameLayout.setVisibility(View.GONE);
                                    dbService.updateGidByid(Constant.TYPE_GROUP_CHAT, msgId, datas.getMessageId() + "");
                                }
                            }
                        } else {
                            holder.fenLayout.setVisibility(View.GONE);
                            holder.rightFrameLayout.setVisibility(View.VISIBLE);
                            holder.rightXgTimeTv.setVisibility(View.GONE);
                            holder.rightXgTv.setVisibility(View.GONE);
                            holder.rightContentTv.setText(mContent.getContent());
                        }
                        holder.rightPic.setVisibility(View.GONE);
                    } else if ("2".equals(mContent.mType)) {//图片
                        if (groupModel == null) {
                            holder.rightXgTimeTv.setVisibility(View.VISIBLE);
                            holder.rightXgTv.setVisibility(View.VISIBLE);
                            holder.rightFrameLayout.setVisibility(View.VISIBLE);
                            holder.rightPic.setVisibility(View.VISIBLE);
                            holder.rightPic.setImageResource(R.mipmap.item_right_pic_img);
                            holder.rightContentTv.setText(context.getResources().getString(R.string.msg_pic));
                        } else if ("2".equals(groupModel.status)) {///2已读
                            if (dbService.isHasGroupReadRecord(user_id, datas.getUId())) {
                                holder.rightXgTimeTv.setVisibility(View.VISIBLE);
                                holder.rightXgTv.setVisibility(View.VISIBLE);
                                holder.rightFrameLayout.setVisibility(View.VISIBLE);
                                holder.rightPic.setVisibility(View.VISIBLE);
                                holder.rightPic.setImageResource(R.mipmap.item_right_pic_img);
                                holder.rightContentTv.setText(context.getResources().getString(R.string.msg_pic));
                                dbService.deleteMsg(Constant.TYPE_GROUP_CHAT, msgId);
                            } else {
                                holder.fenLayout.setVisibility(View.VISIBLE);
                                holder.rightFrameLayout.setVisibility(View.GONE);
                                dbService.updateGidByid(Constant.TYPE_GROUP_CHAT, msgId, datas.getMessageId() + "");
                            }
                        } else {
                            holder.rightFrameLayout.setVisibility(View.VISIBLE);
                            holder.rightXgTimeTv.setVisibility(View.VISIBLE);
                            holder.rightXgTv.setVisibility(View.VISIBLE);
                            holder.rightPic.setVisibility(View.VISIBLE);
                            holder.rightPic.setImageResource(R.mipmap.item_right_pic_img);
                            holder.rightContentTv.setText(context.getResources().getString(R.string.msg_pic));
                        }
                    } else if ("3".equals(mContent.mType)) {
                        if (groupModel == null) {
                            holder.rightXgTimeTv.setVisibility(View.VISIBLE);
                            holder.rightXgTv.setVisibility(View.VISIBLE);
                            holder.rightFrameLayout.setVisibility(View.VISIBLE);
                            holder.rightPic.setVisibility(View.VISIBLE);
                            holder.rightPic.setImageResource(R.mipmap.icon_right_three);
                            holder.rightContentTv.setText(context.getResources().getString(R.string.msg_voice));
                            holder.fenLayout.setVisibility(View.GONE);
                        } else if ("2".equals(groupModel.status)) {
                            ((GroupChatActivity) context).stopVoice();
                            holder.rightPic.setImageResource(R.drawable.voice_right_img);
                            AnimationDrawable rightAnimation = (AnimationDrawable) holder.rightPic.getDrawable();
                            rightAnimation.stop();
                            holder.rightPic.setImageResource(R.mipmap.icon_right_three);
                            if (!TextUtils.isEmpty(mContent.burneffect) && !context.getResources().getString(R.string.xg_default).equals(mContent.burneffect)) {
                                int resId = 0;
                                if (context.getResources().getString(R.string.xg_hp).equals(mContent.burneffect)) {
                                    resId = R.drawable.animation_liest_sp;
                                } else if (context.getResources().getString(R.string.xg_xp).equals(mContent.burneffect)) {
                                    resId = R.drawable.animation_list_xp;
                                } else if (context.getResources().getString(R.string.xg_pl).equals(mContent.burneffect)) {
                                    resId = R.drawable.animation_list_pl;
                                } else if (context.getResources().getString(R.string.xg_hm).equals(mContent.burneffect)) {
                                    resId = R.drawable.animation_list_hm;
                                } else if (context.getResources().getString(R.string.xg_ss).equals(mContent.burneffect)) {
                                    resId = R.drawable.animation_list_ss;
                                } else if (context.getResources().getString(R.string.xg_sd).equals(mContent.burneffect)) {
                                    resId = R.drawable.animation_list_sd;
                                }
                                int height = holder.rihtLayout.getMeasuredHeight();
                                int width = holder.rihtLayout.getMeasuredWidth();
                                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.rightxiaoguoImg.getLayoutParams();
                                params.height = height;
                                params.width = width - 15;
                                holder.rightxiaoguoImg.setLayoutParams(params);
                                holder.rightxiaoguoImg.setVisibility(View.VISIBLE);
                                holder.rightxiaoguoImg.loadAnimation(resId, new AnimationImageView.OnFrameAnimationListener() {
                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onEnd() {
                                        holder.rightxiaoguoImg.setVisibility(View.GONE);
                                        if (dbService.isHasGroupReadRecord(user_id, datas.getUId())) {
                                            holder.rightXgTimeTv.setVisibility(View.VISIBLE);
                                            holder.rightXgTv.setVisibility(View.VISIBLE);
                                            holder.rightFrameLayout.setVisibility(View.VISIBLE);
                                            holder.rightPic.setVisibility(View.VISIBLE);
                                            holder.rightPic.setImageResource(R.drawable.voice_right_img);
                                            AnimationDrawable rightAnimation = (AnimationDrawable) holder.rightPic.getDrawable();
                                            rightAnimation.stop();
                                            holder.rightPic.setImageResource(R.mipmap.icon_right_three);
                                            holder.rightContentTv.setText(context.getResources().getString(R.string.msg_voice));
                                            holder.fenLayout.setVisibility(View.GONE);
                                            dbService.deleteGroupMsg(Constant.TYPE_GROUP_CHAT, msgId);
                                        } else {
                                            holder.rightPic.setImageResource(R.drawable.voice_right_img);
                                            AnimationDrawable rightAnimation = (AnimationDrawable) holder.rightPic.getDrawable();
                                            rightAnimation.stop();
                                            holder.rightPic.setImageResource(R.mipmap.icon_right_three);
                                            holder.fenLayout.setVisibility(View.VISIBLE);
                                            holder.rightFrameLayout.setVisibility(View.GONE);
                                            dbService.updateGidByid(Constant.TYPE_GROUP_CHAT, msgId, datas.getMessageId() + "");
                                        }
                                    }
                                });
                            } else {
                                if (dbService.isHasGroupReadRecord(user_id, datas.getUId())) {
                                    holder.rightXgTimeTv.setVisibility(View.VISIBLE);
                                    holder.rightXgTv.setVisibility(View.VISIBLE);
                                    holder.rightFrameLayout.setVisibility(View.VISIBLE);
                                    holder.rightPic.setVisibility(View.VISIBLE);
                                    holder.rightContentTv.setText(context.getResources().getString(R.string.msg_voice));
                                    holder.fenLayout.setVisibility(View.GONE);
                                    dbService.deleteGroupMsg(Constant.TYPE_GROUP_CHAT, msgId);
                                } else {
                                    holder.fenLayout.setVisibility(View.VISIBLE);
                                    holder.rightFrameLayout.setVisibility(View.GONE);
                                    dbService.updateGidByid(Constant.TYPE_GROUP_CHAT, msgId, datas.getMessageId() + "");
                                }
                            }

                        } else {
                            holder.rightXgTimeTv.setVisibility(View.GONE);
                            holder.rightXgTv.setVisibility(View.GONE);
                            holder.rightFrameLayout.setVisibility(View.VISIBLE);
                            holder.rightPic.setVisibility(View.VISIBLE);
                            holder.rightPic.setImageResource(R.drawable.voice_right_img);
                            AnimationDrawable rightAnimation = (AnimationDrawable) holder.rightPic.getDrawable();
                            rightAnimation.setOneShot(false);
                            rightAnimation.start();
                            holder.rightContentTv.setText("     " + mContent.voice_time + "\" ");
                            holder.fenLayout.setVisibility(View.GONE);
                        }
                    } else if ("4".equals(mContent.mType)) {//视频
                        // As in getView, the video labels stay visible in every state.
                        holder.rightXgTimeTv.setVisibility(View.VISIBLE);
                        holder.rightXgTv.setVisibility(View.VISIBLE);
                        if (groupModel == null) {
                            holder.rightFrameLayout.setVisibility(View.VISIBLE);
                            holder.rightPic.setVisibility(View.VISIBLE);
                            holder.rightPic.setImageResource(R.mipmap.item_right_video_img);
                            holder.rightContentTv.setText(context.getResources().getString(R.string.msg_video));
                        } else if ("2".equals(groupModel.status)) {///2已读
                            if (dbService.isHasGroupReadRecord(user_id, datas.getUId())) {
                                holder.rightFrameLayout.setVisibility(View.VISIBLE);
                                holder.rightPic.setVisibility(View.VISIBLE);
                                holder.rightPic.setImageResource(R.mipmap.item_right_video_img);
                                holder.rightContentTv.setText(context.getResources().getString(R.string.msg_video));
                                dbService.deleteGroupMsg(Constant.TYPE_GROUP_CHAT, msgId);
                            } else {
                                holder.rightPic.setImageResource(R.mipmap.icon_right_three);
                                holder.fenLayout.setVisibility(View.VISIBLE);
                                holder.rightFrameLayout.setVisibility(View.GONE);
                                dbService.updateGidByid(Constant.TYPE_GROUP_CHAT, msgId, datas.getMessageId() + "");
                            }
                        } else {
                            holder.rightFrameLayout.setVisibility(View.VISIBLE);
                            holder.rightPic.setVisibility(View.VISIBLE);
                            holder.rightPic.setImageResource(R.mipmap.item_right_video_img);
                            holder.rightContentTv.setText(context.getResources().getString(R.string.msg_video));
                        }
                    }
                }
            } else {
                // Received side. Unlike getView, the burnt look is used only for status "2" rows;
                // other stored rows show the opened content.
                long time = datas.getReceivedTime();
                holder.layout.setVisibility(View.GONE);
                holder.leftheadImg.setVisibility(View.VISIBLE);
                holder.rightHeadImg.setVisibility(View.GONE);
                holder.rightFrameLayout.setVisibility(View.GONE);
                holder.rightXgTimeTv.setVisibility(View.GONE);
                holder.rightXgTv.setVisibility(View.GONE);
                if (messageContent instanceof CustomTextMessage) {
                    final CustomTextMessage mContent = (CustomTextMessage) messageContent;
                    if ("1".equals(mContent.mType)) {//文本
                        if (groupModel == null) {
                            holder.leftContentTv.setText(context.getResources().getString(R.string.msg_text));
                            holder.leftFrameLayout.setVisibility(View.VISIBLE);
                            holder.mlookTv.setVisibility(View.VISIBLE);
                            holder.fenLayout.setVisibility(View.GONE);
                        } else if ("2".equals(groupModel.status)) {
                            // The effect lookup and overlay sizing match the own side, measured on
                            // the left bubble instead.
                            if (!TextUtils.isEmpty(mContent.burneffect) && !context.getResources().getString(R.string.xg_default).equals(mContent.burneffect)) {
                                int resId = 0;
                                if (context.getResources().getString(R.string.xg_hp).equals(mContent.burneffect)) {
                                    resId = R.drawable.animation_liest_sp;
                                } else if (context.getResources().getString(R.string.xg_xp).equals(mContent.burneffect)) {
                                    resId = R.drawable.animation_list_xp;
                                } else if (context.getResources().getString(R.string.xg_pl).equals(mContent.burneffect)) {
                                    resId = R.drawable.animation_list_pl;
                                } else if (context.getResources().getString(R.string.xg_hm).equals(mContent.burneffect)) {
                                    resId = R.drawable.animation_list_hm;
                                } else if (context.getResources().getString(R.string.xg_ss).equals(mContent.burneffect)) {
                                    resId = R.drawable.animation_list_ss;
                                } else if (context.getResources().getString(R.string.xg_sd).equals(mContent.burneffect)) {
                                    resId = R.drawable.animation_list_sd;
                                }
                                int height = holder.leftLayout.getMeasuredHeight();
                                int width = holder.leftLayout.getMeasuredWidth();
                                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.leftxiaoguoImg.getLayoutParams();
                                params.height = height;
                                params.width = width - 15;
                                holder.leftxiaoguoImg.setLayoutParams(params);
                                holder.leftxiaoguoImg.setVisibility(View.VISIBLE);
                                holder.leftxiaoguoImg.loadAnimation(resId, new AnimationImageView.OnFrameAnimationListener() {
                                    @Override
                                    public void onStart() {

                                    }

                                    // When the animation ends, the burnt layout replaces the
                                    // bubble. Received rows are never deleted here, only given the
                                    // message id.
                                    @Override
                                    public void onEnd() {
                                        holder.leftxiaoguoImg.setVisibility(View.GONE);
                                        holder.fenLayout.setVisibility(View.VISIBLE);
                                        holder.fenOne.setImageResource(R.mipmap.icon_chat_yue_img);
                                        holder.fenTwo.setImageResource(R.mipmap.bg_chat_fire_img);
                                        holder.leftFrameLayout.setVisibility(View.GONE);
                                        holder.mlookTv.setVisibility(View.GONE);
                                        dbService.updateGidByid(Constant.TYPE_GROUP_CHAT, msgId, datas.getMessageId() + "");
                                    }
                                });
                            } else {
                                holder.fenLayout.setVisibility(View.VISIBLE);
                                holder.fenOne.setImageResource(R.mipmap.icon_chat_yue_img);
                                holder.fenTwo.setImageResource(R.mipmap.bg_chat_fire_img);
                                holder.leftFrameLayout.setVisibility(View.GONE);
                                holder.mlookTv.setVisibility(View.GONE);
                                dbService.updateGidByid(Constant.TYPE_GROUP_CHAT, msgId, datas.getMessageId() + "");
                            }
                        } else {
                            holder.fenLayout.setVisibility(View.GONE);
                            holder.mlookTv.setVisibility(View.GONE);
                            holder.leftFrameLayout.setVisibility(View.VISIBLE);
                            holder.leftContentTv.setText(mContent.getContent());
                        }
                        holder.leftPic.setVisibility(View.GONE);
                    } else if ("2".equals(mContent.mType)) {//图片
                        if (groupModel == null) {
                            holder.leftFrameLayout.setVisibility(View.VISIBLE);
                            holder.fenLayout.setVisibility(View.GONE);
                            holder.leftPic.setVisibility(View.VISIBLE);
                            holder.leftPic.setImageResource(R.mipmap.item_left_pic_img);
                            holder.leftContentTv.setText(context.getResources().getString(R.string.msg_pic));
                            holder.mlookTv.setVisibility(View.VISIBLE);
                        } else if ("2".equals(groupModel.status)) {
                            holder.leftFrameLayout.setVisibility(View.GONE);
                            holder.fenLayout.setVisibility(View.VISIBLE);
                            holder.fenOne.setImageResource(R.mipmap.icon_chat_yue_img);
                            holder.fenTwo.setImageResource(R.mipmap.bg_chat_fire_img);
                            holder.mlookTv.setVisibility(View.GONE);
                            dbService.updateGidByid(Constant.TYPE_GROUP_CHAT, msgId, datas.getMessageId() + "");
                        } else {
                            holder.leftFrameLayout.setVisibility(View.VISIBLE);
                            holder.fenLayout.setVisibility(View.GONE);
                            holder.leftPic.setVisibility(View.VISIBLE);
                            holder.leftPic.setImageResource(R.mipmap.item_left_pic_img);
                            holder.leftContentTv.setText(context.getResources().getString(R.string.msg_pic));
                            holder.mlookTv.setVisibility(View.VISIBLE);
                        }
                    } else if ("3".equals(mContent.mType)) {//语音
                        if (groupModel == null) {
                            holder.leftFrameLayout.setVisibility(View.VISIBLE);
                            holder.fenLayout.setVisibility(View.GONE);
                            holder.leftPic.setVisibility(View.VISIBLE);
                            holder.leftPic.setImageResource(R.mipmap.icon_left_three);
                            holder.leftContentTv.setText(context.getResources().getString(R.string.msg_voice));
                            holder.mlookTv.setVisibility(View.VISIBLE);
                        } else if ("2".equals(groupModel.status)) {
                            ((GroupChatActivity) context).stopVoice();
                            if (!TextUtils.isEmpty(mContent.burneffect) && !context.getResources().getString(R.string.xg_default).equals(mContent.burneffect)) {
                                int resId = 0;
                                if (context.getResources().getString(R.string.xg_hp).equals(mContent.burneffect)) {
                                    resId = R.drawable.animation_liest_sp;
                                } else if (context.getResources().getString(R.string.xg_xp).equals(mContent.burneffect)) {
                                    resId = R.drawable.animation_list_xp;
                                } else if (context.getResources().getString(R.string.xg_pl).equals(mContent.burneffect)) {
                                    resId = R.drawable.animation_list_pl;
                                } else if (context.getResources().getString(R.string.xg_hm).equals(mContent.burneffect)) {
                                    resId = R.drawable.animation_list_hm;
                                } else if (context.getResources().getString(R.string.xg_ss).equals(mContent.burneffect)) {
                                    resId = R.drawable.animation_list_ss;
                                } else if (context.getResources().getString(R.string.xg_sd).equals(mContent.burneffect)) {
                                    resId = R.drawable.animation_list_sd;
                                }
                                int height = holder.leftLayout.getMeasuredHeight();
                                int width = holder.leftLayout.getMeasuredWidth();
                                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.leftxiaoguoImg.getLayoutParams();
                                params.height = height;
                                params.width = width - 15;
                                holder.leftxiaoguoImg.setLayoutParams(params);
                                holder.leftxiaoguoImg.setVisibility(View.VISIBLE);
                                holder.leftxiaoguoImg.loadAnimation(resId, new AnimationImageView.OnFrameAnimationListener() {
                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onEnd() {
                                        holder.leftxiaoguoImg.setVisibility(View.GONE);
                                        holder.leftFrameLayout.setVisibility(View.GONE);
                                        holder.fenLayout.setVisibility(View.VISIBLE);
                                        holder.fenOne.setImageResource(R.mipmap.icon_chat_yue_img);
                                        holder.fenTwo.setImageResource(R.mipmap.bg_chat_fire_img);
                                        holder.leftPic.setImageResource(R.drawable.voice_left_img);
                                        AnimationDrawable leftAnimation = (AnimationDrawable) holder.leftPic.getDrawable();
                                        leftAnimation.stop();
                                        holder.mlookTv.setVisibility(View.GONE);
                                        dbService.updateGidByid(Constant.TYPE_GROUP_CHAT, msgId, datas.getMessageId() + "");
                                    }
                                });
                            } else {
                                holder.leftFrameLayout.setVisibility(View.GONE);
                                holder.fenLayout.setVisibility(View.VISIBLE);
                                holder.fenOne.setImageResource(R.mipmap.icon_chat_yue_img);
                                holder.fenTwo.setImageResource(R.mipmap.bg_chat_fire_img);
                                holder.leftPic.setImageResource(R.drawable.voice_left_img);
                                AnimationDrawable leftAnimation = (AnimationDrawable) holder.leftPic.getDrawable();
                                leftAnimation.stop();
                                holder.mlookTv.setVisibility(View.GONE);
                                dbService.updateGidByid(Constant.TYPE_GROUP_CHAT, msgId, datas.getMessageId() + "");
                            }
                        } else {
                            holder.leftFrameLayout.setVisibility(View.VISIBLE);
                            holder.fenLayout.setVisibility(View.GONE);
                            holder.leftPic.setVisibility(View.VISIBLE);
                            holder.leftPic.setImageResource(R.drawable.voice_left_img);
                            AnimationDrawable leftAnimation = (AnimationDrawable) holder.leftPic.getDrawable();
                            leftAnimation.setOneShot(false);
                            leftAnimation.start();
                            holder.leftContentTv.setText("     " + mContent.voice_time + "\" ");
                            holder.mlookTv.setVisibility(View.GONE);
                        }
                    } else if ("4".equals(mContent.mType)) {//视频
                        if (groupModel == null) {
                            holder.leftFrameLayout.setVisibility(View.VISIBLE);
                            holder.fenLayout.setVisibility(View.GONE);
                            holder.leftPic.setVisibility(View.VISIBLE);
                            holder.leftPic.setImageResource(R.mipmap.item_left_video_img);
                            holder.leftContentTv.setText(context.getResources().getString(R.string.msg_video));
                            holder.mlookTv.setVisibility(View.VISIBLE);
                        } else if ("2".equals(groupModel.status)) {
                            holder.leftFrameLayout.setVisibility(View.GONE);
                            holder.fenLayout.setVisibility(View.VISIBLE);
                            holder.fenOne.setImageResource(R.mipmap.icon_chat_yue_img);
                            holder.fenTwo.setImageResource(R.mipmap.bg_chat_fire_img);
                            holder.mlookTv.setVisibility(View.GONE);
                            dbService.updateGidByid(Constant.TYPE_GROUP_CHAT, msgId, datas.getMessageId() + "");
                        } else {
                            holder.leftFrameLayout.setVisibility(View.VISIBLE);
                            holder.fenLayout.setVisibility(View.GONE);
                            holder.leftPic.setVisibility(View.VISIBLE);
                            holder.leftPic.setImageResource(R.mipmap.item_left_video_img);
                            holder.leftContentTv.setText(context.getResources().getString(R.string.msg_video));
                            holder.mlookTv.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }

    }

    /**
     * Cached view references for one chat_item_layout row. getView stores it as the row's tag;
     * updateView builds a partial one from the row it finds.
     */
    class ViewHolder {
        ImageView fenOne, fenTwo;  //焚毁布局
        LinearLayout fenLayout;
        CircleImageView leftheadImg, rightHeadImg;//头像
        TextView nameTv;
        LinearLayout leftLayout, rihtLayout;//布局
        TextView leftContentTv, rightContentTv, rightXgTv, rightXgTimeTv;//文本
        ImageView leftPic, rightPic;//图片
        TextView mTimeTv;//时间
        LinearLayout layout;
        TextView notificationTv;//提示
        LinearLayout mContentLayout;
        /**
         * Tap hint shown only on unopened received bubbles.
         */
        TextView mlookTv;
        /**
         * Overlays that play the burn-effect frame animation over a bubble, sized at run time to
         * match it.
         */
        AnimationImageView leftxiaoguoImg, rightxiaoguoImg;
        FrameLayout leftFrameLayout, rightFrameLayout;
        /**
         * Join-request card with its avatar, text and agree and ignore views, shown only for
         * notification tag "5".
         */
        LinearLayout tipLayout;
        CircleImageView tipHeadImg;
        TextView tipContentTv, tipAgreeTv, hlTv;

        TextView leftAtTv, rightAtTv;

        RelativeLayout nameLayout;
        TextView leftNameTv, rightNameTv;

    }

}
