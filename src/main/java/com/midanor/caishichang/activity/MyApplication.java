/*
 * Sets up the image loader, map SDK, a periodic location client, a LocationHelper, ShareSDK and
 * JPush when the process starts. Keeps the process context and the last accepted location in
 * static fields. onReceiveLocation keeps the first fix that has a city and saves its coordinates
 * and city to the "zscsc" preferences if any were missing. When no city is known it writes fixed
 * defaults, and in both cases it registers the stored city as a push tag. getDistance and
 * getLocationCity read that shared location.
 */
package com.midanor.caishichang.activity;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.midanor.caishichang.R;
import com.midanor.caishichang.receiver.JpushTagControler;
import com.midanor.caishichang.utils.DisplayImgOptionFactory;
import com.midanor.caishichang.utils.LocationHelper;

import java.io.File;
import java.text.DecimalFormat;

public class MyApplication extends Application implements LocationHelper.LocationCallback, BDLocationListener {
	/**
	 * Written only by onReceiveLocation; null until the first callback arrives.
	 */
	public static BDLocation mLocation = null;
	private DisplayImageOptions options;
	/**
	 * Earth radius in kilometres, so getDistance returns kilometres.
	 */
	private static final double EARTH_RADIUS = 6378.137;

	private static Context mContext;


	private LocationHelper mLocationHelper = null;
	public File cacheDir;
	public LocationClient mLocationClient;

	@Override
	public void onCreate() {
		super.onCreate();
		// Stored so the static getContext can serve code that has no Context of its own.
		mContext = getApplicationContext();

		initImageLoader();
		SDKInitializer.initialize(this);
		initLocationClient();
		mLocationHelper = new LocationHelper(getApplicationContext());
		mLocationHelper.setmLocationCallback(this);
		mLocationHelper.start();

		// 初始化ShareSDK
		ShareSDK.initSDK(this);

		// 极光用
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
	}

	private void initLocationClient() {
		mLocationClient = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Fixes arrive in the library's bd09ll coordinate system, which is what getDistance and
		// the saved latitude and longitude then hold.
		option.setCoorType("bd09ll");
		// Requests a fix every 2000 ms; each fix is delivered to onReceiveLocation.
		option.setScanSpan(2000);
		option.setAddrType("all");
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(this);
		mLocationClient.start();
	}

	public static BDLocation getLocation() {
		return mLocation;
	}

	public static Context getContext() {
		return mContext;
	}

	private void initImageLoader() {
		cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(),
				getResources().getString(R.string.cache_name) + "/" + "imageCache");
		options = DisplayImgOptionFactory.getCustomImgOptions();
		// Uses 4 lower-priority threads, a 10 MB memory cache, one cached size per image and a 30
		// MB disc cache. LIFO order loads the most recently requested images first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 1).memoryCacheExtraOptions(480, 480)
				.threadPoolSize(4).memoryCache(new LruMemoryCache(10 * 1024 * 1024))
				.denyCacheImageMultipleSizesInMemory().discCache(new UnlimitedDiscCache(cacheDir))
				.discCacheSize(30 * 1024 * 1024) // 30 Mb
				.discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(options).build();
		ImageLoader.getInstance().init(config);
	}
	
	//通过位置 返回两点之间距离
    public static double getDistance(double lng_b, double lat_b) {
		double lng_a = mLocation.getLongitude();
    	double lat_a = mLocation.getLatitude();
    	
        double radLat1 = Math.PI * lat_a / 180;
        double radLat2 = Math.PI * lat_b / 180;
        double a = radLat1 - radLat2;
        double b = (lng_a - lng_b) * Math.PI / 180;
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2),2) +
            Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2),2)));
        s = s * EARTH_RADIUS;
        return Math.round(s * 10000)/10000.0;
    }
    

	/**
	 * 获取城市名称
	 */
	public static String getLocationCity() {
		// Returns an empty string while no location has been received.
		String mCity = "";
		if (mLocation != null) {
			mCity = mLocation.getCity();
		}
		return mCity;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Accepts a fix only when none is stored, or when the stored one has no city and the new
		// one does. Once a fix with a city is kept, later fixes are ignored.
		if (mLocation == null || (TextUtils.isEmpty(mLocation.getCity()) && location != null && !TextUtils.isEmpty(location.getCity()))) {
			SharedPreferences spref = getSharedPreferences("zscsc", MODE_PRIVATE);
			mLocation = location;
			if (null != mLocation && !TextUtils.isEmpty(mLocation.getCity())) {
				
				// Writes only when one of the three keys is empty, so saved values are never
				// overwritten by a new fix.
				if(TextUtils.isEmpty(spref.getString("latitude", ""))||
					TextUtils.isEmpty(spref.getString("longitude", ""))||
					TextUtils.isEmpty(spref.getString("pref_current_city", ""))){
					double latitude = mLocation.getLatitude();
					double longitude = mLocation.getLongitude();
					// mFormat keeps six decimals, e.g. 23.0350931 is saved as "23.035093".
					spref.edit().putString("latitude", mFormat.format(latitude))
						.putString("longitude", mFormat.format(longitude))
						.putString("pref_current_city", mLocation.getCity()).commit();
					Log.e("zhang", "调用了定位");
				}
				
			} else {
				//定位失败后，若先前有定位数据，则无动作，如果先前没有，则默认加载佛山地理位置数据
				String cityString = spref.getString("pref_current_city", "");
				// The fallback fills only the keys that are still empty, so earlier saved data
				// survives a failed fix.
				if(TextUtils.isEmpty(cityString)){
					spref.edit().putString("pref_current_city", "佛山市").commit();
					JpushTagControler.getInstance().setCityTag("佛山市");
					JpushTagControler.getInstance().registerTags(this);
					Log.e("zhang", "调用了默认");
				}
				if(TextUtils.isEmpty(spref.getString("latitude", ""))){
					spref.edit().putString("latitude", "23.035093").commit();
				}
				if(TextUtils.isEmpty(spref.getString("longitude", ""))){
					spref.edit().putString("longitude", "113.134024").commit();
				}
			}
			// Runs for every accepted fix, whether it succeeded or fell back, and tags push with
			// whatever city the preferences now hold.
			JpushTagControler.getInstance().setCityTag(spref.getString("pref_current_city", ""));
			JpushTagControler.getInstance().registerTags(this);
		}
		
		
	}
	/**
	 * Field initializers run when the object is constructed, before onCreate, so the format is
	 * ready when location callbacks arrive.
	 */
	DecimalFormat mFormat = new DecimalFormat("#0.000000");
}
