/*
 * Fetches category data from a remote HTTP endpoint for the CategoryMapper interface instead of
 * querying a store directly. Each of the three methods builds a JSON object whose "0" key holds
 * the method's own name, adds one argument, and POSTs it as UTF-8 text to
 * Const.serviceCategoryServletUrl through the one HttpClient created in the constructor. A reply
 * is used only when the status is 200, the entity is present and its bytes are non-empty; those
 * bytes go through GzipUtil.extractBytes and are read as UTF-8 JSON. Any exception is logged under
 * TAG and the method returns null, so the declared throws clause never fires from these bodies.
 */
package com.mirazo.appsearch.handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mirazo.appsearch.bean.criteria.CategoryCriteria;
import com.mirazo.appsearch.bean.mapper.CategoryMapper;
import com.mirazo.appsearch.bean.pojo.AppMerge;
import com.mirazo.appsearch.bean.pojo.PageInation;
import com.mirazo.appsearch.bean.pojo.TCateMap;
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

public class HandlerCategoryServlet implements CategoryMapper{

	/**
	 * Log tag passed to LoggerUtil.e when a request or parse fails.
	 */
	private static final String TAG = "HandlerCategory";
	/**
	 * Shared by every call on this instance; its connection is freed only once a response body has
	 * been read fully or consumed, so each method drains the body on both branches before
	 * returning.
	 */
	private HttpClient client = null;
	
	public HandlerCategoryServlet() {
		client = new DefaultHttpClient();
	}
	
	/**
	 * Asks the endpoint for the entries of one level-one category; the reply must be a JSON array
	 * of TCateMap. Returns null on a non-200 status, an empty body or any failure, and an empty
	 * list only if the server sends [].
	 */
	@Override
	public List<TCateMap> selectCategoryList(String vcCategoryLevel1) throws Exception {
		List<TCateMap> mListCategory = null;
		
		try {
			JSONObject fastJson = new JSONObject();
			// The "0" key carries the operation name; all three methods post to the same URL and
			// differ only in this value and the parameter key.
			fastJson.put("0", "selectCategoryList");
			fastJson.put("vcCategoryLevel1", vcCategoryLevel1);
			
			HttpPost post = new HttpPost(Const.serviceCategoryServletUrl);
			post.setEntity(new StringEntity(fastJson.toJSONString(),HTTP.UTF_8));
			
			HttpResponse response = client.execute(post);
			
			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					// Buffering reads the whole stream into memory, which also frees the
					// connection for the next call on this client.
					BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity);
					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					bufferedHttpEntity.writeTo(byteArrayOutputStream);
					byte[] responseBytes = byteArrayOutputStream.toByteArray();
					
					// A zero-length body leaves the result null rather than passing empty bytes to
					// the unpacker.
					if (responseBytes.length != 0) {
						byte[] extractBytes = GzipUtil.extractBytes(responseBytes);
						String extractString = new String(extractBytes,HTTP.UTF_8);
						
						mListCategory = JSON.parseArray(extractString, TCateMap.class);
					}
				}
			}else{
				// A non-200 body is discarded but still read out, otherwise the client's
				// connection stays tied up.
				EntityUtils.consume(response.getEntity());
			}
		} catch (Exception e) {
			LoggerUtil.e(TAG, e.getMessage());
		}
		
		return mListCategory;
	}

	/**
	 * Returns one PageInation parsed from a JSON object for the given level-two value, or null in
	 * the same failure cases as selectCategoryList.
	 */
	@Override
	public PageInation selectCategoryByLevel(String vcCategoryLevel2) throws Exception {
		PageInation pageInation = null;
		
		try {
			JSONObject fastJson = new JSONObject();
			fastJson.put("0", "selectCategoryByLevel");
			fastJson.put("vcCategoryLevel2", vcCategoryLevel2);
			
			HttpPost post = new HttpPost(Const.serviceCategoryServletUrl);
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
						
						pageInation = JSON.parseObject(extractString, PageInation.class);
					}
				}
			}else{
				EntityUtils.consume(response.getEntity());
			}
		} catch (Exception e) {
			LoggerUtil.e(TAG, e.getMessage());
		}
		
		return pageInation;
	}

	/**
	 * Sends the whole CategoryCriteria as a nested JSON object, which fastjson builds from its
	 * getters, and expects back a JSON array of AppMerge.
	 */
	@Override
	public List<AppMerge> selectCategoryByPage(CategoryCriteria mCategoryCriteria) throws Exception {
		List<AppMerge> mListAppMerge = null;
		
		try {
			JSONObject fastJson = new JSONObject();
			fastJson.put("0", "selectCategoryByPage");
			fastJson.put("mCategoryCriteria", mCategoryCriteria);
			
			HttpPost post = new HttpPost(Const.serviceCategoryServletUrl);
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
						
						mListAppMerge = JSON.parseArray(extractString, AppMerge.class);
					}
				}
			}else{
				EntityUtils.consume(response.getEntity());
			}
		} catch (Exception e) {
			LoggerUtil.e(TAG, e.getMessage());
		}
		
		return mListAppMerge;
	}

}
