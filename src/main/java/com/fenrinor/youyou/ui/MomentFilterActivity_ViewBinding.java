/*
 * Binds the views of a MomentFilterActivity layout into the activity's fields and sends clicks on
 * the back image, the gender row and the location row to target.onClick. The one-argument
 * constructor searches the window's decor view, and the two-argument one searches any root it is
 * given. unbind reverses the binding once: it nulls the activity's fields, detaches the three
 * click listeners through the view references kept here, and rejects a second call.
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

public class MomentFilterActivity_ViewBinding implements Unbinder {
    private MomentFilterActivity target;

    @UiThread
    public MomentFilterActivity_ViewBinding(MomentFilterActivity target) {
        // The decor view is the root of the whole window, so every id in the activity's content
        // layout can be found beneath it.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MomentFilterActivity_ViewBinding(final MomentFilterActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails when the id is absent, and the description string names the field
        // and method in that error.
        view = Utils.findRequiredView(source, R.id.title_back_img, "field 'titleBackImg' and method 'onClick'");
        target.titleBackImg = Utils.castView(view, R.id.title_back_img, "field 'titleBackImg'", ImageView.class);
        // The raw view is kept in a private field because unbind still needs it after the target's
        // fields are nulled, to clear its listener.
        titleBackImgView = view;
        // The debouncing listener calls doClick, which hands the tapped view to target.onClick, so
        // one onClick method serves all three clickable views.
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
        momentGenderLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.momentLocalTv = Utils.findRequiredViewAsType(source, R.id.moment_local_tv, "field 'momentLocalTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.moment_local_layout, "field 'momentLocalLayout' and method 'onClick'");
        target.momentLocalLayout = Utils.castView(view, R.id.moment_local_layout, "field 'momentLocalLayout'", LinearLayout.class);
        momentLocalLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.momentGenderImg = Utils.findRequiredViewAsType(source, R.id.moment_gender_img, "field 'momentGenderImg'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MomentFilterActivity target = this.target;
        // A second unbind throws, because the first call set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleBackImg = null;
        target.titleTv = null;
        target.momentGenderTv = null;
        target.momentGenderLayout = null;
        target.momentLocalTv = null;
        target.momentLocalLayout = null;
        target.momentGenderImg = null;

        // Clearing the listeners stops these views from holding anonymous listeners that capture
        // the target activity.
        titleBackImgView.setOnClickListener(null);
        titleBackImgView = null;
        momentGenderLayoutView.setOnClickListener(null);
        momentGenderLayoutView = null;
        momentLocalLayoutView.setOnClickListener(null);
        momentLocalLayoutView = null;
    }

    private View titleBackImgView;
    private View momentGenderLayoutView;
    private View momentLocalLayoutView;
}
