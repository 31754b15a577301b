/*
 * Starts an embedded Jetty with CORSFilter on every request and HttpMonitor at one path. It then
 * checks the monitor's reply text and the CORS headers the filter adds. All tests in the class
 * share one server, stopped once after them.
 */
package com.normetix.framework.web;

import static org.junit.Assert.*;

import com.normetix.framework.web.filter.CORSFilter;
import com.normetix.framework.web.servlet.HttpMonitor;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;

import javax.servlet.DispatcherType;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 在嵌入式Jetty中运行CORSFilter与HttpMonitor
 */
public class WebTest {
	private static Server server;

	@BeforeClass
	public static void startJetty() throws Exception {
		// Port 0 lets the OS pick a free port; call reads the bound port back from the first
		// connector.
		server = new Server(0);
		ServletContextHandler context = new ServletContextHandler();
		context.addFilter(CORSFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
		context.addServlet(HttpMonitor.class, "/servlet/HttpMonitor");
		server.setHandler(context);
		server.start();
	}

	@AfterClass
	public static void stopJetty() throws Exception {
		server.stop();
	}

	/**
	 * Returns an unopened connection. The request is sent only when getInputStream or
	 * getResponseCode is first called.
	 */
	private static HttpURLConnection call(String method) throws Exception {
		int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + "/servlet/HttpMonitor").openConnection();
		connection.setRequestMethod(method);
		return connection;
	}

	private static String body(HttpURLConnection connection) throws Exception {
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void monitorAnswersGetAndPost() throws Exception {
		// Expects "host on [localhost] at" followed by a yyyy-MM-dd HH:mm:ss timestamp, and the
		// same text for GET and POST.
		String pattern = "host on \\[localhost\\] at \\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}";
		assertTrue(body(call("GET")).matches(pattern));
		assertTrue(body(call("POST")).matches(pattern));
	}

	@Test
	public void corsHeadersComeFromConfigWithDefaultForMissingKey() throws Exception {
		HttpURLConnection connection = call("GET");
		assertEquals(200, connection.getResponseCode());
		// Every header value is fixed by the filter's configuration; one of them is expected to
		// come from a default because its key is absent.
		assertEquals("http://example.test", connection.getHeaderField("Access-Control-Allow-Origin"));
		assertEquals("GET, POST, PUT", connection.getHeaderField("Access-Control-Allow-Methods"));
		assertEquals("600", connection.getHeaderField("Access-Control-Max-Age"));
		assertEquals("x-requested-with, content-type", connection.getHeaderField("Access-Control-Allow-Headers"));
		assertEquals("true", connection.getHeaderField("Access-Control-Allow-Credentials"));
	}
}
