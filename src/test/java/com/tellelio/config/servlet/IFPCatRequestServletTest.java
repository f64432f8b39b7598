/*
 * Tests IFPCatRequestServlet with proxy requests and responses. Each request should be recorded as
 * one "MVC" transaction, named by the action id taken from the URI, while the parent servlet's
 * work still runs. A failure from below should come back unchanged and mark the transaction with
 * its class name.
 */
package com.tellelio.config.servlet;

import static com.tellelio.config.CatTrees.*;
import static org.junit.Assert.*;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.junit.Test;

public class IFPCatRequestServletTest {
    private final IFPCatRequestServlet servlet = new IFPCatRequestServlet();

    /**
     * The proxy answers only the context path, the URI and a single parameter name=Ann.
     */
    private static HttpServletRequest request(String contextPath, String uri) {
        return answering(HttpServletRequest.class, "getContextPath", contextPath, "getRequestURI", uri,
                "getParameterMap", Collections.singletonMap("name", new String[] {"Ann"}));
    }

    @Test
    public void eachRequestIsAnMvcTransactionNamedByItsActionId() throws Throwable {
        StringWriter out = new StringWriter();
        HttpServletResponse response = answering(HttpServletResponse.class, "getWriter", new PrintWriter(out, true));
        // "/app/user/list.do" gives action id "list", and the transaction completes with status
        // "0".
        assertTransaction(recorded(() -> servlet.doService(request("/app", "/app/user/list.do"), response)), "MVC", "list", "0");
        // The parent servlet echoes the parameters, so the body is the single line name=Ann.
        assertEquals("name=Ann", out.toString().trim());
    }

    @Test
    public void theActionIdIsTheLastSegmentWithoutContextPathOrExtension() {
        assertEquals("list", servlet.getActionId(request("/app", "/app/user/list.do")));
        // An empty context path leaves "/app/user/list.do", and the last segment is still "list".
        assertEquals("list", servlet.getActionId(request("", "/app/user/list.do")));
        // A URI without an extension keeps its last segment as it is.
        assertEquals("list", servlet.getActionId(request("/app", "/app/list")));
    }

    @Test
    public void aFailureBelowIsRethrownAndFailsTheTransaction() throws Throwable {
        IOException failure = new IOException("writer gone");
        // getWriter throws, so the failure comes up out of the parent's doService.
        HttpServletResponse response = answering(HttpServletResponse.class, "getWriter", failure);
        assertTransaction(recorded(() -> assertSame(failure, assertThrows(IOException.class,
                () -> servlet.doService(request("/app", "/app/save.do"), response)))), "MVC", "save", IOException.class.getName());
    }
}
