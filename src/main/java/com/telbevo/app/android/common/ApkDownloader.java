/*
 * Downloads an update APK on a background thread and reports progress through one status-bar
 * notification (id 0) and, on a forced update, through a button. startUpdate sets the shared state
 * (context, target file, notification builder, button) and then starts DownloadTask. DownloadTask
 * calls downloadFile and posts the outcome to the handler: 100 for success, 101 for failure, and
 * 102 for progress while the download runs. The handler then installs the APK, or shows the
 * failure with a retry that calls startUpdate again. The counters and flags are fields, so a retry
 * has to reset them before it restarts.
 */
package com.telbevo.app.android.common;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.NotificationCompat;
import android.view.View;
import android.widget.TextView;

import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update apk and shows the progress in a notification.
 * For a forced update the progress is also shown on the given button,
 * which turns into an install button when the download is finished.
 */
@SuppressLint("HandlerLeak")
public class ApkDownloader {
	/**
	 * Used as a directory: DownloadTask creates it with mkdirs, and apkFile is placed inside it.
	 */
	private File saveDir = null;
	private File apkFile = null;
	private NotificationManager notificationManager = null;
	private Notification notification = null;
	private Intent launchIntent = null;
	private PendingIntent contentIntent = null;
	private NotificationCompat.Builder notificationBuilder;
	private Context context;
	private boolean forceUpdate;
	private TextView statusView;
	
	/**
	 * Notification progress, in steps of 5. downloadFile raises it each time the real percent has
	 * grown by 5 or more over it.
	 */
	int lastNotifiedPercent = 0;
	int resumeOffset = 0;
	/**
	 * Adds up across downloadFile calls, so the retry handler sets it back to 0 before restarting.
	 */
	long downloadedBytes = 0;
	/**
	 * Filled from the Content-Length of the response, and used as the divisor for every percent
	 * value.
	 */
	int totalBytes = 0;
	
	/**
	 * handles download finished (100), failed (101) and progress (102)
	 */
	private Handler handler = new Handler(){
		// Runs on the Looper of the thread that created this instance, so the download thread
		// changes views and notifications only through these messages.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// On success the installer opens at once. A forced update also turns the button
				// into an install button, so the user can open the installer again.
				installApk(apkFile);
				// Removes the download-progress notification, which is posted under the same id 0.
				notificationManager.cancel(0);
				if(forceUpdate){
					statusView
						.setText(context
								.getResources().getString(
										R.string.install));
					statusView.setEnabled(true);
					statusView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							installApk(apkFile);
						}
					});
				}
				break;
			case 101:
				// The file may be partly written. It is deleted so that a retry starts from an
				// empty file.
				if ( apkFile != null && apkFile.exists() ) {
					apkFile.delete();
				}
				Intent intent = new Intent(context, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);  
				PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
				notificationBuilder
						.setContentTitle(context.getResources().getString(R.string.app_name))
						.setContentText(context.getResources().getString(R.string.updated_failed))
						.setContentIntent(pIntent)
						.setTicker(context.getResources().getString(R.string.updated_failed))
						.setWhen(System.currentTimeMillis()).setPriority(0).setAutoCancel(false).setOngoing(false)
						.setSmallIcon(R.mipmap.logo);
				notification = notificationBuilder.build();
				// Assigning the flags replaces those set by the builder, so the failure
				// notification stays ongoing even though setOngoing(false) was called.
				notification.flags = Notification.FLAG_ONGOING_EVENT;
				notificationManager.notify(0, notification);
				if(forceUpdate){
					statusView.setText(context.getResources().getString(R.string.updated_failed));
					statusView.setEnabled(true);
					statusView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The counters are reset before restarting because downloadFile adds
							// to downloadedBytes, and the notification steps count up from
							// lastNotifiedPercent.
							downloadedBytes = 0;
							lastNotifiedPercent = 0;
							showProgress = true;
							startUpdate(context, statusView, true);
						}
					});
				}
				break;
			case 102:
				// Sent only while forceUpdate is set, so statusView is the button passed to
				// startUpdate.
				int progress = (Integer) msg.obj;
				statusView
						.setText(context
								.getResources().getString(
										R.string.updata_loading)
										+ "..." + progress + "%");
				statusView.setEnabled(false);
				break;

			}
		}
	};
	
	/**
	 * @param context context used for resources, notifications and install
	 * @param button button showing the progress on a forced update
	 * @param isForceUpdate whether the update is forced
	 */
	public void startUpdate(Context context, View button, boolean isForceUpdate) {
		this.context = context;
		// initial the parameter
		forceUpdate = isForceUpdate;
		// Only a forced update keeps the button. It is disabled so the download cannot be started
		// twice while it runs.
		if(forceUpdate){
			statusView = (TextView) button;
			statusView.setEnabled(false);
		}
		// determine sdcard is available
        if ( Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ) {
            // The paths are set only when external storage is mounted. Otherwise saveDir stays
            // null on a first call, run fails inside its try block, and message 101 is posted.
            saveDir = new File(Environment.getExternalStorageDirectory(),"/sdcard/Telbevo/Telbevo.apk");
            apkFile = new File(saveDir.getPath(), context.getResources().getString(R.string.app_name) + ".apk");
            // A file left over from an earlier run is deleted, so downloadFile starts from zero
            // bytes.
            if ( apkFile.exists() ) {
            	apkFile.delete();
    		}
        }
        
        // the intent re-launches the main activity in case the user selects the notification
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(context);

        Intent intent = new Intent(context, MainActivity.class);  
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);  
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);  
        
        notificationBuilder.setContentTitle(context.getResources().getString(R.string.app_name))
        				   .setContentText("0%")
        				   .setContentIntent(pIntent)
        				   .setTicker(context.getResources().getString(R.string.updata_loading))
        				   .setWhen(System.currentTimeMillis())
        				   .setPriority(0).setAutoCancel(false)
        				   .setOngoing(false)
        				   .setSmallIcon(R.mipmap.logo);
        
        notification = notificationBuilder.build();
        // The notification is marked ongoing so the user cannot swipe it away while the download
        // runs.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notificationManager.notify(0, notification);
        
        // The notification and every field used by the download are set before the thread starts.
        // DownloadTask reads them without synchronization.
        Thread updateThread = new Thread(new DownloadTask());
        updateThread.start();
	}
	
	/**
	 * install apk
	 * 
	 * @param apkFile the downloaded apk
	 */
	private void installApk(File apkFile) {
		Intent it = new Intent();
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.setAction(Intent.ACTION_VIEW);
		it.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		context.startActivity(it);
	}
	
	/**
	 * download apk file
	 * @param apkUrl address of the apk
	 * @param saveFile file the apk is written to
	 * @return number of bytes downloaded
	 * @throws Exception
	 */
	public long downloadFile(String apkUrl, File saveFile) throws Exception {
		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(apkUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
			// A Range header is added only when resumeOffset is positive. Otherwise the whole file
			// is requested.
			if (resumeOffset > 0) {
				httpConnection.setRequestProperty("RANGE", "bytes="
						+ resumeOffset + "-");
			}

			httpConnection.setConnectTimeout(10000);
			httpConnection.setReadTimeout(20000);
			// 设置总体长度
			totalBytes = httpConnection.getContentLength();
			// A 404 throws. DownloadTask catches the exception and posts 101.
			if (httpConnection.getResponseCode() == 404) {
				throw new Exception("fail!");
			}
			
			is = httpConnection.getInputStream();
			// append is false, so the file is truncated and rewritten from its start.
			fos = new FileOutputStream(saveFile, false);

			byte buffer[] = new byte[4096];
			int readsize = 0;

			// read returns -1 at end of stream, which ends the loop. Each pass writes up to 4096
			// bytes.
			while ((readsize = is.read(buffer)) > 0) {
				fos.write(buffer, 0, readsize);
				downloadedBytes += readsize;
				// Example: 8,000,000 of 8,000,000 bytes gives 100. The button's progress messages
				// stop, and only message 100 follows.
				if((int) (downloadedBytes * 100 / totalBytes) == 100){
					showProgress = false;
				}
				if(showProgress && forceUpdate){
					Message message = Message.obtain();
					message.what = 102;
					message.obj = (int) (downloadedBytes * 100 / totalBytes);
					handler.sendMessage(message);
				}
				// update the notification once the progress has grown by at least 5 percent
				if((lastNotifiedPercent != 0
						&& (int) (downloadedBytes * 100 / totalBytes) - 5 < lastNotifiedPercent)){
				}else {
					lastNotifiedPercent += 5;
					Intent intent = new Intent(context, MainActivity.class);  
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);  
					PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
					notificationBuilder
							.setContentTitle(context.getResources().getString(
									R.string.updata_loading))
							.setContentText(downloadedBytes * 100 / totalBytes + "%")
							.setContentIntent(pIntent)
							.setTicker(context
									.getResources()
									.getString(R.string.updata_loading))
							.setWhen(System.currentTimeMillis())
							.setPriority(0).setOngoing(false)
							.setSmallIcon(R.mipmap.logo);
					// The bar shows lastNotifiedPercent, not the exact percent, which appears in
					// the content text.
					notificationBuilder.setProgress(100, lastNotifiedPercent, false);
					notification = notificationBuilder.build();
					notification.flags = Notification.FLAG_ONGOING_EVENT;
					notificationManager.notify(0, notification);
				}
			}
		} finally {
			// Runs on success and on exception alike, closing the connection and both streams.
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
		// The total includes bytes from earlier calls unless downloadedBytes was reset, as the
		// retry handler does.
		return downloadedBytes;
	}

	/**
	 * Cleared once the download reaches 100%, and set back to true by the retry handler.
	 */
	private boolean showProgress = true;
	class DownloadTask implements Runnable{
		/**
		 * Obtained when the task is constructed. This happens in startUpdate, before the thread
		 * starts.
		 */
		Message message = handler.obtainMessage();
		@Override
		public void run() {
			try {
				if ( !saveDir.exists() ) {
				    saveDir.mkdirs();
				}
				if ( !apkFile.exists() ) {
				    apkFile.createNewFile();
				}
				
				long downloadSize = downloadFile(
						AppConstants.apkUpdateUrl, apkFile);
				// Success means the byte count reached the Content-Length reported by the server.
				// Anything shorter is handled as a failure.
				if (downloadSize >= totalBytes) {//download success
					message.what = 100;
					handler.sendMessage(message);
				} else { //download unfinish
					message.what = 101;
					handler.sendMessage(message);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				message.what = 101;
				handler.sendMessage(message);
			}
		}
	}
}
