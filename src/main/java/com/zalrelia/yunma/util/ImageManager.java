/*
 * Loads images into ImageViews from app resources, a memory LRU cache, a disk LRU cache, files
 * under the external storage "yunma/images" folder, or HTTP, and keeps each result in the caches.
 * UI-thread calls to displayImage show any placeholder and any memory-cached bitmap at once; other
 * requests go as ImageRef entries onto a stack. sendRequest passes one entry at a time to a
 * background HandlerThread. That thread tries the disk cache, then the saved file, then the
 * network, and posts the bitmap back to a main-thread handler. The handler sets the bitmap only if
 * the view's tag still equals the URL, then asks for the next entry.
 */
package com.zalrelia.yunma.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class ImageManager {

	/**
	 * One pending load: the target view, its source URL, the derived file name, the placeholder
	 * resource and the size that forms part of the cache keys.
	 */
	class ImageRef {
		ImageView imageView;
		String url;
		String filePath;
		String fileName;
		int resId;
		ScaleType scaleType;
		/**
		 * Width and height are never used for scaling; they only form cache keys, and a value of 0
		 * in either one makes the worker skip disk-cache reads.
		 */
		int width;
		int height;
		/**
		 * Defaults to true, so the 8-argument constructor always allows the disk cache.
		 */
		boolean diskCaFlg = true;

		ImageRef(ImageView imageView, String url, String filePath,
				String fileName, int resId, ScaleType scaleType, int width,
				int height) {
			this.imageView = imageView;
			this.url = url;
			this.filePath = filePath;
			this.fileName = fileName;
			this.resId = resId;
			this.scaleType = scaleType;
			this.width = width;
			this.height = height;
		}

		ImageRef(ImageView imageView, String url, String filePath,
				String fileName, int resId, ScaleType scaleType, int width,
				int height, boolean diskCaFlg) {
			this.imageView = imageView;
			this.url = url;
			this.filePath = filePath;
			this.fileName = fileName;
			this.resId = resId;
			this.scaleType = scaleType;
			this.width = width;
			this.height = height;
			this.diskCaFlg = diskCaFlg;
		}
	}

	public LruCache<String, Bitmap> mMemoryCache;
	public DiskLruCache mDiskCache;
	private static HttpClient httpClient;
	private static Application application;
	private static ImageManager imageManager;
	/**
	 * A stack, so the most recently requested image is loaded first, which suits fast-scrolling
	 * lists.
	 */
	private Stack<ImageRef> mImageQueue = new Stack<ImageRef>();
	/**
	 * Holds each request sent to the worker, in send order; the main handler removes its head to
	 * match each reply to its request.
	 */
	private Queue<ImageRef> mRequestQueue = new LinkedList<ImageRef>();
	/**
	 * Only one request is in flight at a time: sendRequest sets this to false and the main
	 * handler's reply sets it back to true.
	 */
	private boolean mImageLoaderIdle = true;
	/**
	 * Set by the worker after a network decode and cleared after the next reply is shown, so only
	 * that reply fades in.
	 */
	private boolean isFromNet = true;

	// 计算时间戳
	long startTime = 0, endTime = 0;
	// 缓存大小
	private static final int DISK_CACHE_SIZE = 1024 * 1024 * 20;
	private static final String ImageResourceId = "IMGRESID";
	private static final int MSG_REQUEST = 1;
	private static final int MSG_REPLY = 2;
	/**
	 * Handled only by the worker, where it quits the loader thread's looper; nothing in this class
	 * sends it.
	 */
	private static final int MSG_STOP = 3;
	/**
	 * Created lazily on the first sendRequest and bound to the background "image_loader" thread.
	 */
	private Handler mImageLoaderHandler;
	private static final String DISK_CACHE_SUBDIR = "thumbnails";

	private ImageManager(Context context) {
		final ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// 只取部分内存用于缓存 通过API检测手机的内存可用内存
		final int memClass = activityManager.getMemoryClass() > 32 ? 32
				: activityManager.getMemoryClass();
		// The memory class is capped at 32 MB and one eighth of it is used, in bytes: a class of
		// 48 gives 32 * 1048576 / 8 = 4194304 bytes, and a class of 16 gives 2 MB.
		final int cacheSize = 1024 * 1024 * memClass / 8;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Measures entries in bytes rather than count, so the byte limit above bounds the
				// total pixel memory held.
				return value.getRowBytes() * value.getHeight();
			}
		};
		final File diskCacheDir = DiskLruCache.getDiskCacheDir(context,
				DISK_CACHE_SUBDIR);
		// Disk cache of up to 20 MB in a "thumbnails" subfolder; the worker thread reads and
		// writes it.
		mDiskCache = DiskLruCache.openCache(context, diskCacheDir,
				DISK_CACHE_SIZE);
	}

	/**
	 * Singleton access; it must be called on the main thread, because the reply handler field is
	 * created with the looper of the thread that builds the instance.
	 */
	public static ImageManager from(Context context) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new RuntimeException("Cannot instantiate outside UI thread.");
		}
		if (application == null) {
			application = (Application) context.getApplicationContext();
		}
		if (null == imageManager) {
			// The shared HTTP client is built only with the first instance, so every download goes
			// through it.
			httpClient = createHttpClient();
			imageManager = new ImageManager(application);
		}
		return imageManager;
	}

	/**
	 * 删除内存中的资源图片 供方法displayResourceImage(ImageView imageView, int resId)调用
	 */
	public void removeResourceImageFromCache(int resId) {
		// Keys must match the form used when storing, such as resource 42 giving "IMGRESID42"; a
		// removed bitmap is recycled, so it must not still be drawn anywhere.
		Bitmap bm = mMemoryCache.remove(ImageResourceId + resId);
		if (bm != null) {
			bm.recycle();
		}
	}

	public void removeUrlImageFromCache(String url, int width, int height) {
		Bitmap bm = mMemoryCache.remove(url + width + height);
		if (bm != null) {
			bm.recycle();
		}
	}

	public void removeSDCardImageFromCache(String filePath) {
		Bitmap bm = mMemoryCache.remove(filePath);
		if (bm != null) {
			bm.recycle();
		}
	}

	public void removeUrlImageFromALLQue(ImageView imageView, String url,
			int width, int height) {
		Bitmap bm = mMemoryCache.remove(url + width + height);
		if (bm != null) {
			bm.recycle();
		}
		// Also drops any still-pending request for this view from the stack; a request already
		// sent to the worker is not affected.
		Iterator<ImageRef> iterator = mImageQueue.iterator();
		while (iterator.hasNext()) {
			ImageRef ir = iterator.next();
			if (ir.imageView == imageView){
				iterator.remove();
			}
		}
	}

	/*
	 * 从SDCard路径加载图片并缓存到内存
	 */
	public Bitmap displaySDCardBitmap(String filePath) {
		Bitmap bitmap = null;
		if (filePath != null) {
			// Cached under the raw path, which is the same form of key that
			// removeSDCardImageFromCache uses.
			bitmap = mMemoryCache.get(filePath);
			if (null == bitmap) {
				try {
					File temp = new File(filePath);
					if (temp.exists()) {
						BitmapFactory.Options opt = new BitmapFactory.Options();
						opt.inSampleSize = 1;
						opt.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(filePath, opt);
						// The first pass reads only the size; the estimate is 4 bytes per pixel,
						// so 800x600 gives 1920000 bytes, which is above 1200000 and halves each
						// side to 400x300.
						int orginWH = opt.outHeight * opt.outWidth * 4;
						if (orginWH > 1200000) {
							opt.inSampleSize = 2;
						}
						// A product of 0 means the bounds pass found no width or height, so null
						// is returned without a full decode.
						if (orginWH == 0) {
							return bitmap;
						}
						// The second pass decodes the pixels with the sample size chosen above.
						opt.inJustDecodeBounds = false;
						InputStream oo = new FileInputStream(temp);
						bitmap = BitmapFactory.decodeStream(oo, null, opt);
						if (bitmap == null) {
							return bitmap;
						}
						mMemoryCache.put(filePath, bitmap);
					}
				} catch (Exception e) {
					e.printStackTrace();
					bitmap = null;
				}
			}
		}
		return bitmap;
	}
	/**
	 * 初始化Bitmap工厂参数
	 */
	private BitmapFactory.Options initBitmapOptions(int checkSize) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inSampleSize = 1;
		opt.inJustDecodeBounds = true;
		int orginWH = opt.outHeight * opt.outWidth * 4;
		if (orginWH > 1200000) {
			opt.inSampleSize = 2;
		}
		// On API 19 and up, bitmaps use 4 bytes per pixel; older versions ask for ARGB_4444, which
		// uses 2 bytes per pixel and so halves memory.
		if (Build.VERSION.SDK_INT >= 19) {
			opt.inPreferredConfig = Config.ARGB_8888;
		} else {
			opt.inPreferredConfig = Config.ARGB_4444;
		}
		opt.inJustDecodeBounds = false;
		return opt;
	}

	/**
	 * 初始化Bitmap工厂参数
	 */
	private BitmapFactory.Options initBitmapOptions() {
		// Used by both displayImage overloads to decode the placeholder, with no down-sampling.
		BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
		bmpOptions.inSampleSize = 1;
		if (Build.VERSION.SDK_INT >= 19) {
			bmpOptions.inPreferredConfig = Config.ARGB_8888;
		} else {
			bmpOptions.inPreferredConfig = Config.ARGB_4444;
		}
		return bmpOptions;
	}

	/*
	 * 加载本地图片资源 扩展方法
	 */
	public void displayResourceImage(ImageView imageView, int resId) {
		// Negative ids are rejected; a cached bitmap that has been recycled through one of the
		// remove methods is decoded again.
		if (imageView == null || resId < 0) {
			return;
		}
		Bitmap bmp = mMemoryCache.get(ImageResourceId + resId);
		if (bmp == null || bmp.isRecycled()) {
			try {
				InputStream is = imageView.getResources().openRawResource(resId);
				bmp = BitmapFactory.decodeStream(is);
				if (bmp != null) {
					mMemoryCache.put(ImageResourceId + resId, bmp);
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		// If decoding ran out of memory, bmp is null here and the view is cleared.
		imageView.setImageBitmap(bmp);
	}

	/*
	 * 获取本地图片Bmp资源
	 */
	public Bitmap displayResourceImageBitmap(Resources res, int resId) {
		Bitmap bmp = null;
		if (resId >= 0) {
			bmp = mMemoryCache.get(ImageResourceId + resId);
			if (bmp == null) {
				try {
					InputStream is = res.openRawResource(resId);
					bmp = BitmapFactory.decodeStream(is);
					if (bmp != null) {
						mMemoryCache.put(ImageResourceId + resId, bmp);
					}
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}
			// Returns what the cache holds after the put, so the result is null if decoding failed
			// or produced nothing.
			bmp = mMemoryCache.get(ImageResourceId + resId);
		}
		return bmp;
	}

	/**
	 * 扩展方法：加载网络图片
	 *
	 * @param imageView
	 *            图片容器
	 * @param url
	 *            资源路径
	 * @param resId
	 *            默认图片资源ID
	 */
	public void displayImage(ImageView imageView, String url, int resId,
			int width, int height) {
		if (imageView == null) {
			return;
		}
		// Captured before any placeholder is set, then reapplied to every later bitmap set on this
		// view.
		ScaleType scaleType = imageView.getScaleType();
		// The placeholder is shown at once, before the URL is checked, so a view with an empty URL
		// still gets it.
		if (resId >= 0) {
			Bitmap bmp = mMemoryCache.get(ImageResourceId + resId);
			if (bmp == null) {
				try {
					InputStream is = imageView.getResources().openRawResource(
							resId);
					/** 初始化Bitmap工厂参数 */
					BitmapFactory.Options bmpOptions = initBitmapOptions();
					bmp = BitmapFactory.decodeStream(is, null, bmpOptions);
					if (bmp != null) {
						mMemoryCache.put(ImageResourceId + resId, bmp);
					}
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}
			bmp = mMemoryCache.get(ImageResourceId + resId);
			if (bmp != null)
				imageView.setImageBitmap(bmp);
		}
		if (url == null || url.equals("")) {
			return;
		}
		// The tag records the URL the view last asked for; the reply handler compares it so that a
		// recycled list row never shows an older image.
		if (imageView.getTag() == null
				|| !imageView.getTag().toString().equals(url)) {
			imageView.setTag(url);
			// Sized cache key, such as url + 100 + 200; a memory hit is shown at once without
			// queuing and without fading in.
			Bitmap bitmap = mMemoryCache.get(url + width + height);
			if (bitmap != null) {
				setImageBitmap(imageView, bitmap, false, width, height,
						scaleType);
			} else {
				String fileName = urlToFileName(url);
				if (fileName != null) {
					// The file path is left empty; the worker uses only the URL and the file name
					// derived from it.
					queueImage(new ImageRef(imageView, url, "", fileName,
							resId, scaleType, width, height));
				}
			}
		} else {
			imageView.setTag(url);
			Bitmap bitmap = mMemoryCache.get(url + width + height);
			if (bitmap != null) {
				setImageBitmap(imageView, bitmap, false, width, height,
						scaleType);
			} else {
				String fileName = urlToFileName(url);
				if (fileName != null) {
					queueImage(new ImageRef(imageView, url, "", fileName,
							resId, scaleType, width, height));
				}
			}
		}
	}

	/*
	 * 重载方法 根据diskCaFlg值判断是否需要加载diskImge如:用在会话界面应该只缓存ImageView显示内存就行
	 */
	public void displayImage(ImageView imageView, String url, int resId,
			int width, int height, boolean diskCaFlg) {
		if (imageView == null) {
			return;
		}
		ScaleType scaleType = imageView.getScaleType();
		if (resId >= 0) {
			Bitmap bmp = mMemoryCache.get(ImageResourceId + resId);
			if (bmp == null) {
				try {
					InputStream is = imageView.getResources().openRawResource(
							resId);
					/** 初始化Bitmap工厂参数 */
					BitmapFactory.Options bmpOptions = initBitmapOptions();
					bmp = BitmapFactory.decodeStream(is, null, bmpOptions);
					if (bmp != null) {
						mMemoryCache.put(ImageResourceId + resId, bmp);
					}
				} catch (OutOfMemoryError e) {
					e.printStackTrace(); // 超出虚拟机分配给Activity的内存空间
				}
			}
			bmp = mMemoryCache.get(ImageResourceId + resId); // 内存空间
			if (bmp != null) {
				imageView.setImageBitmap(bmp);
			}
		}
		if (url == null || url.equals("")) {
			return;
		}
		if (imageView.getTag() == null
				|| !imageView.getTag().toString().equals(url)) {
			imageView.setTag(url);
			Bitmap bitmap = mMemoryCache.get(url + width + height);
			if (bitmap != null) {
				setImageBitmap(imageView, bitmap, false, width, height,
						scaleType);
			} else {
				String fileName = urlToFileName(url);
				if (fileName != null) {
					queueImage(new ImageRef(imageView, url, "", fileName,
							resId, scaleType, width, height, diskCaFlg));
				}
			}
		} else {
			// When the tag already matches, the view is reloaded only if it has no drawable, and a
			// load is queued only while the view is not shown.
			if (imageView.getDrawable() == null) {
				imageView.setTag(url);
				Bitmap bitmap = mMemoryCache.get(url + width + height);
				if (bitmap != null) {
					setImageBitmap(imageView, bitmap, false, width, height,
							scaleType);
				} else {
					String fileName = urlToFileName(url);
					if (fileName != null && !imageView.isShown()) {
						queueImage(new ImageRef(imageView, url, "", fileName,
								resId, scaleType, width, height, diskCaFlg));
					}
				}
			}
		}
	}

	/**
	 * Removes earlier pending requests for the same view first, so a reused view loads only its
	 * latest URL.
	 */
	public void queueImage(ImageRef imageRef) {
		Iterator<ImageRef> iterator = mImageQueue.iterator();
		while (iterator.hasNext()) {
			ImageRef ir = iterator.next();
			if (ir.imageView == imageRef.imageView) {
				iterator.remove();
			}
		}
		// Pushed on top, so this request is the next one popped when the worker becomes idle.
		mImageQueue.push(imageRef);
		sendRequest();
	}

	/**
	 * Starts the loader thread on first use and then, if no request is in flight, pops the newest
	 * entry, sends it to the worker, and records it in mRequestQueue for the reply to match.
	 */
	private void sendRequest() {
		if (mImageLoaderHandler == null) {
			HandlerThread thread = new HandlerThread("image_loader");
			thread.start();
			try {
				// Raising the thread priority is attempted, but a refusal only logs the exception
				// and loading continues.
				thread.setPriority(Thread.MAX_PRIORITY);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
			mImageLoaderHandler = new ImageLoaderHandler(thread.getLooper());
		}
		if (mImageLoaderIdle && mImageQueue.size() > 0) {
			ImageRef imageRef = mImageQueue.pop();
			Message message = mImageLoaderHandler.obtainMessage(MSG_REQUEST,
					imageRef);
			mImageLoaderHandler.sendMessage(message);
			mImageLoaderIdle = false;
			mRequestQueue.add(imageRef);
		}
	}

	/**
	 * Writes the bitmap as PNG under external storage; getBitmapFromFile later reads it back
	 * through the same name change.
	 */
	public void saveBitmap(String fileName, Bitmap bm) {
		int position = fileName.indexOf(".");
		if (position < 0) {
			return;
		}
		// Swaps the text after the last dot for ".yunma", such as "http___x_com_a_b.png" becoming
		// "http___x_com_a_b.yunma"; names with no dot are not saved.
		fileName = fileName.substring(0, fileName.lastIndexOf("."));
		fileName = fileName + ".yunma";
		File dirFile = new File(Environment.getExternalStorageDirectory()
				+ "/yunma/images/");
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/yunma/images/", fileName);
		// Any earlier copy is deleted first, so the file always holds the latest download.
		if (file.exists()) {
			file.delete();
		}
		try {
			file.createNewFile();
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 90 has no effect on the output.
			bm.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The worker passes a name that already ends in ".yunma"; stripping and re-adding the
	 * extension leaves it unchanged, so "x.yunma" stays "x.yunma".
	 */
	private Bitmap getBitmapFromFile(String fileName) {
		Bitmap bitmap = null;
		if (fileName != null) {
			int position = fileName.indexOf(".");
			if (position >= 0) {
				fileName = fileName.substring(0, fileName.lastIndexOf("."));
				fileName = fileName + ".yunma";
			} else
				return bitmap;

			try {
				File temp = new File(Environment.getExternalStorageDirectory()
						+ "/yunma/images/", fileName);
				if (temp.exists()) {
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inSampleSize = 1;
					opt.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(Environment
							.getExternalStorageDirectory()
							+ "/yunma/images/"
							+ File.separator + fileName, opt);
					int orginWH = opt.outHeight * opt.outWidth * 4;

					if (orginWH > 1200000) {
						opt.inSampleSize = 2;
					}

					if (orginWH == 0) {
						return bitmap;
					}

					opt.inJustDecodeBounds = false;
					InputStream oo = new FileInputStream(temp);
					bitmap = BitmapFactory.decodeStream(oo, null, opt);

					if (bitmap == null) {
						return bitmap;
					}

					// Cached under the full file path, which is not the sized URL key that
					// displayImage looks up, so later views still go through the worker for this
					// image.
					mMemoryCache.put(
							Environment.getExternalStorageDirectory()
									+ "/yunma/images/" + File.separator
									+ fileName, bitmap);

				}
			} catch (Exception e) {
				e.printStackTrace();
				bitmap = null;
			}
		}
		return bitmap;
	}

	/**
	 * With isTran, the image fades in from a transparent layer through a TransitionDrawable;
	 * otherwise it is set directly.
	 */
	private void setImageBitmap(ImageView imageView, Bitmap bitmap,
			boolean isTran, int width, int height, ScaleType scaleType) {
		imageView.setScaleType(scaleType);
		if (isTran) {
			Drawable drawable = new ColorDrawable(
					android.R.color.transparent);
			Drawable[] layers = new Drawable[2];
			layers[0] = drawable;
			layers[1] = new BitmapDrawable(bitmap);
			TransitionDrawable transition = new TransitionDrawable(layers);
			transition.setCrossFadeEnabled(true);
			imageView.setImageDrawable(transition);
			// The transition lasts 1 millisecond.
			transition.startTransition(1);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * Returns null for any failure, including timeouts and bad URLs, so the caller falls back to
	 * the placeholder.
	 */
	private byte[] loadByteArrayFromNetwork(String imageUrl) {
		byte[] b = null;
		try {
			HttpGet getRequest = new HttpGet(imageUrl);
			// These values are set on the shared client's parameters on every call: 4 seconds to
			// connect and 10 seconds per read, in place of the 20-second values set at creation.
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 4000);
			httpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);
			HttpResponse response = httpClient.execute(getRequest);
			HttpEntity entity = response.getEntity();
			b = EntityUtils.toByteArray(entity);
		} catch (Exception e) {

		}
		return b;
	}

	public String urlToFileName(String url) {
		String fileName = null;
		if (url.lastIndexOf('.') == -1) {
			return null;
		} else {
			String[] strs = url.split(File.separator);
			// The folder part of the URL goes into the name too, so two images of the same name in
			// different places are kept apart.
			fileName = url.substring(0, url.lastIndexOf(File.separator) + 1).replaceAll("[^0-9A-Za-z]", "_") + strs[strs.length - 1];
		}
		return fileName;
	}

	private static HttpClient createHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.DEFAULT_CONTENT_CHARSET);
		HttpProtocolParams.setUseExpectContinue(params, true);
		HttpConnectionParams.setConnectionTimeout(params, 20000);
		HttpConnectionParams.setSoTimeout(params, 20000);
		HttpConnectionParams.setSocketBufferSize(params, 8192);

		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

		// A thread-safe connection manager lets the worker thread share this one client, with HTTP
		// on port 80 and HTTPS on port 443.
		ClientConnectionManager connMgr = new ThreadSafeClientConnManager(
				params, schReg);
		return new DefaultHttpClient(connMgr, params);
	}

	/**
	 * Clears only the pending stack; a request already sent to the worker still completes and
	 * replies.
	 */
	public void stop() {
		mImageQueue.clear();
	}

	/**
	 * Created during construction, which from() keeps on the main thread, so replies run on the UI
	 * thread and can touch views.
	 */
	private Handler mImageManagerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case MSG_REPLY:
					// Replies arrive in the same order as requests, because one loader thread
					// handles one request at a time, so the head of mRequestQueue belongs to this
					// reply.
					ImageRef imageRef = mRequestQueue.remove();
					if (imageRef != null && imageRef.imageView != null
							&& imageRef.imageView.getTag() != null
							&& imageRef.url != null) {
						if ((msg.obj instanceof Bitmap) && (msg.obj != null)) {
							Bitmap bmp = (Bitmap) msg.obj;
							// If the view has been bound to another URL in the meantime, the
							// bitmap stays in the caches but is not shown here.
							if (imageRef.url.equals((String) imageRef.imageView
									.getTag())) {
								setImageBitmap(imageRef.imageView, bmp,
										isFromNet, imageRef.width,
										imageRef.height, imageRef.scaleType);
								// Reset after the first shown reply, so only one image per network
								// load fades in.
								isFromNet = false;
							}
						}
					}
					break;
				}
			}
			// Runs for every message, including a null bitmap, so one failed load never stalls the
			// rest of the stack.
			mImageLoaderIdle = true;
			if (mImageLoaderHandler != null) {
				sendRequest();
			}
		};
	};

	/**
	 * Runs on the background looper; for each request it sends one MSG_REPLY, carrying a bitmap or
	 * null.
	 */
	class ImageLoaderHandler extends Handler {
		public ImageLoaderHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case MSG_REQUEST:
					Bitmap bmp = null;
					if (msg.obj != null) {
						if (msg.obj instanceof ImageRef) {
							ImageRef imageRef = (ImageRef) msg.obj;
							String url = imageRef.url;
							if (url == null)
								break;
							// When diskCaFlg is false, the disk cache is skipped and only the
							// memory cache is filled. A sized image is read under the key it is
							// written under.
							if (imageRef.diskCaFlg) {
								bmp = mDiskCache.get(url + imageRef.width + imageRef.height);
							}
							// A disk hit is used only for sized requests; with width or height of
							// 0 the code skips to the file and network path even if a bitmap was
							// found.
							if (bmp != null && imageRef.width != 0
									&& imageRef.height != 0) {
								if (mMemoryCache.get(url + imageRef.width
										+ imageRef.height) == null) {
									mMemoryCache.put(url + imageRef.width
											+ imageRef.height, bmp);
								}
								if (mImageManagerHandler != null) {
									Message message = mImageManagerHandler
											.obtainMessage(MSG_REPLY, bmp);
									mImageManagerHandler.sendMessage(message);
								}
								// The reply has been sent here, so the break skips the shared
								// reply below.
								break;
							} else {
								try {
									String fileName = imageRef.fileName;
									int position = fileName.indexOf(".");
									// Converts the name to the ".yunma" form that saveBitmap
									// writes, so an image saved by an earlier run is found without
									// a download.
									if (position > 0) {
										fileName = fileName.substring(0, fileName.lastIndexOf("."));
										fileName = fileName + ".yunma";
									}
									File temp = new File(Environment
											.getExternalStorageDirectory()
											+ "/yunma/images/", fileName);
									if (temp.exists()) {
										bmp = getBitmapFromFile(fileName);
									}
									if (bmp == null) {
										// Reached only when no saved file gave a bitmap; a null
										// result skips decoding, and a null bitmap is sent back.
										byte[] bytes = loadByteArrayFromNetwork(url);
										if (bytes != null) {
											BitmapFactory.Options opt = new BitmapFactory.Options();
											opt.inSampleSize = 1;
											opt.inJustDecodeBounds = true;
											BitmapFactory
													.decodeByteArray(bytes, 0,
															bytes.length, opt);
											// Larger images are sampled down more: 1600x1200 gives
											// 7680000, which is above 4800000, so each side is
											// divided by 4 to give 400x300.
											int orginWH = opt.outHeight
													* opt.outWidth * 4;

											// 图片越大采样率越高
											if (orginWH > 4800000) {
												opt.inSampleSize = 4;
											} else if (orginWH > 1200000) {
												opt.inSampleSize = 2;
											}

											opt.inJustDecodeBounds = false;
											bmp = BitmapFactory
													.decodeByteArray(bytes, 0,
															bytes.length, opt);

											if (bmp != null) {
												if (url != null) {
													if (imageRef.width != 0
															&& imageRef.height != 0) {
														if (imageRef.diskCaFlg) {
															mDiskCache
																	.put(url
																			+ imageRef.width
																			+ imageRef.height,
																			bmp);
														}
														// 存入内存
														mMemoryCache
																.put(url
																		+ imageRef.width
																		+ imageRef.height,
																		bmp);
													} else {
														if (imageRef.diskCaFlg) {
															mDiskCache
																	.put(url,
																			bmp);
														}
														// 存入内存
														mMemoryCache.put(url,
																bmp);
													}
													// Marks that the next reply shown came from the
													// network, so it fades in.
													isFromNet = true;
													// 存入本地
													saveBitmap(
															imageRef.fileName,
															bmp);
												}
											}
										}
									}
								} catch (OutOfMemoryError e) {
									e.printStackTrace();
								}
							}
						} 
					}
					// Shared reply for every path except a disk hit, so the main handler always
					// marks the loader idle again.
					if (mImageManagerHandler != null) {
						Message message = mImageManagerHandler.obtainMessage(
								MSG_REPLY, bmp);
						mImageManagerHandler.sendMessage(message);
					}
					break;
				case MSG_STOP:
					// Quits this thread's looper; mImageLoaderHandler still refers to this handler
					// afterwards.
					Looper.myLooper().quit();
					break;
				}
			}
		}
	}

}
