/*
 * Binds user ratings to rows of the givepointitem layout, each showing the mark's description, its
 * time formatted by DateUtil and its score as stars. Recycled rows are reused through a holder
 * kept in the view's plain tag.
 */
package com.mirazo.appsearch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mirazo.appsearch.R;
import com.mirazo.appsearch.bean.pojo.UserMark;
import com.mirazo.appsearch.util.DateUtil;

import java.util.List;

public class GivePointAdapter extends BaseAdapter {
	List<UserMark> datas = null;
	private ListView listView = null;
	private LayoutInflater factory;
	Context context;

	public GivePointAdapter(Context context, List<UserMark> datas,
			ListView listView) {
		this.context = context;
		this.datas = datas;
		this.listView = listView;
		factory = LayoutInflater.from(context);
	}

	public int getCount() {
		// One row per UserMark; the list is held by reference, so changes show after
		// notifyDataSetChanged.
		return datas.size();
	}

	public Object getItem(int position) {
		// Returns the position, not the UserMark.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		UserMark usermark = datas.get(position);
		GivePointViewHolder holder;
		if (convertView == null) {
			holder = new GivePointViewHolder();
			convertView = factory.inflate(R.layout.givepointitem, null);
			holder.givapoint_des = (TextView) convertView
					.findViewById(R.id.givepoint_des);
			holder.comment_time_tv = (TextView) convertView
					.findViewById(R.id.comment_time_tv);
			holder.rbstar = (RatingBar) convertView
					.findViewById(R.id.appinfo_rating_bar);
			// The holder goes in the plain tag, with no resource-id key.
			convertView.setTag(holder);
		} else {
			holder = (GivePointViewHolder) convertView.getTag();
		}

		// An empty description clears what a reused row showed. A null description throws on
		// toString().
		if (usermark.getDMarkDesc().toString().length() != 0) {
			holder.givapoint_des.setText(usermark.getDMarkDesc());
		} else {
			holder.givapoint_des.setText("");
		}
		// The time text is set only when the mark value is non-empty, and it is formatted by
		// DateUtil.getDateTime.
		if (usermark.getDMark().toString().length() != 0) {
			
			 DateUtil dateUtil=new  DateUtil();
			holder.comment_time_tv.setText(dateUtil.getDateTime(usermark.getDMark()));
		}
		if (String.valueOf(usermark.getFScore()).length() != 0) {
			// The score is passed to setRating as the number of stars.
			holder.rbstar.setRating(usermark.getFScore());
		}
		return convertView;
	}

	public class GivePointViewHolder {

		TextView givapoint_des;
		TextView comment_time_tv;
		RatingBar rbstar;
	}

}
