/*
 * Resets a forgotten password by phone in two steps. sendCaptcha requests a verification code for
 * an 11-character number, and retrievePwd submits the phone, code and new password. Once the code
 * request succeeds, startCount runs a background thread that posts one message per second to this
 * activity. The activity acts as the Handler callback and counts the send button down, keeping it
 * disabled until zero. A successful reset opens LoginActivity with the phone prefilled and closes
 * this screen.
 */
package com.belrimex.logistics.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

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
 * 找回密码界面
 *
 */
public class PwdRetrieveActivity extends BaseActivity implements OnClickListener,Callback{

	private EditText et_retrieve_username,et_retrieve_captcha,et_retrieve_newpwd,et_retrieve_cpwd;
	private Button btn_retrieve_send,btn_retrieve_submit;
	/**
	 * Holds this activity; startCount casts it to Callback, so initView must set it before any
	 * countdown starts.
	 */
	private Context context;
	/**
	 * Reread from the input on each send or submit, and handed to the login screen after a reset.
	 */
	private String phoneNum;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pwdretrieve);
		
		initView();
	}

	private void initView() {
		context = this;
		setBack();
		setTitleName("找回密码");
		
		et_retrieve_username = (EditText) findViewById(R.id.et_retrieve_username);
		et_retrieve_captcha = (EditText) findViewById(R.id.et_retrieve_captcha);
		et_retrieve_newpwd = (EditText) findViewById(R.id.et_retrieve_newpwd);
		et_retrieve_cpwd = (EditText) findViewById(R.id.et_retrieve_cpwd);
		
		btn_retrieve_send = (Button) findViewById(R.id.btn_retrieve_send);
		btn_retrieve_submit = (Button) findViewById(R.id.btn_retrieve_submit);
		
		btn_retrieve_send.setOnClickListener(this);
		btn_retrieve_submit.setOnClickListener(this);
	}
	
    /**
     * 获取验证码
     */
	private void sendCaptcha(){
		phoneNum = et_retrieve_username.getText().toString().trim();
		// Only the length is checked, so any 11 characters pass.
		if(phoneNum.length() != 11){
			CustomToast.show("手机号格式不对");
		}else{
			getlDialog().show();
			
			Type classtype = new TypeToken<DataResult<String>>(){}.getType();
			
			Map<String, String> param = new HashMap<String, String>();
			param.put("methodname", "GetCode");
			param.put("phone", phoneNum);
			param.put("usertype", "1");
			param.put("codetype", "1");
			
			VolleyUtil.postObjectApi(ApiConfig.url, param, classtype, new ResponseListener<DataResult<String>>() {

				@Override
				public void onErrorResponse(VolleyError error) {
					getlDialog().dismiss();
					// The error text depends on connectivity at the moment of failure, not on the
					// VolleyError's content.
					if(!NetworkUtils.isNetworkAvailable()){
						CustomToast.show( getString(R.string.hint_NoNetwork));
					} else {
						CustomToast.show("网络请求失败，请重试");
					}
				}

				@Override
				public void onResponse(DataResult<String> response) {
					getlDialog().dismiss();
					if(response!=null){
						// Every non-null response shows its message before the result code is
						// checked. A null response ends without a toast.
						CustomToast.show(response.getMsg());
					}else{
						return;
					}
					if(DataResult.RESULT_OK.equals(response.getResCode())){
						// The countdown starts only on RESULT_OK.
						startCount();
					}else if(response.getResCode().equals(DataResult.RESULT_notLogin)){
						//跳转到登录页面
						goToLogin();
            		}else{
						CustomToast.show(response.getMsg());
					}
				}
			});
		}
	}
	
	private void startCount(){
		//启动线程，每秒发送一次剩余秒数
    	new Thread(){
    		public void run() {
				// Bound to the main looper so handleMessage runs on the UI thread even though
				// messages are sent from this worker thread.
				Handler captchaHandler = new Handler(getMainLooper(), (Callback) context);
				// Sends 60 messages, what from 59 down to 0, one second apart. The final 0 arrives
				// about 59 seconds after the first and re-enables the button.
				for(int t=59;t>=0;t--){
					Message message = new Message();
					message.what = t;
					captchaHandler.sendMessage(message );
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
    	}.start();
	}

    /**
     * 提交重置密码
     */
	private void retrievePwd(){
		phoneNum = et_retrieve_username.getText().toString().trim();
		String code = et_retrieve_captcha.getText().toString().trim();
		String pwd = et_retrieve_newpwd.getText().toString().trim();
		String cpwd = et_retrieve_cpwd.getText().toString().trim();
		// Rules are checked in order and only the first failure is shown; a 6-digit code with a
		// 5-character password reports the length rule. Passwords are compared after trimming.
		if(phoneNum.length() != 11){
			CustomToast.show("手机号格式不对");
		}else if(code.length() != 6){
			CustomToast.show("验证码格式不对");
		}else if(pwd.length() < 6 || pwd.length() > 12){
			CustomToast.show("新密码长度为6-12位");
		}else if(!pwd.equals(cpwd)){
			CustomToast.show("新密码和确认密码不一致");
		}else{
			getlDialog().show();

			Type classtype = new TypeToken<DataResult<String>>(){}.getType();
			
			Map<String, String> param = new HashMap<String, String>();
			param.put("methodname", "ForgetPassword");
			param.put("code", code);
			param.put("phone", phoneNum);
			param.put("password",pwd);
			param.put("type", "1");
			VolleyUtil.postObjectApi(ApiConfig.url, param, classtype, new ResponseListener<DataResult<String>>() {

				@Override
				public void onErrorResponse(VolleyError error) {
					getlDialog().dismiss();
					if(!NetworkUtils.isNetworkAvailable()){
						CustomToast.show( getString(R.string.hint_NoNetwork));
					} else {
						CustomToast.show("网络请求失败，请重试");
					}
				}

				@Override
				public void onResponse(DataResult<String> response) {
					getlDialog().dismiss();
					if(response!=null){
						CustomToast.show(response.getMsg());
					}else{
						return;
					}
					if(DataResult.RESULT_OK.equals(response.getResCode())){
						//跳转到登录页面
						Intent loginInt = new Intent(context, LoginActivity.class);
						// The phone travels to LoginActivity under the "regTel" extra.
						loginInt.putExtra("regTel", phoneNum);
						startActivity(loginInt);
						finish();
					}else if(response.getResCode().equals(DataResult.RESULT_notLogin)){
						//跳转到登录页面
						goToLogin();
            		}else{
						CustomToast.show(response.getMsg());
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_retrieve_send:
			sendCaptcha();
			break;
		case R.id.btn_retrieve_submit:
			retrievePwd();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
        // what carries the seconds left. For example, 30 shows "还有30秒" on a gray, disabled button,
        // and 0 restores the original text, orange background and enabled state.
        int count = msg.what;
        if(count>0){
        	btn_retrieve_send.setText("还有"+count+"秒"); 
	    	btn_retrieve_send.setBackgroundResource(R.drawable.bg_corner_gray2);    	
	    	btn_retrieve_send.setEnabled(false);  //倒计时中按钮不可用
        }else{
        	btn_retrieve_send.setText("获取验证码"); 
        	btn_retrieve_send.setBackgroundResource(R.drawable.bg_corner_orange);
        	btn_retrieve_send.setEnabled(true);  //倒计时结束按钮可用
        }
		// Returning false lets the Handler's own handleMessage run as well; the plain Handler
		// built in startCount does nothing with it.
		return false;
	}

}
