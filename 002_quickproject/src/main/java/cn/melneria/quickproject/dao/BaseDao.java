/*
 * Generic data access for one entity class T: GeliOrm turns the class into its table, key column
 * and field-to-column names, and GeliDao runs the create, update, find, count, list and page
 * calls. Criteria-based list and page build "select <key column> from <table> where 1=1" plus the
 * criteria's SQL and pass it to GeliDao with the entity class. The NoCache methods run SQL through
 * GeliDao's JdbcTemplate and map each row to T with GeliOrm. Pager methods pair a page query with
 * a count query. Subclasses pass the entity class to the constructor, and both collaborators must
 * be injected before any call.
 */
package cn.melneria.quickproject.dao;

import cn.melneria.quickproject.util.Criteria;
import cn.melneria.quickproject.util.Pager;
import cn.melneria.quickproject.util.StringUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ralberex.dao.GeliDao;
import org.ralberex.dao.GeliOrm;
import org.ralberex.dao.Mid;
import org.ralberex.dao.SqlPageBuilder4MySQL;
import org.ralberex.web.GeliFunctions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.RowMapper;

public abstract class BaseDao<T> {
	/**
	 * Static and named after BaseDao, so every subclass logs under the same logger.
	 */
	public static Log log = LogFactory.getLog(BaseDao.class);
	
	/**
	 * Filled by Spring field injection; on an instance Spring did not inject, every method that
	 * reaches these fields fails.
	 */
	@Autowired GeliDao geliDao;
	@Autowired GeliOrm geliOrm;

	/**
	 * The entity class given by the subclass; every GeliOrm and GeliDao call is keyed on it.
	 */
	private Class<T> type;

	public Class<T> getClazz() {
		return type;
	}
	
	protected BaseDao(Class<T> type) {
		this.type = type;
	}
	
	protected String getTableName() {
		return geliOrm.getTableName(type);
	}
	
	protected String getKeyColumn() {
		return geliOrm.getKeyColumn(type);
	}
	
	public String getKeyField() {
		return geliOrm.getKeyField(type);
	}

	// ////////////////////////////////////////////////////////
	// C
	// ////////////////////////////////////////////////////////

	public long create(T obj) {
		return geliDao.create(obj);
	}
	

	// ////////////////////////////////////////////////////////
	// U
	// ////////////////////////////////////////////////////////
	
	public void update(T obj) {
		update(obj, null);
	}

	/**
	 * 更新T
	 * 
	 * @param obj
	 */
	public void update(T obj, String fields) {
		geliDao.update(obj, fields);
	}

	// ////////////////////////////////////////////////////////
	// find
	// ////////////////////////////////////////////////////////

	public T find(Object id) {
		// Any exception from the lookup is logged and turned into a null result, so callers see
		// failures and misses the same way.
		T obj = null;
		try {
			obj = geliDao.find(type, id);
		} catch (Exception e) {
			log.error("not found exception, entity:" + type.getSimpleName() + " id:" + id.toString());
		}

		return obj;
	}
	
	/**
	 * A single non-array argument binds to find(Object id) instead, so this overload runs for
	 * zero, two or more ids or an explicit Object[], which it wraps in a Mid.
	 */
	public T find(Object... ids) {
		try {
			return geliDao.find(type, new Mid(ids));
		} catch (Exception e) {
			log.error("not found exception, entity:" + type.getSimpleName() + " ids: " + idsTostring(ids));
		}
		return null;
	}
	
	public T findX(long x, Object... ids) {
		try {
			return geliDao.find(type, x, new Mid(ids));
		} catch (Exception e) {
			log.error("not found exception, entity:" + type.getSimpleName() + " ids: " + idsTostring(ids));
		}
		return null;
	}
	
	/**
	 * Same log-and-return-null pattern as find, but goes through GeliDao's findDb.
	 */
	public T findDB(Object id) {
		T obj = null;
		try {
			obj = geliDao.findDb(type, id);
		} catch (Exception e) {
			log.error("not found from db exception, entity:" + type.getSimpleName() + " id:" + id.toString());
		}

		return obj;
	}
	
	/**
	 * Joins the ids with "-", e.g. (3, "a") gives "3-a"; null or empty input gives "".
	 */
	private String idsTostring(Object... ids){
		String result = "";
		if (ids != null && ids.length > 0) {
			for (int i = 0; i < ids.length; i++) {
				if (i != 0) {
					result += "-";
				}
				result += ids[i];
			}
		}
		return result;
	}

	// ////////////////////////////////////////////////////////
	// 通用方法
	// ////////////////////////////////////////////////////////

	public String ensureField(String name) {
		return geliOrm.ensureField(type, name);
	}

	/**
	 * A blank result from ensureField falls back to the key column; otherwise the column is looked
	 * up with the original name, not with f.
	 */
	public String getColumnByField(String name) {
		String f = ensureField(name);
		if (StringUtils.isBlank(f)) {
			return getKeyColumn();
		}
		return geliOrm.getColumnByField(type, name);
	}
	
	public String orderDirection(String orderDirection){
		return GeliFunctions.orderDirection(orderDirection);
	}

	/**
	 * Any failure is logged and reported as 0, unlike count(Criteria), whose exceptions reach the
	 * caller.
	 */
	public int count(String sql, Object... params) {
		try {
			return geliDao.count(sql, params);
		} catch (Exception e) {
			log.error(e);
		}
		return 0;
	}

	public int count(Criteria criteria) {
		// "where 1=1" keeps the WHERE clause valid whatever fragment the criteria appends,
		// including an empty one.
		String sql = "select count(1) from " + getTableName() + " where 1=1 " + criteria.toCountSql(type);
		return geliDao.count(sql, criteria.getParameters(type));
	}

	/**
	 * The whole statement is lowercased, string literals included, and the first "select ... from"
	 * whose select list has no "(" becomes "select count(1) from", e.g. "SELECT id, name FROM t
	 * WHERE a=?" gives "select count(1) from t where a=?". Null or empty SQL gives "".
	 */
	public String toCountSql(String sql) {
		String countSql = "";
		if (null != sql && sql.length() > 0) {
			countSql = sql.toLowerCase().replaceFirst("select[^\\(]+from", "select count(1) from");
		}
		return countSql;
	}
	
	public List<T> list(String sql, Object... params) {
		return geliDao.list(type, sql, params);
	}
	
	public List<T> list(final Criteria criteria) {
		return list(criteria, null);
	}
	
	/**
	 * The default order is written into the caller's criteria only when it has none, so that order
	 * stays on the object for later calls.
	 */
	public List<T> list(final Criteria criteria, String defaultOrderBy) {
		if (!StringUtils.isBlank(defaultOrderBy) && StringUtils.isBlank(criteria.getOrderBy()))
			criteria.setOrderBy(defaultOrderBy);
		String sql = "select " + getKeyColumn() + " from " + getTableName()	+ " where 1=1 " + criteria.toSql(type);
		return geliDao.list(type, sql, criteria.getParameters(type));
	}

	public List<T> page(final Criteria criteria) {
		return page(criteria, null);
	}

	public List<T> page(final Criteria criteria, String defaultOrderBy) {
		if (!StringUtils.isBlank(defaultOrderBy) && StringUtils.isBlank(criteria.getOrderBy()))
			criteria.setOrderBy(defaultOrderBy);
		String sql = "select " + getKeyColumn() + " from " + getTableName() + " where 1=1 " + criteria.toSql(type);
		// Page number and size come from the criteria; the SQL selects only the key column.
		return geliDao.page(type, sql, criteria.getPageNo(), criteria.getPageSize(), criteria.getParameters(type));
	}

	/**
	 * Runs two queries, the page and a count built by toCountSql from the same SQL and parameters.
	 */
	public Pager<T> pager(String sql, int pageNo, int pageSize, Object... params) {
		Pager<T> pager = new Pager<T>();
		pager.setPageNo(pageNo);
		pager.setPageSize(pageSize);
		pager.setResultList(geliDao.page(type, sql, pageNo, pageSize, params));
		pager.setTotal(geliDao.count(toCountSql(sql), params));
		return pager;
	}
	
	/**
	 * @param criteria
	 * @param defaultOrderBy
	 * @return
	 */
	public Pager<T> pager(final Criteria criteria, String defaultOrderBy) {
		// The count runs before page(), so it sees the criteria before the default order-by is
		// written into it; pager(Criteria) runs them the other way round.
		Pager<T> pager = new Pager<T>();
		pager.setPageNo(criteria.getPageNo());
		pager.setPageSize(criteria.getPageSize());
		pager.setTotal(count(criteria));
		pager.setResultList(page(criteria, defaultOrderBy));
		return pager;
	}
	
	public Pager<T> pager(final Criteria criteria) {
		Pager<T> pager = new Pager<T>();
		pager.setPageNo(criteria.getPageNo());
		pager.setPageSize(criteria.getPageSize());
		pager.setResultList(page(criteria));
		pager.setTotal(count(criteria));
		return pager;
	}
	
	//======== no cache methods ========================
	
	/**
	 * 不从缓存中读取
	 * @param sql
	 * @param params
	 * @return
	 */
	public List<T> listNoCache(String sql, Object... params) {
		// Rows are mapped straight to T by GeliOrm, so the SQL must return the columns the mapping
		// reads, not just the key; exceptions are not caught here.
		return geliDao.getJdbcTemplate().query(sql,
				new RowMapper<T>() {
					public T mapRow(ResultSet rs, int i) throws SQLException {
						return geliOrm.map(getClazz(), rs);
					}
				}
				, params);
	}
	/**
	 * 不从缓存中读取
	 * @param pageNo
	 * @param pageSize
	 * @param sql
	 * @param params
	 * @return
	 */
	public List<T> pageNoCache(int pageNo, int pageSize, String sql, Object... params) {
		// Wraps the SQL with the MySQL page builder; any failure is logged and an empty immutable
		// list returned.
		try {
			return listNoCache(
					new SqlPageBuilder4MySQL().buildPageSql(sql, pageNo, pageSize), params);
		} catch (Exception e) {
			log.error(e);
		}
		return Collections.emptyList();
	}
	
	/**
	 * 不从缓存中读取
	 * @param pageNo
	 * @param pageSize
	 * @param sql
	 * @param params
	 * @return
	 */
	public Pager<T> pagerNoCache(int pageNo, int pageSize, String sql,
			Object... params) {
		Pager<T> pager = new Pager<T>();
		pager.setPageNo(pageNo);
		pager.setPageSize(pageSize);
		pager.setResultList(pageNoCache(pageNo, pageSize, sql, params));
		// The total still goes through GeliDao's count on the toCountSql form, and an exception
		// there is not caught.
		pager.setTotal(geliDao.count(toCountSql(sql), params));
		return pager;
	}
}
