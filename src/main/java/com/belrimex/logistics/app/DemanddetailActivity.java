/*
 * Shows the details of one shipper demand and lets the user call the shipper or start a quote for
 * it. On creation it reads the demand passed in the intent, fetches the full order over a Volley
 * POST and fills the views in setData, including up to five photos and a minute/second countdown
 * once the deadline is within an hour. The countdown runs on a background thread that posts
 * messages to a main-looper Handler whose callback is this activity. The quote button chains two
 * requests, getUserState then checkDemand, which lead to profile completion, an existing-bid
 * screen or the quotation screen.
 */
package com.belrimex.logistics.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.logistics.bean.ApiConfig;
import com.belrimex.logistics.bean.LocalData;
import com.belrimex.logistics.bean.OrderMod;
import com.belrimex.logistics.bean.ShipperdemandMod;
import com.belrimex.logistics.fragment.ShipperdemandFragment;
import com.belrimex.ui.BAlertDialog;
import com.belrimex.ui.CustomToast;
import com.belrimex.util.NetworkUtils;
import com.belrimex.util.ScreenUtils;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as the click listener for both buttons and as the Handler.Callback that receives countdown
 * ticks from CountThread.
 */
public class DemanddetailActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {
    private TextView order_tv_bidding, order_tv_shipper, order_tv_company, order_tv_tel, order_tv_goods, order_tv_state, order_tv_weight, order_tv_cube;
    private TextView order_tv_saddr, order_tv_daddr, order_tv_thtime, order_tv_arrivaltime, order_tv_endtime, order_tv_paytype, order_tv_tax;
    private TextView order_tv_ptdjk, order_tv_remark;

    private TextView demanddetail_tv_min, demanddetail_tv_sec;
    private Button demanddetail_btn_quote, demanddetail_btn_contact;
    private LinearLayout shipperdemand_ll_timer;

    /**
     * Maps the goods-type code string to its display label, with keys "0" to "4"; setData trims
     * the code before the lookup.
     */
    public static final HashMap<String, String> GOODSSTATE = new HashMap<String, String>();

    static {
        GOODSSTATE.put("0", "未知");
        GOODSSTATE.put("1", "普通货物");
        GOODSSTATE.put("2", "危险品");
        GOODSSTATE.put("3", "特殊品");
        GOODSSTATE.put("4", "其它");
    }

    /**
     * Maps the invoice/tax-type code to its label; the lookup in setData uses the code untrimmed.
     */
    public static final HashMap<String, String> TAXTYPE = new HashMap<String, String>();

    static {
        TAXTYPE.put("0", "普通增值税发票");
        TAXTYPE.put("1", "增值税发票");
        TAXTYPE.put("2", "无需发票");
    }

    /**
     * Maps the payment-type code to its label; the keys are "0", "1", "2" and "4", so any other
     * code looks up null.
     */
    public static final HashMap<String, String> PAYYPE = new HashMap<String, String>();

    static {
        PAYYPE.put("0", "月结");
        PAYYPE.put("1", "现金");
        PAYYPE.put("2", "到付");
        PAYYPE.put("4", "其他");
    }

    /**
     * Holds the full order from the detail request; it is null until getOrderDetail succeeds, and
     * setData reads it.
     */
    private OrderMod orderMod;
    /**
     * Holds the demand passed in by the caller; it supplies demand_id for every request and the
     * number for the contact button.
     */
    private ShipperdemandMod shipperdemandMod;

    private LinearLayout order_ll_payandtax, order_ll_consignee, order_ll_consigneetel, order_ll_pics;
    /**
     * Five fixed photo slots; orderphotoUrls holds paths relative to ApiConfig.urlPic, taken from
     * the detail response.
     */
    private ImageView[] order_ivs = new ImageView[5];
    private String[] orderphotoUrls;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demanddetail);
        // initView must run first: it reads shipperdemandMod from the intent, which getOrderDetail
        // needs for demand_id.
        initView();
        getOrderDetail();
    }

    private void initView() {
        setBack();
        setTitleName("需求详情");
        shipperdemandMod = (ShipperdemandMod) getIntent().getSerializableExtra("shipperdemandMod");
        demanddetail_tv_min = (TextView) findViewById(R.id.demanddetail_tv_min);
        demanddetail_tv_sec = (TextView) findViewById(R.id.demanddetail_tv_sec);

        demanddetail_btn_quote = (Button) findViewById(R.id.demanddetail_btn_quote);
        demanddetail_btn_contact = (Button) findViewById(R.id.demanddetail_btn_contact);
        shipperdemand_ll_timer = (LinearLayout) findViewById(R.id.shipperdemand_ll_timer);

        demanddetail_btn_contact.setOnClickListener(this);
        demanddetail_btn_quote.setOnClickListener(this);

        order_tv_bidding = (TextView) findViewById(R.id.order_tv_bidding);
        order_tv_shipper = (TextView) findViewById(R.id.order_tv_shipper);
        order_tv_company = (TextView) findViewById(R.id.order_tv_company);
        order_tv_tel = (TextView) findViewById(R.id.order_tv_tel);
        order_tv_goods = (TextView) findViewById(R.id.order_tv_goods);
        order_tv_state = (TextView) findViewById(R.id.order_tv_state);
        order_tv_weight = (TextView) findViewById(R.id.order_tv_weight);
        order_tv_cube = (TextView) findViewById(R.id.order_tv_cube);
        order_tv_saddr = (TextView) findViewById(R.id.order_tv_saddr);
        order_tv_daddr = (TextView) findViewById(R.id.order_tv_daddr);
        order_tv_thtime = (TextView) findViewById(R.id.order_tv_thtime);
        order_tv_arrivaltime = (TextView) findViewById(R.id.order_tv_arrivaltime);
        order_tv_endtime = (TextView) findViewById(R.id.order_tv_endtime);
        order_tv_paytype = (TextView) findViewById(R.id.order_tv_paytype);
        order_tv_tax = (TextView) findViewById(R.id.order_tv_tax);
        order_tv_ptdjk = (TextView) findViewById(R.id.order_tv_ptdjk);
        order_tv_remark = (TextView) findViewById(R.id.order_tv_remark);
        order_ll_payandtax = (LinearLayout) findViewById(R.id.order_ll_payandtax);
        order_ll_consignee = (LinearLayout) findViewById(R.id.order_ll_consignee);
        order_ll_consigneetel = (LinearLayout) findViewById(R.id.order_ll_consigneetel);
        order_ll_pics = (LinearLayout) findViewById(R.id.order_ll_pics);
        order_ivs[0] = (ImageView) findViewById(R.id.order_iv_0);
        order_ivs[1] = (ImageView) findViewById(R.id.order_iv_1);
        order_ivs[2] = (ImageView) findViewById(R.id.order_iv_2);
        order_ivs[3] = (ImageView) findViewById(R.id.order_iv_3);
        order_ivs[4] = (ImageView) findViewById(R.id.order_iv_4);
    }

    /**
     * Called only after a successful detail response, so orderMod is set here.
     */
    private void setData() {
        order_tv_bidding.setText(orderMod.getDemand_id());
        order_tv_company.setText(orderMod.getDemang_enterprise());
        order_tv_shipper.setText(orderMod.getUserdeputies());
        order_tv_tel.setText(orderMod.getDemand_contacts());
        order_tv_goods.setText(orderMod.getDemand_name());
        order_tv_state.setText(GOODSSTATE.get(orderMod.getDemand_goodtype().trim()));
        order_tv_weight.setText(orderMod.getDemand_weight() + "吨");
        order_tv_cube.setText(orderMod.getDemand_cube() + "立方米");
        order_tv_saddr.setText(orderMod.getDemand_addr());
        order_tv_daddr.setText(orderMod.getDemand_destination());
        // Clears any compound drawables on the two address views and gives their rows 10dp padding
        // on all sides.
        order_tv_saddr.setCompoundDrawables(null, null, null, null);
        int padding = ScreenUtils.dp2px(this, 10);
        findViewById(R.id.order_ll_saddr).setPadding(padding, padding, padding, padding);
        order_tv_daddr.setCompoundDrawables(null, null, null, null);
        findViewById(R.id.order_ll_daddr).setPadding(padding, padding, padding, padding);
        order_tv_daddr.setPadding(0, ScreenUtils.sp2px(5), 0, ScreenUtils.sp2px(5));
        order_tv_thtime.setText(orderMod.getDemand_thtime());
        order_tv_arrivaltime.setText(orderMod.getDemand_arrivaltime());
        order_tv_endtime.setText(orderMod.getDemand_endtime());
        order_tv_paytype.setText(PAYYPE.get(orderMod.getDemand_resulttype()));
        order_tv_tax.setText(TAXTYPE.get(orderMod.getDemand_taxtype()));
        order_tv_ptdjk.setText("1".equals(orderMod.getIsplatformpay().trim()) ? "是" : "否");
        order_tv_remark.setText(orderMod.getDemand_mark());

        // Shows the payment and tax rows and hides the consignee rows.
        order_ll_payandtax.setVisibility(View.VISIBLE);
        order_ll_consignee.setVisibility(View.GONE);
        order_ll_consigneetel.setVisibility(View.GONE);

        // Seconds until the deadline; getRemainingTime returns 0 if the end time cannot be parsed.
        long allSecond = getRemainingTime(orderMod.getDemand_endtime());

        // Show the countdown only during the last hour before the deadline
        if (allSecond <= 3600) {
            // For example, 1500 seconds left starts the display at 25:00; a deadline already past
            // gives a negative value, so the thread's loop posts nothing.
            shipperdemand_ll_timer.setVisibility(View.VISIBLE);
            new CountThread(allSecond).start();
        }

        // hasPhoto turns true only when at least one entry is actually shown.
        boolean hasPhoto = false;
        if (orderphotoUrls != null) {
            int index = 0;
            for (int i = 0; i < orderphotoUrls.length; i++) {
                // Entries that are null or three characters or shorter are skipped. index counts
                // only the photos shown, so skipped entries leave no gaps: for ["", "p.jpg"] the
                // second one goes into order_ivs[0]. The loop stops at the sixth valid entry,
                // since there are only five slots.
                if (orderphotoUrls[i] != null && orderphotoUrls[i].length() > 3) {
                    if (index > 4) break;
                    hasPhoto = true;
                    order_ivs[index].setVisibility(View.VISIBLE);
                    // Declared final so the click listener below can capture the full URL for the
                    // enlarged view.
                    final String urlPic = ApiConfig.urlPic + orderphotoUrls[i];
                    ImageLoader.getInstance().displayImage(urlPic, order_ivs[index]);
                    order_ivs[index].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPic(DemanddetailActivity.this, urlPic);
                        }
                    });
                    index++;
                }
            }
        }

        // With no usable photo the whole picture section is hidden.
        if (!hasPhoto) {
            order_ll_pics.setVisibility(View.GONE);
        }

    }

    /**
     * Requests the full demand with method GetDemandDetaile, using the stored user's token and
     * phone and the demand_id from the intent.
     */
    private void getOrderDetail() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("methodname", "GetDemandDetaile");
        param.put("token", LocalData.getInstance().getUserMod().getC_user_token());
        param.put("phone", LocalData.getInstance().getUserMod().getC_user_phone());
        param.put("type", "1");
        param.put("demand_id", shipperdemandMod.getDemand_id());

        // The loading dialog is shown here and dismissed at the start of both callbacks.
        getlDialog().show();

        // The anonymous TypeToken subclass keeps the generic type DataResult<OrderMod> so the
        // response can be parsed into it.
        Type classtype = new TypeToken<DataResult<OrderMod>>() {
        }.getType();
        VolleyUtil.postObjectApi(ApiConfig.url, param, classtype, new ResponseListener<DataResult<OrderMod>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getlDialog().dismiss();
                // Shows a no-network hint when the device is offline, and a generic retry message
                // otherwise.
                if (!NetworkUtils.isNetworkAvailable()) {
                    CustomToast.show(getString(R.string.hint_NoNetwork));
                } else {
                    CustomToast.show("网络请求失败，请重试");
                }
            }

            @Override
            public void onResponse(DataResult<OrderMod> response) {
                getlDialog().dismiss();
                if (response == null) {
                    CustomToast.show("请求异常");
                } else {
                    if (DataResult.RESULT_OK.equals(response.getResCode())) {
                        orderMod = response.getData();
                        // The photo list comes from the DataResult wrapper, not from OrderMod, and
                        // must be stored before setData reads it.
                        orderphotoUrls = response.getListphoto();
                        setData();
                    } else if (response.getResCode().equals(DataResult.RESULT_notLogin)) {
                        goToLogin();
                    } else {
                        CustomToast.show(response.getMsg());
                    }
                }
            }
        });
    }

    /**
     * Tells the user that someone in their company, with the given phone number, has already
     * quoted on this demand.
     */
    private void showTip(String tel) {
        BAlertDialog dialog = new BAlertDialog(this);
        dialog.setTitle("   提示    ");
        dialog.setMessage("您所在公司，手机号为：" + tel + "已经报价！");
        dialog.setPositiveButton("确认", null);
        dialog.show();
    }

    /**
     * First step of the quote flow: asks for the user's profile state. Data "-1" opens
     * InfoperfectActivity to complete the profile, "1" goes on to checkDemand, "2" and "3" show
     * review-pending and review-failed messages, and any other data shows the server message.
     */
    public void getUserState() {
        getlDialog().show();
        Type classtype = new TypeToken<DataResult<String>>() {
        }.getType();
        Map<String, String> params = new HashMap<String, String>();
        params.put("methodname", "GetUserState");
        params.put("phone", LocalData.getInstance().getUserMod().getC_user_phone());
        params.put("type", "1");
        VolleyUtil.postObjectApi(ApiConfig.url, params, classtype, new ResponseListener<DataResult<String>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getlDialog().dismiss();
                // An error without a network response shows no toast; otherwise "failed to
                // connect" gets a short network message and other errors show their text.
                if (error != null && error.networkResponse != null) {
                    if (error.getMessage() == null) {
                        CustomToast.show("请求失败，请重试");
                    } else {
                        String msg;
                        if (error.getMessage().contains("failed to connect")) {
                            msg = "网络请求失败";
                        } else {
                            msg = "失败：" + error.getMessage().toString().trim();
                        }
                        CustomToast.show(msg);
                    }
                }
            }

            @Override
            public void onResponse(DataResult<String> response) {
                getlDialog().dismiss();
                if (response == null) {
                    CustomToast.show("请求失败，请重试");
                } else {
                    if (DataResult.RESULT_OK.equals(response.getResCode())) {
                        String code = response.getData();
                        if ("-1".equals(code)) {
                            CustomToast.show("完善资料后才能报价");
                            startActivity(new Intent(DemanddetailActivity.this,
                                    InfoperfectActivity.class));
                        } else if ("1".equals(code)) {
                            checkDemand();
                        } else if ("3".equals(code)) {
                            CustomToast.show("资料审核失败，请联系客服");
                        } else if ("2".equals(code)) {
                            CustomToast.show("资料审核中");
                        } else {
                            CustomToast.show(response.getMsg());
                        }
                    } else if (response.getResCode().equals(DataResult.RESULT_notLogin)) {
                        goToLogin();
                    } else {
                        CustomToast.show(response.getMsg());
                    }
                }
            }
        });
    }

    /**
     * Second step of the quote flow, reached only when the profile state is "1": asks with
     * CheckCompetition whether a quote already exists for this demand.
     */
    public void checkDemand() {
        getlDialog().show();
        Type classtype = new TypeToken<DataResult<String>>() {
        }.getType();
        Map<String, String> params = new HashMap<String, String>();
        params.put("methodname", "CheckCompetition");
        params.put("token", LocalData.getInstance().getUserMod().getC_user_token());
        params.put("demand_id", shipperdemandMod.getDemand_id());
        params.put("phone", LocalData.getInstance().getUserMod().getC_user_phone());

        VolleyUtil.postObjectApi(ApiConfig.url, params, classtype, new ResponseListener<DataResult<String>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getlDialog().dismiss();
                if (error != null && error.networkResponse != null) {
                    if (error.getMessage() == null) {
                        CustomToast.show("请求失败，请重试");
                    } else {
                        String msg;
                        if (error.getMessage().contains("failed to connect")) {
                            msg = "网络请求失败";
                        } else {
                            msg = "失败：" + error.getMessage().toString().trim();
                        }
                        CustomToast.show(msg);
                    }
                }

            }

            @Override
            public void onResponse(DataResult<String> response) {
                getlDialog().dismiss();
                if (response == null) {
                    CustomToast.show("请求失败，请重试");
                } else {
                    // 201: a quote already exists; the message carries the quoting phone number
                    if ("201".equals(response.getResCode())) {
                        String tel = response.getMsg().trim();
                        // Phone numbers are compared after trimming both. A different number means
                        // a colleague quoted, so only a tip is shown. The user's own number opens
                        // BiddingdetailActivity for this demand and closes this screen.
                        if (!tel.equals(LocalData.getInstance().getUserMod()
                                .getC_user_phone().trim())) {
                            showTip(tel);
                        } else {
                            Intent intent = new Intent(DemanddetailActivity.this,
                                    BiddingdetailActivity.class);
                            intent.putExtra("demand_id",
                                    shipperdemandMod.getDemand_id());
                            startActivity(intent);
                            finish();
                        }

                    } else if (response.getResCode().equals(DataResult.RESULT_notLogin)) {
                        goToLogin();
                    } else {
                        // Any other result code means the user may quote: QuotationActivity opens
                        // with request code 1, which onActivityResult handles.
                        Intent intent = new Intent(DemanddetailActivity.this,
                                QuotationActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("shipperdemandMod", shipperdemandMod);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 1);
                    }
                }

            }
        });
    }

    /**
     * Counts down from the given seconds, sending one minutes/seconds pair per second to the main
     * thread.
     */
    private class CountThread extends Thread {
        private int allSecond;

        public CountThread(long allSecond) {
            // The remaining time is narrowed to int; setData starts the thread only when at most
            // 3600 seconds are left.
            this.allSecond = (int) allSecond;
        }

        @Override
        public void run() {
            // Bound to the main looper, so handleMessage runs on the UI thread and may touch the
            // views.
            Handler countdownHandler = new Handler(getMainLooper(),
                    DemanddetailActivity.this);
            // Counts down to 0 inclusive: 125 seconds first posts 02:05 and ends with 00:00 after
            // 126 messages.
            for (int i = allSecond; i >= 0; i--) {
                Message message = new Message();
                int min = i / 60;
                int sec = i % 60;
                message.obj = new int[]{min, sec};
                countdownHandler.sendMessage(message);
                try {
                    // threadExit is checked after each send and before sleeping, so the loop ends
                    // at most about a second after onDestroy.
                    if (threadExit) break;
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        // The quote button starts the getUserState → checkDemand chain; the contact button opens
        // the dialer.
        switch (v.getId()) {
            case R.id.demanddetail_btn_quote://去报价
                getUserState();
                break;
            case R.id.demanddetail_btn_contact://联系货主
                // ACTION_DIAL only fills in the number in the dialer and does not place the call,
                // so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + shipperdemandMod.getDemand_contacts()));
                startActivity(intent);
                break;
        }
    }

    /**
     * Parses the end time in "yyyy/MM/dd HH:mm:ss" form in the default locale and returns the
     * whole seconds left before it, adjusted by ShipperdemandFragment.TIME_DIFFERENCE.
     */
    private long getRemainingTime(String endTime) {
        long remainingTime = 0;

        DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        try {
            Date d1 = df.parse(endTime);
            Date d2 = new Date();
            // The difference and the offset are in milliseconds and divided by 1000 together: an
            // end 90,500 ms ahead with a zero offset gives 90 seconds.
            remainingTime = (d1.getTime() - d2.getTime() + ShipperdemandFragment.TIME_DIFFERENCE) / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return remainingTime;
    }

    @Override
    public boolean handleMessage(Message msg) {
        int[] counts = (int[]) msg.obj;
        demanddetail_tv_min.setText(String.format("%02d", counts[0]));
        demanddetail_tv_sec.setText(String.format("%02d", counts[1]));
        return false;
    }

    /**
     * Set in onDestroy and polled by CountThread to stop the countdown.
     */
    private boolean threadExit;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown thread so it no longer posts ticks to this closed activity.
        threadExit = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the quotation screen; on success it passes RESULT_OK back to this
        // screen's caller with the original intent and closes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:// 报价
                    setResult(RESULT_OK, getIntent());
                    finish();
                    break;
            }
        }
    }

}
