/*
 * Connects modifyPwActivity's five view fields to views found by id and routes clicks on the back
 * image and the next button to the activity's onClick. The constructor fills the fields and keeps
 * the two clickable views so unbind can later detach their listeners. unbind reverses the binding
 * once and clears the fields.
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

public class modifyPwActivity_ViewBinding implements Unbinder {
  private modifyPwActivity target;

  private View titleBackImgView;
  private View nextBtnView;

  @UiThread
  public modifyPwActivity_ViewBinding(modifyPwActivity target) {
    // Uses the window's decor view as the search root, so the ids must be present after
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public modifyPwActivity_ViewBinding(final modifyPwActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing, and the description string names the field
    // and method in that error.
    view = Utils.findRequiredView(source, R.id.title_back_img, "field 'titleBackImg' and method 'onClick'");
    target.titleBackImg = Utils.castView(view, R.id.title_back_img, "field 'titleBackImg'", ImageView.class);
    titleBackImgView = view;
    // DebouncingOnClickListener treats a quick double tap as one click, so next_btn sends one
    // request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.modifyPwEd = Utils.findRequiredViewAsType(source, R.id.modify_pw_ed, "field 'modifyPwEd'", EditText.class);
    target.modifyPwTwoEd = Utils.findRequiredViewAsType(source, R.id.modify_pw_two_ed, "field 'modifyPwTwoEd'", EditText.class);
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
    modifyPwActivity target = this.target;
    // Nulling target first makes any later call throw instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBackImg = null;
    target.titleTv = null;
    target.modifyPwEd = null;
    target.modifyPwTwoEd = null;
    target.nextBtn = null;

    // Removing the listeners releases the anonymous listeners that capture the activity.
    titleBackImgView.setOnClickListener(null);
    titleBackImgView = null;
    nextBtnView.setOnClickListener(null);
    nextBtnView = null;
  }
}
