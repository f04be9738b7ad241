/*
 * Builds a dialog from dialog_language_layout holding four TextViews: system, zh, english and
 * cancel. Each constructor forwards to BaseDialog and then calls initView. The dialog sets no
 * listeners, so every choice and the cancel action come from code the caller attaches to the views
 * these getters return.
 */
package com.fenrinor.youyou.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenrinor.youyou.R;

public class LanguageDialog extends BaseDialog {

	private TextView systemTv;
	private TextView zhTv;
	private TextView englishTv;
	private TextView cancelTv;
    public LanguageDialog(Context context, int theme) {
        super(context, theme);
        initView();
    }

    public LanguageDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView();
    }

    public LanguageDialog(Context context) {
        super(context);
        initView();
    }

    public LanguageDialog(Context context, float size, int gravity) {
        super(context, size, gravity);
        initView();
    }

    private void initView() {
        // Inflated with a null parent and handed to setContentView.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_language_layout, null);
        systemTv = (TextView) view.findViewById(R.id.system_tv);
        zhTv = (TextView) view.findViewById(R.id.zh_tv);
        englishTv = (TextView) view.findViewById(R.id.english_tv);
        cancelTv = (TextView) view.findViewById(R.id.cancel_tv);
        setContentView(view);
    }


	public TextView getSystemTv() {
		return systemTv;
	}


	public TextView getZhTv() {
		return zhTv;
	}


	/**
	 * The lower-case method name must be used as written by callers.
	 */
	public TextView getenglishTv() {
		return englishTv;
	}


	public TextView getCancelTv() {
		return cancelTv;
	}
	

}
