/*
 * Provides the search entry screen. It fetches hot keywords from the server and adds each one as a
 * clickable tag in a flow layout. A search starts from the button, from the keyboard's search
 * action or from tapping a tag. Each path ends in doSearch, which opens the product or shop result
 * screen according to mCurrentType and passes the text as "keyword". A popup changes mCurrentType.
 * The activity itself is the click listener for the button, the type selector and every tag, and
 * it is also the completion listener for the keyword request.
 */
package com.midanor.caishichang.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.midanor.caishichang.R;
import com.midanor.caishichang.SearchShangPinActivity;
import com.midanor.caishichang.SearchShangPuActivity;
import com.midanor.caishichang.utils.GetStrAsyncTask;
import com.midanor.caishichang.utils.GetStrAsyncTask.OnCompleteListener;
import com.midanor.caishichang.view.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements OnClickListener,
		OnCompleteListener {

	private FlowLayout mFlowLayout;
	private EditText mSearchEt;
	private Button mSearchBtn;
	RelativeLayout mSearchType;
	TextView mTypeName;
	/**
	 * Keyword names accumulate here from the response. The request is made only from onCreate.
	 */
	List<String> mKeyWordsList = new ArrayList<String>();
	static final int TYPE_SHANPIN = 1;
	static final int TYPE_SHANPU = 2;
	/**
	 * Searches default to products, and only the popup choices change this value.
	 */
	int mCurrentType = TYPE_SHANPIN;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		mFlowLayout = (FlowLayout) findViewById(R.id.id_flowlayout);
		mSearchEt = (EditText) findViewById(R.id.id_search_et);
		mSearchBtn = (Button) findViewById(R.id.id_search_btn);
		mSearchBtn.setOnClickListener(this);
		mSearchEt.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the search action is handled. Returning true consumes it, while returning
				// false lets other editor actions get their default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					Log.e("searchlog", "调用了ActionListener");
					doSearch(v.getText().toString());
					return true;
				}
				return false;
			}
		});
		mSearchType = (RelativeLayout) findViewById(R.id.search_type);
		mSearchType.setOnClickListener(this);
		mTypeName = (TextView) findViewById(R.id.type_name);
		initData();
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		getKeyWord();
	}

	/**
	 * 获取头部的热搜词汇
	 */
	private void getKeyWord() {
		GetStrAsyncTask task = new GetStrAsyncTask();
		task.setOnCompleteListener(this);
		task.executeOnExecutor(Executors.newCachedThreadPool(),
				"https://market.example/api/?action=product&control=search", new HashMap<String, String>());
	}

	@Override
	public void onClick(View v) {
		String text;
		switch (v.getId()) {
		case R.id.search_type:
			// 弹出popwindow 选中类型
			showPopWindow();

			break;
		default:
			// The default branch serves both the search button and the keyword tags. A tag's text
			// is first copied into the field. For example, tapping the tag "X" sets the field to
			// "X" and then searches for "X".
			if (!(v instanceof Button)) {
				text = ((TextView) v).getText().toString();
				mSearchEt.setText(text);
			} else {
				text = mSearchEt.getText().toString();
			}
			Log.e("searchlog", "调用了onclick");
			doSearch(text);
			break;
		}
	}

	// 弹出搜索类型选择窗口
	private void showPopWindow() {
		final View contentView = LayoutInflater.from(this).inflate(
				R.layout.popwind_search_type, null);
		// Passing true makes the popup focusable, so it takes input while shown.
		final PopupWindow popupWindow = new PopupWindow(contentView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		// 点击之后切换至商品并且更改类型
		TextView tv1 = (TextView) contentView.findViewById(R.id.type_shangpin);
		tv1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mCurrentType = TYPE_SHANPIN;
				mTypeName.setText("商品");
				popupWindow.dismiss();
			}
		});
		// 点击之后切换至商铺并且更改类型
		TextView tv2 = (TextView) contentView.findViewById(R.id.type_shangpu);
		tv2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mCurrentType = TYPE_SHANPU;
				mTypeName.setText("商铺");
				popupWindow.dismiss();
			}
		});
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		// The colour 0xffffff has zero alpha, so this background is fully transparent. Setting a
		// background drawable lets a touch outside the popup dismiss it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xffffff));
		popupWindow.showAsDropDown(mSearchType);
	}

	// 搜索
	private void doSearch(String text) {
		Intent intent = new Intent();
		// Any type other than TYPE_SHANPIN opens the shop search.
		if (mCurrentType == TYPE_SHANPIN) {
			intent.setClass(this, SearchShangPinActivity.class);
		} else {
			intent.setClass(this, SearchShangPuActivity.class);
		}
		// The text is passed as typed, even if it is empty.
		intent.putExtra("keyword", text);
		startActivity(intent);
	}

	@Override
	public void complete(String result) {
		// Tags are built only when checkIsOk accepts the result. A JSON error stops the loop, but
		// keywords already parsed stay in the list.
		boolean checkIsOk = checkIsOk(result);
		try {
			if (checkIsOk) {
				JSONObject obj = new JSONObject(result);
				JSONArray array = obj.getJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					JSONObject object2 = array.getJSONObject(i);
					mKeyWordsList.add(object2.getString("name"));
				}
				LayoutInflater mInflater = LayoutInflater.from(this);
				// A tag is inflated for every entry in mKeyWordsList, including any added before
				// this response.
				for (int i = 0; i < mKeyWordsList.size(); i++) {
					// The flow layout is passed only for layout parameters, with attach set to
					// false. The view is added explicitly below.
					TextView tv = (TextView) mInflater.inflate(R.layout.tv,
							mFlowLayout, false);
					// Tags share this activity's onClick and reach its default branch because they
					// are not Buttons.
					tv.setOnClickListener(this);
					tv.setText(mKeyWordsList.get(i));
					mFlowLayout.addView(tv);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
