package com.albelio.calltimer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.albelio.calltimer.R;
import com.albelio.calltimer.ui.customviews.CircleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Singleton that loads contact or web pictures into CircleImageViews on a pool of 5 threads,
 * keeping results in a soft-reference cache.
 */
public class BitmapManager {
	private Context context;
	private static BitmapManager instance = new BitmapManager();
	/**
	 * Maps each view to the url it was last bound to, so late results for a reused view are
	 * dropped. Weak keys let discarded views be collected.
	 */
	private Map<CircleImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<CircleImageView, String>());
	// Cache to avoid to load so many times a picture. The pool threads write it while the UI
	// thread reads it.
	private final Map<String, SoftReference<Bitmap>> cache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	// Placeholder to be used in the 'recycle' views' behaviour.
	Bitmap placeholder;
	private final ExecutorService pool = Executors.newFixedThreadPool(5);

	private BitmapManager() {
	}

	public static BitmapManager getInstance() {
		return instance;
	}

	public void setPlaceholder(Bitmap bmp) {
		placeholder = bmp;
	}

	private Bitmap getBitmapFromCache(String url) {
		if (cache.containsKey(url)) {
			// The soft reference may already be cleared under memory pressure. A cached null
			// bitmap also reads as a miss, so the picture is loaded again.
			return cache.get(url).get();
		}

		return null;
	}

	/**
	 * Load the picture in the background and set it on the image view, unless
	 * the view has been bound to another url meanwhile.
	 * 
	 * @param url
	 *            The picture: a web url or a contact id.
	 * @param imageView
	 *            The target image view.
	 */
	public void queueJob(final String url, final CircleImageView imageView) {
		/* Create handler in UI thread. */
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String tag = imageViews.get(imageView);
				// Applies the result only if the view is still bound to this url.
				if (tag != null && tag.equals(url)) {
					if (msg.obj != null) {
						imageView.setColorFilter(null);
						imageView.setImageBitmap((Bitmap) msg.obj);
					} else {
						imageView
								.setImageResource(R.mipmap.free_contact);
					}
				}
			}
		};

		pool.submit(new Runnable() {
			@Override
			public void run() {

				// Download url's picture.
				if (url != null) {
					Bitmap bmp = null;
					if (url.startsWith("http://") || url.startsWith("https://")) {
						bmp = downloadUrlBitmap(url);
					} else {
						// Non-web urls of one character or less are not looked up. The null bitmap
						// then shows the free_contact image.
						if (url.length() > 1) {
							bmp = downloadBitmap(url);
						}
					}
					Message message = Message.obtain();
					message.obj = bmp;
					handler.sendMessage(message);
				}

			}
		});
	}

	/**
	 * Load bitmap to the image view from the cache, or queue its loading.
	 * 
	 * @param url
	 *            The picture.
	 * @param imageView
	 *            The target image view.
	 * @return true if the picture was found in the cache.
	 */
	public boolean loadBitmap(String url, final CircleImageView imageView,
			Context c) {
		// Contact lookups use the context from the most recent call.
		this.context = c;
		imageViews.put(imageView, url);
		final Bitmap bitmap = getBitmapFromCache(url);
		boolean loaded = false;
		if (bitmap != null) {
			imageView.setColorFilter(null);
			imageView.setImageBitmap(bitmap);
			loaded = true;
		} else {
			imageView.setImageResource(R.mipmap.free_contact);
			queueJob(url, imageView);
		}

		return loaded;
	}

	private Bitmap downloadBitmap(String url) {

		Bitmap bmp = null;
		try {
			bmp = ContactUtils.getContactPicture(url, context);
			cache.put(url, new SoftReference<Bitmap>(bmp));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bmp;
	}

	private Bitmap downloadUrlBitmap(String url) {

		Bitmap bmp = null;
		try {
			InputStream in = (InputStream) new URL(url).getContent();
			try {
				bmp = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
			// Only IOException is caught here.
			cache.put(url, new SoftReference<Bitmap>(bmp));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmp;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
}
