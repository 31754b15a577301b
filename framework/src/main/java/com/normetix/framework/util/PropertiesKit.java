/*
 * Copies every key of a ResourceBundle into a new HashMap that the caller may change freely.
 */
package com.normetix.framework.util;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

public class PropertiesKit {

	/**
	 * 读取classpath下资源包(如config/component_server_config.properties)的全部键值
	 */
	public static Map<String, String> getBundleAllProperties(String bundleName) {
		// Throws MissingResourceException when no bundle of that name exists; the default locale
		// picks any localized variant.
		ResourceBundle bundle = ResourceBundle.getBundle(bundleName);
		Map<String, String> map = new HashMap<String, String>();
		for (String key : bundle.keySet()) {
			map.put(key, bundle.getString(key));
		}
		return map;
	}
}
