/*
 * Collects a receiver's name, phone, optional ID and receive time, plus up to five receipt photos,
 * then posts a receipt confirmation to the API. Photos come from the camera or the gallery through
 * a popup. Each is decoded at reduced size and uploaded at once as base64 JPEG, and the URL the
 * server returns is kept per slot. photoIndex is shared state: a thumbnail or delete tap sets it,
 * and onActivityResult, setcurrentPhoto, the upload response and delPhoto read it later. count
 * tracks filled slots, and submit validates the fields and joins the stored URLs before sending.
 */
package com.belrimex.logistics.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.logistics.bean.ApiConfig;
import com.belrimex.logistics.bean.LocalData;
import com.belrimex.ui.CustomToast;
import com.belrimex.ui.DatePickerPopWin;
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ReceiptuploadActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
	 * camera results from gallery results.
	 */
	private static final int CAMERA_REQUEST = 1;
	private static final int PHOTO_REQUEST = 2;
	private Button receiptupload_btn_receive;
	private EditText receiptupload_et_name;
	private EditText receiptupload_et_tel;
	private EditText receiptupload_et_id;
	private TextView receiptupload_tv_time;

	/**
	 * The three view arrays run in parallel over the same five slots, index 0 to 4, so one
	 * photoIndex addresses a thumbnail, its delete icon and its container.
	 */
	private ImageView[] receiptupload_ivs = new ImageView[5];
	private ImageView[] receiptupload_ivs_del = new ImageView[5];
	private RelativeLayout[] receiptupload_lls = new RelativeLayout[5];
	private PopupWindow pop;

	private DatePickerPopWin datePickerPopWin;

	/**
	 * Decoded images are kept per slot so delPhoto can shift previews left when an earlier slot is
	 * removed.
	 */
	private Bitmap[] photoBitmaps = new Bitmap[5];
	/**
	 * Holds the latest decoded image until the upload response shows it in the slot's thumbnail.
	 */
	private Bitmap currentPhotoBitmap;
	/**
	 * Fixed camera output file on external storage, overwritten by every capture and read back in
	 * onActivityResult.
	 */
	private File myPicFile = new File(Environment.getExternalStorageDirectory(), "head.jpg");
	private int photoIndex;
	/**
	 * Number of filled slots, raised only when an upload lands in an empty slot and lowered by
	 * delPhoto.
	 */
	private int count;
	/**
	 * A null entry means the slot was never filled, and "" means it was cleared by delPhoto;
	 * submit skips both.
	 */
	private String[] photoUrls = new String[5];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receiptupload);
		initPopupWindow();
		initView();
	}

	private void initView() {
		setBack();
		setTitleName("上传回单");
		receiptupload_et_name = (EditText) findViewById(R.id.receiptupload_et_name);
		receiptupload_et_tel = (EditText) findViewById(R.id.receiptupload_et_tel);
		receiptupload_et_id = (EditText) findViewById(R.id.receiptupload_et_id);
		receiptupload_tv_time = (TextView) findViewById(R.id.receiptupload_tv_time);
		receiptupload_btn_receive = (Button) findViewById(R.id.receiptupload_btn_receive);
		receiptupload_ivs[0] = (ImageView) findViewById(R.id.receiptupload_iv_0);
		receiptupload_ivs[1] = (ImageView) findViewById(R.id.receiptupload_iv_1);
		receiptupload_ivs[2] = (ImageView) findViewById(R.id.receiptupload_iv_2);
		receiptupload_ivs[3] = (ImageView) findViewById(R.id.receiptupload_iv_3);
		receiptupload_ivs[4] = (ImageView) findViewById(R.id.receiptupload_iv_4);
		receiptupload_ivs_del[0] = (ImageView) findViewById(R.id.receiptupload_iv_0_del);
		receiptupload_ivs_del[1] = (ImageView) findViewById(R.id.receiptupload_iv_1_del);
		receiptupload_ivs_del[2] = (ImageView) findViewById(R.id.receiptupload_iv_2_del);
		receiptupload_ivs_del[3] = (ImageView) findViewById(R.id.receiptupload_iv_3_del);
		receiptupload_ivs_del[4] = (ImageView) findViewById(R.id.receiptupload_iv_4_del);
		receiptupload_lls[0] = (RelativeLayout) findViewById(R.id.receiptupload_ll_0);
		receiptupload_lls[1] = (RelativeLayout) findViewById(R.id.receiptupload_ll_1);
		receiptupload_lls[2] = (RelativeLayout) findViewById(R.id.receiptupload_ll_2);
		receiptupload_lls[3] = (RelativeLayout) findViewById(R.id.receiptupload_ll_3);
		receiptupload_lls[4] = (RelativeLayout) findViewById(R.id.receiptupload_ll_4);

		receiptupload_tv_time.setOnClickListener(this);
		receiptupload_btn_receive.setOnClickListener(this);
		// Every thumbnail and delete icon shares this activity as listener, and onClick tells them
		// apart by view id.
		for (int i = 0; i < receiptupload_ivs.length; i++) {
			receiptupload_ivs[i].setOnClickListener(this);
			receiptupload_ivs_del[i].setOnClickListener(this);
		}
	}

	/**
	 * Checks run in order, and the first failure shows a toast and returns before any request is
	 * built. The checks are a non-empty name, an 11-character phone, a non-empty time in the past,
	 * and at least one photo URL. The ID is sent even when empty.
	 */
	private void submit() {
		String name = receiptupload_et_name.getText().toString().trim();
		if (name.length() == 0) {
			CustomToast.show("收货人姓名 不能为空");
			return;
		}
		String tel = receiptupload_et_tel.getText().toString().trim();
		if (tel.length() != 11) {
			CustomToast.show("联系电话 格式不正确");
			return;
		}
		String id = receiptupload_et_id.getText().toString().trim();

		String time = receiptupload_tv_time.getText().toString().trim();
		if (time.length() == 0) {
			CustomToast.show("收货时间 不能为空");
			return;
		}
		// The time must be strictly before now. If getTime cannot parse the text it returns 0,
		// which always counts as past here.
		if (System.currentTimeMillis() <= getTime(time)) {
			CustomToast.show("收货时间 不能晚于现在");
			return;
		}

		String urls = "";
		for (int i = 0; i < photoUrls.length; i++) {
			// deleted slots are reset to an empty string
			if (photoUrls[i] != null && photoUrls[i].length() > 0) {
				urls += photoUrls[i] + ",";
			}
		}
		if (urls.length() == 0) {
			CustomToast.show("回执单 不能为空");
			return;
		}

		Map<String, String> param = new HashMap<String, String>();
		param.put("methodname", "ConfirmReceipt");
		param.put("token", LocalData.getInstance().getUserMod().getC_user_token());
		param.put("phone", LocalData.getInstance().getUserMod().getC_user_phone());
		// The demand id comes from the extras of the intent that opened this screen.
		param.put("demand_id", getIntent().getStringExtra("demand_id"));
		param.put("con_name", name);
		param.put("con_phone", tel);
		param.put("con_sfz", id);
		param.put("con_time", time);
		// Drops the trailing comma from the joined URLs, so "a," and "b," become "a,b". This is
		// safe because the empty case returned above.
		param.put("photourl", urls.substring(0, urls.length() - 1));
		// The progress dialog is dismissed in both the response and the error callback.
		getlDialog().show();
		Type classtype = new TypeToken<DataResult<String>>() {
		}.getType();
		VolleyUtil.postObjectApi(ApiConfig.url, param, classtype,
				new ResponseListener<DataResult<String>>() {

					@Override
					public void onResponse(DataResult<String> t) {
						getlDialog().dismiss();
						if (t == null) {
							CustomToast.show("网络请求失败，请重试");
							return;
						}
						CustomToast.show(t.getMsg());
						if (DataResult.RESULT_OK.equals(t.getResCode())) {
							// Hands the launching intent back with RESULT_OK so the caller can
							// refresh, then closes the screen.
							setResult(RESULT_OK, getIntent());
							finish();
						} else if (t.getResCode().equals(DataResult.RESULT_notLogin)) {
							goToLogin();
						} else {
							CustomToast.show(t.getMsg());
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						getlDialog().dismiss();
						if (!NetworkUtils.isNetworkAvailable()) {
							CustomToast.show(getString(R.string.hint_NoNetwork));
						} else {
							CustomToast.show("网络请求失败，请重试");
						}
					}
				});
	}

	/**
	 * Uploads one image as soon as it is chosen. On success it records the returned path and
	 * updates the slot's preview and visibility.
	 */
	private void uploadPhoto(Bitmap bitmap) {
		
		Type classtype = new TypeToken<DataResult<String>>() {
		}.getType();
		Map<String, String> param = new HashMap<String, String>();
		param.put("methodname", "UploadImage");
		param.put("pictype", "13");
		// The bitmap is re-encoded as JPEG by bitmap2Bytes and then base64-encoded into the form
		// field.
		param.put("base64string", Base64.encodeToString(bitmap2Bytes(bitmap), Base64.DEFAULT));
		getlDialog().show();
		VolleyUtil.postObjectApi(ApiConfig.url, param, classtype,
				new ResponseListener<DataResult<String>>() {

					@Override
					public void onResponse(DataResult<String> t) {
						getlDialog().dismiss();
						if (t == null) {
							CustomToast.show("网络请求失败，请重试");
						} else if (DataResult.RESULT_OK.equals(t.getResCode())) {
							// photoIndex is read when the response arrives, so the URL and preview
							// go into whichever slot was tapped last. Only an upload into an empty
							// slot adds a photo; one into a filled slot replaces it.
							if (photoUrls[photoIndex] == null || photoUrls[photoIndex].length() == 0) {
								count++;
							}
							photoUrls[photoIndex] = t.getLookPath();
							receiptupload_ivs[photoIndex]
									.setImageBitmap(currentPhotoBitmap);
							// After a slot fills, the next container is revealed, so slots open
							// one at a time. Slot 4 has no successor.
							if (photoIndex < 4) {
								receiptupload_lls[photoIndex + 1]
										.setVisibility(View.VISIBLE);
							}
							receiptupload_ivs_del[photoIndex]
									.setVisibility(View.VISIBLE);
						} else if (t.getResCode().equals(DataResult.RESULT_notLogin)) {
							goToLogin();
						} else {
							CustomToast.show(t.getMsg());
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						getlDialog().dismiss();
						if (!NetworkUtils.isNetworkAvailable()) {
							CustomToast.show(getString(R.string.hint_NoNetwork));
						} else {
							CustomToast.show("网络请求失败，请重试");
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnIntent) {
		// Cancelled or failed picks are ignored, and the slot stays as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAMERA_REQUEST:
				// The camera writes to myPicFile; if nothing was written, the result is dropped.
				if (myPicFile.exists()) {
					Bitmap bp = BitmapFactory.decodeFile(
							myPicFile.getAbsolutePath(), getBitmapOption(10));
					setcurrentPhoto(bp);
				}
				break;
			case PHOTO_REQUEST:
				if (imageReturnIntent != null) {
					Uri selImg = imageReturnIntent.getData();
					if (selImg != null) {
						setcurrentPhoto(selImg);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Opens the gallery content URI and decodes it downsampled. A missing file is only logged,
	 * while a null decode result reaches the Bitmap overload's toast.
	 */
	private void setcurrentPhoto(Uri selImg) {
		InputStream in = null;
		try {
			in = getContentResolver().openInputStream(selImg);
			Bitmap bp = BitmapFactory.decodeStream(in, null,
					getBitmapOption(10));
			setcurrentPhoto(bp);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stores the image in the slot chosen by photoIndex before the upload starts. A null bitmap
	 * stops here with a toast, and nothing is uploaded.
	 */
	private void setcurrentPhoto(Bitmap bp) {
		if (bp == null) {
			CustomToast.show("图片读取失败，请重新选择");
			return;
		}
		currentPhotoBitmap = bp;
		photoBitmaps[photoIndex] = currentPhotoBitmap;
		uploadPhoto(photoBitmaps[photoIndex]);
	}

	/**
	 * Asks for garbage collection before each decode. The decoder rounds a sample size down to a
	 * power of two, so 10 acts as 8: a 4000x3000 photo decodes to 500x375.
	 */
	private BitmapFactory.Options getBitmapOption(int inSampleSize) {
		System.gc();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inSampleSize = inSampleSize;
		return options;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.receiptupload_tv_time:
			chooseDate();
			break;
		// Each thumbnail tap records its slot before opening the source popup, and each delete tap
		// records its slot before delPhoto runs.
		case R.id.receiptupload_iv_0:
			photoIndex = 0;
			choosePhoto();
			break;
		case R.id.receiptupload_iv_0_del:
			photoIndex = 0;
			delPhoto();
			break;
		case R.id.receiptupload_iv_1:
			photoIndex = 1;
			choosePhoto();
			break;
		case R.id.receiptupload_iv_1_del:
			photoIndex = 1;
			delPhoto();
			break;
		case R.id.receiptupload_iv_2:
			photoIndex = 2;
			choosePhoto();
			break;
		case R.id.receiptupload_iv_2_del:
			photoIndex = 2;
			delPhoto();
			break;
		case R.id.receiptupload_iv_3:
			photoIndex = 3;
			choosePhoto();
			break;
		case R.id.receiptupload_iv_3_del:
			photoIndex = 3;
			delPhoto();
			break;
		case R.id.receiptupload_iv_4:
			photoIndex = 4;
			choosePhoto();
			break;
		case R.id.receiptupload_iv_4_del:
			photoIndex = 4;
			delPhoto();
			break;
		case R.id.receiptupload_btn_receive:
			submit();
			break;

		// EXTRA_OUTPUT makes the camera write the full image to myPicFile rather than return a
		// small thumbnail.
		case R.id.photo_btn_takepic:
			Intent intTakepic = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			intTakepic.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(myPicFile));
			startActivityForResult(intTakepic, CAMERA_REQUEST);
			// Dismissing fires the popup's dismiss listener, which restores the window alpha.
			pop.dismiss();
			break;
		case R.id.photo_btn_album:
			Intent intAlbum = new Intent(Intent.ACTION_PICK, null);
			intAlbum.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intAlbum, PHOTO_REQUEST);
			pop.dismiss();
			break;
		case R.id.photo_btn_cancel:
			pop.dismiss();
			break;

		default:
			break;
		}
	}

	/**
	 * Builds the camera, album and cancel popup once, with this activity as click listener for its
	 * buttons. Being focusable and outside-touchable, with a background drawable set, lets a tap
	 * outside close it.
	 */
	private void initPopupWindow() {
		View view = getLayoutInflater().inflate(R.layout.popup_photo, null);
		view.findViewById(R.id.photo_btn_takepic).setOnClickListener(this);
		view.findViewById(R.id.photo_btn_album).setOnClickListener(this);
		view.findViewById(R.id.photo_btn_cancel).setOnClickListener(this);
		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new ColorDrawable());
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Undoes the 0.7 dimming applied in choosePhoto.
				setAlpha(1.00f);
			}
		});

	}

	/**
	 * Creates the date picker lazily and reuses it on later taps. The chosen text goes into the
	 * time view, which submit parses with getTime.
	 */
	private void chooseDate() {
		if (datePickerPopWin == null) {
			datePickerPopWin = new DatePickerPopWin(ReceiptuploadActivity.this,
					true);
			datePickerPopWin.setDayView();
			datePickerPopWin
					.setOnTimeSetListener(new DatePickerPopWin.OnTimeSetListener() {
						public void onTimeSet(String str) {
							receiptupload_tv_time.setText(str);
						}
					});
            datePickerPopWin.setAnimationStyle(R.style.popwin_anim_style);
		}
		datePickerPopWin.showAtLocation((View) findViewById(R.id.receiptupload_btn_receive),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Shows the popup only if it is not already open. The window is dimmed 50 ms later.
	 */
	private void choosePhoto() {
		if (!pop.isShowing()) {
			pop.showAtLocation(receiptupload_btn_receive, Gravity.BOTTOM, 0, 0);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					setAlpha(0.7f);
				}
			}, 50);
		}
	}

	/**
	 * Removes the photo at photoIndex by shifting later filled slots left, then clears the last
	 * filled slot. With count 3 and photoIndex 0, length is 2: slot 1 moves to 0 and slot 2 moves
	 * to 1. count then becomes 2, slot 2 gets "" and the placeholder, its delete icon hides, and
	 * container 3 hides.
	 */
	private void delPhoto() {
		int length = (count - photoIndex) - 1;
		for (int i = 0; i < length; i++) {
			photoBitmaps[photoIndex + i] = photoBitmaps[photoIndex + i + 1];
			receiptupload_ivs[photoIndex + i]
					.setImageBitmap(photoBitmaps[photoIndex + i]);
			photoUrls[photoIndex + i] = photoUrls[photoIndex + i + 1];
		}
		
		count--;
		photoBitmaps[count] = null;
		photoUrls[count] = "";
		// Container count+1 exists only while it is below 5.
		if (count + 1< 5) {
			receiptupload_lls[count + 1].setVisibility(View.GONE);
		}
		receiptupload_ivs[count].setImageResource(R.drawable.receiptupload_getpic);
		receiptupload_ivs_del[count].setVisibility(View.GONE);
		
	}

	/**
	 * Encodes at full JPEG quality, so the upload size depends mainly on the downsampled
	 * dimensions.
	 */
	private byte[] bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" in the default locale into epoch milliseconds. Any parse
	 * failure is logged and yields 0.
	 */
	private long getTime(String strTime) {
		SimpleDateFormat sdf;
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		try {
			Date d = sdf.parse(strTime);
			return d.getTime();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

}
