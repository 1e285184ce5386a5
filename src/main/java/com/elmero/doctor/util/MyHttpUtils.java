/*
 * Runs one plain HttpURLConnection request per call on a new thread and reports the result to the
 * caller's Handler. startSent stores its arguments in static fields and then constructs MyThread,
 * whose field initialisers copy them at once, so the thread works with this call's values. The
 * thread dispatches to postRequest or getRequest, and each sends exactly one Message from its
 * finally block: what 2056 with the body under "data" on a 200 reply, or 1001 on any other status
 * or on an exception.
 */
package com.elmero.doctor.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

//替换HttpUtils为一般的http连接
public class MyHttpUtils {

	static String serverPath;
	static int method;
	static String param;
	static Handler mHandler ;
	static Context mContext ;
	
	public static void startSent(String path, String data, Handler handler, Context context, int md){
		serverPath = path;
		method = md;
		param = data;
		mHandler = handler;
		mContext =  context;
		MyThread myThread = new MyThread();		
		myThread.start();
		
	}
	public static class MyThread extends Thread{
		// 创建时取下本次请求，之后的startSent改写静态字段也不影响它
		private String serverPath = MyHttpUtils.serverPath, param = MyHttpUtils.param;
		private int method = MyHttpUtils.method;
		private Handler mHandler = MyHttpUtils.mHandler;
		@Override
		public void run() {
			// 2031: POST，2032: GET
			if(method == 2031){
				postRequest(serverPath, param, mHandler);
			}else if(method == 2032){
				getRequest(serverPath, mHandler);
			}
		}
	}
	
	private static void postRequest(String serverPath,  String param, Handler mHandler){
		
		Message msg = Message.obtain();
		Bundle bundle = new Bundle();
		try {
			
			//连接网络  建立连接
			URL url = new URL(serverPath);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
			// Content-Length counts the encoded bytes of param, not its characters, so it matches
			// what os.write sends.
			conn.setRequestProperty("Content-Length", ""+param.getBytes().length);
			conn.setDoInput(true);//设置是否可以输入
			conn.setDoOutput(true);//设置是否可以输出
			
			//将数据以输出流写到服务器
			OutputStream os = conn.getOutputStream();
			os.write(param.getBytes());
			
			//接受数据。
			int code = conn.getResponseCode();//请求码
			if(code == 200){  //服务器给请求一切正常
				System.out.println("========"+serverPath);
				System.out.println("========"+param);
				
				BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				
				String lines = "";
				while((lines=br.readLine())!=null){
					if (lines != null) {
						System.out.println("========"+lines);
						//to handler
						bundle.putString("data", bundle.containsKey("data") ? bundle.getString("data") + "\n" + lines : lines);
						msg.what = 2056;
						msg.setData(bundle);
					}
				}
				br.close();
			}else{
				msg.what = 1001;
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 1001;
		}finally{
			// Sending in finally means the caller always gets a reply, even when connecting or
			// reading throws.
			mHandler.sendMessage(msg);
		}
	
	}
	
	private static void getRequest(String serverPath, Handler mHandler){

		Message msg = Message.obtain();
		Bundle bundle = new Bundle();
		
		try {
			//连接网络  建立连接
			URL url = new URL(serverPath);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");

			
			//接受数据。
			int code = conn.getResponseCode();//请求码
			if(code == 200){  //服务器给请求一切正常
				
				BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				
				String lines = "";
				while((lines=br.readLine())!=null){
					if (lines != null) {
						//to handler
						bundle.putString("data", bundle.containsKey("data") ? bundle.getString("data") + "\n" + lines : lines);
						msg.what = 2056;
						msg.setData(bundle);
					}
				}
				br.close();
			}else{
				msg.what = 1001;
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 1001;
			
		}finally{
			mHandler.sendMessage(msg);
		}
	
	}
}
