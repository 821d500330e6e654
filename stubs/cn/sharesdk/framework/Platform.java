// Stand-in for ShareSDK's Platform: one share target; share() completes at once and reports success on the main thread.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
	private static final int ACTION_SHARE = 9;
	private final String name;
	private final int id;
	private PlatformActionListener listener;
	private boolean valid;

	protected Platform(String name, int id) {
		this.name = name;
		this.id = id;
	}

	String getName() {
		return name;
	}

	public int getId() {
		return id;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Ignored here; ShareSDK uses it to turn single sign-on off.
	 */
	public void SSOSetting(boolean disable) {
	}

	public boolean isValid() {
		return valid;
	}

	public void removeAccount() {
		valid = false;
	}

	/** The listener's onComplete gets the shared values as its result map. */
	public void share(ShareParams params) {
		// ShareSDK sends to the platform and may report onError or onCancel; this only marks the
		// platform valid and reports onComplete.
		valid = true;
		final PlatformActionListener l = listener;
		final HashMap<String, Object> res = new HashMap<String, Object>(params.values);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (l != null) {
					l.onComplete(Platform.this, ACTION_SHARE, res);
				}
			}
		});
	}

	public static class ShareParams {
		private final HashMap<String, Object> values = new HashMap<String, Object>();

		public void setTitle(String title) {
			values.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			values.put("titleUrl", titleUrl);
		}

		public void setText(String text) {
			values.put("text", text);
		}

		public void setImageUrl(String imageUrl) {
			values.put("imageUrl", imageUrl);
		}

		public void setImagePath(String imagePath) {
			values.put("imagePath", imagePath);
		}

		public void setSiteUrl(String siteUrl) {
			values.put("siteUrl", siteUrl);
		}

		public void setUrl(String url) {
			values.put("url", url);
		}

		public void setShareType(int shareType) {
			values.put("shareType", shareType);
		}
	}
}
