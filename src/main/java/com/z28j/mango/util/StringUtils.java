package com.z28j.mango.util;

import com.pelmebex.config.util.StringUtil;

/**
 * The same checks as StringUtil, under the name the browser's files import.
 */
public class StringUtils extends StringUtil {
}
