package com.pelnenix.bearing.net.httpclient;

import android.net.Uri;

import com.pelnenix.bearing.client.eventguide.model.EventBasedContentProvider;

public final class HttpRetryContentProvider extends EventBasedContentProvider {

	/**
	 * Every row this provider serves lives in http_retry.
	 */
	@Override
	public String getTableName() {		
		return "http_retry";
	}

	/**
	 * Rows of http_retry are identified by the oid column.
	 */
	@Override
	public String getOidColumn() {
		return "oid";
	}
	
	/**
	 * @param params The query parameters you wish to append to the Uri
	 * @return a {@link Uri.Builder}
	 */
	public static Uri.Builder getUri(String params) {
		// Passes this provider's authority and the httpRetry name to the inherited overload.
		return getUri("com.pelnenix.appJ73uZr4sq0.httpretry.provider", params, "httpRetry");
	}

}
