/*
 * Lets the user enter a driver's name, phone and plate number, prefilled from driver data saved as
 * JSON for the current user, and submits them as an AddDriverInfo request for the demand passed in
 * the launching intent. The submit button runs local checks, then posts the form through
 * VolleyUtil with a blocking dialog. On an OK result code the screen returns RESULT_OK to its
 * caller and closes; a not-logged-in code leads to the login screen.
 */
package com.belrimex.logistics.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.logistics.bean.ApiConfig;
import com.belrimex.logistics.bean.DriverMod;
import com.belrimex.logistics.bean.LocalData;
import com.belrimex.logistics.bean.UserMod;
import com.belrimex.ui.CustomToast;
import com.belrimex.util.NetworkUtils;
import com.belrimex.util.PreferencesUtils;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class DriveruploadActivity extends BaseActivity {
    private EditText driverupload_et_name;
    private EditText driverupload_et_license;
    private EditText driverupload_et_tel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driverupload);
        initView();
    }
    private void initView(){
        setBack();
        setTitleName("上传司机信息");
        driverupload_et_name = (EditText) findViewById(R.id.driverupload_et_name);
        driverupload_et_license = (EditText) findViewById(R.id.driverupload_et_license);
        driverupload_et_tel = (EditText) findViewById(R.id.driverupload_et_tel);

        findViewById(R.id.driverupload_btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick();
            }
        });
        // Prefill the fields with the driver info stored for the current user
        UserMod userMod = LocalData.getInstance().getUserMod();
        if (userMod != null) {
            String userName = userMod.getC_user_phone();
            Gson gson= new Gson();
            // With an empty default string, Gson's fromJson yields null, so the check below also
            // covers a user with nothing saved.
            DriverMod driverMod = gson.fromJson(PreferencesUtils.getStringPreferences(userName, "LastLogin", ""), DriverMod.class);
            if(driverMod!=null) {
                driverupload_et_name.setText(driverMod.getDriver_name());
                driverupload_et_tel.setText(driverMod.getDriver_tel());
                // The plate number goes into the field named license, and pick reads it back from
                // there as driver_platenumber.
                driverupload_et_license.setText(driverMod.getDriver_platenumber());
            }
        }

    }
    private void pick(){
        String driver_name = driverupload_et_name.getText().toString().trim();
        if(driver_name.length() == 0){
            CustomToast.show("司机姓名 不能为空");
            return;
        }
        String driver_tel = driverupload_et_tel.getText().toString().trim();
        // Only the trimmed length is checked, so exactly 11 characters passes whether or not they
        // are digits, while a 10-character number is rejected.
        if(driver_tel.length() != 11){
            CustomToast.show("联系电话 格式不正确");
            return;
        }
        String driver_platenumber = driverupload_et_license.getText().toString().trim();
        if(driver_platenumber.length() == 0){
            CustomToast.show("车牌号 不能为空");
            return;
        }

        Map<String, String> param = new HashMap<String, String>();
        param.put("methodname", "AddDriverInfo");
        // The token and phone come from the stored user, which pick expects to be present at
        // submit time.
        param.put("token", LocalData.getInstance().getUserMod().getC_user_token());
        param.put("phone", LocalData.getInstance().getUserMod().getC_user_phone());
        // Taken from the launching intent's extras; if the caller set none, the value put here is
        // null.
        param.put("demand_id", getIntent().getStringExtra("demand_id"));
        param.put("driver_type", "1");
        param.put("driver_name", driver_name);
        param.put("driver_tel", driver_tel);
        param.put("driver_platenumber", driver_platenumber);
        // The dialog shown here is dismissed first in both callbacks, so every finished request
        // clears it.
        getlDialog().show();
        // The anonymous TypeToken subclass keeps the generic argument, so the response is parsed
        // as DataResult<String> instead of a raw DataResult.
        Type classtype = new TypeToken<DataResult<String>>(){}.getType();
        VolleyUtil.postObjectApi(ApiConfig.url,param,classtype,
                new ResponseListener<DataResult<String>>() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        getlDialog().dismiss();
                        // Tells a device with no network apart from a request that failed for
                        // another reason.
                        if(!NetworkUtils.isNetworkAvailable()){
                            CustomToast.show(getString(R.string.hint_NoNetwork));
                        }else{
                            CustomToast.show("网络请求失败，请重试");
                        }
                    }
                    @Override
                    public void onResponse(DataResult<String> mDataResult) {
                        getlDialog().dismiss();
                        // The server message is shown for every non-null result, including a
                        // successful one.
                        if(null != mDataResult){
                            CustomToast.show(mDataResult.getMsg());
                        }
                        if(null == mDataResult){
                            return;
                        }
                        if(DataResult.RESULT_OK.equals(mDataResult.getResCode())){
                            // Returning the launching intent hands the caller back its own extras,
                            // such as demand_id.
                            setResult(Activity.RESULT_OK, getIntent());
                            finish();
                        }else if(mDataResult.getResCode().equals(DataResult.RESULT_notLogin)){
                            goToLogin();
                        }else{
                            CustomToast.show(mDataResult.getMsg());
                        }
                    }
                });
    }


}
