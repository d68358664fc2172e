/*
 * Sends a Browse record to the browse service and returns the count it reports. insert builds a
 * JSON body in which key "0" names the operation and "browse" holds the record as serialized by
 * fastjson. It POSTs the body as UTF-8 to Const.serviceBrowseServletUrl and reads a gzipped UTF-8
 * reply.
 */
package com.mirazo.appsearch.handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mirazo.appsearch.bean.mapper.BrowseMapper;
import com.mirazo.appsearch.bean.pojo.Browse;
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

@SuppressWarnings({"unused"})
public class HandlerBrowseServlet implements BrowseMapper{

	private static final String TAG = "HandlerBrowse";
	// Created in the constructor and reused for every request.
	private HttpClient client = null;
	
	/**构造方法 */
	@SuppressWarnings("resource")
	public HandlerBrowseServlet(){
		client = new DefaultHttpClient();
	}
	
	// Returns 0 unless a 200 reply with a non-empty body parses to an integer. A JSON null reply
	// would throw when unboxed into int; that exception is caught and logged, and the method also
	// returns 0.
	@Override
	public int insert(Browse browse) {
		int count = 0;
		try{
			JSONObject fastJson = new JSONObject();
			fastJson.put("0", "insert");
			fastJson.put("browse", browse);
			HttpPost post = new HttpPost(Const.serviceBrowseServletUrl);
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
						count = JSON.parseObject(strResult, Integer.class);
					}
				}
			}else{
				EntityUtils.consume(response.getEntity());
			}
		}catch (Exception e){LoggerUtil.e(TAG, e.getMessage());}
		return count;
	}

	@Override
	public List<Browse> selectByUserId(long nUserId) {
		return null;
	}
}
