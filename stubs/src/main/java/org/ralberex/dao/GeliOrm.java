/*
 * Stand-in for the outside org.ralberex ORM, which no registry serves: only what BaseDao calls.
 * Mapping convention: the table is the entity's simple name in snake_case, each column is its
 * field's name in snake_case, and the key is the first declared field. Rows are mapped by Spring's
 * BeanPropertyRowMapper.
 */
package org.ralberex.dao;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.core.BeanPropertyRowMapper;

public class GeliOrm {

	public String getTableName(Class<?> type) {
		return snakeCase(type.getSimpleName());
	}

	public String getKeyField(Class<?> type) {
		return fields(type).get(0);
	}

	public String getKeyColumn(Class<?> type) {
		return getColumnByField(type, getKeyField(type));
	}

	/** The name when the entity has that field, else null. */
	public String ensureField(Class<?> type, String name) {
		return fields(type).contains(name) ? name : null;
	}

	public String getColumnByField(Class<?> type, String name) {
		return snakeCase(name);
	}

	public <T> T map(Class<T> type, ResultSet rs) throws SQLException {
		return BeanPropertyRowMapper.newInstance(type).mapRow(rs, rs.getRow());
	}

	/** The names of the entity's instance fields, in declared order. */
	List<String> fields(Class<?> type) {
		List<String> fields = new ArrayList<String>();
		for (Field f : type.getDeclaredFields()) {
			if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) fields.add(f.getName());
		}
		return fields;
	}

	static String snakeCase(String name) {
		return name.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
	}
}
