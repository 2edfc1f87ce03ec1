/*
 * Reads a MyorderMod from the intent, picks its start or end coordinates, and hands them to
 * whatever app handles a geo URI.
 */
package com.belrimex.logistics.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.belrimex.base.BaseActivity;
import com.belrimex.logistics.bean.MyorderMod;
import com.belrimex.ui.CustomToast;

/**
 * 导航：把订单起点（isToEnd=false）或终点（isToEnd=true）交给手机上的地图应用，然后关闭
 */
public class MapMainActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyorderMod myorderMod = (MyorderMod) getIntent().getSerializableExtra("myorderMod");
		boolean isToEnd = getIntent().getBooleanExtra("isToEnd", false);
		String log;
		String lat;
		String addr;
		if (isToEnd) {
			log = myorderMod.getDestination_log();
			lat = myorderMod.getDestination_lat();
			addr = myorderMod.getDemand_destination();
		} else {
			log = myorderMod.getAddr_log();
			lat = myorderMod.getAddr_lat();
			addr = myorderMod.getDemand_addr();
		}
		double longitude;
		double latitude;
		try {
			// trim removes stray spaces. Text that is not a number makes parseDouble throw, which
			// ends the screen with a toast.
			longitude = Double.parseDouble(log.trim());
			latitude = Double.parseDouble(lat.trim());
		} catch (NumberFormatException e) {
			CustomToast.show("经纬度有误，不能导航");
			finish();
			return;
		}
		// geo URIs put latitude first: latitude 31.2 and longitude 121.5 give
		// geo:31.2,121.5?q=31.2,121.5(addr), with the encoded address as the label.
		String point = latitude + "," + longitude;
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("geo:" + point + "?q=" + point + "(" + Uri.encode(addr) + ")"));
		startActivity(intent);
		finish();
	}
}
