/*
 * Sends share events to a remote endpoint for the ShareMapper interface. insert places the Share
 * under "share" and the operation name "insert" under "0". It POSTs the JSON as UTF-8 to
 * Const.serviceShareServletUrl on the instance's HttpClient and parses the gzip-packed reply as an
 * integer count.
 */
package com.mirazo.appsearch.handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mirazo.appsearch.bean.mapper.ShareMapper;
import com.mirazo.appsearch.bean.pojo.Share;
import com.mirazo.appsearch.constant.Const;
import com.mirazo.appsearch.util.GzipUtil;
import com.mirazo.appsearch.util.LoggerUtil;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HandlerShareServlet implements ShareMapper {

	/**
	 * Tag for LoggerUtil.e; only the exception message is logged, not the stack trace.
	 */
	private static final String TAG = "HandlerShare";
	private HttpClient client = null;
	
	public HandlerShareServlet() {
		client = new DefaultHttpClient();
	}
	
	/**
	 * Performs no request; every app id yields null.
	 */
	@Override
	public List<Share> selectShare(long nAppMergeId) {
		return null;
	}

	/**
	 * Yields 0 on a non-200 status, a missing or empty body, or any exception, including a reply
	 * of JSON null that cannot unbox into the int.
	 */
	@Override
	public int insert(Share share) {
		int count = 0;
		try {
			JSONObject fastJson = new JSONObject();
			fastJson.put("0", "insert");
			fastJson.put("share", share);

			HttpPost post = new HttpPost(Const.serviceShareServletUrl);
			post.setEntity(new StringEntity(fastJson.toJSONString(),HTTP.UTF_8));
			
			HttpResponse response = client.execute(post);
			
			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity);
					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					bufferedHttpEntity.writeTo(byteArrayOutputStream);
					byte[] responseBytes = byteArrayOutputStream.toByteArray();
					
					if (responseBytes.length != 0) {
						byte[] extractBytes = GzipUtil.extractBytes(responseBytes);
						String extractString = new String(extractBytes,HTTP.UTF_8);
						
						count = JSON.parseObject(extractString, Integer.class);
					}
				}
			}else{
				EntityUtils.consume(response.getEntity());
			}
		} catch (Exception e) {
			LoggerUtil.e(TAG, e.getMessage());
		}
		
		return count;
	}

}
