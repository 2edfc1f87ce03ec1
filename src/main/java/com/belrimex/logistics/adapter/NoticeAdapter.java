/*
 * Lists notices and wires each row's delete button to the OnDeleteListioner, passing the row's
 * position. The button starts hidden in every bound row. DelSlideListView finds it by id and shows
 * it after a slide, and onDelete receives the position of the row that was tapped. Type codes
 * become labels through NoticeActivity.NOTICESTATE.
 */
package com.belrimex.logistics.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belrimex.base.BaseAppAdapter;
import com.belrimex.delslide.OnDeleteListioner;
import com.belrimex.logistics.app.NoticeActivity;
import com.belrimex.logistics.app.R;
import com.belrimex.logistics.bean.NoticeMod;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的通知：类型、标题、内容、时间，右侧删除按钮在侧滑后才显示
 */
public class NoticeAdapter extends BaseAppAdapter {

	private List<NoticeMod> listData = null;
	/**
	 * Null until setOnDeleteListioner is called; while it is null, taps on the button do nothing.
	 */
	private OnDeleteListioner onDeleteListioner;

	public NoticeAdapter(Context context) {
		super();
		// Rows inflate from the given context instead of the application.
		_context = context;
		// Starts empty so that getCount returns 0 before the first refresh.
		listData = new ArrayList<NoticeMod>();
	}

	public void setOnDeleteListioner(OnDeleteListioner onDeleteListioner) {
		this.onDeleteListioner = onDeleteListioner;
	}

	/**
	 * A null list leaves the rows unchanged. A non-null one replaces them without a copy.
	 */
	public void refresh(List<NoticeMod> listData) {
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

	/**
	 * position is final because the click listener below captures it.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(_context).inflate(R.layout.item_listview_notice, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NoticeMod moder = listData.get(position);
		// Unknown type codes show no label.
		String type = NoticeActivity.NOTICESTATE.get(moder.getNotice_type());
		holder.notice_item_tv_type.setText(type == null ? "" : type);//类型
		holder.notice_item_tv_title.setText(moder.getNotice_title());//标题
		holder.notice_item_tv_content.setText(moder.getNotice_content());//内容
		holder.notice_item_tv_time.setText(moder.getNotice_createtime());//时间
		// A reused row must not keep the button a slide opened on another row.
		holder.item_notice_btn_delete.setVisibility(View.GONE);
		// A new listener is set on every bind, so a reused row reports its current position, not
		// the one it was first built for.
		holder.item_notice_btn_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onDeleteListioner != null) {
					onDeleteListioner.onDelete(position);
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		TextView notice_item_tv_type;//类型
		TextView notice_item_tv_title;//标题
		TextView notice_item_tv_content;//内容
		TextView notice_item_tv_time;//时间
		Button item_notice_btn_delete;//删除
		ViewHolder(View convertView) {
			notice_item_tv_type = (TextView) convertView.findViewById(R.id.notice_item_tv_type);
			notice_item_tv_title = (TextView) convertView.findViewById(R.id.notice_item_tv_title);
			notice_item_tv_content = (TextView) convertView.findViewById(R.id.notice_item_tv_content);
			notice_item_tv_time = (TextView) convertView.findViewById(R.id.notice_item_tv_time);
			// Found by the same id that DelSlideListView looks up, so the slide and the click act
			// on one button.
			item_notice_btn_delete = (Button) convertView.findViewById(R.id.item_notice_btn_delete);
		}
	}
}
