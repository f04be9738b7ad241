/*
 * Builds a dialog from dialog_input_groupnote with save and cancel labels and an edit field bound
 * to et_groupnote. Each constructor forwards to BaseDialog and then calls initView. Callers label
 * the buttons, attach listeners and read the typed note through getEditText.
 */
package com.fenrinor.youyou.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrinor.youyou.R;

public class InputGroupNoteDialog extends BaseDialog {

    private TextView tvSave;
    private TextView tvCancel;
    private EditText editText;

	public InputGroupNoteDialog(Context context, int theme) {
        super(context, theme);
        initView();
    }

    public InputGroupNoteDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView();
    }

    public InputGroupNoteDialog(Context context) {
        super(context);
        initView();
    }

    public InputGroupNoteDialog(Context context, float size, int gravity) {
        super(context, size, gravity);
        initView();
    }

    private void initView() {
        // Inflated with a null parent and installed by setContentView.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_input_groupnote, null);
        tvSave = (TextView) view.findViewById(R.id.tv_save);
        tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        editText = (EditText) view.findViewById(R.id.et_groupnote);
        setContentView(view);
    }

    /**
     * Changes only the text; tapping it does nothing until a listener is added through getTvSure.
     */
    public void setSave(String save) {
        tvSave.setText(save);
    }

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
     * The field starts with whatever the layout defines; this class neither fills it nor clears
     * it.
     */
    public EditText getEditText() {
        return editText;
    }

}
