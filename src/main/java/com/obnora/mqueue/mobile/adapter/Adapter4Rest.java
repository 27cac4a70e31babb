/*
 * Adapts a list of restaurants plus one trailing footer, so getCount is always the list size plus
 * one. Drawing the footer while not at the end calls IloadMore.loadMoreData. The loading flag
 * blocks repeat calls until notifyDataSetChanged clears it. Rows get an icon through
 * ImageCacheUtil, plus the name, address, open state and the distance from the location stored in
 * MyApplication.
 */
package com.obnora.mqueue.mobile.adapter;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnora.mqueue.mobile.MyApplication;
import com.obnora.mqueue.mobile.R;
import com.obnora.mqueue.mobile.bean.Restaurant;
import com.obnora.mqueue.mobile.util.ImageCacheUtil;

import java.util.List;

/**
 * Restaurant rows in list order, then one footer row that loads the next page when it is shown.
 * The footer asks once per data change; after setEnd(true) it says 没有更多了.
 */
public class Adapter4Rest extends BaseAdapter {

	public interface IloadMore {
		void loadMoreData();
	}

	private List<Restaurant> listDatas;
	private LayoutInflater lin;
	private IloadMore iloadMore;
	private ImageCacheUtil ic = new ImageCacheUtil();
	/**
	 * Only setEnd changes this; while it is false the footer keeps asking for more.
	 */
	private boolean isEnd = false;
	/**
	 * True from a load request until the next notifyDataSetChanged.
	 */
	private boolean loading = false;

	public Adapter4Rest(List<Restaurant> listDatas, Context mContext,
			IloadMore iloadMore) {
		super();
		this.listDatas = listDatas;
		this.lin = LayoutInflater.from(mContext);
		this.iloadMore = iloadMore;
	}

	public void setEnd(boolean isEnd) {
		this.isEnd = isEnd;
	}

	@Override
	public void notifyDataSetChanged() {
		// Clearing the flag before redrawing lets the redrawn footer request the next page.
		loading = false;
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listDatas.size() + 1;
	}

	@Override
	public Object getItem(int arg0) {
		return arg0 < listDatas.size() ? listDatas.get(arg0) : null;
	}

	@Override
	public long getItemId(int arg0) {
		// the footer row has id -1, which the lists ignore on a click
		return arg0 < listDatas.size() ? arg0 : -1;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		// The last position, equal to the list size, is always the footer, even when the list is
		// empty.
		if (position == listDatas.size()) {
			return getFooter(contentView);
		}
		// Footer and restaurant rows use different layouts, so a recycled view without the icon
		// view is a footer and gets replaced.
		if (contentView == null || contentView.findViewById(R.id.imgOfRestItem) == null)
			contentView = lin.inflate(R.layout.item_listview_rest, null);
		ViewHolder viewHolder = (ViewHolder) contentView.getTag();
		if (viewHolder == null) {
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) contentView.findViewById(R.id.imgOfRestItem);
			viewHolder.txtName = (TextView) contentView.findViewById(R.id.textNameOfRestItem);
			viewHolder.txtAddress = (TextView) contentView.findViewById(R.id.textAddressOfRestItem);
			viewHolder.txtDistance = (TextView) contentView.findViewById(R.id.textDistanceOfRestItem);
			viewHolder.txtState = (TextView) contentView.findViewById(R.id.textstateOfRestItem);
			contentView.setTag(viewHolder);
		}
		Restaurant mRes = listDatas.get(position);
		ic.loadImageList(MyApplication.imageLoader, viewHolder.icon, mRes.getIcon());
		viewHolder.txtName.setText(mRes.getName());
		viewHolder.txtAddress.setText(mRes.getAddress());
		viewHolder.txtDistance.setText(getDistance(mRes));
		viewHolder.txtState.setText(mRes.isOpen() ? "营业中" : "暂停营业");
		return contentView;
	}

	private View getFooter(View contentView) {
		// In the same way, a recycled restaurant row is replaced when it has no progress bar.
		if (contentView == null || contentView.findViewById(R.id.progressOfFooterItem) == null)
			contentView = lin.inflate(R.layout.item_footer, null);
		ProgressBar progress = (ProgressBar) contentView.findViewById(R.id.progressOfFooterItem);
		TextView text = (TextView) contentView.findViewById(R.id.textOfFooterItem);
		if (isEnd) {
			progress.setVisibility(View.GONE);
			text.setText("没有更多了");
		} else {
			progress.setVisibility(View.VISIBLE);
			text.setText("加载中...");
			// The footer can be drawn many times while a page loads; this flag limits that to one
			// call.
			if (!loading) {
				loading = true;
				iloadMore.loadMoreData();
			}
		}
		return contentView;
	}

	/**
	 * 距离，例如 "1.2km" 或 "350m"；位置未知时为空
	 */
	private String getDistance(Restaurant mRes) {
		try {
			float[] result = new float[1];
			// Parsing a null or non-numeric coordinate throws, and the row then shows no distance.
			Location.distanceBetween(Double.parseDouble(MyApplication.latitude),
					Double.parseDouble(MyApplication.longitude),
					Double.parseDouble(mRes.getLatitude()),
					Double.parseDouble(mRes.getLongitude()), result);
			// Example: 1234.5 m gives 1.2km, while 350.7 m is truncated to 350m.
			if (result[0] >= 1000) {
				return String.format("%.1fkm", result[0] / 1000);
			}
			return (int) result[0] + "m";
		} catch (Exception e) {
			return "";
		}
	}

	class ViewHolder {
		private ImageView icon;
		private TextView txtName;
		private TextView txtAddress;
		private TextView txtDistance;
		private TextView txtState;
	}
}
