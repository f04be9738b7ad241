/*
 * Builds a dialog from dialog_add_friend_layout with save and cancel labels, an edit field and a
 * name label. It hands these views out so the caller sets the text, attaches click actions and
 * reads the input. Each constructor passes its arguments to the BaseDialog constructor of the same
 * shape and then runs initView, so the views exist before any setter or getter is used.
 */
package com.fenrinor.youyou.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrinor.youyou.R;

public class AddFriendDialog extends BaseDialog {

    private TextView tvSave;
    private TextView tvCancel;
    private EditText editText;
    private TextView mNameTv;

	public AddFriendDialog(Context context, int theme) {
        super(context, theme);
        initView();
    }

    public AddFriendDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView();
    }

    public AddFriendDialog(Context context) {
        super(context);
        initView();
    }

    public AddFriendDialog(Context context, float size, int gravity) {
        super(context, size, gravity);
        initView();
    }

    private void initView() {
        // Inflated with a null parent, so the inflater does not apply the root's layout params;
        // setContentView then installs the whole view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_add_friend_layout, null);
        tvSave = (TextView) view.findViewById(R.id.tv_save);
        tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        editText = (EditText) view.findViewById(R.id.et_groupname);
        // The et_name view is kept as a TextView, so getmNameTv exposes only TextView methods.
        mNameTv = (TextView) view.findViewById(R.id.et_name);
        setContentView(view);
    }

    public void setSave(String save) {
        tvSave.setText(save);
    }

    /**
     * The dialog attaches no listener itself; callers put the confirm action on this view.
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

    public EditText getEditText() {
        return editText;
    }
    
    public TextView getmNameTv() {
        return mNameTv;
    }

}
