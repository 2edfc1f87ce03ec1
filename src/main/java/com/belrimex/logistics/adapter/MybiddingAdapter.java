/*
 * Binds the user's bids (MybiddingMod) to list rows: refresh replaces the backing list and
 * redraws, and getView fills each recycled row through a ViewHolder with shipper, bid number,
 * goods, weight, volume and destination. Price and bid time appear only for demand type "0". Each
 * row's detail view carries its record as a tag and sends clicks to the fragment given to the
 * constructor, which is the click listener for every row.
 */
package com.belrimex.logistics.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrimex.base.BaseAppAdapter;
import com.belrimex.logistics.app.R;
import com.belrimex.logistics.bean.MybiddingMod;
import com.belrimex.logistics.fragment.MybiddingFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的竞标
 */
public class MybiddingAdapter extends BaseAppAdapter {

	private List<MybiddingMod> listData = null;
	/**
	 * Receives every detail click; because setOnClickListener accepts it, the fragment implements
	 * View.OnClickListener.
	 */
	private MybiddingFragment mybidding;
	public MybiddingAdapter(MybiddingFragment mybidding) {
		super();
		this.mybidding=mybidding;
		listData = new ArrayList<MybiddingMod>();
	}

	public void refresh(List<MybiddingMod> listData) {
		// Null input is skipped, leaving the old rows in place.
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
		// Returns the position itself, not the bid record.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflate only when nothing is recycled, otherwise reuse the holder from the tag; every
		// field below is therefore set on every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(_context).inflate(R.layout.item_listview_mybidding, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		MybiddingMod moder = listData.get(position);
		holder.mybidding_item_tv_shipper.setText("货主："+moder.getUser_truename());//货主
		holder.mybidding_item_tv_bidding.setText("标单号："+moder.getDemand_id());//标单号
		holder.mybidding_item_tv_goods.setText("货物名称："+moder.getDemand_name());//货品名称
		holder.mybidding_item_tv_weight.setText("货物重量："+moder.getDemand_weight()+"吨");//重量
		holder.mybidding_item_tv_cube.setText("货物立方："+moder.getDemand_cube()+"立方米");//立方
		holder.mybidding_item_tv_daddr.setText(moder.getDemand_destination());//目的地
        
		// 价格和投标时间只在类型为 "0" 时显示
		if ("0".equals(moder.getDemand_type())) {
			// Both branches set visibility because a recycled row may come from a row of the other
			// type.
			holder.mybidding_item_tv_price.setVisibility(View.VISIBLE);
			// Removes ".00" wherever it occurs in the price text, so "1500.00" becomes "1500"
			// while "1500.50" is left as is.
			holder.mybidding_item_tv_price.setText("中标价格："+moder.getChosenprice().replace(".00","")+"元");//中标价格
			holder.mybidding_item_tv_time.setVisibility(View.VISIBLE);
			holder.mybidding_item_tv_time.setText("投标时间："+moder.getBidtime());//投标时间
		}else {
			holder.mybidding_item_tv_price.setVisibility(View.GONE);
			holder.mybidding_item_tv_time.setVisibility(View.GONE);
		}
		// The click handler reads the bid from this tag; it is rebound each time because the view
		// may now belong to a different position.
		holder.mybidding_item_tv_detail.setTag(moder);
		holder.mybidding_item_tv_detail.setOnClickListener(mybidding);
		return convertView;
	}

	private class ViewHolder {
		TextView mybidding_item_tv_shipper;//货主
		TextView mybidding_item_tv_bidding;//标单号
		TextView mybidding_item_tv_goods;//货物名称
		TextView mybidding_item_tv_weight;//重量
		TextView mybidding_item_tv_cube;//立方
		TextView mybidding_item_tv_daddr;//目的地
		TextView mybidding_item_tv_detail;//货单详情
		TextView mybidding_item_tv_price;//中标价格
		TextView mybidding_item_tv_time;//投标时间
		ViewHolder(View convertView) {
			mybidding_item_tv_shipper = (TextView)convertView.findViewById(R.id.mybidding_item_tv_shipper);
			mybidding_item_tv_bidding = (TextView)convertView.findViewById(R.id.mybidding_item_tv_bidding);
			mybidding_item_tv_goods = (TextView)convertView.findViewById(R.id.mybidding_item_tv_goods);
			mybidding_item_tv_weight = (TextView)convertView.findViewById(R.id.mybidding_item_tv_weight);
			mybidding_item_tv_cube = (TextView)convertView.findViewById(R.id.mybidding_item_tv_cube);
			mybidding_item_tv_daddr = (TextView)convertView.findViewById(R.id.mybidding_item_tv_daddr);
			mybidding_item_tv_detail = (TextView)convertView.findViewById(R.id.mybidding_item_tv_detail);
			mybidding_item_tv_price = (TextView)convertView.findViewById(R.id.mybidding_item_tv_price);
			mybidding_item_tv_time = (TextView)convertView.findViewById(R.id.mybidding_item_tv_time);
		}
	}
}
