/*
 * Connects GroupManageActivity to its layout. The constructor looks up the check image, the
 * transfer row and the title back image, stores the first two in the activity's fields, and gives
 * all three debounced click listeners that forward to onViewClicked. unbind reverses this and can
 * run only once.
 */
package com.fenrinor.youyou.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenrinor.youyou.R;

public class GroupManageActivity_ViewBinding implements Unbinder {
  private GroupManageActivity target;

  private View viewIvCheck;

  private View viewRlTransfer;

  private View viewTitleBackImg;

  @UiThread
  public GroupManageActivity_ViewBinding(GroupManageActivity target) {
    // The window's decor view is the root that the ids are searched under.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GroupManageActivity_ViewBinding(final GroupManageActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing, naming the field and method in its message.
    view = Utils.findRequiredView(source, R.id.iv_check, "field 'ivCheck' and method 'onViewClicked'");
    target.ivCheck = Utils.castView(view, R.id.iv_check, "field 'ivCheck'", ImageView.class);
    viewIvCheck = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_transfer, "field 'rlTransfer' and method 'onViewClicked'");
    target.rlTransfer = Utils.castView(view, R.id.rl_transfer, "field 'rlTransfer'", RelativeLayout.class);
    viewRlTransfer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The back image is not stored in the activity; the binding keeps it only so unbind can detach
    // its listener.
    view = Utils.findRequiredView(source, R.id.title_back_img, "method 'onViewClicked'");
    viewTitleBackImg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupManageActivity target = this.target;
    // A second unbind throws; the activity calls it once, from onDestroy.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivCheck = null;
    target.rlTransfer = null;

    // Detaching the listeners removes the views' references to the activity through target.
    viewIvCheck.setOnClickListener(null);
    viewIvCheck = null;
    viewRlTransfer.setOnClickListener(null);
    viewRlTransfer = null;
    viewTitleBackImg.setOnClickListener(null);
    viewTitleBackImg = null;
  }
}
