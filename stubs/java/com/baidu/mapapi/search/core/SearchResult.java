/*
 * Stand-in for the Baidu map SDK (SearchResult): a plain stand-in, not the vendor's code.
 * The stand-in has no search service; results exist only as types for the listener.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {

    public enum ERRORNO {
        NO_ERROR
    }

    public ERRORNO error;

    public SearchResult(ERRORNO error) {
        this.error = error;
    }
}
