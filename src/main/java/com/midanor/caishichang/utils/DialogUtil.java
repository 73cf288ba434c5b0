/*
 * Shows two kinds of platform AlertDialog built on the given Context. One is a confirm dialog
 * whose 确定 and 取消 buttons call back the caller's DialogClickListener. The other is a tip dialog
 * whose single 确定 button only closes it.
 */
package com.midanor.caishichang.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 确认对话框和提示对话框
 */
public class DialogUtil {

	public interface DialogClickListener {
		void onClickOk();

		void onClickCancel();
	}

	/**
	 * 确认对话框：确定/取消
	 */
	public static void createSercondDialog(Context context, String title, String msg,
			final DialogClickListener listener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The listener is called without a null check, so callers of the confirm
						// dialog must pass one.
						listener.onClickOk();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onClickCancel();
					}
				}).show();
	}

	/**
	 * 提示对话框：只有一个确定按钮
	 */
	public static void createTipDialog(Context context, String title, String msg) {
		// A null click listener leaves the button with the dialog's default behaviour, which is to
		// dismiss it.
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton("确定", null).show();
	}
}
