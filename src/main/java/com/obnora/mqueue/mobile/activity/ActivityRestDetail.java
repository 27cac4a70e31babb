/*
 * Shows one restaurant's detail screen: an image gallery with page dots, a three-page bottom pager
 * (tables, info, a third page) and the actions to call a queue number, star the restaurant or open
 * its location. Data comes first from the static ActivityHome.selectedRest and is then refreshed
 * through AVCloud functions whose callbacks write results back into both that shared object and
 * the local content provider. Tapping a table row arms the call bar for two seconds. A call then
 * checks for an existing order before the order dialog can create one. Pull-to-refresh on either
 * the list or the outer layout goes through GetDataTask and runTables.
 */
package com.obnora.mqueue.mobile.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Display;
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
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obnora.mqueue.mobile.MyApplication;
import com.obnora.mqueue.mobile.R;
import com.obnora.mqueue.mobile.adapter.Adapter4RestTables;
import com.obnora.mqueue.mobile.bean.Constants;
import com.obnora.mqueue.mobile.bean.Image;
import com.obnora.mqueue.mobile.bean.Restaurant;
import com.obnora.mqueue.mobile.bean.Table;
import com.obnora.mqueue.mobile.provider.ImageContract;
import com.obnora.mqueue.mobile.provider.RestaurantContract;
import com.obnora.mqueue.mobile.provider.TableContract;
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

public class ActivityRestDetail extends BaseActivity implements OnClickListener {

	private PullToRefreshListView pullListView;
	private MyPullToRefreshLinear scrollview;

	private Adapter4RestTables adapter;
	private ViewPager mGallery;
	private MyViewPager mViewPagerBottom;
	private ProgressBar progressBottom;
	private TextView textPhone, textAddress, textDesc;
	private ImageView btnback, imgSave;
	private LinearLayout linearCall;

	private NumberDotImageView mDotImageView;
	private TextView textNavQueue, textNavDesc, textNavDiscus;

	private Timer timer;
	private String res_id, title = "";
	private Restaurant mRestaurant;
	private List<Table> tableDatas = null;
	private int postion = 0;
	private TextView txtOk;
	private TextView txtType;
	private Dialog mDialogOrder = null;

	private String str_people_selected;
	private LinearLayout linDivider, linDividerLine;
	private int tabletLength;
	/**
	 * -1 means no row is selected. It is set on a row tap and reset by runDisable; checkOrder is
	 * handed its value and opens the order dialog for that row.
	 */
	public static int pos_clicked = -1;
	private boolean ischecked = false;
	private String lastExistResult = "";
	public static List<String> imgList;

	/**
	 * Wraps postion back to 0 once it reaches the gallery size, so with 3 images a postion of 3
	 * shows image 0. It dereferences mRestaurant, so it must not handle a message before initData
	 * has run.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (postion >= mRestaurant.getImgDesList().size())
				postion = 0;
			mGallery.setCurrentItem(postion);
		}
	};

	private int paddingLeft = 0;
	private List<String> peoples = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_res_detail_test);
		init();
	}

	public void init() {
		// Only "id" and "name" are read from the intent; the rest of the restaurant comes from
		// ActivityHome.selectedRest in initData.
		res_id = getIntent().getStringExtra("id");
		title = getIntent().getStringExtra("name");
		((TextView) findViewById(R.id.textTitleOfDetail)).setText(title);
		btnback = (ImageView) findViewById(R.id.imageBack);
		imgSave = (ImageView) findViewById(R.id.imageSave);
		scrollview = (MyPullToRefreshLinear) findViewById(R.id.pull_refresh_scrollview);
		linearCall = (LinearLayout) findViewById(R.id.linearCallOfDetail);
		txtType = (TextView) findViewById(R.id.textOrderTypeOfDetail);
		mGallery = (ViewPager) findViewById(R.id.galleryOfDetail);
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

		mViewPagerBottom = (MyViewPager) findViewById(R.id.viewpagerBottomOfDetail);

		linDivider = (LinearLayout) findViewById(R.id.lineDivedier);
		linDividerLine = (LinearLayout) findViewById(R.id.lineDivedierLine);

		// The default display is cached in MyApplication once and reused by later screens that
		// find it already set.
		if (MyApplication.display == null) {
			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			MyApplication.display = display;
		}

		// Each of the three bottom tabs gets a third of the screen width; for example, a width of
		// 1080 gives tabletLength 360, and the indicator line is 360 by 6 pixels.
		tabletLength = MyApplication.display.getWidth() / 3;
		LayoutParams params = new LayoutParams(tabletLength, 6);
		linDividerLine.setLayoutParams(params);

		// setViewFlipper must run before initData, since it creates pullListView and the three
		// info text views that initData writes to.
		setViewFlipper();

		initData();

		scrollview
				.setOnRefreshListener(new OnRefreshListener<LinearLayout>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<LinearLayout> refreshView) {
						new GetDataTask(runTables).execute();
					}
				});
	}

	/**
	 * With tables already cached, the list and info texts are shown at once, and the detail call
	 * is made only when no gallery images are cached. With no tables, runTables is posted instead;
	 * its getData path also fetches the details.
	 */
	private void initData() {
		mRestaurant = ActivityHome.selectedRest;
		tableDatas = mRestaurant.getMtables();
		if (tableDatas != null && tableDatas.size() > 0) {
			adapter = new Adapter4RestTables(tableDatas, this);
			pullListView.setAdapter(adapter);

			textPhone.setText(mRestaurant.getPhoneNumber());
			textAddress.setText(mRestaurant.getAddressdetail());
			textDesc.setText(mRestaurant.getDescription());
			if (mRestaurant.isStar()) {
				imgSave.setImageResource(R.drawable.icon_star_selected);
			}
			if (mRestaurant.getImgDesList() != null
					&& mRestaurant.getImgDesList().size() > 0) {
				fillGallery();
			} else {
				getDetailData();
			}

		} else {
			mHandler.post(runTables);
		}
	}

	/**
	 * Rebuilds the gallery pager from mRestaurant's image list, one inflated item per URL. It can
	 * run a second time when getDetailData brings images. The list is also exposed in the public
	 * static imgList. The click intent carries only the "from" extra.
	 */
	public void fillGallery() {

		final int max = mRestaurant.getImgDesList().size();
		// max is captured when the listener is made, so the dots keep the count of this fill even
		// if the list changes later.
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
		if (imgList != null && imgList.size() > 0) {
			mDotImageView.refresh(max, 0);

			// 增加imageView对象到图片容器中
			LayoutInflater lin = LayoutInflater.from(this);

			List<View> views = new ArrayList<View>();
			ImageCacheUtil ic = new ImageCacheUtil();
			for (String src : imgList) {
				View tab_image = lin.inflate(R.layout.item_home, null);
				ImageView img = (ImageView) tab_image
						.findViewById(R.id.imgOfHomeItem);
				ic.loadImageGallery(MyApplication.imageLoader, img, src);
				views.add(tab_image);
				img.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ActivityRestDetail.this,
								ImageShowActivity.class);
						intent.putExtra("from", "ActivityRestDetail");
						startActivity(intent);
						GenericUtil.setDetailAnimationIn(ActivityRestDetail.this);
					}
				});
			}

			UIUtil.setPageAdapter(views, mGallery);
		}
	}

	/**
	 * Used for the first table load. When the network is up, it also starts getDetailData before
	 * handling the table result, so one refresh fetches both.
	 */
	private void getData() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("restaurantId", res_id);
		AVCloud.callFunctionInBackground(Constants.GET_REST_STATUS, params,
				new FunctionCallback<Object>() {
					public void done(Object arg0, AVException arg1) {
						if (HttpUtil.checkNet(ActivityRestDetail.this)) {
							getDetailData();
						}
						// A null result is treated as a failure and arg1 is shown. In every case
						// both pull views end their refresh so neither spinner stays running.
						if (arg0 != null) {
							tableDatas = JsonSrevice
									.getRestStatus(((HashMap<String, Object>) arg0));
							// An empty parsed list leaves the old adapter in place. A non-empty
							// one is written to both the shared selectedRest and mRestaurant
							// before a new adapter replaces the old one.
							if (tableDatas != null && tableDatas.size() > 0) {
								ActivityHome.selectedRest
										.setMtables(tableDatas);
								mRestaurant.setMtables(tableDatas);
								adapter = new Adapter4RestTables(tableDatas,
										ActivityRestDetail.this);
								pullListView.setAdapter(adapter);
							}
						} else {
							ToastUtil.ThrowsError(arg1);
						}
						pullListView.onRefreshComplete();
						scrollview.onRefreshComplete();
					}
				});
	}

	/**
	 * Same call and handling as getData, but without the detail request; runTables uses it once
	 * tables are already present.
	 */
	private void getTableState() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("restaurantId", res_id);
		AVCloud.callFunctionInBackground(Constants.GET_REST_STATUS, params,
				new FunctionCallback<Object>() {
					public void done(Object arg0, AVException arg1) {
						if (arg0 != null) {
							tableDatas = JsonSrevice
									.getRestStatus(((HashMap<String, Object>) arg0));
							if (tableDatas != null && tableDatas.size() > 0) {
								ActivityHome.selectedRest
										.setMtables(tableDatas);
								mRestaurant.setMtables(tableDatas);
								adapter = new Adapter4RestTables(tableDatas,
										ActivityRestDetail.this);
								pullListView.setAdapter(adapter);
							}
						} else {
							ToastUtil.ThrowsError(arg1);
						}
						pullListView.onRefreshComplete();
						scrollview.onRefreshComplete();
					}
				});
	}

	private void updateDBData() {
		// Old table and image rows for this restaurant are deleted before the current ones are
		// inserted, so one set is kept per restaurant.
		getContentResolver().delete(TableContract.CONTENT_URI,
				"rest_id = ?", new String[] { mRestaurant.get_id() });
		getContentResolver().delete(ImageContract.CONTENT_URI,
				"rest_id = ?", new String[] { mRestaurant.get_id() });
		
		// The restaurant row is updated by its _id, not inserted, so the printed count is 0 when
		// no row exists yet.
		ContentValues values = RestaurantContract.getInsertData(mRestaurant);
		int row = getContentResolver().update(RestaurantContract.CONTENT_URI,
				values, "_id=?", new String[] { mRestaurant.get_id() });
		System.out.println("update restaurant row id:" + row);

		List<Table> tables = mRestaurant.getMtables();
		if (tables != null && tables.size() > 0) {
			for (Table t : tables) {
				Uri turi = getContentResolver().insert(
						TableContract.CONTENT_URI,
						TableContract.getTables(mRestaurant.get_id(), t));
				System.out.println(turi);
			}
		}
		List<String> imglist = mRestaurant.getImgDesList();
		if (imglist != null && imglist.size() > 0) {
			for (String img : imglist) {
				Image image = new Image();
				image.setUrl(img);
				// The remote URL is stored as the local path as well.
				image.setLocalPath(img);
				image.setRes_id(mRestaurant.get_id());
				Uri iuri = getContentResolver().insert(
						ImageContract.CONTENT_URI,
						ImageContract.getInsertData(image));
				System.out.println(iuri);
			}
		}
	}

	/**
	 * Merges the server's detail into selectedRest and mRestaurant field by field. Null fields
	 * keep their old values, and the image list is replaced only when non-empty. The info texts
	 * are then redrawn from the merged mRestaurant and the whole record is written to the
	 * database.
	 */
	private void getDetailData() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("restaurantId", res_id);
		params.put("userId", MyApplication.getPreferenceString("userid"));
		AVCloud.callFunctionInBackground(Constants.GET_REST_DETAIL, params,
				new FunctionCallback<Object>() {
					@SuppressWarnings("unchecked")
					public void done(Object arg0, AVException arg1) {
						if (arg0 != null) {
							Restaurant rest = JsonSrevice
									.getRestuarantDetail((HashMap<String, Object>) arg0);
							if (rest.getImgDesList() != null
									&& rest.getImgDesList().size() > 0) {
								ActivityHome.selectedRest.setImgDesList(rest
										.getImgDesList());
								mRestaurant.setImgDesList(rest.getImgDesList());
								fillGallery();
							}

							if (rest.getPhoneNumber() != null) {
								ActivityHome.selectedRest.setPhoneNumber(rest
										.getPhoneNumber());
								mRestaurant.setPhoneNumber(rest
										.getPhoneNumber());
							}
							if (rest.getDescription() != null) {
								ActivityHome.selectedRest.setDescription(rest
										.getDescription());
								mRestaurant.setDescription(rest
										.getDescription());
							}
							if (rest.getAddress() != null) {
								ActivityHome.selectedRest.setAddressdetail(rest
										.getAddress());
								mRestaurant.setAddressdetail(rest.getAddress());
							}

							// The star is only ever set here, never cleared, so a server answer
							// without a star leaves a local star in place.
							if (rest.isStar()) {
								imgSave.setImageResource(R.drawable.icon_star_selected);
								ActivityHome.selectedRest.setStar(true);
							}

							textPhone.setText(mRestaurant.getPhoneNumber());
							textAddress.setText(mRestaurant.getAddressdetail());
							textDesc.setText(mRestaurant.getDescription());

							updateDBData();
						} else {
							ToastUtil.ThrowsError(arg1);
						}
					}
				});
	}

	/**
	 * The three pages are added in the order table, info, third page; indexes 0, 1 and 2 match
	 * textNav1, textNav2 and textNav3 in onClick and updateNavTextColor.
	 */
	private void setViewFlipper() {

		progressBottom.setVisibility(View.GONE);

		LayoutInflater lin = LayoutInflater.from(this);
		View tab_table = lin.inflate(R.layout.layout_table, null);
		View tab_info = lin.inflate(R.layout.main_tab_resturant, null);
		View tab_test = lin.inflate(R.layout.test, null);

		List<View> views = new ArrayList<View>();
		views.add(tab_table);
		views.add(tab_info);
		views.add(tab_test);

		pullListView = (PullToRefreshListView) tab_table
				.findViewById(R.id.pullListview);

		pullListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// Stamps the pull header with the current date and time before the delayed
						// reload starts.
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
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// List positions are one ahead of tableDatas, so tapping the first table gives
				// arg2 = 1 and reads tableDatas.get(0); showOrderView and createOrder use the same
				// minus one.
				pos_clicked = arg2;
				linearCall.setVisibility(View.VISIBLE);
				// Removing the pending runDisable first means each tap restarts the full
				// two-second window instead of an older timer hiding the bar early.
				mHandler.removeCallbacks(runDisable);
				mHandler.postDelayed(runDisable, 2 * 1000);
				try {
				txtType.setText(tableDatas.get(arg2 - 1).getTableName());
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				// Redraws the rows after the selection changes.
				adapter.notifyDataSetChanged();
			}
		});

		textPhone = (TextView) tab_info.findViewById(R.id.textPhoneOfMainTab);
		textAddress = (TextView) tab_info
				.findViewById(R.id.textAddressOfMainTab);
		textDesc = (TextView) tab_info
				.findViewById(R.id.textDescriptionOfMainTab);

		textAddress.setOnClickListener(this);

		UIUtil.setPageAdapter(views, mViewPagerBottom);

		mViewPagerBottom.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

				System.out.println("onPageScrolled"
						+ arg0 + ":" + arg1 + ":" + arg2);
				updateTabletLine(arg0, arg1);
			}

			@Override
			public void onPageSelected(int arg0) {
				updateNavTextColor(arg0);

			}
		});

	}

	/**
	 * Converts the pager's page index and scroll fraction into the indicator's left padding. With
	 * tabletLength 360, page 1 scrolled halfway (0.5) gives 360 + 180 = 540.
	 */
	private void updateTabletLine(int leftIndex, float distance) {
		paddingLeft = Math.round(tabletLength * leftIndex)
				+ Math.round(tabletLength * distance);

		// runDivider reads paddingLeft when it runs, so dropping the pending post just avoids
		// extra layout passes during fast scrolls.
		mHandler.removeCallbacks(runDivider);
		mHandler.post(runDivider);
		
	}

	private Runnable runDivider = new Runnable() {

		@Override
		public void run() {
			linDivider.setPadding(paddingLeft, 0, 0, 0);
		}
	};

	@Override
	public void onClick(View arg0) {

		AVUser currentUser = AVUser.getCurrentUser();
		switch (arg0.getId()) {
		case R.id.imageBack:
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
			// A restaurant marked not open shows a tip and stops here, before any login check or
			// order call.
			if (ActivityHome.selectedRest != null
					&& !ActivityHome.selectedRest.isOpen()) {
				ToastUtil.throwTipLong("不需排队，请直接前往就餐!", false);
				break;
			}
			if (currentUser == null) {
				Intent intent = new Intent(this, ActivityLoginOptions.class);
				startActivityForResult(intent, 100);
				GenericUtil.setDetailAnimationIn(this);
			} else {
				// Once checkOrder has found an existing order, ischecked stays true for this
				// screen, and later taps reuse lastExistResult without another server call.
				if (ischecked == false) {
					// The call bar stays disabled until checkOrder's callback re-enables it, so
					// double taps cannot send two checks.
					linearCall.setClickable(false);
					checkOrder(pos_clicked);
				} else {
					ShowExistTips(lastExistResult);
				}
			}
			break;
		case R.id.imgAddress:
		case R.id.textAddressOfMainTab:
			Intent intent = new Intent(this, CameraActivity.class);
			// Falls back to the shared restaurant if this screen's copy is not set yet.
			if (mRestaurant == null) {
				mRestaurant = ActivityHome.selectedRest;
			}
			intent.putExtra("name", mRestaurant.getName());
			intent.putExtra("latitude", mRestaurant.getLatitude());
			intent.putExtra("longitude", mRestaurant.getLongitude());
			startActivity(intent);
			GenericUtil.setDetailAnimationIn(this);
			break;
		case R.id.imageSave:
			if (currentUser != null) {
				// Disabled until the star or unstar callback re-enables it; the current isStar
				// value picks which call runs.
				imgSave.setClickable(false);
				if (!mRestaurant.isStar()) {
					saveRest();
				} else {
					unStarRest();
				}
			} else {
				Intent intent2 = new Intent(this, ActivityLoginOptions.class);
				startActivityForResult(intent2, 100);
				overridePendingTransition(R.anim.do_nothing_animate,
						R.anim.splashfadeout);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * selected is a list position, one ahead of the table index. The spinner offers every party
	 * size from the table's min to max inclusive, so min 2 and max 4 give "2", "3", "4".
	 * str_people_selected starts at min to match the spinner's first item before any selection
	 * event.
	 */
	private void showOrderView(final int selected) {
		this.mDialogOrder = new Dialog(this, 1);
		mDialogOrder.setContentView(R.layout.layout_order_dialog);
		mDialogOrder.setCancelable(true);
		Window window = mDialogOrder.getWindow();
		ImageView cancel = (ImageView) window.findViewById(R.id.imageBack);

		txtOk = (TextView) window.findViewById(R.id.textok);

		TextView textName = (TextView) window.findViewById(R.id.txtNameOfOrder);
		TextView textType = (TextView) window.findViewById(R.id.txtTypeOfOrder);
		Spinner spinner = (Spinner) window.findViewById(R.id.spinnerOfOrder);

		// Despite its name, this holds the restaurant name shown in the dialog.
		String tableName = "";
		if (ActivityHome.selectedRest != null) {
			tableName = ActivityHome.selectedRest.getName();
		}
		String tablePeople = " (参考  "
				+ tableDatas.get(selected - 1).getMin()
				+ "-" + tableDatas.get(selected - 1).getMax() + "人)";
		textName.setText(tableName);
		textType.setText(tableDatas.get(selected - 1).getTableName()
				+ tablePeople);

		str_people_selected = tableDatas.get(selected - 1).getMin() + "";

		peoples.clear();
		for (int i = tableDatas.get(selected - 1).getMin(); i < tableDatas
				.get(selected - 1).getMax() + 1; i++) {
			peoples.add(i + "");
		}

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
		// The phone field is prefilled from the stored "phone" preference, or left empty when none
		// is stored.
		editPhone.setText(MyApplication.getPreferenceString("phone") != null ? MyApplication
				.getPreferenceString("phone") : "");
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				mDialogOrder.dismiss();
			}
		});
		txtOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// OK stays disabled only once a request is actually sent; without a network, the
				// tap does nothing and the button stays usable.
				if (HttpUtil.checkNet(ActivityRestDetail.this)) {
					txtOk.setClickable(false);
					createOrder(selected, editPhone.getText().toString());
				}

			}
		});

		mDialogOrder.show();

	}

	private void saveRest() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("restaurantId", res_id);
		params.put("userId", MyApplication.getPreferenceString("userid"));
		AVCloud.callFunctionInBackground(Constants.GET_STAR_REST, params,
				new FunctionCallback<Object>() {
					public void done(Object arg0, AVException arg1) {
						if (arg0 != null) {

							String tips = ((HashMap<String, Object>) arg0)
									.get("msg").toString();

							// A message containing "ok" is replaced by a fixed success text; any
							// other message is shown as the server sent it, and the star is still
							// set.
							if (tips.contains("ok")) {
								tips = "收藏成功！";
							}
							ToastUtil.throwTipShort(tips, false);
							imgSave.setImageResource(R.drawable.icon_star_selected);
							mRestaurant.setStar(true);
							ActivityHome.selectedRest.setStar(true);
						} else {
							ToastUtil.ThrowsError(arg1);
						}
						// Re-enabled on both success and failure so the user can try again.
						imgSave.setClickable(true);
					}
				});
	}

	private void unStarRest() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("restaurantId", res_id);
		params.put("userId", MyApplication.getPreferenceString("userid"));
		AVCloud.callFunctionInBackground(Constants.GET_UNSTAR_REST, params,
				new FunctionCallback<Object>() {
					public void done(Object arg0, AVException arg1) {
						if (arg0 != null) {

							String tips = ((HashMap<String, Object>) arg0)
									.get("msg").toString();
							// Mirrors saveRest: a message containing "ok" becomes a fixed text,
							// and both copies of the restaurant lose their star.
							if (tips.contains("ok")) {
								tips = "取消收藏成功！";
							}
							ToastUtil.throwTipShort(tips, false);
							imgSave.setImageResource(R.drawable.icon_star_unselected);
							mRestaurant.setStar(false);
							ActivityHome.selectedRest.setStar(false);
						} else {
							ToastUtil.ThrowsError(arg1);
						}
						imgSave.setClickable(true);
					}
				});
	}

	private void checkOrder(final int selected) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("restaurantId", res_id);
		params.put("userId", MyApplication.getPreferenceString("userid"));
		AVCloud.callFunctionInBackground(Constants.GET_EXIST_ORDER, params,
				new FunctionCallback<Object>() {
					@SuppressWarnings("unchecked")
					public void done(Object arg0, AVException arg1) {
						// A non-null result means an order already exists; it is cached for later
						// taps and shown. A null result, whatever arg1 holds, is taken as no
						// existing order.
						if (arg0 != null) {
							HashMap<String, Object> hash = (HashMap<String, Object>) arg0;
							String result = JsonSrevice
									.getExistOrderTips(hash);
							ischecked = true;
							lastExistResult = result;
							ShowExistTips(lastExistResult);
						} else {
							// The dialog opens only for a real row; pos_clicked is -1 after
							// runDisable, so a call made after the two-second window shows
							// nothing.
							if (selected > 0)
								showOrderView(selected);
						}
						linearCall.setClickable(true);
					}

				});
	}

	/**
	 * Shows the existing-order text in a dialog with a fixed title; the single button only
	 * dismisses it.
	 */
	private void ShowExistTips(String result) {
		new AlertDialog.Builder(this)
				.setTitle("您已经在本餐厅取过号")
				.setMessage(result)
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * Sends the chosen table's id and the app source. The phone is added only when non-empty, and
	 * the party size only when set.
	 */
	private void createOrder(final int selected, String phoneNumber) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("restaurantId", res_id);
		params.put("tableId", tableDatas.get(selected - 1).getTableID());
		params.put("send", false);
		params.put("source", Constants.STR_SOURCE_ANDROID);
		params.put("userId", MyApplication.getPreferenceString("userid"));

		if (!TextUtils.isEmpty(phoneNumber)) {
			params.put("phoneNumber", phoneNumber);
		}

		if (str_people_selected != null) {
			params.put("people", str_people_selected);
			System.out.println("people" + str_people_selected);
		}
		AVCloud.callFunctionInBackground(Constants.GET_CREATE_ORDER, params,
				new FunctionCallback<Object>() {
					public void done(Object arg0, AVException arg1) {
						// Re-enabled first so a failed request leaves the dialog ready to retry.
						txtOk.setClickable(true);
						if (arg0 != null) {
							mDialogOrder.dismiss();
							@SuppressWarnings("unchecked")
							HashMap<String, Object> result = (HashMap<String, Object>) arg0;
							if (result != null) {
								@SuppressWarnings("unchecked")
								HashMap<String, Object> order = (HashMap<String, Object>) result
										.get("order");
								// The ticket number is read from the nested "order" map; without
								// one, no tip is shown and the local count is not changed, but the
								// screen still moves on.
								String s = order.get("number") == null ? null
										: order.get("number").toString();
								if (s != null) {
									ToastUtil.throwTipShort(
											result.get("msg").toString() + "\n"
													+ s, false);
									// Adds one to the local waiting count of the ordered table so
									// the list shows the new queue length without a reload.
									tableDatas.get(selected - 1).setPeopleWait(
											tableDatas.get(selected - 1)
													.getPeopleWait() + 1);
									adapter.notifyDataSetChanged();
								}

								// After a successful response, the app goes to TabHostActivity
								// with home_tag set to 1 and closes this screen.
								GenericUtil.goNextParent(
										ActivityRestDetail.this,
										TabHostActivity.class);
								MyApplication.home_tag = 1;
								finish();
								GenericUtil
										.setDetailAnimationOut(ActivityRestDetail.this);
							}
						} else {
							ToastUtil.ThrowsError(arg1);
						}
					}
				});
	}

	/**
	 * Colors the selected tab red and the other two normal. Returning to the tables page also
	 * scrolls its list back to the top.
	 */
	private void updateNavTextColor(int selection) {
		if (selection == 0) {
			textNavQueue.setTextColor(getResources().getColor(R.color.red));
			textNavDesc.setTextColor(getResources().getColor(
					R.color.tab_txt_normal));
			textNavDiscus.setTextColor(getResources().getColor(
					R.color.tab_txt_normal));
			pullListView.getRefreshableView().setSelection(0);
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
	 * Delays a given runnable and then posts it through mHandler; both pull-to-refresh listeners
	 * pass runTables.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		Runnable run;

		public GetDataTask(Runnable run) {
			this.run = run;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			// Short delay before posting the refresh runnable.
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// onPostExecute runs on the main thread, and posting through mHandler keeps the
			// runnable there, where the views it touches live.
			mHandler.post(run);
			super.onPostExecute(result);
		}
	}

	/**
	 * Picks the request: with no tables yet it uses getData, which also fetches details; otherwise
	 * it only refreshes table state. Without a network, the refresh indicators are ended at once.
	 */
	private Runnable runTables = new Runnable() {
		public void run() {
			if (HttpUtil.checkNet(ActivityRestDetail.this)) {
				if (tableDatas == null || tableDatas.size() <= 0) {
					getData();
				} else {
					getTableState();
				}
			} else {
				pullListView.onRefreshComplete();
				scrollview.onRefreshComplete();
			}
		}
	};

	/**
	 * Hides the call bar and clears the selection two seconds after the last row tap. The catch
	 * covers adapter still being null when no tables have loaded.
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

	/**
	 * Drops the timer reference and plays the same exit animation used by the back button.
	 */
	protected void onDestroy() {
		if (timer != null) {
			timer = null;
		}
		GenericUtil.setDetailAnimationOut(this);
		super.onDestroy();
	}
}
