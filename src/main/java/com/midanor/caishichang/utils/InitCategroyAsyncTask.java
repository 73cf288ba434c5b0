/*
 * Downloads the category list and caches it locally: the background step posts to the server,
 * parses the JSON, replaces the rows of the category table with the new items and stores the
 * reply's update time in preferences. The result string goes to the listener on the UI thread
 * after the optional dialog is dismissed. "1" marks a handled POST reply, while other results pass
 * through unchanged.
 */
package com.midanor.caishichang.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.midanor.caishichang.model.CategoryItemBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初始化分类的异步加载数据
 */
public class InitCategroyAsyncTask extends AsyncTask<Object, Void, String> {
	private Context context;
	private OnCompleteListener listener;
	private Dialog dialog= null;
	
	public interface OnCompleteListener{
		/**
		 * 执行后的回调方法
		 * @param result
		 */
		public void complete(String result);	
	}
	
	public InitCategroyAsyncTask(Context context) {
		super();
		this.context = context;
	}
	public InitCategroyAsyncTask(Context context, AlertDialog dialog) {
		this.context = context;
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
		// "0" is returned when no request runs, when the POST reply fails to parse, or when its
		// returns value is neither "0" nor "1". A GET instead returns the raw response.
		String result = "0";
		
		if(params!=null&&params.length==1){   //无参数
			result = GetDataFromHttp.doGet((String) params[0]);
		}else if(params!=null&&params.length==2){
			
			@SuppressWarnings("unchecked")
			Map<String, String> map = (Map<String, String>) params[1];   //params[0]为url地址,params[1]为参数列表
			List<NameValuePair> nv = new ArrayList<NameValuePair>();
			for(Map.Entry<String, String> entry : map.entrySet()){
				nv.add(new BasicNameValuePair(entry.getKey(),entry.getValue()));
			}
			String json = GetDataFromHttp.doPost((String) params[0], nv);
			//解析json中的各个字段并且作出相应的操作
			try {
				JSONObject object = new JSONObject(json);
				String returns = object.getString("returns");
				// A returns value of "0" also yields "1", but it leaves the table and the stored
				// update time untouched.
				if("0".equals(returns)){
					return "1";
				}else if("1".equals(returns)){
					SharedPreferences sp = context.getSharedPreferences(PrefUtils.PREF_FILE_NAME, Context.MODE_PRIVATE);   //保存lastupdatetime
					List<CategoryItemBean> datas = new ArrayList<CategoryItemBean>();   //装数据
					JSONArray categorys = object.getJSONArray("category");
					// Each array element becomes one bean whose fields are read using the table's
					// column names, so the server keys must match those names.
					for(int i=0; i< categorys.length(); i++){
						JSONObject ben = categorys.getJSONObject(i);
						
						CategoryItemBean bean = new CategoryItemBean();
						bean.setAddtime(Util.getJsonStr(ben, MyDataBaseHelper.COLUMN_ADDTIME));
						bean.setBy1(Util.getJsonStr(ben, MyDataBaseHelper.COLUMN_BY1));
						bean.setConcent(Util.getJsonStr(ben, MyDataBaseHelper.COLUMN_CONTENT));
						bean.setEname(Util.getJsonStr(ben, MyDataBaseHelper.COLUMN_ENAME));
						bean.setId(Util.getJsonStr(ben, MyDataBaseHelper.COLUMN_ID));
						bean.setName(Util.getJsonStr(ben, MyDataBaseHelper.COLUMN_NAME));
						bean.setSort(Util.getJsonStr(ben, MyDataBaseHelper.COLUMN_SORT));
						bean.setTid(Util.getJsonStr(ben, MyDataBaseHelper.COLUMN_TID));
						bean.setBy2(Util.getJsonStr(ben, MyDataBaseHelper.COLUMN_BY2));
						
						datas.add(bean);
					}
					
					///下面做数据库操作
					DataBaseControl dbc = DataBaseControl.getInstance(context);
					// Clearing before the batch insert means old rows are not kept alongside the
					// new download.
					dbc.open();
					dbc.clearValues(MyDataBaseHelper.TABLE_CATEGORY);
					dbc.insertBatch(MyDataBaseHelper.TABLE_CATEGORY, datas);
					dbc.close();
					
					String time = Util.getJsonStr(object, PrefUtils.PREF_LAST_UPDATETIME);
					// A missing or empty time is stored as "1", so the preference is never left
					// empty.
					if(TextUtils.isEmpty(time)){
						time = "1";
					}
					sp.edit().putString(PrefUtils.PREF_LAST_UPDATETIME, time).commit();
					
					return "1";
				}
				
			} catch (JSONException e) {
				Log.e("Kestrel", "获取分类错误");
				e.printStackTrace();
			}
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
	/**
	 * Lets a caller dismiss the dialog without waiting for onPostExecute, for example when the
	 * task is cancelled.
	 */
	public void closeDialog(){
		if(dialog != null){
			dialog.dismiss();
		}
	}
	public void setOnCompleteListener(OnCompleteListener listener){
		this.listener = listener;
	}

}
