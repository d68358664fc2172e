/*
 * Lists the markets offering one app, showing each market's name. Each bind clones the shared
 * AppMerge and fills the copy with that market, its name, its app URL, its package and its app id.
 * The copy is stored in the name TextView's tag, so code that reads the tag gets the entry for the
 * market in that row instead of the shared AppMerge.
 */
package com.mirazo.appsearch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirazo.appsearch.R;
import com.mirazo.appsearch.bean.pojo.AppMerge;
import com.mirazo.appsearch.bean.pojo.Market;
import com.mirazo.appsearch.util.LoggerUtil;

import java.util.List;

public class MarketViewAdapter extends BaseAdapter {

	private static final String TAG = "MarketViewAdapter";

	private List<Market> datas = null;// 页面显示数据
	private LayoutInflater factory;
	private Context context;
	/**
	 * Template cloned for each row.
	 */
	private AppMerge appMerge;
	/**
	 * When true, each row gets 10 px of top padding.
	 */
	private boolean isDetail = false;

	public MarketViewAdapter(Context context,
			List<Market> datas, AppMerge appMerge,boolean isDetail) {
		super();
		this.context = context;
		this.datas = datas;
		this.appMerge = appMerge;
		factory = LayoutInflater.from(context);
		this.isDetail = isDetail;
	}

	public int getCount() {
		return datas.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Logs every bind.
		LoggerUtil.d(TAG, "MarketgetView");
		Market market = datas.get(position);
		MarketViewHolder holder;
		if (convertView == null) {
			holder = new MarketViewHolder();
			convertView = factory.inflate(R.layout.market_layout, null);
			holder.tv = (TextView) convertView.findViewById(R.id.market_name);
			// The holder is stored under the layout resource id as the tag key.
			convertView.setTag(R.layout.market_layout, holder);
		} else {
			holder = (MarketViewHolder) convertView
					.getTag(R.layout.market_layout);
		}
		holder.tv.setText(market.getVcMarketName());
		LoggerUtil.d(TAG, "marketName : " + market.getVcMarketName());
		// 复制 appMerge 并填入当前市场信息，存入 tv 的 tag
		AppMerge tempAppMerge = appMerge.clone();
		// A fresh clone on every bind, and the tag is overwritten each time, so a recycled row
		// never carries the previous market's copy.
		tempAppMerge.setCurrentMarket(market);
		tempAppMerge.setVcMarketName(market.getVcMarketName());
		tempAppMerge.setVcAppUrl(market.getVcAppUrl());
		tempAppMerge.setVcPackageName(market.getVcPackageName());
		if( isDetail ){
			convertView.setPadding(0, 10, 0, 0);
		}
		// The market's app id is stored as its decimal string.
		tempAppMerge.setNAppInfoId(new Long(market.getNAppInfoId()).toString());
		holder.tv.setTag(tempAppMerge);
		
		return convertView;
	}

	public class MarketViewHolder {
		TextView tv;

	}

}
