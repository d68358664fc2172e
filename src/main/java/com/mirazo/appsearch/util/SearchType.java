/*
 * The five search kinds; their declaration order fixes their ordinals.
 */
package com.mirazo.appsearch.util;

/**
 * 搜索类型，ordinal即AppShowActivity中的searchType
 */
public enum SearchType {
	searchApp, hotAPP, upAPP, guessAPP, topicAPP
}
