/*
 * Builds a dialog from dialog_input_groupname with save and cancel labels and an edit field bound
 * to et_groupname. Each constructor forwards to BaseDialog and then calls initView. The caller
 * sets the labels, attaches actions and reads the entered name through getEditText.
 */
package com.fenrinor.youyou.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrinor.youyou.R;

public class InputNameDialog extends BaseDialog {

    private TextView tvSave;
    private TextView tvCancel;
    private EditText editText;

	public InputNameDialog(Context context, int theme) {
        super(context, theme);
        initView();
    }

    public InputNameDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView();
    }

    public InputNameDialog(Context context) {
        super(context);
        initView();
    }

    public InputNameDialog(Context context, float size, int gravity) {
        super(context, size, gravity);
        initView();
    }

    private void initView() {
        // Inflated without a parent and installed with setContentView.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_input_groupname, null);
        tvSave = (TextView) view.findViewById(R.id.tv_save);
        tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        editText = (EditText) view.findViewById(R.id.et_groupname);
        setContentView(view);
    }

    public void setSave(String save) {
        tvSave.setText(save);
    }

    /**
     * The dialog wires no action of its own; callers add the confirm listener here.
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

    /**
     * No initial text or validation is applied here.
     */
    public EditText getEditText() {
        return editText;
    }

}
