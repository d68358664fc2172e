/*
 * Implements AppMergeMapper as a remote client rather than a local query. Every method builds a
 * JSON object whose key "0" names the operation and whose other keys carry the arguments. It POSTs
 * that object as UTF-8 to Const.serviceAppMergeServletUrl through one shared HttpClient. A reply
 * is used only when the status is 200 and the body is non-empty; the body is gunzipped by
 * GzipUtil, read as UTF-8 JSON and bound by fastjson to the method's return type. Any other status
 * has its entity consumed, and any exception is logged by message only, so callers get null for
 * failures as well as for empty replies.
 */
package com.mirazo.appsearch.handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mirazo.appsearch.bean.mapper.AppMergeMapper;
import com.mirazo.appsearch.bean.pojo.AppMerge;
import com.mirazo.appsearch.bean.pojo.PageInation;
import com.mirazo.appsearch.bean.pojo.SearchAppCategory;
import com.mirazo.appsearch.bean.pojo.SearchParam;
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
import org.apache.http.util.EntityUtils;

/**
 * Each mapper method sends exactly one POST and returns what the service answers; nothing is
 * cached between calls.
 */
@SuppressWarnings({"unused"})
public class HandlerAppMergeServlet implements AppMergeMapper{

	// Tag passed to LoggerUtil.e by every catch block so failures from this class can be picked
	// out in the log.
	private static final String TAG = "HandlerAppMergeServlet";
	private AppMergeMapper				appMergeMapper				= null;
	// One client serves every call, so each response must be fully read or consumed before the
	// next request; this releases its connection.
	private HttpClient client = null;
	
	/**构造方法
	 * @throws Exception */
	@SuppressWarnings("resource")
	public HandlerAppMergeServlet() throws Exception{
		// Created once here instead of per call, so all methods share its connection handling and
		// settings.
		client = new DefaultHttpClient();
	}
	
	// Asks the service for completion suggestions for the keyword and returns its JSON string
	// array as String[]. The result is null when the status isn't 200, the body is missing or
	// empty, or any step throws.
	@Override
	public String[] selectAutoTip(String keyword) {
		String[] autoTip = null;
		try{
			JSONObject fastJson = new JSONObject();
			// Key "0" names the remote operation. For keyword "map" the body holds
			// "0":"selectAutoTip" and "keyword":"map".
			fastJson.put("0", "selectAutoTip");
			fastJson.put("keyword", keyword);
			HttpPost post = new HttpPost(Const.serviceAppMergeServletUrl);
			// The charset is given explicitly because StringEntity otherwise encodes as
			// ISO-8859-1, which would mangle non-Latin keywords.
			post.setEntity(new StringEntity(fastJson.toJSONString(), "UTF-8"));
			HttpResponse response = client.execute(post);
			// Only a 200 reply is decoded; any other status leaves autoTip null.
			if(HttpStatus.SC_OK==response.getStatusLine().getStatusCode()){
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					// Buffering reads the whole entity into memory, so writeTo yields the complete
					// body and the response stream is fully drained.
					BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity);
					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					bufferedHttpEntity.writeTo(byteArrayOutputStream);
					byte[] responseBytes = byteArrayOutputStream.toByteArray();
					// An empty body is treated as no data: decoding is skipped and null is
					// returned, not an empty array.
					if(responseBytes.length!=0){//不等于空,jason对象有数据。
						// Replies are expected gzip-compressed, so the bytes are inflated before
						// being turned into text.
						byte[] extractBytes = GzipUtil.extractBytes(responseBytes);
						String strResult = new String(extractBytes,"UTF-8");
						// parseArray gives a List<String>, and toArray(new String[0]) sizes the
						// array to match, so ["map","maps"] becomes a 2-element array.
						autoTip = JSON.parseArray(strResult, String.class).toArray(new String[0]);
					}
				}
			}else{
				// The ignored body is still consumed so the shared client's connection is freed
				// for later calls.
				EntityUtils.consume(response.getEntity());
			}
		}catch (Exception e){LoggerUtil.e(TAG, e.getMessage());}
		return autoTip;
	}

	// Forwards the whole SearchParam, which fastjson writes as a nested JSON object from its
	// getters, plus the Android flag. The reply is bound to a single PageInation.
	@Override
	public PageInation selectSearch(SearchParam searchParam,boolean mIsAndroidRequest) {
		PageInation pageInation = null;
		try{
			JSONObject fastJson = new JSONObject();
			fastJson.put("0", "selectSearch");
			fastJson.put("searchParam", searchParam);
			// The flag is sent as a JSON boolean under the same key in every method that takes it.
			fastJson.put("mIsAndroidRequest", mIsAndroidRequest);
			HttpPost post = new HttpPost(Const.serviceAppMergeServletUrl);
			post.setEntity(new StringEntity(fastJson.toJSONString(), "UTF-8"));
			HttpResponse response = client.execute(post);
			if(HttpStatus.SC_OK==response.getStatusLine().getStatusCode()){
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity);
					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					bufferedHttpEntity.writeTo(byteArrayOutputStream);
					byte[] responseBytes = byteArrayOutputStream.toByteArray();
					if(responseBytes.length!=0){//不等于空,jason对象有数据。
						byte[] extractBytes = GzipUtil.extractBytes(responseBytes);
						String strResult = new String(extractBytes,"UTF-8");
						// parseObject maps the reply's JSON fields onto PageInation; fields the
						// class lacks are ignored by fastjson.
						pageInation = JSON.parseObject(strResult, PageInation.class);
					}
				}
			}else{
				EntityUtils.consume(response.getEntity());
			}
		}catch (Exception e){LoggerUtil.e(TAG, e.getMessage());}
		return pageInation;
	}

	// Same exchange as selectSearch, but the only arguments are the int type and the flag;
	// failures and empty replies give null.
	@Override
	public PageInation selectRecommendApp(int type,boolean mIsAndroidRequest) {
		PageInation pageInation = null;
		try{
			JSONObject fastJson = new JSONObject();
			fastJson.put("0", "selectRecommendApp");
			fastJson.put("type", type);
			fastJson.put("mIsAndroidRequest", mIsAndroidRequest);
			HttpPost post = new HttpPost(Const.serviceAppMergeServletUrl);
			post.setEntity(new StringEntity(fastJson.toJSONString(), "UTF-8"));
			HttpResponse response = client.execute(post);
			if(HttpStatus.SC_OK==response.getStatusLine().getStatusCode()){
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity);
					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					bufferedHttpEntity.writeTo(byteArrayOutputStream);
					byte[] responseBytes = byteArrayOutputStream.toByteArray();
					if(responseBytes.length!=0){//不等于空,jason对象有数据。
						byte[] extractBytes = GzipUtil.extractBytes(responseBytes);
						String strResult = new String(extractBytes,"UTF-8");
						pageInation = JSON.parseObject(strResult, PageInation.class);
					}
				}
			}else{
				EntityUtils.consume(response.getEntity());
			}
		}catch (Exception e){LoggerUtil.e(TAG, e.getMessage());}
		return pageInation;
	}
	
	// The long user id is written as a JSON number, so its full value reaches the service in the
	// request text.
	@Override
	public PageInation selectUserGuessApp(long nUserId,boolean mIsAndroidRequest) {
		PageInation pageInation = null;
		try{
			JSONObject fastJson = new JSONObject();
			fastJson.put("0", "selectUserGuessApp");
			fastJson.put("nUserId", nUserId);
			fastJson.put("mIsAndroidRequest", mIsAndroidRequest);
			HttpPost post = new HttpPost(Const.serviceAppMergeServletUrl);
			post.setEntity(new StringEntity(fastJson.toJSONString(), "UTF-8"));
			HttpResponse response = client.execute(post);
			if(HttpStatus.SC_OK==response.getStatusLine().getStatusCode()){
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity);
					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					bufferedHttpEntity.writeTo(byteArrayOutputStream);
					byte[] responseBytes = byteArrayOutputStream.toByteArray();
					if(responseBytes.length!=0){//不等于空,jason对象有数据。
						byte[] extractBytes = GzipUtil.extractBytes(responseBytes);
						String strResult = new String(extractBytes,"UTF-8");
						pageInation = JSON.parseObject(strResult, PageInation.class);
					}
				}
			}else{
				EntityUtils.consume(response.getEntity());
			}
		}catch (Exception e){LoggerUtil.e(TAG, e.getMessage());}
		return pageInation;
	}

	// The service's JSON array is bound element by element to AppMerge. The method returns null,
	// not an empty list, when nothing usable comes back.
	@Override
	public List<AppMerge> selectSoftGuessApp(long nAppMergeId) {
		List<AppMerge> listSelectSoftGuessApp = null;
		try{
			JSONObject fastJson = new JSONObject();
			fastJson.put("0", "selectSoftGuessApp");
			fastJson.put("nAppMergeId", nAppMergeId);
			HttpPost post = new HttpPost(Const.serviceAppMergeServletUrl);
			post.setEntity(new StringEntity(fastJson.toJSONString(), "UTF-8"));
			HttpResponse response = client.execute(post);
			if(HttpStatus.SC_OK==response.getStatusLine().getStatusCode()){
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity);
					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					bufferedHttpEntity.writeTo(byteArrayOutputStream);
					byte[] responseBytes = byteArrayOutputStream.toByteArray();
					if(responseBytes.length!=0){//不等于空,jason对象有数据。
						byte[] extractBytes = GzipUtil.extractBytes(responseBytes);
						String strResult = new String(extractBytes,"UTF-8");
						listSelectSoftGuessApp = JSON.parseArray(strResult, AppMerge.class);
					}
				}
			}else{
				EntityUtils.consume(response.getEntity());
			}
		}catch (Exception e){LoggerUtil.e(TAG, e.getMessage());}
		return listSelectSoftGuessApp;
	}
	
	// Takes no arguments, so the request body carries only the operation name under key "0".
	@Override
	public List<SearchAppCategory> selectSoftTopicAppName() {
		List<SearchAppCategory> listselectSoftTopicAppName = null;
		try{
			JSONObject fastJson = new JSONObject();
			fastJson.put("0", "selectSoftTopicAppName");
			HttpPost post = new HttpPost(Const.serviceAppMergeServletUrl);
			post.setEntity(new StringEntity(fastJson.toJSONString(), "UTF-8"));
			HttpResponse response = client.execute(post);
			if(HttpStatus.SC_OK==response.getStatusLine().getStatusCode()){
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity);
					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					bufferedHttpEntity.writeTo(byteArrayOutputStream);
					byte[] responseBytes = byteArrayOutputStream.toByteArray();
					if(responseBytes.length!=0){//不等于空,jason对象有数据。
						byte[] extractBytes = GzipUtil.extractBytes(responseBytes);
						String strResult = new String(extractBytes,"UTF-8");
						listselectSoftTopicAppName = JSON.parseArray(strResult, SearchAppCategory.class);
					}
				}
			}else{
				EntityUtils.consume(response.getEntity());
			}
		}catch (Exception e){LoggerUtil.e(TAG, e.getMessage());}
		return listselectSoftTopicAppName;
	}

	// Same pattern as selectRecommendApp, keyed by category id instead of type.
	@Override
	public PageInation selectSoftTopicApp(long nAppCategoryId,boolean mIsAndroidRequest) {
		PageInation pageInation = null;
		try{
			JSONObject fastJson = new JSONObject();
			fastJson.put("0", "selectSoftTopicApp");
			fastJson.put("nAppCategoryId", nAppCategoryId);
			fastJson.put("mIsAndroidRequest", mIsAndroidRequest);
			HttpPost post = new HttpPost(Const.serviceAppMergeServletUrl);
			post.setEntity(new StringEntity(fastJson.toJSONString(), "UTF-8"));
			HttpResponse response = client.execute(post);
			if(HttpStatus.SC_OK==response.getStatusLine().getStatusCode()){
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity);
					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					bufferedHttpEntity.writeTo(byteArrayOutputStream);
					byte[] responseBytes = byteArrayOutputStream.toByteArray();
					if(responseBytes.length!=0){//不等于空,jason对象有数据。
						byte[] extractBytes = GzipUtil.extractBytes(responseBytes);
						String strResult = new String(extractBytes,"UTF-8");
						pageInation = JSON.parseObject(strResult, PageInation.class);
					}
				}
			}else{
				EntityUtils.consume(response.getEntity());
			}
		}catch (Exception e){LoggerUtil.e(TAG, e.getMessage());}
		return pageInation;
	}

	// Sends a nested SearchParam and an id in one body; the reply is read as a JSON array of
	// AppMerge.
	@Override
	public List<AppMerge> analyzeSoftGuessApp(SearchParam searchParam, long nAppMergeId) {
		List<AppMerge> listanalyzeSoftGuessApp = null;
		try{
			JSONObject fastJson = new JSONObject();
			fastJson.put("0", "analyzeSoftGuessApp");
			fastJson.put("searchParam", searchParam);
			fastJson.put("nAppMergeId", nAppMergeId);
			HttpPost post = new HttpPost(Const.serviceAppMergeServletUrl);
			post.setEntity(new StringEntity(fastJson.toJSONString(), "UTF-8"));
			HttpResponse response = client.execute(post);
			if(HttpStatus.SC_OK==response.getStatusLine().getStatusCode()){
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity);
					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					bufferedHttpEntity.writeTo(byteArrayOutputStream);
					byte[] responseBytes = byteArrayOutputStream.toByteArray();
					if(responseBytes.length!=0){//不等于空,jason对象有数据。
						byte[] extractBytes = GzipUtil.extractBytes(responseBytes);
						String strResult = new String(extractBytes,"UTF-8");
						listanalyzeSoftGuessApp = JSON.parseArray(strResult, AppMerge.class);
					}
				}
			}else{
				EntityUtils.consume(response.getEntity());
			}
		}catch (Exception e){LoggerUtil.e(TAG, e.getMessage());}
		return listanalyzeSoftGuessApp;
	}


	
	// Argument-free like selectSoftTopicAppName; it returns a list of AppMerge, or null.
	@Override
	public List<AppMerge> selectLatestAppsearch() {
		List<AppMerge> listLatestAppsearch = null;
		try{
			JSONObject fastJson = new JSONObject();
			fastJson.put("0", "selectLatestAppsearch");
			HttpPost post = new HttpPost(Const.serviceAppMergeServletUrl);
			post.setEntity(new StringEntity(fastJson.toJSONString(), "UTF-8"));
			HttpResponse response = client.execute(post);
			if(HttpStatus.SC_OK==response.getStatusLine().getStatusCode()){
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity);
					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					bufferedHttpEntity.writeTo(byteArrayOutputStream);
					byte[] responseBytes = byteArrayOutputStream.toByteArray();
					if(responseBytes.length!=0){//不等于空,jason对象有数据。
						byte[] extractBytes = GzipUtil.extractBytes(responseBytes);
						String strResult = new String(extractBytes,"UTF-8");
						listLatestAppsearch = JSON.parseArray(strResult, AppMerge.class);
					}
				}
			}else{
				EntityUtils.consume(response.getEntity());
			}
		}catch (Exception e){LoggerUtil.e(TAG, e.getMessage());}
		return listLatestAppsearch;
	}

	// Expects a single JSON object for one AppMerge, unlike the list methods that expect an array;
	// a reply shaped as an array throws and ends as null.
	@Override
	public AppMerge selectDetailAppMergeInfo(long nAppMergeId) {
		AppMerge appMerge = null;
		try{
			JSONObject fastJson = new JSONObject();
			fastJson.put("0", "selectDetailAppMergeInfo");
			fastJson.put("nAppMergeId", nAppMergeId);
			HttpPost post = new HttpPost(Const.serviceAppMergeServletUrl);
			post.setEntity(new StringEntity(fastJson.toJSONString(), "UTF-8"));
			HttpResponse response = client.execute(post);
			if(HttpStatus.SC_OK==response.getStatusLine().getStatusCode()){
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity);
					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					bufferedHttpEntity.writeTo(byteArrayOutputStream);
					byte[] responseBytes = byteArrayOutputStream.toByteArray();
					if(responseBytes.length!=0){//不等于空,jason对象有数据。
						byte[] extractBytes = GzipUtil.extractBytes(responseBytes);
						String strResult = new String(extractBytes,"UTF-8");
						appMerge = JSON.parseObject(strResult, AppMerge.class);
					}
				}
			}else{
				EntityUtils.consume(response.getEntity());
			}
		}catch (Exception e){LoggerUtil.e(TAG, e.getMessage());}
		return appMerge;
	}

	// The id list is written as a JSON array, so ids 3, 7 and 9 travel as [3,7,9] under
	// "listInteger".
	@Override
	public List<AppMerge> selectSearchList(List<Integer> listInteger) {
		List<AppMerge> listPageAppsearch = null;
		try{
			JSONObject fastJson = new JSONObject();
			fastJson.put("0", "selectSearchList");
			fastJson.put("listInteger", listInteger);
			HttpPost post = new HttpPost(Const.serviceAppMergeServletUrl);
			post.setEntity(new StringEntity(fastJson.toJSONString(), "UTF-8"));
			HttpResponse response = client.execute(post);
			if(HttpStatus.SC_OK==response.getStatusLine().getStatusCode()){
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity);
					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					bufferedHttpEntity.writeTo(byteArrayOutputStream);
					byte[] responseBytes = byteArrayOutputStream.toByteArray();
					if(responseBytes.length!=0){//不等于空,jason对象有数据。
						byte[] extractBytes = GzipUtil.extractBytes(responseBytes);
						String strResult = new String(extractBytes,"UTF-8");
						listPageAppsearch = JSON.parseArray(strResult, AppMerge.class);
					}
				}
			}else{
				EntityUtils.consume(response.getEntity());
			}
		}catch (Exception e){LoggerUtil.e(TAG, e.getMessage());}
		return listPageAppsearch;
	}
}
