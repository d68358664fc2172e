package com.mirazo.appsearch.api;

import com.mirazo.appsearch.bean.pojo.AppMerge;

/**
 * listener for the progress of an upgrade check
 */
public interface UpgradeEventListener {

	public void onUpgradeCheckStart();

	/**
	 * When mIsLastest is false, appMerge is offered as the upgrade.
	 */
	public void onUpgradeCheckFinish(AppMerge appMerge, boolean mIsLastest);

	public void onUpgradeCheckFailed();

}
