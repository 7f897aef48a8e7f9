// Stand-in for the Baidu map SDK's SuggestionResult (com.baidu.mapapi.search.sug.SuggestionResult):
// the answer to a suggestion query, which the project never makes.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.SearchResult;

public class SuggestionResult extends SearchResult {
}
