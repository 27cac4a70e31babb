/*
 * Fills each history row from an Order in the shared list, reusing the rows the list view passes
 * back, with the row position as item id.
 */
package com.obnora.mqueue.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnora.mqueue.mobile.R;
import com.obnora.mqueue.mobile.bean.Order;

import java.util.List;

/**
 * The user's past numbers: restaurant, table, number and whether it was called or cancelled,
 * with the time it was taken.
 */
public class Adapter4Dynamic extends BaseAdapter {
	private List<Order> listDatas;
	private LayoutInflater lin;

	public Adapter4Dynamic(List<Order> listDatas, Context mContext) {
		super();
		this.listDatas = listDatas;
		this.lin = LayoutInflater.from(mContext);
	}

	/**
	 * The rows carry no load time of their own, so this only draws them again.
	 */
	public void update(long loadedAt) {
		notifyDataSetChanged();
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
			contentView = lin.inflate(R.layout.item_listview_dynamic, null);
		TextView txtContent = (TextView) contentView.findViewById(R.id.textContentOfDynamicItem);
		TextView txtTime = (TextView) contentView.findViewById(R.id.tv_sendtime);
		Order order = listDatas.get(position);
		// Called wins over valid: a called order reads 已叫号 whatever its valid flag, an uncalled
		// valid one reads 等待中, and any other reads 已取消.
		String state = order.isCalled() ? "已叫号" : (order.isValid() ? "等待中" : "已取消");
		// Example: restaurant A, table 小桌, number 12, waiting gives "A 小桌 12号 等待中"; a null field
		// is concatenated as "null".
		txtContent.setText(order.getRestName() + " " + order.getTableName() + " "
				+ order.getOrderNumber() + "号 " + state);
		txtTime.setText(order.getCreateTime());
		return contentView;
	}
}
