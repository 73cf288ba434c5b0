/*
 * Static helpers used across screens: unit conversion, MD5 and hex encoding, form checks, app
 * version lookup, login and account values kept in SharedPreferences, a share sheet built with
 * OnekeyShare, and bitmap scaling, circular cropping and decoding. Each form check reports only
 * its first failure through Util.showToast and returns false, and each one uses checkPhone to
 * validate the number. showShare builds absolute links from Config.HOST and Config.IMG_HOST.
 * Several preference writers and clearers share file and key names ("Three", "userLoginInfo"), so
 * renaming a key means changing it on both sides.
 */
package com.midanor.caishichang.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.midanor.caishichang.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtil {

	/**
	 * dip转化为px
	 * 
	 * @param dp
	 */
	public static float DipToPixels(Context context, float dp) {
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel; for example,
		// 10dp at density 2.75 gives 27.5 + 0.5 = 28. The result is always a whole number even
		// though the return type is float.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * px转化为dip
	 * 
	 * @param Pixels
	 */
	public static float PixelsToDip(Context context, int Pixels) {
		final float SCALE = context.getResources().getDisplayMetrics().density;
		// No rounding is done here: 30px gives 15.0 at density 2.0 and 20.0 at density 1.5.
		return Pixels / SCALE;
	}

	public static String md5(String string) {
		byte[] hash;
		try {
			// The text is hashed as UTF-8 bytes. Both checked exceptions are rethrown unchecked
			// because every Java platform must provide MD5 and UTF-8.
			hash = MessageDigest.getInstance("MD5").digest(
					string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}
		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			// Bytes below 0x10 get a leading zero, so each byte becomes exactly two hex digits and
			// the result is always 32 lowercase characters; for example, 0x0a becomes "0a", not
			// "a". The & 0xFF turns a negative byte such as -1 into 255, which prints as "ff".
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}

	public static boolean checkNetWork(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();

		// Becomes true once any network reports CONNECTED and is never reset. False means none was
		// connected, which includes the case of an empty array.
		boolean flag = false;
		for (NetworkInfo info : networkInfo) {
			if (info.getState() == NetworkInfo.State.CONNECTED) {
				flag = true;
			}
		}
		return flag;
	}

	public static boolean judgeRegistInfo(Context context, String phone,
			String pwd1, String pwd2) {
		// Checks run in a fixed order and only the first failure is shown: empty phone, empty
		// password, empty confirmation, phone format, mismatch, then length. A null argument
		// throws NullPointerException at isEmpty instead of showing a toast.
		boolean flag = false;
		if (phone.isEmpty()) {
			Util.showToast(context, "请填写手机号");
		} else if (pwd1.isEmpty()) {
			Util.showToast(context, "请输入密码");
		} else if (pwd2.isEmpty()) {
			Util.showToast(context, "请输入确认密码");
		} else {
			boolean mobile = AppUtil.checkPhone(phone);
			boolean password = pwd1.equals(pwd2) ? true : false;
			if (!mobile) {
				Util.showToast(context, "手机号格式不正确！");
			} else if (!password) {
				Util.showToast(context, "两次密码输入不一致！");
			} else if (pwd1.length() < 6 || pwd1.length() > 20) {
				Util.showToast(context, "密码长度必须6-20位之间！");
			} else {
				flag = true;
			}
		}
		return flag;
	}

	public static boolean judgeLoginInfo(Context context, String phone,
			String pwd1) {
		// Runs the same sequence as judgeRegistInfo, minus the confirmation field and the equality
		// check.
		boolean flag = false;
		if (phone.isEmpty()) {
			Util.showToast(context, "请填写手机号");
		} else if (pwd1.isEmpty()) {
			Util.showToast(context, "请输入密码");
		} else {
			boolean mobile = AppUtil.checkPhone(phone);
			if (!mobile) {
				Util.showToast(context, "手机号格式不正确！");
			} else if (pwd1.length() < 6 || pwd1.length() > 20) {
				Util.showToast(context, "密码长度必须6-20位之间！");
			} else {
				flag = true;
			}
		}
		return flag;
	}

	public static boolean judgeBaoLiaoInfo(Context context, String name,
			String tel, String content) {
		// Name, phone and content must all be non-empty, and the phone must pass checkPhone. The
		// content length has no limit.
		boolean flag = false;
		if (name.isEmpty()) {
			Util.showToast(context, "请输入姓名");
		} else if (tel.isEmpty()) {
			Util.showToast(context, "请输入联系电话");
		} else if (content.isEmpty()) {
			Util.showToast(context, "请输入爆料内容");
		} else {
			boolean mobile = AppUtil.checkPhone(tel);
			if (!mobile) {
				Util.showToast(context, "手机号格式不正确！");
			} else {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * 
	 * 正则电话号码
	 */

	public static boolean checkPhone(String phone) {
		// Accepts exactly 11 digits: "1", a second digit from 3 to 9, then nine more digits. After
		// 15, the third digit comes from [^4,\D], meaning any digit except 4, so "15812345678"
		// matches and "15412345678" does not. matches() must cover the whole string, so spaces or
		// a country prefix fail. The pattern is compiled again on each call.
		Pattern pattern = Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");  
		 Matcher matcher = pattern.matcher(phone);  
		return matcher.matches();
	}

	/**
	 * 
	 * 获取安装版本号码
	 */

	public static int getVersionCode(Context context) {
		// Stays 0 when the package lookup throws.
		int versionCode = 0;
		PackageInfo nPackageInfo = null;
		PackageManager nPackageManager = context.getPackageManager();
		try {
			nPackageInfo = nPackageManager.getPackageInfo(
					context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			versionCode = nPackageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 
	 * 获取安装版本名称
	 */

	public static String getVersionName(Context context) {
		// Stays an empty string when the package lookup throws.
		String versionName = "";
		PackageInfo nPackageInfo = null;
		PackageManager nPackageManager = context.getPackageManager();
		try {
			nPackageInfo = nPackageManager.getPackageInfo(
					context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			versionName = nPackageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Shared by every setNum2 call and overwritten each time.
	 */
	static BigDecimal bd;

	public static String setNum2(Double num) {
		// The BigDecimal(double) constructor keeps the exact binary value, and rounding applies to
		// that value. For example, 1.005 is stored as slightly less than 1.005 and comes out
		// "1.00", while 2.5 gives "2.50". A null argument throws NullPointerException on unboxing.
		bd = new BigDecimal(num);
		bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);

		return bd.toString();
	}

	/*
	 * 分享
	 * @param context 上下文
	 * @param imageUrl 图片相对地址
	 * @param Ntitle  标题
	 * @param digest  描述
	 * @param url     网址
	 */
	public static void showShare(Context context, String imageUrl,
			String Ntitle, String digest, String url) {
		if (!TextUtils.isEmpty(url) && !url.startsWith("http://")) {
			url = Config.HOST + url;
		}
		try {
			final String path = Environment.getExternalStorageDirectory()
					.getPath() + "/zscsc";
			// The share text is the digest, or the title when the digest is empty, followed by a
			// space and the url as it stands here, before the empty-url fallback below. A null
			// digest throws here and ends in the catch toast.
			digest = (digest.length() == 0 ? Ntitle : digest) + " " + url;
			// Every call writes the launcher icon to share.jpg in the zscsc folder on external
			// storage. That file path is then given to the share sheet as the local image.
			Bitmap mBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.ic_launcher);
			File share = new File(path);
			if (!share.exists()) {
				share.mkdirs();
			}
			File file = new File(share, "share.jpg");
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(file));
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.close();

			final OnekeyShare oks = new OnekeyShare();
			// 关闭sso授权
			oks.disableSSOWhenAuthorize();

			String title = TextUtils.isEmpty(Ntitle) ? context
					.getString(R.string.app_name) : Ntitle;
			// When url is empty, the link falls back to the down.html page under Config.HOST.
			url = url.length() > 0 ? url : Config.HOST + "down.html";
			oks.setTitle(title);
			oks.setTitleUrl(url);
			oks.setText(digest);
			// 本地图片路径
			oks.setImagePath(path + "/share.jpg");
			// Config.IMG_HOST is prefixed to a relative image path to make a remote image; the
			// local share.jpg path stays set as well.
			if (!TextUtils.isEmpty(imageUrl)) {
				oks.setImageUrl(Config.IMG_HOST + imageUrl);
			}
			oks.setUrl(url);
			oks.setSite(Ntitle);
			oks.setSiteUrl(url);
			// 启动分享GUI
			oks.show(context);

		} catch (Exception e) {
			// Any failure, from writing the file to running the share SDK, is only logged and
			// shown as a short toast; nothing is rethrown.
			e.printStackTrace();
			Toast.makeText(context, "异常了", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 清空指定登录方式保存的用户名
	 * 
	 * @param context
	 * @param way
	 */

	public static void deletSharedName(Context context, String way) {
		// The file and key names both start with way, so each login method keeps its own saved
		// name. The value is set to an empty string, not removed.
		SharedPreferences sp = context.getSharedPreferences(way
				+ "userLoginInfo", context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(way + "userName", "");
		editor.commit();
	}

	public static void deletSharedUserJson(Context context) {
		// Blanks the UserJson string in the UserObj file instead of removing it.
		SharedPreferences sp = context.getSharedPreferences("UserObj",
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("UserJson", "");
		editor.commit();
	}

	public static void deletSharedThree(Context context) {
		SharedPreferences sp = context.getSharedPreferences("Three",
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// putString with null removes the key, so these four keys disappear from the Three file
		// that setSharedThree fills.
		editor.putString("way", null);
		editor.putString("username", null);
		editor.putString("key", null);
		editor.putString("photo", null);
		editor.commit();
	}

	public static void deletSharedClock(Context context) {
		SharedPreferences sp = context.getSharedPreferences("ClockTime",
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Passing null removes both time keys from the ClockTime file.
		editor.putString("start_time", null);
		editor.putString("end_time", null);
		editor.commit();
	}

	public static void deletSharedUserLogin(Context context) {
		SharedPreferences sp = context.getSharedPreferences("userLoginInfo",
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Removes the name and password keys from userLoginInfo, the same file that
		// setSharedLoginInfo and setSharedThreePwd write.
		editor.putString("userName", null);
		editor.putString("userPwd", null);
		editor.commit();
	}

	public static void setSharedThreePwd(Context context, String username) {
		SharedPreferences sp = context.getSharedPreferences("userLoginInfo",
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("userName", username);
		// Writes the literal "-1" under userPwd next to the user name. These are the keys
		// deletSharedUserLogin clears.
		editor.putString("userPwd", "-1");
		editor.commit();
	}

	public static void setSharedThree(Context context, String way,
			String username, String key, String photo) {
		SharedPreferences sp = context.getSharedPreferences("Three",
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// All four values are stored together in the Three file; passing null for any of them
		// removes that key.
		editor.putString("way", way);
		editor.putString("username", username);
		editor.putString("key", key);
		editor.putString("photo", photo);
		editor.commit();
	}

	public static void setSharedLoginInfo(Context context, String tel,
			String passwd) {
		SharedPreferences sp = context.getSharedPreferences("userLoginInfo",
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("userName", tel);
		// 密码不存到本地（明文会留在偏好文件和备份里）
		editor.remove("userPwd");
		// commit() writes synchronously on the calling thread, and its boolean result is ignored.
		editor.commit();
	}

	public static byte[] BitmapToBytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect and the bytes keep every pixel,
		// alpha included.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	public static String byteToString(byte[] b) {
		StringBuffer sb = new StringBuffer();
		// Produces the same hex form as md5: two lowercase digits per byte, zero-padded below
		// 0x10. An empty array gives "".
		for (int n = 0; n < b.length; n++) {
			String stmp = Integer.toHexString(b[n] & 0xFF);
			if (stmp.length() == 1)
				sb.append("0" + stmp);
			else
				sb.append(stmp);
		}
		return sb.toString();
	}

	// 将bitmap转换为圆形bitmap
	public static Bitmap createCircleImage(Bitmap source) {
		// The bitmap is stretched to a square whose side is the shorter edge, not center-cropped;
		// for example, a 200x100 image becomes 100x100 with its width halved.
		final int width = Math.min(source.getWidth(), source.getHeight());

		Bitmap mSrc = Bitmap.createScaledBitmap(source, width, width, false);

		return createCircle(mSrc, width);
	}

	public static Bitmap createCircle(Bitmap source, int min) {
		final Paint paint = new Paint();
		paint.setAntiAlias(true);

		// The ARGB_8888 target starts fully transparent, which lets SRC_IN keep source pixels only
		// inside the circle. Centre and radius use integer halves, so for min = 101 both are 50.
		Bitmap target = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
		// 得到画布
		Canvas canvas = new Canvas(target);

		// 画圆形
		canvas.drawCircle(min / 2, min / 2, min / 2, paint);
		// 取两层绘制，显示上层
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		// 第2个Bitmap src
		canvas.drawBitmap(source, 0, 0, paint);

		// The source is drawn at the origin without scaling, so it must already be min by min, as
		// createCircleImage ensures.
		return target;
	}

	public static void callPhone(Context context, String mobile) {
		// ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
		// the call.
		if (TextUtils.isEmpty(mobile)) {
			Util.showToast(context, "手机号不能为空！");
		} else {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.DIAL");
			intent.setData(Uri.parse("tel:" + mobile));
			context.startActivity(intent);
		}
	}

	public static void callBrose(Context context, String url) {
		// Any non-empty string goes to ACTION_VIEW. If no installed app can handle it,
		// startActivity throws ActivityNotFoundException.
		if (TextUtils.isEmpty(url)) {
			Util.showToast(context, "下载地址不能为空！");
		} else {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent.setData(Uri.parse(url));
			context.startActivity(intent);
		}
	}
	
	/**
	 * 转换缩略图
	 * 
	 * @param imagePath
	 * @param width
	 * @param height
	 * @return 缩略图，文件不存在时为null
	 */
	public static Bitmap getThumbnail(String imagePath, int width, int height) {
		Bitmap bitmap = null;
		try {
			InputStream input = null;
			// The whole image is decoded first, then extractThumbnail scales and center-crops it
			// to width by height. A missing file is caught and returns null.
			input = new FileInputStream(new File(imagePath));
			BitmapDrawable tempBitmap = new BitmapDrawable(input);
			bitmap = ThumbnailUtils.extractThumbnail(tempBitmap.getBitmap(),
					width, height);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	/**
	 * 图片缩放，结果不返回
	 * 
	 * @param inBitmap
	 * @param width
	 * @param height
	 */
	public static void  getScaleBitmap(Bitmap inBitmap,int width,int height){
	    ThumbnailUtils.extractThumbnail(inBitmap, width, height);
	}
	
	/**
	 * 获取图片指定宽度，根据宽高比，生成对应的图片高度的bitmap
	 * 
	 * @param activity
	 * @param uri   图片的Uri
	 * @param iw
	 * @return  iw*ih的bitmap，图片无法解码时为null
	 */
	public static Bitmap getScaleWithWidth(Context activity,Uri uri, int iw) {
		Bitmap bitmap =decodeUriAsBitmap(uri,activity);
		if (bitmap == null) {
			return null;
		}
		// The height keeps the aspect ratio using integer math, multiplying before dividing; for
		// example, 800x600 with iw = 400 gives ih = 300, and 1000x333 with iw = 300 gives 99.
		int ih = (bitmap.getHeight() * iw) / bitmap.getWidth();
		return ThumbnailUtils.extractThumbnail(bitmap, iw, ih);
	}
	
	/**
	 * 将Uri指向的图片解码为RGB_565格式的Bitmap
	 * @param uri
	 * @param activity
	 * @return 解码后的Bitmap，找不到文件时为null
	 */
	public static Bitmap decodeUriAsBitmap(Uri uri,Context activity){
	    Bitmap bitmap = null;
	    try {
	        BitmapFactory.Options newOpts = new BitmapFactory.Options();
	        // RGB_565 uses two bytes per pixel and has no alpha, half the memory of ARGB_8888.
	        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
	        // decodeStream returns null for data it cannot decode, and a missing Uri target is
	        // caught and also gives null.
	        bitmap = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(uri), null, newOpts);
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	    }
	    return bitmap;
	}
}
