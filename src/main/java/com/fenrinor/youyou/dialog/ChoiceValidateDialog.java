/*
 * Builds a dialog from dialog_choice_validate with save and cancel labels and a ListView. Each
 * constructor forwards to the matching BaseDialog constructor and then calls initView. The caller
 * labels the buttons, fits them with listeners and gives the list its adapter through the getters.
 */
package com.fenrinor.youyou.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrinor.youyou.R;

public class ChoiceValidateDialog extends BaseDialog {

    private TextView tvSave;
    private TextView tvCancel;
    private ListView listView;

	public ChoiceValidateDialog(Context context, int theme) {
        super(context, theme);
        initView();
    }

    public ChoiceValidateDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView();
    }

    public ChoiceValidateDialog(Context context) {
        super(context);
        initView();
    }

    public ChoiceValidateDialog(Context context, float size, int gravity) {
        super(context, size, gravity);
        initView();
    }

    private void initView() {
        // Inflated without a parent; setContentView installs the result as the dialog body.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_choice_validate, null);
        tvSave = (TextView) view.findViewById(R.id.tv_save);
        tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        listView = (ListView) view.findViewById(R.id.listview);
        setContentView(view);
    }

    /**
     * Changes only the label; tapping it does nothing until the caller adds a listener via
     * getTvSure.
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
     * No adapter is set here, so the list stays empty until the caller supplies one.
     */
    public ListView getListView() {
        return listView;
    }

}
