/* Stand-in for the Baidu search SDK's ReverseGeoCodeResult: only named by the listener (no reverse search here). */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
}
