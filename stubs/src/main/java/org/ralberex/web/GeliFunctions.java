/*
 * Stand-in for the outside org.ralberex web helpers, which no registry serves: only what BaseDao
 * calls.
 */
package org.ralberex.web;

public class GeliFunctions {

	/** "desc" when s is desc in any case, else "asc". */
	public static String orderDirection(String s) {
		return "desc".equalsIgnoreCase(s) ? "desc" : "asc";
	}
}
