/*
 * Stand-in for Tencent lbssearch (com.tencent.lbssearch.object.param.SearchParam): a keyword search
 * within a city, one page (page_index from 1) at a time.
 */
package com.tencent.lbssearch.object.param;

public class SearchParam {
    private String keyword;
    private Region boundary;
    private int pageIndex = 1;
    private int pageSize = 10;

    public SearchParam keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public SearchParam boundary(Region boundary) {
        this.boundary = boundary;
        return this;
    }

    public SearchParam page_index(int pageIndex) {
        this.pageIndex = pageIndex;
        return this;
    }

    public SearchParam page_size(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public String getKeyword() {
        return keyword;
    }

    public Region getBoundary() {
        return boundary;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public static class Region {
        private String city;

        public Region poi(String city) {
            this.city = city;
            return this;
        }

        public String getCity() {
            return city;
        }
    }
}
