/*
 * Started service that downloads one image, from the "url" extra, into yunma/images under external
 * storage, using the "name" extra as the file name. The work runs on its own thread and the
 * service stops itself afterwards. Bytes go to a ".part" file that is renamed only after the whole
 * stream is read; on an IOException the part file is deleted.
 */
package com.zalrelia.beikeyunma.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载启动页广告图片：把 url 存到 <外部存储>/yunma/images/<name>，下次启动时显示
 */
public class AdvertiseService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// There is nothing to download without an intent, so the service stops at once.
		if (intent == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		final String name = intent.getStringExtra("name");
		final String address = intent.getStringExtra("url");
		new Thread(new Runnable() {
			@Override
			public void run() {
				File dir = new File(Environment.getExternalStorageDirectory(), "/yunma/images");
				// The result is not checked: an existing directory is fine, and if it cannot be
				// created, opening the part file throws and the catch cleans up.
				dir.mkdirs();
				File imageFile = new File(dir, name);
				File partFile = new File(dir, name + ".part");
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(partFile);
					byte[] buf = new byte[1024];
					// read returns -1 at the end of the stream, which ends the loop.
					for (int numread; (numread = is.read(buf)) > 0;) {
						fos.write(buf, 0, numread);
					}
					fos.close();
					is.close();
					// 下载完整后才改名，启动页不会显示半张图片
					partFile.renameTo(imageFile);
				} catch (IOException e) {
					e.printStackTrace();
					partFile.delete();
				}
				// Reached after both success and failure, so the service never stays running once
				// the download ends.
				stopSelf();
			}
		}).start();
		// START_NOT_STICKY means the system does not restart the service if it is killed during
		// the download.
		return START_NOT_STICKY;
	}
}
