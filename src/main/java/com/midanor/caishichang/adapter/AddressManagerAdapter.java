/*
 * Lists saved delivery addresses, showing a default badge, the contact name and phone, and a full
 * address line built from a region lookup. The constructor opens a city database adapter, and
 * every bind then queries it, so it stays open for as long as the adapter is in use.
 */
package com.midanor.caishichang.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.midanor.caishichang.AddressManagerActivity;
import com.midanor.caishichang.R;
import com.midanor.caishichang.commons.CommonAdapter;
import com.midanor.caishichang.commons.ViewHolder;
import com.midanor.caishichang.model.AddressItemBean;
import com.midanor.caishichang.utils.CityDBAdapter;

import java.util.List;

public class AddressManagerAdapter extends CommonAdapter<AddressItemBean> {

    public String id;
    public CityDBAdapter cityDBAdapter;
    public int mPosition;
    public String strAddress;

    SharedPreferences pre;
    AddressManagerActivity context;

    public AddressManagerAdapter(AddressManagerActivity context,
                                 List<AddressItemBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        pre = context.getSharedPreferences(
                "zscsc", Context.MODE_PRIVATE);
        cityDBAdapter = new CityDBAdapter(mContext, "pts_lscy.db",
                "china_city");
        cityDBAdapter.open();
        this.context = context;
    }

    @Override
    public void convert(ViewHolder helper, AddressItemBean item) {

        String bigAddress = getAdress(item.getProvinceId(),
                item.getCityId(), item.getAreaId());
        TextView tv = helper.getView(R.id.is_default);

        if (item.isDefault() ){
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
        }

        // The region text and the street part are joined with one space. When the province is
        // missing the region is empty, so the line then starts with that space.
        String address = bigAddress + " " + item.getXyaddress();

        helper.setText(R.id.id_address, address);
        helper.setText(R.id.id_user_name, item.getName());
        helper.setText(R.id.id_user_tel, item.getTel());

    }

    /**
     * Turns province, city and area ids into region text. An empty province id or "-1" means no
     * region: it returns an empty string without touching the database.
     */
    private String getAdress(String provniceId, String cityId, String areaId) {
        if (TextUtils.isEmpty(provniceId) || provniceId.equals("-1")) {
            return "";
        }
        return cityDBAdapter.selectById(provniceId, cityId, areaId);
    }

}
