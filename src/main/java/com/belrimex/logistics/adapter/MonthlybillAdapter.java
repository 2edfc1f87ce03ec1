/*
 * Lists monthly-billing customers by company name. refresh swaps the backing list, and getView
 * reuses row views through the ViewHolder kept in each row's tag.
 */
package com.belrimex.logistics.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrimex.base.BaseAppAdapter;
import com.belrimex.logistics.app.R;
import com.belrimex.logistics.bean.MonthlybillMod;

import java.util.ArrayList;
import java.util.List;

/**
 * 月结账单：月结客户列表
 */
public class MonthlybillAdapter extends BaseAppAdapter {

	private List<MonthlybillMod> listData = null;

	public MonthlybillAdapter(Context context) {
		super();
		// Rows inflate from the given context instead of the application.
		_context = context;
		// Starts empty so that getCount returns 0 before the first refresh.
		listData = new ArrayList<MonthlybillMod>();
	}

	/**
	 * A null list leaves the rows unchanged. A non-null one replaces them without a copy.
	 */
	public void refresh(List<MonthlybillMod> listData) {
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
			// Inflated against parent without attaching, so the row gets ListView layout params.
			convertView = LayoutInflater.from(_context).inflate(R.layout.item_listview_monthlybill, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			// Every row view is inflated in the branch above, so its tag is always a ViewHolder.
			holder = (ViewHolder) convertView.getTag();
		}
		// ListView only asks for positions below getCount, so position indexes listData directly.
		MonthlybillMod moder = listData.get(position);
		holder.monthlybill_item_tv_companyname.setText(moder.getCompany_name());//客户公司名称
		return convertView;
	}

	private class ViewHolder {
		TextView monthlybill_item_tv_companyname;//客户公司名称
		ViewHolder(View convertView) {
			monthlybill_item_tv_companyname = (TextView) convertView.findViewById(R.id.monthlybill_item_tv_companyname);
		}
	}
}
