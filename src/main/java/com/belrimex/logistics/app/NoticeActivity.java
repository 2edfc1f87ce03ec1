/*
 * Shows the user's notices in a pull-to-refresh list whose rows can be swiped to delete, loading
 * them from the API ten at a time. onCreate sets up the list and then fetches page one. Pulling
 * down resets pageIndex and listData and fetches again; pulling up fetches the next page unless
 * every row has been loaded. Each successful page load is followed by a ReadNotice request. A
 * swipe delete stores the row in delPosition and posts DelMyNotice, and the row leaves listData
 * only when that request succeeds, so listData, pageIndex and delPosition are state shared by all
 * these callbacks.
 */
package com.belrimex.logistics.app;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.delslide.DelSlideListView;
import com.belrimex.delslide.ListViewonSingleTapUpListenner;
import com.belrimex.delslide.OnDeleteListioner;
import com.belrimex.delslide.PullToRefreshDelSlideListView;
import com.belrimex.logistics.adapter.NoticeAdapter;
import com.belrimex.logistics.bean.ApiConfig;
import com.belrimex.logistics.bean.LocalData;
import com.belrimex.logistics.bean.NoticeMod;
import com.belrimex.pullrefresh.PullToRefreshBase;
import com.belrimex.ui.CustomToast;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的通知
 */
public class NoticeActivity extends BaseActivity implements OnDeleteListioner,ListViewonSingleTapUpListenner{
    /**
     * Maps notice type codes "0" to "4" to their display labels; it is filled once in the static
     * block when the class loads.
     */
    public static final HashMap<String, String> NOTICESTATE=new HashMap<String, String>();
    static {
    	NOTICESTATE.put("0", "系统通知");
    	NOTICESTATE.put("1", "竞标通知");
    	NOTICESTATE.put("2","报价");
    	NOTICESTATE.put("3","结标");
    	NOTICESTATE.put("4","完成订单");
    }
	 /**
	  * Next page to request, counting from 1; it is incremented only when a page returns at least
	  * one row, and reset to 1 on pull-down and in onNewIntent.
	  */
	 private int pageIndex=1;
	 private PullToRefreshDelSlideListView listView;
	 private DelSlideListView lv_need;
	 private NoticeAdapter adapter;
	 /**
	  * Rows of every page loaded so far, in order; the adapter is always refreshed from this list,
	  * and delete positions index into it.
	  */
	 private List<NoticeMod> listData=new ArrayList<NoticeMod>();
	 /**
	  * Total row count reported by the server, used by the pull-up check; it stays 0 until the
	  * first successful response.
	  */
	 private int totalVal;
	 /**
	  * Row index saved by onDelete so the DelMyNotice success callback knows which row to drop;
	  * only one pending delete is tracked at a time.
	  */
	 private int delPosition=0;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        initView();
        // initView must run first, because the callbacks of loadPageData use listView and adapter.
        loadPageData();
    }
    private void initView(){
    	setBack();
    	setTitleName("我的通知");
    	listView=(PullToRefreshDelSlideListView)findViewById(R.id.notice_ptrlv);
	    listView.setPullLoadEnabled(true);
	    // Loading at the bottom by scrolling is off, so a further page is fetched only by an
	    // explicit pull-up.
	    listView.setScrollLoadEnabled(false);
	    lv_need=listView.getRefreshableView();
	    lv_need.setDeleteListioner(this);
	    lv_need.setSingleTapUpListenner(this);
	    // A transparent selector, so tapped rows show no highlight.
	    Drawable myDrawable =getResources().getDrawable(R.drawable.bg_trans);
	    lv_need.setSelector(myDrawable);
	    listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<DelSlideListView>() {
	    	@Override
	        public void onPullDownToRefresh(PullToRefreshBase<DelSlideListView> refreshView) {
	           // Rows are cleared before fetching so the new first page is not appended to the old
	           // rows; the adapter refresh empties the visible list while the request is pending.
	           pageIndex=1;
	           listData.clear();
	           adapter.refresh(listData);
	           loadPageData();
	        }

	        @Override
	        public void onPullUpToRefresh(PullToRefreshBase<DelSlideListView> refreshView) {
	        	 // (pageIndex-1)*10 is the number of rows already requested; after two full pages
	        	 // pageIndex is 3, so 20>=totalVal of 20 stops here with both indicators closed.
	        	 // Before any response totalVal is 0, so a pull-up then stops as well.
	        	 if((pageIndex-1)*10>=totalVal){
	        		listView.onPullDownRefreshComplete();
	 		        listView.onPullUpRefreshComplete();
	 		        CustomToast.show("已加载全部了");
	 		        return;
	        	 }
	            loadPageData();
	        }
	    });
		 adapter=new NoticeAdapter(this);
		 adapter.setOnDeleteListioner(this);
 		 lv_need.setAdapter(adapter);
    }
    
    @Override
	public void onBack() {
	
	}

	/**
     * 我的通知
     */
	private void loadPageData(){
		// The loading dialog is dismissed in both callbacks below.
		getlDialog().show();
		// The anonymous TypeToken subclass keeps the full generic type, so the JSON parses into a
		// DataResult holding an ArrayList of NoticeMod.
		Type classtype = new TypeToken<DataResult<ArrayList<NoticeMod>>>() {}.getType();
		Map<String ,String> param=new HashMap<String, String>();
		param.put("methodname", "GetMyNoticeList");
		param.put("token", LocalData.getInstance().getUserMod().getC_user_token());
		param.put("pageindex", String.valueOf(pageIndex));
		param.put("phone", LocalData.getInstance().getUserMod().getC_user_phone());
		// Must stay equal to the 10 used in the pull-up "all loaded" check.
		param.put("pagesize", "10");
		param.put("type", "1");
		VolleyUtil.postObjectApi(ApiConfig.url, param,classtype, new ResponseListener<DataResult<ArrayList<NoticeMod>>>() {
	           @Override
	           public void onErrorResponse(VolleyError error) {
	        	   getlDialog().dismiss();
	        	   listView.onPullDownRefreshComplete();
	 		       listView.onPullUpRefreshComplete();
	 		      // Only errors that carry a networkResponse show a toast; any other error just
	 		      // stops the refresh indicators.
	 		      if(error!=null&&error.networkResponse!=null){
	        		   if(error.getMessage()==null){
	        			   CustomToast.show("请求失败，请重试");
	        		   }else{
	        			 String msg=null;
	        			 if(error.getMessage().contains("failed to connect")){
	        				 msg= "网络请求失败";
	                  	 }else {
	                  		 msg= "失败：" + error.getMessage().toString().trim();
	                  	 }
	        			 CustomToast.show(msg);
	        		   }
	        	   }
	           }

	           @Override
	           public void onResponse(DataResult<ArrayList<NoticeMod>> response) {
	        	   getlDialog().dismiss();
	        	   listView.onPullDownRefreshComplete();
	 		       listView.onPullUpRefreshComplete();
	        	   if(response==null){
	        		   CustomToast.show("请求失败，请重试");
	        	   }else{
	        		   if(DataResult.RESULT_OK.equals(response.getResCode())){
	        			   // A null or non-numeric total makes parseInt throw here.
	        			   totalVal=Integer.parseInt(response.getTotal());
	        			   ArrayList<NoticeMod> list = response.getData();
	        			   // pageIndex advances only when rows arrive, so an empty page leaves it
	        			   // unchanged and the next pull-up asks for the same page again.
	        			   if(list!=null&&list.size()>0){
	        				   listData.addAll(list);
	        				   pageIndex++;
	        			   }
	        			   // Runs after every successful page load, even one with no rows.
	        			   readNews();
	        		   }else if(response.getResCode().equals(DataResult.RESULT_notLogin)){
			        	    goToLogin();
			           }else{
		  		        CustomToast.show(response.getMsg());
	        		  }
	        		  // The adapter is refreshed in every non-null branch, including error codes.
	        		  adapter.refresh(listData);
	        	   }
	        }
	  });
	}
	/**
	 * 确认阅读
	 */
	private void readNews(){
		// The dialog dismissed by the page callback is shown again for this second request.
		getlDialog().show();
		Type classtype = new TypeToken<DataResult<String>>() {}.getType();
		Map<String ,String> param=new HashMap<String, String>();
		// The parameters hold only the user token, phone and user_type, with no notice id or page.
		param.put("methodname", "ReadNotice");
		param.put("token", LocalData.getInstance().getUserMod().getC_user_token());
		param.put("phone", LocalData.getInstance().getUserMod().getC_user_phone());
		param.put("user_type", "1");
		VolleyUtil.postObjectApi(ApiConfig.url, param,classtype, new ResponseListener<DataResult<String>>() {
	           @Override
	           public void onErrorResponse(VolleyError error) {
	        	   getlDialog().dismiss();
	        	   listView.onPullDownRefreshComplete();
	 		       listView.onPullUpRefreshComplete();
	 		      if(error!=null&&error.networkResponse!=null){
	        		   if(error.getMessage()==null){
	        			   CustomToast.show("请求失败，请重试");
	        		   }else{
	        			 String msg=null;
	        			 if(error.getMessage().contains("failed to connect")){
	        				 msg= "网络请求失败";
	                  	 }else {
	                  		 msg= "失败：" + error.getMessage().toString().trim();
	                  	 }
	        			 CustomToast.show(msg);
	        		   }
	        	   }
	           }

	           @Override
	           public void onResponse(DataResult<String> response) {
	        	   getlDialog().dismiss();
	        	   listView.onPullDownRefreshComplete();
	 		       listView.onPullUpRefreshComplete();
	        	   if(response==null){
	        		   CustomToast.show("请求失败，请重试");
	        	   }else{
	        		   // On success nothing changes locally.
	        		   if(DataResult.RESULT_OK.equals(response.getResCode())){
	        			   
	        		   }else if(response.getResCode().equals(DataResult.RESULT_notLogin)){
			        	    goToLogin();
			           }else{
		  		        CustomToast.show(response.getMsg());
	        		  }
	        	   }
	        }
	  });
	}
	/**
	 * 删除通知
	 */
	private void deletedNews(String notice_id){
		getlDialog().show();
		Type classtype = new TypeToken<DataResult<String>>() {}.getType();
		Map<String ,String> param=new HashMap<String, String>();
		param.put("methodname", "DelMyNotice");
		param.put("token", LocalData.getInstance().getUserMod().getC_user_token());
		param.put("phone", LocalData.getInstance().getUserMod().getC_user_phone());
		param.put("type", "1");
		param.put("notice_id", notice_id);
		VolleyUtil.postObjectApi(ApiConfig.url, param,classtype, new ResponseListener<DataResult<String>>() {
	           @Override
	           public void onErrorResponse(VolleyError error) {
	        	   getlDialog().dismiss();
	        	   listView.onPullDownRefreshComplete();
	 		       listView.onPullUpRefreshComplete();
	 		      if(error!=null&&error.networkResponse!=null){
	        		   if(error.getMessage()==null){
	        			   CustomToast.show("请求失败，请重试");
	        		   }else{
	        			 String msg=null;
	        			 if(error.getMessage().contains("failed to connect")){
	        				 msg= "网络请求失败";
	                  	 }else {
	                  		 msg= "失败：" + error.getMessage().toString().trim();
	                  	 }
	        			 CustomToast.show(msg);
	        		   }
	        	   }
	           }

	           @Override
	           public void onResponse(DataResult<String> response) {
	        	   getlDialog().dismiss();
	        	   listView.onPullDownRefreshComplete();
	 		       listView.onPullUpRefreshComplete();
	        	   if(response==null){
	        		   CustomToast.show("请求失败，请重试");
	        	   }else{
	        		   // On success the row is removed in three steps: from listData, from the
	        		   // swipe view, and then the adapter is refreshed.
	        		   if(DataResult.RESULT_OK.equals(response.getResCode())){
	        			   // The list must not have been reloaded or reordered since onDelete.
	        			   listData.remove(delPosition);
	        			   lv_need.deleteItem();
	        			   adapter.refresh(listData);
	        		   }else if(response.getResCode().equals(DataResult.RESULT_notLogin)){
			        	    goToLogin();
			           }else{
		  		        CustomToast.show(response.getMsg());
	        		  }
	        	   }
	        }
	  });
	}
	@Override
	public void onDelete(int position) {
		// Saved before the request starts because the response callback receives only the server
		// result.
		delPosition=position;
		deletedNews(listData.get(position).getNotice_id().trim());
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Same reset as pull-down: clear the rows and reload from page one.
		pageIndex=1;
        listData.clear();
        adapter.refresh(listData);
        loadPageData();
	}

	@Override
	public boolean isCandelete(int position) {
		// Every row may be deleted.
		return true;
	}

	@Override
	public void onSingleTapUp() {
		
	}
}
