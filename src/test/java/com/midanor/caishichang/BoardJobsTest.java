package com.midanor.caishichang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.midanor.caishichang.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class BoardJobsTest {

	@Test
	public void j35NoticeBoardPagesSearchesOpensPublishesAndWithdraws() throws Exception {
		StandIn.server();
		StandIn.loggedIn(RuntimeEnvironment.getApplication(), "13900003501", "board", "pass3501");
		MainActivity main = StandIn.mainActivity();
		PublicInformationActivity board = Robolectric.buildActivity(PublicInformationActivity.class,
				storefront(main, "{\"funName\":\"gonggao\"}", PublicInformationActivity.class)).setup().get();
		PullToRefreshListView pull = pull(board.mFragments.get(0), R.id.id_tongzhi_list);
		ListView notices = pull.getRefreshableView();
		StandIn.waitFor(() -> notices.getCount() == 12);
		assertEquals("市场春节营业通知", text(notices, 0, R.id.id_tv_title));
		notices.setSelection(11);
		shadowOf(Looper.getMainLooper()).idle();
		pull.onScrollStateChanged(notices, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		StandIn.waitFor(() -> notices.getCount() == 13);

		EditText search = (EditText) board.findViewById(R.id.et_key_search);
		search.setText("冷链");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		StandIn.waitFor(() -> notices.getCount() == 1);
		notices.performItemClick(null, 0, 0);
		ShowWebContentActivity page = Robolectric.buildActivity(ShowWebContentActivity.class,
				next(board, ShowWebContentActivity.class)).setup().get();
		StandIn.waitFor(() -> "冷链配送上线通知".equals(title(page)));

		board.findViewById(R.id.btn_right).performClick();
		publish(next(board, TeShuDinGouActivity.class), "收购冬笋", "长期收购冬笋，价格面议");
		board.findViewById(R.id.id_tv_self).performClick();
		PullToRefreshListView minePull = pull(board.mFragments.get(3), R.id.id_tongzhi_list);
		ListView mine = minePull.getRefreshableView();
		minePull.doPullRefreshing(true, 0);
		StandIn.waitFor(() -> mine.getCount() == 1);
		assertEquals("收购冬笋", text(mine, 0, R.id.title));
		assertEquals("未审核", text(mine, 0, R.id.check));
		mine.getAdapter().getView(0, null, mine).findViewById(R.id.remove).performClick();
		StandIn.waitFor(() -> "撤销成功!".equals(ShadowToast.getTextOfLatestToast()));
		StandIn.waitFor(() -> mine.getAdapter().getView(0, null, mine).findViewById(R.id.remove).getVisibility() == View.GONE);
	}

	@Test
	public void j35SpecialOrdersPublishAndRevoke() throws Exception {
		StandIn.server();
		StandIn.loggedIn(RuntimeEnvironment.getApplication(), "13900003502", "buyer", "pass3502");
		MainActivity main = StandIn.mainActivity();
		Intent start = storefront(main,
				"{\"funName\":\"productList\",\"data\":\"{\\\"name\\\":\\\"特殊订购\\\",\\\"teshu\\\":1}\"}",
				TeShuDinGouNewActivity.class);
		TeShuDinGouNewActivity orders = Robolectric.buildActivity(TeShuDinGouNewActivity.class, start).setup().get();
		ListView list = ((PullToRefreshListView) orders.findViewById(R.id.refreshview)).getRefreshableView();
		StandIn.waitFor(() -> list.getCount() == 12);

		orders.findViewById(R.id.fabu).performClick();
		Intent form = next(orders, TeShuDinGouActivity.class);
		Activity done = publish(form, "订购端午粽子100个", "端午前送到");
		shadowOf(orders).receiveResult(form, shadowOf(done).getResultCode(), null);
		StandIn.waitFor(() -> "订购端午粽子100个".equals(text(list, 0, R.id.title)));

		orders.findViewById(R.id.button22).performClick();
		StandIn.waitFor(() -> list.getCount() == 1);
		list.getAdapter().getView(0, null, list).findViewById(R.id.remove).performClick();
		StandIn.waitFor(() -> "撤销成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.remove).getVisibility());
		assertEquals(13, StandIn.post("http://market.example/api/?action=product&control=listdg", "pid", "1").getInt("num"));
	}

	/** The storefront page posts a message to the app through its JS bridge; returns what that starts. */
	private static Intent storefront(MainActivity main, String message, Class<?> screen) throws Exception {
		main.findViewById(R.id.tab_1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Object bridge = shadowOf((android.webkit.WebView) main.findViewById(R.id.webview)).getJavascriptInterface("ptsWebView");
		Method post = bridge.getClass().getMethod("postMessage", String.class);
		post.setAccessible(true);
		post.invoke(bridge, message);
		shadowOf(Looper.getMainLooper()).idle();
		return next(main, screen);
	}

	private static Intent next(Activity from, Class<?> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Fills the publish form and sends it; returns the form once it has closed. */
	private static Activity publish(Intent intent, String title, String content) {
		TeShuDinGouActivity form = Robolectric.buildActivity(TeShuDinGouActivity.class, intent).setup().get();
		((EditText) form.findViewById(R.id.id_fabu_name)).setText(title);
		((EditText) form.findViewById(R.id.id_fabu_content)).setText(content);
		form.findViewById(R.id.id_fabu_commit).performClick();
		StandIn.waitFor(form::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		return form;
	}

	private static PullToRefreshListView pull(Fragment fragment, int id) {
		return (PullToRefreshListView) fragment.getView().findViewById(id);
	}

	private static String text(ListView list, int position, int id) {
		if (list.getCount() <= position) {
			return null;
		}
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
	}
}
