/*
 * Adapts a List<City>, held by reference, to a list view and reuses the rows the view passes back;
 * each position doubles as its item id.
 */
package com.obnora.mqueue.mobile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnora.mqueue.mobile.R;
import com.obnora.mqueue.mobile.bean.City;

import java.util.List;

/**
 * One row per city, showing its name, with its group's name above the group's first city.
 */
public class Adapter4CityList extends BaseAdapter {
	private List<City> listDatas;
	private LayoutInflater lin;

	public Adapter4CityList(Context mContext, List<City> listDatas) {
		super();
		this.listDatas = listDatas;
		this.lin = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return listDatas.size();
	}

	@Override
	public Object getItem(int arg0) {
		return listDatas.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		if (contentView == null)
			contentView = lin.inflate(R.layout.list_item, null);
		City city = listDatas.get(position);
		// The header must be the row layout's first child, because it is found by position and not
		// by id.
		TextView head = (TextView) ((ViewGroup) contentView).getChildAt(0);
		head.setText(city.getCategory());
		// Visibility is set on every call because a reused row keeps its last state; position 0 is
		// tested first so position - 1 is never read below zero. With categories A, A, B the
		// headers are visible, gone, visible.
		head.setVisibility(position == 0
				|| !TextUtils.equals(city.getCategory(), listDatas.get(position - 1).getCategory())
				? View.VISIBLE : View.GONE);
		TextView tv = (TextView) contentView.findViewById(R.id.tvOfItem);
		tv.setText(city.getCity());
		return contentView;
	}
}
