/*
 * Looks up this phone's user through HandlerUserServlet by subscriber id, registers a new user
 * with device id, model and creation time when none comes back, and stores the first match in
 * ClientManager.
 */
package com.mirazo.appsearch.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.mirazo.appsearch.bean.pojo.User;
import com.mirazo.appsearch.handler.HandlerUserServlet;
import com.mirazo.appsearch.manager.ClientManager;

import java.util.Date;
import java.util.List;

/**
 * 按本机IMSI从服务器加载用户，没有则注册
 */
public class PrepareLoadUser {

	private Context context;

	public PrepareLoadUser(Context context) {
		this.context = context;
	}

	/**
	 * IMSI可能为null。找到用户时交给ClientManager
	 * @throws Exception
	 */
	public void loadUser() throws Exception {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = telephonyManager.getSubscriberId();
		HandlerUserServlet handlerUserServlet = new HandlerUserServlet();
		List<User> listUser = handlerUserServlet.selectByExample(imsi);
		// A null result and an empty result both count as no user.
		if (listUser == null || listUser.size() == 0) {
			// 注册新用户后再查一次
			User user = new User();
			user.setNImsi(imsi);
			user.setVcDeviceId(telephonyManager.getDeviceId());
			user.setVcDesc(UserPhoneInfoUtil.getInstance().getLocalPhoneType(context));
			user.setDCreateTime(new Date());
			handlerUserServlet.insert(user);
			// The new user is not used directly but queried again, so ClientManager receives the
			// record as the query returns it. If this query also finds nothing, no user is set and
			// no exception is raised here.
			listUser = handlerUserServlet.selectByExample(imsi);
		}
		if (listUser != null && listUser.size() != 0) {
			// When several users match, the first in the returned order is used.
			ClientManager.getInstance().setUser(listUser.get(0));
		}
	}
}
