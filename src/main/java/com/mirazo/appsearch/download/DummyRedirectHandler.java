/*
 * Decides on and records redirects for an Apache HttpClient request. The client first asks
 * isRedirectRequested, and on true calls getLocationURI to resolve the target. That target is
 * kept, so after the request finishes the caller can read where it went through the no-argument
 * getLocationURI.
 */
package com.mirazo.appsearch.download;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ProtocolException;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

/**
 * 只跟随一次重定向（POST请求也跟随），并记下重定向后的地址
 */
@SuppressWarnings("deprecation")
public class DummyRedirectHandler extends DefaultRedirectHandler {

	private String mLocationURI = null;

	@Override
	public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
		// Once a location has been recorded, every later redirect response goes back to the caller
		// as it is. Since the field is never reset, one handler instance follows at most one hop
		// in its whole life.
		if (mLocationURI != null) {
			return false;
		}
		int statusCode = response.getStatusLine().getStatusCode();
		return statusCode == HttpStatus.SC_MOVED_PERMANENTLY
				|| statusCode == HttpStatus.SC_MOVED_TEMPORARILY
				|| statusCode == HttpStatus.SC_SEE_OTHER
				|| statusCode == HttpStatus.SC_TEMPORARY_REDIRECT;
	}

	@Override
	public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
		URI uri = super.getLocationURI(response, context);
		// Recorded only after the superclass has resolved the URI; if that throws
		// ProtocolException, nothing is recorded and the next redirect can still be followed.
		mLocationURI = uri.toString();
		return uri;
	}

	/**
	 * @return 重定向后的地址，没有重定向时为null
	 */
	public String getLocationURI() {
		return mLocationURI;
	}
}
