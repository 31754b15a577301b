/*
 * Answers GET and POST at a fixed servlet path with one message naming the server host the request
 * addressed and the current date-time.
 */
package com.normetix.framework.web.servlet;

import com.normetix.framework.util.DateKit;
import com.normetix.framework.web.HttpResponseKit;

import java.io.IOException;
import java.text.MessageFormat;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * servlet 监控，返回当前主机名及时间。
 */
@WebServlet("/servlet/HttpMonitor")
public class HttpMonitor extends HttpServlet {

    private static final long serialVersionUID = 1L;

    @Override
    protected void doGet(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
        // getServerName returns the host the client addressed (usually from the Host header), not
        // the machine's own name, so a request to example.com yields "host on [example.com] at …".
        String content = MessageFormat.format("host on [{0}] at {1}",
                request.getServerName(), DateKit.getCurrentDateTime());
        HttpResponseKit.printMessage(response, content);
    }

    @Override
    protected void doPost(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
        // Without this override, HttpServlet's default doPost would reject POST requests.
        doGet(request, response);
    }

}
