/*
 * Wires OtherInfoAlbumActivity's annotated fields to views found by id and sends back-arrow taps
 * to its onClick. ButterKnife.bind in onCreate creates this object, and unbind in onDestroy
 * reverses every assignment. A required id that is missing from the layout, or has the wrong view
 * type, makes the constructor throw through Utils.
 */
package com.fenrinor.youyou.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenrinor.youyou.R;

public class OtherInfoAlbumActivity_ViewBinding implements Unbinder {
  private OtherInfoAlbumActivity target;

  private View titleBackImgView;

  @UiThread
  public OtherInfoAlbumActivity_ViewBinding(OtherInfoAlbumActivity target) {
    // Searches the window's whole decor view, so setContentView has to run before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OtherInfoAlbumActivity_ViewBinding(final OtherInfoAlbumActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.title_back_img, "field 'titleBackImg' and method 'onClick'");
    target.titleBackImg = Utils.castView(view, R.id.title_back_img, "field 'titleBackImg'", ImageView.class);
    // Kept so that unbind can detach the click listener later.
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
    target.albumNameTv = Utils.findRequiredViewAsType(source, R.id.album_name_tv, "field 'albumNameTv'", TextView.class);
    target.albumCountTv = Utils.findRequiredViewAsType(source, R.id.album_count_tv, "field 'albumCountTv'", TextView.class);
    target.albumGridview = Utils.findRequiredViewAsType(source, R.id.album_gridview, "field 'albumGridview'", GridView.class);
    target.albumDeleteTipTv = Utils.findRequiredViewAsType(source, R.id.album_delete_tip_tv, "field 'albumDeleteTipTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OtherInfoAlbumActivity target = this.target;
    // A second unbind throws because target was already cleared. Nulling the view fields is what
    // lets resultHandler notice that the views are gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBackImg = null;
    target.titleTv = null;
    target.albumNameTv = null;
    target.albumCountTv = null;
    target.albumGridview = null;
    target.albumDeleteTipTv = null;

    // Detaching the listener stops the back arrow from holding the activity through its click
    // callback.
    titleBackImgView.setOnClickListener(null);
    titleBackImgView = null;
  }
}
