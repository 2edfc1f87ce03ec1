/*
 * Lists pickup routes on the home screen from the same MyrouteMod records and item fields as the
 * route list, plus a call button and a verified badge. getView inflates through the HomeFragment's
 * activity and loads the first company photo with memory and disk caching. It shows the call
 * button only when BaseApplication.isVip is true, tagging it with the row position and sending its
 * clicks to the fragment. The badge appears only when authentication is "1".
 */
package com.belrimex.logistics.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrimex.application.BaseApplication;
import com.belrimex.base.BaseAppAdapter;
import com.belrimex.logistics.app.R;
import com.belrimex.logistics.bean.ApiConfig;
import com.belrimex.logistics.bean.MyrouteMod;
import com.belrimex.logistics.fragment.HomeFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页 提货热线
 */
public class PickrouteAdapter extends BaseAppAdapter {

	private List<MyrouteMod> listData = null;
	/**
	 * Provides both the Context for inflation, through getActivity, and the click listener for the
	 * call buttons.
	 */
	private HomeFragment home;
	public PickrouteAdapter(HomeFragment home) {
		super();
		this.home=home;
		listData = new ArrayList<MyrouteMod>();
	}

	public void refresh(List<MyrouteMod> listData) {
		// Null input leaves the old data displayed.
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
		// Returns the index, the same value the call button carries as its tag.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// getActivity() returns null when the fragment is not attached, so rows can only be
			// built while it is attached.
			convertView = LayoutInflater.from(home.getActivity()).inflate(R.layout.item_listview_myroute2, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyrouteMod moder = listData.get(position);
		holder.myroute_item_tv_companyname.setText(moder.getHaulway_companyname());//公司名称
		holder.myroute_item_tv_fromto.setText(moder.getHaulway_start()+"——"+moder.getHaulway_end());//路线
		holder.myroute_item_tv_weight.setText("重量(吨)："+moder.getHaulway_weight());//重量
		holder.myroute_item_tv_cube.setText("立方(m³)："+moder.getHaulway_cube());//立方
		holder.myroute_item_tv_scan.setText("浏览次数:"+moder.getHaulway_browse_total());//浏览次数
		holder.myroute_item_tv_tel.setText("电话次数:"+moder.getHaulway_tel_total());//电话次数
		// 加载公司图片
		String[] pics = moder.getList_photo();
		if(pics!=null && pics.length>0){
			// Options are rebuilt for each row that has a photo; IN_SAMPLE_INT shrinks by a
			// whole-number factor, and RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	        ImageLoader.getInstance().displayImage(ApiConfig.urlPic+pics[0], holder.myroute_item_iv_head,options);
		}else{
			// Reset to the default so a recycled row does not keep an older photo.
			holder.myroute_item_iv_head.setImageResource(R.drawable.pic_default);
		}
		if(BaseApplication.isVip){
			// Stores the position, not the record, so the handler receives an Integer index rather
			// than a MyrouteMod.
			holder.myroute_item_tv_call.setTag(position);
			holder.myroute_item_tv_call.setVisibility(View.VISIBLE);
			holder.myroute_item_tv_call.setOnClickListener(home);
		}else{
			// Both branches set visibility because the row view is reused across positions.
			holder.myroute_item_tv_call.setVisibility(View.GONE);
		}
		if("1".equals(moder.getAuthentication())){//该用户已认证
			holder.myroute_item_tv_rz.setVisibility(View.VISIBLE);
		}else{
			// Hidden in the else branch so a recycled row from a verified user loses the badge.
			holder.myroute_item_tv_rz.setVisibility(View.GONE);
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
		/**
		 * Both are cast to ImageView, so the layout ids they are found by must point to image
		 * views or the casts throw.
		 */
		ImageView myroute_item_tv_call;
		ImageView myroute_item_tv_rz;
		ViewHolder(View convertView) {
			myroute_item_tv_companyname = (TextView)convertView.findViewById(R.id.myroute_item_tv_companyname);
			myroute_item_tv_fromto = (TextView)convertView.findViewById(R.id.myroute_item_tv_fromto);
			myroute_item_tv_weight = (TextView)convertView.findViewById(R.id.myroute_item_tv_weight);
			myroute_item_tv_cube = (TextView)convertView.findViewById(R.id.myroute_item_tv_cube);
			myroute_item_tv_scan = (TextView)convertView.findViewById(R.id.myroute_item_tv_scan);
			myroute_item_tv_tel = (TextView)convertView.findViewById(R.id.myroute_item_tv_tel);
			myroute_item_iv_head = (ImageView) convertView.findViewById(R.id.myroute_item_iv_head);
			myroute_item_tv_call = (ImageView) convertView.findViewById(R.id.myroute_item_tv_call);// 电话
			myroute_item_tv_rz = (ImageView) convertView.findViewById(R.id.myroute_item_tv_rz);// 认证
		}
	}
}
