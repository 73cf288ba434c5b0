/*
 * Lets the user enter an ID card or business licence number, attach cropped photos and upload
 * them. The intent's type extra picks the mode: ID cards take a front and a back image, licences
 * one. Tapping an image records its slot, offers gallery or camera, and hands the picture to the
 * system crop screen, whose output file is read back for preview and upload. Submitting validates,
 * then posts on a background task whose reply is saved to preferences for the next visit.
 */
package com.midanor.caishichang;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.midanor.caishichang.activity.BaseActivity;
import com.midanor.caishichang.utils.AppUtil;
import com.midanor.caishichang.utils.GetDataFromHttp;
import com.midanor.caishichang.utils.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <pre>
 * 	添加身份证
 * </pre>
 */
public class AddShenFenZhenActivity extends BaseActivity implements View.OnClickListener,
		com.midanor.caishichang.utils.GetStrAsyncTask.OnCompleteListener {
	/* 头像名称 */
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";
	private static final String IMAGE_FILE_NAME2 = "faceImage2.jpg";
	/**
	 * Request codes that tell onActivityResult whether a result came from the gallery, the camera
	 * or the crop screen.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	private ImageView img_crop;
	private ImageView img_crop2;
	private EditText mIdCard;
	Button mCommit;
	private Bitmap mBitmap;//上传的照片
	private Bitmap mBitmap2;//上传的照片
	TextView mType;
	TextView mTip;
	SharedPreferences pre;
	private Uri imageUri = null;
	private Uri imageUri2 = null;
	private String[] items = new String[] { "选择本地图片", "拍照" };
	/**
	 * Which image slot the current pick goes to: 1 is the front image, 2 the back, and -1 before
	 * any tap. startPhotoZoom and onActivityResult route files by it.
	 */
	int mCurrentImagePosition = -1;
	String type;//0 身份证 1 营业执照
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_shen_fen_zhen);
		pre = getSharedPreferences("zscsc", Context.MODE_PRIVATE);
		// type must be read before the three init calls below, since each of them branches on it.
		// Here any value other than "0" is treated as a licence.
		type = getIntent().getStringExtra("type");
		if("0".equals(type)) {
			setTitle("身份证");
		}else {
			setTitle("营业执照");
		}
		initView();
		initPhotoPath();
		setData();
	}
	
	private void setData() {
		if("0".equals(type)) {//身份证
			// Prefills the number and images that saveResult stored after an earlier successful
			// upload. Empty paths load nothing.
			mIdCard.setText(pre.getString("shenfenzhen_number", ""));
			String photo = pre.getString("shenfenzhen_photo", "");
			if(!TextUtils.isEmpty(photo)) {
				ImageLoader.getInstance().displayImage("https://market.example/"+photo, img_crop);
			}
			String photo_fan = pre.getString("shenfenzhen_photo_back", "");
			if(!TextUtils.isEmpty(photo_fan)) {
				ImageLoader.getInstance().displayImage("https://market.example/"+photo_fan, img_crop2);
			}
		}else {
			mIdCard.setText(pre.getString("yingyezhizhao_number", ""));
			String photo = pre.getString("yingye_photo", "");
			if(!TextUtils.isEmpty(photo)) {
				ImageLoader.getInstance().displayImage("https://market.example/"+photo, img_crop);
			}
		}
	}

	private void initPhotoPath() {
		// Fixes the crop output files. ID cards get two, so the front and back crops do not
		// overwrite each other, and licences get one. Only the licence path changes when external
		// storage is not mounted.
		if (hasSdcard()) {
			if("0".equals(type)) {//身份证
				imageUri = Uri.fromFile(new File(Environment
						.getExternalStorageDirectory(), "tempshenfen.jpg"));
				imageUri2 = Uri.fromFile(new File(Environment
						.getExternalStorageDirectory(), "tempshenfen2.jpg"));
			}else {
				imageUri = Uri.fromFile(new File(Environment
						.getExternalStorageDirectory(), "temp.jpg"));
			}
		}else {
			if("0".equals(type)) {//身份证
				imageUri = Uri.fromFile(new File(Environment
						.getExternalStorageDirectory(), "tempshenfen.jpg"));
				imageUri2 = Uri.fromFile(new File(Environment
						.getExternalStorageDirectory(), "tempshenfen2.jpg"));
			}else {
				imageUri = Uri.fromFile(new File(Environment
						.getRootDirectory(), "temp.jpg"));
			}

		}
	}

	private void initView() {
		mIdCard = (EditText) findViewById(R.id.id_shenfenzhen);
		img_crop = (ImageView) findViewById(R.id.id_shenfenzhen_image);
		img_crop.setOnClickListener(this);
		img_crop2 = (ImageView) findViewById(R.id.id_shenfenzhen_image_bg);
		img_crop2.setOnClickListener(this);
		mCommit = (Button) findViewById(R.id.id_commit);
		mCommit.setOnClickListener(this);
		mType = (TextView) findViewById(R.id.id_type);
		mTip = (TextView) findViewById(R.id.id_tip);
		// Licence mode hides the back image. An invisible view receives no clicks, so slot 2
		// cannot be chosen.
		if("1".equals(type)) {//营业执照
			mType.setText("填写营业执照号码");
			mTip.setText("上传营业执照文件");
			img_crop2.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_shenfenzhen_image://身份证正面
			// The slot must be set before the dialog opens, because the crop that follows writes
			// to the file chosen by it.
			mCurrentImagePosition = 1;
			showDialog();
			break;
		case R.id.id_shenfenzhen_image_bg://身份证反面
			mCurrentImagePosition = 2;
			showDialog();
			break;
		case R.id.id_commit:
			// Submit checks run in order and stop at the first failure with a toast: the number,
			// the front preview, the front upload image, and for ID cards the back image.
			if(TextUtils.isEmpty(mIdCard.getText().toString())) {
				Toast.makeText(this, "号码不能为空!", Toast.LENGTH_SHORT).show();
				return;
			}
			if(img_crop.getDrawable()==null) {
				Toast.makeText(this, "图片不能为空!", Toast.LENGTH_SHORT).show();
				return;
			}
			// This checks that a photo was cropped on this screen (a crop file left from an earlier
			// visit sets no bitmap) and that the cropped file on disk still decodes.
			if(mBitmap==null||decodeUriAsBitmap(imageUri, 1)==null) {
				toast("图片不能为空");
				return;
			}
			if("0".equals(type)) {
				if(mBitmap2==null||decodeUriAsBitmap(imageUri2, 1)==null) {
					toast("身份证需要正反两面");
					return;
				}
			}
			
			sendPictrueToService();
			break;
		default:
			break;
		}
	}

	private void sendPictrueToService() {
		// Only the token and the number go in here. The photo fields are added from the bitmaps in
		// the task's doInBackground.
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", pre.getString("pref_token", ""));
		map.put("haoma", mIdCard.getText().toString());
		ProgressDialog dialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		dialog.setMessage("正在上传数据...");
		GetStrAsyncTask task = new GetStrAsyncTask(dialog);
		String url = "?action=user&control=usershenfen";
		if("1".equals(type)) {
			url = "?action=user&control=useryingye";
		}
		// Two parameters send the task down its POST branch. Each upload runs on a newly created
		// cached thread pool.
		task.executeOnExecutor(Executors.newCachedThreadPool(), "https://market.example/api/"+url, map);
	}

	private void showDialog() {
		new AlertDialog.Builder(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT)
				.setTitle("选择上传图片")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 opens the gallery picker and 1 the camera, matching the order of
						// items.
						switch (which) {
						case 0:
							Intent intentFromGallery = new Intent();
							intentFromGallery.setType("image/*"); // 设置文件类型
							intentFromGallery
									.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(intentFromGallery,
									IMAGE_REQUEST_CODE);
							break;
						case 1:
							Intent intentFromCapture = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// 判断存储卡是否可以用，可用进行存储
							if (hasSdcard()) {
								// The camera writes the full photo to IMAGE_FILE_NAME, the same
								// file that the camera result branch reads back.
								intentFromCapture.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(Environment
												.getExternalStorageDirectory(),
												IMAGE_FILE_NAME)));
							}

							startActivityForResult(intentFromCapture,
									CAMERA_REQUEST_CODE);
							break;
						default:
							break;
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker, camera or crop screen leaves the images untouched.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				Uri uri = data.getData();
				startPhotoZoom(uri);
				break;
			case CAMERA_REQUEST_CODE:
				if (hasSdcard()) {
					File tempFile = new File(
							Environment.getExternalStorageDirectory(),
							IMAGE_FILE_NAME);
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
				}

				break;
			case RESULT_REQUEST_CODE:
				// The crop wrote its output to imageUri or imageUri2 (return-data is false), so
				// the file is read back twice. The copy loaded with width argument 200 is shown as
				// a preview, and the one loaded with 800 is kept for upload.
				if(mCurrentImagePosition==1&&imageUri!=null) {//身份证正面
					Bitmap bitmap = AppUtil.getScaleWithWidth(this, imageUri, 200);
					img_crop.setImageBitmap(bitmap);
					mBitmap = AppUtil.getScaleWithWidth(this, imageUri, 800);
				}else if(mCurrentImagePosition==2&&imageUri2!=null) {
					Bitmap bitmap = AppUtil.getScaleWithWidth(this, imageUri2, 200);
					img_crop2.setImageBitmap(bitmap);
					mBitmap2 = AppUtil.getScaleWithWidth(this, imageUri2, 800);
				}
				break;
			default:
				break;

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 
	 * 调用系统的裁剪
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		if (uri == null) {
			Log.i("tag", "The uri is not exist.");
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		// From API 19 the uri is resolved to a file path through Util.getPath and passed to the
		// crop screen as a file uri. Older versions pass it unchanged.
		if(Build.VERSION.SDK_INT>=19) {
			String url = Util.getPath(this, uri);
			intent.setDataAndType(Uri.fromFile(new File(url)), "image/*");
		}else {
			intent.setDataAndType(uri, "image/*");
		}
		// 设置裁剪
		intent.putExtra("crop", "true").putExtra("return-data", false)
		 .putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
		 .putExtra("noFaceDetection", true);
		if(mCurrentImagePosition==1) {//身份证正面
			intent.putExtra("output", imageUri);
		}else if(mCurrentImagePosition==2) {//身份证反面
			intent.putExtra("output", imageUri2);
		}
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * 
	 * 保存裁剪之后的图片数据
	 * 
	 * @param data
	 */
	private void setImageToView(Intent data) {
		// Reads a bitmap returned inline under "data" and shows it in the front image. Nothing is
		// shown when the intent has no extras.
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			Log.i("Debug", photo.getHeight()+"");
			
			img_crop.setImageBitmap(photo);
		}
	}

	/**
	 * 检查设备是否存在SDCard的工具方法
	 */
	private boolean hasSdcard() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 有存储的SDCard
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void complete(String result) {
		// An empty reply shows a failure toast. The task returns one when its parameter count is
		// neither 1 nor 2.
		if(TextUtils.isEmpty(result)) {
			Toast.makeText(this, "提交数据失败!", Toast.LENGTH_SHORT).show();
		}else {
			try {
				JSONObject obj = new JSONObject(result);
				String code = obj.getString("returns");
				// returns "0" shows the server's message and keeps the screen open. "1" hands the
				// number back to the caller, stores the reply and closes. Any other code does
				// nothing.
				if("0".equals(code)) {
					Toast.makeText(this, obj.getString("message"), Toast.LENGTH_SHORT).show();
				}else if("1".equals(code)) {
					Toast.makeText(this, "提交成功!", Toast.LENGTH_SHORT).show();
					Intent data = new Intent();
					data.putExtra("number", mIdCard.getText().toString());
					setResult(RESULT_OK, data);
					saveResult(obj);
					finish();
				}
			} catch (JSONException e) {
				// A reply that is not JSON, or lacks returns, is only logged, with no toast.
				e.printStackTrace();
			}
			
		}
	}

	private void saveResult(JSONObject obj) {
		// The keys written here are the ones setData reads on the next visit. The licence photo
		// path comes from the reply's message field.
		if("0".equals(type)) {//保存身份证
			pre.edit().putString("shenfenzhen_number", Util.getJsonStr(obj, "haoma"))
			.putString("shenfenzhen_photo", Util.getJsonStr(obj, "shenfenphoto"))
			.putString("shenfenzhen_photo_back", Util.getJsonStr(obj, "shenfenphoto_fan")).commit();
		}else {//保存营业执照
			pre.edit().putString("yingyezhizhao_number", Util.getJsonStr(obj, "haoma"))
			.putString("yingye_photo", Util.getJsonStr(obj, "message")).commit();
		}

	}

	/**
	 * Deletes the crop output file behind imageUri, and a file named IMAGE_FILE_NAME under the
	 * system root directory, if they exist.
	 */
	private void clear() {
		File file = new File(imageUri.getPath());
		if (file.exists())
			file.delete();

		file = new File(Environment.getRootDirectory(),
				IMAGE_FILE_NAME);
		if (file.exists())
			file.delete();
	}
	
	/**
	 * 根据Uri获取bitmap
	 * @param uri
	 * @param scale
	 * @return
	 */
	private Bitmap decodeUriAsBitmap(Uri uri, int scale) {
		// inSampleSize 1 decodes at full size, and RGB_565 uses two bytes a pixel. A missing file
		// yields null, which the submit check treats as no image.
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = scale;
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			bitmap = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(uri), null, opts);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mBitmap!=null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	/**
	 * Runs the request off the UI thread. It shows the dialog before, dismisses it after, then
	 * passes the reply to complete on the UI thread.
	 */
	public class GetStrAsyncTask extends AsyncTask<Object, Void, String> {

		private Dialog dialog = null;

		public GetStrAsyncTask() {

		}

		public GetStrAsyncTask(AlertDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		protected void onPreExecute() {
			// 展示Dialog
			if (dialog != null) {
				dialog.show();
			}
		}

		@Override
		protected String doInBackground(Object... params) {
			String rep = "";
			// One parameter issues a GET to that url, and two issue a POST to the url with the
			// map's entries as name-value pairs. Any other count returns an empty string.
			if (params != null && params.length == 1) {
				rep = GetDataFromHttp.doGet((String) params[0]);// 返回请求结果
			} else if (params != null && params.length == 2) {
				Map<String, String> map = (Map<String, String>) params[1];
				// Photos are encoded with Util.sendBitmap from the activity's bitmaps, as photo
				// and, for ID cards, photo1. The map is a HashMap, so field order is not fixed.
				map.put("photo", Util.sendBitmap(mBitmap));
				if("0".equals(type)) {//身份证
					map.put("photo1", Util.sendBitmap(mBitmap2));
				}
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				for (Map.Entry<String, String> entry : map.entrySet()) {
					pairs.add(new BasicNameValuePair(entry.getKey(), entry
							.getValue()));
					Log.e("debug", entry.getKey()+"");
				}
				rep = GetDataFromHttp.doPost((String) params[0], pairs);// 返回请求结果
			}
			return rep;
		}

		@Override
		protected void onPostExecute(String result) {
			// 销毁Dialog
			if (dialog != null) {
				dialog.dismiss();
			}
			complete(result);
		}

	}

}
