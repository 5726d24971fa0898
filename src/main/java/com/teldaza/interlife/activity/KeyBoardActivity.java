/*
 * Gives subclasses keyboard helpers: hideKeyBoard hides the soft keyboard using the focused view's
 * window token, and showKeyBoard requests it for a given EditText.
 */
package com.teldaza.interlife.activity;

import android.content.Context;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 单独实现键盘隐藏等功能，供外部调用
 * */
public class KeyBoardActivity extends BaseActivity {
	/**
	 * 隐藏键盘
	 */
	protected void hideKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Skipped when the window's soft input mode is SOFT_INPUT_STATE_HIDDEN, or when no view
		// has focus and so there is no window token.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 显示键盘
	 */
	protected void showKeyBoard(EditText focusEt) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(focusEt, 0);
	}
}
