/*
 * Shows the signed-in user's account page and routes its rows to other screens. Login state comes
 * from whether the "zscsc" preferences hold a non-empty token. On each resume the page shows
 * either the avatar and counters or the register/login buttons. It fills the counters from values
 * cached in those preferences, then asks the server for fresh values, saves them and fills them
 * again. Taps go through onClick, which sends a logged-out user to the login screen. Logging out
 * clears the preferences but keeps the phone number and version.
 */
package com.midanor.caishichang.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.midanor.caishichang.BusinessManageActivity;
import com.midanor.caishichang.GoldCoinsManagerActivity;
import com.midanor.caishichang.HuiYuanCenterActivity;
import com.midanor.caishichang.LastBrowseActivity;
import com.midanor.caishichang.LoginActivity;
import com.midanor.caishichang.MoreActivity;
import com.midanor.caishichang.MyCollectionActivity;
import com.midanor.caishichang.MyMessageActivity;
import com.midanor.caishichang.MyShareActivity;
import com.midanor.caishichang.MyYouhuiActivity;
import com.midanor.caishichang.QrCodeShareActivity;
import com.midanor.caishichang.R;
import com.midanor.caishichang.RegisterActivity;
import com.midanor.caishichang.ServiceCenterActivity;
import com.midanor.caishichang.ShowWebContentActivity;
import com.midanor.caishichang.activity.MyCouponActivity;
import com.midanor.caishichang.activity.MyOrderActivity;
import com.midanor.caishichang.activity.QianDaoActivity;
import com.midanor.caishichang.utils.GetStrAsyncTask;
import com.midanor.caishichang.utils.ParseJson;
import com.midanor.caishichang.utils.PrefUtils;
import com.midanor.caishichang.utils.Util;
import com.midanor.caishichang.view.CircleImageView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class is also every gated row's click listener; pre is the one preferences handle the
 * methods share, and currentState caches the login status that onResume computes and onClick
 * reads.
 */
public class MainTabFragment4 extends BaseFragment implements View.OnClickListener{
	private LinearLayout mHuiYuan_center,mLast_browse,mGold_coins_manager,mMore,mQr_code_share;
	private CircleImageView mHeadImage;
	private TextView signIn;
	private LinearLayout mDirections_for_use,mMyShare,mMyCollection,mBusiness_manager,
		mLoginOut,mMyYouhui,mServiceCenter, mMyCoupon,mMyOrder;
	private TextView mUser_login, mUser_register;
	TextView mGrade;
	private TextView mTv_score,mTv_coin, mTv_youhuijuan,mTv_xinxi,
	mTv_daifahuo,mTv_daifukuan,mTv_daipinjia,mTv_daishouhuo;
	LinearLayout mLinear_daifukan,mLinear_daifahuo,mLinear_daishouhuo,mLinear_daipinjia;
LinearLayout 	mLinear_head_container;//头像、等级、余额、积分所在的linearlayout布局
LinearLayout 	mLinear_user_container;//注册登录按钮所在的linearlayout布局
/**
 * The two state values are only compared against each other, so their numbers carry no meaning
 * beyond being distinct.
 */
private static final int USER_STATE_UNLOGIN=0;
private static final int USER_STATE_LOGIN=1;
/**
 * This starts as logged out, so a tap before the first onResume finishes is sent to the login
 * screen.
 */
private int currentState=USER_STATE_UNLOGIN;
	/**
	 * This is assigned in onActivityCreated, which Android runs before onResume, so onResume,
	 * initData and the request methods can read it without a null check.
	 */
	SharedPreferences pre;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View view=inflater.inflate(R.layout.main_tab_4, container,false);
		view.findViewById(R.id.btn_left).setVisibility(View.GONE);
		view.findViewById(R.id.btn_right).setVisibility(View.GONE);
		((TextView)view.findViewById(R.id.tv_title)).setText("我的菜");
		mHeadImage=(CircleImageView)view.findViewById(R.id.id_user_head_image);
		return view;
	}
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This must open the same file name that deleteUserInfo clears, or logout would leave the
		// token that setCurrentState reads.
		pre = getActivity().getSharedPreferences("zscsc", getActivity().MODE_PRIVATE);
		initview();
	}
	/**
	 * This depends on getView() returning the inflated layout, so it can only run after
	 * onCreateView has returned, as it does from onActivityCreated.
	 */
	private void initview(){
		mLinear_head_container=(LinearLayout)getView().findViewById(R.id.id_head_container);
		mGrade=(TextView)getView().findViewById(R.id.id_grade);
		mTv_score=(TextView)getView().findViewById(R.id.id_score);
		mTv_coin=(TextView)getView().findViewById(R.id.id_coin);
		mTv_youhuijuan =(TextView)getView().findViewById(R.id.id_youhuijuan);
		mTv_xinxi=(TextView)getView().findViewById(R.id.id_xinxi);
		// The score, coin, coupon and order-count text views get no listener; only this text view
		// and the container rows are routed to onClick.
		mTv_xinxi.setOnClickListener(this);
		mTv_daifukuan=(TextView)getView().findViewById(R.id.id_daifukuan);
		mTv_daifahuo=(TextView)getView().findViewById(R.id.id_daifahuo);
		mTv_daishouhuo=(TextView)getView().findViewById(R.id.id_daishouhuo);
		mTv_daipinjia=(TextView)getView().findViewById(R.id.id_daipinjia);
		mHuiYuan_center=(LinearLayout)getView().findViewById(R.id.id_huiyuan_center);
		mHuiYuan_center.setOnClickListener(this);
		mMore=(LinearLayout)getView().findViewById(R.id.id_more);
		mMore.setOnClickListener(this);
		mUser_login=(TextView)getView().findViewById(R.id.id_user_login);
		mUser_login.setOnClickListener(this);
		mUser_register=(TextView)getView().findViewById(R.id.id_user_register);
		// Register has its own listener instead of onClick, so it opens even while logged out and
		// skips the login gate.
		mUser_register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),RegisterActivity.class);
				startActivity(intent);

			}
		});
		mLast_browse=(LinearLayout)getView().findViewById(R.id.id_last_browse);
		mLast_browse.setOnClickListener(this);
		mGold_coins_manager=(LinearLayout)getView().findViewById(R.id.id_gold_coins_manager);
		mGold_coins_manager.setOnClickListener(this);
		mMyShare=(LinearLayout)getView().findViewById(R.id.id_myshare);
		mMyShare.setOnClickListener(this);
		mMyCollection=(LinearLayout)getView().findViewById(R.id.id_mycollection);
		mMyCollection.setOnClickListener(this);

		mDirections_for_use=(LinearLayout)getView().findViewById(R.id.id_directions_for_use);
		mDirections_for_use.setOnClickListener(this);
		mMyYouhui=(LinearLayout)getView().findViewById(R.id.id_my_youhui);
		mMyYouhui.setOnClickListener(this);
		mQr_code_share=(LinearLayout)getView().findViewById(R.id.id_qr_code_share);
		mQr_code_share.setOnClickListener(this);
		mServiceCenter=(LinearLayout)getView().findViewById(R.id.id_service_center);
		mServiceCenter.setOnClickListener(this);
		mLoginOut=(LinearLayout)getView().findViewById(R.id.id_login_out);
		mLoginOut.setOnClickListener(this);
		mMyOrder=(LinearLayout)getView().findViewById(R.id.id_my_order);
		mMyOrder.setOnClickListener(this);

		mMyCoupon=(LinearLayout)getView().findViewById(R.id.id_ll_coupon);
		mMyCoupon.setOnClickListener(this);


		mBusiness_manager=(LinearLayout)getView().findViewById(R.id.id_business_manager);
		mBusiness_manager.setOnClickListener(this);
		signIn=(TextView)getView().findViewById(R.id.id_entrance_do_sign);
		signIn.setOnClickListener(this);

		mLinear_daifukan=(LinearLayout)getView().findViewById(R.id.linear_daifukuan);
		mLinear_daifahuo=(LinearLayout)getView().findViewById(R.id.linear_daifahuo);
		mLinear_daishouhuo=(LinearLayout)getView().findViewById(R.id.linear_daishouhuo);
		mLinear_daipinjia=(LinearLayout)getView().findViewById(R.id.linear_daipinjia);
		// The four order-status rows and the user container are looked up last; changeUserState
		// later toggles this container against the head container.
		mLinear_user_container=(LinearLayout)getView().findViewById(R.id.user_container);
		mLinear_daifukan.setOnClickListener(this);
		mLinear_daifahuo.setOnClickListener(this);
		mLinear_daishouhuo.setOnClickListener(this);
		mLinear_daipinjia.setOnClickListener(this);
	}

	/**
	 * When logged out, every view wired to this method opens LoginActivity with is_exit false,
	 * whichever was tapped. When logged in, the view id picks the target. An id with no case
	 * leaves the new intent unused and nothing opens.
	 */
	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		if (currentState == USER_STATE_UNLOGIN) {
			intent.setClass(getActivity(), LoginActivity.class);
			intent.putExtra("is_exit", false);
			startActivity(intent);
		} else {
			switch (v.getId()) {
				case R.id.id_ll_coupon:
					intent.setClass(getActivity(), MyCouponActivity.class);
					startActivity(intent);
					break;
				case R.id.id_user_login:
					intent.setClass(getActivity(), LoginActivity.class);
					intent.putExtra("is_exit", false);
					startActivity(intent);
					break;
				case R.id.id_entrance_do_sign:
					intent.setClass(getActivity(), QianDaoActivity.class);
					startActivity(intent);
					break;
				case R.id.id_huiyuan_center:
					intent.setClass(getActivity(), HuiYuanCenterActivity.class);
					startActivity(intent);
					break;
				case R.id.id_business_manager:
					intent.setClass(getActivity(), BusinessManageActivity.class);
					startActivity(intent);
					break;
				case R.id.id_last_browse:
					intent.setClass(getActivity(), LastBrowseActivity.class);
					startActivity(intent);
					break;
				case R.id.id_gold_coins_manager:
					intent.setClass(getActivity(), GoldCoinsManagerActivity.class);
					startActivity(intent);
					break;
				case R.id.id_myshare:
					intent.setClass(getActivity(), MyShareActivity.class);
					// The extra is a String, not an int, so the receiving screen has to read it as
					// a string extra.
					intent.putExtra("id", "14");

					startActivity(intent);
					break;
				case R.id.id_mycollection:
					intent.setClass(getActivity(), MyCollectionActivity.class);
					startActivity(intent);
					break;
				case R.id.id_my_youhui:
					intent.setClass(getActivity(), MyYouhuiActivity.class);
					startActivity(intent);
					break;
				case R.id.id_directions_for_use:
					intent.setClass(getActivity(), ShowWebContentActivity.class);
					intent.putExtra("id", "11");
					startActivity(intent);
					break;
				case R.id.id_service_center:
					intent.setClass(getActivity(), ServiceCenterActivity.class);
					startActivity(intent);
					break;
				case R.id.id_qr_code_share:
					intent.setClass(getActivity(), QrCodeShareActivity.class);
					startActivity(intent);

					break;
				case R.id.id_more:
					intent.setClass(getActivity(), MoreActivity.class);
					startActivity(intent);
					break;
				case R.id.id_login_out:
					// Logout opens a confirmation dialog first, and nothing is cleared unless the
					// user confirms.
					showLoginOutDialog();
					break;
				// The four status rows open the same order screen with position 1 to 4, in the
				// order the rows are wired. id_my_order passes no position, so the order screen
				// falls back to its own default.
				case R.id.linear_daifukuan:
					intent.setClass(getActivity(), MyOrderActivity.class);
					intent.putExtra("position", 1);
					startActivity(intent);
					break;
				case R.id.linear_daifahuo:
					intent.setClass(getActivity(), MyOrderActivity.class);
					intent.putExtra("position", 2);
					startActivity(intent);
					break;
				case R.id.linear_daishouhuo:
					intent.setClass(getActivity(), MyOrderActivity.class);
					intent.putExtra("position", 3);
					startActivity(intent);
					break;
				case R.id.linear_daipinjia:
					intent.setClass(getActivity(), MyOrderActivity.class);
					intent.putExtra("position", 4);
					startActivity(intent);
					break;
				case R.id.id_my_order:
					intent.setClass(getActivity(), MyOrderActivity.class);
					startActivity(intent);
					break;
				case R.id.id_xinxi:
					intent.setClass(getActivity(), MyMessageActivity.class);
					startActivity(intent);
					break;
			}
		}
	}

	/**
	 * Sends the stored token, or an empty string when none is saved, to the check-in action, and
	 * hands the reply to QiangDaoResult.
	 */
	private void sendQianDao() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", pre.getString("pref_token", ""));
		GetStrAsyncTask task = new GetStrAsyncTask();
		task.setOnCompleteListener(new QiangDaoResult());
		String url = "https://market.example/api/?action=qiandao&control=add";
		task.executeOnExecutor(Executors.newCachedThreadPool(), url, map);

	}

	/**
	 * The reply is handled by the value of "returns". For "0" the server's message is shown. For
	 * "1" a coin sound plays, the awarded amount is shown, and it is added to the cached coin
	 * count. Any other value does nothing. A reply that is not JSON or lacks "returns" throws
	 * JSONException, which is only printed.
	 */
	class QiangDaoResult implements GetStrAsyncTask.OnCompleteListener {

		@Override
		public void complete(String result) {
			// A null or empty reply is treated as a server error and shown centred.
			if (TextUtils.isEmpty(result)) {
				Util.showToastCenter(getActivity(), "后台错误");
			} else {
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					String code = obj.getString("returns");
					if ("0".equals(code)) {
						String message = ParseJson.getStringFromJsonObject(obj, "message");
						Util.showToastCenter(getActivity(), message);
					} else if ("1".equals(code)) {
						MediaPlayer mPlayer = MediaPlayer.create(getActivity(), R.raw.got_coin);
						mPlayer.start();
						int jinbi = ParseJson.getintFromJsonObject(obj, "jinbi");
						Toast.makeText(getActivity(), "你领了" + jinbi + "菜币", Toast.LENGTH_LONG).show();
						// The coin count is stored as a string, so it is parsed, summed and
						// written back; for example, a stored "120" plus jinbi 30 becomes "150".
						// commit() writes before returning, so the next line reads the new value.
						pre.edit().putString("Jinbi", (Integer.parseInt(pre.getString("Jinbi", "0")) + jinbi) + "").commit();
						mTv_coin.setText(pre.getString("Jinbi", "0"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Order matters here: setCurrentState must run before changeUserState and the avatar choice
	 * use currentState. initData shows the cached counters at once, and getBaseData may replace
	 * them later when the server replies.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.e("zhang", "调用了onresume");
		setCurrentState();
		changeUserState(currentState);
		// The stored photo value is a path that is appended to the site's base address; a
		// logged-in user with no photo gets the default image.
		String headPhoto =pre.getString("photo","");
		if(currentState==USER_STATE_UNLOGIN){
		mHeadImage.setImageResource(R.drawable.my_user_default);
		}else{
			if(TextUtils.isEmpty(headPhoto)) {
				mHeadImage.setImageResource(R.drawable.my_user_default);
			} else {
				ImageLoader.getInstance().displayImage("http://market.example/" +headPhoto, mHeadImage);
			}
		}
		String is_shop=pre.getString("is_shop","0");
		getBaseData();
		initData();
	}
	/**
	 * Posts the token to the user-home action. The reply is saved to preferences only when it
	 * parses as JSON and its "returns" value is not "0". For example, a reply with "returns" set
	 * to "0" saves nothing, and the counters keep their cached values. After a save, initData
	 * shows the new values.
	 */
	private void getBaseData(){

		Map<String, String> map = new HashMap<String, String>();
		map.put("token",pre.getString("pref_token","") );
		GetStrAsyncTask task = new GetStrAsyncTask();// 开始异步加载数据
		task.setOnCompleteListener(new GetStrAsyncTask.OnCompleteListener() {

			@Override
			public void complete(String result) {
				if (!TextUtils.isEmpty(result)) {
					JSONObject obj= null;
					try {
						// A parse failure leaves obj null, which the check below uses to skip
						// saving.
						obj = new JSONObject(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (obj !=null&&!TextUtils.isEmpty(obj.toString())&&!"0".equals(Util.getJsonStr(obj, "returns"))) {
						try {
							// The reply text is parsed a second time here, and saveBaseInfo
							// receives that fresh object.
							PrefUtils.saveBaseInfo(getActivity(), new JSONObject(result));
							initData();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		String url = "https://market.example/api/?action=user&control=user_home";
		task.executeOnExecutor(Executors.newCachedThreadPool(), url, map);

	}
	/**
	 * Reads only cached preferences and makes no request, so it can run both before and after the
	 * server replies. Counters default to "0" and grade to an empty string. Two keys, "daichecked"
	 * and "daipj", differ from their view names and must match whatever writes them.
	 */
	private void initData(){
		mTv_score.setText(pre.getString("jifen","0"));
		mTv_coin.setText(pre.getString("Jinbi","0"));
		mTv_youhuijuan.setText(pre.getString("youhuijuan","0"));
		mTv_daifukuan.setText(pre.getString("daifukuan","0"));
		mTv_daifahuo.setText(pre.getString("daifahuo","0"));
		mTv_daishouhuo.setText(pre.getString("daichecked","0"));
		mTv_daipinjia.setText(pre.getString("daipj","0"));
		mGrade.setText(pre.getString("grade",""));
	}
	/**
	 * An absent or empty token counts as logged out; any other value counts as logged in, without
	 * checking it with the server.
	 */
	public void setCurrentState(){
		String token=pre.getString("pref_token", "");
		if(TextUtils.isEmpty(token)){
			currentState=USER_STATE_UNLOGIN;
		}else{
			currentState=USER_STATE_LOGIN;
		}
	}
	/**
	 * The parameter shadows the field of the same name. INVISIBLE rather than GONE keeps each
	 * hidden container's space, so swapping them does not shift the rest of the layout. Any other
	 * value leaves both containers unchanged.
	 */
	private void changeUserState(int currentState){
		switch (currentState){
			case USER_STATE_UNLOGIN://未登录状态
				mLinear_head_container.setVisibility(View.INVISIBLE);
				mLinear_user_container.setVisibility(View.VISIBLE);
				break;
			case USER_STATE_LOGIN:
				mLinear_head_container.setVisibility(View.VISIBLE);
				mLinear_user_container.setVisibility(View.INVISIBLE);
				break;
		}
	}


	public void showLoginOutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("是否退出登录").setTitle("注意");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent intent = new Intent();
				// User data is cleared before LoginActivity starts, so it opens with no token.
				// is_exit is true only on this path. FLAG_ACTIVITY_CLEAR_TOP finishes any
				// activities above an existing LoginActivity in the task.
				deleteUserInfo();
				intent.setClass(getActivity(), LoginActivity.class);
				intent.putExtra("is_exit", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();

	}

	// Clears all stored user data but keeps the phone number and version
	private void deleteUserInfo() {
		// This is the same file that pre reads, so the removal is visible to setCurrentState on
		// the next resume.
		SharedPreferences pref = getActivity().getSharedPreferences("zscsc", getActivity().MODE_PRIVATE);
		// Both values are read before clear() wipes them. If one was never stored, it comes back
		// as an empty string rather than staying absent.
		String version = pref.getString("version", "");
		String telString = pref.getString("tel", "");
		pref.edit().clear().commit();
		// This second commit runs after the clear has been written, so only tel and version remain
		// in the file.
		pref.edit().putString("tel", telString).putString("version", version).commit();
	}
}
