/*
 * Binds the activity's view fields by id and forwards clicks on the back image and the edit text
 * to the activity's onClick. unbind clears those fields and detaches both click listeners, so a
 * binding can be released only once.
 */
package com.fenrinor.youyou.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenrinor.youyou.R;
import com.fenrinor.youyou.view.MyListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class BalickMailListActivity_ViewBinding implements Unbinder {
  private BalickMailListActivity target;

  private View titleBackImgView;
  private View titleEditTvView;

  @UiThread
  public BalickMailListActivity_ViewBinding(BalickMailListActivity target) {
    // Looks views up from the window's decor view, so the layout must already be set, as onCreate
    // does before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BalickMailListActivity_ViewBinding(final BalickMailListActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent, naming the field and the method in the message.
    view = Utils.findRequiredView(source, R.id.title_back_img, "field 'titleBackImg' and method 'onClick'");
    target.titleBackImg = Utils.castView(view, R.id.title_back_img, "field 'titleBackImg'", ImageView.class);
    // Held so unbind can detach the listener later.
    titleBackImgView = view;
    // DebouncingOnClickListener ignores further clicks until the next frame, so a double tap
    // reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.contactRightFriendListview = Utils.findRequiredViewAsType(source, R.id.contact_right_friend_listview, "field 'contactRightFriendListview'", MyListView.class);
    target.listviewFriend = Utils.findRequiredViewAsType(source, R.id.listview_friend, "field 'listviewFriend'", PullToRefreshListView.class);
    view = Utils.findRequiredView(source, R.id.title_edit_tv, "field 'titleEditTv' and method 'onClick'");
    target.titleEditTv = Utils.castView(view, R.id.title_edit_tv, "field 'titleEditTv'", TextView.class);
    titleEditTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BalickMailListActivity target = this.target;
    // target is nulled first, so a second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBackImg = null;
    target.titleTv = null;
    target.contactRightFriendListview = null;
    target.listviewFriend = null;
    target.titleEditTv = null;

    // Removing the listeners stops the views from referencing this binding and, through it, the
    // activity.
    titleBackImgView.setOnClickListener(null);
    titleBackImgView = null;
    titleEditTvView.setOnClickListener(null);
    titleEditTvView = null;
  }
}
