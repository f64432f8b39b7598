// Stand-in for the framework's IFPRequestServlet: instead of dispatching to the action, doService
// puts the request's parameters into a BlogicContext and writes them back, one name=value a line.
package com.tellelio.web.servlet;

import com.tellelio.core.context.BlogicContext;
import java.util.Map;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class IFPRequestServlet extends HttpServlet {

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException {
        try {
            doService(request, response);
        } catch (Exception e) {
            throw new ServletException(e);
        }
    }

    protected void doService(HttpServletRequest request, HttpServletResponse response) throws Exception {
        BlogicContext context = new BlogicContext();
        for (Map.Entry<String, String[]> parameter : request.getParameterMap().entrySet()) {
            context.put(parameter.getKey(), parameter.getValue()[0]);
        }
        for (Map.Entry<String, Object> entry : context.entrySet()) {
            response.getWriter().println(entry.getKey() + "=" + entry.getValue());
        }
    }
}
