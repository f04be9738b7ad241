/*
 * Inflates the same dialog_delete_update layout and looks up the same three ids as DeleteDialog,
 * so it shows save, cancel and member labels with identical wiring. Each constructor forwards to
 * BaseDialog and then calls initView. Callers set texts through the setters and put actions on the
 * views returned by the getters.
 */
package com.fenrinor.youyou.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenrinor.youyou.R;

public class GenderDialog extends BaseDialog {

    private TextView tvSave;
    private TextView tvCancel;
    private TextView tvMember;

    public GenderDialog(Context context, int theme) {
        super(context, theme);
        initView();
    }

    public GenderDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView();
    }

    public GenderDialog(Context context) {
        super(context);
        initView();
    }

    public GenderDialog(Context context, float size, int gravity) {
        super(context, size, gravity);
        initView();
    }

    private void initView() {
        // This is the same layout DeleteDialog uses, so a change to that XML affects both dialogs.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_delete_update, null);
        tvSave = (TextView) view.findViewById(R.id.tv_save);
        tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        tvMember = (TextView) view.findViewById(R.id.tv_member_name);
        setContentView(view);
    }

    /**
     * Writes into tv_member_name; the parameter name does not reflect which view it sets.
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
     * The caller attaches the confirm action; nothing is wired here.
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
