/*
 * Stand-in for the outside org.ralberex ORM, which no registry serves: MySQL paging.
 */
package org.ralberex.dao;

public class SqlPageBuilder4MySQL {

	/** Pages are counted from 1. */
	public String buildPageSql(String sql, int pageNo, int pageSize) {
		return sql + " limit " + (long) (pageNo - 1) * pageSize + "," + pageSize;
	}
}
