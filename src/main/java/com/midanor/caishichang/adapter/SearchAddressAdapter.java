/*
 * Shows map search suggestions in a list, one TextView per suggestion holding its key. The owner
 * replaces the suggestions in place through clear and addAll, which act on the same list the base
 * adapter was given.
 */
package com.midanor.caishichang.adapter;

import android.content.Context;
import android.widget.TextView;

import com.baidu.mapapi.search.sug.SuggestionResult;
import com.midanor.caishichang.commons.CommonAdapter;
import com.midanor.caishichang.commons.ViewHolder;

import java.util.List;

public class SearchAddressAdapter extends CommonAdapter<SuggestionResult.SuggestionInfo> {
    private List<SuggestionResult.SuggestionInfo>mDatas;
    public SearchAddressAdapter(Context context, List<SuggestionResult.SuggestionInfo> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        this.mDatas = mDatas;
    }

    @Override
    public void convert(ViewHolder helper, SuggestionResult.SuggestionInfo item) {
        // The row's root view is used directly as the TextView, so the item layout must be a bare
        // TextView.
        TextView view = (TextView) helper.getConvertView();
        view.setText(item.key);
    }
    /**
     * clear and addAll do nothing when the adapter was built with a null list, and neither of them
     * refreshes the view.
     */
    public void clear(){
        if (mDatas != null) {
            mDatas.clear();
        }
    }
    public void addAll(List<SuggestionResult.SuggestionInfo>allSuggestions){
        if (mDatas != null) {
            mDatas.addAll(allSuggestions);
        }
    }
}
