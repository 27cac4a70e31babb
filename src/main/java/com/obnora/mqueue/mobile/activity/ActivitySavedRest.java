/*
 * Shows the restaurants the user has saved in a pull-to-refresh list, fetched page by page from a
 * cloud function keyed by the stored user id. Every request also sends Time_Start, a seconds
 * timestamp fixed on the first load and reset on each pull, so later pages are asked relative to
 * the same moment. Each reply is parsed on a worker thread and posted to mHandler. There, resList
 * is replaced for page 0 or extended for later pages, and then message 1100 refreshes the adapter
 * or shows the empty layout. The adapter is built on the first non-empty result, and its load-more
 * hook increments pageIndex.
 */
package com.obnora.mqueue.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obnora.mqueue.mobile.MyApplication;
import com.obnora.mqueue.mobile.R;
import com.obnora.mqueue.mobile.adapter.Adapter4Rest;
import com.obnora.mqueue.mobile.bean.Constants;
import com.obnora.mqueue.mobile.bean.Restaurant;
import com.obnora.mqueue.mobile.service.JsonSrevice;
import com.obnora.mqueue.mobile.util.GenericUtil;
import com.obnora.mqueue.mobile.util.GetDataTask;
import com.obnora.mqueue.mobile.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivitySavedRest extends BaseActivity implements View.OnClickListener {

	private TextView textBack;
	private RelativeLayout relativeNoDatas;
	private ProgressBar mProgressBar;
	/**
	 * The adapter holds this same list, so it is only changed on the main thread and each change
	 * is followed by message 1100.
	 */
	private List<Restaurant> resList = new ArrayList<Restaurant>();
	private Adapter4Rest myAdapter = null;

	private PullToRefreshListView mListView = null;
	/**
	 * Next page to request; a pull resets it to 0, and only the adapter's load-more hook advances
	 * it.
	 */
	private int pageIndex = 0;
	/**
	 * Seconds since the epoch; -1 means not yet set, and getRestData fills it on the first call.
	 */
	private long Time_Start = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_rest_save);
		init();
		getRestData(pageIndex);
	}

	@Override
	public void init() {
		textBack = (TextView) findViewById(R.id.textBackOfSaveRest);
		textBack.setOnClickListener(this);
		relativeNoDatas = (RelativeLayout) findViewById(R.id.relativeNoData);
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
		mListView = (PullToRefreshListView) findViewById(R.id.pullListview);
		mListView.getRefreshableView().setDivider(null);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull starts again from a new timestamp at page 0, so the list is rebuilt from
				// scratch.
				Time_Start = System.currentTimeMillis() / 1000;
				pageIndex = 0;
				new GetDataTask(new Runnable() {
					@Override
					public void run() {
						getRestData(pageIndex);
					}
				}, mHandler).execute();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (id != -1) {
					// Subtracts one because the list's rows are offset by one here, so position 1
					// reads resList index 0.
					Restaurant res = resList.get(position - 1);
					Intent intent = new Intent(ActivitySavedRest.this,
							ActivityRestDetailSaved.class);
					intent.putExtra("name", res.getName());
					intent.putExtra("id", res.getRestid());
					intent.putExtra("open", res.isOpen());
					ActivitySavedRest.this.startActivityForResult(intent, 100);
					GenericUtil.setDetailAnimationIn(ActivitySavedRest.this);
					// finish runs right after starting the detail, so this list does not stay
					// beneath it.
					finish();
				}
			}
		});
	}

	public void getRestData(final int page) {
		mProgressBar.setVisibility(View.VISIBLE);
		Map<String, Object> params = new HashMap<String, Object>();
		if (Time_Start < 0) {
			Time_Start = System.currentTimeMillis() / 1000;
		}
		params.put("userId", MyApplication.getPreferenceString("userid"));
		params.put("page", page);
		params.put("time", Time_Start);
		AVCloud.callFunctionInBackground(Constants.GET_SHOW_STAR_REST, params,
				new FunctionCallback<Object>() {
					@Override
					public void done(final Object result, AVException exception) {
						if (result != null) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									final List<Restaurant> datas = JsonSrevice
											.getRestuarant((HashMap<String, Object>) result);
									// The list changes on the main thread, where the adapter
									// reads it, by the page that the request asked for.
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											// Page 0 clears the end flag and replaces all rows; a
											// later page that returns no rows marks the adapter's
											// end and leaves the list unchanged.
											if (page == 0) {
												if (myAdapter != null)
													myAdapter.setEnd(false);
												resList.clear();
												if (datas != null && datas.size() > 0) {
													resList.addAll(datas);
												}
											} else {
												if (datas != null && datas.size() > 0) {
													resList.addAll(datas);
												} else if (myAdapter != null) {
													myAdapter.setEnd(true);
												}
											}
											mHandler.sendEmptyMessage(1100);
										}
									});
								}
							}).start();
						} else {
							ToastUtil.ThrowsError(exception);
							// Rows already shown stay; the no-data layout covers an empty list.
							relativeNoDatas.setVisibility(resList.size() > 0 ? View.GONE : View.VISIBLE);
							mProgressBar.setVisibility(View.GONE);
							mListView.onRefreshComplete();
						}
					}
				});
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1100:
				// The adapter is created only once the first non-empty result arrives; until then
				// an empty list only shows the no-data layout.
				if (resList != null && resList.size() > 0) {
					relativeNoDatas.setVisibility(View.GONE);
					if (myAdapter != null) {
						myAdapter.notifyDataSetChanged();
					} else {
						myAdapter = new Adapter4Rest(resList,
								ActivitySavedRest.this,
								new Adapter4Rest.IloadMore() {
									@Override
									public void loadMoreData() {
										pageIndex++;
										getRestData(pageIndex);
									}
								});
						mListView.setAdapter(myAdapter);
					}
				} else {
					relativeNoDatas.setVisibility(View.VISIBLE);
				}
				mProgressBar.setVisibility(View.GONE);
				mListView.onRefreshComplete();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textBackOfSaveRest:
			finish();
			GenericUtil.setDetailAnimationOut(this);
			break;

		default:
			break;
		}
	}

}
