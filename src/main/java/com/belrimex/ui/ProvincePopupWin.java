/*
 * Three linked NumberPicker wheels for province, city and district, filled from province.json,
 * which Gson parses into Province and City. setUpData must run before show or getSelected, because
 * every lookup indexes the loaded provinces by wheel values. Picking a province refills the cities
 * and then the districts, and picking a city refills the districts. Each refill resets its wheel
 * to the first entry, so the wheel values always index the current lists. The popup is kept in the
 * static pp, and each new instance replaces it, so callers reach the most recent one.
 */
package com.belrimex.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.belrimex.logistics.app.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

/**
 * 底部弹出的省市区选择框：三列联动，数据来自 assets/province.json。
 * getSelected() 返回省、市、区名直接相连的文字，如 "广东省广州市天河区"。
 */
public class ProvincePopupWin {

	/** 当前弹窗，调用方用它关闭和设置消失监听 */
	public static PopupWindow pp;

	private final Activity activity;
	private final View view;
	private final NumberPicker npProvince, npCity, npDistrict;
	private List<Province> provinces;

	/** province.json 中的省份 */
	static class Province {
		String name;
		List<City> city;
	}

	/** 城市及其区县 */
	static class City {
		String name;
		List<String> area;
	}

	/** context 需为 Activity，弹窗显示在它的窗口底部 */
	public ProvincePopupWin(Context context) {
		// A context that is not an Activity fails here with a ClassCastException.
		activity = (Activity) context;
		view = LayoutInflater.from(context).inflate(R.layout.popup_province, null);
		npProvince = (NumberPicker) view.findViewById(R.id.province_np_province);
		npCity = (NumberPicker) view.findViewById(R.id.province_np_city);
		npDistrict = (NumberPicker) view.findViewById(R.id.province_np_district);
		pp = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		pp.setOutsideTouchable(true);
		pp.setBackgroundDrawable(new ColorDrawable());
		pp.setAnimationStyle(R.style.popwin_anim_style);
	}

	/** 设置确定按钮的点击事件 */
	public void setButton(View.OnClickListener listener) {
		// The OK button only runs this listener; closing the popup is left to the caller through
		// pp.
		view.findViewById(R.id.province_btn_ok).setOnClickListener(listener);
	}

	/** 读取省市区数据并填入三列，选省刷新市，选市刷新区 */
	public void setUpData() {
		try {
			Reader reader = new InputStreamReader(activity.getAssets().open("province.json"), "UTF-8");
			try {
				provinces = new Gson().fromJson(reader, new TypeToken<List<Province>>() {}.getType());
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			// A read failure becomes an unchecked exception, so no wheel is ever filled from
			// partial data.
			throw new IllegalStateException("cannot read province.json", e);
		}
		String[] names = new String[provinces.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = provinces.get(i).name;
		}
		fill(npProvince, names);
		// Filling the cities once here also fills the districts, so all three wheels are set
		// before any listener is attached.
		updateCities();
		npProvince.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateCities();
			}
		});
		npCity.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDistricts();
			}
		});
	}

	private void updateCities() {
		// The wheels run from 0, so a wheel value is a list index.
		List<City> cities = provinces.get(npProvince.getValue()).city;
		String[] names = new String[cities.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = cities.get(i).name;
		}
		fill(npCity, names);
		updateDistricts();
	}

	private void updateDistricts() {
		List<String> areas = selectedCity().area;
		fill(npDistrict, areas.toArray(new String[areas.size()]));
	}

	private City selectedCity() {
		return provinces.get(npProvince.getValue()).city.get(npCity.getValue());
	}

	/** 换一列的选项并选中第一项 */
	private static void fill(NumberPicker picker, String[] values) {
		// Clearing the old labels first keeps the old array from being paired with the new range
		// while the minimum and maximum change. An empty list would give a maximum of -1, which
		// NumberPicker rejects.
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		picker.setMaxValue(values.length - 1);
		picker.setDisplayedValues(values);
		picker.setValue(0);
	}

	/** 在 Activity 窗口底部显示 */
	public void show() {
		// Anchors the popup to the Activity's decor view, pinned to the bottom of the window.
		pp.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	/** 所选省、市、区名直接相连 */
	public String getSelected() {
		City city = selectedCity();
		// Uses the same wheel values as indexes that the refills keep in range.
		return provinces.get(npProvince.getValue()).name + city.name + city.area.get(npDistrict.getValue());
	}
}
