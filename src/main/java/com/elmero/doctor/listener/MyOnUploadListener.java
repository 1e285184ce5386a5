/*
 * NoHttp upload listener whose start, cancel, progress, finish and error callbacks all do nothing;
 * usable wherever an OnUploadListener is required.
 */
package com.elmero.doctor.listener;

import com.yanzhenjie.nohttp.OnUploadListener;

/**
 * 文件上传监听
 */
public class MyOnUploadListener implements OnUploadListener{
	
	public MyOnUploadListener(){
		
	}

	@Override
	public void onStart(int what) {
		
	}

	@Override
	public void onCancel(int what) {
		
	}

	@Override
	public void onProgress(int what, int progress) {
		
	}

	@Override
	public void onFinish(int what) {
		
	}

	@Override
	public void onError(int what, Exception exception) {
		
	}

}
