/*
 * Stand-in for com.fedorvlasov.lazylist.ImageLoader, a library that no registry serves. It holds only
 * what the app calls: each image is fetched off the UI thread, kept in a memory cache and set on the
 * UI thread, but not on a view that has since been given another URL.
 */
package com.fedorvlasov.lazylist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
	private static final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private static final Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler;

	public ImageLoader(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	/**
	 * Even a cached bitmap is set later on the UI thread, so it lands after whatever the caller
	 * does to the view next.
	 */
	public void DisplayImage(final String url, final ImageView view) {
		// Unlike LazyList, which shows a placeholder while loading and also keeps a file cache on
		// storage, this stub leaves the view unchanged until the fetch ends and caches only in
		// memory.
		views.put(view, url);
		executor.execute(new Runnable() {
			public void run() {
				Bitmap bitmap = cache.get(url);
				if (bitmap == null) {
					bitmap = fetch(url);
					if (bitmap != null)
						cache.put(url, bitmap);
				}
				final Bitmap shown = bitmap;
				handler.post(new Runnable() {
					public void run() {
						if (shown != null && url.equals(views.get(view)))
							view.setImageBitmap(shown);
					}
				});
			}
		});
	}

	private static Bitmap fetch(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
