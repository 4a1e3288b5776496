package cn.melneria.quickproject.util;

import java.util.List;

/**
 * One page of results with its number, size and the total of all rows.
 */
public class Pager<T> {

	private int pageNo;
	private int pageSize;
	private int total;
	private List<T> resultList;

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<T> getResultList() {
		return resultList;
	}

	public void setResultList(List<T> resultList) {
		this.resultList = resultList;
	}
}
