/*
 * Builds a dialog from dialog_delete_conversation that holds only a save label and a cancel label.
 * Every constructor forwards to BaseDialog and then calls initView. Callers set the labels through
 * the setters and attach actions to the views that the getters return.
 */
package com.fenrinor.youyou.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenrinor.youyou.R;

public class DeleteConversationDialog extends BaseDialog {

    private TextView tvSave;
    private TextView tvCancel;

    public DeleteConversationDialog(Context context, int theme) {
        super(context, theme);
        initView();
    }

    public DeleteConversationDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView();
    }

    public DeleteConversationDialog(Context context) {
        super(context);
        initView();
    }

    public DeleteConversationDialog(Context context, float size, int gravity) {
        super(context, size, gravity);
        initView();
    }

    private void initView() {
        // Inflated without a parent, so the XML root's layout params are not applied before
        // setContentView.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_delete_conversation, null);
        tvSave = (TextView) view.findViewById(R.id.tv_save);
        tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        setContentView(view);
    }

    public void setSave(String save) {
        tvSave.setText(save);
    }

    /**
     * Returns the view labelled by setSave; the confirm behaviour is entirely the listener the
     * caller puts on it.
     */
    public TextView getTvSure() {
        return tvSave;
    }

    public void setCancel(String cancel) {
        tvCancel.setText(cancel);
    }

    /**
     * As with save, no dismiss action is attached here.
     */
    public TextView getTvCancel() {
        return tvCancel;
    }


}
