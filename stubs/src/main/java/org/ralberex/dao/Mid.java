/*
 * Stand-in for the outside org.ralberex ORM, which no registry serves: the ids of a composite key,
 * in the order of the entity's first declared fields.
 */
package org.ralberex.dao;

public class Mid {

	private final Object[] ids;

	public Mid(Object... ids) {
		this.ids = ids;
	}

	public Object[] getIds() {
		return ids;
	}
}
