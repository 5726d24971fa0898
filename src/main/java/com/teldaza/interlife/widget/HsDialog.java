/*
 * Shows a loading-style dialog whose only text is the message given at construction, and hides the
 * title view when StringUtil.isEmpty reports that message empty.
 */
package com.teldaza.interlife.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.teldaza.interlife.R;

/**
 * 提示类DiaLog 例如：数据载入中......
 */

public class HsDialog extends Dialog {

	private Context ctx;
	private String content;// 显示的内容

	/**
	 * cancelable controls whether the back key dismisses the dialog, and canceledTouch controls
	 * whether a tap outside it does.
	 */
	public HsDialog(Context context, int theme, String str, boolean cancelable, boolean canceledTouch) {
		super(context,theme);
		ctx=context;
		this.content=str;
		this.setCancelable(cancelable);
		this.setCanceledOnTouchOutside(canceledTouch);
	}

	/**
	 * The message is applied only here, when the dialog builds its content. content has no setter,
	 * so the text is fixed at construction.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_loading_dialog);
		TextView title=(TextView) this.findViewById(R.id.dialog_title);
		title.setText(content);
		if (StringUtil.isEmpty(content)) {
			findViewById(R.id.dialog_title).setVisibility(View.GONE);
		} else {
			findViewById(R.id.dialog_title).setVisibility(View.VISIBLE);
			title=(TextView) this.findViewById(R.id.dialog_title);
			title.setText(content);
		}
	}

}
