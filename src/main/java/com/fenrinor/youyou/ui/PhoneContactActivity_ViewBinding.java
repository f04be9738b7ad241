/*
 * Wires PhoneContactActivity's annotated fields to views found by id and sends back-arrow taps to
 * its onClick. ButterKnife.bind in onCreate creates this object, and unbind in onDestroy reverses
 * it. A required id that is missing from the layout, or has the wrong view type, makes the
 * constructor throw through Utils.
 */
package com.fenrinor.youyou.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenrinor.youyou.R;
import com.fenrinor.youyou.view.MyListView;

public class PhoneContactActivity_ViewBinding implements Unbinder {
  private PhoneContactActivity target;

  private View titleBackImgView;

  @UiThread
  public PhoneContactActivity_ViewBinding(PhoneContactActivity target) {
    // Searches the window's whole decor view, so setContentView has to run before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PhoneContactActivity_ViewBinding(final PhoneContactActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.title_back_img, "field 'titleBackImg' and method 'onClick'");
    target.titleBackImg = Utils.castView(view, R.id.title_back_img, "field 'titleBackImg'", ImageView.class);
    titleBackImgView = view;
    // Repeat taps that come very close together are collapsed into one call to onClick, which
    // finishes the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.contactFriendListview = Utils.findRequiredViewAsType(source, R.id.contact_friend_listview, "field 'contactFriendListview'", ListView.class);
    target.tipTv = Utils.findRequiredViewAsType(source, R.id.tip_tv, "field 'tipTv'", TextView.class);
    // The index column is cast to MyListView, so the view at this id in the layout has to be of
    // that type or binding fails.
    target.contactRightFriendListview = Utils.findRequiredViewAsType(source, R.id.contact_right_friend_listview, "field 'contactRightFriendListview'", MyListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PhoneContactActivity target = this.target;
    // A second unbind throws because target was already cleared. Nulling tipTv here is what makes
    // searchfriendHandler drop replies that arrive after the screen is gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBackImg = null;
    target.titleTv = null;
    target.contactFriendListview = null;
    target.tipTv = null;
    target.contactRightFriendListview = null;

    // Detaching the listener stops the back arrow from holding the activity through its click
    // callback.
    titleBackImgView.setOnClickListener(null);
    titleBackImgView = null;
  }
}
