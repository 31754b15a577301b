/*
 * Writes a UTF-8 plain-text response body.
 */
package com.normetix.framework.web;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

public class HttpResponseKit {

	/**
	 * 以UTF-8纯文本输出消息作为响应体
	 */
	public static void printMessage(HttpServletResponse response, String message) throws IOException {
		// Must run before getWriter, because the writer's character encoding is fixed when it is
		// first obtained.
		response.setContentType("text/plain;charset=UTF-8");
		response.getWriter().print(message);
		response.getWriter().flush();
	}
}
