/*
 * Posts a titled text entry to the server, either a special order or an announcement, chosen by
 * the "type" extra. onClick requires both fields to be non-empty, builds the form with the stored
 * login token and runs GetStrAsyncTask with a progress dialog. complete then receives the response
 * text. A reply whose "returns" field is "1" shows the server's message, or a default one, sets
 * RESULT_OK and closes the screen.
 */
package com.midanor.caishichang;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.midanor.caishichang.activity.BaseActivity;
import com.midanor.caishichang.utils.GetStrAsyncTask;
import com.midanor.caishichang.utils.PrefUtils;
import com.midanor.caishichang.utils.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布: type 1 特殊订购, type 2 公告
 */
public class TeShuDinGouActivity extends BaseActivity implements View.OnClickListener, GetStrAsyncTask.OnCompleteListener {

	private EditText mName, mContent;
	private Button mCommit;
	private int mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_te_shu_din_gou);
		// A missing extra gives 1, so only an explicit 2 selects announcements; any other value is
		// treated as a special order.
		mType = getIntent().getIntExtra("type", 1);
		setTitle(mType == 2 ? "发布公告" : "发布特殊订购");
		mName = (EditText) findViewById(R.id.id_fabu_name);
		mContent = (EditText) findViewById(R.id.id_fabu_content);
		mCommit = (Button) findViewById(R.id.id_fabu_commit);
		mCommit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_fabu_commit:
			String name = mName.getText().toString();
			String content = mContent.getText().toString();
			// Only emptiness is checked: TextUtils.isEmpty does not trim, so a title of spaces
			// passes.
			if (TextUtils.isEmpty(name)) {
				Util.showToast(this, "标题不能为空");
			} else if (TextUtils.isEmpty(content)) {
				Util.showToast(this, "内容不能为空");
			} else {
				Map<String, String> params = new HashMap<String, String>();
				// If no token is stored an empty one is sent and the request still goes out.
				params.put("token", pref.getString(PrefUtils.PREF_TOKEN, ""));
				params.put("name", name);
				params.put("content", content);
				ProgressDialog dialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
				dialog.setMessage("正在发布...");
				GetStrAsyncTask task = new GetStrAsyncTask(dialog);
				task.setOnCompleteListener(this);
				// Each submission creates a new cached thread pool for the task. The endpoint
				// follows the same rule as the title: 2 for announcements, anything else for
				// special orders.
				task.executeOnExecutor(Executors.newCachedThreadPool(), mType == 2
						? "https://market.example/api/?action=product&control=add_gg"
						: "https://market.example/api/?action=product&control=add_dg", params);
			}
			break;
		}
	}

	@Override
	public void complete(String result) {
		// The response is parsed only when checkIsOk accepts it.
		if (checkIsOk(result)) {
			try {
				JSONObject obj = new JSONObject(result);
				// Any other "returns" value leaves the screen open with nothing shown here, and a
				// JSON error is only printed.
				if ("1".equals(Util.getJsonStr(obj, "returns"))) {
					String message = Util.getJsonStr(obj, "message");
					toast(TextUtils.isEmpty(message) ? "发布成功" : message);
					setResult(RESULT_OK);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
