package cn.melneria.quickproject.util;

/**
 * Empty subclass exposing the commons-lang3 StringUtils statics under this package.
 */
public class StringUtils extends org.apache.commons.lang3.StringUtils {

}
