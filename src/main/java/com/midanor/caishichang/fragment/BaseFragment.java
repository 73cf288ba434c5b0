/*
 * Base class for the app's fragments. When created, it opens a private preferences store. It also
 * gives subclasses a check for JSON replies that toasts the server's message when a reply is
 * rejected.
 */
package com.midanor.caishichang.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.midanor.caishichang.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseFragment extends Fragment {
	protected SharedPreferences mPreferences;
    //搜索框的关键字
    public String mKeyWord = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // getActivity() must be non-null here; MainTabFragment2 reads saved location and city keys
	    // from this store.
	    mPreferences = getActivity().getSharedPreferences("zscsc", Context.MODE_PRIVATE);
    }

	/**
	 * Returns true for any text that parses as JSON whose returns value is not "0". Null or empty
	 * input returns false with no toast, and a parse failure toasts the fixed failure text.
	 */
	protected boolean checkIsOk(String result){
		boolean status = false;
		if(!TextUtils.isEmpty(result)){
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(jsonObject != null && !TextUtils.isEmpty(jsonObject.toString())) {
				if ("0".equals(Util.getJsonStr(jsonObject, "returns"))) {
					toast(Util.getJsonStr(jsonObject, "message"));
				} else {
					status = true;
				}
			} else {
				toast("获取数据失败");
			}

		}
		return status;
	}

    /**
     * 给当前Fragment积累读取搜索框内容的keyword添加值
     * @param keyword
     */
    public void updataForKey(String keyword) {

    };

	public void toast(String str) {
		Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT)
				.show();
	}
}
