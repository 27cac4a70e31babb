/*
 * Shows the current user's past orders in a pull-to-refresh list, loaded by a cloud function with
 * the user id taken from preferences. Each successful load replaces the adapter, shows or hides
 * the empty placeholder, records the load time and restarts a repeating timer that passes that
 * time to the adapter. A pull waits briefly on a background thread and then reloads on the main
 * thread. The timer is stopped in onDestroy.
 */
package com.obnora.mqueue.mobile.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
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
import com.obnora.mqueue.mobile.adapter.Adapter4Dynamic;
import com.obnora.mqueue.mobile.bean.Constants;
import com.obnora.mqueue.mobile.bean.Order;
import com.obnora.mqueue.mobile.service.JsonSrevice;
import com.obnora.mqueue.mobile.util.GenericUtil;
import com.obnora.mqueue.mobile.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityHistory extends BaseActivity {
	
	//动态相关
	private TextView textBack;
	private PullToRefreshListView listview;
	private RelativeLayout relativeNoDatas;
	private ProgressBar mProgressBar;
	
	private Adapter4Dynamic adapterDynamic;

	/**
	 * -1 until the first successful load. After that it holds the time of the latest successful
	 * reply, which each timer tick passes to adapterDynamic.update.
	 */
	private long refrshTime=-1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_history);
		init();
	}

	@Override
	public void init() {
		textBack=(TextView) findViewById(R.id.textBack);
		textBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				GenericUtil.setDetailAnimationOut(ActivityHistory.this);
			}
		});
		relativeNoDatas=(RelativeLayout) findViewById(R.id.relativeNoData);
		mProgressBar=(ProgressBar) findViewById(R.id.progress);
		listview=(PullToRefreshListView) this.findViewById(R.id.listviewOfHistory);
		// A null divider removes the separator lines between rows.
		listview.getRefreshableView().setDivider(null);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					// GetDataTask sleeps about 100 ms off the main thread, then posts the reload
					// to mHandler. The pull indicator is closed by onRefreshComplete in the
					// getDynamic callback.
					new GetDataTask(new Runnable() {
						@Override
						public void run() {
							getDynamic(MyApplication.getPreferenceString("userid"));
						}
					}).execute();
			}
		});
		getDynamic(MyApplication.getPreferenceString("userid"));
	}
	
	//获取所有历史
	private void getDynamic(String userid) {
		mProgressBar.setVisibility(View.VISIBLE);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userid);
		AVCloud.callFunctionInBackground(Constants.GET_OLD_ORDER, params, new FunctionCallback<Object>() {
			@SuppressWarnings({ "unchecked" })
			@Override
			public void done(Object object, AVException e) {
				if (object != null) {
					// A null or empty result is replaced by an empty list with the placeholder
					// shown, so the adapter always gets a non-null list.
					List<Order> mListOrders = JsonSrevice.getRestOrders((HashMap<String, Object>) object);
					if(mListOrders!=null && mListOrders.size()!=0){
						relativeNoDatas.setVisibility(View.GONE);
					}else{
						mListOrders=new ArrayList<Order>();
						relativeNoDatas.setVisibility(View.VISIBLE);
					}
					System.out.println("历史条数："+mListOrders.size());
					adapterDynamic = new Adapter4Dynamic(mListOrders,ActivityHistory.this);
					listview.setAdapter(adapterDynamic);
					//动态刷新表格
					refrshTime=System.currentTimeMillis();
					// Removing first keeps a single timer chain running across reloads. The first
					// tick comes after 10 s, then one every 30 s; a reply that comes after the
					// screen closed starts none.
					mHandler.removeCallbacks(runableTableState);
					if (!isFinishing())
						mHandler.postDelayed(runableTableState, 10000);
				} else {
					// On failure the error is shown along with the placeholder, and any earlier
					// adapter and timer keep running.
					ToastUtil.ThrowsError(e);
					relativeNoDatas.setVisibility(View.VISIBLE);
				}
				mProgressBar.setVisibility(View.GONE);
				// Called on both paths so the pull indicator always closes, also after the first
				// load that no pull started.
				listview.onRefreshComplete();
			}
		});
	}
	
	/**
	 * Reschedules itself every 30 s. It is first posted only after adapterDynamic has been
	 * created, so the update call has an adapter to work on.
	 */
	private Runnable runableTableState=new Runnable() {	
		@Override
		public void run() {
			adapterDynamic.update(refrshTime);
			mHandler.postDelayed(runableTableState, 30000);
		}
	};

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(runableTableState);
		super.onDestroy();
	}
	
	/**
	 * A Handler built with no arguments binds to the looper of the thread that creates it. Here
	 * that is the activity's main thread, so posted reloads and ticks run there.
	 */
	private Handler mHandler = new Handler() ;
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		Runnable run;
		public GetDataTask(Runnable run) {
			this.run = run;
		}
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				// An interrupted sleep is ignored. The null result is never read, since
				// onPostExecute only posts the runnable.
				Thread.sleep(100);
			} catch (InterruptedException e) {}
			return null;
		}
		@Override
		protected void onPostExecute(String[] result) {
			mHandler.post(run);
			super.onPostExecute(result);
		}
	}
	
}
