/*
 * Connects FriendSettingActivity's ButterKnife fields and its onClick method to views in the
 * activity's layout, and disconnects them again. The constructor looks up each view by id, stores
 * it in the target's field and, for the six clickable ids, attaches a debouncing listener that
 * calls target.onClick. unbind clears those fields and listeners, and a second call throws.
 */
package com.fenrinor.youyou.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenrinor.youyou.R;

public class FriendSettingActivity_ViewBinding implements Unbinder {
  private FriendSettingActivity target;

  private View titleBackImgView;
  private View notLetLayoutView;
  private View notSeeLayoutView;
  private View complaintLayoutView;
  private View pinebiBtnView;
  private View deleteBtnView;

  /**
   * Uses the window's decor view as the root, so every id is searched for in the whole activity
   * layout.
   */
  @UiThread
  public FriendSettingActivity_ViewBinding(FriendSettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Only views with a click handler are also kept in the local View fields, because unbind needs
   * them to detach their listeners.
   */
  @UiThread
  public FriendSettingActivity_ViewBinding(final FriendSettingActivity target, View source) {
    this.target = target;

    View view;
    // The description string is used in the exception that Utils.findRequiredView throws when the
    // id is missing, so a layout without one of these ids fails at bind time.
    view = Utils.findRequiredView(source, R.id.title_back_img, "field 'titleBackImg' and method 'onClick'");
    target.titleBackImg = Utils.castView(view, R.id.title_back_img, "field 'titleBackImg'", ImageView.class);
    titleBackImgView = view;
    // DebouncingOnClickListener ignores quick repeated taps, then passes the click to the
    // activity's single onClick, which switches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views without a click handler are found and cast in one call.
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.notLetImg = Utils.findRequiredViewAsType(source, R.id.not_let_img, "field 'notLetImg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.not_let_layout, "field 'notLetLayout' and method 'onClick'");
    target.notLetLayout = Utils.castView(view, R.id.not_let_layout, "field 'notLetLayout'", LinearLayout.class);
    notLetLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.notSeeImg = Utils.findRequiredViewAsType(source, R.id.not_see_img, "field 'notSeeImg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.not_see_layout, "field 'notSeeLayout' and method 'onClick'");
    target.notSeeLayout = Utils.castView(view, R.id.not_see_layout, "field 'notSeeLayout'", LinearLayout.class);
    notSeeLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.complaint_layout, "field 'complaintLayout' and method 'onClick'");
    target.complaintLayout = Utils.castView(view, R.id.complaint_layout, "field 'complaintLayout'", LinearLayout.class);
    complaintLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.pinebi_btn, "field 'pinebiBtn' and method 'onClick'");
    target.pinebiBtn = Utils.castView(view, R.id.pinebi_btn, "field 'pinebiBtn'", Button.class);
    pinebiBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.delete_btn, "field 'deleteBtn' and method 'onClick'");
    target.deleteBtn = Utils.castView(view, R.id.delete_btn, "field 'deleteBtn'", Button.class);
    deleteBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * A subclass that overrides this must call super so these fields are still cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    FriendSettingActivity target = this.target;
    // Clearing target first makes a repeated unbind fail here instead of reaching the listener
    // fields, which are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBackImg = null;
    target.titleTv = null;
    target.notLetImg = null;
    target.notLetLayout = null;
    target.notSeeImg = null;
    target.notSeeLayout = null;
    target.complaintLayout = null;
    target.pinebiBtn = null;
    target.deleteBtn = null;

    // Detaching the listeners stops clicks arriving after unbind from calling onClick on an
    // activity whose fields are null.
    titleBackImgView.setOnClickListener(null);
    titleBackImgView = null;
    notLetLayoutView.setOnClickListener(null);
    notLetLayoutView = null;
    notSeeLayoutView.setOnClickListener(null);
    notSeeLayoutView = null;
    complaintLayoutView.setOnClickListener(null);
    complaintLayoutView = null;
    pinebiBtnView.setOnClickListener(null);
    pinebiBtnView = null;
    deleteBtnView.setOnClickListener(null);
    deleteBtnView = null;
  }
}
