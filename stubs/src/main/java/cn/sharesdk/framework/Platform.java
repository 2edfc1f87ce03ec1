/*
 * Stand-in for the ShareSDK social sharing SDK: sharing is a service that is not rebuilt here, so
 * this holds only the members the app calls. share() hands the values that were set on the
 * ShareParams to the listener's onComplete, and keeps them in {@link #shared}, so a test can see what
 * was shared.
 */
package cn.sharesdk.framework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Platform {

	/** Action code of a share, as passed to the listener. */
	public static final int ACTION_SHARE = 9;

	/** The values of every share in this process, oldest first, each with the platform's name under "platform". */
	public static final List<HashMap<String, Object>> shared = new ArrayList<HashMap<String, Object>>();

	private String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		HashMap<String, Object> values = new HashMap<String, Object>(params.values);
		values.put("platform", name);
		shared.add(values);
		if (listener != null) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>(params.values));
		}
	}

	/** What to share; each setter records its value under the setter's name. */
	public static class ShareParams {

		private HashMap<String, Object> values = new HashMap<String, Object>();

		public void setShareType(int shareType) {
			values.put("shareType", shareType);
		}

		public void setTitle(String title) {
			values.put("title", title);
		}

		public void setText(String text) {
			values.put("text", text);
		}

		public void setUrl(String url) {
			values.put("url", url);
		}

		public void setTitleUrl(String titleUrl) {
			values.put("titleUrl", titleUrl);
		}

		public void setImagePath(String imagePath) {
			values.put("imagePath", imagePath);
		}
	}
}
