/*
 * Connects a GroupChatSetActivity to its layout. The constructor finds each required view by id
 * and stores it in the activity's field, and for eleven of those views it also routes clicks to
 * the activity's single onViewClicked(View) method. Those eleven views are kept in this object's
 * own view fields so that unbind can later detach their listeners. unbind must run once, after
 * binding: it nulls the activity's eighteen view fields and the stored views, and a second call
 * throws.
 */
package com.fenrinor.youyou.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenrinor.youyou.R;

public class GroupChatSetActivity_ViewBinding implements Unbinder {
    /**
     * The bound activity. It stays non-null from construction until unbind, and unbind relies on
     * null to detect a repeated call.
     */
    private GroupChatSetActivity target;
    /**
     * Holds the same View that was given a click listener, so unbind can detach the listener even
     * after the activity's field for it has been nulled. The other view fields below do the same
     * for their own views.
     */
    private View view2131755277;
    private View view2131755279;
    private View view2131755282;
    private View view2131755287;
    private View view2131755288;
    private View view2131755289;
    private View view2131755290;
    private View view2131755293;
    private View view2131755297;
    private View view2131755298;
    private View view2131755361;

    @UiThread
    public GroupChatSetActivity_ViewBinding(GroupChatSetActivity target) {
        // Uses the window's decor view as the search root, so any view in the activity's whole
        // window can be found. This form needs the content view to be set already, or the required
        // lookups fail.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public GroupChatSetActivity_ViewBinding(final GroupChatSetActivity target, View source) {
        // Stored first so the binding can be released later. Every lookup below is read from
        // source, not from target.
        this.target = target;

        View view;
        // findRequiredViewAsType looks up and casts in one step and throws if the id is absent or
        // the type does not match. The quoted text only names the field in that error message.
        target.tvMember = Utils.findRequiredViewAsType(source, R.id.tv_member, "field 'tvMember'", TextView.class);
        target.tvMemberNum = Utils.findRequiredViewAsType(source, R.id.tv_member_num, "field 'tvMemberNum'", TextView.class);
        // For clickable views the lookup and the cast are split, because the raw View is needed
        // both for the field and for the stored reference and listener below.
        view = Utils.findRequiredView(source, R.id.tv_edit, "field 'tvEdit' and method 'onViewClicked'");
        target.tvEdit = Utils.castView(view, R.id.tv_edit, "field 'tvEdit'", TextView.class);
        view2131755277 = view;
        // Every listener forwards to the same onViewClicked(clicked), so the activity tells the
        // views apart by the View it receives. DebouncingOnClickListener drops rapid repeat clicks
        // before they reach doClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.rvGroupMember = Utils.findRequiredViewAsType(source, R.id.rv_group_member, "field 'rvGroupMember'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.rl_group_name, "field 'rlGroupName' and method 'onViewClicked'");
        target.rlGroupName = Utils.castView(view, R.id.rl_group_name, "field 'rlGroupName'", RelativeLayout.class);
        view2131755279 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_group_note, "field 'tvGroupNote' and method 'onViewClicked'");
        target.tvGroupNote = Utils.castView(view, R.id.tv_group_note, "field 'tvGroupNote'", TextView.class);
        view2131755282 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_group_manager, "field 'rlGroupManager' and method 'onViewClicked'");
        target.rlGroupManager = Utils.castView(view, R.id.rl_group_manager, "field 'rlGroupManager'", RelativeLayout.class);
        view2131755287 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_top, "field 'ivTop' and method 'onViewClicked'");
        target.ivTop = Utils.castView(view, R.id.iv_top, "field 'ivTop'", ImageView.class);
        view2131755288 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_no_disturb, "field 'ivNoDisturb' and method 'onViewClicked'");
        target.ivNoDisturb = Utils.castView(view, R.id.iv_no_disturb, "field 'ivNoDisturb'", ImageView.class);
        view2131755289 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        // ivRight is bound as a field only and gets no click handler, as are ivRight2, the member
        // TextViews and the three name and data TextViews further down.
        target.ivRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'ivRight'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.rl_avatar, "field 'rlAvatar' and method 'onViewClicked'");
        target.rlAvatar = Utils.castView(view, R.id.rl_avatar, "field 'rlAvatar'", RelativeLayout.class);
        view2131755290 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.ivRight2 = Utils.findRequiredViewAsType(source, R.id.iv_right2, "field 'ivRight2'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.rl_nick, "field 'rlNick' and method 'onViewClicked'");
        target.rlNick = Utils.castView(view, R.id.rl_nick, "field 'rlNick'", RelativeLayout.class);
        view2131755293 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_complaint, "field 'tvComplaint' and method 'onViewClicked'");
        target.tvComplaint = Utils.castView(view, R.id.tv_complaint, "field 'tvComplaint'", TextView.class);
        view2131755297 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_delete, "field 'tvDelete' and method 'onViewClicked'");
        target.tvDelete = Utils.castView(view, R.id.tv_delete, "field 'tvDelete'", TextView.class);
        view2131755298 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.mGroupNameTv = Utils.findRequiredViewAsType(source, R.id.group_name_tv, "field 'mGroupNameTv'", TextView.class);
        target.mNickNameTv = Utils.findRequiredViewAsType(source, R.id.group_nickname_tv, "field 'mNickNameTv'", TextView.class);
        target.groupChatDataTv = Utils.findRequiredViewAsType(source, R.id.group_chat_set_data_tv, "field 'groupChatDataTv'", TextView.class);
        // title_tv is looked up only to attach a click handler. No activity field receives it, so
        // unbind clears only the stored view reference.
        view = Utils.findRequiredView(source, R.id.title_tv, "method 'onViewClicked'");
        view2131755361 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Reads target into a local and nulls the field before clearing anything, so a second
        // unbind fails fast at the check instead of clearing twice.
        GroupChatSetActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls every field the constructor assigned, so the activity holds no view references
        // after unbind.
        target.tvMember = null;
        target.tvMemberNum = null;
        target.tvEdit = null;
        target.rvGroupMember = null;
        target.rlGroupName = null;
        target.tvGroupNote = null;
        target.rlGroupManager = null;
        target.ivTop = null;
        target.ivNoDisturb = null;
        target.ivRight = null;
        target.rlAvatar = null;
        target.ivRight2 = null;
        target.rlNick = null;
        target.tvComplaint = null;
        target.tvDelete = null;
        target.mGroupNameTv = null;
        target.mNickNameTv = null;
        target.groupChatDataTv = null;

        // Detaching each listener drops the anonymous listener. That listener captured target, so
        // this keeps views that outlive the binding from holding on to the activity.
        view2131755277.setOnClickListener(null);
        view2131755277 = null;
        view2131755279.setOnClickListener(null);
        view2131755279 = null;
        view2131755282.setOnClickListener(null);
        view2131755282 = null;
        view2131755287.setOnClickListener(null);
        view2131755287 = null;
        view2131755288.setOnClickListener(null);
        view2131755288 = null;
        view2131755289.setOnClickListener(null);
        view2131755289 = null;
        view2131755290.setOnClickListener(null);
        view2131755290 = null;
        view2131755293.setOnClickListener(null);
        view2131755293 = null;
        view2131755297.setOnClickListener(null);
        view2131755297 = null;
        view2131755298.setOnClickListener(null);
        view2131755298 = null;
        view2131755361.setOnClickListener(null);
        view2131755361 = null;
    }
}
