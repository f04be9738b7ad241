/*
 * Fills the chat tab's conversation list, one row per conversation in the list it was given.
 * getView reuses row views through a ViewHolder and picks each row's title and avatar: a group row
 * takes them from the matching entry of the crowd list, and a row with no title falls back to the
 * sender's name or the target id. The row then shows the latest message's kind through
 * getContentText, the sent time and an unread badge. setData and setCrowdList only swap the lists,
 * so the caller has to call notifyDataSetChanged itself.
 */
package com.fenrinor.youyou.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrinor.youyou.MyApplication;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.messagetype.CustomNotificationMessage;
import com.fenrinor.youyou.messagetype.CustomTextMessage;
import com.fenrinor.youyou.model.GroupResultModel;
import com.fenrinor.youyou.utils.util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.List;

/**
 * The conversation list of the chat tab. A private row shows the title and avatar ClFragment put
 * on the conversation from the friend list; a group row those of its group in the crowd list.
 * The latest message shows only its kind, as the notifications do (messages burn after reading).
 */
public class ChatAdapter extends BaseAdapter {
	private Context mContext;
	private List<Conversation> mList;
	/**
	 * Stays null until setCrowdList is called; until then group rows keep the conversation's own
	 * title and avatar.
	 */
	private List<GroupResultModel> crowdList;
	/**
	 * Avatars that have no URL or fail to load show the default head picture, and loaded ones are
	 * cached in memory and on disk.
	 */
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.mipmap.img_me_head_bg)
			.showImageOnFail(R.mipmap.img_me_head_bg).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.ARGB_8888).build();

	public ChatAdapter(Context context, List<Conversation> list) {
		this.mContext = context;
		this.mList = list;
	}

	public void setCrowdList(List<GroupResultModel> crowdList) {
		this.crowdList = crowdList;
	}

	public void setData(List<Conversation> list) {
		this.mList = list;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list instead of throwing.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("WrongConstant")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when there is no view to recycle; the holder goes in the
		// plain tag, apart from the keyed tag set at the end.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.layout_chat_item, null);
			holder.headImg = (ImageView) convertView.findViewById(R.id.chat_item_head_img);
			holder.nameTv = (TextView) convertView.findViewById(R.id.chat_item_title_tv);
			holder.contentTv = (TextView) convertView.findViewById(R.id.chat_item_content_tv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.chat_item_time_tv);
			holder.unreadTv = (TextView) convertView.findViewById(R.id.chat_item_unread_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Conversation conversation = mList.get(position);
		MessageContent content = conversation.getLatestMessage();
		String title = conversation.getConversationTitle();
		String avatar = conversation.getPortraitUrl();
		if (conversation.getConversationType() == Conversation.ConversationType.GROUP && crowdList != null) {
			// The loop does not stop at a match, so if two groups share a group_id the last one in
			// crowdList supplies the title and avatar.
			for (GroupResultModel model : crowdList) {
				if (conversation.getTargetId().equals(model.group_id)) {
					title = model.group_name;
					avatar = model.group_avatar;
				}
			}
		}
		// Untitled private rows (the system accounts) take the sender name of the latest message.
		if (TextUtils.isEmpty(title)) {
			title = content != null && content.getUserInfo() != null ? content.getUserInfo().getName() : conversation.getTargetId();
		}
		holder.nameTv.setText(title);
		// Resets to the placeholder before the load starts, so a recycled row does not show the
		// previous conversation's avatar while the new one loads.
		holder.headImg.setImageResource(R.mipmap.img_me_head_bg);
		MyApplication.getInstance().imageLoader.displayImage(avatar, holder.headImg, options);
		holder.contentTv.setText(getContentText(content));
		// A sent time of 0 leaves the time blank.
		holder.timeTv.setText(conversation.getSentTime() > 0 ? util.longToDate(conversation.getSentTime()) : "");
		int unread = conversation.getUnreadMessageCount();
		holder.unreadTv.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
		// The text is set even when the badge is hidden; 5 unread shows "5" and 150 shows "99+".
		holder.unreadTv.setText(unread > 99 ? "99+" : "" + unread);
		// ClFragment reads the conversation back under this key on click and long click.
		convertView.setTag(R.layout.layout_chat_item, conversation);
		return convertView;
	}

	/** The kind of the latest message: text, picture, voice, video, or the group-created notice. */
	private String getContentText(MessageContent content) {
		if (content instanceof CustomTextMessage) {
			String type = ((CustomTextMessage) content).mType;
			// CustomTextMessage kinds: "2" picture, "3" voice, "4" video; any other value,
			// including null, counts as text.
			if ("2".equals(type)) {
				return util.getText(mContext, R.string.msg_pic);
			} else if ("3".equals(type)) {
				return util.getText(mContext, R.string.msg_voice);
			} else if ("4".equals(type)) {
				return util.getText(mContext, R.string.msg_video);
			}
			return util.getText(mContext, R.string.msg_text);
		} else if (content instanceof CustomNotificationMessage) {
			// Only a notification tagged "1" has a label; every other notification shows nothing.
			return "1".equals(((CustomNotificationMessage) content).mTag) ? util.getText(mContext, R.string.create_group) : "";
		} else if (content instanceof TextMessage) {
			return util.getText(mContext, R.string.msg_text);
		}
		return "";
	}

	/**
	 * Holds the row's views so a recycled row skips the findViewById lookups.
	 */
	class ViewHolder {
		ImageView headImg;
		TextView nameTv;
		TextView contentTv;
		TextView timeTv;
		TextView unreadTv;
	}
}
