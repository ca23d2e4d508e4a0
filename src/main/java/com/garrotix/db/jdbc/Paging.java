/*
 * records is a raw List, so callers cast its elements themselves. totalCount lets them size the
 * pager; for example, 45 matches at 10 per page make 5 pages.
 */
package com.garrotix.db.jdbc;

import java.io.Serializable;
import java.util.List;

/**
 * 分页查询结果
 */
public class Paging implements Serializable {

	// 当前页的记录
	private List records;
	// 符合条件的记录总数
	private int totalCount;

	public List getRecords() {
		return records;
	}

	public void setRecords(List records) {
		this.records = records;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

}
