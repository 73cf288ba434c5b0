/*
 * Runs the daily sign-in screen. It loads a list of adverts once when created. On every resume it
 * works out a three-value sign-in state from the stored token and switches the logged-out,
 * not-signed and signed panels to match. It also shows the avatar and the cached score, coin and
 * coupon counts. Two async callbacks share currentState with the resume path: complete() handles
 * the status query and QiangDaoResult handles the sign-in request. Each callback writes the new
 * state and then calls changeUserState, so the panels follow the latest server answer.
 */
package com.midanor.caishichang.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.midanor.caishichang.LoginActivity;
import com.midanor.caishichang.R;
import com.midanor.caishichang.RegisterActivity;
import com.midanor.caishichang.adapter.AdvertListAdapter;
import com.midanor.caishichang.data.AdvertBean;
import com.midanor.caishichang.utils.GetStrAsyncTask;
import com.midanor.caishichang.utils.GetStrAsyncTask.OnCompleteListener;
import com.midanor.caishichang.utils.Util;
import com.midanor.caishichang.view.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QianDaoActivity extends BaseActivity implements OnClickListener,
		OnCompleteListener {

	SharedPreferences pre;
	private LinearLayout mMyCoupon;
	private CircleImageView mHeadImage;
	/**
	 * These three values drive changeUserState. UNLOGIN is the starting value. Once SIGNED is
	 * reached, setCurrentState keeps it while a token exists, so no further status query is sent.
	 */
	private static final int USER_STATE_UNLOGIN = 0;
	private static final int USER_STATE_UNSIGN = 1;
	private static final int USER_STATE_SIGNED = 2;
	/** 当前用户签到状态 */
	private int currentState = USER_STATE_UNLOGIN;
	private TextView mTv_score;
	private TextView mTv_coin;
	private TextView mTv_youhuijuan;
	private RelativeLayout signIn;
	private TextView mUser_login;
	private TextView mUser_register;
	private ListView mAdvert_list;
	/**
	 * Each successful advert response appends to this list, and nothing clears it. Because getData
	 * runs only in onCreate, it is normally filled once.
	 */
	private List<AdvertBean> mDatas = new ArrayList<AdvertBean>();
	private AdvertListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Photo, jifen, Jinbi and youhuijuan are read from these preferences. The login token is
		// read from pref instead.
		pre = getSharedPreferences("zscsc", MODE_PRIVATE);
		setContentView(R.layout.activity_qian_dao);
		setTitle("签到抢钱");
		initView();
		// Adverts are fetched once per creation, while the sign-in state is refreshed on every
		// resume.
		getData();
	}

	private void getData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("action_type", "2");
		ProgressDialog dialog = new ProgressDialog(this,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		dialog.setMessage("正在加载数据...");
		// Only the advert request is given a progress dialog; the status and sign-in requests are
		// built without one.
		GetStrAsyncTask task = new GetStrAsyncTask(dialog);
		task.setOnCompleteListener(new AdvertData());
		// Each request here, and in the other request methods, creates its own new cached thread
		// pool.
		task.executeOnExecutor(Executors.newCachedThreadPool(),
				"https://market.example/api/?action=guanggao&control=list", map);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		signIn = (RelativeLayout) findViewById(R.id.id_entrance_do_sign);
		signIn.setOnClickListener(this);

		mUser_login = (TextView) findViewById(R.id.id_user_login);
		mUser_login.setOnClickListener(this);

		mUser_register = (TextView) findViewById(R.id.id_user_register);
		mUser_register.setOnClickListener(this);

		mHeadImage = (CircleImageView) findViewById(R.id.id_user_head);
		mTv_score = (TextView) findViewById(R.id.id_score);
		mTv_coin = (TextView) findViewById(R.id.id_coin);
		mTv_youhuijuan = (TextView) findViewById(R.id.id_youhuijuan);
		mMyCoupon = (LinearLayout) findViewById(R.id.id_ll_coupon);
		mMyCoupon.setOnClickListener(this);
		mAdvert_list = (ListView) findViewById(R.id.advert_list);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The state is set before the layout is switched. The server query started inside
		// setCurrentState is asynchronous, so the screen may first show UNSIGN until complete()
		// redraws it.
		setCurrentState();
		changeUserState(currentState);
		String headPhoto = pre.getString("photo", "");
		// The default avatar is used when logged out or when no photo is stored. Otherwise the
		// stored relative path is appended to the host address.
		if (currentState == USER_STATE_UNLOGIN) {
			mHeadImage.setImageResource(R.drawable.my_user_default);
		} else if (TextUtils.isEmpty(headPhoto)) {
			mHeadImage.setImageResource(R.drawable.my_user_default);
		} else {
			ImageLoader.getInstance().displayImage(
					"http://market.example/" + headPhoto, mHeadImage);
		}
		initData();
	}

	private void initData() {
		// Each count falls back to "0" when the key is absent. A successful sign-in does not
		// update these values.
		mTv_score.setText(pre.getString("jifen", "0"));
		mTv_coin.setText(pre.getString("Jinbi", "0"));
		mTv_youhuijuan.setText(pre.getString("youhuijuan", "0"));
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.id_ll_coupon:
			intent.setClass(this, MyCouponActivity.class);
			startActivity(intent);
			// Only the coupon screen opens with a slide-in animation.
			overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);
			break;
		case R.id.id_user_login:
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.id_user_register:
			intent.setClass(this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.id_entrance_do_sign:
			// The sign button is visible only in the UNSIGN layout, so this request is normally
			// sent only with a token present.
			sendQianDao();
			break;
		}
	}

	/**
	 * For example, an empty token gives UNLOGIN and no request. A token with state UNLOGIN or
	 * UNSIGN becomes UNSIGN and a status query is sent. A token with state SIGNED stays SIGNED
	 * with no request.
	 */
	public void setCurrentState() {
		String token = pref.getString("pref_token", "");
		if (TextUtils.isEmpty(token)) {
			currentState = USER_STATE_UNLOGIN;
		} else if (currentState != USER_STATE_SIGNED) {
			currentState = USER_STATE_UNSIGN;
			getStateFromService();
		}
	}

	private void getStateFromService() {
		if (currentState == USER_STATE_SIGNED)
			return;
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", pref.getString("pref_token", ""));
		GetStrAsyncTask qianTask = new GetStrAsyncTask();
		// The server's reply is delivered to this activity's own complete() method.
		qianTask.setOnCompleteListener(this);
		qianTask.executeOnExecutor(Executors.newCachedThreadPool(),
				"https://market.example/api/?action=qiandao&control=qiandao", map);
	}

	/**
	 * 向服务器发送签到请求
	 */
	private void sendQianDao() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", pref.getString("pref_token", ""));
		GetStrAsyncTask task = new GetStrAsyncTask();
		task.setOnCompleteListener(new QiangDaoResult());
		task.executeOnExecutor(Executors.newCachedThreadPool(),
				"https://market.example/api/?action=qiandao&control=add", map);
	}

	/**
	 * 根据签到状态切换布局
	 * 
	 * @param currentState 当前签到状态
	 */
	private void changeUserState(int currentState) {
		// In UNLOGIN only the two entrance containers are switched. The signed marker and the sign
		// button keep whatever visibility they had before.
		switch (currentState) {
		case USER_STATE_UNLOGIN:
			findViewById(R.id.id_entrance_unlogin).setVisibility(View.VISIBLE);
			findViewById(R.id.id_entrance_logined).setVisibility(View.GONE);
			break;
		case USER_STATE_SIGNED:
			findViewById(R.id.id_entrance_unlogin).setVisibility(View.GONE);
			findViewById(R.id.id_entrance_logined).setVisibility(View.VISIBLE);
			findViewById(R.id.id_entrance_signed).setVisibility(View.VISIBLE);
			signIn.setVisibility(View.GONE);
			break;
		case USER_STATE_UNSIGN:
			findViewById(R.id.id_entrance_unlogin).setVisibility(View.GONE);
			findViewById(R.id.id_entrance_logined).setVisibility(View.VISIBLE);
			findViewById(R.id.id_entrance_signed).setVisibility(View.GONE);
			signIn.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void complete(String result) {
		// An empty reply sets UNSIGN but skips the redraw, so the panels stay as they were.
		if (TextUtils.isEmpty(result)) {
			currentState = USER_STATE_UNSIGN;
		} else {
			JSONObject obj;
			try {
				obj = new JSONObject(result);
				String code = obj.getString("returns");
				// A "returns" value of "0" means not signed and "1" means signed. Any other code,
				// or a parse error, leaves currentState unchanged, and the call below still
				// redraws with that value.
				if ("0".equals(code)) {
					currentState = USER_STATE_UNSIGN;
				} else if ("1".equals(code)) {
					currentState = USER_STATE_SIGNED;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			changeUserState(currentState);
		}

	}

	class AdvertData implements OnCompleteListener {

		@Override
		public void complete(String result) {
			if (TextUtils.isEmpty(result)) {
				Util.showToast(QianDaoActivity.this, "获取广告失败!");
			} else {
				// Every "null" substring is replaced with an empty JSON string before parsing, so
				// null fields are read as "".
				result = result.replace("null", "\"\"");
				try {
					JSONObject obj = new JSONObject(result);
					String code = obj.getString("returns");
					if ("0".equals(code)) {
						Util.showToast(QianDaoActivity.this, Util.getJsonStr(obj, "message"));
					} else if ("1".equals(code)) {
						// Each list entry becomes an AdvertBean: action_key is the key, photo is
						// the image and action_val is the target URL.
						JSONArray array = obj.getJSONArray("list");
						for (int i = 0; i < array.length(); i++) {
							JSONObject o = array.getJSONObject(i);
							AdvertBean mAdvertBean = new AdvertBean();
							mAdvertBean.setAdvKey(Util.getJsonStr(o, "action_key"));
							mAdvertBean.setImgUrl(Util.getJsonStr(o, "photo"));
							mAdvertBean.setAdvUrl(Util.getJsonStr(o, "action_val"));
							mDatas.add(mAdvertBean);
						}
						// A fresh adapter is built over the whole shared mDatas list, including
						// any earlier entries.
						adapter = new AdvertListAdapter(QianDaoActivity.this, mDatas,
								R.layout.item_imageview);
						mAdvert_list.setAdapter(adapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

	}

	class QiangDaoResult implements OnCompleteListener {

		@Override
		public void complete(String result) {
			// An empty reply sets UNSIGN without calling changeUserState.
			if (TextUtils.isEmpty(result)) {
				currentState = USER_STATE_UNSIGN;
			} else {
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					String code = obj.getString("returns");
					if ("0".equals(code)) {
						// On failure the server message is shown and the panels are not redrawn.
						toast(Util.getJsonStr(obj, "message"));
						currentState = USER_STATE_UNSIGN;
					} else if ("1".equals(code)) {
						currentState = USER_STATE_SIGNED;
						// On success a coin sound plays and a toast shows the jinbi amount from
						// the reply. The redraw then hides the sign button.
						MediaPlayer mPlayer = MediaPlayer.create(QianDaoActivity.this, R.raw.got_coin);
						mPlayer.start();
						Toast.makeText(QianDaoActivity.this, "你领了" + Util.getJsonStr(obj, "jinbi") + "菜币", Toast.LENGTH_LONG).show();
						changeUserState(currentState);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

}
