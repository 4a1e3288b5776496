package cn.melneria.quickproject.util;

import java.util.ArrayList;
import java.util.List;

import org.ralberex.dao.GeliOrm;

/**
 * Equality conditions on entity fields, an order by and a page. Fields become columns through the
 * GeliOrm bean, as BaseDao.getColumnByField does, so a SpringCtxUtils bean must be registered.
 */
public class Criteria {

	private final List<String> fields = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();
	private String orderBy;
	private int pageNo = 1;
	private int pageSize = 20;

	/** Adds the condition field = value. */
	public Criteria addEq(String field, Object value) {
		fields.add(field);
		values.add(value);
		return this;
	}

	/** " and column = ?" for each condition, then " order by ..." when one is set. */
	public String toSql(Class<?> type) {
		String sql = toCountSql(type);
		return StringUtils.isBlank(orderBy) ? sql : sql + " order by " + orderBy;
	}

	public String toCountSql(Class<?> type) {
		GeliOrm geliOrm = SpringCtxUtils.getBean(GeliOrm.class);
		StringBuilder sql = new StringBuilder();
		for (String field : fields) {
			String column = StringUtils.isBlank(geliOrm.ensureField(type, field))
					? geliOrm.getKeyColumn(type) : geliOrm.getColumnByField(type, field);
			sql.append(" and ").append(column).append(" = ?");
		}
		return sql.toString();
	}

	public Object[] getParameters(Class<?> type) {
		return values.toArray();
	}

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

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
}
