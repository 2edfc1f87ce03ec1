/*
 * Shows route messages, one per row. The list is typed as a wildcard of MessageMod, so a subclass
 * such as PickroutedetailAdapter can refresh with MsgInfo lists without copying them. refresh
 * swaps the list, and getView fills a reused row through the ViewHolder kept in its tag.
 */
package com.belrimex.logistics.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrimex.base.BaseAppAdapter;
import com.belrimex.logistics.app.R;
import com.belrimex.logistics.bean.MessageMod;

import java.util.ArrayList;
import java.util.List;

/**
 * 路线留言：留言人、时间、内容
 */
public class MessageAdapter extends BaseAppAdapter {

	private List<? extends MessageMod> listData = null;

	public MessageAdapter(Context context) {
		super();
		// Rows inflate from the given context instead of the application set in the base
		// constructor.
		_context = context;
		// Starts empty so that getCount returns 0 before the first refresh.
		listData = new ArrayList<MessageMod>();
	}

	/**
	 * A null list leaves the rows unchanged. A non-null one replaces them without a copy.
	 */
	public void refresh(List<? extends MessageMod> listData) {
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
			convertView = LayoutInflater.from(_context).inflate(R.layout.item_listview_message, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			// A reused row already has its holder, so only the text is reset below. All three
			// fields are set on every bind, so no value left over from another message remains.
			holder = (ViewHolder) convertView.getTag();
		}
		MessageMod moder = listData.get(position);
		holder.message_item_tv_name.setText(moder.getMsg_name());//留言人
		holder.message_item_tv_time.setText(moder.getMsg_createtime());//时间
		holder.message_item_tv_content.setText(moder.getMsg_content());//内容
		return convertView;
	}

	private class ViewHolder {
		TextView message_item_tv_name;//留言人
		TextView message_item_tv_time;//时间
		TextView message_item_tv_content;//内容
		ViewHolder(View convertView) {
			message_item_tv_name = (TextView) convertView.findViewById(R.id.message_item_tv_name);
			message_item_tv_time = (TextView) convertView.findViewById(R.id.message_item_tv_time);
			message_item_tv_content = (TextView) convertView.findViewById(R.id.message_item_tv_content);
		}
	}
}
