/*
 * Key names and writers for the app's single preferences file. saveUserInfo copies a login reply
 * into it, saveBuisnessInfo refreshes the shop fields and saveBaseInfo refreshes counters and
 * points. Each reads fields with Util.getJsonStr and writes them as strings, so a later call
 * overwrites what an earlier one stored under the same key. Several keys differ from the JSON
 * field they are read from, so a constant is not always the server's field name.
 */
package com.midanor.caishichang.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import org.json.JSONObject;

/**
 * 操作SharedPreferences的类
 */

public class PrefUtils {
	/**
	 * Every method here and the category task open this same file name, so all keys below share
	 * one namespace.
	 */
	public static final String PREF_FILE_NAME = "zscsc";
	//存储内容
	public static final String PREF_TOKEN = "pref_token";   //token
	/**
	 * Filled from the reply's name field, not from a field called pref_user_name.
	 */
	public static final String PREF_USER_NAME = "pref_user_name"; // 用户名
	public static final String PREF_USER_PHOTO = "photo"; // 用户头像
	public static final String PREF_USER_SIGN_INFO = "pref_user_sign_info";   //个性签名
	/**
	 * Stored as whatever string the reply holds; no parsing to boolean happens here.
	 */
	public static final String PREF_IS_SHOP = "is_shop";  //判断是否是商家的标记
	/**
	 * Read from the reply's dengji field by both saveUserInfo and saveBaseInfo.
	 */
	public static final String PREF_USER_GRADE = "grade";  
	/**
	 * The key Jinbi has a capital J, but it is read from the lower-case jinbi field.
	 */
	public static final String PREF_JINGBI = "Jinbi";  
	public static final String PREF_ID = "id";  
	public static final String PREF_DZID = "dzid";  //邀请码
	/**
	 * Stored under share_num but read from the reply's fenxiang field.
	 */
	public static final String PREF_SHARENUM = "share_num";  //分享次数
	public static final String PREF_PROVINCE_US = "province_us";  //省
	public static final String PREF_CITY_US = "city_us";  //市
	public static final String PREF_AREA_US = "area_us";  //区
	public static final String PREF_ADDRESS_US  = "address_us";  //详细地址
	public static final String PREF_YOUHUIJUAN_NUM = "youhuijuan";  //优惠券的数量
	public static final String PREF_XINXI_NUM = "xinxi";  //消息的数量
	public static final String PREF_DAIFUKUAN_NUM = "daifukuan";  
	public static final String PREF_DAIFAHUO_NUM = "daifahuo";  
	/**
	 * This key is shared: saveUserInfo fills it from daichecked, while saveBaseInfo fills it from
	 * daishouhuo.
	 */
	public static final String PREF_DAISHOUHUO_NUM = "daichecked";  
	/**
	 * saveUserInfo reads daipj into this key, while saveBaseInfo reads daipingjia.
	 */
	public static final String PREF_DAIPINJIA_NUM = "daipj";  
	public static final String PREF_ORDER_NUM = "ddnum";  
	/**
	 * Read from the reply's service_phone field, and only by saveUserInfo.
	 */
	public static final String PREF_SERVICE_PHONE = "service_phone";  //客服电话
	public static final String PREF_SHANGPING_NUM = "ddzongzhi";  //商品的总数
	public static final String PREF_SRTIME = "srtime";  //生日
	
	//会员信息 (设置--会员信息)
	public static final String PREF_SCORE = "jifen";  //积分
	public static final String PREF_SHENHE = "shenhe";  //审核等级
	
	//企业信息
	public static final String PREF_COMPANY = "company";  //企业全名
	public static final String PREF_DPNAME = "dpname";  //企业简称
	/**
	 * The key Kahao has a capital K; both savers read the reply field kahao in lower case, and
	 * JSON keys are case-sensitive.
	 */
	public static final String PREF_KAHAO = "Kahao";  //公司电话
	public static final String PREF_CURRENT_CITY = "pref_current_city"; //当前城市
	public static final String PREF_CURRENT_REGION = "pref_current_region"; //当前地区
	public static final String PREF_CURRENT_REGION_POS = "pref_current_region_pos";
	/**
	 * Read from the reply's phone field.
	 */
	public static final String PREF_SHANGJIA_PHONE = "shanjia_phone";  //商家联系电话
	public static final String PREF_ADDRESS = "address";  //商家地址
	public static final String PREF_PROVINCE = "province";  //省
	public static final String PREF_CITY = "city";  //市
	public static final String PREF_AREA = "area";  //区
	public static final String PREF_PEISONG = "peisong";  //配送费
	public static final String PREF_YINGYE = "yingye";  //营业执照号
	/**
	 * Read from the reply's qq_number field.
	 */
	public static final String PREF_QQ = "qq";  //商家qq
	public static final String PREF_YINGYEZHIZHAO_PHOTO = "yingye_photo";  //营业执照照片 link
	/**
	 * Filled from the reply's yingye field, which is also the value of PREF_YINGYE.
	 */
	public static final String PREF_YINGYEZHIZHAO_NUMBER = "yingyezhizhao_number";  //营业执照号
	public static final String PREF_PHOTO_STR = "photo_string";  //店铺照片
	public static final String PREF_CONTENT = "content";  //店铺介绍
	public static final String PREF_SHENFENZHEN_PHOTO = "shenfenzhen_photo";  //身份证link
	public static final String PREF_SHENFENZHEN_PHOTO_BACK = "shenfenzhen_photo_back";  //身份证link back
	/**
	 * saveUserInfo fills this from the reply's shenfen field (PREF_SHENFEN).
	 */
	public static final String PREF_SHENFENZHEN_NUMBER = "shenfenzhen_number";  //身份证
	public static final String PREF_SHENFEN = "shenfen";  //身份
	public static final String PREF_SHENFEN_PHOTO = "shenfenphoto";  //身份照片link，多个照片用，隔开
	
	public static final String PREF_YINGYE_PHOTO = "yingyephoto";  //营业照片link，多个照片用，隔开
	public static final String PREF_DM_BROWSE_CONTENT = "click";  //多米：浏览内容
	public static final String PREF_TEL = "tel";  //固定电话
	public static final String LATITUDE = "latitude";  //商家纬度
	public static final String LONGITUDE = "longitude";  //商家经度
	public static final String PREF_CNAME = "Cname";  //商家联系人
	
	public static final String PREF_THIRD_LOGIN = "keymd5"; //三方登陆的唯一表示
	public static final String PREF_COMPANY_LOCATION = "location"; //商家店铺的网址
	
	/**
	 * Written by the category task after each successful download; it falls back to "1" if the
	 * reply lacks the field.
	 */
	public static final String PREF_LAST_UPDATETIME = "lastupdatetime";  //上次更新分类数据的时间
	
	public static final String VERSION = "version";
	
	/**
	 * 用户登陆成功，保存用户信息到sp中(除支付密码外)
	 * @param context
	 * @param obj
	 */
	public static void saveUserInfo(Context context,JSONObject obj){
		// Writes happen in two batches, each applied as a unit by its own commit, and commit
		// writes to disk before returning. A field missing from obj is stored as whatever
		// Util.getJsonStr returns for it, overwriting any earlier value.
		SharedPreferences pre = context.getSharedPreferences(PrefUtils.PREF_FILE_NAME, Context.MODE_PRIVATE);
		//通用的存储(企业也会使用) , 部分字段重复
		
		pre.edit().putString(PREF_ID, Util.getJsonStr(obj, PREF_ID))
		.putString(PREF_DZID, Util.getJsonStr(obj, PREF_DZID))    
		.putString(PREF_SHARENUM, Util.getJsonStr(obj, "fenxiang"))    
		.putString(PREF_USER_NAME, Util.getJsonStr(obj, "name"))    
		.putString(PREF_TEL, Util.getJsonStr(obj, PREF_TEL))      
		.putString(PREF_SRTIME, Util.getJsonStr(obj, PREF_SRTIME))
		.putString(PREF_USER_PHOTO, Util.getJsonStr(obj, PREF_USER_PHOTO))
		.putString(PREF_TOKEN, Util.getJsonStr(obj, "token"))
		.putString(PREF_IS_SHOP, Util.getJsonStr(obj, PREF_IS_SHOP)) 
		.putString(PREF_JINGBI, Util.getJsonStr(obj, "jinbi"))
		.putString(PREF_PROVINCE_US, Util.getJsonStr(obj, "province_us"))    
		.putString(PREF_CITY_US, Util.getJsonStr(obj, "city_us"))     
		.putString(PREF_AREA_US, Util.getJsonStr(obj, "area_us"))       
		.putString(PREF_ADDRESS_US, Util.getJsonStr(obj, "address_us"))  
		
		.putString(PREF_YOUHUIJUAN_NUM, Util.getJsonStr(obj, "youhuijuan")) 
		.putString(PREF_XINXI_NUM, Util.getJsonStr(obj, "xinxi"))  
		.putString(PREF_DAIFUKUAN_NUM, Util.getJsonStr(obj,"daifukuan")) 
		.putString(PREF_DAIFAHUO_NUM, Util.getJsonStr(obj,"daifahuo"))   
		.putString(PREF_DAISHOUHUO_NUM, Util.getJsonStr(obj,"daichecked")) 
		.putString(PREF_DAIPINJIA_NUM, Util.getJsonStr(obj,"daipj"))   
		.putString(PREF_ORDER_NUM, Util.getJsonStr(obj,"ddnum"))        
		.putString(PREF_SHANGPING_NUM, Util.getJsonStr(obj,"ddzongzhi"))
		.putString(PREF_SHENHE, Util.getJsonStr(obj,PREF_SHENHE))
		.putString(PREF_USER_GRADE, Util.getJsonStr(obj,"dengji"))
		.commit();
		
		// Logged after the first batch, which holds the token, has been committed.
		Log.e("kestrel","token---saved");
		
		// Shop fields come from the same reply object, so every login rewrites them even if
		// saveBuisnessInfo stored them before.
		pre.edit().putString(PREF_DPNAME, Util.getJsonStr(obj,PREF_DPNAME))  
		.putString(PREF_COMPANY, Util.getJsonStr(obj, PREF_COMPANY))  
		.putString(PREF_KAHAO, Util.getJsonStr(obj, "kahao"))
		.putString(PREF_CNAME, Util.getJsonStr(obj, PREF_CNAME))     
		.putString(PREF_SHENFENZHEN_NUMBER, Util.getJsonStr(obj, PREF_SHENFEN))    
		.putString(PREF_SHENFENZHEN_PHOTO, Util.getJsonStr(obj, "shenfenphoto"))  
		.putString(PREF_YINGYEZHIZHAO_NUMBER, Util.getJsonStr(obj, "yingye"))     
		.putString(PREF_YINGYEZHIZHAO_PHOTO, Util.getJsonStr(obj, "yingyephoto"))   
		.putString(PREF_COMPANY_LOCATION, Util.getJsonStr(obj, "location"))   
		.putString(PREF_PHOTO_STR, Util.getJsonStr(obj, "photo_string"))   
		.putString(PREF_CONTENT, Util.getJsonStr(obj,PREF_CONTENT))     
		.putString(PREF_DM_BROWSE_CONTENT, Util.getJsonStr(obj, "click"))   
		.putString(PREF_PROVINCE, Util.getJsonStr(obj, PREF_PROVINCE))   
		.putString(PREF_CITY, Util.getJsonStr(obj, PREF_CITY))  
		.putString(PREF_AREA, Util.getJsonStr(obj, PREF_AREA))   
		.putString(PREF_ADDRESS, Util.getJsonStr(obj, PREF_ADDRESS))    
		.putString(PREF_SCORE, Util.getJsonStr(obj, PREF_SCORE))
		.putString(PREF_SHANGJIA_PHONE, Util.getJsonStr(obj,"phone"))
		.putString(PREF_QQ, Util.getJsonStr(obj,"qq_number"))
		.putString(PREF_PEISONG, Util.getJsonStr(obj,PREF_PEISONG))
		.putString(PREF_SERVICE_PHONE, Util.getJsonStr(obj,"service_phone"))
		.commit();
		
	}
	
	/**
	 * Overwrites only the ten shop contact and address keys; the FragmentActivity parameter serves
	 * only as the Context for the preferences.
	 */
	public static void saveBuisnessInfo(FragmentActivity context,JSONObject obj){
		// Opens the same preference file as the other savers, so it overwrites keys that
		// saveUserInfo set.
		SharedPreferences pre = context.getSharedPreferences(PrefUtils.PREF_FILE_NAME, Context.MODE_PRIVATE);
		
		pre.edit().putString(PREF_COMPANY, Util.getJsonStr(obj,"company")) 
		.putString(PREF_KAHAO, Util.getJsonStr(obj, "kahao"))
		.putString(PREF_CNAME, Util.getJsonStr(obj, PREF_CNAME)) 
		.putString(PREF_PEISONG, Util.getJsonStr(obj, PREF_PEISONG)) 
		.putString(PREF_PROVINCE, Util.getJsonStr(obj, PREF_PROVINCE))   
		.putString(PREF_CITY, Util.getJsonStr(obj, PREF_CITY))  
		.putString(PREF_AREA, Util.getJsonStr(obj, PREF_AREA))   
		.putString(PREF_ADDRESS, Util.getJsonStr(obj, PREF_ADDRESS)) 
		.putString(PREF_QQ, Util.getJsonStr(obj,"qq_number"))
		.putString(PREF_SHANGJIA_PHONE, Util.getJsonStr(obj,"phone"))
		.commit();
	}

	/**
	 * Refreshes nine keys: score, PREF_JINGBI, coupon count, grade, share count and the four order
	 * counters, without touching login or shop fields.
	 */
	public static void saveBaseInfo(Context context, JSONObject obj) {
		SharedPreferences pre = context.getSharedPreferences(PrefUtils.PREF_FILE_NAME, Context.MODE_PRIVATE);
		pre.edit().putString(PREF_SCORE, Util.getJsonStr(obj, PREF_SCORE))
			.putString(PREF_JINGBI, Util.getJsonStr(obj, "jinbi"))
			.putString(PREF_YOUHUIJUAN_NUM, Util.getJsonStr(obj, "youhuijuan")) 
			.putString(PREF_DAIFUKUAN_NUM, Util.getJsonStr(obj,"daifukuan")) 
			.putString(PREF_DAIFAHUO_NUM, Util.getJsonStr(obj,"daifahuo"))   
			.putString(PREF_DAISHOUHUO_NUM, Util.getJsonStr(obj,"daishouhuo")) 
			.putString(PREF_DAIPINJIA_NUM, Util.getJsonStr(obj,"daipingjia")) 
			.putString(PREF_USER_GRADE, Util.getJsonStr(obj,"dengji"))
			.putString(PREF_SHARENUM, Util.getJsonStr(obj, "fenxiang"))  
			.commit();
		
	}

}
