/*
 * Collects a company's profile: a province/city/district picked from a popup, a detailed address
 * whose length is capped by an input filter, a free-text description, and up to eight document
 * photos. Tapping one of the eight image slots stores its index in photoIndex and opens a
 * camera/album popup. The returned image is decoded at reduced size and uploaded at once as
 * Base64. On success, the server path goes into photoUrls at that index and the image appears in
 * the slot. Submit checks the address fields and the first seven URLs, then posts everything in
 * one request and closes the screen on success.
 */
package com.belrimex.logistics.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.logistics.bean.ApiConfig;
import com.belrimex.logistics.bean.LocalData;
import com.belrimex.logistics.bean.UserMod;
import com.belrimex.ui.CustomToast;
import com.belrimex.ui.ProvincePopupWin;
import com.belrimex.util.NetworkUtils;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 资料完善
 *
 */
public class InfoperfectActivity extends BaseActivity implements OnClickListener {
	// 控件
	private PopupWindow pop;
	private Button linfoperfect_et_submit;
	/**
	 * Slot i here pairs with the delete icon at the same i in infoperfect_ivs_del and with index i
	 * of photoBitmaps and photoUrls; onClick maps each view id to that shared index.
	 */
	private ImageView[] infoperfect_ivs = new ImageView[8];
	private ImageView[] infoperfect_ivs_del = new ImageView[8];
	private TextView infoperfect_tv_address;
	private EditText infoperfect_iv_conmpanyinfo,infoperfect_et_address;
	// 照相
	static final int CAMERA_REQUEST = 1;
	static final int PHOTO_REQUEST = 2;
	/**
	 * Slot that the current pick, upload or delete applies to; onClick sets it before calling
	 * choosePhoto or delPhoto, and the upload response reads it again when it arrives.
	 */
	private int photoIndex = 0;
	private Bitmap[] photoBitmaps = new Bitmap[8];
	/**
	 * Server paths from successful uploads: null until a slot is uploaded, empty string after a
	 * delete, and submit treats both as missing.
	 */
	private String[] photoUrls = new String[8];
	/**
	 * Camera output target; every capture overwrites this same file, and onActivityResult decodes
	 * it from here.
	 */
	private File myPicFile = new File(Environment.getExternalStorageDirectory(), "head.jpg");
	/**
	 * Most recently decoded image, shown in its slot only once the upload succeeds.
	 */
	private Bitmap currentPhotoBitmap;
	private ProvincePopupWin ppw;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_infoperfect);
		initPopupWindow();
		initView();
	}

	private void initView() {
		setBack();
		setTitleName("资料完善");
		infoperfect_et_address = (EditText) findViewById(R.id.infoperfect_et_address);
		infoperfect_iv_conmpanyinfo = (EditText) findViewById(R.id.infoperfect_iv_conmpanyinfo);
		infoperfect_ivs[0] = (ImageView) findViewById(R.id.infoperfect_iv_company);
		infoperfect_ivs[1] = (ImageView) findViewById(R.id.infoperfect_iv_photo_front);
		infoperfect_ivs[2] = (ImageView) findViewById(R.id.infoperfect_iv_photo_back);
		infoperfect_ivs[3] = (ImageView) findViewById(R.id.infoperfect_iv_yyzz);
		infoperfect_ivs[4] = (ImageView) findViewById(R.id.infoperfect_iv_dlxkz);
		infoperfect_ivs[5] = (ImageView) findViewById(R.id.infoperfect_iv_swdjz);
		infoperfect_ivs[6] = (ImageView) findViewById(R.id.infoperfect_iv_zzjgdmz);
		infoperfect_ivs[7] = (ImageView) findViewById(R.id.infoperfect_iv_bxd);
		infoperfect_ivs_del[0] = (ImageView) findViewById(R.id.infoperfect_iv_company_del);
		infoperfect_ivs_del[1] = (ImageView) findViewById(R.id.infoperfect_iv_photo_front_del);
		infoperfect_ivs_del[2] = (ImageView) findViewById(R.id.infoperfect_iv_photo_back_del);
		infoperfect_ivs_del[3] = (ImageView) findViewById(R.id.infoperfect_iv_yyzz_del);
		infoperfect_ivs_del[4] = (ImageView) findViewById(R.id.infoperfect_iv_dlxkz_del);
		infoperfect_ivs_del[5] = (ImageView) findViewById(R.id.infoperfect_iv_swdjz_del);
		infoperfect_ivs_del[6] = (ImageView) findViewById(R.id.infoperfect_iv_zzjgdmz_del);
		infoperfect_ivs_del[7] = (ImageView) findViewById(R.id.infoperfect_iv_bxd_del);
		linfoperfect_et_submit = (Button) findViewById(R.id.infoperfect_et_submit);
		infoperfect_tv_address = (TextView) findViewById(R.id.infoperfect_tv_address);
		infoperfect_tv_address.setOnClickListener(this);
		linfoperfect_et_submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		
		// Each image and each delete icon goes through the shared onClick below, which tells them
		// apart by view id.
		for (int i = 0; i < infoperfect_ivs.length; i++) {
			infoperfect_ivs[i].setOnClickListener(this);
			infoperfect_ivs_del[i].setOnClickListener(this);
		}
		//限制20个汉字
		InputFilter filter = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                //source 要输入的字符
                //dest 已经输入的字符
                int slength = getTextLength(source.toString());
                // dlength counts only the text that survives the edit, the part before dstart plus
                // the part after dend, so a selection being replaced is not counted twice.
                int dlength = getTextLength(dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length()));
                // The cap is 40 getTextLength units, i.e. 20 characters that count two each.
                // Example: 19 such characters (38) plus one more (2) gives 40 and is kept; a 21st
                // would give 42 and is refused. An overflowing paste is dropped whole, not cut
                // down.
                if (slength+dlength>40)
                    return "";
                else if (source.length()<1&&dend-dstart>=1){// 删除字符
                    // Pure deletion (empty source over a non-empty range): returning empty lets
                    // the deletion go through.
                    return "";
                }
                return source;
            }
        };
        infoperfect_et_address.setFilters(new InputFilter[]{filter});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.infoperfect_tv_address:
			showProvincePopWin();
			break;
		case R.id.infoperfect_iv_company:// 公司门口照相关系0
			photoIndex = 0;
			choosePhoto();
			break;
		case R.id.infoperfect_iv_company_del:
			photoIndex = 0;
			delPhoto();
			break;
		case R.id.infoperfect_iv_photo_front:// 法人身份证相关系1
			photoIndex = 1;
			choosePhoto();
			break;
		case R.id.infoperfect_iv_photo_front_del:
			photoIndex = 1;
			delPhoto();
			break;
		case R.id.infoperfect_iv_photo_back:
			photoIndex = 2;
			choosePhoto();
			break;
		case R.id.infoperfect_iv_photo_back_del:
			photoIndex = 2;
			delPhoto();
			break;
		case R.id.infoperfect_iv_yyzz:// 营业执照相关系3
			photoIndex = 3;
			choosePhoto();
			break;
		case R.id.infoperfect_iv_yyzz_del:
			photoIndex = 3;
			delPhoto();
			break;
		case R.id.infoperfect_iv_dlxkz:// 道路运输许可证相关系4
			photoIndex = 4;
			choosePhoto();
			break;
		case R.id.infoperfect_iv_dlxkz_del:
			photoIndex = 4;
			delPhoto();
			break;
		case R.id.infoperfect_iv_swdjz:// 税务登记证相关系5
			photoIndex = 5;
			choosePhoto();
			break;
		case R.id.infoperfect_iv_swdjz_del:
			photoIndex = 5;
			delPhoto();
			break;
		case R.id.infoperfect_iv_zzjgdmz:// 组织机构代码证相关系6
			photoIndex = 6;
			choosePhoto();
			break;
		case R.id.infoperfect_iv_zzjgdmz_del:
			photoIndex = 6;
			delPhoto();
			break;
		case R.id.infoperfect_iv_bxd:// 保险单相关系7
			photoIndex = 7;
			choosePhoto();
			break;
		case R.id.infoperfect_iv_bxd_del:
			photoIndex = 7;
			delPhoto();
			break;
		// The three photo_btn ids belong to the popup view built in initPopupWindow, which
		// registers this same listener.
		case R.id.photo_btn_takepic: // 拍照按钮
			Intent intTakepic = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera app writes the full image to myPicFile, so the result Intent carries no
			// data for this request.
			intTakepic.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(myPicFile));
			startActivityForResult(intTakepic, CAMERA_REQUEST);
			pop.dismiss();
			break;
		case R.id.photo_btn_album: // 相册按钮
			Intent intAlbum = new Intent(Intent.ACTION_PICK, null);
			intAlbum.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(intAlbum, PHOTO_REQUEST);
			pop.dismiss();
			break;
		case R.id.photo_btn_cancel: // 取消按钮
			pop.dismiss();
			break;
		}
	}

	/**
	 * 显示省份
	 */
	private void showProvincePopWin() {
		// A new ProvincePopupWin is built on every tap.
		ppw = new ProvincePopupWin(this);
		ppw.setButton(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ProvincePopupWin.pp.dismiss();
				// The text shown in the address field is exactly what getSelected returns, and
				// submit later reads it back as the first half of company_address.
				infoperfect_tv_address.setText(ppw.getSelected());
			}
		});
		ppw.setUpData();

		// 消失时恢复底层透明度
		ProvincePopupWin.pp.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setAlpha(1.0f);
			}
		});
		ppw.show();
		// Dims the screen after 200 ms; the dismiss listener above restores full opacity.
		new Handler().postDelayed(new Runnable() {
			@Override 

			public void run() { 
				setAlpha(0.7f);
			} 
		}, 200); 
	}

	private void submit() {
		String address1 = infoperfect_tv_address.getText().toString().trim();
		// Both address parts are checked after trimming, so whitespace-only input counts as empty.
		if (address1.length()==0) {
			CustomToast.show("公司地址省市区 不能为空");
			return;
		}
		String address2 = infoperfect_et_address.getText().toString().trim();
		if (address2.length()==0) {
			CustomToast.show("公司详细地址 不能为空");
			return;
		}
		String companInfo = infoperfect_iv_conmpanyinfo.getText().toString().trim();
		// The loop stops at index 6, so slot 7 is optional. The first missing URL shows its own
		// message and returns. Indexes 1 and 2 are the two ID card slots, and a missing second one
		// gets a different message.
		for (int i = 0; i < photoBitmaps.length-1; i++) {
			if (photoUrls[i]==null || photoUrls[i].length()==0) {
				switch (i) {
				case 0:
					CustomToast.show("公司门头照 不能为空");
					return;
				case 1:
					CustomToast.show("法人身份证面照  不能为空");
					return;
				case 2:
					CustomToast.show("法人身份证面照  不全");
					return;
				case 3:
					CustomToast.show("营业执照  不能为空");
					return;
				case 4:
					CustomToast.show("道路运输许可证 不能为空");
					return;
				case 5:
					CustomToast.show("税务登记证  不能为空");
					return;
				case 6:
					CustomToast.show("企业组织机构代码  不能为空");
					return;
				default:
					break;
				}
				return;
			}
		}
		Map<String, String> param = new HashMap<String, String>();
		param.put("methodname", "PerfectInformation_company");
		param.put("token", LocalData.getInstance().getUserMod().getC_user_token());
		param.put("phone", LocalData.getInstance().getUserMod().getC_user_phone());
		
		// Province text and detailed address are joined with no separator.
		param.put("company_address", address1+address2);
		param.put("compang_info", companInfo);
		param.put("companyurl", photoUrls[0]);
		// The two ID card paths are sent as one comma-joined value.
		param.put("photourl", photoUrls[1] + "," + photoUrls[2]);
		param.put("yyzzurl", photoUrls[3]);
		param.put("dlxkzurl", photoUrls[4]);
		param.put("swdjzurl", photoUrls[5]);
		param.put("zzjgdmzurl", photoUrls[6]);
		// Slot 7 is sent as an empty string if it was never uploaded; after a delete it already
		// holds an empty string.
		param.put("bxd", photoUrls[7]==null?"":photoUrls[7]);
		Type classtype = new TypeToken<DataResult<UserMod>>() {}.getType();
		// The loading dialog is dismissed in both callbacks, whatever the outcome.
		getlDialog().show();
		VolleyUtil.postObjectApi(ApiConfig.url, param, classtype, new ResponseListener<DataResult<UserMod>>() {

			@Override
			public void onErrorResponse(VolleyError error) {
				getlDialog().dismiss();
				// Distinguishes being offline from any other request failure, only to pick the
				// message.
				if (!NetworkUtils.isNetworkAvailable()) {
					CustomToast.show(getString(R.string.hint_NoNetwork));
				} else {
					CustomToast.show("网络请求失败，请重试");
				}
			}

			@Override
			public void onResponse(DataResult<UserMod> response) {
				getlDialog().dismiss();
				if (response == null) {
					CustomToast.show("网络请求失败，请重试");
				} else if (DataResult.RESULT_OK.equals(response.getResCode())) {
					CustomToast.show("提交成功，请等待审核");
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
	 * 上传图片
	 * 
	 * @param type
	 *            图片类型
	 * @param bitmap
	 *            当前图片
	 */
	private void uploadPhoto(String type, Bitmap bitmap) {
		Type classtype = new TypeToken<DataResult<String>>() {}.getType();
		Map<String, String> param = new HashMap<String, String>();
		param.put("methodname", "UploadImage");
		param.put("pictype", type);
		// The bitmap is re-encoded as JPEG at quality 100; Base64.DEFAULT inserts line breaks into
		// the string.
		param.put("base64string", Base64.encodeToString(bitmap2Bytes(bitmap),Base64.DEFAULT));
		getlDialog().show();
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
					// Fills the slot named by photoIndex at the time the response arrives, with
					// the image in currentPhotoBitmap; the delete icon only becomes visible here.
					photoUrls[photoIndex] = response.getLookPath();
					infoperfect_ivs[photoIndex].setImageBitmap(currentPhotoBitmap);
					infoperfect_ivs_del[photoIndex].setVisibility(View.VISIBLE);
				} else if (response.getResCode().equals(DataResult.RESULT_notLogin)) {
					goToLogin();
				} else {
					CustomToast.show(response.getMsg());
				}
			}
		});
	}
	/**
	 * 创建头像PopupWindow
	 */
	private void initPopupWindow() {
		View view = getLayoutInflater()
				.inflate(R.layout.popup_photo, null);
		view.findViewById(R.id.photo_btn_takepic).setOnClickListener(this);
		view.findViewById(R.id.photo_btn_album).setOnClickListener(this);
		view.findViewById(R.id.photo_btn_cancel).setOnClickListener(this);
		// The popup takes focus; with a background drawable set, a touch outside it dismisses it,
		// which restores opacity through the listener below.
		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new ColorDrawable());// 设置popWindow的背景是透明色
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setAlpha(1.0f);
			}
		});		
	}
	/**
	 * 选择照片
	 */
	private void choosePhoto() {
		hideSoftInput();
		// Guards against a second show while the popup is already open.
		if (!pop.isShowing()) {
			pop.showAtLocation(linfoperfect_et_submit, Gravity.BOTTOM, 0, 0);
			//改变底层颜色 
			new Handler().postDelayed(new Runnable() {
				@Override 

				public void run() {
					// Dims the screen 50 ms after the popup appears; the dismiss listener set in
					// initPopupWindow restores it.
					setAlpha(0.7f);

				} 
			}, 50); 
		}
	}

	/**
	 * 删除照片
	 */
	private void delPhoto() {
		// The URL becomes an empty string, not null, so submit still treats the slot as missing.
		photoBitmaps[photoIndex] = null;
		photoUrls[photoIndex] = "";
		infoperfect_ivs[photoIndex].setImageResource(R.drawable.quotation_photo);
		infoperfect_ivs_del[photoIndex].setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks leave the slot unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAMERA_REQUEST:
				// The file is read only if the camera actually wrote it.
				if (myPicFile.exists()) {
					Bitmap bp = BitmapFactory.decodeFile(
							myPicFile.getAbsolutePath(),
getBitmapOption(10));
					setcurrentPhoto(bp);
				}
				break;
			case PHOTO_REQUEST:
				if (data != null) {
					Uri uri = data.getData();
					if (uri != null) {
						setcurrentPhoto(uri);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 设置URI图片
	 * 
	 * @param uri
	 */
	private void setcurrentPhoto(Uri uri) {
		InputStream is = null;
		try {
			is = getContentResolver().openInputStream(uri);
			// decodeStream returns null for data it cannot decode, which the Bitmap overload turns
			// into a toast.
			Bitmap bp = BitmapFactory.decodeStream(is, null,
					getBitmapOption(10));
			setcurrentPhoto(bp);
		} catch (FileNotFoundException e) {
			// A missing URI target is only logged; the user gets no message.
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 设置图片
	 * 
	 * @param bp
	 */
	private void setcurrentPhoto(Bitmap bp) {
		if (bp == null) {
			CustomToast.show("图片读取失败，请重新选择");
			return;
		}
		currentPhotoBitmap = bp;
		// The bitmap is recorded in its slot before the upload finishes. Submit checks the URLs,
		// which only a successful upload sets.
		photoBitmaps[photoIndex] = currentPhotoBitmap;
		// pictype is photoIndex + 5, except index 2 which shares 6 with index 1. Example: index 0
		// gives "5", index 1 and 2 give "6", index 7 gives "12".
		uploadPhoto(String.valueOf((photoIndex==2?6:photoIndex+5)),
				photoBitmaps[photoIndex]);
	}

	/**
	 * @param inSampleSize
	 *            缩放倍数
	 */
	private BitmapFactory.Options getBitmapOption(int inSampleSize) {
		// Requests a collection before each large decode.
		System.gc();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		// A sample size above 1 makes the decoder skip pixels, so the bitmap is a fraction of the
		// source size in each dimension.
		options.inSampleSize = inSampleSize;
		return options;
	}
	
	private byte[] bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }
	private int getTextLength(String validateStr) { 
        int valueLength = 0; 
        // Any single character from U+0391 to U+FFE5 counts as 2, everything else as 1; e.g. "ab"
        // plus two such characters gives 1+1+2+2 = 6.
        String chinese = "[\u0391-\uFFE5]"; 
        for (int i = 0; i < validateStr.length(); i++) { 
            String temp = validateStr.substring(i, i + 1); 
            if (temp.matches(chinese)) { 
                valueLength += 2; 
            } else { 
                valueLength += 1; 
            } 
        } 
        return valueLength; 
    } 
	private void hideSoftInput() {
		// Uses the address field's window token, which belongs to the same window as all the other
		// fields.
		InputMethodManager im = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(infoperfect_et_address.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

}
