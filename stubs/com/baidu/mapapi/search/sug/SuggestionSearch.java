// Stand-in for the Baidu map SDK's SuggestionSearch (com.baidu.mapapi.search.sug.SuggestionSearch).
// The project creates one and sets its listener but never sends a query, so it holds the listener
// and nothing more.
package com.baidu.mapapi.search.sug;

public class SuggestionSearch {

    private OnGetSuggestionResultListener mListener = null;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        mListener = listener;
    }
}
