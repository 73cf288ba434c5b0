// Stand-in for the Baidu search SDK (a server with a world gazetteer, which this machine lacks): it
// suggests, on the main looper, the places of the system property "baidu.places" (records as for
// "baidu.location", separated by ";") whose address holds the keyword, within the option's city where it
// names one, each with its address as the name; with none, "no result" (RESULT_NOT_FOUND, an empty list).
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.Places;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetSuggestionResultListener mListener;

	private SuggestionSearch() {
	}

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		mListener = listener;
	}

	public boolean requestSuggestion(SuggestionSearchOption option) {
		final List<SuggestionResult.SuggestionInfo> found = new ArrayList<SuggestionResult.SuggestionInfo>();
		for (BDLocation place : Places.read("baidu.places")) {
			if (place.getAddrStr().contains(option.keyword)
					&& (option.city.isEmpty() || option.city.equals(place.getCity()))) {
				SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
				info.key = place.getAddrStr();
				info.pt = new LatLng(place.getLatitude(), place.getLongitude());
				found.add(info);
			}
		}
		final OnGetSuggestionResultListener listener = mListener;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetSuggestionResult(new SuggestionResult(
							found.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR, found));
				}
			}
		});
		return true;
	}
}
