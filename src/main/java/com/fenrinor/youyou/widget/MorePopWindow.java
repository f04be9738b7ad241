/*
 * onClick routes each of the five rows: four start an activity directly, while the group row asks
 * the server to create a group and hands the reply to addGroupHandler. That handler is built
 * during the click, so it runs on the main thread when the reply arrives; it sends a notification
 * into the new group through RongIMClient and opens the member picker. The menu is dismissed on
 * every click, before any server reply.
 */
package com.fenrinor.youyou.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import com.fenrinor.youyou.R;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.messagetype.CustomNotificationMessage;
import com.fenrinor.youyou.model.GroupResultModel;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.ui.AddFriendActivity;
import com.fenrinor.youyou.ui.AddSelectActivity;
import com.fenrinor.youyou.ui.MassMsgOneActivity;
import com.fenrinor.youyou.ui.NearbyActivity;
import com.fenrinor.youyou.ui.ThisMomentActivity;
import com.fenrinor.youyou.utils.util;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.lang.ref.WeakReference;

/**
 * The chat tab's "+" menu: new group chat, add friend, mass message, people nearby, this moment.
 */
public class MorePopWindow extends MenuPopWindow implements View.OnClickListener {
	private Activity mContext;
	private View groupTv, friendTv, massTv, nearbyTv, momentTv;

	@SuppressLint("InflateParams")
	public MorePopWindow(Activity context) {
		super(LayoutInflater.from(context).inflate(R.layout.popwindow_more_layout, null));
		this.mContext = context;
		View view = getContentView();
		groupTv = view.findViewById(R.id.more_group_tv);
		friendTv = view.findViewById(R.id.more_friend_tv);
		massTv = view.findViewById(R.id.more_mass_tv);
		nearbyTv = view.findViewById(R.id.more_nearby_tv);
		momentTv = view.findViewById(R.id.more_moment_tv);
		groupTv.setOnClickListener(this);
		friendTv.setOnClickListener(this);
		massTv.setOnClickListener(this);
		nearbyTv.setOnClickListener(this);
		momentTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == groupTv) {
			// The group is created first (named after me, no deadline), then members are picked.
			UserAccount userAccount = LoginManager.getInstance().getAccount();
			// The progress shown here is dismissed in handleMessage on any reply, success or not,
			// even when the activity is already gone.
			util.showProgress();
			// The group name is the user's nickname followed by the new_group text; the handler
			// holds the activity weakly, so a pending request does not keep a closed activity
			// alive.
			Core.getInstance().addGroup(userAccount.user_id, userAccount.token,
					userAccount.nickname + util.getText(mContext, R.string.new_group), "0", new addGroupHandler(mContext));
		} else if (v == friendTv) {
			mContext.startActivity(new Intent(mContext, AddFriendActivity.class));
		} else if (v == massTv) {
			mContext.startActivity(new Intent(mContext, MassMsgOneActivity.class));
		} else if (v == nearbyTv) {
			mContext.startActivity(new Intent(mContext, NearbyActivity.class));
		} else if (v == momentTv) {
			mContext.startActivity(new Intent(mContext, ThisMomentActivity.class));
		}
		dismiss();
	}

	/**
	 * On success the new group gets its "group created" notice (mTag "1"), and the friend picker
	 * opens on it as owner (AddSelectActivity mode 2), which adds the picks and announces them.
	 */
	static class addGroupHandler extends Handler {
		/**
		 * Weak so the activity can be collected while the request is pending; once the reference
		 * is cleared, handling stops right after the progress is dismissed.
		 */
		private WeakReference<Activity> yiref;

		public addGroupHandler(Activity activity) {
			yiref = new WeakReference<Activity>(activity);
		}

		public void handleMessage(android.os.Message msg) {
			Activity activity = yiref.get();
			util.dismissProgress();
			if (activity == null) return;
			// A what of 10012 is taken as success, with a GroupResultModel under "data" in the
			// bundle; any other what shows msg.obj, cast to String, as a toast.
			if (msg.what == 10012) {
				GroupResultModel model = (GroupResultModel) msg.getData().get("data");
				UserAccount userAccount = LoginManager.getInstance().getAccount();
				CustomNotificationMessage notificationMessage = new CustomNotificationMessage();
				notificationMessage.target_id = model.group_id;
				notificationMessage.operation_name = userAccount.nickname;
				notificationMessage.operation_id = userAccount.user_id;
				notificationMessage.mTag = "1";
				// The notice is sent without waiting for a result: every callback is empty, so the
				// picker opens at once whether the send succeeds or fails.
				RongIMClient.getInstance().sendMessage(Conversation.ConversationType.GROUP, model.group_id, notificationMessage, null, "", new IRongCallback.ISendMessageCallback() {
					@Override
					public void onAttached(Message message) {
					}

					@Override
					public void onSuccess(Message message) {
					}

					@Override
					public void onError(Message message, RongIMClient.ErrorCode errorCode) {
					}
				});
				// group_id comes from the server reply and ower_id from the current account, so
				// the picker works on the group just created.
				Intent intent = new Intent(activity, AddSelectActivity.class);
				intent.putExtra("group_id", model.group_id);
				intent.putExtra("tag", 2);
				intent.putExtra("ower", true);
				intent.putExtra("ower_id", userAccount.user_id);
				activity.startActivity(intent);
			} else {
				util.showToast((String) msg.obj);
			}
			// Falls through to Handler's default handleMessage, which does nothing.
			super.handleMessage(msg);
		}
	}
}
