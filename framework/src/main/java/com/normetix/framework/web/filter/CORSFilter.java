/*
 * Adds five CORS headers to every response passing through the filter and then continues the
 * chain. Each value starts from a static default and can be replaced in init by the matching key
 * in /config/framework_config.properties, while absent keys keep their defaults. If the file is
 * missing or unreadable, the error is logged and the defaults stand. The fields are static, so all
 * filter instances share the values loaded last.
 */
package com.normetix.framework.web.filter;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CORSFilter implements Filter {
	private static Logger log = LoggerFactory.getLogger(CORSFilter.class);
	private static String allowOrigin = "*";
	private static String allowMethods = "POST, GET";
	private static String maxAge = "3600";
	private static String allowHeaders = "x-requested-with";
	private static String allowCredentials = "true";

	@Override
	public void destroy() {
		// nothing to do
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		// The cast assumes an HTTP response, and any other response type throws
		// ClassCastException.
		HttpServletResponse httpServletResponse = (HttpServletResponse)response;
		httpServletResponse.setHeader("Access-Control-Allow-Origin", allowOrigin);
		httpServletResponse.setHeader("Access-Control-Allow-Methods", allowMethods);
		httpServletResponse.setHeader("Access-Control-Max-Age", maxAge);
		httpServletResponse.setHeader("Access-Control-Allow-Headers", allowHeaders);
		httpServletResponse.setHeader("Access-Control-Allow-Credentials", allowCredentials);
		// The headers are set before the chain runs, so they are in place before downstream code
		// writes the response.
		chain.doFilter(request, response);
	}

	@Override
	public void init(FilterConfig fConfig) throws ServletException {
		try (InputStreamReader reader = new InputStreamReader(CORSFilter.class.getResourceAsStream("/config/framework_config.properties"))) {
			Properties properties = new Properties();
			properties.load(reader);
			// For example, a file containing only CORS_MAX_AGE=600 changes maxAge to "600" and
			// leaves the other four values unchanged.
			allowOrigin = properties.getProperty("CORS_ALLOW_ORIGIN", allowOrigin);
			allowMethods = properties.getProperty("CORS_ALLOW_METHODS", allowMethods);
			maxAge = properties.getProperty("CORS_MAX_AGE", maxAge);
			allowHeaders = properties.getProperty("CORS_ALLOW_HEADERS", allowHeaders);
			allowCredentials = properties.getProperty("CORS_ALLOW_CREDENTIALS", allowCredentials);
		}catch(Exception e) {
			log.error("", e);
		}
	}
}
