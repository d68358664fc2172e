/*
 * Holds process-wide client state in a lazily created singleton: the current User and this app's
 * own AppMerge entry. UpgradeManager stores the server's latest entry here, and realeaseObject
 * discards both values.
 */
package com.mirazo.appsearch.manager;

import com.mirazo.appsearch.bean.pojo.AppMerge;
import com.mirazo.appsearch.bean.pojo.User;

public class ClientManager {
	
	//用户对象
	private User user;
	//当前手机中的our应用
	private AppMerge ourAppMerge;

    private static ClientManager clientManager = null;

	public AppMerge getOurAppMerge() {
		return ourAppMerge;
	}

	public void setOurAppMerge(AppMerge ourAppMerge) {
		this.ourAppMerge = ourAppMerge;
	}

	private ClientManager() {

    }

	public static ClientManager getInstance() {
        if (clientManager == null) {
        	clientManager = new ClientManager();
        }
        return clientManager;
    }
	public void realeaseObject(){
		clientManager = null;
	}

	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
}
