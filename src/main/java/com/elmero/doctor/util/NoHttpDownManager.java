/*
 * Lazily created singleton that queues a NoHttp DownloadRequest and turns the library's callbacks
 * into calls on the simpler DownListener. getInstance must be called first because it stores the
 * Context that onDownloadError later uses to load its messages. Each call replaces that Context
 * with the newest caller's.
 */
package com.elmero.doctor.util;

import android.content.Context;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.error.NetworkError;
import com.yanzhenjie.nohttp.error.StorageReadWriteError;
import com.yanzhenjie.nohttp.error.StorageSpaceNotEnoughError;
import com.yanzhenjie.nohttp.error.TimeoutError;
import com.elmero.doctor.R;
import com.elmero.doctor.nohttp.CallServer;

public class NoHttpDownManager {
	
	private static NoHttpDownManager downingManager;
	private static Context mContext;
	private NoHttpDownManager() {
	}
	public static NoHttpDownManager getInstance(Context context){
		mContext = context;
		if (null == downingManager) {
			downingManager = new NoHttpDownManager();
		}
		return downingManager;
	}
	public void download(DownloadRequest mDownloadRequest, DownListener downListener){
		CallServer.getDownloadInstance().add(0, mDownloadRequest, new DownloadListener() {
			@Override
			public void onDownloadError(int what, Exception exception) {
				String messageContent ;
				// Checked in order from specific NoHttp error types down to a generic message, so
				// downingFails always gets a localised string rather than the exception.
				if (exception instanceof NetworkError) {
					messageContent = mContext.getString(R.string.download_error_network);
				} else if (exception instanceof StorageReadWriteError) {
					messageContent = mContext.getString(R.string.download_error_storage);
				} else if (exception instanceof StorageSpaceNotEnoughError) {
					messageContent = mContext.getString(R.string.download_error_space);
				} else if (exception instanceof TimeoutError) {
					messageContent = mContext.getString(R.string.download_error_timeout);
				} else { // Other error.
					messageContent = mContext.getString(R.string.download_error);
				}
				downListener.downingFails(messageContent);
			}
			
			@Override
			public void onProgress(int what, int progress, long fileCount, long SpeedInByte) {
               downListener.downing(progress);
			}
			
			@Override
			public void onStart(int what, boolean isResume, long beforeLength, Headers headers, long allCount) {
			}
			
			@Override
			public void onFinish(int what, String filePath) {
				downListener.downingFinishing(filePath);
			}
			
			// Start and cancel events are not forwarded, so a cancelled download produces no
			// DownListener call.
			@Override
			public void onCancel(int what) {
			}
		});
	}
	
	/**
	 * Abstract, with empty default methods, so callers override only the callbacks they need.
	 */
	public static abstract class DownListener{
		public void isDowning(boolean isdowning){
			
		}
		public void downing(int current){
			
		}
		public void downingFinishing(String filePath){
			
		}
		public void downingFails(String msg){
			
		}
	}
}
