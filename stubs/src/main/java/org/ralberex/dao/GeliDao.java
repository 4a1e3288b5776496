/*
 * Stand-in for the outside org.ralberex ORM, which no registry serves: only what BaseDao calls,
 * over Spring JDBC on a DataSource, with the mapping of GeliOrm. find(type, id) reads through an
 * in-memory cache that update clears for that row; a missing row throws.
 */
package org.ralberex.dao;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.springframework.beans.DirectFieldAccessor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;

public class GeliDao {

	@Autowired GeliOrm geliOrm;

	private final JdbcTemplate jdbcTemplate;
	private final Map<String, Object> cache = new ConcurrentHashMap<String, Object>();

	public GeliDao(DataSource dataSource) {
		this.jdbcTemplate = new JdbcTemplate(dataSource);
	}

	public JdbcTemplate getJdbcTemplate() {
		return jdbcTemplate;
	}

	/** Inserts obj and gives its key; an empty (null or 0) key is generated and set on obj. */
	public long create(Object obj) {
		Class<?> type = obj.getClass();
		DirectFieldAccessor values = new DirectFieldAccessor(obj);
		String keyField = geliOrm.getKeyField(type);
		Object key = values.getPropertyValue(keyField);
		Map<String, Object> columns = new LinkedHashMap<String, Object>();
		for (String field : geliOrm.fields(type)) {
			columns.put(geliOrm.getColumnByField(type, field), values.getPropertyValue(field));
		}
		SimpleJdbcInsert insert = new SimpleJdbcInsert(jdbcTemplate).withTableName(geliOrm.getTableName(type));
		if (key != null && !(key instanceof Number && ((Number) key).longValue() == 0)) {
			insert.execute(columns);
			return ((Number) key).longValue();
		}
		columns.remove(geliOrm.getKeyColumn(type));
		long id = insert.usingGeneratedKeyColumns(geliOrm.getKeyColumn(type)).executeAndReturnKey(columns).longValue();
		values.setPropertyValue(keyField, id);
		return id;
	}

	/** Writes all non-key fields when fields is null, else the comma-separated field names. */
	public void update(Object obj, String fields) {
		Class<?> type = obj.getClass();
		DirectFieldAccessor values = new DirectFieldAccessor(obj);
		String keyField = geliOrm.getKeyField(type);
		List<String> names = new ArrayList<String>();
		if (fields == null) {
			names.addAll(geliOrm.fields(type));
			names.remove(keyField);
		} else {
			for (String name : fields.split(",")) names.add(name.trim());
		}
		StringBuilder sql = new StringBuilder("update ").append(geliOrm.getTableName(type)).append(" set ");
		List<Object> params = new ArrayList<Object>();
		for (String name : names) {
			sql.append(params.isEmpty() ? "" : ", ").append(geliOrm.getColumnByField(type, name)).append(" = ?");
			params.add(values.getPropertyValue(name));
		}
		Object key = values.getPropertyValue(keyField);
		sql.append(" where ").append(geliOrm.getKeyColumn(type)).append(" = ?");
		params.add(key);
		jdbcTemplate.update(sql.toString(), params.toArray());
		cache.remove(type.getName() + "#" + key);
	}

	public <T> T find(Class<T> type, Object id) {
		String cacheKey = type.getName() + "#" + id;
		Object obj = cache.get(cacheKey);
		if (obj == null) {
			obj = findDb(type, id);
			cache.put(cacheKey, obj);
		}
		return type.cast(obj);
	}

	public <T> T findDb(Class<T> type, Object id) {
		return findBy(type, id);
	}

	public <T> T find(Class<T> type, Mid mid) {
		return findBy(type, mid.getIds());
	}

	public <T> T find(Class<T> type, long x, Mid mid) {
		Object[] ids = new Object[mid.getIds().length + 1];
		ids[0] = x;
		System.arraycopy(mid.getIds(), 0, ids, 1, mid.getIds().length);
		return findBy(type, ids);
	}

	/** The row whose first declared fields equal the ids, in order. */
	private <T> T findBy(Class<T> type, Object... ids) {
		List<String> fields = geliOrm.fields(type);
		StringBuilder sql = new StringBuilder("select * from ").append(geliOrm.getTableName(type)).append(" where 1=1");
		for (int i = 0; i < ids.length; i++) {
			sql.append(" and ").append(geliOrm.getColumnByField(type, fields.get(i))).append(" = ?");
		}
		return jdbcTemplate.queryForObject(sql.toString(), (rs, i) -> geliOrm.map(type, rs), ids);
	}

	public int count(String sql, Object... params) {
		return jdbcTemplate.queryForObject(sql, Integer.class, params);
	}

	/** sql selects keys; each row is loaded through find. */
	public <T> List<T> list(Class<T> type, String sql, Object... params) {
		List<T> list = new ArrayList<T>();
		for (Object id : jdbcTemplate.queryForList(sql, Object.class, params)) {
			list.add(find(type, id));
		}
		return list;
	}

	public <T> List<T> page(Class<T> type, String sql, int pageNo, int pageSize, Object... params) {
		return list(type, new SqlPageBuilder4MySQL().buildPageSql(sql, pageNo, pageSize), params);
	}
}
