package com.belrimex.logistics.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belrimex.logistics.fragment.BaseFragment;

import java.util.List;

/**
 * 底部 RadioGroup 与 Fragment 的切换：选中第 i 个单选按钮就在容器里显示第 i 个 Fragment
 * （首次显示时 add，之后 show/hide）。
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {

	private List<BaseFragment> fragments;
	private RadioGroup rgs;
	private FragmentActivity fragmentActivity;
	private int fragmentContentId;
	/**
	 * 当前显示的 Fragment 下标
	 */
	private int currentTab;
	private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;

	public FragmentTabAdapter(FragmentActivity fragmentActivity, List<BaseFragment> fragments, int fragmentContentId, RadioGroup rgs, int index) {
		this.fragments = fragments;
		this.rgs = rgs;
		this.fragmentActivity = fragmentActivity;
		this.fragmentContentId = fragmentContentId;
		this.currentTab = index;

		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
		ft.add(fragmentContentId, fragments.get(index));
		ft.commit();
		// Checked before the listener is set, so the first tab is not added twice.
		((RadioButton) rgs.getChildAt(index)).setChecked(true);
		rgs.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		for (int i = 0; i < rgs.getChildCount(); i++) {
			if (rgs.getChildAt(i).getId() == checkedId) {
				showTab(i);
				if (onRgsExtraCheckedChangedListener != null) {
					onRgsExtraCheckedChangedListener.onRgsExtraCheckedChanged(radioGroup, checkedId, i);
				}
				break;
			}
		}
	}

	/**
	 * 显示第 idx 个 Fragment，隐藏当前的
	 */
	private void showTab(int idx) {
		Fragment fragment = fragments.get(idx);
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
		if (idx != currentTab) {
			ft.hide(fragments.get(currentTab));
		}
		if (fragment.isAdded()) {
			ft.show(fragment);
		} else {
			ft.add(fragmentContentId, fragment);
		}
		ft.commit();
		// Runs the switch now, so isAdded() is right even if the next tap comes before the looper.
		fragmentActivity.getSupportFragmentManager().executePendingTransactions();
		currentTab = idx;
	}

	public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
		this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
	}

	/**
	 * 切换 tab 时的额外回调
	 */
	public interface OnRgsExtraCheckedChangedListener {
		void onRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index);
	}
}
