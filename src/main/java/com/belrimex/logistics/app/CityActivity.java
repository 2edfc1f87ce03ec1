/*
 * Shows the city names from the adapters_cities string array in a plain list. A list position
 * indexes the same array, so the tapped name is the one returned to the caller.
 */
package com.belrimex.logistics.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrimex.base.BaseActivity;

/**
 * 选择城市：点击一项返回 RESULT_OK，extra "city" 为城市名
 */
public class CityActivity extends BaseActivity {

	private String[] cities;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);
		setBack();
		setTitleName("选择城市");
		// Kept in a field because the click listener reads it by the clicked position.
		cities = getResources().getStringArray(R.array.adapters_cities);
		ListView city_lv = (ListView) findViewById(R.id.city_lv);
		city_lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cities));
		city_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("city", cities[position]);
				setResult(RESULT_OK, intent);
				// Closing right after setResult delivers the name to the caller's
				// onActivityResult.
				finish();
			}
		});
	}
}
