/*
 * Shows a pull-to-refresh list of restaurants for the current city, fetching pages from a cloud
 * function and falling back to a local content-provider cache when offline or when the first page
 * fails. Control runs from onCreate or a pull through startLocation, which waits for a location
 * fix or a city lookup, into the Handler's message codes: 1101 requests a page, 1100 redraws the
 * list, 1102 reacts to a saved city change and 1010 opens a notification screen. The static
 * resList is the single list handed to the adapter, and this class changes it only on the main
 * thread. pageIndex and Time_Start keep successive page requests consistent with one another.
 */
package com.obnora.mqueue.mobile.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.FunctionCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obnora.mqueue.mobile.MyApplication;
import com.obnora.mqueue.mobile.R;
import com.obnora.mqueue.mobile.adapter.Adapter4Rest;
import com.obnora.mqueue.mobile.bean.City;
import com.obnora.mqueue.mobile.bean.Constants;
import com.obnora.mqueue.mobile.bean.ILocationCallBack;
import com.obnora.mqueue.mobile.bean.Restaurant;
import com.obnora.mqueue.mobile.bean.Table;
import com.obnora.mqueue.mobile.provider.ImageContract;
import com.obnora.mqueue.mobile.provider.RestaurantContract;
import com.obnora.mqueue.mobile.provider.TableContract;
import com.obnora.mqueue.mobile.receive.HomeReceiver;
import com.obnora.mqueue.mobile.service.JsonSrevice;
import com.obnora.mqueue.mobile.util.GenericUtil;
import com.obnora.mqueue.mobile.util.HttpUtil;
import com.obnora.mqueue.mobile.util.ToastUtil;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页
 * 
 */
public class ActivityHome extends BaseActivity implements View.OnClickListener {

	private ProgressBar mProgressBar;
	private PullToRefreshListView mListView = null;
	private Adapter4Rest myAdapter = null;
	private TextView textAccount, textCity;
	/**
	 * A null id or an id of "0" means no city is known, which makes startLocation and loadBack
	 * look the city up from coordinates.
	 */
	private City currentCity = null;
	/**
	 * Zero-based page last requested; reset to 0 on pull and city change, raised by the adapter's
	 * load-more, and stepped back when a later page fails.
	 */
	private int pageIndex = 0;
	private HomeReceiver hReceiver;
	/**
	 * Handed to the adapter once and afterwards refilled in place with clear and addAll, never
	 * reassigned.
	 */
	public static List<Restaurant> resList = new ArrayList<Restaurant>();
	public static Restaurant selectedRest = null;
	/**
	 * Seconds since the epoch, or -1 before the first request; every page sends it as "time", so
	 * one listing shares one value until the next pull, e.g. 12,345,678 ms gives 12,345.
	 */
	private long Time_Start = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_home);
		currentCity = new City();
		// A saved city code other than "0" seeds currentCity, so startLocation can go straight to
		// loading restaurants.
		if (MyApplication.getPreferenceString("citycode") != null
				&& !"0".equals(MyApplication.getPreferenceString("citycode"))) {
			currentCity.setId(MyApplication.getPreferenceString("citycode"));
			currentCity.setCity(MyApplication.getPreferenceString("cityname"));
		}
		if (MyApplication.display == null) {
			WindowManager windowManager = getWindowManager();
			MyApplication.display = windowManager.getDefaultDisplay();
		}
		// Must run before startLocation, which shows mProgressBar, and before any handler message
		// touches mListView.
		init();
		UmengUpdateAgent.update(this);
		startLocation();
		System.out.println("home---------------onCreate() ");
	}

	@Override
	public void init() {
		System.out.println("用户安装的id:"
				+ AVInstallation.getCurrentInstallation().getInstallationId());
		textAccount = (TextView) this.findViewById(R.id.titleOfToperBar);
		textAccount.setOnClickListener(this);
		textCity = (TextView) this.findViewById(R.id.cityOfToperBar);
		textCity.setOnClickListener(this);

		mProgressBar = (ProgressBar) findViewById(R.id.progress);

		mListView = (PullToRefreshListView) findViewById(R.id.pullListview);
		mListView.getRefreshableView().setDivider(null);

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull starts a new listing: fresh timestamp and page 0, then the same location
				// path as onCreate.
				Time_Start = System.currentTimeMillis() / 1000;
				pageIndex = 0;
				startLocation();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (arg3 != -1) {
					// the pull-to-refresh header occupies position 0
					Restaurant res = resList.get(arg2 - 1);
					// Stored in the static field before the detail screen starts; name and restid
					// also travel as extras.
					selectedRest = res;
					Intent intent = new Intent(ActivityHome.this,
							ActivityRestDetail.class);
					intent.putExtra("name", res.getName());
					intent.putExtra("id", res.getRestid());
					startActivity(intent);
					GenericUtil.setDetailAnimationIn(ActivityHome.this);
				}
			}
		});
		registerBroadCast();
	}

	private void registerBroadCast() {
		// The receiver gets mHandler to send messages to; it is registered here and unregistered
		// in onDestroy.
		hReceiver = new HomeReceiver(mHandler);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.ACTION_STR_CHANGE_CITY);
		intentFilter.addAction(Constants.ACTION_AVOS_PUSH_LOCAL);
		registerReceiver(hReceiver, intentFilter);
	}

	private void unregister() {
		if (hReceiver != null)
			unregisterReceiver(hReceiver);
	}

	/**
	 * Offline goes straight to the cache. With no location object, location starts with loadBack;
	 * with coordinates, a known city sends 1101 and an unknown one triggers a city lookup; with a
	 * location object but no latitude, loadBack is registered to wait.
	 */
	private void startLocation() {
		if (HttpUtil.checkNet(this)) {
			mProgressBar.setVisibility(View.VISIBLE);
			if (MyApplication.aMapLocation == null) {
				MyApplication.startLocation(loadBack);
			} else {
				if (MyApplication.latitude != null) {
					if (currentCity != null && currentCity.getId() != null
							&& !currentCity.getId().equals("0")) {
						mHandler.sendEmptyMessage(1101);
					} else {
						getCityData(MyApplication.latitude,
								MyApplication.longitude);
					}
				} else {
					MyApplication.setILocationCallBack(loadBack);
				}
			}
		} else {
			getLocalRest();
		}
	}

	private void getLocalRest() {
		// The database read happens on a worker thread so the main thread is not blocked.
		new Thread(new Runnable() {

			@Override
			public void run() {
				final List<Restaurant> local = RestaurantContract.getLocaData(ActivityHome.this);
				// The cached rows replace the list on the main thread, in the list that the
				// adapter shows; with no cache the list stays as it is.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (local != null) {
							resList.clear();
							resList.addAll(local);
						}
						// Sent even with an empty cache, so the progress bar and refresh indicator
						// still stop.
						mHandler.sendEmptyMessage(1100);
					}
				});
			}
		}).start();
	}

	/**
	 * Built at field initialisation on the main thread, so its messages and posted runnables run
	 * there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1010:
				// The notification text arrives as msg.obj and is passed on as "tips".
				String content = msg.obj.toString();
				Intent intent = new Intent(ActivityHome.this,
						ActivityNotification.class);
				intent.putExtra("tips", content);
				startActivity(intent);
				break;
			case 1011:
				ToastUtil.throwTipShort("gps信息获取失败，下拉刷新试试！", true);
				// After a GPS failure the current page is still requested, with no coordinates.
				getRestData(currentCity.getId(), pageIndex, null, null);
				break;
			case 1100:
				// The adapter is made on the first non-empty list, with a load-more callback; an
				// empty list leaves it untouched but still ends the progress and refresh.
				if (resList != null && resList.size() > 0) {
					if (myAdapter != null) {
						myAdapter.notifyDataSetChanged();
					} else {
						myAdapter = new Adapter4Rest(resList,
								ActivityHome.this,
								new Adapter4Rest.IloadMore() {
									@Override
									public void loadMoreData() {
										// The page number is raised before the request; a failed
										// request puts it back in getRestData.
										pageIndex += 1;
										getRestData(currentCity.getId(),
												pageIndex,
												MyApplication.latitude,
												MyApplication.longitude);
									}
								});
						mListView.setAdapter(myAdapter);
					}
					if (currentCity != null && currentCity.getId() != null)
						textCity.setText(currentCity.getCity());
				}
				mProgressBar.setVisibility(View.GONE);
				mListView.onRefreshComplete();
				break;
			case 1101:
				if (currentCity != null && currentCity.getId() != null) {
					getRestData(currentCity.getId(), pageIndex,
							MyApplication.latitude, MyApplication.longitude);
				} else {
					textCity.setText("苏州");
					getRestData("", pageIndex, MyApplication.latitude,
							MyApplication.longitude);
					mProgressBar.setVisibility(View.GONE);
				}
				break;
			case 1102:
				// Does nothing when the saved code equals the current one; a saved "0" starts
				// location again instead of loading.
				String citycode = MyApplication.getPreferenceString("citycode");
				String city = MyApplication.getPreferenceString("cityname");
				if (!citycode.equals(currentCity.getId())) {
					if (!"0".equals(citycode)) {
						currentCity.setId(citycode);
						currentCity.setCity(city);
						pageIndex = 0;
						mHandler.sendEmptyMessage(1101);
					} else {
						startLocation();
					}
				}
				break;
			}
		}
	};

	/**
	 * Success loads restaurants directly when a city is known, otherwise looks the city up first;
	 * failure shows a toast and still requests a page with whatever coordinates exist.
	 */
	private ILocationCallBack loadBack = new ILocationCallBack() {

		@Override
		public void loadEnd(boolean success) {
			if (success) {
				if (currentCity != null && currentCity.getId() != null
						&& !currentCity.getId().equals("0")) {
					mHandler.sendEmptyMessage(1101);
				} else {
					getCityData(MyApplication.latitude, MyApplication.longitude);
				}
			} else {
				ToastUtil.throwTipShort("定位失败！", true);
				mHandler.sendEmptyMessage(1101);
			}
		}
	};

	/**
	 * Sends the city, page, listing time and coordinates to a cloud function; the reply is parsed
	 * on a worker thread and applied to resList on the main thread.
	 */
	public void getRestData(String citycode, final int page, String latitude,
			String longitude) {
		System.out
				.println("===================getRestData========================"
						+ longitude);
		mProgressBar.setVisibility(View.VISIBLE);
		Map<String, Object> params = new HashMap<String, Object>();
		// Only the first request of a listing sets the time, so later pages reuse it.
		if (Time_Start < 0) {
			Time_Start = System.currentTimeMillis() / 1000;
		}
		params.put("citycode", citycode);
		params.put("page", page);
		params.put("time", Time_Start);
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		AVCloud.callFunctionInBackground(Constants.GET_SHOW_CITY_REST, params,
				new FunctionCallback<Object>() {

					@Override
					public void done(final Object result, AVException err) {
						// A non-null result is handled as success whatever err holds.
						if (result != null) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									final List<Restaurant> datas = JsonSrevice
											.getRestuarant((HashMap) result);
									// The reply is for the page that the request asked for. A
									// full page 0 rewrites the local cache here; the list itself
									// changes on the main thread, where the adapter reads it.
									// Page 0 replaces the list and lets the next pages load
									// again, or, empty, shows the local cache; later pages
									// append, and an empty page marks the adapter as ended.
									if (page == 0 && datas != null && datas.size() > 0)
										insertData(datas);
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											if (page == 0) {
												if (datas != null && datas.size() > 0) {
													if (myAdapter != null)
														myAdapter.setEnd(false);
													resList.clear();
													resList.addAll(datas);
												} else {
													getLocalRest();
													if (myAdapter != null)
														myAdapter.setEnd(true);
												}
											} else {
												if (datas != null && datas.size() > 0) {
													resList.addAll(datas);
												} else {
													if (myAdapter != null)
														myAdapter.setEnd(true);
												}
											}
											mHandler.sendEmptyMessage(1100);
										}
									});
								}
							}).start();
						} else {
							ToastUtil.ThrowsError(err);
							// Only a failed first page falls back to the local cache. A failed
							// later page leaves the list as it is, ends the progress and
							// leaves pageIndex at the last page loaded.
							if (page == 0) {
								getLocalRest();
							} else {
								// For example, a failed page 3 sets pageIndex to 2, so the next
								// load-more asks for page 3 again.
								pageIndex = page - 1;
								mProgressBar.setVisibility(View.GONE);
							}
						}
					}
				});

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the location object makes the next startLocation start location afresh.
		MyApplication.aMapLocation = null;
	}

	/**
	 * The parameter shadows the static resList, so this loop reads only the list passed in.
	 */
	private void insertData(List<Restaurant> resList) {
		// All three tables are emptied first, so the cache holds exactly one first page.
		getContentResolver().delete(RestaurantContract.CONTENT_URI, null, null);
		getContentResolver().delete(TableContract.CONTENT_URI, null, null);
		getContentResolver().delete(ImageContract.CONTENT_URI, null, null);
		for (Restaurant rest : resList) {
			ContentValues values = RestaurantContract.getInsertData(rest);
			Uri uri = getContentResolver().insert(
					RestaurantContract.CONTENT_URI, values);
			// The new row id is the last path segment of the returned URI, e.g. ".../42" gives
			// "42"; it is set on the restaurant and used as the owner key for each table row.
			String res_id = uri.toString().substring(
					uri.toString().lastIndexOf("/") + 1, uri.toString().length());
			rest.set_id(res_id);
			List<Table> tables = rest.getMtables();
			if (tables != null && tables.size() > 0) {
				for (Table t : tables) {
					Uri turi = getContentResolver().insert(
							TableContract.CONTENT_URI,
							TableContract.getTables(res_id, t));
					System.out.println(turi);
				}
			}
		}
	}

	/**
	 * 城市定位
	 */
	public void getCityData(String latitude, String longitude) {
		System.out
				.println("===================getCityData========================"
						+ longitude);
		// Looks up the city for the given coordinates through a cloud function; a parsed city
		// becomes currentCity and is saved as citycode and cityname.
		mProgressBar.setVisibility(View.VISIBLE);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		AVCloud.callFunctionInBackground(Constants.GET_SUPPORT_CITY, params,
				new FunctionCallback<Object>() {
					@Override
					public void done(final Object result, AVException err) {
						if (result != null) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									City city = JsonSrevice
											.getMyCity((HashMap) result);
									if (city != null) {
										currentCity = city;
										MyApplication.pushPreferenceData(
												"citycode",
												currentCity.getId());
										MyApplication.pushPreferenceData(
												"cityname",
												currentCity.getCity());
									}
									// Sent whether or not a city was parsed, so loading always
									// continues.
									mHandler.sendEmptyMessage(1101);
								}
							}).start();
						} else {
							ToastUtil.ThrowsError(err);
							// Without a city the restaurants load with an empty city code.
							mHandler.sendEmptyMessage(1101);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Only the city label reacts, opening the city chooser.
		switch (v.getId()) {
		case R.id.cityOfToperBar:
			GenericUtil.goNextDetail(this, ActivityCity.class);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Clearing the shared location and coordinates makes the next instance locate again rather
		// than reuse them.
		unregister();
		MyApplication.aMapLocation = null;
		MyApplication.latitude = null;
		MyApplication.longitude = null;
		super.onDestroy();
	}
}
