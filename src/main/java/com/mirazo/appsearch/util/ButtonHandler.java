/*
 * Handles an AlertDialog's button messages. A message for any of the three buttons calls the
 * listener carried in msg.obj with the dialog and the button id, and every other message is
 * ignored.
 */
package com.mirazo.appsearch.util;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 替换AlertDialog内部的按钮Handler：按钮只执行其监听器，不关闭对话框，
 * 由监听器自己决定是否dismiss
 */
public class ButtonHandler extends Handler {

	private WeakReference<DialogInterface> mDialog;

	public ButtonHandler(DialogInterface dialog) {
		mDialog = new WeakReference<DialogInterface>(dialog);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case DialogInterface.BUTTON_POSITIVE:
		case DialogInterface.BUTTON_NEGATIVE:
		case DialogInterface.BUTTON_NEUTRAL:
			((DialogInterface.OnClickListener) msg.obj).onClick(mDialog.get(), msg.what);
			break;
		default:
			// 点击后发来的关闭消息(what为1)不处理，对话框保持打开
			break;
		}
	}
}
