/*
 * Splits a merged app's comma-joined market names, URLs, package names and info ids, pairs the
 * values by position into one Market per name, and stores the new list back on the AppMerge.
 */
package com.mirazo.appsearch.util;

import com.mirazo.appsearch.bean.pojo.AppMerge;
import com.mirazo.appsearch.bean.pojo.Market;

import java.util.ArrayList;
import java.util.List;

/**
 * 合并后的应用把各市场的信息用","拼接，这里拆成市场列表
 */
public class MarketNameStrategy {
	private static MarketNameStrategy marketNameStrategy = null;

	private MarketNameStrategy() {
	}

	public static MarketNameStrategy getInstance() {
		if (marketNameStrategy == null) {
			marketNameStrategy = new MarketNameStrategy();
		}
		return marketNameStrategy;
	}

	/**
	 * vcMarketName、vcAppUrl、vcPackageName、nAppInfoId按相同顺序各有一项，
	 * 每次都重新生成appMerge的listMarket，源字段不变
	 * @param appMerge
	 * @return 市场数量
	 */
	public int dealMarketDetail(AppMerge appMerge) {
		List<Market> listMarket = new ArrayList<Market>();
		// A null or empty name string yields an empty list and a count of 0, even when the other
		// fields hold values.
		if (appMerge.getVcMarketName() != null && appMerge.getVcMarketName().length() != 0) {
			String[] names = appMerge.getVcMarketName().split(",");
			String[] urls = split(appMerge.getVcAppUrl());
			String[] packageNames = split(appMerge.getVcPackageName());
			String[] ids = split(appMerge.getNAppInfoId());
			// The names set the count. A shorter companion array leaves the missing fields null,
			// and extra companion values are dropped; for example, names "A,B" with ids "11" give
			// A with id 11 and B with no id.
			for (int i = 0; i < names.length; i++) {
				Market market = new Market();
				market.setVcMarketName(names[i]);
				market.setVcAppUrl(item(urls, i));
				market.setVcPackageName(item(packageNames, i));
				String id = item(ids, i);
				if (id != null && id.length() != 0) {
					// A non-numeric id makes Long.valueOf throw NumberFormatException, which ends
					// the call before setListMarket runs.
					market.setNAppInfoId(Long.valueOf(id));
				}
				listMarket.add(market);
			}
		}
		appMerge.setListMarket(listMarket);
		return listMarket.size();
	}

	private String[] split(String str) {
		return str == null ? new String[0] : str.split(",");
	}

	private String item(String[] items, int i) {
		// Companion values are trimmed but names are not, so the names "a, b" give a second name
		// with a leading space.
		return i < items.length ? items[i].trim() : null;
	}
}
