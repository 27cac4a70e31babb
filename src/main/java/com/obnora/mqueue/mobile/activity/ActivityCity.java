/*
 * Lists the cities the cloud service supports near the last known position and lets the user pick
 * one. init sends MyApplication's latitude and longitude to the cloud function. The reply is
 * parsed on a worker thread into cityList, and message 1101 hands control back to mHandler, which
 * fills the list. Picking a row stores the city id and name, broadcasts the change and closes the
 * screen.
 */
package com.obnora.mqueue.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.obnora.mqueue.mobile.MyApplication;
import com.obnora.mqueue.mobile.R;
import com.obnora.mqueue.mobile.adapter.Adapter4CityList;
import com.obnora.mqueue.mobile.bean.City;
import com.obnora.mqueue.mobile.bean.Constants;
import com.obnora.mqueue.mobile.service.JsonSrevice;
import com.obnora.mqueue.mobile.util.GenericUtil;
import com.obnora.mqueue.mobile.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityCity extends BaseActivity {

	private ImageView imgBack;
	private ListView listview;
	private Adapter4CityList adapter;
	private ProgressBar progress;
	
	private List<City> cityList	=	new ArrayList<City>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_city);
		init();
	}
	
	public void init(){
		imgBack=(ImageView) findViewById(R.id.imageBack);
		imgBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityCity.this.finish();
				GenericUtil.setDetailAnimationOut(ActivityCity.this);
			}
		});
		
		progress=(ProgressBar) findViewById(R.id.progress);
		
		listview=(ListView) findViewById(R.id.listviewOfCity);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The row position indexes cityList directly. This matches the rows shown because
				// the adapter is built on the same list.
				MyApplication.pushPreferenceData("citycode", cityList.get(position).getId());
				MyApplication.pushPreferenceData("cityname", cityList.get(position).getCity());
				ActivityCity.this.sendBroadcast(new Intent(Constants.ACTION_STR_CHANGE_CITY));
				ActivityCity.this.finish();
				GenericUtil.setDetailAnimationOut(ActivityCity.this);
			}
		});
		
		// The coordinates are null when no fix has arrived yet; they are sent unchanged.
		getCityData(MyApplication.latitude, MyApplication.longitude);
	}
	
	
	public void getCityData(String latitude,String longitude){
		System.out.println("===================getCityData========================"+longitude);
		// The spinner stays visible until either the error branch or message 1101 hides it.
		progress.setVisibility(View.VISIBLE);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		AVCloud.callFunctionInBackground(Constants.GET_SUPPORT_CITY, params, new FunctionCallback<Object>() {
		    public void done(Object object, AVException e) {
		    	if(object!=null){
		    		// The cloud reply is cast to a map; a reply of any other type throws
		    		// ClassCastException here.
		    		final HashMap<String, Object>  result= (HashMap<String, Object>) object;
		    		
		    		(new Thread(new Runnable() {
						@Override
						public void run() {
							List<City> list =  JsonSrevice.getCitysList(result);
				    		// New cities are appended to the list rather than replacing earlier
				    		// entries.
				    		if(list!=null) cityList.addAll(list);
				    		mHandler.sendEmptyMessage(1101);
						}
					})).start();
		    		
		    	}else{
		    		// A null object means the call failed; e carries the reason shown in the
		    		// toast.
		    		ToastUtil.ThrowsError(e);
		    		progress.setVisibility(View.GONE);
		    	}
		    }
		});
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1101:
				// With an empty result no adapter is set and the list stays blank, but the spinner
				// is still hidden.
				if(cityList.size()>0){
					adapter = new Adapter4CityList(ActivityCity.this, cityList);
					listview.setAdapter(adapter);
				}
				progress.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}
	};
	
}
