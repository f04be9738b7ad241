/*
 * Builds a dialog from the owner-transfer layout and exposes its member-name, save and cancel text
 * views, so callers can set their text or attach click listeners. Each of the four constructors
 * hands its arguments to BaseDialog and then calls initView, so the three views exist before any
 * setter or getter is used.
 */
package com.fenrinor.youyou.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenrinor.youyou.R;

public class TransferDialog extends BaseDialog {

    private TextView tvCancel;
    private TextView tvSave;
    private TextView tvMember;

    public TransferDialog(Context context, int theme) {
        super(context, theme);
        initView();
    }

    public TransferDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView();
    }

    public TransferDialog(Context context) {
        super(context);
        initView();
    }

    public TransferDialog(Context context, float widthPercent, int themeResId) {
        super(context, widthPercent, themeResId);
        initView();
    }

    /**
     * Runs right after the super call in every constructor, so tvSave, tvCancel and tvMember are
     * non-null once construction ends. The setters below depend on that.
     */
    private void initView(){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_owner_transfer, null);
        tvSave = (TextView) view.findViewById(R.id.tv_save);
        tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        tvMember = (TextView) view.findViewById(R.id.tv_member_name);
        setContentView(view);
    }

    public void setMember(String text){
        tvMember.setText(text);
    }

    public TextView getTvMember() {
        return tvMember;
    }

    public void setSave(String text){
        tvSave.setText(text);
    }
    /**
     * Returns the save view, which is where a caller attaches the confirming click listener.
     */
    public TextView getTvSure() {
        return tvSave;
    }
    public void setCancel(String text){
        tvCancel.setText(text);
    }
    public TextView getTvCancel() {
        return tvCancel;
    }
}
