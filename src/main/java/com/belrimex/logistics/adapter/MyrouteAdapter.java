/*
 * Shows route listings (MyrouteMod) with company name, start–end route, weight, volume, view and
 * call counts, and a company picture. refresh replaces the list, and getView binds each record
 * into a recycled row. The picture is the first photo path appended to ApiConfig.urlPic and loaded
 * by the shared ImageLoader, or a default drawable when there are no photos. The Context passed to
 * the constructor is the one used for inflation.
 */
package com.belrimex.logistics.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrimex.base.BaseAppAdapter;
import com.belrimex.logistics.app.R;
import com.belrimex.logistics.bean.ApiConfig;
import com.belrimex.logistics.bean.MyrouteMod;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MyrouteAdapter extends BaseAppAdapter {

	private List<MyrouteMod> listData = null;
	public MyrouteAdapter(Context context) {
		super();
		// Stored in the inherited _context field, which getView uses to obtain a LayoutInflater.
		_context = context;
		listData = new ArrayList<MyrouteMod>();
	}

	public void refresh(List<MyrouteMod> listData) {
		// A null list is skipped, so the current rows remain.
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
		// Returns the index, not the route record.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Holder pattern: the seven child lookups happen only once per inflated view.
		if (convertView == null) {
			convertView = LayoutInflater.from(_context).inflate(R.layout.item_listview_myroute, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyrouteMod moder = listData.get(position);
		holder.myroute_item_tv_companyname.setText(moder.getHaulway_companyname());//公司名称
		// Start and end are joined by a double dash, e.g. A——B.
		holder.myroute_item_tv_fromto.setText(moder.getHaulway_start()+"——"+moder.getHaulway_end());//路线
		holder.myroute_item_tv_weight.setText("重量(吨)："+moder.getHaulway_weight());//重量
		holder.myroute_item_tv_cube.setText("立方(m³)："+moder.getHaulway_cube());//立方
		holder.myroute_item_tv_scan.setText("浏览次数:"+moder.getHaulway_browse_total());//浏览次数
		holder.myroute_item_tv_tel.setText("电话次数:"+moder.getHaulway_tel_total());//电话次数
		String[] pics = moder.getList_photo();
		// Only the first photo is used; with pics = {"a.jpg","b.jpg"} the loaded URL is urlPic +
		// "a.jpg".
		if (pics!=null && pics.length>0) {//加载公司图片
			ImageLoader.getInstance().displayImage(ApiConfig.urlPic+pics[0], holder.myroute_item_iv_head);
		}else{
			// Setting the default explicitly replaces whatever image a recycled row showed before.
			holder.myroute_item_iv_head.setImageResource(R.drawable.pic_default);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView myroute_item_tv_companyname;//公司名称
		TextView myroute_item_tv_fromto;//路线
		TextView myroute_item_tv_weight;//重量
		TextView myroute_item_tv_cube;//立方
		TextView myroute_item_tv_scan;//浏览次数
		TextView myroute_item_tv_tel;//电话次数
		ImageView myroute_item_iv_head;
		ViewHolder(View convertView) {
			myroute_item_tv_companyname = (TextView)convertView.findViewById(R.id.myroute_item_tv_companyname);
			myroute_item_tv_fromto = (TextView)convertView.findViewById(R.id.myroute_item_tv_fromto);
			myroute_item_tv_weight = (TextView)convertView.findViewById(R.id.myroute_item_tv_weight);
			myroute_item_tv_cube = (TextView)convertView.findViewById(R.id.myroute_item_tv_cube);
			myroute_item_tv_scan = (TextView)convertView.findViewById(R.id.myroute_item_tv_scan);
			myroute_item_tv_tel = (TextView)convertView.findViewById(R.id.myroute_item_tv_tel);
			myroute_item_iv_head = (ImageView) convertView.findViewById(R.id.myroute_item_iv_head);
		}
	}
}
