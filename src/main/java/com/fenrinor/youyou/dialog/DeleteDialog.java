/*
 * Builds a dialog from dialog_delete_update with save, cancel and member-name labels. Each
 * constructor forwards to BaseDialog and then calls initView. The caller fills the texts through
 * the setters and attaches click actions to the views returned by the getters.
 */
package com.fenrinor.youyou.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenrinor.youyou.R;

public class DeleteDialog extends BaseDialog {

    private TextView tvSave;
    private TextView tvCancel;
    private TextView tvMember;

    public DeleteDialog(Context context, int theme) {
        super(context, theme);
        initView();
    }

    public DeleteDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView();
    }

    public DeleteDialog(Context context) {
        super(context);
        initView();
    }

    public DeleteDialog(Context context, float size, int gravity) {
        super(context, size, gravity);
        initView();
    }

    private void initView() {
        // Inflated without a parent; setContentView makes it the dialog body.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_delete_update, null);
        tvSave = (TextView) view.findViewById(R.id.tv_save);
        tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        // Holds the tv_member_name view, whose text setMember replaces.
        tvMember = (TextView) view.findViewById(R.id.tv_member_name);
        setContentView(view);
    }

    /**
     * Despite its parameter name, the string becomes the member label's text.
     */
    public void setMember(String save) {
        tvMember.setText(save);
    }

    public TextView getTvMember() {
        return tvMember;
    }

    public void setSave(String save) {
        tvSave.setText(save);
    }

    /**
     * No listener is set here; the caller supplies the confirm action.
     */
    public TextView getTvSure() {
        return tvSave;
    }

    public void setCancel(String cancel) {
        tvCancel.setText(cancel);
    }

    public TextView getTvCancel() {
        return tvCancel;
    }
}
