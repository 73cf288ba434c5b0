/*
 * Handles a click on an advert item. It reads the advert's key and url, turns the key into a
 * numeric code, and starts the screen that code selects. Depending on the code, the url value is
 * passed on as an id or opened as a link. The context is held weakly, so the listener does not
 * keep it alive.
 */
package com.midanor.caishichang.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.midanor.caishichang.CaiTaoCanDetailActivity;
import com.midanor.caishichang.ShowWebContentActivity;
import com.midanor.caishichang.activity.DangKouShopActivity;
import com.midanor.caishichang.activity.ProductDetailActivity;
import com.midanor.caishichang.activity.ShopDetailActivity;
import com.midanor.caishichang.data.AdvertBean;

import java.lang.ref.WeakReference;

public class AdvertClickListener implements View.OnClickListener {

	private AdvertBean itemBean;

	/**
	 * Each branch reads the context again with get(), which returns null once the context has been
	 * collected.
	 */
	private WeakReference<Context> wr;

	public AdvertClickListener( Context context,  AdvertBean bean) {
		wr = new WeakReference<Context>(context);
		itemBean = bean;
	}

	public void onClick(View v) {
		if (itemBean !=null) {
			Intent intent = new Intent();
			String advKey = itemBean.getAdvKey();
			String advertUrl = itemBean.getAdvUrl();
			// Both key and url must be non-empty; otherwise the click does nothing.
			if( !TextUtils.isEmpty(advertUrl) && !TextUtils.isEmpty(advKey)){
				
				// A key that is not a number leaves -1, e.g. "abc", which matches no case, so
				// nothing starts.
				int iadvKey = -1;
				try{
					iadvKey = Integer.valueOf(advKey);
				}catch(Exception e){}
				
				switch(iadvKey){
				// For code 893 the url is a real URI, and ACTION_VIEW lets the system choose a
				// viewer for it.
				case 893:
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(advertUrl));
					wr.get().startActivity(intent);
					break;
				case 165://档口
					intent.setClass(wr.get(), DangKouShopActivity.class);
					intent.putExtra("id", advertUrl);
					wr.get().startActivity(intent);
					break;
				case 169://菜品列表
					intent.setClass(wr.get(), ProductDetailActivity.class);
					Bundle data1 = new Bundle();
		      // The url field must hold an integer here, e.g. "12" becomes id 12; Integer.parseInt
		      // throws on anything else.
		      data1.putInt("id", Integer.parseInt(advertUrl));
		      data1.putString("control", "list");
		      data1.putString("from", "candi");
		      intent.putExtras(data1);
		      wr.get().startActivity(intent);
					break;
					
				case 182://网页
					intent.setClass(wr.get(), ShowWebContentActivity.class);
					intent.putExtra("id", advertUrl);
					// The url value is the id, and the page is chosen by this fixed query string.
					intent.putExtra("uri", "?action=product&control=caipu");
					wr.get().startActivity(intent);
					break;
				// Same as code 169, except from is meishi and isHide is true.
				case 167://菜品列表
					intent.setClass(wr.get(), ProductDetailActivity.class);
					Bundle data = new Bundle();
		      data.putInt("id", Integer.parseInt(advertUrl));
		      data.putString("control", "list");
		      data.putString("from", "meishi");
		      data.putBoolean("isHide", true);
		      intent.putExtras(data);
		      wr.get().startActivity(intent);
					break;
				case 168://套餐
					intent.setClass(wr.get(), CaiTaoCanDetailActivity.class);
					intent.putExtra("id", advertUrl);
					intent.putExtra("title", "套餐详情页面");
					intent.putExtra("order", true);
					wr.get().startActivity(intent);
					
					break;
				// Matches push type 1 in MyReceiver: ShopDetailActivity gets its id in a SHOP_DATA
				// bundle with control=shop.
				case 166://档口
					intent.setClass(wr.get(), ShopDetailActivity.class);
					Bundle bd = new Bundle();
					bd.putString("id", advertUrl);
					bd.putString("control", "shop");
					intent.putExtra("SHOP_DATA", bd);
					wr.get().startActivity(intent);
					break;
				}
			}

		}
	}
}
