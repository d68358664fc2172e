/*
 * Backs a list of topic rows from one of two lists, picked by the type string given to the
 * constructor: "zhuanti" uses SearchAppCategory items, and any other value uses TCateMap items.
 * getCount sizes the list from that same choice. getView reuses rows through a view holder and
 * fills in the name, the description and an icon resolved by icon name through GetWhichIcon.
 * Tapping a row writes a marker to the "bar" preferences through commitTopicitem, then asks
 * LazyAutoComplete to load the matching apps, which report to the SearchProgressEvent given at
 * construction.
 */
package com.mirazo.appsearch.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirazo.appsearch.R;
import com.mirazo.appsearch.api.SearchProgressEvent;
import com.mirazo.appsearch.bean.pojo.SearchAppCategory;
import com.mirazo.appsearch.bean.pojo.TCateMap;
import com.mirazo.appsearch.util.GetWhichIcon;
import com.mirazo.appsearch.util.LazyAutoComplete;
import com.mirazo.appsearch.util.NetStateJudge;

import java.util.List;

public class TopicsAdapter extends BaseAdapter {
	private int nAppCategoryId;
	private Context context;
	private LayoutInflater factory;
	private List<SearchAppCategory> datas = null;
	private List<TCateMap> categoryDatas = null;
	private RelativeLayout topics_item = null;
	private SearchProgressEvent searchProgressEvent = null;
	private LazyAutoComplete lazyAutoComplete;
	final int[] zhuantiicons = new int[] { R.drawable.installed,
			R.drawable.desktop,// 桌面美化
			R.drawable.types,
			R.drawable.puzzle_game, R.drawable.racing_game,
			R.drawable.business_game, R.drawable.simulation_game,
			R.drawable.touee_weather, R.drawable.map, R.drawable.news,
			R.drawable.financial, R.drawable.bbs, R.drawable.communication,
			R.drawable.shopping, R.drawable.audio_video_player,
			R.drawable.stady, R.drawable.other };

	private int[] softicons = new int[] { R.drawable.wldr, R.drawable.qslt,
			R.drawable.sygj, R.drawable.yylft, R.drawable.bjtx,
			R.drawable.ydtd, R.drawable.txsy, R.drawable.xtgj, R.drawable.shzs,
			R.drawable.klxx, R.drawable.bzzt, R.drawable.other };

	private int[] gameicons = new int[] { R.drawable.jssc, R.drawable.yzxx,
			R.drawable.dzby, R.drawable.qptd, R.drawable.cljy, R.drawable.tyjj,
			R.drawable.sjxl, R.drawable.scmx, R.drawable.wywjx,
			R.drawable.mnyx, R.drawable.qtyx };

	private String type = "";
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	/**
	 * mDatas is cast without a check, so it must be a List<SearchAppCategory> when whichone is
	 * "zhuanti" and a List<TCateMap> otherwise. Only the matching list field is set and the other
	 * stays null, so getCount and getView depend on type still naming that list.
	 */
	public TopicsAdapter(Context context, Object mDatas,
			SearchProgressEvent searchProgressEvent, String whichone) {
		super();
		this.context = context;
		if ("zhuanti".equals(whichone))
			this.datas = (List<SearchAppCategory>) mDatas;
		else
			this.categoryDatas = (List<TCateMap>) mDatas;

		this.searchProgressEvent = searchProgressEvent;
		this.type = whichone;
		factory = LayoutInflater.from(context);
		lazyAutoComplete = new LazyAutoComplete();
		preferences = context.getSharedPreferences("bar", Context.MODE_PRIVATE);
	}

	/**
	 * Any type other than "zhuanti" reads categoryDatas here.
	 */
	public int getCount() {
		int size = 0;
		if ("zhuanti".equals(type))
			size = datas.size();
		else
			size = categoryDatas.size();

		return size;
	}

	/**
	 * Returns the position itself, not the data item, so callers get the index boxed as an
	 * Integer.
	 */
	public Object getItem(int i) {
		return i;
	}

	public long getItemId(int i) {
		return i;
	}

	public class TopicsViewHolder {
		ImageView topics_icon;
		TextView topics_name;
		RelativeLayout topics_item;
		ImageView sprerateline;
		TextView description;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int icon = 0;
		String category = "";
		TopicsViewHolder topicsViewHolder = null;
		GetWhichIcon getFromWhichIcon = new GetWhichIcon(context);
		int drawableid = 0;
		if (convertView == null) {
			topicsViewHolder = new TopicsViewHolder();
			convertView = factory.inflate(R.layout.topics_item, null);
			topicsViewHolder.topics_icon = (ImageView) convertView
					.findViewById(R.id.topics_icon);
			topicsViewHolder.topics_name = (TextView) convertView
					.findViewById(R.id.topics_name);
			topicsViewHolder.topics_item = (RelativeLayout) convertView
					.findViewById(R.id.topics_item);
			topicsViewHolder.sprerateline = (ImageView) convertView
					.findViewById(R.id.seperate_line);
			topicsViewHolder.description = (TextView) convertView
					.findViewById(R.id.topicsdescription);
			convertView.setTag(topicsViewHolder);
		} else {
			topicsViewHolder = (TopicsViewHolder) convertView.getTag();
		}

		String description = "";
		String picname = "";

		if ("zhuanti".equals(type)) {
			icon = zhuantiicons[position];
			category = datas.get(position).getVcCategoryLevel1();
			description = datas.get(position).getVcDesc();
			picname = datas.get(position).getVcIconName();
			topicsViewHolder.description.setText(description);
			// Every icon name except these four gets a top padding of 9 px; these four get none.
			if (!("bzzj".equals(picname)) && !("zsnews".equals(picname))
					&& !("sjaqzj".equals(picname))
					&& !("waitfor".equals(picname)))
				topicsViewHolder.topics_name.setPadding(0, 9, 0, 0);
			else
				topicsViewHolder.topics_name.setPadding(0, 0, 0, 0);
			// The row's icon comes from the item's icon name, resolved by GetWhichIcon.
			drawableid = getFromWhichIcon.getWhichIcon(picname);
		}

		if ("game".equals(type)) {
			icon = gameicons[position];
			category = categoryDatas.get(position).getVcCategoryLevel2();
			picname = categoryDatas.get(position).getVcIconName();
			description = categoryDatas.get(position).getVcCategoryDesc();

			topicsViewHolder.description.setText(description);
			// Game and soft rows always get a 10 px top padding on the name, against 9 or 0 for
			// "zhuanti" rows.
			topicsViewHolder.topics_name.setPadding(0, 10, 0, 0);
			drawableid = getFromWhichIcon.getWhichIcon(picname);
		}
		if ("soft".equals(type)) {
			icon = softicons[position];
			category = categoryDatas.get(position).getVcCategoryLevel2();
			picname = categoryDatas.get(position).getVcIconName();
			description = categoryDatas.get(position).getVcCategoryDesc();

			topicsViewHolder.description.setText(description);
			topicsViewHolder.topics_name.setPadding(0, 10, 0, 0);
			drawableid = getFromWhichIcon.getWhichIcon(picname);
		}

		topicsViewHolder.topics_name.setText(category);
		// The listener is replaced on every call because it captures position; otherwise a
		// recycled row would open the item it showed before.
		topicsViewHolder.topics_item
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {

						if ("zhuanti".equals(type)) {
							// Only "zhuanti" taps check connectivity. When offline, a toast is
							// shown and neither the preference marker nor a load happens.
							if (!NetStateJudge.getInstance().NetState(context)) {
								Toast.makeText(context, R.string.outline,
										Toast.LENGTH_SHORT).show();
							} else {
								commitTopicitem("zhuantitopics");
								lazyAutoComplete.loadTopicsApp(datas.get(position).getNAppCategoryId(),
												searchProgressEvent);
							}
						}

						if ("game".equals(type)) {
							commitTopicitem("game");
							// Game and soft taps skip the connectivity check. They pass the row
							// position, a fixed category label and the item's level-2 category
							// name.
							lazyAutoComplete.loadSoftorGameTopicsApp(position,
									"游戏", categoryDatas.get(position)
											.getVcCategoryLevel2(),
									searchProgressEvent);
						}

						if ("soft".equals(type)) {
							commitTopicitem("soft");
							lazyAutoComplete.loadSoftorGameTopicsApp(position,
									"软件", categoryDatas.get(position)
											.getVcCategoryLevel2(),
									searchProgressEvent);
						}

					}
				});
		// Even positions get green row and separator backgrounds and odd positions get white ones,
		// so positions 0, 1 and 2 give green, white, green.
		if (position % 2 == 0) {
			topicsViewHolder.topics_item
					.setBackgroundResource(R.drawable.list_background_green);
			topicsViewHolder.sprerateline
					.setBackgroundResource(R.drawable.listline_background_green);
		} else {
			topicsViewHolder.topics_item
					.setBackgroundResource(R.drawable.list_background_white);
			topicsViewHolder.sprerateline
					.setBackgroundResource(R.drawable.listline_background_white);
		}
		// When drawableid is 0, as for an unknown type, setBackgroundResource clears the icon
		// background.
		topicsViewHolder.topics_icon.setBackgroundResource(drawableid);
		return convertView;
	}

	/**
	 * Writes three keys in one synchronous commit: the tapped list kind, "istopics" as "yes", and
	 * isSoftorGame as true for every kind, including "zhuantitopics".
	 */
	private void commitTopicitem(String whichone) {
		editor = preferences.edit();
		editor.putString("whichone", whichone);
		editor.putString("istopics", "yes");
		editor.putBoolean("isSoftorGame", true);
		editor.commit();
	}

}
