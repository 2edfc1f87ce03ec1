/*
 * Shows location records, one per row. refresh swaps in the list, and getCount and getView read
 * it. Each row view carries a ViewHolder in its tag, so reused rows skip the findViewById lookups.
 */
package com.belrimex.logistics.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrimex.base.BaseAppAdapter;
import com.belrimex.logistics.app.R;
import com.belrimex.logistics.bean.LocationMod;

import java.util.ArrayList;
import java.util.List;

/**
 * 位置更新记录：位置、时间
 */
public class LocationupdateAdapter extends BaseAppAdapter {

	private List<LocationMod> listData = null;

	public LocationupdateAdapter(Context context) {
		super();
		// Replaces the application context set by the base constructor, so rows inflate from the
		// context passed in rather than from the application.
		_context = context;
		// Starts empty so that getCount returns 0 before the first refresh instead of failing on
		// null.
		listData = new ArrayList<LocationMod>();
	}

	/**
	 * A null list leaves the rows unchanged. A non-null one replaces them without a copy.
	 */
	public void refresh(List<LocationMod> listData) {
		if (listData != null) {
			this.listData = listData;
			this.notifyDataSetChanged();
		}
	}

	public long getItemId(int position) {
		return position;
	}

	public int getCount() {
		return listData.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Passing parent with false gives the row the parent's layout params without attaching
			// it; ListView attaches the row itself.
			convertView = LayoutInflater.from(_context).inflate(R.layout.item_listview_location, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LocationMod moder = listData.get(position);
		holder.location_item_tv_info.setText(moder.getPosition_info());//位置
		holder.location_item_tv_time.setText(moder.getPosition_time());//时间
		return convertView;
	}

	private class ViewHolder {
		TextView location_item_tv_info;//位置
		TextView location_item_tv_time;//时间
		ViewHolder(View convertView) {
			location_item_tv_info = (TextView) convertView.findViewById(R.id.location_item_tv_info);
			location_item_tv_time = (TextView) convertView.findViewById(R.id.location_item_tv_time);
		}
	}
}
