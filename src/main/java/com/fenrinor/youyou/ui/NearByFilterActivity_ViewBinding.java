/*
 * Connects a NearByFilterActivity to its layout. The constructor finds eight views by id and
 * writes them into the activity's fields. Three of those views, the back image and the gender and
 * local layouts, get click listeners that all forward to the activity's single onClick. The target
 * and those three views are kept so unbind can null every field and detach the listeners. Binding
 * must finish before the activity reads any of these fields, and unbind may run only once.
 */
package com.fenrinor.youyou.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenrinor.youyou.R;

public class NearByFilterActivity_ViewBinding implements Unbinder {
  private NearByFilterActivity target;

  /**
   * Kept only so unbind can remove the click listener set on the back image.
   */
  private View view2131755360;

  private View view2131755417;

  private View view2131755420;

  /**
   * Binds against the window's decor view, so each id is searched across the whole view tree; the
   * content view must already be set, or the required lookups fail.
   */
  @UiThread
  public NearByFilterActivity_ViewBinding(NearByFilterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NearByFilterActivity_ViewBinding(final NearByFilterActivity target, View source) {
    this.target = target;

    View view;
    // The lookup fails when the id is absent from source; the description string names the field
    // and method in that error.
    view = Utils.findRequiredView(source, R.id.title_back_img, "field 'titleBackImg' and method 'onClick'");
    target.titleBackImg = Utils.castView(view, R.id.title_back_img, "field 'titleBackImg'", ImageView.class);
    view2131755360 = view;
    // All three clickable views forward to the same onClick, so the activity has to tell them
    // apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.momentGenderTv = Utils.findRequiredViewAsType(source, R.id.moment_gender_tv, "field 'momentGenderTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.moment_gender_layout, "field 'momentGenderLayout' and method 'onClick'");
    target.momentGenderLayout = Utils.castView(view, R.id.moment_gender_layout, "field 'momentGenderLayout'", LinearLayout.class);
    view2131755417 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.momentLocalTv = Utils.findRequiredViewAsType(source, R.id.moment_local_tv, "field 'momentLocalTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.moment_local_layout, "field 'momentLocalLayout' and method 'onClick'");
    target.momentLocalLayout = Utils.castView(view, R.id.moment_local_layout, "field 'momentLocalLayout'", LinearLayout.class);
    view2131755420 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.momentGenderImg = Utils.findRequiredViewAsType(source, R.id.moment_gender_img, "field 'momentGenderImg'", ImageView.class);
    target.momentLocalImg = Utils.findRequiredViewAsType(source, R.id.moment_local_img, "field 'momentLocalImg'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NearByFilterActivity target = this.target;
    // A second call throws because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBackImg = null;
    target.titleTv = null;
    target.momentGenderTv = null;
    target.momentGenderLayout = null;
    target.momentLocalTv = null;
    target.momentLocalLayout = null;
    target.momentGenderImg = null;
    target.momentLocalImg = null;

    // The anonymous listeners capture target, so clearing them ends the views' hold on the
    // activity.
    view2131755360.setOnClickListener(null);
    view2131755360 = null;
    view2131755417.setOnClickListener(null);
    view2131755417 = null;
    view2131755420.setOnClickListener(null);
    view2131755420 = null;
  }
}
