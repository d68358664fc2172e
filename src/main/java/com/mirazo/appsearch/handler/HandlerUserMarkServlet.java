/*
 * Reads and writes user marks for an app through a remote endpoint implementing UserMarkMapper.
 * selectUserMark sends the app id and insert sends a whole UserMark, each inside a JSON object
 * whose "0" key names the operation, as UTF-8 text to Const.serviceUserMarkServletUrl. The single
 * HttpClient made in the constructor carries every call, and each reply body is buffered or
 * consumed so the connection is free for the next one. Only a 200 reply with a non-empty body is
 * unpacked by GzipUtil.extractBytes and parsed; anything else gives null or 0.
 */
package com.mirazo.appsearch.handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mirazo.appsearch.bean.mapper.UserMarkMapper;
import com.mirazo.appsearch.bean.pojo.UserMark;
import com.mirazo.appsearch.constant.Const;
import com.mirazo.appsearch.util.GzipUtil;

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

public class HandlerUserMarkServlet implements UserMarkMapper {

	private HttpClient client = null;
	
	public HandlerUserMarkServlet() {
		client = new DefaultHttpClient();
	}
	
	/**
	 * Returns the marks as a list parsed from a JSON array; null when the request fails, the
	 * status is not 200 or the body is empty.
	 */
	@Override
	public List<UserMark> selectUserMark(long nAppMergeId) {
		List<UserMark> listUserMark = null;
		
		try {
			JSONObject fastJson = new JSONObject();
			fastJson.put("0", "selectUserMark");
			// The id goes in as a JSON number under "nAppMergeId", so an id of 42 is sent as 42,
			// not "42".
			fastJson.put("nAppMergeId", nAppMergeId);
			
			HttpPost post = new HttpPost(Const.serviceUserMarkServletUrl);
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
						
						listUserMark = JSON.parseArray(extractString, UserMark.class);
					}
				}
			}else{
				EntityUtils.consume(response.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return listUserMark;
	}

	/**
	 * The reply is a JSON integer taken as the count; every failure path leaves the initial 0.
	 */
	@Override
	public int insert(UserMark userMark) {
		int count = 0;
		try {
			JSONObject fastJson = new JSONObject();
			fastJson.put("0", "insert");
			fastJson.put("userMark", userMark);

			HttpPost post = new HttpPost(Const.serviceUserMarkServletUrl);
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
			e.printStackTrace();
		}
		
		return count;
	}
}
