/*
 * Lists the user's current queue orders in a pull-to-refresh list and lets each one be shared or
 * cancelled. runOrder is the single entry point for loading: onStart posts it and a pull gesture
 * starts a GetDataTask with it. It checks the network and the stored user id before calling
 * getMyOrder. getMyOrder fetches orders through a cloud function, builds a fresh Adapter4Queue and
 * restarts runableTableState, which calls adapter.update every 30 seconds after a first 10 second
 * wait. An order's menu opens a popup whose cancel action calls cancelMyOrder, and onDestroy
 * removes pending runnables.
 */
package com.obnora.mqueue.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.obnora.mqueue.mobile.adapter.Adapter4Queue;
import com.obnora.mqueue.mobile.bean.Constants;
import com.obnora.mqueue.mobile.bean.Order;
import com.obnora.mqueue.mobile.service.JsonSrevice;
import com.obnora.mqueue.mobile.util.GenericUtil;
import com.obnora.mqueue.mobile.util.GetDataTask;
import com.obnora.mqueue.mobile.util.HttpUtil;
import com.obnora.mqueue.mobile.util.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityQueue extends BaseActivity implements View.OnClickListener{
	private PullToRefreshListView pullToRefreshView;
	/**
	 * Replaced on every successful load; cancelMyOrder removes entries from this same list before
	 * notifying the adapter.
	 */
	private List<Order> myOrderDatas;
	private Adapter4Queue adapter;
	private TextView txtTips,textTitle;
	private RelativeLayout relativeNoDatas;
	private ProgressBar mProgressBar;
	/**
	 * Main-thread handler for both runnables; everything posted here is removed again in
	 * onDestroy.
	 */
	private Handler mHandler=new Handler();
	/**
	 * Time of the last load that returned orders, passed to adapter.update; it stays -1 until the
	 * first non-empty load.
	 */
	private long firstload=-1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_queue2);
		init();
	}
	@Override
	public void init() {
		mProgressBar=(ProgressBar) findViewById(R.id.progress);
		textTitle=(TextView) findViewById(R.id.textTitleOfQueue);
		txtTips=(TextView) findViewById(R.id.textTipOfQueue);
		relativeNoDatas=(RelativeLayout) findViewById(R.id.relativeNoData);
		pullToRefreshView = (PullToRefreshListView) findViewById(R.id.pullListview);
		pullToRefreshView.getRefreshableView().setDivider(null);
		pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stamps the pull header with the current date and time in abbreviated form before
				// reloading.
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				new GetDataTask(runOrder,mHandler).execute();
			}
		});
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Posted on every onStart, so the list reloads each time the screen becomes visible again,
		// not only when it is created.
		mHandler.post(runOrder);
	}
	
	
	private Runnable runOrder=new Runnable() {
		
		@Override
		public void run() {
			if(HttpUtil.checkNet(ActivityQueue.this)){
				// A missing or blank stored user id counts as logged out. Loading is skipped, the
				// spinner and pull state are reset, and the tip becomes a link to the login
				// options screen.
				if(MyApplication.getPreferenceString("userid")!=null&&MyApplication.getPreferenceString("userid").trim().length()>0){
					getMyOrder();
					txtTips.setVisibility(View.GONE);
				}else{
					mProgressBar.setVisibility(View.GONE);
					pullToRefreshView.onRefreshComplete();
					txtTips.setVisibility(View.VISIBLE);
					txtTips.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							GenericUtil.goNext(ActivityQueue.this, ActivityLoginOptions.class);
						}
					});
				}
			}else{
				// Without a network the no-data layout is shown and the pull state ended, so the
				// header does not stay in refreshing mode.
				mProgressBar.setVisibility(View.GONE);
				relativeNoDatas.setVisibility(View.VISIBLE);
				pullToRefreshView.onRefreshComplete();
			}
	   	}
	};
	
	private Runnable runableTableState=new Runnable() {
		
		@Override
		public void run() {
			// Reschedules itself every 30 seconds, so a single chain runs only if it is removed
			// before a new one starts, as getMyOrder does.
			adapter.update(firstload);
			mHandler.postDelayed(runableTableState, 30*1000);
		}
	};
	/**
	 * 获取我的订单
	 */
    public void getMyOrder() {
    	mProgressBar.setVisibility(View.VISIBLE);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId",MyApplication.getPreferenceString("userid"));
		AVCloud.callFunctionInBackground(Constants.GET_NEW_ORDER, params, new FunctionCallback<Object>() {  
		  public void done(Object object, AVException e) {
			  // A null result means the call failed and e holds the error; a non-null result is
			  // parsed into orders.
			  if(object!=null){
				  myOrderDatas=JsonSrevice.getMyOrder((HashMap<String, Object>)object);
				  if(myOrderDatas!=null&&myOrderDatas.size()>0){
					  relativeNoDatas.setVisibility(View.GONE);
					  // A load that returns two orders records the current time here and hands
					  // both orders to a new adapter. A load that returns none detaches the
					  // adapter and shows the no-data layout instead.
					  firstload=System.currentTimeMillis();
					  adapter=new Adapter4Queue(myOrderDatas,ActivityQueue.this,new Adapter4Queue.loadBack() {
						@Override
						public void loadMore(Order arg1) {
							showPopWindow(arg1);
						}
					 });
					 pullToRefreshView.setAdapter(adapter);
					 // Removing pending ticks first keeps a reload from starting a second update
					 // chain. The first tick comes 10 seconds after loading and later ones every
					 // 30 seconds.
					 mHandler.removeCallbacks(runableTableState);
					 mHandler.postDelayed(runableTableState, 10*1000);
				  }else{
					  relativeNoDatas.setVisibility(View.VISIBLE);
					  pullToRefreshView.setAdapter(null);
				  }
			  }else{
				  ToastUtil.ThrowsError(e);
			  }
			  // Runs on success, on an empty result and on error alike, so the pull header and
			  // spinner always finish.
			  pullToRefreshView.onRefreshComplete();
			  mProgressBar.setVisibility(View.GONE);
		  }
		});
   }
   
   /**
    * 取消订单
    * @param orderId
    */
   public void cancelMyOrder(final String orderId){
	    mProgressBar.setVisibility(View.VISIBLE);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("orderId",orderId);
		AVCloud.callFunctionInBackground(Constants.GET_CANCEL_ORDER, params, new FunctionCallback<Object>() {  
		  public void done(Object object, AVException e) {
			  if(object!=null){
				  // Removes only the first order whose id matches, and only after the server has
				  // returned a result.
				  for(int i=0;i<myOrderDatas.size();i++){
					   if(orderId.equals(myOrderDatas.get(i).getOrderID())){
						    myOrderDatas.remove(i);
						    break;
					   }
				  }
				  HashMap<String,Object> hash=(HashMap<String, Object>)object;
				  // The server's msg field becomes the toast text, or an empty tip when msg is
				  // absent.
				  ToastUtil.throwTipShort((hash.get("msg")!=null?hash.get("msg").toString():""), false);
				  // When the last order is cancelled the adapter is detached and the no-data
				  // layout shown; otherwise the list refreshes in place.
				  if(myOrderDatas.size()==0){
					   pullToRefreshView.setAdapter(null);
					   relativeNoDatas.setVisibility(View.VISIBLE);
				  }else{
					   relativeNoDatas.setVisibility(View.GONE);
					   adapter.notifyDataSetChanged();
				  }
			  }else{
				  ToastUtil.ThrowsError(e);
			  }
			  mProgressBar.setVisibility(View.GONE);
		  }
		});
   }
   
   /**
    * Holds the most recently shown popup; the button handlers dismiss whichever popup this field
    * refers to at click time.
    */
   PopupWindow pw;
   /**
    * 展现操作选项	
    * @param order 选择的Order
    */
   @SuppressWarnings("deprecation")
   private void showPopWindow(final Order order){
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View contentView = inflater.inflate(R.layout.pop_queue, null);
		TextView txt_pop_cancel=(TextView) contentView.findViewById(R.id.textCancleOfQueue);
		txt_pop_cancel.setOnClickListener(new View.OnClickListener(){
			   @Override
				public void onClick(View view) {
					 pw.dismiss();
				} 
		});
		TextView txt_pop_share=(TextView) contentView.findViewById(R.id.textShareOfQueue);
		txt_pop_share.setOnClickListener(new View.OnClickListener(){
			   @Override
				public void onClick(View view) {
				   //分享订单信息
				   Intent intent=new Intent(Intent.ACTION_SEND);  
				   intent.setType("text/plain");
				   intent.putExtra(Intent.EXTRA_SUBJECT, "妙队-排队神器");
				   // The share text combines a fixed promotion with the order's restaurant name
				   // and order number.
				   String content="#妙队http://app.queue-app.example#我在妙队获取了#"+order.getRestName()+"#"+order.getOrderNumber()+",远程取号再也不用担心没位子了，小伙伴们快点跟上吧~";
				   intent.putExtra(Intent.EXTRA_TEXT, content); 
				   startActivity(Intent.createChooser(intent, "选择分享"));
				   pw.dismiss();
				} 
		});
		TextView txt_pop_cancel_order=(TextView) contentView.findViewById(R.id.textCancelOrderOfQueue);
		txt_pop_cancel_order.setOnClickListener(new View.OnClickListener(){
			   @Override
				public void onClick(View view) {
					cancelMyOrder(order.getOrderID());
					pw.dismiss();
				} 
		});
		// The popup spans the display width and full height and is focusable, so it takes input
		// while open.
		pw = new PopupWindow(contentView,MyApplication.display.getWidth(), LayoutParams.FILL_PARENT,true);  
	    // A background drawable is set so that outside touches, enabled on the next line, dismiss
	    // the popup.
	    pw.setBackgroundDrawable(new BitmapDrawable());
	    pw.setOutsideTouchable(true);
	    pw.setAnimationStyle(R.style.AnimBottom);
	    // Anchored below the title bar.
	    pw.showAsDropDown(textTitle); 
   }

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		// Both runnables are removed so that no load or 30 second update runs against a destroyed
		// activity.
		mHandler.removeCallbacks(runOrder);
		mHandler.removeCallbacks(runableTableState);
		super.onDestroy();
	}
}
