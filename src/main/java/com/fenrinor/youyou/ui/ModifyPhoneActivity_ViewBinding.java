/*
 * Connects ModifyPhoneActivity's annotated fields to views found in a source view and routes
 * clicks on the back image, the code button and the next button to the activity's onClick. The
 * activity keeps this object as its Unbinder and calls unbind in onDestroy, which clears every
 * bound field and detaches the three listeners.
 */
package com.fenrinor.youyou.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenrinor.youyou.R;

public class ModifyPhoneActivity_ViewBinding implements Unbinder {
  private ModifyPhoneActivity target;

  /**
   * These references to the three clickable views are kept only so that unbind can remove their
   * listeners.
   */
  private View titleBackImgView;
  private View registerVeriBtnView;
  private View nextBtnView;

  @UiThread
  public ModifyPhoneActivity_ViewBinding(ModifyPhoneActivity target) {
    // Without an explicit source, the activity's window decor view is searched, so the content
    // view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ModifyPhoneActivity_ViewBinding(final ModifyPhoneActivity target, View source) {
    this.target = target;

    View view;
    // The quoted descriptions name the field and method for the error raised when a required view
    // is missing or has the wrong type.
    view = Utils.findRequiredView(source, R.id.title_back_img, "field 'titleBackImg' and method 'onClick'");
    target.titleBackImg = Utils.castView(view, R.id.title_back_img, "field 'titleBackImg'", ImageView.class);
    titleBackImgView = view;
    // Debouncing listeners collapse rapid repeat taps, so a double tap does not run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.registerPwEd = Utils.findRequiredViewAsType(source, R.id.register_pw_ed, "field 'registerPwEd'", EditText.class);
    target.registerPhoneEd = Utils.findRequiredViewAsType(source, R.id.register_phone_ed, "field 'registerPhoneEd'", EditText.class);
    target.registerVeriEd = Utils.findRequiredViewAsType(source, R.id.register_veri_ed, "field 'registerVeriEd'", EditText.class);
    view = Utils.findRequiredView(source, R.id.register_veri_btn, "field 'registerVeriBtn' and method 'onClick'");
    target.registerVeriBtn = Utils.castView(view, R.id.register_veri_btn, "field 'registerVeriBtn'", Button.class);
    registerVeriBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.next_btn, "field 'nextBtn' and method 'onClick'");
    target.nextBtn = Utils.castView(view, R.id.next_btn, "field 'nextBtn'", Button.class);
    nextBtnView = view;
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
    ModifyPhoneActivity target = this.target;
    // A second unbind call fails here instead of touching fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBackImg = null;
    target.titleTv = null;
    target.registerPwEd = null;
    target.registerPhoneEd = null;
    target.registerVeriEd = null;
    target.registerVeriBtn = null;
    target.nextBtn = null;

    titleBackImgView.setOnClickListener(null);
    titleBackImgView = null;
    registerVeriBtnView.setOnClickListener(null);
    registerVeriBtnView = null;
    nextBtnView.setOnClickListener(null);
    nextBtnView = null;
  }
}
