/*
 * Fetches full details for an AppMerge on a new thread and reports through DetailRequestEvent. It
 * calls requestStart, then requestSuccess with the fetched entry, or requestFailed on any
 * exception. All three callbacks run on that worker thread.
 */
package com.mirazo.appsearch.manager;

import com.mirazo.appsearch.api.DetailRequestEvent;
import com.mirazo.appsearch.bean.pojo.AppMerge;
import com.mirazo.appsearch.handler.HandlerAppMergeServlet;

/**
 * 本类负责所有与详情界面有关的业务逻辑<br>
 * 
 */
public class DetailsPageManager {

	private HandlerAppMergeServlet handlerAppMergeServlet;

	/**
	 * 根据传入的AppMerge实体从服务器获取详细信息，并通过detailRequestEvent通知结果
	 */
	public void getDetails(final AppMerge appMerge, final DetailRequestEvent detailRequestEvent) {
		new Thread() {
			@Override
			public void run() {
				try {
					//请求开始时通知
					detailRequestEvent.requestStart();
					HandlerAppMergeServlet handlerAppMergeServlet = new HandlerAppMergeServlet();
					//调用详细信息查询接口
					AppMerge detailAppMerge = handlerAppMergeServlet.selectDetailAppMergeInfo(appMerge.getNAppMergeId());
					// The app name is copied from the passed entry over the server's value; a null
					// reply throws here and is reported as a failure.
					detailAppMerge.setVcAppName(appMerge.getVcAppName());
					// 请求成功时候通知
					detailRequestEvent.requestSuccess(detailAppMerge);
				} catch (Exception e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
					// 请求失败时通知
					detailRequestEvent.requestFailed();
				}
			}
		}.start();
	}
}
