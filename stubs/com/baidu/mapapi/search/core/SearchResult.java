/* Stand-in for the Baidu search SDK's SearchResult: the error of an answer. */
package com.baidu.mapapi.search.core;

public class SearchResult {
    /**
     * Two codes only; the Baidu SDK's enum has many more, network errors among them.
     */
    public enum ERRORNO { NO_ERROR, RESULT_NOT_FOUND }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
