/*
 * Shows the signed-in company user's profile from LocalData, lets them replace the avatar and edit
 * the contact phone, and saves both to the server. Tapping the avatar opens a bottom popup. The
 * camera or album choice comes back through onActivityResult, is decoded at reduced size and is
 * uploaded at once as a Base64 JPEG, and the server's returned path is kept in headUrl. Submitting
 * then posts the contact phone with headUrl, or with the original avatar path if no upload
 * succeeded. On success it overwrites the cached user and the saved last-login JSON, then closes
 * the screen.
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
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import com.belrimex.ui.RoundImageView;
import com.belrimex.util.CommonUtils;
import com.belrimex.util.NetworkUtils;
import com.belrimex.util.PreferencesUtils;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的资料
 * 
 */
public class MyinfoActivity extends BaseActivity implements View.OnClickListener {

    private EditText myinfo_et_linkphone;
    private TextView myinfo_tv_name, myinfo_tv_name2, myinfo_tv_phone;
    private ImageView myinfo_iv_licence;

    private RoundImageView myinfo_riv_head;

    /**
     * headUrlInit holds the avatar path loaded at start; headUrl stays null until an upload
     * succeeds, and submit prefers it when set.
     */
    private String headUrl, headUrlInit;
    private Bitmap headBitmap;
    /**
     * Camera output target: the capture intent writes the photo here and the camera result branch
     * reads it back from this same path.
     */
    private File myPicFile = new File(Environment.getExternalStorageDirectory(), "head.jpg");
    /**
     * Request code for the camera intent; PHOTO_REQUEST below is the album's, and onActivityResult
     * routes each one by this value.
     */
    static final int CAMERA_REQUEST = 1;
    static final int PHOTO_REQUEST = 2;
    static final int PHOTO_CLIP = 3;

    /**
     * Bottom popup holding the take-photo, album and cancel buttons; built once in onCreate and
     * shown by choosePhoto.
     */
    private PopupWindow pop;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myinfo);

        // Both setup steps run before the user can tap: onClick dismisses pop and choosePhoto
        // shows it, so pop must already exist.
        initPopupWindow();
        initView();
    }

    private void initView() {
        setBack();
        setTitleName("我的资料");

        myinfo_riv_head = (RoundImageView) findViewById(R.id.myinfo_riv_head);
        myinfo_tv_name = (TextView) findViewById(R.id.myinfo_tv_name);
        myinfo_tv_phone = (TextView) findViewById(R.id.myinfo_tv_phone);
        myinfo_iv_licence = (ImageView) findViewById(R.id.myinfo_iv_licence);
        myinfo_tv_name2 = (TextView) findViewById(R.id.myinfo_tv_name2);
        myinfo_et_linkphone = (EditText) findViewById(R.id.myinfo_et_linkphone);

        // 赋值
        UserMod userMod = LocalData.getInstance().getUserMod();

        String companyName = userMod.getC_user_companyName();
        if (companyName != null && companyName.length() > 0) {
            myinfo_tv_name.setText(companyName);
            myinfo_tv_name2.setText(companyName);
        }

        String phone = userMod.getC_user_phone();
        if (phone != null && phone.length() > 0) {
            myinfo_tv_phone.setText(phone);
        }

        final String linkPhone = userMod.getC_user_linkphone();
        if (linkPhone != null && linkPhone.length() > 0) {
            myinfo_et_linkphone.setText(linkPhone);
            myinfo_et_linkphone.setSelection(linkPhone.length());// 设置EditText内容后光标显示到最后
        }

        // Kept as the fallback avatar path for submit; the image URL is ApiConfig.urlPic followed
        // by this relative path.
        headUrlInit = userMod.getC_user_headurl();
        if (headUrlInit != null && headUrlInit.length() > 0) {
            ImageLoader.getInstance().displayImage(ApiConfig.urlPic + headUrlInit, myinfo_riv_head);
        }

        final String licenceUrl = userMod.getC_user_yyzz();
        // The licence image and its tap-to-enlarge handler are set only when the stored path is
        // longer than three characters; otherwise the view gets no click handler.
        if (licenceUrl != null && licenceUrl.length() > 3) {
            ImageLoader.getInstance().displayImage(ApiConfig.urlPic + licenceUrl, myinfo_iv_licence);
            myinfo_iv_licence.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPic(MyinfoActivity.this, ApiConfig.urlPic + licenceUrl);
                }
            });
        }

        // The activity itself handles the avatar, submit and the popup's three buttons, dispatched
        // by view id in onClick.
        myinfo_riv_head.setOnClickListener(this);
        findViewById(R.id.myinfo_btn_submit).setOnClickListener(this);
    }

    // 提交数据
    private void submit() {
        // Only the contact phone is validated, and only for emptiness after trimming; the token
        // and phone sent alongside come from the cached user, not the screen.
        String linkPhone = myinfo_et_linkphone.getText().toString().trim();
        if (linkPhone.length() == 0) {
            CustomToast.show("联系电话 不能为空");
        } else {
            getlDialog().show();
            Type classtype = new TypeToken<DataResult<UserMod>>() {}.getType();
            Map<String, String> param = new HashMap<String, String>();
            param.put("methodname", "UpdateCompanyUserInfo");
            param.put("token", LocalData.getInstance().getUserMod().getC_user_token());
            param.put("phone", LocalData.getInstance().getUserMod().getC_user_phone());
            // Sends the freshly uploaded path if one exists, else the path loaded at start, so
            // submitting without a new photo keeps the old avatar.
            param.put("headurl", headUrl == null ? headUrlInit : headUrl);
            param.put("linkphone", linkPhone);

            VolleyUtil.postObjectApi(ApiConfig.url, param, classtype,
                    new ResponseListener<DataResult<UserMod>>() {
                        @Override
                        public void onResponse(DataResult<UserMod> response) {
                            getlDialog().dismiss();
                            if (response == null) {
                                CustomToast.show("网络请求失败，请重试");
                                return;
                            }
                            CustomToast.show(response.getMsg());
                            // On success the returned user replaces the cache and is stored as
                            // JSON under LastLogin in the settings preferences, then the screen
                            // closes.
                            if (DataResult.RESULT_OK.equals(response.getResCode())) {
                                UserMod userMod = response.getData();
                                // The login flag is set on the returned user before it is cached
                                // and serialized.
                                userMod.setLogin(true);
                                LocalData.getInstance().setUserMod(userMod);
                                PreferencesUtils.setStringPreferences(CommonUtils.SETTING_NAME,
                                        "LastLogin", new Gson().toJson(userMod));
                                finish();
                            } else if (response.getResCode().equals(DataResult.RESULT_notLogin)) {
                                goToLogin();
                            } else {
                                CustomToast.show(response.getMsg());
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            getlDialog().dismiss();
                            // Tells missing connectivity apart from a server or transport failure
                            // so the toast names the likely cause.
                            if (!NetworkUtils.isNetworkAvailable()) {// 判断有无网络
                                CustomToast.show(getString(R.string.hint_NoNetwork));
                            } else {
                                CustomToast.show("网络请求失败，请重试");
                            }
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myinfo_riv_head:// 选择头像
                choosePhoto();
                break;
            case R.id.myinfo_btn_submit:// 提交
                submit();
                break;
            // ------------------头像选择----------------------
            case R.id.photo_btn_takepic:// 拍照
                // The camera writes its output to myPicFile; the result is later read from that
                // file, not from the returned intent.
                Intent intTakepic = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intTakepic.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(myPicFile));// 设置拍照指定存储路径，防止返回data空
                startActivityForResult(intTakepic, CAMERA_REQUEST);
                pop.dismiss();
                break;
            case R.id.photo_btn_album:// 相册
                // Album pick over external image content; the chosen content Uri comes back in the
                // result's data.
                Intent intAlbum = new Intent(Intent.ACTION_PICK, null);
                intAlbum.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intAlbum, PHOTO_REQUEST);
                pop.dismiss();
                break;
            case R.id.photo_btn_cancel:// 取消按钮
                pop.dismiss();
                break;

        }
    }

    private void initPopupWindow() {
        View view = getLayoutInflater().inflate(R.layout.popup_photo, null);
        view.findViewById(R.id.photo_btn_takepic).setOnClickListener(this);
        view.findViewById(R.id.photo_btn_album).setOnClickListener(this);
        view.findViewById(R.id.photo_btn_cancel).setOnClickListener(this);
        // The popup is focusable (last argument true), full width and wrapped height. Together
        // with the empty ColorDrawable background, this lets outside taps and Back dismiss it.
        pop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        pop.setOutsideTouchable(true);// 点击空白处响应
        pop.setBackgroundDrawable(new ColorDrawable());
        // Every dismissal, whether by button or outside tap, goes through here and undoes the
        // dimming that choosePhoto applies.
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setAlpha(1.0f);// 透明度恢复
            }
        });
    }

    // 选择头像
    private void choosePhoto() {
        // Guarded so repeated taps do not re-show a popup that is already visible.
        if (!pop.isShowing()) {
            // 显示窗口
            pop.showAtLocation(myinfo_riv_head, Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置
            // 窗口边透明
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    setAlpha(0.7f);
                }
            }, 50);
        }
    }

    private void photoClip(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        /**
         * return-data Intent.putExtra("return-data", true)时，
         * 直接返回bitmap可能会很占内存，不建议这样用。
         * 建议Intent.putExtra("return-data", false),然后
         * 指定intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)效果一样。
         */
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_CLIP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored; both handled cases end in setcurrentPhoto, which
        // starts the upload.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAMERA_REQUEST:// 拍照结果
                    // Decodes with sample size 10. Per the BitmapFactory docs, a non-power-of-two
                    // is rounded down, so it acts as 8, and a 4000x3000 photo comes out at about
                    // 500x375.
                    if (myPicFile.exists()) {
                        String picPath = myPicFile.getAbsolutePath();
                        Bitmap bp = BitmapFactory.decodeFile(picPath, getBitmapOption(10));
                        setcurrentPhoto(bp);
                    }
                    break;
                case PHOTO_REQUEST:// 相册结果
                    // Both the intent and its Uri are null-checked; the Uri overload opens the
                    // image through the ContentResolver.
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            setcurrentPhoto(uri);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Opens the content Uri, decodes it at the same reduced sample size and passes the bitmap on.
     * A missing source only logs the exception, and the stream is closed in finally whether
     * decoding worked or not.
     */
    private void setcurrentPhoto(Uri uri) {
        InputStream is = null;
        try {
            is = getContentResolver().openInputStream(uri);
            Bitmap bp = BitmapFactory.decodeStream(is, null, getBitmapOption(10));
            setcurrentPhoto(bp);

        } catch (FileNotFoundException e) {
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

    private void setcurrentPhoto(Bitmap bp) {
        // A failed decode yields null, so the user is asked to pick again and nothing is uploaded.
        if (bp == null) {
            CustomToast.show("图片读取失败，请重新选择");
            return;
        }
        // Kept in a field because the upload callback shows this bitmap only after the server
        // accepts it.
        headBitmap = bp;
        uploadPhoto(headBitmap);
    }

    // 按采样率缩小解码图片，减少内存占用
    private BitmapFactory.Options getBitmapOption(int inSampleSize) {
        // Requests a garbage collection before each decode; inPurgeable lets older Android
        // releases reclaim pixel memory and is ignored from Lollipop on.
        System.gc();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inSampleSize = inSampleSize;
        return options;
    }

    // 上传照片
    private void uploadPhoto(Bitmap bitmap) {
        // The upload result is typed as a String result, but the stored path is read with
        // getLookPath rather than getData.
        Type classtype = new TypeToken<DataResult<String>>() {}.getType();
        Map<String, String> param = new HashMap<String, String>();
        param.put("methodname", "UploadImage");
        param.put("pictype", "4");
        // The whole image travels in the form body as Base64 of a quality-100 JPEG; pictype is
        // sent as given.
        param.put("base64string", Base64.encodeToString(bitmap2Bytes(bitmap), Base64.DEFAULT));

        getlDialog().show();
        VolleyUtil.postObjectApi(ApiConfig.url, param, classtype,
                new ResponseListener<DataResult<String>>() {
                    @Override
                    public void onResponse(DataResult<String> response) {
                        getlDialog().dismiss();
                        if (response == null) {
                            CustomToast.show("网络请求失败，请重试");
                        } else if (DataResult.RESULT_OK.equals(response.getResCode())) {
                            // The avatar view changes only after success, so a failed upload
                            // leaves the old picture and headUrl unchanged.
                            headUrl = response.getLookPath();
                            myinfo_riv_head.setImageBitmap(headBitmap);
                        } else if (response.getResCode().equals(DataResult.RESULT_notLogin)) {
                            goToLogin();
                        } else {
                            CustomToast.show(response.getMsg());
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        getlDialog().dismiss();
                        if (!NetworkUtils.isNetworkAvailable()) {// 判断有无网络
                            CustomToast.show(getString(R.string.hint_NoNetwork));
                        } else {
                            CustomToast.show("网络请求失败，请重试");
                        }
                    }
                });
    }

    // 将Bitmap转换成字节数组
    private byte[] bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 keeps JPEG compression at its least lossy; the output size depends on the
        // already down-sampled bitmap.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    private int dp2px(int dp) {
        // 得到应用程序的DisplayMetrics属性的一个实例
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // 返回一个标准显示密度的比例，这是一个近似的缩放系数
        float scale = dm.density;
        return (int) (scale * dp + 0.5f);
    }
}
