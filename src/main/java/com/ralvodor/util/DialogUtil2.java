package com.ralvodor.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.ralvodor.wallet.R;

/**
 * @desc 弹出框管理类
 *
 */
public class DialogUtil2 {
	/**
	 * 弹出对话框
	 */
	public static void showAlertDialog(Context context, String title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg);
		builder.setTitle(title);
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	/**
	 * Message and title are passed to DialogUtil3 in that order; the meaning of the trailing 4 is
	 * defined there.
	 */
	public static Dialog createConfirmDialog(Context context, String title, String message, View.OnClickListener listener) {
		return DialogUtil3.createButtonDialog(context, message, title, 0, null, listener, context.getString(R.string.cancel),
				context.getString(R.string.btn_sure), 4);
	}
}
