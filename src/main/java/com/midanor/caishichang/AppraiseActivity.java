/*
 * Collects a review for one order, made of three star ratings, a good, middling or bad choice and
 * free text, and posts it to the pingjia endpoint along with the order and shop ids taken from the
 * launching Intent. On commit, getAllValue copies the widgets into the string fields, and
 * isAllPass requires non-empty text before sendPinJia runs. The commit button stays disabled while
 * the request is in flight. complete re-enables it when checkIsOk rejects the result; otherwise it
 * returns RESULT_OK and finishes after two seconds.
 */
package com.midanor.caishichang;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import com.midanor.caishichang.activity.BaseActivity;
import com.midanor.caishichang.utils.GetStrAsyncTask;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class AppraiseActivity extends BaseActivity implements View.OnClickListener, GetStrAsyncTask.OnCompleteListener {

	RadioGroup mRadioGroup;
	EditText mEv_content;
	Button mBtn_commit;
	RatingBar mRatingBar1, mRatingBar2, mRatingBar3;
	String mStrRatingBar1 = "", mStrRatingBar2 = "", mStrRatingBar3 = "";
	String mStrContent = "";
	/**
	 * Sent as haoping; stays "5" until the radio group reports a change.
	 */
	String mPinJia = "5";
	String mOrderId = "";
	String mShopId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appraise);
		setTitle("评价");
		mOrderId = getIntent().getStringExtra("orderId");
		mShopId = getIntent().getStringExtra("shopId");
		initView();
	}

	private void initView() {
		mRatingBar1 = (RatingBar) findViewById(R.id.ratingBar1);
		mRatingBar2 = (RatingBar) findViewById(R.id.ratingBar2);
		mRatingBar3 = (RatingBar) findViewById(R.id.ratingBar3);

		mRadioGroup = (RadioGroup) findViewById(R.id.radio_group);
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The three buttons map to 5, 3 and 1; any other id leaves the previous value in
				// place.
				switch (checkedId) {
				case R.id.id_radiobutton01:
					mPinJia = "5";
					break;
				case R.id.id_radiobutton02:
					mPinJia = "3";
					break;
				case R.id.id_radiobutton03:
					mPinJia = "1";
					break;
				}
			}
		});

		mEv_content = (EditText) findViewById(R.id.ev_content);
		mBtn_commit = (Button) findViewById(R.id.btn_commit);
		mBtn_commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_commit:
			getAllValue();
			if (isAllPass()) {
				sendPinJia();
				// Disabled only after a send starts, so taps during the request cannot post twice;
				// complete turns it back on after a failure.
				mBtn_commit.setEnabled(false);
			}
			break;
		}
	}

	/**
	 * 提交评价
	 */
	private void sendPinJia() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", pref.getString("pref_token", ""));
		map.put("id", mOrderId);
		map.put("sid", mShopId);
		map.put("spping", mStrRatingBar1);
		map.put("wlping", mStrRatingBar2);
		map.put("fhping", mStrRatingBar3);
		map.put("haoping", mPinJia);
		map.put("message", mStrContent);
		ProgressDialog dialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		dialog.setMessage("正在提交评价...");
		GetStrAsyncTask task = new GetStrAsyncTask(dialog);
		task.setOnCompleteListener(this);
		// Each submit creates its own cached thread pool; the map keys are the field names the
		// server receives.
		task.executeOnExecutor(Executors.newCachedThreadPool(), "https://market.example/api/?action=order&control=pingjia", map);
	}

	private boolean isAllPass() {
		if (TextUtils.isEmpty(mStrContent)) {
			toast("请写下你的评论吧");
			return false;
		}
		return true;
	}

	private void getAllValue() {
		// getRating returns a float, so the strings look like "4.0" or "3.5" rather than plain
		// integers.
		mStrRatingBar1 = mRatingBar1.getRating() + "";
		mStrRatingBar2 = mRatingBar2.getRating() + "";
		mStrRatingBar3 = mRatingBar3.getRating() + "";
		mStrContent = mEv_content.getText().toString();
	}

	@Override
	public void complete(String result) {
		if (checkIsOk(result)) {
			toast("评价成功");
			// Posting to the button defers setResult and finish by 2000 ms after the success
			// toast.
			mBtn_commit.postDelayed(new Runnable() {
				@Override
				public void run() {
					setResult(Activity.RESULT_OK);
					finish();
				}
			}, 2000);
		} else {
			mBtn_commit.setEnabled(true);
		}
	}

}
