/*
 * Fills bill-detail list rows from BiddingMod records: refresh swaps in a new list and redraws,
 * getCount reports its size, and getView binds one record to a recycled row through a ViewHolder.
 * Each row shows the demand creation time cut down to a date, the chosen price in yuan, and a
 * one-line goods and route summary.
 */
package com.belrimex.logistics.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrimex.base.BaseAppAdapter;
import com.belrimex.logistics.app.R;
import com.belrimex.logistics.bean.BiddingMod;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BilldetailAdapter extends BaseAppAdapter {

	private List<BiddingMod> listData = null;
	/**
	 * The creation-time string must follow this pattern exactly for parse to succeed.
	 */
	private DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());

	public BilldetailAdapter() {
		super();
		listData = new ArrayList<BiddingMod>();
	}

	public void refresh(List<BiddingMod> listData) {
		// A null list is ignored, so the previous rows keep showing.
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
		// Returns the position itself, not the BiddingMod at that position.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up only once per inflated view; a recycled view brings its holder
		// back through the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(_context).inflate(R.layout.item_listview_billdetail, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		BiddingMod moder = listData.get(position);
		Date date = null;
		try {
			date = df.parse(moder.getDemand_createtime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// %tF renders the parsed date as yyyy-MM-dd and %n appends a line separator; if parsing
		// failed, date stays null and the formatter prints the word null.
		holder.billdetail_item_iv_date.setText(String.format("%tF%n",date));
		holder.billdetail_item_iv_income.setText(moder.getChosenprice()+"元");//收入 接单金额
		// Weight in tonnes, goods name and origin run together with no separator, then 至 and the
		// destination.
		holder.billdetail_item_iv_detail.setText(moder.getDemand_weight()+"吨"+moder.getDemand_name()+moder.getDemand_addr()+"至"+moder.getDemand_destination());//货品详情

		return convertView;
	}

	private class ViewHolder {
		TextView billdetail_item_iv_date;//日期
		TextView billdetail_item_iv_income;//收入
		TextView billdetail_item_iv_detail;//货品详情
		ViewHolder(View convertView) {
			billdetail_item_iv_date = (TextView)convertView.findViewById(R.id.billdetail_item_iv_date);
			billdetail_item_iv_income = (TextView)convertView.findViewById(R.id.billdetail_item_iv_income);
			billdetail_item_iv_detail = (TextView)convertView.findViewById(R.id.billdetail_item_iv_detail);
		}
	}
}
