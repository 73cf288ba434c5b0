/*
 * Runs one HTTP request off the UI thread and hands the response string to a listener. It shows
 * the optional dialog before the request, then on the UI thread dismisses it and calls the
 * listener, which must be set before the task finishes to receive the result.
 */
package com.midanor.caishichang.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 通过网络请求获取String字符串
 */
public class GetStrAsyncTask extends AsyncTask<Object, Void, String>{
	private OnCompleteListener listener;
	private Dialog dialog= null;
	
	public interface OnCompleteListener{
		/**
		 * 执行后的回调方法
		 * @param result
		 */
		public void complete(String result);	
	}
	public GetStrAsyncTask() {
	}
	public GetStrAsyncTask(AlertDialog dialog) {
		this.dialog = dialog;
	}


	@Override
	protected void onPreExecute() {

		if(this.dialog!=null){
			this.dialog.show();
		}
	}
	@Override
	protected String doInBackground(Object... params) {
		String result = "";
		
		// One argument means a GET of that URL; two mean a POST to params[0] with the map in
		// params[1] turned into form pairs. Any other count returns the empty string.
		if(params!=null&&params.length==1){   //无参数
			result = GetDataFromHttp.doGet((String) params[0]);
		}else if(params!=null&&params.length==2){
			 
			 @SuppressWarnings("unchecked")
			 Map<String, String> map = (Map<String, String>) params[1];   //params[0]为url地址   ，params[1]为参数列表
			 
			 List<NameValuePair> nv = new ArrayList<NameValuePair>();
			 for(Map.Entry<String, String> entry : map.entrySet()){
				 nv.add(new BasicNameValuePair(entry.getKey(),entry.getValue()));
			 }
			 
			 result = GetDataFromHttp.doPost((String) params[0], nv);
		}
		
		return result;
	}
	@Override
	protected void onPostExecute(String result) {
		if(dialog != null){
			dialog.dismiss();
		}
		if(this.listener != null){
			this.listener.complete(result);
		}
	}
	public void setOnCompleteListener(OnCompleteListener listener){
		this.listener = listener;
	}
}
