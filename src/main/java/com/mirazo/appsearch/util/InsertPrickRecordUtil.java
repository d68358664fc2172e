/*
 * Builds a PrickRecord from the entered content and contact text and submits it on a background
 * thread, reporting the outcome to the supplied Handler. isBaseActivity decides whether the app
 * merge id comes from ClientManager's own app merge with type 1, or from the passed appMerge with
 * type 0. The call ends without any message when the base case lacks a user or app merge, when
 * either text is empty, or when there is no network.
 */
package com.mirazo.appsearch.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mirazo.appsearch.R;
import com.mirazo.appsearch.bean.pojo.AppMerge;
import com.mirazo.appsearch.bean.pojo.PrickRecord;
import com.mirazo.appsearch.handler.HandlerPrickRecordServlet;
import com.mirazo.appsearch.manager.ClientManager;

public class InsertPrickRecordUtil {

	private Handler handler;
	private Context context;
	private HandlerPrickRecordServlet handlerPrickRecordServlet = null;
	private String content_str;
	private String contact_str;
	private AppMerge appMerge;
	private boolean isBaseActivity;

	public InsertPrickRecordUtil(String content_str, String contact_str,
			Context context, Handler handler, AppMerge appMerge,boolean isBaseActivity) {
		this.content_str = content_str;
		this.contact_str = contact_str;
		this.context = context;
		this.handler = handler;
		this.appMerge = appMerge;
		this.isBaseActivity = isBaseActivity;
	}

	public void insertTheRecordIntoDataBase() {
		final PrickRecord prickRecord = new PrickRecord();
		prickRecord.setVcContactInfo(contact_str);
		prickRecord.setVcDesc(content_str);
		String vcPhoneType = UserPhoneInfoUtil.getInstance().getLocalPhoneType(
				context);
		// The phone type stays unset on the record when none is found.
		if(vcPhoneType != null) {
			prickRecord.setVcPhoneType(vcPhoneType);
		}
		if(isBaseActivity) {
			// In this branch a missing user or own app merge ends the call quietly, before any
			// toast.
			if (ClientManager.getInstance().getUser() == null) {
				return;
			}
			prickRecord.setNUserId(ClientManager.getInstance().getUser()
					.getNUserId().longValue());
			if (ClientManager.getInstance().getOurAppMerge() == null) {
				return;
			}
			prickRecord.setNAppMergeId(ClientManager.getInstance()
					.getOurAppMerge().getNAppMergeId());
			prickRecord.setNPrickType(1);
		}else {
			prickRecord.setNUserId(ClientManager.getInstance().getUser()
					.getNUserId().longValue());
			prickRecord.setNAppMergeId(appMerge.getNAppMergeId());
			prickRecord.setNPrickType(0);
		}
		
		// Checked only after the record is built; an empty field shows a toast and nothing is
		// sent.
		if (content_str.length() == 0 || contact_str.length() == 0) {
			Toast.makeText(
					context,
					R.string.cannotbenull,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// 判断网络
		boolean netState = NetStateJudge.getInstance().NetState(context);
		if (!netState) {
			return;
		}
		// The result reaches the handler as what 6 when the response code is 1, otherwise 7, also
		// when the insert throws.
		new Thread() {
			public void run() {
				try {
					// The field is assigned from the worker thread, so each call replaces the
					// servlet held by this object.
					handlerPrickRecordServlet = new HandlerPrickRecordServlet();
					int responseCode = handlerPrickRecordServlet.insert(prickRecord);
					Message msg = new Message();
					if (responseCode == 1) {
						// 提交成功
						msg.what = 6;
					} else {
						msg.what = 7;
					}
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.getMessage();
					handler.sendEmptyMessage(7);
				}
			};
		}.start();
	}
}
