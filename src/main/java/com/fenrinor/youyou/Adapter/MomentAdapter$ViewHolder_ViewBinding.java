/*
 * Connects a MomentAdapter row holder to its views. The constructor finds the circular avatar, the
 * name text and the detail text in the row view by id and assigns them to the holder. unbind
 * detaches the holder and nulls all three fields. It can succeed only once, and a later call
 * throws IllegalStateException.
 */
package com.fenrinor.youyou.Adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenrinor.youyou.R;
import com.fenrinor.youyou.view.CircleImageView;

public class MomentAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MomentAdapter.ViewHolder target;

  @UiThread
  public MomentAdapter$ViewHolder_ViewBinding(MomentAdapter.ViewHolder target, View source) {
    this.target = target;

    target.itemMomentHeadImg = Utils.findRequiredViewAsType(source, R.id.item_moment_head_img, "field 'itemMomentHeadImg'", CircleImageView.class);
    target.itemMomentNameTv = Utils.findRequiredViewAsType(source, R.id.item_moment_name_tv, "field 'itemMomentNameTv'", TextView.class);
    target.itemMomentDTv = Utils.findRequiredViewAsType(source, R.id.item_moment_d_tv, "field 'itemMomentDTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MomentAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemMomentHeadImg = null;
    target.itemMomentNameTv = null;
    target.itemMomentDTv = null;
  }
}
