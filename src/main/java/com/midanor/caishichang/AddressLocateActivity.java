/*
 * Lets the user pick a point on a Baidu map and hands it back to the caller with its province,
 * city, district and address text. On start the app-wide location client is asked for a fix, and
 * only the first fix after `mIsFirstLoc` is set is applied: it centres the map and fills the
 * address fields. Map taps, POI taps and picked search suggestions all go through `toClickPositon`
 * to move the marker and record `mSelectLocation`. Each then starts a reverse-geocode request
 * whose callback overwrites the address fields. `clickOK` packs the current selection into the
 * result intent and closes the screen.
 */
package com.midanor.caishichang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.midanor.caishichang.activity.BaseActivity;
import com.midanor.caishichang.activity.MyApplication;
import com.midanor.caishichang.adapter.SearchAddressAdapter;
import com.midanor.caishichang.widget.AskLocationDialog;

/**
 * Implements every SDK and view listener itself, so each callback below runs on this one instance
 * and reads or writes the shared selection fields.
 */
public class AddressLocateActivity extends BaseActivity implements
		BDLocationListener, BaiduMap.OnMapClickListener,
		OnGetSuggestionResultListener, OnGetGeoCoderResultListener,
		View.OnClickListener {

	/*
	 * =======================================百度地图
	 */
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	LocationClient mLocClient;
	/**
	 * A location fix is applied only while this is true. It is cleared once a fix is used and set
	 * again by the locate button.
	 */
	boolean mIsFirstLoc = true;// 是否首次定位
	GeoCoder mSearch = null;// 逆地址解析服务

	/**
	 * Address text returned as "address" by `clickOK`. It is set from the location fix, a
	 * reverse-geocode result, or a tapped POI's name.
	 */
	String locationCity = "";// 定位的地址
	
	private SuggestionSearch mSuggestionSearch = null;
	
	
	ListView mAddressListView;
	private AutoCompleteTextView keyWorldsView = null;
	
	private SearchAddressAdapter sugAdapter = null;
	/**
	 * Starts at (0, 0), so if `clickOK` runs before any fix or tap, x and y come back as 0.
	 */
	LatLng mSelectLocation = new LatLng(0, 0);
	
	private LayoutInflater mInflater;
	private TextView mDetermine_location;
	private ImageView mIv_refresh, mIv_search, mIv_back, mIv_locate;
	private TextView mTv_type;
	AskLocationDialog mDialog;
	
	/**
	 * These three are filled together by the first fix or by a successful reverse geocode, and are
	 * returned by `clickOK`.
	 */
	String mProvince = "";//定位区域 省
	String mCity = "";//定位区域 市
	String mDistrict = "";//定位区域 区
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built before the layout so it exists for the confirm button. `onDestroy` dismisses it.
		mDialog = new AskLocationDialog(this, R.style.DailyDiscountTypeDialogStyle);
		setContentView(R.layout.activity_caishang_location);
		initView();
	}

	public void initView() {
		this.mInflater = LayoutInflater.from(this);
		mIv_back = (ImageView) findViewById(R.id.iv_title_bar_1);
		mIv_back.setOnClickListener(this);
		
		mAddressListView = (ListView) findViewById(R.id.address);
		mAddressListView.setOnItemClickListener(new MyItemClick());
		mIv_search = (ImageView) findViewById(R.id.iv_title_bar_2);
		mIv_search.setImageResource(R.drawable.cy_search_button);
		mIv_refresh = (ImageView) findViewById(R.id.iv_2);
		mIv_locate = (ImageView) findViewById(R.id.iv_3);
		mTv_type = (TextView) findViewById(R.id.tv_1);
		mMapView = (MapView) findViewById(R.id.bmap);
		mDetermine_location = (TextView) findViewById(R.id.determine_location);
		mIv_search.setOnClickListener(this);
		mIv_refresh.setOnClickListener(this);
		mIv_locate.setOnClickListener(this);
		mTv_type.setOnClickListener(this);
		mDetermine_location.setOnClickListener(this);
		
		// =========================百度地图
		// 获取地图控件引用
		mBaiduMap = mMapView.getMap();
		mMapView.showZoomControls(false);
		// NORMAL mode with direction off, drawn with the blue locate icon instead of the default
		// marker.
		MyLocationConfiguration config = new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.NORMAL, false,
				BitmapDescriptorFactory.fromResource(R.drawable.locate_blue));
		mBaiduMap.setMyLocationConfigeration(config);

		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap.setOnMapClickListener(this);// 地图点监听事件
		// 进行定位
		// 定位初始化
		mLocClient = ((MyApplication) getApplication()).mLocationClient;
		mLocClient.registerLocationListener(this);
		mLocClient.start();
		mLocClient.requestLocation();
		//搜索建议
		
		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(this);
		keyWorldsView = (AutoCompleteTextView) findViewById(R.id.searchkey);
		keyWorldsView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence charSequence, int start,
									  int i1, int i2) {
				// Typing that empties the box sends no request, so the previous suggestion list
				// stays as it was.
				if (charSequence.length() > 0) {
					mSuggestionSearch
							.requestSuggestion((new SuggestionSearchOption())
									.keyword(charSequence.toString()).city(""));
				}
			}
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i,
										  int i1, int i2) {
			}
			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		
		// 逆地址解析
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_bar_1:// 返回
			onBackPressed();
			break;
		case R.id.iv_3:// 定位
			// Re-arms the first-fix path and restarts the client, because `onReceiveLocation`
			// stopped it after the previous fix.
			mIsFirstLoc = true;
			mLocClient.start();
			mLocClient.requestLocation();
			break;
		case R.id.determine_location:
			// The dialog is given the current address text before it is shown.
			mDialog.setShowLocation(locationCity);
			mDialog.show();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onMapClick(LatLng latLng) {
		// Moves the marker first. The reverse-geocode answer arrives later in
		// `onGetReverseGeoCodeResult` and replaces the address fields there.
		this.toClickPositon(latLng);
		// 开启反地址解析 启动
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
	}

	@Override
	public boolean onMapPoiClick(MapPoi mapPoi) {
		// 与点击地图相同：移到该点，反地址解析出它的省市区和地址
		onMapClick(mapPoi.getPosition());
		// Set after the request is sent, so a successful reverse-geocode result arriving
		// afterwards replaces this name with the geocoded address. Returning true marks the tap as
		// handled.
		locationCity = mapPoi.getName();
		return true;
	}
	
	@Override
	protected void onPause() {
		// Forwards the activity lifecycle to the map view, as `MapView` requires.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		mLocClient.unRegisterLocationListener(this);
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		mDialog.dismiss();
		super.onDestroy();
	}


	/*
	 * ========================================百度地图
	 */

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Also catches fixes delivered after `onDestroy` has cleared `mMapView`.
		if (location == null || mMapView == null) {
			return;
		}
		
		MyLocationData locData = new MyLocationData.Builder()
				.accuracy(location.getRadius())
				// 此处设置开发者获取到的方向信息，顺时针0-360
				.direction(0).latitude(location.getLatitude())
				.longitude(location.getLongitude()).build();
		if (mIsFirstLoc) {
			mBaiduMap.setMyLocationData(locData);
			mIsFirstLoc = false;
			// Stopping after the first fix keeps later updates from pulling the map away while the
			// user is choosing a point.
			mLocClient.stop();

			//设置地图地图中心为用户定位坐标
			mSelectLocation = new LatLng(location.getLatitude(), location.getLongitude());
			// Zoom 14 matches the level used by `toClickPositon`.
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(mSelectLocation, 14.0f);
			mBaiduMap.animateMapStatus(u);;
			locationCity = location.getAddrStr();
			mProvince = location.getProvince();
			mCity = location.getCity();
			mDistrict = location.getDistrict();
		}
	}

	
	
	class MyItemClick implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Hides the list before the coordinate check, so it closes even when the choice has no
			// point.
			mAddressListView.setVisibility(View.INVISIBLE);
			SuggestionResult.SuggestionInfo info = (SuggestionResult.SuggestionInfo)arg0.getItemAtPosition(arg2);
			// 城市、区县等建议没有坐标
			if (info.pt == null) {
				Toast.makeText(AddressLocateActivity.this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
				return;
			}
			toClickPositon(info.pt);
			
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(info.pt));
		}
	}
	
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// On failure only a toast is shown. `mSelectLocation` already holds the new point while
		// the address fields keep their earlier values.
		if (result != null
				&& result.error == SearchResult.ERRORNO.NO_ERROR) {
			locationCity = result.getAddress();
			mProvince = result.getAddressDetail().province;
			mCity = result.getAddressDetail().city;
			mDistrict = result.getAddressDetail().district;
		} else {
			Toast.makeText(
					this,
					"抱歉，未能找到结果",
					Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onGetSuggestionResult(SuggestionResult res) {
		// A null response or null list is ignored and leaves the current entries as they are.
		if (res == null || res.getAllSuggestions() == null) {
			return;
		}
		// The adapter is cleared and refilled, so only the latest response is listed. The first
		// response creates the adapter instead.
		if(sugAdapter != null){
			sugAdapter.clear();
		}
		// An empty response clears the rows but does not change the list's visibility.
		if(res.getAllSuggestions().size() > 0){
			mAddressListView.setVisibility(View.VISIBLE);
		}
		if(sugAdapter == null ){
			sugAdapter = new SearchAddressAdapter(this,	res.getAllSuggestions(), R.layout.item_seach);
			mAddressListView.setAdapter(sugAdapter);
		}else{
			sugAdapter.addAll(res.getAllSuggestions());
			sugAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Reuses the "my location" layer as the selection marker rather than adding an overlay. It
	 * records the point as the selection and recentres at zoom 14.
	 */
	private void toClickPositon(LatLng latLng) {
		MyLocationData locData = new MyLocationData.Builder()
				// 此处设置开发者获取到的方向信息，顺时针0-360
				.direction(0).latitude(latLng.latitude)
				.longitude(latLng.longitude).build();
		mBaiduMap.setMyLocationData(locData);
		// 设置地图中心点
		LatLng ll = new LatLng(latLng.latitude, latLng.longitude);
		mSelectLocation = ll;
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, 14.0f);
		mBaiduMap.animateMapStatus(u);
	}
	
	/**
	 * x carries longitude and y latitude. For example, a point at latitude 31.2, longitude 121.5
	 * gives x = 121.5 and y = 31.2.
	 */
	public void clickOK(){
		Intent intent = new Intent();
		intent.putExtra("x", mSelectLocation.longitude);
		intent.putExtra("y", mSelectLocation.latitude);
		intent.putExtra("province", mProvince);
		intent.putExtra("city", mCity);
		intent.putExtra("district", mDistrict);
		intent.putExtra("address", locationCity);
		this.setResult(Activity.RESULT_OK, intent);
		this.finish();
	}

	/**
	 * 处理后退事件
	 */
	@Override
	public void onBackPressed() {
		// A visible suggestion list takes the first back press. Only a later press leaves the
		// screen.
		if (mAddressListView != null
				&& mAddressListView.getVisibility() == View.VISIBLE) {
			mAddressListView.setVisibility(View.INVISIBLE);
		} else {
			super.onBackPressed();
		}
	}
}
