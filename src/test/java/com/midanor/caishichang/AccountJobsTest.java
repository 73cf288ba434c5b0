/*
 * Robolectric tests that drive the account screens the way a user reaches them, from the me tab of
 * MainActivity, against the MarketServer from StandIn.server(). They check the results in toasts,
 * views, the app's SharedPreferences and the replies to direct StandIn.post calls on the user API.
 * The helpers chain screens by reading the next started intent from the shadow activity and
 * building the target screen with that intent. clickFor resets toasts before each click and waits
 * for one exact text, so every step only sees its own message.
 */
package com.midanor.caishichang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.midanor.caishichang.activity.MainActivity;
import com.midanor.caishichang.fragment.PersonInfoFragment;
import com.midanor.caishichang.utils.PrefUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.qq.QQ;
import kankan.wheel.widget.WheelView;
import marketserver.MarketServer;

/** The account jobs J5-J11, each started where the app starts it: the me tab of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * Base URL of the user API; each call appends its control name, such as code, add or login.
	 */
	private static final String API = "http://market.example/api/?action=user&control=";

	private static SharedPreferences prefs() {
		// Opens the preference file PrefUtils uses, in private mode 0, so tests can read what the
		// screens saved.
		return RuntimeEnvironment.getApplication().getSharedPreferences(PrefUtils.PREF_FILE_NAME, 0);
	}

	/** Clicks the me tab's entry and returns the screen it starts, built with that very intent. */
	private static <T extends Activity> T fromMeTab(MainActivity main, int entry, Class<T> screen) {
		main.findViewById(R.id.tab_4).performClick();
		// Idling the main looper lets the tab switch finish before the entry is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(entry).performClick();
		return next(main, screen);
	}

	private static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails the test if the next screen started is not the expected class.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// setup runs create, start, post-create, resume and visible, so the screen is ready for
		// clicks.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Clicks and waits for the toast the click leads to. */
	private static void clickFor(View v, String toast) {
		// Resetting first stops an identical toast from an earlier step from satisfying the wait.
		ShadowToast.reset();
		v.performClick();
		StandIn.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void register(MarketServer server, String tel, String name, String password) throws Exception {
		// Requests a code first so the server records one for the phone, then registers with that
		// recorded code.
		StandIn.post(API + "code", "tel", tel);
		StandIn.post(API + "add", "name", name, "tel", tel, "password", password, "code", server.lastSmsCode(tel),
				"protocol", "6");
	}

	private static String login(String name, String password) throws Exception {
		// The returns field is "1" for an accepted login and "0" for a refused one, as the tests
		// assert.
		return StandIn.post(API + "login", "name", name, "password", password).getString("returns");
	}

	@Test
	public void registerFromTheMeTabWithTheSmsCode() throws Exception {
		MarketServer server = StandIn.server();
		RegisterActivity reg = fromMeTab(StandIn.mainActivity(), R.id.id_user_register, RegisterActivity.class);
		// Opens the agreement page and checks that its title loads.
		reg.findViewById(R.id.id_tv_xieyi).performClick();
		ShowWebContentActivity xieyi = next(reg, ShowWebContentActivity.class);
		StandIn.waitFor(() -> "用户注册协议".equals(text(xieyi.getWindow().getDecorView(), R.id.tv_title)));

		type(reg, R.id.id_phone_number, "13800000001");
		clickFor(reg.findViewById(R.id.id_send_code), "验证码已发送,请耐心等待短信");
		// One simulated second takes the countdown to 119秒, with the button still disabled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("119秒", text(reg.getWindow().getDecorView(), R.id.id_send_code));
		assertFalse(reg.findViewById(R.id.id_send_code).isEnabled());
		type(reg, R.id.id_nickname, "小菜");
		type(reg, R.id.id_password, "secret1");
		type(reg, R.id.id_code, server.lastSmsCode("13800000001"));
		clickFor(reg.findViewById(R.id.id_btn_register), "注册成功!");
		// The register call must reach the server over TLS.
		assertTrue(server.lastCallOverTls("user", "add"));
		assertTrue(reg.isFinishing());
		// A direct API login by nickname confirms the account exists with the typed password.
		assertEquals("1", login("小菜", "secret1"));
	}

	@Test
	public void registerRefusesBadFieldsItselfAndShowsTheServersRefusals() throws Exception {
		MarketServer server = StandIn.server();
		// An account already on 13800000002 lets the duplicate-phone refusal be checked later.
		register(server, "13800000002", "老王", "secret2");
		RegisterActivity reg = fromMeTab(StandIn.mainActivity(), R.id.id_user_register, RegisterActivity.class);
		// Resetting lets the assertNull checks see only dialogs opened in this test.
		ShadowDialog.reset();
		type(reg, R.id.id_phone_number, "1380000");
		// A seven-digit phone is refused before any code is sent, and the send button stays
		// enabled.
		clickFor(reg.findViewById(R.id.id_send_code), "手机号有误!");
		assertTrue(reg.findViewById(R.id.id_send_code).isEnabled());
		// Each row is nickname, phone, password, code and expected toast. Every row breaks one
		// local rule, and no dialog opens for any of them. The ten-digit phone tests the length
		// rule, and 12345 tests the six-character minimum.
		String[][] cases = { { "", "13800000003", "secret3", "1", "昵称不能为空!" },
				{ "小李", "", "secret3", "1", "手机号不能为空!" }, { "小李", "13800000003", "", "1", "密码不能为空!" },
				{ "小李", "13800000003", "secret3", "", "验证码不能为空!" }, { "小李", "1380000000", "secret3", "1", "用户手机号有误!" },
				{ "小李", "13800000003", "12345", "1", "密码不能少于6位!" } };
		for (String[] c : cases) {
			type(reg, R.id.id_nickname, c[0]);
			type(reg, R.id.id_phone_number, c[1]);
			type(reg, R.id.id_password, c[2]);
			type(reg, R.id.id_code, c[3]);
			clickFor(reg.findViewById(R.id.id_btn_register), c[4]);
			assertNull(ShadowDialog.getLatestDialog());
		}
		type(reg, R.id.id_code, "1");
		((android.widget.CheckBox) reg.findViewById(R.id.id_agree)).setChecked(false);
		clickFor(reg.findViewById(R.id.id_btn_register), "同意协议才可注册!");
		assertNull(ShadowDialog.getLatestDialog());

		((android.widget.CheckBox) reg.findViewById(R.id.id_agree)).setChecked(true);
		StandIn.post(API + "code", "tel", "13800000003");
		// Asks for a fresh code for 13800000003, then types whichever of 000000 and 111111 differs
		// from it, so the typed code never matches.
		type(reg, R.id.id_code, "000000".equals(server.lastSmsCode("13800000003")) ? "111111" : "000000");
		type(reg, R.id.id_password, "secret3");
		clickFor(reg.findViewById(R.id.id_btn_register), "验证码错误");
		// Switching to the already registered phone gets the server's duplicate-phone refusal.
		type(reg, R.id.id_phone_number, "13800000002");
		clickFor(reg.findViewById(R.id.id_btn_register), "该手机号已注册");
		// None of the refused attempts created the account, so logging in on 13800000003 fails.
		assertEquals("0", login("13800000003", "secret3"));
	}

	@Test
	public void loginWithNicknameSavesTheUserAndTheMeTabShowsIt() throws Exception {
		MarketServer server = StandIn.server();
		register(server, "13800000011", "阿明", "secret11");
		// Keeps its own controller so the main screen can be paused and resumed later to refresh
		// the me tab.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		LoginActivity login = fromMeTab(main.get(), R.id.id_user_login, LoginActivity.class);
		// The phone field also accepts a nickname.
		type(login, R.id.id_photo_number, "阿明");
		type(login, R.id.id_password, "wrong11");
		clickFor(login.findViewById(R.id.id_login), "密码错误");
		type(login, R.id.id_password, "secret11");
		clickFor(login.findViewById(R.id.id_login), "登录成功!");
		assertTrue(server.lastCallOverTls("user", "login"));
		assertTrue(login.isFinishing());
		// A successful login saves the name, phone and a non-empty token.
		assertEquals("阿明", prefs().getString("pref_user_name", ""));
		assertEquals("13800000011", prefs().getString("tel", ""));
		assertFalse(prefs().getString("pref_token", "").isEmpty());

		// Pausing and resuming makes the me tab reload with the saved login.
		main.pause().resume();
		View me = main.get().getWindow().getDecorView();
		// Logged in, the me tab shows the grade and the head container, hides user_container, and
		// id_coin and id_daifukuan read 0.
		StandIn.waitFor(() -> "普通会员".equals(text(me, R.id.id_grade)));
		assertEquals(View.VISIBLE, me.findViewById(R.id.id_head_container).getVisibility());
		assertEquals(View.INVISIBLE, me.findViewById(R.id.user_container).getVisibility());
		assertEquals("0", text(me, R.id.id_coin));
		assertEquals("0", text(me, R.id.id_daifukuan));
	}

	@Test
	public void thirdPartyLoginBindsANewUserThenLogsStraightIn() throws Exception {
		MarketServer server = StandIn.server();
		MainActivity main = StandIn.mainActivity();
		LoginActivity login = fromMeTab(main, R.id.id_user_login, LoginActivity.class);
		// Before the QQ platform is given an identity, the click ends in the authorisation-failed
		// toast.
		clickFor(login.findViewById(R.id.id_qq), "找不到应用或应用版本过低，授权失败!");
		// From here on the QQ platform has an identity, which the finally block withdraws by
		// passing null so later tests start without one.
		Platform.giveIdentity(QQ.NAME, "qq-openid-7");
		try {
			login.findViewById(R.id.id_qq).performClick();
			// A QQ user the server does not know closes the login screen and is sent to
			// PerfectInfoActivity to bind a phone.
			StandIn.waitFor(login::isFinishing);
			PerfectInfoActivity perfect = next(login, PerfectInfoActivity.class);
			type(perfect, R.id.id_nickname, "企鹅");
			type(perfect, R.id.id_phone_number, "13800000021");
			clickFor(perfect.findViewById(R.id.id_send_code), "验证码已发送,请耐心等待短信");
			type(perfect, R.id.id_code, server.lastSmsCode("13800000021"));
			clickFor(perfect.findViewById(R.id.id_btn_bind), "登录成功!");
			// Binding goes through the addother call over TLS.
			assertTrue(server.lastCallOverTls("user", "addother"));
			assertEquals("企鹅", prefs().getString("pref_user_name", ""));
			String token = prefs().getString("pref_token", "");
			assertFalse(token.isEmpty());

			// With the preferences cleared, a second QQ login must reach the same account,
			// bringing back the same token and phone without binding again.
			prefs().edit().clear().commit();
			LoginActivity again = fromMeTab(main, R.id.id_user_login, LoginActivity.class);
			clickFor(again.findViewById(R.id.id_qq), "登录成功!");
			assertEquals(token, prefs().getString("pref_token", ""));
			assertEquals("13800000021", prefs().getString("tel", ""));
		} finally {
			Platform.giveIdentity(QQ.NAME, null);
		}
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
		MarketServer server = StandIn.server();
		register(server, "13800000031", "小周", "oldpass");
		LoginActivity login = fromMeTab(StandIn.mainActivity(), R.id.id_user_login, LoginActivity.class);
		login.findViewById(R.id.id_forget_password).performClick();
		ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
		type(forget, R.id.id_phone_number, "13800000031");
		clickFor(forget.findViewById(R.id.id_send_code), "验证码已发送,请耐心等待短信");
		type(forget, R.id.id_new_password, "newpass");
		type(forget, R.id.id_code, server.lastSmsCode("13800000031"));
		clickFor(forget.findViewById(R.id.id_commit), "修改密码成功!");
		assertTrue(server.lastCallOverTls("user", "xgmm"));
		assertTrue(forget.isFinishing());
		// After the reset, only the new password is accepted.
		assertEquals("1", login("13800000031", "newpass"));
		assertEquals("0", login("13800000031", "oldpass"));
	}

	/** The member centre from the me tab, with an account logged in. */
	private static HuiYuanCenterActivity memberCentre(String tel, String name, String password) throws Exception {
		// Stores a logged-in account through StandIn before opening the centre, then idles so its
		// fragments are attached.
		StandIn.loggedIn(RuntimeEnvironment.getApplication(), tel, name, password);
		HuiYuanCenterActivity centre = fromMeTab(StandIn.mainActivity(), R.id.id_huiyuan_center,
				HuiYuanCenterActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		return centre;
	}

	private static View page(HuiYuanCenterActivity centre, String tag) {
		// The centre's fragments are found by tag, person or shanjia.
		return centre.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	private static View merchantPage(HuiYuanCenterActivity centre) {
		centre.findViewById(R.id.id_btn_shanjia_info).performClick();
		// Idling lets the switch to the shanjia fragment complete before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		return page(centre, "shanjia");
	}

	@Test
	public void bindANewPhoneWithTheSmsCodeAndThePassword() throws Exception {
		MarketServer server = StandIn.server();
		HuiYuanCenterActivity centre = memberCentre("13800000041", "小林", "secret41");
		View person = page(centre, "person");
		person.findViewById(R.id.id_change_contant).performClick();
		// The phone change is started for a result, which is handed back by hand below.
		Intent bind = shadowOf(centre).getNextStartedActivityForResult().intent;
		BindContantActivity b = Robolectric.buildActivity(BindContantActivity.class, bind).setup().get();
		assertEquals("13800000041", text(b.getWindow().getDecorView(), R.id.tv_old_contant));
		clickFor(b.findViewById(R.id.btn_send), "验证码已发送,请耐心等待短信");
		type(b, R.id.ev_new_contant, "13900000041");
		// The code typed is the one sent to the old phone, 13800000041.
		type(b, R.id.ev_code, server.lastSmsCode("13800000041"));
		type(b, R.id.ev_password, "secret41");
		clickFor(b.findViewById(R.id.id_commit), "修改绑定手机号码成功");
		assertTrue(server.lastCallOverTls("user", "bangdingphone"));
		assertEquals("13900000041", prefs().getString("tel", ""));
		// Passing the result back to the centre updates the phone shown on the person page.
		shadowOf(centre).receiveResult(bind, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
		assertEquals("13900000041", text(person, R.id.id_change_contant));
		assertEquals("1", login("13900000041", "secret41"));
	}

	/** Picks the middle province, turns the city wheel to its first city (长沙市) and hands the result back. */
	private static Intent pickAddress(FragmentActivity host, View entry, String detail) {
		entry.performClick();
		Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
		ChangeAddressActivity c = Robolectric.buildActivity(ChangeAddressActivity.class, intent).setup().get();
		WheelView province = (WheelView) c.mFrameLayout.findViewById(R.id.id_province);
		// Waits for the province wheel to move off its first item before opening the picker.
		StandIn.waitFor(() -> province.getCurrentItem() > 0);
		c.findViewById(R.id.id_tv_select).performClick();
		((WheelView) c.mFrameLayout.findViewById(R.id.id_city)).setCurrentItem(0);
		// Confirming applies the wheels; the detail address is typed next, and OK sets the result.
		c.mFrameLayout.findViewById(R.id.btn_confirm).performClick();
		type(c, R.id.id_xianxi_address, detail);
		c.findViewById(R.id.id_btn_ok).performClick();
		Intent result = shadowOf(c).getResultIntent();
		// The result goes back to the host and is also returned, so tests can read its extras.
		shadowOf(host).receiveResult(intent, shadowOf(c).getResultCode(), result);
		return result;
	}

	@Test
	public void personalInfoSetsTheBirthdayOnceAndTheAddressAndRefusesAWrongOldPassword() throws Exception {
		MarketServer server = StandIn.server();
		HuiYuanCenterActivity centre = memberCentre("13800000051", "小陈", "secret51");
		View person = page(centre, "person");
		assertEquals("小陈", text(person, R.id.id_nickname));
		assertEquals("13800000051", text(person, R.id.id_change_contant));

		PersonInfoFragment info = (PersonInfoFragment) centre.getSupportFragmentManager().findFragmentByTag("person");
		person.findViewById(R.id.id_change_birthday).performClick();
		assertEquals(View.VISIBLE, info.mFrameLayout.getVisibility());
		WheelView year = (WheelView) info.mFrameLayout.findViewById(R.id.id_year);
		// Turning the year wheel to item 30 immediately updates the birthday text to 1990-07-15.
		year.setCurrentItem(30);
		assertEquals("1990-07-15", text(person, R.id.id_change_birthday));
		Intent address = pickAddress(centre, person.findViewById(R.id.id_change_address), "幸福路8号");
		assertTrue(text(person, R.id.id_change_address).endsWith("幸福路8号"));

		person.findViewById(R.id.id_commit).performClick();
		// Commit first asks for confirmation, and the dialog's positive button sends the data.
		AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
		clickFor(tip.getButton(DialogInterface.BUTTON_POSITIVE), "提交成功!");
		assertEquals("1990-07-15", prefs().getString("srtime", ""));
		assertEquals("幸福路8号", prefs().getString("address_us", ""));
		// The province stored must match the id in the picker's result extra, and the area must be
		// 1013.
		assertEquals(String.valueOf(address.getIntExtra("ProvinceDatasId", -1)), prefs().getString("province_us", ""));
		assertEquals("1013", prefs().getString("area_us", ""));
		assertEquals("13800000051", prefs().getString("tel", ""));
		// A fresh login reply shows that the server stored the birthday and address too.
		JSONObject user = StandIn.post(API + "login", "name", "小陈", "password", "secret51");
		assertEquals("1990-07-15", user.getString("srtime"));
		assertEquals("幸福路8号", user.getString("address_us"));
		// Back closes the picker overlay; a second tap on the birthday then leaves it hidden, so
		// the birthday is set only once.
		centre.onBackPressed();
		person.findViewById(R.id.id_change_birthday).performClick();
		assertEquals(View.INVISIBLE, info.mFrameLayout.getVisibility());

		person.findViewById(R.id.id_change_password).performClick();
		Dialog pw = ShadowDialog.getLatestDialog();
		((EditText) pw.findViewById(R.id.id_old_password_edit)).setText("wrong51");
		((EditText) pw.findViewById(R.id.id_new_password_edit)).setText("newpass51");
		// The server refuses the wrong old password through the mima call, and the original
		// password still logs in.
		clickFor(pw.findViewById(R.id.id_dialog_btn_ok), "原密码错误");
		assertTrue(server.lastCallOverTls("user", "mima"));
		assertEquals("1", login("小陈", "secret51"));
	}

	private static void fillIn(View page, int id, String value) {
		// Each merchant field opens an edit dialog; the value is typed there and confirmed.
		page.findViewById(id).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.id_dialog_edit)).setText(value);
		d.findViewById(R.id.id_dialog_btn_ok).performClick();
	}

	/**
	 * Picks a photo from the gallery for one image view and crops it, as the picker and crop apps do;
	 * a crop that fails writes no file.
	 */
	private static void pickPhoto(AddShenFenZhenActivity a, int image, boolean decodable) throws Exception {
		a.findViewById(image).performClick();
		// Picks the first entry of the photo source list.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		// The gallery result is a file Uri, after which the screen starts a crop whose output
		// extra names the file to write.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/DCIM/id.jpg")));
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		File out = new File(((Uri) crop.getParcelableExtra("output")).getPath());
		out.getParentFile().mkdirs();
		// A successful crop writes a small JPEG there, while a failed one deletes any file at that
		// path, so a stale file cannot be picked up.
		if (decodable) {
			try (FileOutputStream o = new FileOutputStream(out)) {
				Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
			}
		} else {
			out.delete();
		}
		// The crop result carries no data, and the screen reads the output file instead.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
	}

	private static void upload(HuiYuanCenterActivity centre, View entry, String number, int... images) throws Exception {
		// Picks each listed image in turn, submits, and passes the result back so the merchant
		// page shows the number.
		entry.performClick();
		Intent intent = shadowOf(centre).getNextStartedActivityForResult().intent;
		AddShenFenZhenActivity a = Robolectric.buildActivity(AddShenFenZhenActivity.class, intent).setup().get();
		type(a, R.id.id_shenfenzhen, number);
		for (int image : images) {
			pickPhoto(a, image, true);
		}
		clickFor(a.findViewById(R.id.id_commit), "提交成功!");
		shadowOf(centre).receiveResult(intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
	}

	@Test
	public void merchantApplicationWithIdCardAndLicenceIsSubmittedAndShowsItsState() throws Exception {
		MarketServer server = StandIn.server();
		HuiYuanCenterActivity centre = memberCentre("13800000061", "小赵", "secret61");
		View shop = merchantPage(centre);
		// Page one shows before applying and page two after.
		assertEquals(View.VISIBLE, shop.findViewById(R.id.id_page_one).getVisibility());
		shop.findViewById(R.id.id_apply_for_shanjia).performClick();
		assertEquals(View.VISIBLE, shop.findViewById(R.id.id_pager_two).getVisibility());
		fillIn(shop, R.id.id_company_name, "赵记菜行");
		fillIn(shop, R.id.id_kahao, "6222000011112222");
		fillIn(shop, R.id.id_fa_ren_dai_biao, "赵一");
		fillIn(shop, R.id.id_phone, "13800000061");
		fillIn(shop, R.id.id_qq, "123456");
		upload(centre, shop.findViewById(R.id.id_shenfenzhen), "110101199001011234", R.id.id_shenfenzhen_image,
				R.id.id_shenfenzhen_image_bg);
		assertEquals("身份证:110101199001011234", text(shop, R.id.id_shenfenzhen));
		upload(centre, shop.findViewById(R.id.id_add_lisence), "91110000123", R.id.id_shenfenzhen_image);
		assertEquals("营业执照:91110000123", text(shop, R.id.id_add_lisence));
		pickAddress(centre, shop.findViewById(R.id.id_chang_address), "菜场街1号");
		shop.findViewById(R.id.id_agree).performClick();

		// After submitting, the commit button reads 申请中, and the company name and shenhe value 2
		// are saved.
		clickFor(shop.findViewById(R.id.id_commit), "提交成功!");
		assertTrue(server.lastCallOverTls("user", "addshop"));
		StandIn.waitFor(() -> "申请中".equals(text(shop, R.id.id_commit)));
		assertEquals("赵记菜行", prefs().getString("company", ""));
		assertEquals("2", prefs().getString("shenhe", ""));

		// Reopening from the me tab shows the ID number saved by the app.
		View reopened = merchantPage(fromMeTab(StandIn.mainActivity(), R.id.id_huiyuan_center, HuiYuanCenterActivity.class));
		assertEquals("身份证:110101199001011234", text(reopened, R.id.id_shenfenzhen));

		// logged in on a new phone: the login reply alone fills the page
		JSONObject user = StandIn.post(API + "login", "name", "小赵", "password", "secret61");
		// The login reply holds upload/ paths for the photos, and saveUserInfo on cleared
		// preferences is enough to refill the page.
		assertTrue(user.getString("shenfenphoto").startsWith("upload/"));
		prefs().edit().clear().commit();
		PrefUtils.saveUserInfo(centre, user);
		assertEquals(user.getString("shenfenphoto"), prefs().getString("shenfenzhen_photo", ""));
		assertEquals(user.getString("yingyephoto"), prefs().getString("yingye_photo", ""));
		reopened = merchantPage(fromMeTab(StandIn.mainActivity(), R.id.id_huiyuan_center, HuiYuanCenterActivity.class));
		assertEquals("身份证:110101199001011234", text(reopened, R.id.id_shenfenzhen));
	}

	@Test
	public void idCardSidesNotCroppedOnTheScreenAreRefused() throws Exception {
		StandIn.server();
		HuiYuanCenterActivity centre = memberCentre("13800000062", "小钱", "secret62");
		View shop = merchantPage(centre);
		shop.findViewById(R.id.id_apply_for_shanjia).performClick();
		shop.findViewById(R.id.id_shenfenzhen).performClick();
		Intent intent = shadowOf(centre).getNextStartedActivityForResult().intent;
		AddShenFenZhenActivity a = Robolectric.buildActivity(AddShenFenZhenActivity.class, intent).setup().get();
		// On this visit the back side first fails to crop and then succeeds, and the screen closes
		// without submitting.
		pickPhoto(a, R.id.id_shenfenzhen_image_bg, false);
		pickPhoto(a, R.id.id_shenfenzhen_image_bg, true);
		a.finish();

		// back on the screen, only the front is cropped: the back's file is left from the visit before
		shop.findViewById(R.id.id_shenfenzhen).performClick();
		intent = shadowOf(centre).getNextStartedActivityForResult().intent;
		AddShenFenZhenActivity b = Robolectric.buildActivity(AddShenFenZhenActivity.class, intent).setup().get();
		type(b, R.id.id_shenfenzhen, "110101199001011235");
		pickPhoto(b, R.id.id_shenfenzhen_image, true);
		// Only the front was cropped on this visit, so the commit is refused even though a back
		// file exists.
		clickFor(b.findViewById(R.id.id_commit), "身份证需要正反两面");
	}

	@Test
	public void moreChecksTheVersionClearsTheCacheShowsPagesAndLogsOutKeepingThePhone() throws Exception {
		MarketServer server = StandIn.server();
		StandIn.loggedIn(RuntimeEnvironment.getApplication(), "13800000071", "小吴", "secret71");
		MainActivity main = StandIn.mainActivity();
		MoreActivity more = fromMeTab(main, R.id.id_more, MoreActivity.class);
		// Waits for the screen's version field to become 1 before checking for updates.
		StandIn.waitFor(() -> more.version == 1);
		clickFor(more.findViewById(R.id.id_check), "您已经是最新版本");
		assertTrue(server.lastCallOverTls("system", "list"));

		// Puts a file in the image loader's disk cache so that clearing has something to delete.
		File cache = ImageLoader.getInstance().getDiskCache().getDirectory();
		cache.mkdirs();
		new FileOutputStream(new File(cache, "picture")).close();
		more.findViewById(R.id.id_chace).performClick();
		AlertDialog clear = (AlertDialog) ShadowDialog.getLatestDialog();
		clickFor(clear.getButton(DialogInterface.BUTTON_POSITIVE), "清除缓存成功!");
		// After clearing, the cache directory is empty and the size reads 0.0 M.
		assertEquals(0, cache.listFiles().length);
		assertEquals("0.0 M", text(more.getWindow().getDecorView(), R.id.buffer_size));

		int[] entries = { R.id.id_aboutus, R.id.id_contant };
		String[] titles = { "关于我们", "联系我们" };
		// Each info page must load its own title, fetched through the pweb content call.
		for (int k = 0; k < entries.length; k++) {
			more.findViewById(entries[k]).performClick();
			ShowWebContentActivity page = next(more, ShowWebContentActivity.class);
			String title = titles[k];
			StandIn.waitFor(() -> title.equals(text(page.getWindow().getDecorView(), R.id.tv_title)));
		}
		assertTrue(server.lastCallOverTls("pweb", "content"));

		more.findViewById(R.id.id_sugesstion).performClick();
		SugesstionActivity s = next(more, SugesstionActivity.class);
		ShadowDialog.reset();
		// Empty content, and a contact that is neither a phone number nor an email address, are
		// refused locally without opening a dialog.
		clickFor(s.findViewById(R.id.id_commit), "内容不能为空");
		type(s, R.id.id_content, "希望多些蔬菜");
		type(s, R.id.id_phone_or_email, "abc");
		clickFor(s.findViewById(R.id.id_commit), "输入格式不对");
		assertNull(ShadowDialog.getLatestDialog());
		type(s, R.id.id_phone_or_email, "wu@example.com");
		clickFor(s.findViewById(R.id.id_commit), "感谢您的反馈!");
		assertTrue(server.lastCallOverTls("user", "fankui"));

		// Logging out finishes the screen and clears the token, but keeps the phone number in
		// preferences.
		more.findViewById(R.id.id_exit).performClick();
		assertTrue(more.isFinishing());
		assertEquals("", prefs().getString("pref_token", ""));
		assertEquals("13800000071", prefs().getString("tel", ""));

		// The service centre, opened as a second user, loads its phone, QQ and email from the
		// server.
		StandIn.loggedIn(RuntimeEnvironment.getApplication(), "13800000072", "小郑", "secret72");
		ServiceCenterActivity centre = fromMeTab(StandIn.mainActivity(), R.id.id_service_center,
				ServiceCenterActivity.class);
		View v = centre.getWindow().getDecorView();
		StandIn.waitFor(() -> "400-800-1234".equals(text(v, R.id.tv_phone)));
		assertEquals("80001234", text(v, R.id.tv_qq));
		assertEquals("service@market.example", text(v, R.id.tv_email));
	}
}
