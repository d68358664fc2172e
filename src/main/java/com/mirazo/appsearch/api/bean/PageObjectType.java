/*
 * Two constants whose names match the AppMerge and SearchAppCategory types.
 */
package com.mirazo.appsearch.api.bean;

public enum PageObjectType {
	AppMerge,
	SearchAppCategory;
}
