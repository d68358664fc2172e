/*
 * Uploads batches of install records to a remote endpoint for the InstallRecordMapper interface.
 * Unlike the plain-text requests of the sibling handlers, insertBatch nests the list beside the
 * operation name, runs the whole body through EncryptUtil and then GzipUtil, and POSTs the raw
 * bytes to Const.serviceInstallRecordServletUrl. The reply is only unpacked with
 * GzipUtil.extractBytes, not decrypted, and is parsed as an integer count.
 */
package com.mirazo.appsearch.handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mirazo.appsearch.bean.mapper.InstallRecordMapper;
import com.mirazo.appsearch.bean.pojo.InstallRecord;
import com.mirazo.appsearch.constant.Const;
import com.mirazo.appsearch.util.EncryptUtil;
import com.mirazo.appsearch.util.GzipUtil;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HandlerInstallRecordMapperServlet implements InstallRecordMapper {
	private HttpClient client = null;
	public HandlerInstallRecordMapperServlet() {		
		client = new DefaultHttpClient();
	}
	 
	/**
	 * Sends nothing and returns null for every user id.
	 */
	@Override
	public List<InstallRecord> selectByUserId(long nUserId) {
		return null;
	}

	@Override
	public int insertBatch(List<InstallRecord> listInstallRecord) {
		int count = 0;
		try {
			JSONObject fastJson = new JSONObject();
			fastJson.put("0", "insertBatch");
			// The list travels as a JSON string inside the outer object, so the receiver sees a
			// string value that must be parsed a second time, not a nested array.
			fastJson.put("listInstallRecord", JSON.toJSONString(listInstallRecord));
			
			// The bytes to encrypt come from getBytes() with no argument, which uses the platform
			// default charset rather than the UTF-8 used by the text entities elsewhere.
			HttpPost post = new HttpPost(Const.serviceInstallRecordServletUrl);
			// The request body is encrypted first, then gzip-compressed
			byte[] desData = EncryptUtil.encryptData(fastJson.toJSONString().getBytes(), "ENCRYPTION_KEY_PLACEHOLDER");
			
			byte[] gzipData = GzipUtil.compressBytes(desData);
			
			post.setEntity(new ByteArrayEntity(gzipData));
			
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
