/*
 * Shows the detail screen for a restaurant the user has starred: a swipeable image gallery on top
 * and a three-page bottom pager holding the table queue list, the contact and address details, and
 * a third page. On start, runTables is posted to the UI handler. The first status call (getData)
 * also triggers the detail call (getDetailData), while later pull-to-refresh gestures go through
 * GetDataTask and then reload only the table status (getTableState). Tapping a table row shows the
 * queue button for two seconds. Pressing that button runs checkOrder, which leads either to the
 * existing-order tip or to the order dialog built by showOrderView and submitted by createOrder.
 * The star button toggles the saved state through saveRest or unStarRest and copies the result
 * into ActivityHome.resList.
 */
package com.obnora.mqueue.mobile.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obnora.mqueue.mobile.MyApplication;
import com.obnora.mqueue.mobile.R;
import com.obnora.mqueue.mobile.adapter.Adapter4RestTables;
import com.obnora.mqueue.mobile.bean.Constants;
import com.obnora.mqueue.mobile.bean.Restaurant;
import com.obnora.mqueue.mobile.bean.Table;
import com.obnora.mqueue.mobile.service.JsonSrevice;
import com.obnora.mqueue.mobile.util.GenericUtil;
import com.obnora.mqueue.mobile.util.HttpUtil;
import com.obnora.mqueue.mobile.util.ImageCacheUtil;
import com.obnora.mqueue.mobile.util.ToastUtil;
import com.obnora.mqueue.mobile.view.MyPullToRefreshLinear;
import com.obnora.mqueue.mobile.view.MyViewPager;
import com.obnora.mqueue.mobile.view.NumberDotImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class ActivityRestDetailSaved extends BaseActivity implements
		OnClickListener {
	private ImageView btnback;
	private ImageView imgSave;

	private LinearLayout linearCall, linDivider, linDividerLine;

	private TextView txtType, txtOk;

	/**
	 * Position of the tapped row in the table list, or -1 when none. The item click sets it,
	 * runDisable clears it two seconds after the last tap, and the queue button passes it to
	 * checkOrder.
	 */
	public static int pos_clicked = -1;

	private MyViewPager mGallery;

	private NumberDotImageView mDotImageView;
	private Restaurant mRestaurant;

	private ViewPager mViewPagerBottom;
	private TextView textNavQueue, textNavDesc, textNavDiscus;
	private TextView textPhone, textAddress, textDesc;

	private ProgressBar progressBottom;
	private PullToRefreshListView pullListView;

	private MyPullToRefreshLinear scrollview;
	/**
	 * One third of the display width. It is both the width of the indicator under the three tabs
	 * and the distance updateTabletLine moves that indicator per page.
	 */
	private int tabletLength;

	/**
	 * Set by fillGallery to the restaurant's image list; being public and static, it stays
	 * reachable from other classes after this activity is gone.
	 */
	public static List<String> imgList;
	/**
	 * Null or empty until a status call returns tables. runTables checks this to choose between
	 * the first load (getData, which also fetches details) and a plain refresh (getTableState).
	 */
	private List<Table> tableDatas = null;
	private int postion = 0;

	private Adapter4RestTables adapter;
	private Dialog mDialogOrder = null;

	/**
	 * Runs runTables, runDisable and runDivider on the UI thread; handleMessage moves the gallery
	 * to the page index held in postion.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Wraps the index so setCurrentItem never gets a page past the last one, e.g. with 3
			// images a postion of 3 becomes 0.
			if (postion >= mRestaurant.getImgDesList().size()) {
				postion = 0;
			}
			mGallery.setCurrentItem(postion);
		}
	};
	/**
	 * Party size sent with an order; reset to the table minimum each time the order dialog opens
	 * and updated by the spinner.
	 */
	private String str_people_selected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_res_detail_test);
		init();
	}

	/**
	 * Left padding of the tab indicator, computed by updateTabletLine and applied by runDivider.
	 */
	private int paddingLeft = 0;
	/**
	 * Spinner choices for party size, rebuilt each time showOrderView runs.
	 */
	private List<String> peoples = new ArrayList<String>();
	private String res_id = null;
	private String title = "";

	@Override
	public void init() {
		// The Restaurant is built from the intent extras; "open" defaults to true when the extra
		// is absent, and it decides whether the queue button can take a number.
		res_id = getIntent().getStringExtra("id");
		title = getIntent().getStringExtra("name");

		mRestaurant = new Restaurant();
		mRestaurant.setRestid(res_id);
		mRestaurant.setName(title);
		mRestaurant.setOpen(getIntent().getBooleanExtra("open", true));
		// The star starts set, with the selected icon, without asking the server, so the first tap
		// on imageSave goes to unStarRest.
		mRestaurant.setStar(true);
		((TextView) findViewById(R.id.textTitleOfDetail)).setText(title);

		btnback = (ImageView) findViewById(R.id.imageBack);
		imgSave = (ImageView) findViewById(R.id.imageSave);

		imgSave.setImageResource(R.drawable.icon_star_selected);

		scrollview = (MyPullToRefreshLinear) findViewById(R.id.pull_refresh_scrollview);
		linearCall = (LinearLayout) findViewById(R.id.linearCallOfDetail);
		txtType = (TextView) findViewById(R.id.textOrderTypeOfDetail);

		mGallery = (MyViewPager) findViewById(R.id.galleryOfDetail);

		mDotImageView = (NumberDotImageView) findViewById(R.id.dot_imageview);

		btnback.setOnClickListener(this);
		imgSave.setOnClickListener(this);
		linearCall.setOnClickListener(this);

		progressBottom = (ProgressBar) findViewById(R.id.progressBottomOfDetail);

		textNavQueue = (TextView) findViewById(R.id.textNav1);
		textNavDesc = (TextView) findViewById(R.id.textNav2);
		textNavDiscus = (TextView) findViewById(R.id.textNav3);
		textNavQueue.setOnClickListener(this);
		textNavDesc.setOnClickListener(this);
		textNavDiscus.setOnClickListener(this);

		mViewPagerBottom = (ViewPager) findViewById(R.id.viewpagerBottomOfDetail);

		scrollview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<LinearLayout>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<LinearLayout> refreshView) {
						new GetDataTask(runTables).execute();
					}
				});

		linDivider = (LinearLayout) findViewById(R.id.lineDivedier);
		linDividerLine = (LinearLayout) findViewById(R.id.lineDivedierLine);

		// The display is cached on MyApplication, so it is looked up once and then shared.
		if (MyApplication.display == null) {
			WindowManager windowManager = getWindowManager();
			MyApplication.display = windowManager.getDefaultDisplay();
		}

		// For example, a 1080-pixel-wide display gives a 360 by 6 pixel indicator.
		tabletLength = MyApplication.display.getWidth() / 3;
		linDividerLine.setLayoutParams(new LinearLayout.LayoutParams(
				tabletLength, 6));

		// setViewFlipper must run before runTables is posted, because it creates pullListView and
		// the info text views that the getData and getDetailData callbacks write to.
		setViewFlipper();
		mHandler.post(runTables);
	}

	/**
	 * Rebuilds the top gallery from mRestaurant's image list, with one page per image and a dot
	 * indicator that follows the selected page.
	 */
	public void fillGallery() {
		// The count is captured here, so the page listener refreshes the dots against the number
		// of images present at fill time.
		final int max = mRestaurant.getImgDesList().size();

		mGallery.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				mDotImageView.refresh(max, arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		imgList = mRestaurant.getImgDesList();
		// With no images the page listener is still installed, but no pages or dots are set up.
		if (imgList == null || imgList.size() <= 0) {
			return;
		}

		mDotImageView.refresh(max, 0);

		LayoutInflater lin = LayoutInflater.from(ActivityRestDetailSaved.this);
		List<View> views = new ArrayList<View>();
		View tab_image;
		ImageCacheUtil ic = new ImageCacheUtil();
		// Each image gets its own item_home page, loaded through ImageCacheUtil with the shared
		// imageLoader; tapping it opens ImageShowActivity with a "from" extra naming this screen.
		for (String src : imgList) {
			tab_image = lin.inflate(R.layout.item_home, null);
			final ImageView img = (ImageView) tab_image
					.findViewById(R.id.imgOfHomeItem);
			ic.loadImageGallery(MyApplication.imageLoader, img, src);
			views.add(tab_image);
			img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ActivityRestDetailSaved.this,
							ImageShowActivity.class);
					intent.putExtra("from", "ActivityRestDetailSaved");
					startActivity(intent);
					GenericUtil.setDetailAnimationIn(ActivityRestDetailSaved.this);
				}
			});
		}
		UIUtil.setPageAdapter(views, mGallery);
	}

	/**
	 * First-load path: requests the table status and, from inside the callback, the restaurant
	 * details, then fills the list and stops both refresh indicators.
	 */
	private void getData() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("restaurantId", res_id);

		AVCloud.callFunctionInBackground(Constants.GET_REST_STATUS, params,
				new FunctionCallback<Object>() {
					@Override
					public void done(Object result, AVException e) {
						// The detail request starts only after the status response arrives,
						// whatever that response is, and only when the network check passes.
						if (HttpUtil.checkNet(ActivityRestDetailSaved.this)) {
							getDetailData();
						}
						if (result != null) {
							// tableDatas is replaced even by a null or empty parse. In that case
							// the old adapter stays in place, but the next runTables takes this
							// first-load path again.
							tableDatas = JsonSrevice
									.getRestStatus((HashMap<String, Object>) result);

							if (tableDatas != null && tableDatas.size() > 0) {
								mRestaurant.setMtables(tableDatas);
								adapter = new Adapter4RestTables(tableDatas,
										ActivityRestDetailSaved.this);
								pullListView.setAdapter(adapter);
							}
						} else {
							ToastUtil.ThrowsError(e);
						}
						// Both indicators are released, as in getTableState.
						pullListView.onRefreshComplete();
						scrollview.onRefreshComplete();
					}
				});
	}

	/**
	 * Refresh path used once tables are loaded: the same status call as getData, without the
	 * detail request.
	 */
	private void getTableState() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("restaurantId", res_id);

		AVCloud.callFunctionInBackground(Constants.GET_REST_STATUS, params,
				new FunctionCallback<Object>() {
					@Override
					public void done(Object result, AVException e) {
						if (result != null) {
							tableDatas = JsonSrevice
									.getRestStatus((HashMap<String, Object>) result);

							if (tableDatas != null && tableDatas.size() > 0) {
								mRestaurant.setMtables(tableDatas);
								adapter = new Adapter4RestTables(tableDatas,
										ActivityRestDetailSaved.this);
								pullListView.setAdapter(adapter);
							}
						} else {
							ToastUtil.ThrowsError(e);
						}
						pullListView.onRefreshComplete();
						scrollview.onRefreshComplete();
					}
				});
	}

	/**
	 * Loads phone, address, description, coordinates and images, and merges them into mRestaurant
	 * so that fields the server leaves null keep their earlier values.
	 */
	private void getDetailData() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("restaurantId", res_id);
		params.put("userId", MyApplication.getPreferenceString("userid"));
		AVCloud.callFunctionInBackground(Constants.GET_REST_DETAIL, params,
				new FunctionCallback<Object>() {
					@Override
					public void done(Object result, AVException e) {
						if (result != null) {
							Restaurant rest = JsonSrevice
									.getRestuarantDetail((HashMap<String, Object>) result);

							// The gallery is rebuilt only when the response carries at least one
							// image.
							if (rest.getImgDesList() != null
									&& rest.getImgDesList().size() > 0) {
								mRestaurant.setImgDesList(rest.getImgDesList());
								fillGallery();
							}
							if (rest.getPhoneNumber() != null) {
								mRestaurant.setPhoneNumber(rest
										.getPhoneNumber());
							}
							if (rest.getDescription() != null) {
								mRestaurant.setDescription(rest
										.getDescription());
							}
							if (rest.getAddress() != null) {
								mRestaurant.setAddressdetail(rest.getAddress());
							}
							// Longitude is copied only together with latitude, so both come from
							// the same response.
							if (rest.getLatitude() != null) {
								mRestaurant.setLatitude(rest.getLatitude());
								mRestaurant.setLongitude(rest.getLongitude());
							}
							// The info page is refreshed from mRestaurant, not from rest, so
							// merged earlier values are shown where this response had nulls.
							textPhone.setText(mRestaurant.getPhoneNumber());
							textAddress.setText(mRestaurant.getAddressdetail());
							textDesc.setText(mRestaurant.getDescription());
						} else {
							ToastUtil.ThrowsError(e);
						}
					}
				});
	}

	// Waits briefly in the background, then posts the runnable on the UI handler.
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		/**
		 * Runnable posted to mHandler once the background wait ends.
		 */
		Runnable run;

		public GetDataTask(Runnable run) {
			this.run = run;
		}

		/**
		 * Delays the reload by half a second off the UI thread; an interruption just ends the wait
		 * early, and the null return is not used.
		 */
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Posting back through mHandler makes runTables start its network check and view
			// updates on the UI thread.
			mHandler.post(run);
			super.onPostExecute(result);
		}
	}

	/**
	 * Builds the bottom pager's three pages. Their order in views (tables, info, third page)
	 * matches the indices 0 to 2 used by the textNav buttons and updateNavTextColor.
	 */
	private void setViewFlipper() {
		progressBottom.setVisibility(View.GONE);

		LayoutInflater lin = LayoutInflater.from(ActivityRestDetailSaved.this);
		View tab_table = lin.inflate(R.layout.layout_table, null);
		View tab_info = lin.inflate(R.layout.main_tab_resturant, null);
		View tab_test = lin.inflate(R.layout.test, null);
		List<View> views = new ArrayList<View>();
		views.add(tab_table);
		views.add(tab_info);
		views.add(tab_test);
		pullListView = (PullToRefreshListView) tab_table
				.findViewById(R.id.pullListview);
		// Pulling the table list stamps the current abbreviated date and time as the last-updated
		// label, then reloads through GetDataTask.
		pullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						new GetDataTask(runTables).execute();
					}
				});

		pullListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				// Because the pending runDisable is removed and reposted, every tap restarts the
				// two-second window in which the queue button stays visible.
				pos_clicked = position;
				linearCall.setVisibility(View.VISIBLE);
				mHandler.removeCallbacks(runDisable);
				mHandler.postDelayed(runDisable, 2000);

				try {
					// List positions run one ahead of tableDatas indices: position 1 is tableDatas
					// index 0. showOrderView, createOrder and the selected > 0 check in
					// checkOrder all rely on this same offset.
					txtType.setText(tableDatas.get(position - 1)
							.getTableName());
				} catch (NullPointerException e) {
					// Only a null tableDatas is caught here; the selection and the button stay set
					// even if the name cannot be shown.
					e.printStackTrace();
				}

				// Redraws the rows after pos_clicked has changed.
				adapter.notifyDataSetChanged();
			}
		});

		// These info-page views become fields because the getDetailData callback fills them later.
		textPhone = (TextView) tab_info.findViewById(R.id.textPhoneOfMainTab);
		textAddress = (TextView) tab_info
				.findViewById(R.id.textAddressOfMainTab);
		textDesc = (TextView) tab_info
				.findViewById(R.id.textDescriptionOfMainTab);
		// A tap on the address goes through onClick to CameraActivity, with the coordinates merged
		// by getDetailData.
		textAddress.setOnClickListener(this);

		UIUtil.setPageAdapter(views, mViewPagerBottom);

		mViewPagerBottom.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				updateNavTextColor(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				System.out.println("onPageScrolled" + arg0 + ":" + arg1 + ":"
						+ arg2);
				// onPageScrolled reports the left page index and the fraction scrolled toward the
				// next page, which move the tab indicator continuously while swiping.
				updateTabletLine(arg0, arg1);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * Pixel offset of the tab indicator: the whole pages plus the scrolled fraction of one page,
	 * each rounded separately. With tabletLength 360, page 1 and offset 0.25 give 360 + 90 = 450.
	 */
	private void updateTabletLine(int left, float distance) {
		paddingLeft = Math.round(tabletLength * left) + Math.round(tabletLength
				* distance);

		// Removing before posting keeps at most one runDivider queued, so only the latest padding
		// is applied.
		mHandler.removeCallbacks(runDivider);
		mHandler.post(runDivider);
	}

	/**
	 * Shared entry point for init and both pull-to-refresh views. Without a network it only ends
	 * both refresh animations, so the spinners do not hang.
	 */
	private Runnable runTables = new Runnable() {
		@Override
		public void run() {
			if (HttpUtil.checkNet(ActivityRestDetailSaved.this)) {
				if (tableDatas != null && tableDatas.size() > 0) {
					getTableState();
				} else {
					getData();
				}
			} else {
				pullListView.onRefreshComplete();
				scrollview.onRefreshComplete();
			}
		}
	};

	/**
	 * Hides the queue button and clears the selection. A null adapter, which means no tables
	 * loaded yet, is caught rather than crashing the handler.
	 */
	private Runnable runDisable = new Runnable() {
		@Override
		public void run() {
			try {
				linearCall.setVisibility(View.GONE);
				pos_clicked = -1;
				adapter.notifyDataSetChanged();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	};

	private Runnable runDivider = new Runnable() {
		@Override
		public void run() {
			linDivider.setPadding(paddingLeft, 0, 0, 0);
		}
	};

	/**
	 * The current user is read once, and only the queue and star cases use it.
	 */
	@Override
	public void onClick(View v) {
		AVUser currentUser = AVUser.getCurrentUser();

		switch (v.getId()) {
		case R.id.imageBack:
			GenericUtil.goNextParent(this, ActivitySavedRest.class);
			finish();
			GenericUtil.setDetailAnimationOut(this);
			break;
		case R.id.textNav1:
			mViewPagerBottom.setCurrentItem(0);
			break;
		case R.id.textNav2:
			mViewPagerBottom.setCurrentItem(1);
			break;
		case R.id.textNav3:
			mViewPagerBottom.setCurrentItem(2);
			break;
		case R.id.linearCallOfDetail:
			// Queueing is allowed when this restaurant is open. Otherwise a tip says no queue is
			// needed.
			if (mRestaurant.isOpen()) {
				if (currentUser != null) {
					// Once a check has found an existing order, later taps show the cached tip
					// without another request.
					if (!ischecked) {
						// The button stays unclickable until the checkOrder callback re-enables
						// it, so a second check cannot start while one is pending.
						linearCall.setClickable(false);
						checkOrder(pos_clicked);
					} else {
						ShowExistTips(lastExistResult);
					}

				} else {
					Intent intent = new Intent(ActivityRestDetailSaved.this,
							ActivityLoginOptions.class);
					// Users who are not logged in are sent to the login options with request code
					// 100 instead of queueing.
					startActivityForResult(intent, 100);
					GenericUtil.setDetailAnimationIn(this);
				}
			} else {
				ToastUtil.throwTipLong("不需排队，请直接前往就餐!", false);
			}
			break;
		case R.id.imgAddress:
		case R.id.textAddressOfMainTab:
			if (mRestaurant != null) {
				Intent intent = new Intent(ActivityRestDetailSaved.this,
						CameraActivity.class);
				intent.putExtra("name", mRestaurant.getName());
				intent.putExtra("latitude", mRestaurant.getLatitude());
				intent.putExtra("longitude", mRestaurant.getLongitude());
				startActivity(intent);
				GenericUtil.setDetailAnimationIn(this);
			}
			break;
		case R.id.imageSave:
			if (currentUser != null) {
				// Disabled until the save or unstar callback returns, so repeated taps cannot send
				// overlapping requests.
				imgSave.setClickable(false);
				if (!mRestaurant.isStar()) {
					saveRest();
				} else {
					unStarRest();
				}
			} else {
				Intent intent = new Intent(ActivityRestDetailSaved.this,
						ActivityLoginOptions.class);
				startActivityForResult(intent, 100);
				GenericUtil.setDetailAnimationIn(this);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the order dialog for list position selected, read from tableDatas at selected - 1 like
	 * the item click. The spinner offers every party size from the table's minimum to its maximum.
	 */
	private void showOrderView(final int selected) {
		mDialogOrder = new Dialog(ActivityRestDetailSaved.this, 1);
		mDialogOrder.setContentView(R.layout.layout_order_dialog);
		mDialogOrder.setCancelable(true);
		Window window = mDialogOrder.getWindow();
		final ImageView cancel = (ImageView) window.findViewById(R.id.imageBack);
		txtOk = (TextView) window.findViewById(R.id.textok);
		TextView textName = (TextView) window
				.findViewById(R.id.txtNameOfOrder);
		TextView textType = (TextView) window
				.findViewById(R.id.txtTypeOfOrder);
		Spinner spinner = (Spinner) window.findViewById(R.id.spinnerOfOrder);

		String tableName = mRestaurant.getName();
		String tablePeople = " (参考  " + tableDatas.get(selected - 1).getMin()
				+ "-" + tableDatas.get(selected - 1).getMax() + "人)";
		textName.setText(tableName);
		textType.setText(tableDatas.get(selected - 1).getTableName()
				+ tablePeople);

		str_people_selected = tableDatas.get(selected - 1).getMin() + "";
		peoples.clear();
		// The upper bound is inclusive, e.g. min 2 and max 4 give the choices "2", "3" and "4".
		for (int i = tableDatas.get(selected - 1).getMin(); i < tableDatas
				.get(selected - 1).getMax() + 1; i++) {
			peoples.add(i + "");
		}

		// This local adapter shadows the table list adapter field only inside this method.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, android.R.id.text1,
				peoples);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				str_people_selected = peoples.get(arg2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		final EditText editPhone = (EditText) window
				.findViewById(R.id.editPhoneOfOrder);
		// The phone box is prefilled from the stored "phone" preference, or left empty when none
		// is stored.
		editPhone.setText(MyApplication.getPreferenceString("phone") != null ? MyApplication
				.getPreferenceString("phone") : "");
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialogOrder.dismiss();
			}
		});
		txtOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The OK button stays disabled until the createOrder callback re-enables it,
				// preventing duplicate orders.
				txtOk.setClickable(false);
				createOrder(selected, editPhone.getText().toString());
			}
		});
		mDialogOrder.show();
	}

	/**
	 * Stars the restaurant on the server. Any non-null response marks it starred locally and in
	 * the home list. The message shown is a fixed success text when it contains "ok", otherwise
	 * the server's own message.
	 */
	private void saveRest() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("restaurantId", res_id);
		params.put("userId", MyApplication.getPreferenceString("userid"));

		AVCloud.callFunctionInBackground(Constants.GET_STAR_REST, params,
				new FunctionCallback<Object>() {
					@Override
					public void done(Object result, AVException e) {
						imgSave.setClickable(true);
						if (result != null) {
							HashMap<String, Object> hash = (HashMap<String, Object>) result;
							String temp = hash.get("msg").toString();
							String tips = temp != null
									&& temp.contains("ok") ? "收藏成功！" : temp;
							ToastUtil.throwTipShort(tips, false);

							// The icon and flag change for any non-null response, whatever its
							// message says.
							imgSave.setImageResource(R.drawable.icon_star_selected);
							mRestaurant.setStar(true);
							SyncHomeStar();
						} else {
							ToastUtil.ThrowsError(e);
						}
					}
				});
	}

	/**
	 * Mirror of saveRest, calling the unstar function and clearing the star on any non-null
	 * response.
	 */
	private void unStarRest() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("restaurantId", res_id);
		params.put("userId", MyApplication.getPreferenceString("userid"));

		AVCloud.callFunctionInBackground(Constants.GET_UNSTAR_REST, params,
				new FunctionCallback<Object>() {
					@Override
					public void done(Object result, AVException e) {
						imgSave.setClickable(true);
						if (result != null) {
							HashMap<String, Object> hash = (HashMap<String, Object>) result;
							String temp = hash.get("msg").toString();
							String tips = temp != null
									&& temp.contains("ok") ? "取消收藏成功！" : temp;
							ToastUtil.throwTipShort(tips, false);

							imgSave.setImageResource(R.drawable.icon_star_unselected);
							mRestaurant.setStar(false);
							SyncHomeStar();
						} else {
							ToastUtil.ThrowsError(e);
						}
					}
				});
	}

	/**
	 * Copies this restaurant's star flag into the first entry of the shared home list with the
	 * same restid. It does nothing when that list is null or empty.
	 */
	private void SyncHomeStar() {
		if (ActivityHome.resList != null && ActivityHome.resList.size() > 0) {
			for (int i = 0; i < ActivityHome.resList.size(); i++) {
				if (mRestaurant.getRestid().equals(
						ActivityHome.resList.get(i).getRestid())) {
					ActivityHome.resList.get(i).setStar(mRestaurant.isStar());
					break;
				}
			}
		}
	}

	/**
	 * Set true once checkOrder finds an existing order and never cleared in this class, so for the
	 * rest of this activity's life the queue button only shows lastExistResult.
	 */
	private boolean ischecked = false;
	private String lastExistResult = "";

	/**
	 * Asks the server whether the user already holds a number here. A response caches and shows
	 * the tip; otherwise the order dialog opens.
	 */
	private void checkOrder(final int selected) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("restaurantId", res_id);
		params.put("userId", MyApplication.getPreferenceString("userid"));

		AVCloud.callFunctionInBackground(Constants.GET_EXIST_ORDER, params,
				new FunctionCallback<Object>() {
					@Override
					public void done(Object result, AVException e) {
						if (result != null) {
							HashMap<String, Object> hash = (HashMap<String, Object>) result;
							String existResult = JsonSrevice
									.getExistOrderTips(hash);

							ischecked = true;
							lastExistResult = existResult;
							ShowExistTips(lastExistResult);
						} else {
							// A null result is treated as "no existing order", so the order dialog
							// opens for the row that was selected when the check started, even if
							// runDisable has reset pos_clicked to -1 since.
							if (selected > 0)
								showOrderView(selected);
						}

						// The queue button is re-enabled on both branches, matching the disable in
						// onClick.
						linearCall.setClickable(true);
					}
				});
	}

	/**
	 * Submits the order for list position selected, with the table id, a fixed "send" of false,
	 * the Android source tag, the user, and the optional phone and party size.
	 */
	private void createOrder(final int selected, String phoneNumber) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("restaurantId", res_id);
		params.put("tableId", tableDatas.get(selected - 1).getTableID());
		params.put("send", false);
		params.put("source", Constants.STR_SOURCE_ANDROID);
		params.put("userId", MyApplication.getPreferenceString("userid"));

		// An empty phone box sends no phoneNumber key at all, rather than an empty value.
		if (!TextUtils.isEmpty(phoneNumber)) {
			params.put("phoneNumber", phoneNumber);
		}
		if (str_people_selected != null) {
			params.put("people", str_people_selected);

			System.out.println("people" + str_people_selected);
		}
		AVCloud.callFunctionInBackground(Constants.GET_CREATE_ORDER, params,
				new FunctionCallback<Object>() {
					@Override
					public void done(Object result, AVException e) {
						// The OK button is re-enabled and the dialog dismissed before the result
						// is checked, so the dialog also closes on failure.
						txtOk.setClickable(true);
						mDialogOrder.dismiss();

						if (result != null) {
							HashMap<String, Object> orderResult = (HashMap<String, Object>) result;
							if (orderResult != null) {
								HashMap<String, Object> order = (HashMap<String, Object>) orderResult
										.get("order");

								String s = order.get("number") == null ? null
										: order.get("number").toString();
								if (s != null) {
									ToastUtil.throwTipShort(orderResult.get(
											"msg").toString()
											+ "\n" + s, false);
									// Adds one to the local wait count of the ordered table, so
									// the list shows the new queue length without a reload.
									tableDatas.get(selected - 1).setPeopleWait(
											tableDatas.get(selected - 1)
													.getPeopleWait() + 1);
									adapter.notifyDataSetChanged();
								}

								// After any non-null result the screen leaves for TabHostActivity
								// with home_tag 1, whether or not a queue number came back.
								GenericUtil.goNextParent(
										ActivityRestDetailSaved.this,
										TabHostActivity.class);
								MyApplication.home_tag = 1;
								finish();
								GenericUtil
										.setDetailAnimationOut(ActivityRestDetailSaved.this);
							}
						} else {
							ToastUtil.ThrowsError(e);
						}
					}
				});
	}

	/**
	 * Colors the tab at the given index red and the other two normal; an index outside 0 to 2
	 * changes nothing.
	 */
	private void updateNavTextColor(int selection) {
		if (selection == 0) {
			textNavQueue.setTextColor(getResources().getColor(R.color.red));
			textNavDesc.setTextColor(getResources().getColor(
					R.color.tab_txt_normal));
			textNavDiscus.setTextColor(getResources().getColor(
					R.color.tab_txt_normal));
		}
		if (selection == 1) {
			textNavDesc.setTextColor(getResources().getColor(R.color.red));
			textNavQueue.setTextColor(getResources().getColor(
					R.color.tab_txt_normal));
			textNavDiscus.setTextColor(getResources().getColor(
					R.color.tab_txt_normal));
		}
		if (selection == 2) {
			textNavDiscus.setTextColor(getResources().getColor(R.color.red));
			textNavDesc.setTextColor(getResources().getColor(
					R.color.tab_txt_normal));
			textNavQueue.setTextColor(getResources().getColor(
					R.color.tab_txt_normal));
		}
	}

	/**
	 * Shows the existing-order text from checkOrder in a dialog whose only button closes it.
	 */
	private void ShowExistTips(String result) {
		new AlertDialog.Builder(this).setTitle("您已经在本餐厅取过号")
				.setMessage(result)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	@Override
	protected void onDestroy() {
		// Only drops the reference; the timer is not cancelled here.
		if (timer != null) {
			timer = null;
		}
		super.onDestroy();
	}

	private Timer timer;

	/**
	 * Back hands ActivitySavedRest to GenericUtil.goNextParent, then passes the key on to the
	 * default handling; every other key passes through unchanged.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			GenericUtil.goNextParent(this, ActivitySavedRest.class);
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
