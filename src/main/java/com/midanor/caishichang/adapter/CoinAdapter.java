/*
 * Lists coin records on a timeline; only the first row shows the large circle marker. A mode flag
 * chooses between two kinds of record. Gained coins show a "+" amount with the order number, and
 * spent coins show a "-" amount with a sentence naming the order.
 */
package com.midanor.caishichang.adapter;

import android.content.Context;
import android.view.View;

import com.midanor.caishichang.R;
import com.midanor.caishichang.commons.CommonAdapter;
import com.midanor.caishichang.commons.ViewHolder;
import com.midanor.caishichang.data.CoinBean;

import java.util.List;

public class CoinAdapter extends CommonAdapter<CoinBean> {

    /**
     * Read on every bind, so a change set through isTistory only reaches rows as they are bound
     * again.
     */
    boolean isTistroy = false;

    public CoinAdapter(Context context, List<CoinBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, CoinBean item) {
        // Set in both branches because recycled rows may have held the first position before.
        if (helper.getPosition() == 0) {
            helper.getView(R.id.big_cir).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.big_cir).setVisibility(View.INVISIBLE);
        }
        if (isTistroy) {
            helper.setText(R.id.id_title, "+" + item.getNum());
            helper.setText(R.id.id_date, item.getTime());
            helper.setText(R.id.id_content, item.getDdno());
        } else {
            helper.setText(R.id.id_title, "-" + item.getNum());
            helper.setText(R.id.id_date, item.getTime());
            helper.setText(R.id.id_content, "在No." + item.getDdno() + "订单中使用");
        }
    }

    public void isTistory(boolean isTistroy) {
        this.isTistroy = isTistroy;
    }

}
