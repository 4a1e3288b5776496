/*
 * Generic service layer in which every method forwards unchanged to the same-named BaseDao method.
 * The DAO is looked up from the Spring context by the class D given to the constructor, again on
 * each call, and cast to BaseDao<T>, so T is the entity type and D the DAO class that handles it.
 * Results, null returns and empty lists come from the DAO as they are; nothing here catches or
 * converts exceptions.
 */
package cn.melneria.quickproject.service;

import cn.melneria.quickproject.dao.BaseDao;
import cn.melneria.quickproject.exception.AppException;
import cn.melneria.quickproject.util.Criteria;
import cn.melneria.quickproject.util.Pager;
import cn.melneria.quickproject.util.SpringCtxUtils;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 基础Service
 * 
 */
public abstract class BaseService<T, D> {
	public static final Log log = LogFactory.getLog(BaseService.class);

	/**
	 * The DAO class, used only as the key for the Spring bean lookup.
	 */
	private Class<D> type;
	protected BaseService(Class<D> type) {
		this.type = type;
	}

	/**
	 * Goes to BaseDao.find(Object), which logs failures and returns null.
	 */
	public T find(Object id) {
		return getBean().find(id);
	}
	
	public T findX(long x, Object... ids) {
		return getBean().findX(x, ids);
	}
	
	public T findDB(Object id){
		return getBean().findDB(id);
	}

	// ////////////////////////////////////////////////////////
	// C
	// ////////////////////////////////////////////////////////

	public long create(T obj) throws AppException {
		return getBean().create(obj);
	}

	// ////////////////////////////////////////////////////////
	// U
	// ////////////////////////////////////////////////////////

	/**
	 * 根据id更新对象
	 * 
	 * @param obj
	 */
	public void update(T obj) throws AppException {
		getBean().update(obj);
	}

	public void update(T obj, String fields) throws AppException {
		getBean().update(obj, fields);
	}

	public int count(Criteria criteria) throws AppException {
		return getBean().count(criteria);
	}

	public int count(String sql, Object... params) throws AppException {
		return getBean().count(sql, params);
	}

	public List<T> list(Criteria criteria) throws AppException {
		return getBean().list(criteria);
	}
	
	public List<T> list(Criteria criteria, String defaultOrderBy) throws AppException {
		return getBean().list(criteria, defaultOrderBy);
	}

	public List<T> list(String sql, Object... params) throws AppException {
		return getBean().list(sql, params);
	}
	
	public List<T> page(Criteria criteria) throws AppException {
		return getBean().page(criteria);
	}
	
	public List<T> page(Criteria criteria, String defaultOrderBy) throws AppException {
		return getBean().page(criteria, defaultOrderBy);
	}

	public Pager<T> pager(String sql, int pageNo, int pageSize, Object... params) throws AppException {
		return getBean().pager(sql, pageNo, pageSize, params);
	}
	
	/**
	 * Uses the DAO's pager without a default order-by.
	 */
	public Pager<T> pager(Criteria pageRequest) throws AppException {
		return getBean().pager(pageRequest);
	}
	
	/**
	 * The three NoCache methods go through the DAO's JdbcTemplate path and need SQL that returns
	 * full rows.
	 */
	public List<T> listNoCache(String sql, Object... params) throws AppException{
		return getBean().listNoCache(sql, params);
	}
	
	public List<T> pageNoCache(int pageNo, int pageSize, String sql,
			Object... params) throws AppException{
		return getBean().pageNoCache(pageNo, pageSize, sql, params);
	}
	
	public Pager<T> pagerNoCache(int pageNo, int pageSize, String sql,
			Object... params) throws AppException{
		return getBean().pagerNoCache(pageNo, pageSize, sql, params);
	}

	/**
	 * The cast is to the erased BaseDao type, so a bean that is not a BaseDao throws
	 * ClassCastException here, while a mismatched T is not checked.
	 */
	@SuppressWarnings("unchecked")
	private BaseDao<T> getBean() {
		return (BaseDao<T>) SpringCtxUtils.getBean(type);
	}
}
