/*
 * Runs the company sign-up screen: the user enters a phone number, SMS code, password twice and
 * company name, and must tick the service agreement. The code button posts a GetCode request; on
 * success a background thread counts 59 seconds down by posting messages to this activity, which
 * acts as its own Handler.Callback and keeps the button disabled until zero. The next button
 * checks the agreement flag and the fields, then posts Register_company_new. On success the
 * trimmed phone is put on the launching intent and the screen finishes with RESULT_OK.
 */
package com.belrimex.logistics.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.logistics.bean.ApiConfig;
import com.belrimex.ui.CustomToast;
import com.belrimex.util.NetworkUtils;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity implements OnClickListener, Handler.Callback {

    /**
     * Holds this activity; startCount casts it to Handler.Callback, so it must be set in onCreate
     * before any click can start the countdown.
     */
    private Context context;

    private EditText register_et_phone, register_et_captcha, register_et_pwd, register_et_cpwd, register_et_name;
    private Button register_btn_captcha, register_btn_nex;
    private ImageView register_iv_read;
    private TextView register_tv_readtext;
    /**
     * Starts false, so toNext refuses to register until the user taps the icon or opens the
     * agreement.
     */
    private boolean isRead;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        context = this;
        // Runs after setContentView because findViewById searches the layout set there.
        initView();
    }

    private void initView() {
        setBack();
        setTitleName("注册");
        register_et_phone = (EditText) findViewById(R.id.register_et_phone);
        register_et_captcha = (EditText) findViewById(R.id.register_et_captcha);
        register_et_pwd = (EditText) findViewById(R.id.register_et_pwd);
        register_et_cpwd = (EditText) findViewById(R.id.register_et_cpwd);
        register_et_name = (EditText) findViewById(R.id.register_et_name);
        register_btn_captcha = (Button) findViewById(R.id.register_btn_captcha);
        register_btn_nex = (Button) findViewById(R.id.register_btn_nex);
        register_iv_read = (ImageView) findViewById(R.id.register_iv_read);
        register_tv_readtext = (TextView) findViewById(R.id.register_tv_readtext);

        register_btn_captcha.setOnClickListener(this);
        register_btn_nex.setOnClickListener(this);
        register_iv_read.setOnClickListener(this);
        register_tv_readtext.setOnClickListener(this);
    }

    /**
     * 开始倒计时
     */
    private void startCount() {
        new Thread() {
            @Override
            public void run() {
                // The handler is bound to the main looper so handleMessage runs on the UI thread,
                // where the button may be changed; its callback is this activity through context.
                Handler handler = new Handler(getMainLooper(), (Handler.Callback) context);
                // Posts 59 down to 0 with one second between them; 59 shows "还有59秒" and the final
                // 0 restores the button about 59 seconds after the first message.
                for (int i = 59; i >= 0; i--) {
                    Message msg = new Message();
                    msg.what = i;
                    handler.sendMessage(msg);
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }.start();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Carries the seconds left, as set in startCount.
        int i = msg.what;
        // Any positive count greys out and disables the button so no second code request can start
        // mid-countdown; only 0 enables it again.
        if (i > 0) {
            register_btn_captcha.setText("还有" + i + "秒");
            register_btn_captcha.setBackgroundResource(R.drawable.bg_corner_gray2);
            register_btn_captcha.setEnabled(false);
        } else {
            register_btn_captcha.setText("获取验证码");
            register_btn_captcha.setBackgroundResource(R.drawable.bg_corner_orange);
            register_btn_captcha.setEnabled(true);
        }
        // Returning false lets the plain Handler's own handleMessage run as well, which does
        // nothing by default.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_btn_captcha:
                sendCaptcha();
                break;
            case R.id.register_iv_read:
                // The icon flips the flag each tap, so two taps leave the agreement unaccepted.
                setReaded(!isRead);
                break;
            case R.id.register_tv_readtext:
                toReadTxt();
                break;
            case R.id.register_btn_nex:
                toNext();
                break;
        }
    }

    /**
     * 查看服务协议
     */
    private void toReadTxt() {
        // Opening the agreement counts as accepting it: the flag is set before the screen is
        // launched.
        setReaded(true);
        startActivity(new Intent(RegisterActivity.this, AgreementActivity.class));
    }

    private void setReaded(boolean b) {
        isRead = b;
        if (b) {
            register_iv_read.setImageResource(R.drawable.register_read_y);
        } else {
            register_iv_read.setImageResource(R.drawable.register_read_n);
        }

    }

    /**
     * 获取验证码
     */
    private void sendCaptcha() {
        String phone = register_et_phone.getText().toString().trim();
        // Only emptiness is checked here; the 11-digit rule is applied later in toNext.
        if (phone.length() == 0) {
            CustomToast.show("手机号不能为空");
        } else {
            // The dialog is shown before the request, and each response and error path below
            // dismisses it.
            getlDialog().show();
            // Passed to VolleyUtil as the target type for parsing the response into
            // DataResult<String>.
            Type classtype = new TypeToken<DataResult<String>>() {
            }.getType();
            Map<String, String> param = new HashMap<>();
            param.put("methodname", "GetCode");
            param.put("phone", phone);
            param.put("usertype", "1");
            param.put("codetype", "0");
            VolleyUtil.postObjectApi(ApiConfig.url, param, classtype, new ResponseListener<DataResult<String>>() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    getlDialog().dismiss();
                    // Separates a missing connection from any other request failure so the toast
                    // can say which.
                    if (!NetworkUtils.isNetworkAvailable()) {
                        CustomToast.show(getString(R.string.hint_NoNetwork));
                    } else {
                        CustomToast.show("网络请求失败，请重试");
                    }
                }

                @Override
                public void onResponse(DataResult<String> response) {
                    getlDialog().dismiss();
                    // A null body is reported like a failed request.
                    if (response == null) {
                        CustomToast.show("网络请求失败，请重试");
                    } else if (DataResult.RESULT_OK.equals(response.getResCode())) {
                        // The countdown starts only after the server accepts the request, so a
                        // refused request leaves the button enabled.
                        startCount();
                    } else if (response.getResCode().equals(DataResult.RESULT_notLogin)) {
                        goToLogin();
                    } else {
                        CustomToast.show(response.getMsg());
                    }
                }

            });

        }

    }

    /**
     * 提交注册信息
     */
    private void checkCaptcha(String phone, String pwd, String code, String name) {
        // Follows the same dialog and response handling as sendCaptcha.
        getlDialog().show();
        Type classtype = new TypeToken<DataResult<String>>() {
        }.getType();
        Map<String, String> param = new HashMap<>();
        // The values come from toNext and are sent only after all its checks pass.
        param.put("methodname", "Register_company_new");
        param.put("phone", phone);
        param.put("password", pwd);
        param.put("code", code);
        param.put("companyName", name);
        VolleyUtil.postObjectApi(ApiConfig.url, param, classtype, new ResponseListener<DataResult<String>>() {

            @Override
            public void onErrorResponse(VolleyError error) {
                getlDialog().dismiss();
                if (!NetworkUtils.isNetworkAvailable()) {
                    CustomToast.show(getString(R.string.hint_NoNetwork));
                } else {
                    CustomToast.show("网络请求失败，请重试");
                }
            }

            @Override
            public void onResponse(DataResult<String> response) {
                getlDialog().dismiss();
                if (response == null) {
                    CustomToast.show("网络请求失败，请重试");
                } else if (DataResult.RESULT_OK.equals(response.getResCode())) {
                    CustomToast.show("注册成功");
                    // Reuses the launching intent so the caller receives the registered phone
                    // along with RESULT_OK.
                    Intent intent = getIntent();
                    intent.putExtra("phone", register_et_phone.getText().toString().trim());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else if (response.getResCode().equals(DataResult.RESULT_notLogin)) {
                    goToLogin();
                } else {
                    CustomToast.show(response.getMsg());
                }
            }

        });
    }

    /**
     * 校验输入后注册
     */
    private void toNext() {
        // The agreement is checked before any field is read, so its toast wins over any field
        // error.
        if (!isRead) {
            CustomToast.show("请先同意服务协议");
            return;
        }
        String phone = register_et_phone.getText().toString().trim();
        String captcha = register_et_captcha.getText().toString().trim();
        String pwd = register_et_pwd.getText().toString().trim();
        String cpwd = register_et_cpwd.getText().toString().trim();
        String name = register_et_name.getText().toString().trim();

        // Checks run in order and only the first failure is shown; a 10-digit phone with a 4-digit
        // code shows only "手机号格式不对".
        if (phone.length() != 11) {
            CustomToast.show("手机号格式不对");
        } else if (captcha.length() != 6) {
            CustomToast.show("验证码格式不对");
        } else if (pwd.length() < 6 || pwd.length() > 12) {
            CustomToast.show("密码长度为6-12位");
        } else if (!pwd.equals(cpwd)) {
            CustomToast.show("密码和确认密码不一致");
        } else if (name.length() == 0) {
            CustomToast.show("请输入公司名称");
        } else {
            // Reached only when every check above has passed.
            checkCaptcha(phone, pwd, captcha, name);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, so any child activity returning RESULT_OK finishes
        // registration with the current phone field.
        if (resultCode == Activity.RESULT_OK) {
            Intent intent = getIntent();
            intent.putExtra("phone", register_et_phone.getText().toString().trim());
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
