/*
 * Inherits the commons-lang3 NumberUtils static helpers under this package, adding nothing.
 */
package cn.melneria.quickproject.util;

public class NumberUtils extends org.apache.commons.lang3.math.NumberUtils{
	
}
