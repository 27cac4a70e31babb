/*
 * Binds Table beans to list rows, showing the name, the number of people waiting, a min-max range
 * and a check or uncheck icon. The checked row comes from the static pos_clicked fields of
 * ActivityRestDetail and ActivityRestDetailSaved, which are read in each getView, so icons change
 * only when rows are rebuilt. Row views are reused through a ViewHolder kept in each view's tag.
 */
package com.obnora.mqueue.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnora.mqueue.mobile.R;
import com.obnora.mqueue.mobile.activity.ActivityRestDetail;
import com.obnora.mqueue.mobile.activity.ActivityRestDetailSaved;
import com.obnora.mqueue.mobile.bean.Table;

import java.util.List;

public class Adapter4RestTables extends BaseAdapter {
	private List<Table> listDatas;
	private LayoutInflater lin;

	public Adapter4RestTables(List<Table> listDatas, Context mContext) {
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
		// indexOf compares with equals, so the id is the first position holding an equal Table,
		// which matches arg0 unless an earlier element is equal.
		return listDatas.indexOf(getItem(arg0));
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {

		// 如果contentView为空或者该view米有findViewById，重新加载布局
		if (contentView == null || contentView.findViewById(R.id.imgOfTableItem) == null)
			contentView = lin.inflate(R.layout.item_listview_table, null);
		// A freshly inflated view has no tag yet, so its holder is built once here and stored,
		// while a reused view returns its stored holder.
		ViewHolder viewHolder = (ViewHolder) contentView.getTag();
		if (viewHolder == null) {
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) contentView.findViewById(R.id.imgOfTableItem);
			viewHolder.txtName = (TextView) contentView.findViewById(R.id.textNameOfTableItem);
			viewHolder.txtDesc = (TextView) contentView.findViewById(R.id.textDescOfTableItem);
			viewHolder.txtState = (TextView) contentView.findViewById(R.id.textNumberOfTableItem);
			contentView.setTag(viewHolder);
		}
		Table table = listDatas.get(position);
		// pos_clicked is one-based, on whichever restaurant screen shows the tables. A value of 0
		// checks no row, because position + 1 is at least 1.
		if (ActivityRestDetail.pos_clicked == (position + 1)
				|| ActivityRestDetailSaved.pos_clicked == (position + 1)) {
			viewHolder.icon.setImageResource(R.drawable.check);
		} else {
			viewHolder.icon.setImageResource(R.drawable.uncheck);
		}
		viewHolder.txtName.setText(table.getTableName());
		// Appending "" passes text to setText, because an int would be taken as a string resource
		// id.
		viewHolder.txtState.setText(table.getPeopleWait() + "");
		// For min 2 and max 4 the row reads "参考  2-4人".
		viewHolder.txtDesc.setText("参考  " + table.getMin() + "-" + table.getMax() + "人");
		return contentView;
	}

	class ViewHolder {
		private ImageView icon;
		private TextView txtName;
		private TextView txtDesc;
		private TextView txtState;
	}
}
