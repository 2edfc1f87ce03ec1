/*
 * Binds order rows (MyorderMod) into recycled list items: refresh swaps the data, and getView
 * fills order number, a state label, goods, weight, volume and destination. The state label comes
 * from MyorderFragment.ORDERSTATE, looked up by the demand type. Each row's detail view holds its
 * record as a tag and sends clicks to the Activity passed to the constructor.
 */
package com.belrimex.logistics.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrimex.base.BaseAppAdapter;
import com.belrimex.logistics.app.R;
import com.belrimex.logistics.bean.MyorderMod;
import com.belrimex.logistics.fragment.MyorderFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单
 */
public class MyorderAdapter extends BaseAppAdapter {

	private List<MyorderMod> listData = null;
	/**
	 * Stored as an Activity but cast to View.OnClickListener in getView, so the activity passed in
	 * must implement that interface or the cast throws ClassCastException.
	 */
	private Activity myorder;
	public MyorderAdapter(Activity myorder) {
		super();
		this.myorder=myorder;
		listData = new ArrayList<MyorderMod>();
	}

	public void refresh(List<MyorderMod> listData) {
		// Null input is ignored and the earlier list stays.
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
		// Returns the position rather than the order record.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflate once per row view, then reuse the holder kept in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(_context).inflate(R.layout.item_listview_myorder, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyorderMod moder = listData.get(position);
		holder.myorder_item_tv_bidding.setText("订单号："+moder.getDemand_id());//订单号
		// The shown state depends only on the demand type's entry in that shared table.
		holder.myorder_item_tv_state.setText(MyorderFragment.ORDERSTATE.get(moder.getDemand_type()));//订单状态

        // Set on every bind with the same colour whatever the state is.
        holder.myorder_item_tv_state.setTextColor(_context.getResources().getColor(R.color.green));
		holder.myorder_item_tv_goods.setText("货物名称："+moder.getDemand_name());//货品名称
		holder.myorder_item_tv_weight.setText("货物重量："+moder.getDemand_weight()+"吨");//重量
		holder.myorder_item_tv_cube.setText("货物立方："+moder.getDemand_cube()+"立方米");//立方
		holder.myorder_item_tv_daddr.setText(moder.getDemand_destination());//目的地
        
		// Rebound on every call so a recycled view never hands the listener another row's order.
		holder.myorder_item_tv_detail.setTag(moder);
		holder.myorder_item_tv_detail.setOnClickListener((View.OnClickListener) myorder);
		return convertView;
	}

	private class ViewHolder {
		TextView myorder_item_tv_bidding;//订单号
		TextView myorder_item_tv_state;//订单状态
		TextView myorder_item_tv_goods;//货物名称
		TextView myorder_item_tv_weight;//重量
		TextView myorder_item_tv_cube;//立方
		TextView myorder_item_tv_daddr;//目的地
		TextView myorder_item_tv_detail;//货单详情
		ViewHolder(View convertView) {
			myorder_item_tv_bidding = (TextView)convertView.findViewById(R.id.myorder_item_tv_bidding);
			myorder_item_tv_state = (TextView)convertView.findViewById(R.id.myorder_item_tv_state);
			myorder_item_tv_goods = (TextView)convertView.findViewById(R.id.myorder_item_tv_goods);
			myorder_item_tv_weight = (TextView)convertView.findViewById(R.id.myorder_item_tv_weight);
			myorder_item_tv_cube = (TextView)convertView.findViewById(R.id.myorder_item_tv_cube);
			myorder_item_tv_daddr = (TextView)convertView.findViewById(R.id.myorder_item_tv_daddr);
			myorder_item_tv_detail = (TextView)convertView.findViewById(R.id.myorder_item_tv_detail);
		}
	}
}
