// Stand-in for the Baidu search SDK: the places suggested for a keyword.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class SuggestionResult extends SearchResult {
	public static class SuggestionInfo {
		public String key;
		public LatLng pt;
	}

	private final List<SuggestionInfo> mSuggestions;

	public SuggestionResult(ERRORNO error, List<SuggestionInfo> suggestions) {
		super(error);
		mSuggestions = suggestions;
	}

	public List<SuggestionInfo> getAllSuggestions() {
		return mSuggestions;
	}
}
