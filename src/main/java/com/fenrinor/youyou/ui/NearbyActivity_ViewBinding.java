/*
 * Connects a NearbyActivity to its layout. The constructor finds seventeen views by id and writes
 * them into the activity's fields. Four of them, the back image, the add image, the info button
 * and neary_tv, get click listeners that forward to the activity's onClick. Those four views are
 * kept so that unbind, after nulling every field, can detach their listeners. Construction must
 * finish before the activity reads a bound field, and unbind may run only once.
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

public class NearbyActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind treats null as a sign that the bindings were already cleared.
   */
  private NearbyActivity target;

  private View view2131755360;

  private View view2131755362;

  private View view2131755425;

  private View view2131755427;

  @UiThread
  public NearbyActivity_ViewBinding(NearbyActivity target) {
    // Binds against the decor view, so the content view must already be set or the required
    // lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NearbyActivity_ViewBinding(final NearbyActivity target, View source) {
    this.target = target;

    View view;
    // A missing id makes this lookup fail, and the description string names the field and method
    // in that error.
    view = Utils.findRequiredView(source, R.id.title_back_img, "field 'titleBackImg' and method 'onClick'");
    target.titleBackImg = Utils.castView(view, R.id.title_back_img, "field 'titleBackImg'", ImageView.class);
    view2131755360 = view;
    // The debouncing listener drops clicks that come in quick succession, so a fast double tap on
    // a bound view reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.jifenIcon = Utils.findRequiredViewAsType(source, R.id.jifen_icon, "field 'jifenIcon'", ImageView.class);
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.title_add_img, "field 'titleAddImg' and method 'onClick'");
    target.titleAddImg = Utils.castView(view, R.id.title_add_img, "field 'titleAddImg'", ImageView.class);
    view2131755362 = view;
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
    target.neaybyLocationLayout = Utils.findRequiredViewAsType(source, R.id.neayby_location_layout, "field 'neaybyLocationLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.neary_info_btn, "field 'nearyInfoBtn' and method 'onClick'");
    target.nearyInfoBtn = Utils.castView(view, R.id.neary_info_btn, "field 'nearyInfoBtn'", Button.class);
    view2131755425 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.nearyInfoLayout = Utils.findRequiredViewAsType(source, R.id.neary_info_layout, "field 'nearyInfoLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.neary_tv, "field 'nearyTv' and method 'onClick'");
    // neary_tv is both a field and a click source; when getHandler disables it, Android stops
    // delivering these clicks.
    target.nearyTv = Utils.castView(view, R.id.neary_tv, "field 'nearyTv'", TextView.class);
    view2131755427 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.momentTip = Utils.findRequiredViewAsType(source, R.id.moment_tip, "field 'momentTip'", TextView.class);
    target.nearyCountTv = Utils.findRequiredViewAsType(source, R.id.neary_count_tv, "field 'nearyCountTv'", TextView.class);
    target.nearyListview = Utils.findRequiredViewAsType(source, R.id.neary_listview, "field 'nearyListview'", ListView.class);
    target.momentListviewLayout = Utils.findRequiredViewAsType(source, R.id.moment_listview_layout, "field 'momentListviewLayout'", LinearLayout.class);
    target.momentContactLayout = Utils.findRequiredViewAsType(source, R.id.moment_contact_layout, "field 'momentContactLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NearbyActivity target = this.target;
    // A second call throws, because the first already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBackImg = null;
    target.jifenIcon = null;
    target.titleTv = null;
    target.titleAddImg = null;
    target.titleEditTv = null;
    target.titleTuanxunluImg = null;
    target.titleSettingImg = null;
    target.titleUpdateImg = null;
    target.neaybyLocationLayout = null;
    target.nearyInfoBtn = null;
    target.nearyInfoLayout = null;
    target.nearyTv = null;
    target.momentTip = null;
    target.nearyCountTv = null;
    target.nearyListview = null;
    target.momentListviewLayout = null;
    target.momentContactLayout = null;

    // The listeners capture target, so removing them ends the views' hold on the activity after
    // unbind.
    view2131755360.setOnClickListener(null);
    view2131755360 = null;
    view2131755362.setOnClickListener(null);
    view2131755362 = null;
    view2131755425.setOnClickListener(null);
    view2131755425 = null;
    view2131755427.setOnClickListener(null);
    view2131755427 = null;
  }
}
