/*
 * Contract for database-specific SQL: paging and count queries, with the database reported as the
 * MYSQL or ORACLE code.
 */
package cn.melneria.quickproject.dao.dialect;

public interface Dialect {
	
	public String buildPage(String sql, int pageNo, int pageSize);
	
	public String getCountSql(String sql);
	
	public String getSqlFlag();
	
	public String getDelimited();
		
	public int getDatabaseName();
	
	public static final int MYSQL = 1;
	public static final int ORACLE = 2;

}
