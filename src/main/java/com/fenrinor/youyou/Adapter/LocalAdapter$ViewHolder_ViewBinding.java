/*
 * Connects a LocalAdapter row holder to its layout. The constructor finds the name TextView in the
 * given row view and stores it on the holder. unbind clears that reference and detaches the
 * holder, so only the first unbind succeeds and a later call throws.
 */
package com.fenrinor.youyou.Adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenrinor.youyou.R;

public class LocalAdapter$ViewHolder_ViewBinding implements Unbinder {
  private LocalAdapter.ViewHolder target;

  @UiThread
  public LocalAdapter$ViewHolder_ViewBinding(LocalAdapter.ViewHolder target, View source) {
    this.target = target;

    target.filterNameTv = Utils.findRequiredViewAsType(source, R.id.filter_name_tv, "field 'filterNameTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LocalAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.filterNameTv = null;
  }
}
