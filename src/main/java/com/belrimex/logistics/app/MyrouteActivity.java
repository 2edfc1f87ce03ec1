/*
 * Lists the user's routes ten per page from the GetMyHaulwayList call, in a pull-to-refresh list
 * that refreshes in both directions. pageIndex names the next page to request and rises only when
 * a page returns rows. totalVal holds the server's total count and decides when pulling up stops.
 * Pulling down clears listData and reloads from page one, and tapping a row passes that route to
 * RoutedetailActivity.
 */
package com.belrimex.logistics.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.base.DataResult2;
import com.belrimex.logistics.adapter.MyrouteAdapter;
import com.belrimex.logistics.bean.ApiConfig;
import com.belrimex.logistics.bean.LocalData;
import com.belrimex.logistics.bean.MyrouteMod;
import com.belrimex.ui.CustomToast;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的路线
 * 
 */
public class MyrouteActivity extends BaseActivity {

    /**
     * pageIndex is the next page to fetch, starting at 1; totalVal is 0 until the first successful
     * response sets it.
     */
    private int pageIndex = 1, totalVal;
    /**
     * Accumulates all loaded pages; the adapter is refreshed with this same list after each
     * response.
     */
    private List<MyrouteMod> listData = new ArrayList<MyrouteMod>();
    private PullToRefreshListView listView;
    private MyrouteAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myroute);

        initView();

        loadPageData();
    }

    private void initView() {
        setBack();
        setTitleName("我的路线");

        listView = (PullToRefreshListView) findViewById(R.id.myroute_ptrlv);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {// 下拉刷新
                // Resetting the page and emptying the adapter before the request keeps page one
                // from being appended onto stale rows.
                pageIndex = 1;
                listData.clear();
                adapter.refresh(listData);
                loadPageData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {// 上拉加载
                // Stops when the pages already loaded cover the total. With 25 routes, after three
                // pages pageIndex is 4 and 3*10 = 30 >= 25, so no request is made; after two
                // pages, 20 < 25 and page 3 loads. Before any data arrives totalVal is 0, so this
                // branch always fires.
                if ((pageIndex - 1) * 10 >= totalVal) {
                    // Completion is posted 300 ms later instead of immediately; the pull indicator
                    // stays until onRefreshComplete runs.
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CustomToast.show("已加载全部了");
                            listView.onRefreshComplete();
                        }
                    }, 300);
                } else {
                    loadPageData();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int posi, long id) {
                // 路线追踪详情
                Intent intent = new Intent(MyrouteActivity.this, RoutedetailActivity.class);
                Bundle bundle = new Bundle();
                // posi - 1 maps the list position back into listData, treating position 0 as the
                // refresh list's header row.
                bundle.putSerializable("myrouteMod", listData.get(posi - 1));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // The adapter exists before the first load, which onCreate starts right after initView, so
        // callbacks can always refresh it.
        adapter = new MyrouteAdapter(this);
        listView.setAdapter(adapter);
    }

    // 加载数据
    private void loadPageData() {
        getlDialog().show();
        // DataResult2 carries the total count as a string alongside the page's rows.
        Type classtype = new TypeToken<DataResult2<ArrayList<MyrouteMod>>>() {}.getType();
        Map<String, String> param = new HashMap<String, String>();
        param.put("methodname", "GetMyHaulwayList");
        param.put("token", LocalData.getInstance().getUserMod().getC_user_token());
        // Page number plus a fixed size of 10; the 10 matches the multiplier in the pull-up check.
        param.put("pageindex", String.valueOf(pageIndex));
        param.put("phone", LocalData.getInstance().getUserMod().getC_user_phone());
        param.put("pagesize", "10");

        VolleyUtil.postObjectApi(ApiConfig.url, param, classtype,
                new ResponseListener<DataResult2<ArrayList<MyrouteMod>>>() {
                    @Override
                    public void onResponse(DataResult2<ArrayList<MyrouteMod>> response) {
                        getlDialog().dismiss();
                        // The refresh is ended on every response so the pull indicator does not
                        // stay visible.
                        listView.onRefreshComplete();
                        if (response == null) {
                            CustomToast.show("请求失败，请重试");
                        } else {
                            if (DataResult.RESULT_OK.equals(response.getRescode())) {
                                // Integer.parseInt throws if the total is missing or not a number.
                                totalVal = Integer.parseInt(response.getTotal());

                                ArrayList<MyrouteMod> list = response.getData();
                                // An empty page leaves pageIndex unchanged, so the next pull-up
                                // asks for the same page again.
                                if (list != null && list.size() > 0) {
                                    listData.addAll(list);
                                    pageIndex++;
                                }
                            } else if (response.getRescode().equals(DataResult.RESULT_notLogin)) {
                                goToLogin();
                            } else {
                                CustomToast.show(response.getMsg());
                            }

                            // Runs for every non-null response, error codes included, redrawing
                            // the current rows.
                            adapter.refresh(listData);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        getlDialog().dismiss();
                        listView.onRefreshComplete();
                        // Only errors carrying an HTTP response show a message; any other error
                        // ends silently after the dialog and refresh indicator close.
                        if (error != null && error.networkResponse != null) {
                            if (error.getMessage() == null) {
                                CustomToast.show("请求失败，请重试");
                            } else {
                                String msg = "失败：";
                                // Connection failures get a short fixed message; other errors show
                                // their trimmed text after the prefix.
                                if (error.getMessage().contains("failed to connect")) {
                                    msg = "网络请求失败";
                                } else {
                                    msg += error.getMessage().toString().trim();
                                }
                                CustomToast.show(msg);
                            }
                        }
                    }
                });
    }
}
