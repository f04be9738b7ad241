/*
 * Binds a list of RongCloud messages to chat rows and runs a timed burn lifecycle for them, with
 * each message's state held in a local database row keyed by its sent time. getView draws every
 * row from the message content, the logged-in account and that stored row. Taps on a bubble create
 * the stored row, then either redraw the row in place through updateView or open the picture and
 * video screens. A Handler tick once a second walks the whole list. It counts up opened text and
 * voice messages, marks them status "2" with a timestamp once the count passes their limit, and
 * asks the hosting ChatActivity to delete burnt messages once util.MoreThanAH accepts that
 * timestamp. setListView must be called before any burn or tap reaches updateView, and
 * removeHandler ends the tick loop.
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
import android.widget.TextView;

import com.fenrinor.youyou.MyApplication;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.db.DBService;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.messagetype.CustomTextMessage;
import com.fenrinor.youyou.model.DbMsgModel;
import com.fenrinor.youyou.model.PrivateChatInfoModel;
import com.fenrinor.youyou.ui.ChatActivity;
import com.fenrinor.youyou.ui.MassMsgActivity;
import com.fenrinor.youyou.ui.OtherInfoActivity;
import com.fenrinor.youyou.ui.PlayViewActivity;
import com.fenrinor.youyou.ui.SeePicActivity;
import com.fenrinor.youyou.utils.Constant;
import com.fenrinor.youyou.utils.util;
import com.fenrinor.youyou.view.AnimationImageView;
import com.fenrinor.youyou.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import io.rong.common.RLog;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandNotificationMessage;
import io.rong.message.TextMessage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds four pieces of state that every path reads: the message list, the optional partner profile
 * used for avatars, the ListView used for in-place redraws, and the DBService that stores each
 * message's counter and status. getView, the tick and the click listeners all read the same list
 * reference. Because of that, replacing it through setData changes what the next tick scans and
 * what the next tap redraws.
 */
public class ChatContentAdapter extends BaseAdapter {

    /**
     * The what-value of the one-second tick message. startmHandler queues it, handleMessage queues
     * it again after each scan, and removeHandler removes every pending copy. No other message
     * type is ever sent to this handler.
     */
    private static final int CHANGE_VIEW = 1;
    /**
     * The id passed in by the host screen. convertMessageContent parses it as an integer to decide
     * whether plain text is converted. It is also the key for every isHasReadRecord lookup and is
     * written into each row saved on a tap. In updateView an empty value is handled like a found
     * read record: the sent bubble is restored and its stored row deleted.
     */
    private String user_id;

    /**
     * Starting the tick before the other fields are assigned still works. Java runs the mHandler
     * field initializer before the constructor body, and the first tick fires a full second later,
     * by which time data and dbService are set.
     */
    public ChatContentAdapter(Context context, List<Message> data, String userid) {
        startmHandler();
        this.context = context;
        this.data = data;
        this.dbService = DBService.getInstance(context);
        this.user_id = userid;
    }

    /**
     * Caches one row's child views. getView keeps one in each row's tag and reuses it when the row
     * is recycled. updateView instead builds a fresh holder from the on-screen child and never
     * fills notificationTv or mContentLayout, so any code added to updateView must not touch those
     * two fields.
     */
    class ViewHolder {
        CircleImageView leftheadImg, rightHeadImg;
        LinearLayout leftLayout, rihtLayout, fenLayout, layout, mContentLayout;
        ImageView fenOne, fenTwo, leftPic, rightPic;
        TextView nameTv, leftContentTv, rightContentTv, mTimeTv, notificationTv, rightXgTv, rightXgTimeTv, mlookTv;
        AnimationImageView leftxiaoguoImg, rightxiaoguoImg;
        FrameLayout leftFrameLayout, rightFrameLayout;
    }

    private Context context;
    private List<Message> data;
    /**
     * Source of the avatar URLs. When it is null, sent rows fall back to the logged-in account's
     * avatar, and received rows skip avatar loading, so a recycled view keeps the image it showed
     * before.
     */
    private PrivateChatInfoModel infoModel;
    /**
     * Fetched once from DBService.getInstance with the constructor's context. Every stored row is
     * looked up by Constant.TYPE_SINGLE_CHAT plus the message's sent time converted to a decimal
     * string.
     */
    private DBService dbService;
    /**
     * Only updateView reads this field, to turn a data index into an on-screen child view. It
     * stays null until setListView is called, so a burn or tap that reaches updateView before then
     * fails on the first call.
     */
    private ListView listView;

    /**
     * Queues a single CHANGE_VIEW one second ahead. Each handled tick queues its own successor, so
     * calling this while a tick is already pending starts a second loop that runs alongside the
     * first.
     */
    public void startmHandler() {
        mHandler.sendEmptyMessageDelayed(CHANGE_VIEW, 1000);
    }

    /**
     * Removes every pending CHANGE_VIEW, which ends all running tick loops at once. Nothing
     * restarts the loop except a later call to startmHandler.
     */
    public void removeHandler() {
        mHandler.removeMessages(CHANGE_VIEW);
    }

    /**
     * Built with the no-argument Handler constructor, so it is tied to the Looper of the thread
     * that creates the adapter. Every tick, with its database queries and view updates, runs on
     * that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CHANGE_VIEW:
                    // Scans the whole list on every tick. Only converted CustomTextMessages of
                    // type "1" (text) or "3" (voice) take part in the countdown. Pictures and
                    // videos are never counted here; their burn state is set by getView and by the
                    // tap handlers.
                    for (int i = 0; i < data.size(); i++) {
                        Message model = data.get(i);
                        MessageContent content = model.getContent();

                        content = convertMessageContent(content);

                        if (content instanceof CustomTextMessage) {
                            CustomTextMessage text = (CustomTextMessage) content;
                            if ("1".equals(text.mType) || "3".equals(text.mType)) {
                                // A message with no stored row has not been opened yet, so the
                                // dbModel != null test skips it. Rows with status "2" are already
                                // burnt and go to the deletion check further down instead of being
                                // counted again.
                                DbMsgModel dbModel = dbService.findDbMsgModelByid(Constant.TYPE_SINGLE_CHAT, model.getSentTime() + "");
                                if (dbModel != null && !"2".equals(dbModel.status)) {
                                    // The counter starts from known_time, or from 1 when
                                    // known_time is empty, and is then raised by one. Example: a
                                    // fresh row with empty known_time and burntime "3" counts 2 on
                                    // the first tick and 3 on the second; on the third tick 4
                                    // exceeds 3 and the message burns.
                                    int t = dbModel != null && !TextUtils.isEmpty(dbModel.known_time)
                                            ? Integer.parseInt(dbModel.known_time) : 1;
                                    t += 1;
                                    String totalTime;
                                    // Voice messages count against voice_time and all other types
                                    // against burntime. convertMessageContent fills both fields
                                    // from the same burnTime value, so converted messages share
                                    // one limit. A limit that is empty or not an integer makes the
                                    // parseInt below throw.
                                    if ("3".equals(text.mType)) {
                                        totalTime = text.voice_time;
                                    } else {
                                        totalTime = text.burntime;
                                    }

                                    // While the count is within the limit, the new count is stored
                                    // with status "1" and the row is left as drawn. Only the
                                    // counter in the database changes on these ticks.
                                    if (t <= Integer.parseInt(totalTime)) {
                                        dbService.updateMsgByTime(Constant.TYPE_SINGLE_CHAT, model.getSentTime() + "", t + "", "1", "");
                                    } else {
                                        // Past the limit, the read notice goes to ChatActivity
                                        // only for messages sent by the other party. The row is
                                        // then stored with status "2" and the current time as its
                                        // burn time, and updateView redraws that single row
                                        // without rebuilding the list.
                                        String my_user_id = LoginManager.getInstance().getAccount().user_id;
                                        if (!my_user_id.equals(model.getSenderUserId())) {
                                            ((ChatActivity) context).readMsg(model.getSentTime());
                                        }
                                        dbService.updateMsgByTime(Constant.TYPE_SINGLE_CHAT, model.getSentTime() + "",
                                                "", "2", (util.getCurrentTime()) + "");
                                        updateView(i);
                                    }
                                } else if (dbModel != null && "2".equals(dbModel.status) && !TextUtils.isEmpty(dbModel.fen_time)) {
                                    // Burnt rows that have a recorded burn time are passed to
                                    // util.MoreThanAH. When it returns true, the hosting
                                    // ChatActivity deletes the message by its id and sent time.
                                    // This cast requires the context to be a ChatActivity.
                                    if (util.MoreThanAH(Long.parseLong(dbModel.fen_time))) {
                                        ((ChatActivity) context).deleteMsgById(model.getMessageId(), model.getSentTime() + "");
                                    }
                                }
                            }
                        }
                    }
                    // The next tick is queued only after the scan finishes, so ticks are one
                    // second apart plus the scan time. The loop continues until removeHandler is
                    // called. Control then falls into default, which only breaks.
                    mHandler.sendEmptyMessageDelayed(CHANGE_VIEW, 1000);


                default:
                    break;
            }
        }
    };

    /**
     * This turns a plain TextMessage carrying a JSON body into a CustomTextMessage, so the rest of
     * the adapter handles both the same way. It converts only when user_id parses to 2 or less;
     * user_id is read only for a TextMessage, as the mass message screen has none. Any other
     * content comes back unchanged.
     */
    private MessageContent convertMessageContent(MessageContent content) {
        // instanceof is tested first, so other content never reaches the parseInt. For a
        // TextMessage, a user_id that is null, empty or not a number makes parseInt throw
        // NumberFormatException before any JSON is read.
        if (content instanceof TextMessage && Integer.parseInt(user_id) <= 2) {
            CustomTextMessage customTextMessage = null;

            try {
                // A text body that is not valid JSON throws here, and the original TextMessage is
                // returned. Every type branch in getView and updateView needs a CustomTextMessage,
                // so they leave such a row's bubble as it was.
                JSONObject jsonObject = new JSONObject(((TextMessage) content).getContent());
                customTextMessage = new CustomTextMessage();

                // When msgType is missing, mType stays null. The msg value then goes to mUrl
                // below, and none of the "1" to "4" branches in the adapter match the message.
                if (jsonObject.has("msgType")) {
                    customTextMessage.mType = jsonObject.optString("msgType");
                }

                if (jsonObject.has("msg")) {
                    // Example: {"msgType":"1","msg":"hi"} puts "hi" in content.
                    // {"msgType":"2","msg":"u"} puts "u" in mUrl, which is the field the tap
                    // handlers pass to the picture and video screens.
                    if ("1".equals(customTextMessage.mType)) {
                        customTextMessage.content = jsonObject.optString("msg");
                    } else {
                        customTextMessage.mUrl = jsonObject.optString("msg");
                    }
                }

                if (jsonObject.has("burnIcon")) {
                    customTextMessage.burneffect = jsonObject.optString("burnIcon");
                }

                // Both limits come from the one burnTime value. As a result, the tick's text
                // countdown, its voice countdown and the sent-row label all show the same number.
                if (jsonObject.has("burnTime")) {
                    customTextMessage.burntime = jsonObject.optString("burnTime");
                    customTextMessage.voice_time = jsonObject.optString("burnTime");
                }

                // The sender UserInfo of the original TextMessage is copied onto the converted
                // message.
                customTextMessage.setUserInfo(content.getUserInfo());
                // content is replaced only after every field has been read, so a JSONException
                // thrown above leaves the original TextMessage in place.
                content = customTextMessage;
            } catch (JSONException e) {
                // A parse failure is only logged under the tag "chatCl". No exception leaves this
                // method.
                RLog.e("chatCl", "JSONException " + e.getMessage());
            }
        }

        // Every call builds a new CustomTextMessage. Conversions done in getView, the tick and the
        // click listeners are therefore separate objects, and fields set on one are not seen by
        // the others.
        return content;
    }

    /**
     * Redraws one row in place after its stored state changes, working on the current child of the
     * ListView instead of calling notifyDataSetChanged. Unlike getView, it shows an opened
     * received text or voice message itself, and it plays the chosen burn animation before showing
     * the burnt placeholder. Rows that are off screen are skipped and redraw only when getView
     * runs for them.
     */
    @SuppressLint("WrongConstant")
    private void updateView(int position) {
        // The visible range is given in ListView positions. The data index is compared against it
        // after the shift described below.
        int index = listView.getFirstVisiblePosition();
        int index1 = listView.getLastVisiblePosition();

        // List positions count the pull-to-refresh header, one place ahead of the data index.
        if (position + 1 >= index && position + 1 <= index1) {
            // Example: with first visible 10, position 12 reads child 3.
            View convertView = listView.getChildAt(position + 1 - index);
            // The data index is read before the null check below, so position must be a valid
            // index into data even when no child view is found.
            final Message model = data.get(position);
            // A fresh holder is filled with findViewById instead of reading the tag getView
            // stored. Its view ids must stay the same as getView's.
            final ViewHolder viewHolder = new ViewHolder();

            // getChildAt returns null for an index outside the attached children. In that case the
            // row is left unchanged.
            if (convertView == null) return;

            viewHolder.fenLayout = (LinearLayout) convertView.findViewById(R.id.chat_item_fen_layout);
            viewHolder.fenOne = (ImageView) convertView.findViewById(R.id.chat_item_fen_pic_one);
            viewHolder.fenTwo = (ImageView) convertView.findViewById(R.id.chat_item_fen_pic_two);
            viewHolder.leftheadImg = (CircleImageView) convertView.findViewById(R.id.left_head_img);
            viewHolder.leftLayout = (LinearLayout) convertView.findViewById(R.id.left_layout);
            viewHolder.leftContentTv = (TextView) convertView.findViewById(R.id.item_chat_content_left_tv);
            viewHolder.leftPic = (ImageView) convertView.findViewById(R.id.item_chat_pic_left_img);
            viewHolder.rihtLayout = (LinearLayout) convertView.findViewById(R.id.right_layout);
            viewHolder.rightXgTv = (TextView) convertView.findViewById(R.id.item_chat_xiaoguo_right_tv);
            viewHolder.rightXgTimeTv = (TextView) convertView.findViewById(R.id.item_chat_xiaoguo_time_right_tv);
            viewHolder.rightPic = (ImageView) convertView.findViewById(R.id.item_chat_pic_right_img);
            viewHolder.rightContentTv = (TextView) convertView.findViewById(R.id.item_chat_content_right_tv);
            viewHolder.rightHeadImg = (CircleImageView) convertView.findViewById(R.id.right_head_img);
            viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
            viewHolder.mTimeTv = (TextView) convertView.findViewById(R.id.item_chat_time_tv);
            viewHolder.leftxiaoguoImg = (AnimationImageView) convertView.findViewById(R.id.left_fen_xiaoguo_img);
            viewHolder.rightxiaoguoImg = (AnimationImageView) convertView.findViewById(R.id.right_fen_xiaoguo_img);
            viewHolder.mlookTv = (TextView) convertView.findViewById(R.id.item_chat_look_tv);
            viewHolder.leftFrameLayout = (FrameLayout) convertView.findViewById(R.id.left_frame_layout);
            viewHolder.rightFrameLayout = (FrameLayout) convertView.findViewById(R.id.reight_frame_layout);

            MessageContent content = model.getContent();
            content = convertMessageContent(content);
            content.getUserInfo();

            // The tick or tap that led here wrote the stored row just before calling this method,
            // so this lookup sees the new status.
            DbMsgModel dbModel = dbService.findDbMsgModelByid(Constant.TYPE_SINGLE_CHAT, model.getSentTime() + "");

            String my_user_id = LoginManager.getInstance().getAccount().user_id;
            // Uses the same test as getView: rows whose sender id equals the logged-in account's
            // id are drawn on the right.
            if (my_user_id.equals(model.getSenderUserId())) {

                long time = model.getSentTime();

                viewHolder.leftheadImg.setVisibility(View.GONE);
                viewHolder.rightHeadImg.setVisibility(View.VISIBLE);

                viewHolder.layout.setVisibility(View.VISIBLE);
                // Sent rows label the bubble with the limit and the effect name from the message
                // before any branch decides whether those labels stay visible.
                if (content instanceof CustomTextMessage) {
                    viewHolder.rightXgTimeTv.setText(((CustomTextMessage) content).burntime);
                    viewHolder.rightXgTv.setText(((CustomTextMessage) content).burneffect);

                    // On sent rows the placeholder shows the fire image first and the other image
                    // second. Received rows use the reverse order.
                    viewHolder.fenLayout.setVisibility(View.GONE);
                    viewHolder.fenOne.setImageResource(R.mipmap.bg_chat_fire_img);
                    viewHolder.fenTwo.setImageResource(R.mipmap.icon_chat_yue_img);
                    viewHolder.leftPic.setVisibility(View.GONE);
                    viewHolder.leftFrameLayout.setVisibility(View.GONE);
                    viewHolder.rightFrameLayout.setVisibility(View.VISIBLE);
                    if ("1".equals(((CustomTextMessage) content).mType)) {
                        // No stored row means the sent text is unopened. The sender sees the text
                        // placeholder with the limit and effect labels.
                        if (dbModel == null) {
                            viewHolder.rightXgTimeTv.setVisibility(View.VISIBLE);
                            viewHolder.rightXgTv.setVisibility(View.VISIBLE);
                            viewHolder.rightContentTv.setText(context.getResources().getString(R.string.msg_text));
                            viewHolder.rightFrameLayout.setVisibility(View.VISIBLE);
                            viewHolder.fenLayout.setVisibility(View.GONE);
                        } else if ("2".equals(dbModel.status)) {
                            // An empty or default effect needs no animation, so the final state is
                            // drawn at once. Any other effect plays its animation first and then
                            // reaches the same three-way choice in onEnd.
                            if (TextUtils.isEmpty(((CustomTextMessage) content).burneffect)
                                    || context.getResources().getString(R.string.xg_default).equals(((CustomTextMessage) content).burneffect)) {

                                //判断是否已读
                                if (TextUtils.isEmpty(user_id)) {
                                    // With no user_id there is no read record to look up, so the
                                    // row is treated as read. The bubble placeholder returns and
                                    // the stored row is deleted, so a later tap on it saves a new
                                    // row.
                                    viewHolder.rightContentTv.setText(context.getResources().getString(R.string.msg_text));
                                    viewHolder.rightFrameLayout.setVisibility(View.VISIBLE);
                                    viewHolder.fenLayout.setVisibility(View.GONE);
                                    viewHolder.rightXgTimeTv.setVisibility(View.VISIBLE);
                                    viewHolder.rightXgTv.setVisibility(View.VISIBLE);

                                    dbService.deleteMsg(Constant.TYPE_SINGLE_CHAT, model.getSentTime() + "");
                                } else if (dbService.isHasReadRecord(user_id, model.getSentTime() + "")) {
                                    // When isHasReadRecord finds a record for this sent time, the
                                    // sent bubble returns to its placeholder and its stored row is
                                    // deleted.
                                    viewHolder.rightContentTv.setText(context.getResources().getString(R.string.msg_text));
                                    viewHolder.rightFrameLayout.setVisibility(View.VISIBLE);
                                    viewHolder.fenLayout.setVisibility(View.GONE);
                                    viewHolder.rightXgTimeTv.setVisibility(View.VISIBLE);
                                    viewHolder.rightXgTv.setVisibility(View.VISIBLE);

                                    dbService.deleteMsg(Constant.TYPE_SINGLE_CHAT, model.getSentTime() + "");
                                } else {
                                    // With no read record yet, the burnt placeholder row replaces
                                    // the bubble.
                                    viewHolder.fenLayout.setVisibility(View.VISIBLE);
                                    viewHolder.rightFrameLayout.setVisibility(View.GONE);
                                }
                            } else {
                                // The effect name is matched against six string resources. resId
                                // stays 0 when none of them match, and that 0 is still passed to
                                // loadAnimation.
                                int resId = 0;
                                if (context.getResources().getString(R.string.xg_hp).equals(((CustomTextMessage) content).burneffect)) {
                                    resId = R.drawable.animation_liest_sp;
                                } else if (context.getResources().getString(R.string.xg_xp).equals(((CustomTextMessage) content).burneffect)) {
                                    resId = R.drawable.animation_list_xp;
                                } else if (context.getResources().getString(R.string.xg_pl).equals(((CustomTextMessage) content).burneffect)) {
                                    resId = R.drawable.animation_list_pl;
                                } else if (context.getResources().getString(R.string.xg_hm).equals(((CustomTextMessage) content).burneffect)) {
                                    resId = R.drawable.animation_list_hm;
                                } else if (context.getResources().getString(R.string.xg_ss).equals(((CustomTextMessage) content).burneffect)) {
                                    resId = R.drawable.animation_list_ss;
                                } else if (context.getResources().getString(R.string.xg_sd).equals(((CustomTextMessage) content).burneffect)) {
                                    resId = R.drawable.animation_list_sd;
                                }

                                // The bubble's size comes from its last measure pass, and the
                                // overlay is set to the same height and 15 pixels less width.
                                // Example: a 300×120 bubble gets a 285×120 overlay.
                                int height = viewHolder.rihtLayout.getMeasuredHeight();
                                int width = viewHolder.rihtLayout.getMeasuredWidth();

                                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewHolder.rightxiaoguoImg.getLayoutParams();
                                params.height = height;
                                params.width = width - 15;
                                viewHolder.rightxiaoguoImg.setLayoutParams(params);
                                viewHolder.rightxiaoguoImg.setVisibility(View.VISIBLE);

                                // onEnd repeats the no-effect decision after the frames finish, so
                                // the placeholder appears only once the animation has played.
                                // viewHolder and model are final locals so this listener can still
                                // use them.
                                viewHolder.rightxiaoguoImg.loadAnimation(resId, new AnimationImageView.OnFrameAnimationListener() {
                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onEnd() {
                                        viewHolder.rightxiaoguoImg.setVisibility(View.GONE);
                                        if (TextUtils.isEmpty(user_id)) {
                                            viewHolder.rightContentTv.setText(context.getResources().getString(R.string.msg_text));
                                            viewHolder.rightFrameLayout.setVisibility(View.VISIBLE);
                                            viewHolder.fenLayout.setVisibility(View.GONE);
                                            viewHolder.rightXgTimeTv.setVisibility(View.VISIBLE);
                                            viewHolder.rightXgTv.setVisibility(View.VISIBLE);

                                            dbService.deleteMsg(Constant.TYPE_SINGLE_CHAT, model.getSentTime() + "");
                                        } else if (dbService.isHasReadRecord(user_id, model.getSentTime() + "")) {
                                            viewHolder.rightContentTv.setText(context.getResources().getString(R.string.msg_text));
                                            viewHolder.rightFrameLayout.setVisibility(View.VISIBLE);
                                            viewHolder.fenLayout.setVisibility(View.GONE);
                                            viewHolder.rightXgTimeTv.setVisibility(View.VISIBLE);
                                            viewHolder.rightXgTv.setVisibility(View.VISIBLE);

                                            dbService.deleteMsg(Constant.TYPE_SINGLE_CHAT, model.getSentTime() + "");
                                        } else {
                                            viewHolder.fenLayout.setVisibility(View.VISIBLE);
                                            viewHolder.rightFrameLayout.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            }
                        } else {
                            // Any other stored status means the message was opened and is still
                            // counting. The sender sees the text itself, and the limit and effect
                            // labels are hidden.
                            viewHolder.fenLayout.setVisibility(View.GONE);
                            viewHolder.rightFrameLayout.setVisibility(View.VISIBLE);
                            viewHolder.rightXgTimeTv.setVisibility(View.GONE);
                            viewHolder.rightXgTv.setVisibility(View.GONE);

                            viewHolder.rightContentTv.setText(((CustomTextMessage) content).getContent());
                        }
                        // Every type "1" path on a sent row ends with the right-hand picture
                        // hidden.
                        viewHolder.rightPic.setVisibility(View.GONE);
                    } else if ("2".equals(((CustomTextMessage) content).mType)) {
                        // An unopened sent picture shows the picture placeholder icon and text
                        // together with the limit and effect labels.
                        if (dbModel == null) {
                            viewHolder.rightXgTimeTv.setVisibility(View.VISIBLE);
                            viewHolder.rightXgTv.setVisibility(View.VISIBLE);
                            viewHolder.rightFrameLayout.setVisibility(View.VISIBLE);
                            viewHolder.rightPic.setVisibility(View.VISIBLE);
                            viewHolder.rightPic.setImageResource(R.mipmap.item_right_pic_img);
                            viewHolder.rightContentTv.setText(context.getResources().getString(R.string.msg_pic));
                        } else if ("2".equals(dbModel.status)) {
                            // Burnt pictures have no burn animation in this method. The branch
                            // goes straight to the empty-user_id and read-record checks.
                            if (TextUtils.isEmpty(user_id)) {
                                viewHolder.rightXgTimeTv.setVisibility(View.VISIBLE);
                                viewHolder.rightXgTv.setVisibility(View.VISIBLE);
                                viewHolder.rightFrameLayout.setVisibility(View.VISIBLE);
                                viewHolder.rightPic.setVisibility(View.VISIBLE);
                                viewHolder.rightPic.setImageResource(R.mipmap.item_right_pic_img);
                                viewHolder.rightContentTv.setText(context.getResources().getString(R.string.msg_pic));

                                dbService.deleteMsg(Constant.TYPE_SINGLE_CHAT, model.getSentTime() + "");
                            } else if (dbService.isHasReadRecord(user_id, model.getSentTime() + "")) {
                                viewHolder.rightXgTimeTv.setVisibility(View.VISIBLE);
                                viewHolder.rightXgTv.setVisibility(View.VISIBLE);
                                viewHolder.rightFrameLayout.setVisibility(View.VISIBLE);
                                viewHolder.rightPic.setVisibility(View.VISIBLE);
                                viewHolder.rightPic.setImageResource(R.mipmap.item_right_pic_img);
                                viewHolder.rightContentTv.setText(context.getResources().getString(R.string.msg_pic));

                                dbService.deleteMsg(Constant.TYPE_SINGLE_CHAT, model.getSentTime() + "");
                            } else {
                                viewHolder.fenLayout.setVisibility(View.VISIBLE);
                                viewHolder.rightFrameLayout.setVisibility(View.GONE);
                            }
                        } else {
                            // An opened sent picture keeps its placeholder icon and labels. The
                            // picture itself is never drawn in the list.
                            viewHolder.rightFrameLayout.setVisibility(View.VISIBLE);
                            viewHolder.rightXgTimeTv.setVisibility(View.VISIBLE);
                            viewHolder.rightXgTv.setVisibility(View.VISIBLE);
                            viewHolder.rightPic.setVisibility(View.VISIBLE);
                            viewHolder.rightPic.setImageResource(R.mipmap.item_right_pic_img);
                            viewHolder.rightContentTv.setText(context.getResources().getString(R.string.msg_pic));
                        }
                    } else if ("3".equals(((CustomTextMessage) content).mType)) {
                        if (dbModel == null) {
                            viewHolder.rightXgTimeTv.setVisibility(View.VISIBLE);
                            viewHolder.rightXgTv.setVisibility(View.VISIBLE);
                            viewHolder.rightFrameLayout.setVisibility(View.VISIBLE);
                            viewHolder.rightPic.setVisibility(View.VISIBLE);
                            viewHolder.rightPic.setImageResource(R.mipmap.icon_right_three);
                            viewHolder.rightContentTv.setText(context.getResources().getString(R.string.msg_voice));
                            viewHolder.fenLayout.setVisibility(View.GONE);
                        } else if ("2".equals(dbModel.status)) {
                            // stopVoice is called on whichever activity hosts the list before the
                            // icon is reset. A context that is neither MassMsgActivity nor
                            // ChatActivity fails the ChatActivity cast.
                            if (context instanceof MassMsgActivity) {
                                ((MassMsgActivity) context).stopVoice();
                            } else {
                                ((ChatActivity) context).stopVoice();
                            }
                            // The voice drawable is set and its AnimationDrawable stopped before
                            // the static icon replaces it. The voice_right_img resource must stay
                            // an animation-list, or this cast throws.
                            viewHolder.rightPic.setImageResource(R.drawable.voice_right_img);
                            ((AnimationDrawable) viewHolder.rightPic.getDrawable()).stop();
                            viewHolder.rightPic.setImageResource(R.mipmap.icon_right_three);
                            // For voice the effect test works as it does for text: with no effect
                            // or the default effect the final state is drawn now, and with any
                            // other effect the overlay animation plays first.
                            if (TextUtils.isEmpty(((CustomTextMessage) content).burneffect)
                                    || context.getResources().getString(R.string.xg_default).equals(((CustomTextMessage) content).burneffect)) {
                                if (TextUtils.isEmpty(user_id)) {
                                    viewHolder.rightXgTimeTv.setVisibility(View.VISIBLE);
                                    viewHolder.rightXgTv.setVisibility(View.VISIBLE);
                                    viewHolder.rightFrameLayout.setVisibility(View.VISIBLE);
                                    viewHolder.rightPic.setVisibility(View.VISIBLE);
                                    viewHolder.rightContentTv.setText(context.getResources().getString(R.string.msg_voice));
                                    viewHolder.fenLayout.setVisibility(View.GONE);

                                    dbService.deleteMsg(Constant.TYPE_SINGLE_CHAT, model.getSentTime() + "");
                                } else if (dbService.isHasReadRecord(user_id, model.getSentTime() + "")) {
                                    viewHolder.rightXgTimeTv.setVisibility(View.VISIBLE);
                                    viewHolder.rightXgTv.setVisibility(View.VISIBLE);
                                    viewHolder.rightFrameLayout.setVisibility(View.VISIBLE);
                                    viewHolder.rightPic.setVisibility(View.VISIBLE);
                                    viewHolder.rightContentTv.setText(context.getResources().getString(R.string.msg_voice));
                                    viewHolder.fenLayout.setVisibility(View.GONE);

                                    dbService.deleteMsg(Constant.TYPE_SINGLE_CHAT, model.getSentTime() + "");
                                } else {
                                    viewHolder.fenLayout.setVisibility(View.VISIBLE);
                                    viewHolder.rightFrameLayout.setVisibility(View.GONE);
                                }
                            } else {
                                int resId = 0;
                                if (context.getResources().getString(R.string.xg_hp).equals(((CustomTextMessage) content).burneffect)) {
                                    resId = R.drawable.animation_liest_sp;
                                } else if (context.getResources().getString(R.string.xg_xp).equals(((CustomTextMessage) content).burneffect)) {
                                    resId = R.drawable.animation_list_xp;
                                } else if (context.getResources().getString(R.string.xg_pl).equals(((CustomTextMessage) content).burneffect)) {
                                    resId = R.drawable.animation_list_pl;
                                } else if (context.getResources().getString(R.string.xg_hm).equals(((CustomTextMessage) content).burneffect)) {
                                    resId = R.drawable.animation_list_hm;
                                } else if (context.getResources().getString(R.string.xg_ss).equals(((CustomTextMessage) content).burneffect)) {
                                    resId = R.drawable.animation_list_ss;
                                } else if (context.getResources().getString(R.string.xg_sd).equals(((CustomTextMessage) content).burneffect)) {
                                    resId = R.drawable.animation_list_sd;
                                }

                                // As with text, the overlay takes the right bubble's measured
                                // height and its width minus 15 pixels.
                                int height = viewHolder.rihtLayout.getMeasuredHeight();
                                int width = viewHolder.rihtLayout.getMeasuredWidth();

                                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewHolder.rightxiaoguoImg.getLayoutParams();
                                params.height = height;
                                params.width = width - 15;
                                viewHolder.rightxiaoguoImg.setLayoutParams(params);
                                viewHolder.rightxiaoguoImg.setVisibility(View.VISIBLE);

                                // After the frames finish, each branch resets the voice icon the
                                // same way as the no-effect path, then either restores the bubble
                                // and deletes the stored row or shows the burnt placeholder.
                                viewHolder.rightxiaoguoImg.loadAnimation(resId, new AnimationImageView.OnFrameAnimationListener() {
                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onEnd() {
                                        viewHolder.rightxiaoguoImg.setVisibility(View.GONE);
                                        if (TextUtils.isEmpty(user_id)) {
                                            viewHolder.rightXgTimeTv.setVisibility(View.VISIBLE);
                                            viewHolder.rightXgTv.setVisibility(View.VISIBLE);
                                            viewHolder.rightFrameLayout.setVisibility(View.VISIBLE);
                                            viewHolder.rightPic.setVisibility(View.VISIBLE);
                                            viewHolder.rightPic.setImageResource(R.drawable.voice_right_img);
                                            ((AnimationDrawable) viewHolder.rightPic.getDrawable()).stop();
                                            viewHolder.rightPic.setImageResource(R.mipmap.icon_right_three);
                                            viewHolder.rightContentTv.setText(context.getResources().getString(R.string.msg_voice));
                                            viewHolder.fenLayout.setVisibility(View.GONE);

                                            dbService.deleteMsg(Constant.TYPE_SINGLE_CHAT, model.getSentTime() + "");
                                        } else if (dbService.isHasReadRecord(user_id, model.getSentTime() + "")) {
                                            viewHolder.rightXgTimeTv.setVisibility(View.VISIBLE);
                                            viewHolder.rightXgTv.setVisibility(View.VISIBLE);
                                            viewHolder.rightFrameLayout.setVisibility(View.VISIBLE);
                                            viewHolder.rightPic.setVisibility(View.VISIBLE);
                                            viewHolder.rightPic.setImageResource(R.drawable.voice_right_img);
                                            ((AnimationDrawable) viewHolder.rightPic.getDrawable()).stop();
                                            viewHolder.rightPic.setImageResource(R.mipmap.icon_right_three);
                                            viewHolder.rightContentTv.setText(context.getResources().getString(R.string.msg_voice));
                                            viewHolder.fenLayout.setVisibility(View.GONE);

                                            dbService.deleteMsg(Constant.TYPE_SINGLE_CHAT, model.getSentTime() + "");
                                        } else {
                                            viewHolder.rightPic.setImageResource(R.drawable.voice_right_img);
                                            ((AnimationDrawable) viewHolder.rightPic.getDrawable()).stop();
                                            viewHolder.rightPic.setImageResource(R.mipmap.icon_right_three);
                                            viewHolder.fenLayout.setVisibility(View.VISIBLE);
                                            viewHolder.rightFrameLayout.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            }
                        } else {
                            // An opened sent voice message hides its labels, loops the frame
                            // animation and shows the length. Example: voice_time "8" displays as
                            // five spaces, then 8, a double quote and a space.
                            viewHolder.rightXgTimeTv.setVisibility(View.GONE);
                            viewHolder.rightXgTv.setVisibility(View.GONE);
                            viewHolder.rightFrameLayout.setVisibility(View.VISIBLE);
                            viewHolder.rightPic.setVisibility(View.VISIBLE);
                            viewHolder.rightPic.setImageResource(R.drawable.voice_right_img);
                            AnimationDrawable animationDrawable = (AnimationDrawable) viewHolder.rightPic.getDrawable();
                            animationDrawable.setOneShot(false);
                            animationDrawable.start();
                            viewHolder.rightContentTv.setText("     " + ((CustomTextMessage) content).voice_time + "\" ");
                            viewHolder.fenLayout.setVisibility(View.GONE);
                        }
                    } else if ("4".equals(((CustomTextMessage) content).mType)) {
                        // Sent video rows show the limit and effect labels whatever their stored
                        // state is.
                        viewHolder.rightXgTimeTv.setVisibility(View.VISIBLE);
                        viewHolder.rightXgTv.setVisibility(View.VISIBLE);
                        if (dbModel == null) {
                            viewHolder.rightFrameLayout.setVisibility(View.VISIBLE);
                            viewHolder.rightPic.setVisibility(View.VISIBLE);
                            viewHolder.rightPic.setImageResource(R.mipmap.item_right_video_img);
                            viewHolder.rightContentTv.setText(context.getResources().getString(R.string.msg_video));
                        } else if ("2".equals(dbModel.status)) {
                            // Burnt videos use the same three-way choice as pictures, with no
                            // animation.
                            if (TextUtils.isEmpty(user_id)) {
                                viewHolder.rightFrameLayout.setVisibility(View.VISIBLE);
                                viewHolder.rightPic.setVisibility(View.VISIBLE);
                                viewHolder.rightPic.setImageResource(R.mipmap.item_right_video_img);
                                viewHolder.rightContentTv.setText(context.getResources().getString(R.string.msg_video));

                                dbService.deleteMsg(Constant.TYPE_SINGLE_CHAT, model.getSentTime() + "");
                            } else if (dbService.isHasReadRecord(user_id, model.getSentTime() + "")) {
                                viewHolder.rightFrameLayout.setVisibility(View.VISIBLE);
                                viewHolder.rightPic.setVisibility(View.VISIBLE);
                                viewHolder.rightPic.setImageResource(R.mipmap.item_right_video_img);
                                viewHolder.rightContentTv.setText(context.getResources().getString(R.string.msg_video));

                                dbService.deleteMsg(Constant.TYPE_SINGLE_CHAT, model.getSentTime() + "");
                            } else {
                                viewHolder.rightPic.setImageResource(R.mipmap.icon_right_three);
                                viewHolder.fenLayout.setVisibility(View.VISIBLE);
                                viewHolder.rightFrameLayout.setVisibility(View.GONE);
                            }
                        } else {
                            viewHolder.rightFrameLayout.setVisibility(View.VISIBLE);
                            viewHolder.rightPic.setVisibility(View.VISIBLE);
                            viewHolder.rightPic.setImageResource(R.mipmap.item_right_video_img);
                            viewHolder.rightContentTv.setText(context.getResources().getString(R.string.msg_video));
                        }
                    }
                }

            } else {
                // The time value is read here but never used in this method.
                long time = model.getReceivedTime();

                // Received rows first hide the right-hand bubble and its labels, so a child that
                // last showed a sent row leaves nothing behind.
                viewHolder.layout.setVisibility(View.GONE);
                viewHolder.leftheadImg.setVisibility(View.VISIBLE);
                viewHolder.rightHeadImg.setVisibility(View.GONE);
                viewHolder.rightFrameLayout.setVisibility(View.GONE);
                viewHolder.rightXgTimeTv.setVisibility(View.GONE);
                viewHolder.rightXgTv.setVisibility(View.GONE);

                if (content instanceof CustomTextMessage) {

                    // An unopened received text shows the text placeholder with mlookTv visible
                    // and the burnt row hidden.
                    if ("1".equals((((CustomTextMessage) content).mType))) {
                        if (dbModel == null) {
                            viewHolder.leftContentTv.setText(context.getResources().getString(R.string.msg_text));
                            viewHolder.leftFrameLayout.setVisibility(View.VISIBLE);
                            viewHolder.mlookTv.setVisibility(View.VISIBLE);

                            viewHolder.fenLayout.setVisibility(View.GONE);
                        } else if ("2".equals(dbModel.status)) {
                            // A burnt received text with no effect or the default effect goes
                            // straight to the placeholder row. Any other effect plays over the
                            // left bubble first.
                            if (TextUtils.isEmpty(((CustomTextMessage) content).burneffect)
                                    || context.getResources().getString(R.string.xg_default).equals(((CustomTextMessage) content).burneffect)) {
                                viewHolder.fenLayout.setVisibility(View.VISIBLE);
                                viewHolder.fenOne.setImageResource(R.mipmap.icon_chat_yue_img);
                                viewHolder.fenTwo.setImageResource(R.mipmap.bg_chat_fire_img);
                                viewHolder.leftFrameLayout.setVisibility(View.GONE);
                                viewHolder.mlookTv.setVisibility(View.GONE);
                            } else {
                                int resId = 0;
                                if (context.getResources().getString(R.string.xg_hp).equals(((CustomTextMessage) content).burneffect)) {
                                    resId = R.drawable.animation_liest_sp;
                                } else if (context.getResources().getString(R.string.xg_xp).equals(((CustomTextMessage) content).burneffect)) {
                                    resId = R.drawable.animation_list_xp;
                                } else if (context.getResources().getString(R.string.xg_pl).equals(((CustomTextMessage) content).burneffect)) {
                                    resId = R.drawable.animation_list_pl;
                                } else if (context.getResources().getString(R.string.xg_hm).equals(((CustomTextMessage) content).burneffect)) {
                                    resId = R.drawable.animation_list_hm;
                                } else if (context.getResources().getString(R.string.xg_ss).equals(((CustomTextMessage) content).burneffect)) {
                                    resId = R.drawable.animation_list_ss;
                                } else if (context.getResources().getString(R.string.xg_sd).equals(((CustomTextMessage) content).burneffect)) {
                                    resId = R.drawable.animation_list_sd;
                                }
                                // The overlay takes the left bubble's measured height and its
                                // width minus 15 pixels, the same rule the sent side uses.
                                int height = viewHolder.leftLayout.getMeasuredHeight();
                                int width = viewHolder.leftLayout.getMeasuredWidth();

                                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewHolder.leftxiaoguoImg.getLayoutParams();
                                params.height = height;
                                params.width = width - 15;
                                viewHolder.leftxiaoguoImg.setLayoutParams(params);
                                viewHolder.leftxiaoguoImg.setVisibility(View.VISIBLE);
                                viewHolder.leftxiaoguoImg.loadAnimation(resId, new AnimationImageView.OnFrameAnimationListener() {
                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onEnd() {
                                        // After the frames finish, the left bubble is replaced by
                                        // the burnt row with the other image first, the same end
                                        // state as the no-effect path.
                                        viewHolder.leftxiaoguoImg.setVisibility(View.GONE);
                                        viewHolder.fenLayout.setVisibility(View.VISIBLE);
                                        viewHolder.fenOne.setImageResource(R.mipmap.icon_chat_yue_img);
                                        viewHolder.fenTwo.setImageResource(R.mipmap.bg_chat_fire_img);
                                        viewHolder.leftFrameLayout.setVisibility(View.GONE);
                                        viewHolder.mlookTv.setVisibility(View.GONE);
                                    }
                                });
                            }

                        } else {
                            // Any stored status other than "2" shows the received text itself, and
                            // only this method does so. getView draws the burnt row for every
                            // received message that has a stored row, so this redraw right after
                            // the tap is what puts the text on screen.
                            viewHolder.fenLayout.setVisibility(View.GONE);
                            viewHolder.mlookTv.setVisibility(View.GONE);

                            viewHolder.leftFrameLayout.setVisibility(View.VISIBLE);
                            viewHolder.leftContentTv.setText(((CustomTextMessage) content).getContent());
                        }
                        // Every type "1" path on a received row ends with the left-hand picture
                        // hidden.
                        viewHolder.leftPic.setVisibility(View.GONE);
                    } else if ("2".equals((((CustomTextMessage) content).mType))) {
                        if (dbModel == null) {
                            viewHolder.leftFrameLayout.setVisibility(View.VISIBLE);
                            viewHolder.fenLayout.setVisibility(View.GONE);
                            viewHolder.leftPic.setVisibility(View.VISIBLE);
                            viewHolder.leftPic.setImageResource(R.mipmap.item_left_pic_img);
                            viewHolder.leftContentTv.setText(context.getResources().getString(R.string.msg_pic));
                            viewHolder.mlookTv.setVisibility(View.VISIBLE);
                        } else if ("2".equals(dbModel.status)) {
                            // Burnt received pictures go straight to the placeholder row with no
                            // animation.
                            viewHolder.leftFrameLayout.setVisibility(View.GONE);
                            viewHolder.fenLayout.setVisibility(View.VISIBLE);
                            viewHolder.fenOne.setImageResource(R.mipmap.icon_chat_yue_img);
                            viewHolder.fenTwo.setImageResource(R.mipmap.bg_chat_fire_img);
                            viewHolder.mlookTv.setVisibility(View.GONE);
                        } else {
                            // An opened received picture keeps its placeholder. The picture itself
                            // is shown by the SeePicActivity that the tap opened.
                            viewHolder.leftFrameLayout.setVisibility(View.VISIBLE);
                            viewHolder.fenLayout.setVisibility(View.GONE);
                            viewHolder.leftPic.setVisibility(View.VISIBLE);
                            viewHolder.leftPic.setImageResource(R.mipmap.item_left_pic_img);
                            viewHolder.leftContentTv.setText(context.getResources().getString(R.string.msg_pic));
                            viewHolder.mlookTv.setVisibility(View.VISIBLE);
                        }
                    } else if ("3".equals((((CustomTextMessage) content).mType))) {
                        if (dbModel == null) {
                            viewHolder.leftFrameLayout.setVisibility(View.VISIBLE);
                            viewHolder.fenLayout.setVisibility(View.GONE);
                            viewHolder.leftPic.setVisibility(View.VISIBLE);
                            viewHolder.leftPic.setImageResource(R.mipmap.icon_left_three);
                            viewHolder.leftContentTv.setText(context.getResources().getString(R.string.msg_voice));
                            viewHolder.mlookTv.setVisibility(View.VISIBLE);
                        } else if ("2".equals(dbModel.status)) {
                            // As on the sent side, playback is stopped through the hosting
                            // activity before the left voice icon is reset.
                            if (context instanceof MassMsgActivity) {
                                ((MassMsgActivity) context).stopVoice();
                            } else {
                                ((ChatActivity) context).stopVoice();
                            }
                            if (TextUtils.isEmpty(((CustomTextMessage) content).burneffect)
                                    || context.getResources().getString(R.string.xg_default).equals(((CustomTextMessage) content).burneffect)) {

                                viewHolder.leftFrameLayout.setVisibility(View.GONE);
                                viewHolder.fenLayout.setVisibility(View.VISIBLE);
                                viewHolder.fenOne.setImageResource(R.mipmap.icon_chat_yue_img);
                                viewHolder.fenTwo.setImageResource(R.mipmap.bg_chat_fire_img);
                                // The left voice drawable is stopped while the placeholder row
                                // covers the bubble. The voice_left_img resource must stay an
                                // animation-list for this cast.
                                viewHolder.leftPic.setImageResource(R.drawable.voice_left_img);
                                ((AnimationDrawable) viewHolder.leftPic.getDrawable()).stop();
                                viewHolder.mlookTv.setVisibility(View.GONE);
                            } else {
                                int resId = 0;
                                if (context.getResources().getString(R.string.xg_hp).equals(((CustomTextMessage) content).burneffect)) {
                                    resId = R.drawable.animation_liest_sp;
                                } else if (context.getResources().getString(R.string.xg_xp).equals(((CustomTextMessage) content).burneffect)) {
                                    resId = R.drawable.animation_list_xp;
                                } else if (context.getResources().getString(R.string.xg_pl).equals(((CustomTextMessage) content).burneffect)) {
                                    resId = R.drawable.animation_list_pl;
                                } else if (context.getResources().getString(R.string.xg_hm).equals(((CustomTextMessage) content).burneffect)) {
                                    resId = R.drawable.animation_list_hm;
                                } else if (context.getResources().getString(R.string.xg_ss).equals(((CustomTextMessage) content).burneffect)) {
                                    resId = R.drawable.animation_list_ss;
                                } else if (context.getResources().getString(R.string.xg_sd).equals(((CustomTextMessage) content).burneffect)) {
                                    resId = R.drawable.animation_list_sd;
                                }
                                int height = viewHolder.leftLayout.getMeasuredHeight();
                                int width = viewHolder.leftLayout.getMeasuredWidth();

                                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewHolder.leftxiaoguoImg.getLayoutParams();
                                params.height = height;
                                params.width = width - 15;
                                viewHolder.leftxiaoguoImg.setLayoutParams(params);
                                viewHolder.leftxiaoguoImg.setVisibility(View.VISIBLE);
                                viewHolder.leftxiaoguoImg.loadAnimation(resId, new AnimationImageView.OnFrameAnimationListener() {
                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onEnd() {
                                        viewHolder.leftxiaoguoImg.setVisibility(View.GONE);
                                        viewHolder.leftFrameLayout.setVisibility(View.GONE);
                                        viewHolder.fenLayout.setVisibility(View.VISIBLE);
                                        viewHolder.fenOne.setImageResource(R.mipmap.icon_chat_yue_img);
                                        viewHolder.fenTwo.setImageResource(R.mipmap.bg_chat_fire_img);
                                        viewHolder.leftPic.setImageResource(R.drawable.voice_left_img);
                                        ((AnimationDrawable) viewHolder.leftPic.getDrawable()).stop();
                                        viewHolder.mlookTv.setVisibility(View.GONE);
                                    }
                                });
                            }

                        } else {
                            // An opened received voice message loops the left frame animation and
                            // shows the length in the same padded format as the sent side.
                            // Example: voice_time "12" shows as five spaces, then 12, a double
                            // quote and a space.
                            viewHolder.leftFrameLayout.setVisibility(View.VISIBLE);
                            viewHolder.fenLayout.setVisibility(View.GONE);
                            viewHolder.leftPic.setVisibility(View.VISIBLE);
                            viewHolder.leftPic.setImageResource(R.drawable.voice_left_img);
                            AnimationDrawable animationDrawable = (AnimationDrawable) viewHolder.leftPic.getDrawable();
                            animationDrawable.setOneShot(false);
                            animationDrawable.start();
                            viewHolder.leftContentTv.setText("     " + ((CustomTextMessage) content).voice_time + "\" ");
                            viewHolder.mlookTv.setVisibility(View.GONE);
                        }
                    } else if ("4".equals((((CustomTextMessage) content).mType))) {
                        // Received videos follow the same three states as received pictures. Once
                        // opened, the player screen shows the video and the row keeps its
                        // placeholder.
                        if (dbModel == null) {
                            viewHolder.leftFrameLayout.setVisibility(View.VISIBLE);
                            viewHolder.fenLayout.setVisibility(View.GONE);
                            viewHolder.leftPic.setVisibility(View.VISIBLE);
                            viewHolder.leftPic.setImageResource(R.mipmap.item_left_video_img);
                            viewHolder.leftContentTv.setText(context.getResources().getString(R.string.msg_video));
                            viewHolder.mlookTv.setVisibility(View.VISIBLE);
                        } else if ("2".equals(dbModel.status)) {
                            viewHolder.leftFrameLayout.setVisibility(View.GONE);
                            viewHolder.fenLayout.setVisibility(View.VISIBLE);
                            viewHolder.fenOne.setImageResource(R.mipmap.icon_chat_yue_img);
                            viewHolder.fenTwo.setImageResource(R.mipmap.bg_chat_fire_img);
                            viewHolder.mlookTv.setVisibility(View.GONE);
                        } else {
                            viewHolder.leftFrameLayout.setVisibility(View.VISIBLE);
                            viewHolder.fenLayout.setVisibility(View.GONE);
                            viewHolder.leftPic.setVisibility(View.VISIBLE);
                            viewHolder.leftPic.setImageResource(R.mipmap.item_left_video_img);
                            viewHolder.leftContentTv.setText(context.getResources().getString(R.string.msg_video));
                            viewHolder.mlookTv.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Must be called before the first tick burns a message or the first tap reaches updateView,
     * because only updateView reads this field.
     */
    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * Replaces the list reference that the tick, getView and the click listeners read.
     * notifyDataSetChanged is not called here.
     */
    public void setData(List<Message> data) {
        this.data = data;
    }

    /**
     * The new profile is used from the next getView call onward. Rows already drawn keep their
     * current avatars.
     */
    public void setInfo(PrivateChatInfoModel infoModel) {
        this.infoModel = infoModel;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        // With a null list this returns the boxed Integer 0 instead of a Message.
        return data == null ? 0 : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so they shift when messages are inserted above.
        return position;
    }

    @SuppressLint("WrongConstant")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // New rows inflate chat_item_layout and store their holder in the view tag, and recycled
        // rows reuse it. Every branch below must therefore set each view it depends on, or the
        // state from the previous message shows through.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.chat_item_layout, null);

            viewHolder.fenLayout = (LinearLayout) convertView.findViewById(R.id.chat_item_fen_layout);
            viewHolder.fenOne = (ImageView) convertView.findViewById(R.id.chat_item_fen_pic_one);
            viewHolder.fenTwo = (ImageView) convertView.findViewById(R.id.chat_item_fen_pic_two);

            viewHolder.leftheadImg = (CircleImageView) convertView.findViewById(R.id.left_head_img);
            viewHolder.leftLayout = (LinearLayout) convertView.findViewById(R.id.left_layout);
            viewHolder.leftContentTv = (TextView) convertView.findViewById(R.id.item_chat_content_left_tv);
            viewHolder.leftPic = (ImageView) convertView.findViewById(R.id.item_chat_pic_left_img);
            viewHolder.rihtLayout = (LinearLayout) convertView.findViewById(R.id.right_layout);
            viewHolder.rightXgTv = (TextView) convertView.findViewById(R.id.item_chat_xiaoguo_right_tv);
            viewHolder.rightXgTimeTv = (TextView) convertView.findViewById(R.id.item_chat_xiaoguo_time_right_tv);
            viewHolder.rightPic = (ImageView) convertView.findViewById(R.id.item_chat_pic_right_img);
            viewHolder.rightContentTv = (TextView) convertView.findViewById(R.id.item_chat_content_right_tv);
            viewHolder.rightHeadImg = (CircleImageView) convertView.findViewById(R.id.right_head_img);
            viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
            viewHolder.mTimeTv = (TextView) convertView.findViewById(R.id.item_chat_time_tv);
            viewHolder.leftxiaoguoImg = (AnimationImageView) convertView.findViewById(R.id.left_fen_xiaoguo_img);
            viewHolder.rightxiaoguoImg = (AnimationImageView) convertView.findViewById(R.id.right_fen_xiaoguo_img);
            viewHolder.leftFrameLayout = (FrameLayout) convertView.findViewById(R.id.left_frame_layout);
            viewHolder.rightFrameLayout = (FrameLayout) convertView.findViewById(R.id.reight_frame_layout);

            viewHolder.notificationTv = (TextView) convertView.findViewById(R.id.item_notification_tv);
            viewHolder.mContentLayout = (LinearLayout) convertView.findViewById(R.id.content_layout);

            viewHolder.mlookTv = (TextView) convertView.findViewById(R.id.item_chat_look_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Message model = data.get(position);

        MessageContent content = model.getContent();
        // Conversion happens on every bind, because the list holds the original messages and only
        // a converted message matches the type branches below.
        content = convertMessageContent(content);

        // A command notification row shows only its name text. The time header and the bubble area
        // are hidden.
        if (content instanceof CommandNotificationMessage) {
            viewHolder.mTimeTv.setVisibility(View.GONE);
            viewHolder.mContentLayout.setVisibility(View.GONE);
            viewHolder.notificationTv.setVisibility(View.VISIBLE);

            viewHolder.notificationTv.setText(((CommandNotificationMessage) content).getName());
        } else {
            viewHolder.mTimeTv.setVisibility(View.VISIBLE);
            viewHolder.mContentLayout.setVisibility(View.VISIBLE);
            viewHolder.notificationTv.setVisibility(View.GONE);

            // The stored burn state for this message, keyed by sent time. Null means it has never
            // been opened.
            DbMsgModel dbModel = dbService.findDbMsgModelByid(Constant.TYPE_SINGLE_CHAT, model.getSentTime() + "");

            String my_user_id = LoginManager.getInstance().getAccount().user_id;

            long time;
            // Messages whose sender id equals the logged-in account's id are drawn on the right,
            // with time taken from the sent time.
            if (my_user_id.equals(model.getSenderUserId())) {
                time = model.getSentTime();

                viewHolder.leftheadImg.setVisibility(View.GONE);
                viewHolder.rightHeadImg.setVisibility(View.VISIBLE);

                viewHolder.layout.setVisibility(View.VISIBLE);
                // The own avatar comes from infoModel when it is set, and from the logged-in
                // account otherwise. options supplies the fallback image.
                if (infoModel != null) {
                    MyApplication.getInstance().imageLoader.displayImage(infoModel.user_avatar, viewHolder.rightHeadImg, options);
                } else {
                    MyApplication.getInstance().imageLoader.displayImage(LoginManager.getInstance().getAccount().avatar, viewHolder.rightHeadImg, options);
                }
                if (content instanceof CustomTextMessage) {
                    // Labels are filled with the limit and effect from the message before the
                    // branches below decide whether they are visible.
                    viewHolder.rightXgTimeTv.setText(((CustomTextMessage) content).burntime);
                    viewHolder.rightXgTv.setText(((CustomTextMessage) content).burneffect);

                    viewHolder.fenLayout.setVisibility(View.GONE);
                    viewHolder.fenOne.setImageResource(R.mipmap.bg_chat_fire_img);
                    viewHolder.fenTwo.setImageResource(R.mipmap.icon_chat_yue_img);
                    viewHolder.leftPic.setVisibility(View.GONE);
                    viewHolder.leftFrameLayout.setVisibility(View.GONE);
                    viewHolder.rightFrameLayout.setVisibility(View.VISIBLE);
                    if ("1".equals(((CustomTextMessage) content).mType)) {
                        // An unopened sent text shows the text placeholder together with its limit
                        // and effect labels.
                        if (dbModel == null) {
                            viewHolder.rightContentTv.setText(context.getResources().getString(R.string.msg_text));
                            viewHolder.rightFrameLayout.setVisibility(View.VISIBLE);
                            viewHolder.fenLayout.setVisibility(View.GONE);
                            viewHolder.rightXgTimeTv.setVisibility(View.VISIBLE);
                            viewHolder.rightXgTv.setVisibility(View.VISIBLE);
                        } else if ("2".equals(dbModel.status)) {
                            // A burnt sent text goes back to its placeholder and loses its stored
                            // row once a read record exists. Otherwise it shows the burnt row.
                            // Unlike updateView, this path has no separate check for an empty
                            // user_id.
                            if (dbService.isHasReadRecord(user_id, model.getSentTime() + "")) {
                                viewHolder.rightContentTv.setText(context.getResources().getString(R.string.msg_text));
                                viewHolder.rightFrameLayout.setVisibility(View.VISIBLE);
                                viewHolder.rightXgTimeTv.setVisibility(View.VISIBLE);
                                viewHolder.rightXgTv.setVisibility(View.VISIBLE);
                                viewHolder.fenLayout.setVisibility(View.GONE);
                                dbService.deleteMsg(Constant.TYPE_SINGLE_CHAT, model.getSentTime() + "");
                            } else {
                                viewHolder.fenLayout.setVisibility(View.VISIBLE);
                                viewHolder.rightFrameLayout.setVisibility(View.GONE);
                            }
                        } else {
                            //判断是否已读，变成已读
                            if (dbService.isHasReadRecord(user_id, model.getSentTime() + "")) {
                                viewHolder.rightContentTv.setText(context.getResources().getString(R.string.msg_text));
                                viewHolder.rightFrameLayout.setVisibility(View.VISIBLE);
                                viewHolder.rightXgTimeTv.setVisibility(View.VISIBLE);
                                viewHolder.rightXgTv.setVisibility(View.VISIBLE);
                                viewHolder.fenLayout.setVisibility(View.GONE);

                                dbService.deleteMsg(Constant.TYPE_SINGLE_CHAT, model.getSentTime() + "");
                            } else {
                                // A sent text with any other stored status and no read record is
                                // moved to status "2" right here, stamped with the current time.
                                // From this point the tick's MoreThanAH check applies to it.
                                dbService.updateMsgByTime(Constant.TYPE_SINGLE_CHAT, model.getSentTime() + "", "", "2", (util.getCurrentTime()) + "");
                                viewHolder.fenLayout.setVisibility(View.VISIBLE);
                                viewHolder.rightFrameLayout.setVisibility(View.GONE);
                            }
                        }
                        // Every type "1" path on a sent row ends with the right-hand picture
                        // hidden.
                        viewHolder.rightPic.setVisibility(View.GONE);
                    } else if ("2".equals(((CustomTextMessage) content).mType)) {
                        // Sent pictures use the same three states as sent text, with the picture
                        // placeholder icon and text in place of the text placeholder.
                        if (dbModel == null) {
                            viewHolder.rightFrameLayout.setVisibility(View.VISIBLE);
                            viewHolder.rightPic.setVisibility(View.VISIBLE);
                            viewHolder.rightXgTimeTv.setVisibility(View.VISIBLE);
                            viewHolder.rightXgTv.setVisibility(View.VISIBLE);
                            viewHolder.rightPic.setImageResource(R.mipmap.item_right_pic_img);
                            viewHolder.rightContentTv.setText(context.getResources().getString(R.string.msg_pic));
                        } else if ("2".equals(dbModel.status)) {
                            if (dbService.isHasReadRecord(user_id, model.getSentTime() + "")) {
                                viewHolder.rightFrameLayout.setVisibility(View.VISIBLE);
                                viewHolder.rightPic.setVisibility(View.VISIBLE);
                                viewHolder.rightXgTimeTv.setVisibility(View.VISIBLE);
                                viewHolder.rightXgTv.setVisibility(View.VISIBLE);
                                viewHolder.rightPic.setImageResource(R.mipmap.item_right_pic_img);
                                viewHolder.rightContentTv.setText(context.getResources().getString(R.string.msg_pic));

                                dbService.deleteMsg(Constant.TYPE_SINGLE_CHAT, model.getSentTime() + "");
                            } else {
                                viewHolder.fenLayout.setVisibility(View.VISIBLE);
                                viewHolder.rightFrameLayout.setVisibility(View.GONE);
                            }
                        } else {
                            //判断是否已读，变成已读
                            if (dbService.isHasReadRecord(user_id, model.getSentTime() + "")) {
                                viewHolder.rightXgTimeTv.setVisibility(View.VISIBLE);
                                viewHolder.rightXgTv.setVisibility(View.VISIBLE);
                                viewHolder.rightFrameLayout.setVisibility(View.VISIBLE);
                                viewHolder.rightPic.setVisibility(View.VISIBLE);
                                viewHolder.rightPic.setImageResource(R.mipmap.item_right_pic_img);
                                viewHolder.rightContentTv.setText(context.getResources().getString(R.string.msg_pic));

                                dbService.deleteMsg(Constant.TYPE_SINGLE_CHAT, model.getSentTime() + "");
                            } else {
                                // As with text, drawing an unread sent picture with any other
                                // status stores it as burnt, with the current time.
                                dbService.updateMsgByTime(Constant.TYPE_SINGLE_CHAT, model.getSentTime() + "", "", "2", (util.getCurrentTime()) + "");
                                viewHolder.fenLayout.setVisibility(View.VISIBLE);
                                viewHolder.rightFrameLayout.setVisibility(View.GONE);
                            }
                        }
                    } else if ("3".equals(((CustomTextMessage) content).mType)) {
                        if (dbModel == null) {
                            viewHolder.rightFrameLayout.setVisibility(View.VISIBLE);
                            viewHolder.rightPic.setVisibility(View.VISIBLE);
                            viewHolder.rightPic.setImageResource(R.mipmap.icon_right_three);
                            viewHolder.rightContentTv.setText(context.getResources().getString(R.string.msg_voice));
                            viewHolder.rightXgTimeTv.setVisibility(View.VISIBLE);
                            viewHolder.rightXgTv.setVisibility(View.VISIBLE);
                            viewHolder.fenLayout.setVisibility(View.GONE);
                        } else if ("2".equals(dbModel.status)) {
                            if (dbService.isHasReadRecord(user_id, model.getSentTime() + "")) {
                                viewHolder.rightFrameLayout.setVisibility(View.VISIBLE);
                                viewHolder.rightPic.setVisibility(View.VISIBLE);
                                viewHolder.rightXgTimeTv.setVisibility(View.VISIBLE);
                                viewHolder.rightXgTv.setVisibility(View.VISIBLE);
                                // The voice drawable is stopped before the static icon replaces
                                // it, in the burnt and in the read branch alike. The cast needs
                                // voice_right_img to be an animation-list.
                                viewHolder.rightPic.setImageResource(R.drawable.voice_right_img);
                                ((AnimationDrawable) viewHolder.rightPic.getDrawable()).stop();
                                viewHolder.rightPic.setImageResource(R.mipmap.icon_right_three);
                                viewHolder.rightContentTv.setText(context.getResources().getString(R.string.msg_voice));
                                viewHolder.fenLayout.setVisibility(View.GONE);

                                dbService.deleteMsg(Constant.TYPE_SINGLE_CHAT, model.getSentTime() + "");
                            } else {
                                viewHolder.rightPic.setImageResource(R.drawable.voice_right_img);
                                ((AnimationDrawable) viewHolder.rightPic.getDrawable()).stop();
                                viewHolder.rightPic.setImageResource(R.mipmap.icon_right_three);
                                viewHolder.fenLayout.setVisibility(View.VISIBLE);
                                viewHolder.rightFrameLayout.setVisibility(View.GONE);
                            }
                        } else {
                            //判断是否已读，变成已读
                            if (dbService.isHasReadRecord(user_id, model.getSentTime() + "")) {
                                viewHolder.rightFrameLayout.setVisibility(View.VISIBLE);
                                viewHolder.rightPic.setVisibility(View.VISIBLE);
                                viewHolder.rightXgTimeTv.setVisibility(View.VISIBLE);
                                viewHolder.rightXgTv.setVisibility(View.VISIBLE);
                                viewHolder.rightPic.setImageResource(R.drawable.voice_right_img);
                                ((AnimationDrawable) viewHolder.rightPic.getDrawable()).stop();
                                viewHolder.rightPic.setImageResource(R.mipmap.icon_right_three);
                                viewHolder.rightContentTv.setText(context.getResources().getString(R.string.msg_voice));
                                viewHolder.fenLayout.setVisibility(View.GONE);

                                dbService.deleteMsg(Constant.TYPE_SINGLE_CHAT, model.getSentTime() + "");
                            } else {
                                // Drawing an unread sent voice message with any other status
                                // stores it as burnt with the current time, then shows the burnt
                                // row with the static icon.
                                dbService.updateMsgByTime(Constant.TYPE_SINGLE_CHAT, model.getSentTime() + "", "", "2", (util.getCurrentTime()) + "");
                                viewHolder.rightPic.setImageResource(R.drawable.voice_right_img);
                                ((AnimationDrawable) viewHolder.rightPic.getDrawable()).stop();
                                viewHolder.rightPic.setImageResource(R.mipmap.icon_right_three);
                                viewHolder.fenLayout.setVisibility(View.VISIBLE);
                                viewHolder.rightFrameLayout.setVisibility(View.GONE);
                            }
                        }

                    } else if ("4".equals(((CustomTextMessage) content).mType)) {
                        // Sent video rows show the limit and effect labels in every state.
                        viewHolder.rightXgTimeTv.setVisibility(View.VISIBLE);
                        viewHolder.rightXgTv.setVisibility(View.VISIBLE);
                        if (dbModel == null) {
                            viewHolder.rightFrameLayout.setVisibility(View.VISIBLE);
                            viewHolder.rightPic.setVisibility(View.VISIBLE);
                            viewHolder.rightPic.setImageResource(R.mipmap.item_right_video_img);
                            viewHolder.rightContentTv.setText(context.getResources().getString(R.string.msg_video));
                        } else if ("2".equals(dbModel.status)) {
                            if (dbService.isHasReadRecord(user_id, model.getSentTime() + "")) {
                                viewHolder.rightFrameLayout.setVisibility(View.VISIBLE);
                                viewHolder.rightPic.setVisibility(View.VISIBLE);
                                viewHolder.rightPic.setImageResource(R.mipmap.item_right_video_img);
                                viewHolder.rightContentTv.setText(context.getResources().getString(R.string.msg_video));

                                dbService.deleteMsg(Constant.TYPE_SINGLE_CHAT, model.getSentTime() + "");

                            } else {
                                viewHolder.rightPic.setImageResource(R.mipmap.icon_right_three);
                                viewHolder.fenLayout.setVisibility(View.VISIBLE);
                                viewHolder.rightFrameLayout.setVisibility(View.GONE);
                            }


                        } else {
                            if (dbService.isHasReadRecord(user_id, model.getSentTime() + "")) {
                                viewHolder.rightFrameLayout.setVisibility(View.VISIBLE);
                                viewHolder.rightPic.setVisibility(View.VISIBLE);
                                viewHolder.rightPic.setImageResource(R.mipmap.item_right_video_img);
                                viewHolder.rightContentTv.setText(context.getResources().getString(R.string.msg_video));

                                dbService.deleteMsg(Constant.TYPE_SINGLE_CHAT, model.getSentTime() + "");
                            } else {
                                // Drawing an unread sent video with any other status stores it as
                                // burnt with the current time, then shows the burnt row.
                                dbService.updateMsgByTime(Constant.TYPE_SINGLE_CHAT, model.getSentTime() + "", "", "2", (util.getCurrentTime()) + "");
                                viewHolder.rightPic.setImageResource(R.mipmap.icon_right_three);
                                viewHolder.fenLayout.setVisibility(View.VISIBLE);
                                viewHolder.rightFrameLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            } else {
                // Received rows take their time from the received time.
                time = model.getReceivedTime();

                // Received rows hide the right-hand bubble and its labels first, so a recycled row
                // that last showed a sent message is cleared.
                viewHolder.layout.setVisibility(View.GONE);
                viewHolder.leftheadImg.setVisibility(View.VISIBLE);
                viewHolder.rightHeadImg.setVisibility(View.GONE);
                viewHolder.rightFrameLayout.setVisibility(View.GONE);
                viewHolder.rightXgTimeTv.setVisibility(View.GONE);
                viewHolder.rightXgTv.setVisibility(View.GONE);
                // The friend avatar is loaded only when infoModel is set. Otherwise the recycled
                // view keeps its previous image.
                if (infoModel != null) {
                    MyApplication.getInstance().imageLoader.displayImage(infoModel.friend_avatar, viewHolder.leftheadImg, options);
                }
                if (content instanceof CustomTextMessage) {
                    if ("1".equals(((CustomTextMessage) content).mType)) {
                        // For received text, both the status "2" branch and the other-status
                        // branch show the burnt placeholder. Only a missing stored row shows the
                        // tappable placeholder here, and the opened text itself is shown only by
                        // updateView.
                        if (dbModel == null) {
                            viewHolder.leftContentTv.setText(context.getResources().getString(R.string.msg_text));
                            viewHolder.leftFrameLayout.setVisibility(View.VISIBLE);
                            viewHolder.mlookTv.setVisibility(View.VISIBLE);

                            viewHolder.fenLayout.setVisibility(View.GONE);
                        } else if ("2".equals(dbModel.status)) {
                            viewHolder.fenLayout.setVisibility(View.VISIBLE);
                            viewHolder.fenOne.setImageResource(R.mipmap.icon_chat_yue_img);
                            viewHolder.fenTwo.setImageResource(R.mipmap.bg_chat_fire_img);
                            viewHolder.leftFrameLayout.setVisibility(View.GONE);
                            viewHolder.mlookTv.setVisibility(View.GONE);
                        } else {
                            viewHolder.fenLayout.setVisibility(View.VISIBLE);
                            viewHolder.fenOne.setImageResource(R.mipmap.icon_chat_yue_img);
                            viewHolder.fenTwo.setImageResource(R.mipmap.bg_chat_fire_img);
                            viewHolder.leftFrameLayout.setVisibility(View.GONE);
                            viewHolder.mlookTv.setVisibility(View.GONE);
                        }
                        // Every type "1" path on a received row ends with the left-hand picture
                        // hidden.
                        viewHolder.leftPic.setVisibility(View.GONE);
                    } else if ("2".equals(((CustomTextMessage) content).mType)) {
                        // Received pictures, voice and video follow the same rule as received
                        // text. With no stored row they show the placeholder and mlookTv; with any
                        // stored row they show the burnt row.
                        if (dbModel == null) {
                            viewHolder.leftFrameLayout.setVisibility(View.VISIBLE);
                            viewHolder.fenLayout.setVisibility(View.GONE);
                            viewHolder.leftPic.setVisibility(View.VISIBLE);
                            viewHolder.leftPic.setImageResource(R.mipmap.item_left_pic_img);
                            viewHolder.leftContentTv.setText(context.getResources().getString(R.string.msg_pic));
                            viewHolder.mlookTv.setVisibility(View.VISIBLE);
                        } else if ("2".equals(dbModel.status)) {
                            viewHolder.leftFrameLayout.setVisibility(View.GONE);
                            viewHolder.fenLayout.setVisibility(View.VISIBLE);
                            viewHolder.fenOne.setImageResource(R.mipmap.icon_chat_yue_img);
                            viewHolder.fenTwo.setImageResource(R.mipmap.bg_chat_fire_img);
                            viewHolder.mlookTv.setVisibility(View.GONE);
                        } else {
                            viewHolder.leftFrameLayout.setVisibility(View.GONE);
                            viewHolder.fenLayout.setVisibility(View.VISIBLE);
                            viewHolder.fenOne.setImageResource(R.mipmap.icon_chat_yue_img);
                            viewHolder.fenTwo.setImageResource(R.mipmap.bg_chat_fire_img);
                            viewHolder.mlookTv.setVisibility(View.GONE);
                        }
                    } else if ("3".equals(((CustomTextMessage) content).mType)) {
                        if (dbModel == null) {
                            viewHolder.leftFrameLayout.setVisibility(View.VISIBLE);
                            viewHolder.fenLayout.setVisibility(View.GONE);
                            viewHolder.leftPic.setVisibility(View.VISIBLE);
                            viewHolder.leftPic.setImageResource(R.mipmap.icon_left_three);
                            viewHolder.leftContentTv.setText(context.getResources().getString(R.string.msg_voice));
                            viewHolder.mlookTv.setVisibility(View.VISIBLE);
                        } else if ("2".equals(dbModel.status)) {
                            viewHolder.leftFrameLayout.setVisibility(View.GONE);
                            viewHolder.fenLayout.setVisibility(View.VISIBLE);
                            viewHolder.fenOne.setImageResource(R.mipmap.icon_chat_yue_img);
                            viewHolder.fenTwo.setImageResource(R.mipmap.bg_chat_fire_img);
                            // The received voice drawable is stopped while the burnt row covers
                            // the bubble. This happens the same way for status "2" and any other
                            // status.
                            viewHolder.leftPic.setImageResource(R.drawable.voice_left_img);
                            ((AnimationDrawable) viewHolder.leftPic.getDrawable()).stop();
                            viewHolder.mlookTv.setVisibility(View.GONE);
                        } else {
                            viewHolder.leftFrameLayout.setVisibility(View.GONE);
                            viewHolder.fenLayout.setVisibility(View.VISIBLE);
                            viewHolder.fenOne.setImageResource(R.mipmap.icon_chat_yue_img);
                            viewHolder.fenTwo.setImageResource(R.mipmap.bg_chat_fire_img);
                            viewHolder.leftPic.setImageResource(R.drawable.voice_left_img);
                            ((AnimationDrawable) viewHolder.leftPic.getDrawable()).stop();
                            viewHolder.mlookTv.setVisibility(View.GONE);
                        }
                    } else if ("4".equals(((CustomTextMessage) content).mType)) {
                        if (dbModel == null) {
                            viewHolder.leftFrameLayout.setVisibility(View.VISIBLE);
                            viewHolder.fenLayout.setVisibility(View.GONE);
                            viewHolder.leftPic.setVisibility(View.VISIBLE);
                            viewHolder.leftPic.setImageResource(R.mipmap.item_left_video_img);
                            viewHolder.leftContentTv.setText(context.getResources().getString(R.string.msg_video));
                            viewHolder.mlookTv.setVisibility(View.VISIBLE);
                        } else if ("2".equals(dbModel.status)) {
                            viewHolder.leftFrameLayout.setVisibility(View.GONE);
                            viewHolder.fenLayout.setVisibility(View.VISIBLE);
                            viewHolder.fenOne.setImageResource(R.mipmap.icon_chat_yue_img);
                            viewHolder.fenTwo.setImageResource(R.mipmap.bg_chat_fire_img);
                            viewHolder.mlookTv.setVisibility(View.GONE);
                        } else {
                            viewHolder.leftFrameLayout.setVisibility(View.GONE);
                            viewHolder.fenLayout.setVisibility(View.VISIBLE);
                            viewHolder.fenOne.setImageResource(R.mipmap.icon_chat_yue_img);
                            viewHolder.fenTwo.setImageResource(R.mipmap.bg_chat_fire_img);
                            viewHolder.mlookTv.setVisibility(View.GONE);
                        }
                    }
                }
            }

            // The first row always shows its time. Later rows show it only when util.longToDate
            // gives a different string for this row's time and the previous message's received
            // time. The previous row is compared by getReceivedTime even when it was a sent
            // message.
            if (position == 0) {
                viewHolder.mTimeTv.setVisibility(View.VISIBLE);
                viewHolder.mTimeTv.setText(util.longToDate(time));
            } else {
                Message message = data.get(position - 1);
                long lastTime = message.getReceivedTime();
                String timestr = util.longToDate(time);
                String oldtimestr = util.longToDate(lastTime);
                if (timestr.equals(oldtimestr)) {
                    viewHolder.mTimeTv.setVisibility(View.GONE);
                } else {
                    viewHolder.mTimeTv.setVisibility(View.VISIBLE);
                    viewHolder.mTimeTv.setText(util.longToDate(time));
                }
            }

            // The Message is stored on the view under the key R.layout.layout_chat_item.
            // View.setTag(int, Object) only accepts an application resource id as the key, and a
            // layout id is one. The listeners read the tag back, so a recycled view acts on the
            // message it currently shows.
            viewHolder.rightHeadImg.setTag(R.layout.layout_chat_item, model);
            viewHolder.rightHeadImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message m = (Message) v.getTag(R.layout.layout_chat_item);
                    Intent intent = new Intent(context, OtherInfoActivity.class);
                    // Opens the profile of the message's sender. On a right-hand row that sender
                    // is the logged-in user.
                    intent.putExtra("user_id", m.getSenderUserId());
                    context.startActivity(intent);
                }
            });
            viewHolder.leftheadImg.setTag(R.layout.layout_chat_item, model);
            viewHolder.leftheadImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message m = (Message) v.getTag(R.layout.layout_chat_item);
                    Intent intent = new Intent(context, OtherInfoActivity.class);
                    intent.putExtra("user_id", m.getSenderUserId());
                    context.startActivity(intent);
                }
            });
            viewHolder.leftLayout.setTag(R.layout.layout_chat_item, model);
            // A long press passes the message, false for the left side, and the view to
            // ChatActivity.recallMessage. Returning true consumes the press, so the click listener
            // does not also fire.
            viewHolder.leftLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Message m = (Message) v.getTag(R.layout.layout_chat_item);
                    ((ChatActivity) context).recallMessage(m, false, v);
                    return true;
                }
            });
            viewHolder.rihtLayout.setTag(R.layout.layout_chat_item, model);
            // This is the right-side long press and passes true as the side flag. Like the left
            // side, it requires the context to be a ChatActivity.
            viewHolder.rihtLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Message m = (Message) v.getTag(R.layout.layout_chat_item);
                    ((ChatActivity) context).recallMessage(m, true, v);
                    return true;
                }
            });

            // A tap on a received bubble acts only when no stored row exists yet. It saves a row
            // for the message and then reveals or opens it according to its type. Later taps find
            // that row and do nothing. The listener depends on the tag set above.
            viewHolder.leftLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message m = (Message) v.getTag(R.layout.layout_chat_item);
                    MessageContent content = m.getContent();
                    content = convertMessageContent(content);

                    DbMsgModel dbModel = dbService.findDbMsgModelByid(Constant.TYPE_SINGLE_CHAT, m.getSentTime() + "");
                    if (dbModel == null) {
                        // The row saved here is what the tick later counts for text and voice. It
                        // is also what makes getView draw the received row as burnt from then on.
                        dbService.saveMsg(Constant.TYPE_SINGLE_CHAT, user_id, m.getMessageId() + "", "0", "1", m.getSentTime() + "", "");
                        if (content instanceof CustomTextMessage) {
                            if ("1".equals((((CustomTextMessage) content).mType))) {
                                // Text is revealed by redrawing every list entry with the same
                                // message id. The loop does not stop at the first match.
                                for (int i = 0; i < data.size(); i++) {
                                    if (m.getMessageId() == data.get(i).getMessageId()) {
                                        updateView(i);
                                    }
                                }
                            } else if ("2".equals((((CustomTextMessage) content).mType))) {
                                String my_user_id = LoginManager.getInstance().getAccount().user_id;
                                // readMsg goes to ChatActivity only for messages sent by the other
                                // party.
                                if (!my_user_id.equals(m.getSenderUserId())) {
                                    ((ChatActivity) context).readMsg(m.getSentTime());
                                }
                                // SeePicActivity receives the picture URL from mUrl, the sent time
                                // as id, tag "1", the limit and the effect name.
                                Intent intent = new Intent(context, SeePicActivity.class);
                                intent.putExtra("img", ((CustomTextMessage) content).mUrl);
                                intent.putExtra("id", m.getSentTime() + "");
                                intent.putExtra("tag", "1");

                                intent.putExtra("time", ((CustomTextMessage) content).burntime);
                                intent.putExtra("effect", ((CustomTextMessage) content).burneffect);

                                context.startActivity(intent);
                            } else if ("3".equals((((CustomTextMessage) content).mType))) {
                                // The row is redrawn to show the voice message before
                                // ChatActivity.playVoice receives the content and the message.
                                for (int i = 0; i < data.size(); i++) {
                                    if (m.getMessageId() == data.get(i).getMessageId()) {
                                        updateView(i);
                                    }
                                }

                                ((ChatActivity) context).playVoice(content, m);
                            } else if ("4".equals((((CustomTextMessage) content).mType))) {
                                String my_user_id = LoginManager.getInstance().getAccount().user_id;
                                if (!my_user_id.equals(m.getSenderUserId())) {
                                    ((ChatActivity) context).readMsg(m.getSentTime());
                                }
                                // PlayViewActivity receives the video URL from mUrl, the sent time
                                // as id, tag "1", the limit and the effect name, the same extras
                                // the picture screen gets.
                                Intent intent = new Intent(context, PlayViewActivity.class);
                                intent.putExtra("videoPath", ((CustomTextMessage) content).mUrl);
                                intent.putExtra("id", m.getSentTime() + "");
                                intent.putExtra("tag", "1");
                                intent.putExtra("time", ((CustomTextMessage) content).burntime);
                                intent.putExtra("effect", ((CustomTextMessage) content).burneffect);
                                context.startActivity(intent);
                            }
                        }
                    }
                }
            });
            // A tap on a sent bubble follows the same first-tap rule and the same order of steps
            // as the left side. For voice and for the video read notice it goes through
            // MassMsgActivity when that activity hosts the list.
            viewHolder.rihtLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message m = (Message) v.getTag(R.layout.layout_chat_item);
                    MessageContent content = m.getContent();
                    content = convertMessageContent(content);

                    DbMsgModel dbModel = dbService.findDbMsgModelByid(Constant.TYPE_SINGLE_CHAT, m.getSentTime() + "");
                    if (dbModel == null) {
                        // As on the left side, the first tap saves the stored row before acting on
                        // the message. Any later tap on the same message finds the row and returns
                        // without doing anything.
                        dbService.saveMsg(Constant.TYPE_SINGLE_CHAT, user_id, m.getMessageId() + "", "0", "1", m.getSentTime() + "", "");
                        if (content instanceof CustomTextMessage) {
                            if ("1".equals((((CustomTextMessage) content).mType))) {
                                for (int i = 0; i < data.size(); i++) {
                                    if (m.getMessageId() == data.get(i).getMessageId()) {
                                        updateView(i);
                                    }
                                }
                            } else if ("2".equals((((CustomTextMessage) content).mType))) {
                                String my_user_id = LoginManager.getInstance().getAccount().user_id;
                                if (!my_user_id.equals(m.getSenderUserId())) {
                                    ((ChatActivity) context).readMsg(m.getSentTime());
                                }
                                Intent intent = new Intent(context, SeePicActivity.class);
                                intent.putExtra("img", ((CustomTextMessage) content).mUrl);
                                intent.putExtra("id", m.getSentTime() + "");
                                intent.putExtra("tag", "1");

                                intent.putExtra("time", ((CustomTextMessage) content).burntime);
                                intent.putExtra("effect", ((CustomTextMessage) content).burneffect);

                                context.startActivity(intent);
                            } else if ("3".equals((((CustomTextMessage) content).mType))) {
                                for (int i = 0; i < data.size(); i++) {
                                    if (m.getMessageId() == data.get(i).getMessageId()) {
                                        updateView(i);
                                    }
                                }

                                // Voice playback goes to whichever activity hosts the list, after
                                // the row has been redrawn. Any other context fails the
                                // ChatActivity cast.
                                if (context instanceof MassMsgActivity) {
                                    ((MassMsgActivity) context).playVoice(content, m);
                                } else {
                                    ((ChatActivity) context).playVoice(content, m);
                                }
                            } else if ("4".equals((((CustomTextMessage) content).mType))) {
                                String my_user_id = LoginManager.getInstance().getAccount().user_id;
                                if (!my_user_id.equals(m.getSenderUserId())) {
                                    // Messages sent by the other party send their read notice
                                    // through the hosting activity before the video player opens.
                                    if (context instanceof MassMsgActivity) {
                                        ((MassMsgActivity) context).readMsg(m.getSentTime());
                                    } else {
                                        ((ChatActivity) context).readMsg(m.getSentTime());
                                    }
                                }
                                Intent intent = new Intent(context, PlayViewActivity.class);
                                intent.putExtra("videoPath", ((CustomTextMessage) content).mUrl);
                                intent.putExtra("id", m.getSentTime() + "");
                                intent.putExtra("tag", "1");
                                intent.putExtra("time", ((CustomTextMessage) content).burntime);
                                intent.putExtra("effect", ((CustomTextMessage) content).burneffect);
                                context.startActivity(intent);
                            }
                        }
                    }
                }
            });
        }

        // The same view is returned for notification rows and message rows. Only the visibility of
        // its parts differs between them.
        return convertView;
    }

    /**
     * Universal Image Loader options for both avatars. A missing URL or a failed load shows
     * img_me_head_bg, images are cached in memory and on disk, EXIF orientation is applied, and
     * bitmaps are decoded as ARGB_8888.
     */
    protected DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.mipmap.img_me_head_bg)
            .showImageOnFail(R.mipmap.img_me_head_bg)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.ARGB_8888).build();
}
