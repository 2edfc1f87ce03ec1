/*
 * Downloads the image at the URL given as the first parameter into ApiConfig.CACHE_SAVE_IMG_PATH,
 * creating the folder if needed, and returns the saved path or null. onPostExecute then runs on
 * the UI thread, closes the LoadingDialog passed to the constructor and toasts either the path or
 * a failure message.
 */
package com.belrimex.ui;

import android.os.AsyncTask;

import com.belrimex.logistics.bean.ApiConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载图片到本地保存目录，完成后关闭加载框并提示保存位置
 */
public class DownLoadImageTask extends AsyncTask<String, Void, String> {

	private LoadingDialog lDialog;

	public DownLoadImageTask(LoadingDialog lDialog) {
		this.lDialog = lDialog;
	}

	/**
	 * @return 保存的文件路径，失败时为 null
	 */
	@Override
	protected String doInBackground(String... params) {
		String picUrl = params[0];
		File dir = new File(ApiConfig.CACHE_SAVE_IMG_PATH);
		dir.mkdirs();
		// The file is named after the last path segment, so ".../img/p1.jpg" is saved as "p1.jpg"
		// and a later download with the same name overwrites it.
		File file = new File(dir, picUrl.substring(picUrl.lastIndexOf('/') + 1));
		InputStream in = null;
		OutputStream out = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(picUrl).openConnection();
			conn.setConnectTimeout(ApiConfig.TimeoutConnection);
			conn.setReadTimeout(ApiConfig.TimeoutSocket);
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			// Copies in 8 KB chunks until read returns -1 at the end of the stream.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			// Drop a partly written file.
			if (out != null)
				file.delete();
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPostExecute(String path) {
		// The loading dialog closes on both success and failure before the toast.
		lDialog.dismiss();
		if (path != null) {
			CustomToast.show("图片已保存到" + path);
		} else {
			CustomToast.show("图片下载失败");
		}
	}
}
