/*
 * Wraps each request handled by the parent servlet in a CAT "MVC" transaction named by an action
 * id from the request URI, and logs an event with the same id. Exceptions are logged to CAT,
 * stored as the transaction status and rethrown, and the transaction is completed in every case.
 */
package com.tellelio.config.servlet;

import com.dianping.cat.Cat;
import com.dianping.cat.message.Transaction;
import com.tellelio.web.servlet.IFPRequestServlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class IFPCatRequestServlet  extends IFPRequestServlet  {

	@Override
	protected void doService(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String actionId = getActionId(request);
		Transaction t = Cat.getProducer().newTransaction("MVC", actionId);
		try {
			Cat.logEvent("MVC", actionId);
			// The status is set to success before delegating, so only a thrown exception replaces
			// it.
			t.setStatus(Transaction.SUCCESS);
			super.doService(request, response);
		} catch (Exception e) {
			Cat.getProducer().logError(e);
			t.setStatus(e);
			throw e;
		}finally {
			t.complete();
		}
	}
	
	
	// Action id: the request URI without context path and extension, reduced to its last path segment
	public String getActionId(HttpServletRequest request) {
        String reqURI = request.getRequestURI();
        String contextPath = request.getContextPath();
        String reqStr = reqURI;
        if (reqURI.startsWith(contextPath)) {
            reqStr = reqURI.substring(contextPath.length());
        }
        int idx = reqStr.lastIndexOf('.');
		// The dot counts only after the last slash, so "/v1.2/list" keeps its name.
		if (idx > reqStr.lastIndexOf('/')) {
            reqStr = reqStr.substring(0, idx);
        }
		if (reqStr.startsWith("/")) {
            reqStr = reqStr.substring(1);
        }
		// Trace: "/app/user/list.do" with context "/app" becomes "/user/list.do", then
		// "user/list", then "list".
		int idx2 = reqStr.lastIndexOf('/');
		if(idx2 != -1){
			reqStr = reqStr.substring(idx2 + 1,reqStr.length());
		}
        return reqStr;
    }

}
