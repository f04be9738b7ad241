/*
 * Connects ThisMomentActivity's annotated fields and its click handler to the views of its layout,
 * and undoes that on unbind. The constructor looks up each view by id, casts it to the field's
 * type and assigns it. For the four clickable views it also keeps the view in a private field and
 * installs a listener that forwards to target.onClick. unbind clears the activity's fields,
 * removes those four listeners and drops the target, so a second call throws.
 */
package com.fenrinor.youyou.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenrinor.youyou.R;

public class ThisMomentActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the bindings as cleared.
   */
  private ThisMomentActivity target;

  /**
   * Kept only so unbind can remove the click listeners it installed.
   */
  private View titleBackImgView;
  private View titleAddImgView;
  private View momentInfoBtnView;
  private View momentTvView;

  @UiThread
  public ThisMomentActivity_ViewBinding(ThisMomentActivity target) {
    // Uses the window's decor view as the root, so every id below must exist somewhere in the
    // activity's content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ThisMomentActivity_ViewBinding(final ThisMomentActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws an IllegalStateException naming this description when the id is
    // missing, so a layout change that drops a view fails at bind time rather than later.
    view = Utils.findRequiredView(source, R.id.title_back_img, "field 'titleBackImg' and method 'onClick'");
    target.titleBackImg = Utils.castView(view, R.id.title_back_img, "field 'titleBackImg'", ImageView.class);
    titleBackImgView = view;
    // The debouncing listener ignores further taps until the main thread has processed the first
    // one, so a quick double tap does not run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All four listeners route to the same onClick, which tells them apart by view id.
        target.onClick(p0);
      }
    });
    // Views without a click method are found and cast in one step.
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.title_add_img, "field 'titleAddImg' and method 'onClick'");
    target.titleAddImg = Utils.castView(view, R.id.title_add_img, "field 'titleAddImg'", ImageView.class);
    titleAddImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.titleEditTv = Utils.findRequiredViewAsType(source, R.id.title_edit_tv, "field 'titleEditTv'", TextView.class);
    target.titleTuanxunluImg = Utils.findRequiredViewAsType(source, R.id.title_tuanxunlu_img, "field 'titleTuanxunluImg'", ImageView.class);
    target.titleSettingImg = Utils.findRequiredViewAsType(source, R.id.title_setting_img, "field 'titleSettingImg'", ImageView.class);
    target.titleUpdateImg = Utils.findRequiredViewAsType(source, R.id.title_update_img, "field 'titleUpdateImg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.moment_info_btn, "field 'momentInfoBtn' and method 'onClick'");
    target.momentInfoBtn = Utils.castView(view, R.id.moment_info_btn, "field 'momentInfoBtn'", Button.class);
    momentInfoBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.momentInfoLayout = Utils.findRequiredViewAsType(source, R.id.moment_info_layout, "field 'momentInfoLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.moment_tv, "field 'momentTv' and method 'onClick'");
    target.momentTv = Utils.castView(view, R.id.moment_tv, "field 'momentTv'", TextView.class);
    momentTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.momentTip = Utils.findRequiredViewAsType(source, R.id.moment_tip, "field 'momentTip'", TextView.class);
    target.momentCountTv = Utils.findRequiredViewAsType(source, R.id.moment_count_tv, "field 'momentCountTv'", TextView.class);
    target.momentListview = Utils.findRequiredViewAsType(source, R.id.moment_listview, "field 'momentListview'", ListView.class);
    target.momentListviewLayout = Utils.findRequiredViewAsType(source, R.id.moment_listview_layout, "field 'momentListviewLayout'", LinearLayout.class);
    target.momentContactLayout = Utils.findRequiredViewAsType(source, R.id.moment_contact_layout, "field 'momentContactLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ThisMomentActivity target = this.target;
    // A second unbind ends here, because target was set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBackImg = null;
    target.titleTv = null;
    target.titleAddImg = null;
    target.titleEditTv = null;
    target.titleTuanxunluImg = null;
    target.titleSettingImg = null;
    target.titleUpdateImg = null;
    target.momentInfoBtn = null;
    target.momentInfoLayout = null;
    target.momentTv = null;
    target.momentTip = null;
    target.momentCountTv = null;
    target.momentListview = null;
    target.momentListviewLayout = null;
    target.momentContactLayout = null;

    // Removing the listeners stops taps from reaching the activity after it has been unbound.
    titleBackImgView.setOnClickListener(null);
    titleBackImgView = null;
    titleAddImgView.setOnClickListener(null);
    titleAddImgView = null;
    momentInfoBtnView.setOnClickListener(null);
    momentInfoBtnView = null;
    momentTvView.setOnClickListener(null);
    momentTvView = null;
  }
}
