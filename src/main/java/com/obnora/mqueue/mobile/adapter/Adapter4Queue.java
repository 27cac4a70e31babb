/*
 * Binds each waiting Order to a recycled row and keeps the row's views in a ViewHolder stored as
 * the row's tag. Rows show the restaurant, number, table, party size, state and creation time,
 * plus a refresh note computed from loadedAt at draw time. update replaces loadedAt and redraws
 * every row. The more image passes the row's order to the loadBack given at construction.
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
import com.obnora.mqueue.mobile.bean.Order;

import java.util.List;

/**
 * The user's waiting numbers. Each row's more control hands its order to loadBack; every row says
 * how long ago the list was loaded (update sets that time and redraws).
 */
public class Adapter4Queue extends BaseAdapter {

	public interface loadBack {
		void loadMore(Order o);
	}

	private List<Order> listDatas;
	private LayoutInflater lin;
	private loadBack mLoadBack;
	/**
	 * Starts at construction time, so rows read 刚刚刷新 until update supplies a load time.
	 */
	private long loadedAt = System.currentTimeMillis();

	public Adapter4Queue(List<Order> listDatas, Context mContext, loadBack mLoadBack) {
		super();
		this.listDatas = listDatas;
		this.lin = LayoutInflater.from(mContext);
		this.mLoadBack = mLoadBack;
	}

	public void update(long loadedAt) {
		this.loadedAt = loadedAt;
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
			contentView = lin.inflate(R.layout.item_listview_queue_new, null);
		// A row inflated here has no tag yet, so its holder is built once per row view and reused
		// when the view is recycled.
		ViewHolder viewHolder = (ViewHolder) contentView.getTag();
		if (viewHolder == null) {
			viewHolder = new ViewHolder();
			viewHolder.txtName = (TextView) contentView.findViewById(R.id.textNameOfQueueItem);
			viewHolder.txtNo = (TextView) contentView.findViewById(R.id.txtNoOfQueueItem);
			viewHolder.txtTable = (TextView) contentView.findViewById(R.id.textTableTypeOfQueueItem);
			viewHolder.txtPeople = (TextView) contentView.findViewById(R.id.textPeopleOfQueueItem);
			viewHolder.txtState = (TextView) contentView.findViewById(R.id.textStateOfQueueItem);
			viewHolder.txtCreateTime = (TextView) contentView.findViewById(R.id.textCreateTimeOfQueueItem);
			viewHolder.txtRefreshTime = (TextView) contentView.findViewById(R.id.txtRefreshTimeOfQueueItem);
			viewHolder.imgMore = (ImageView) contentView.findViewById(R.id.imgMoreOfQueueItem);
			contentView.setTag(viewHolder);
		}
		final Order order = listDatas.get(position);
		viewHolder.txtName.setText(order.getRestName());
		viewHolder.txtNo.setText(order.getOrderNumber() + "号");
		viewHolder.txtTable.setText(order.getTableName());
		viewHolder.txtPeople.setText(order.getPeople() + "人");
		// Only called versus not called is shown here; the valid flag is not read.
		viewHolder.txtState.setText(order.isCalled() ? "已叫号" : "等待中");
		viewHolder.txtCreateTime.setText(order.getCreateTime());
		// Counts whole minutes since loadedAt, truncated: 150000 ms ago gives 2 and 分钟前刷新, and
		// under 60000 ms gives 0 and 刚刚刷新. The note changes only when the row is redrawn.
		long minutes = (System.currentTimeMillis() - loadedAt) / 60000;
		viewHolder.txtRefreshTime.setText(minutes > 0 ? minutes + "分钟前刷新" : "刚刚刷新");
		// The listener is replaced on every bind, so a recycled row passes on its current order
		// and not the one it showed before.
		viewHolder.imgMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLoadBack.loadMore(order);
			}
		});
		return contentView;
	}

	class ViewHolder {
		private TextView txtName;
		private TextView txtNo;
		private TextView txtTable;
		private TextView txtPeople;
		private TextView txtState;
		private TextView txtCreateTime;
		private TextView txtRefreshTime;
		private ImageView imgMore;
	}
}
