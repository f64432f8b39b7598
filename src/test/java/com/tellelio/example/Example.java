/*
 * Demonstrates the Cat-instrumented steps outside the tests. main puts name=value arguments into
 * one context and runs the five configured actions from example/example.xml in turn on that
 * context. It then serves IFPCatRequestServlet for *.do under /app on local port 8088 until
 * stopped. Logic is the provider-side RemoteLogic that the Dubbo step can call.
 */
package com.tellelio.example;

import com.tellelio.config.action.dubbo.CatDubboFlowAction;
import com.tellelio.config.action.jdbc.*;
import com.tellelio.config.servlet.IFPCatRequestServlet;
import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.rpc.RemoteLogic;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.Map;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/** Does the hosts' part of each job. */
public class Example {

    /** The provider's remote logic: greets the name that it is given. */
    public static class Logic implements RemoteLogic {
        public Map<String, Object> execute(String logicId, Map<String, Object> data) {
            // For example, logicId "hello" with name Ann gives greeting "hello, Ann".
            return Collections.<String, Object>singletonMap("greeting", logicId + ", " + data.get("name"));
        }
    }

    public static void main(String[] args) throws Exception {
        BlogicContext context = new BlogicContext();
        for (String arg : args) {
            // Splits at the first '=' only: "sql=a=b" gives name "sql" and value "a=b"; an
            // argument without '=' has no nameValue[1].
            String[] nameValue = arg.split("=", 2);
            context.put(nameValue[0], nameValue[1]);
        }
        ClassPathXmlApplicationContext spring = new ClassPathXmlApplicationContext("example/example.xml");
        // All steps share one context, so whatever an earlier step puts there is in the context
        // that later steps receive.
        System.out.println("ExecuteOne: " + spring.getBean(CatSJTExecuteOneAction.class).execute(context, spring.getBean("insert", DataMap.class)));
        System.out.println("QueryOne: " + spring.getBean(CatSJTQueryOneAction.class).execute(context, spring.getBean("one", DataMap.class)));
        System.out.println("QueryMult: " + spring.getBean(CatSJTQueryMultAction.class).execute(context, spring.getBean("all", DataMap.class)));
        System.out.println("QueryMultPage: " + spring.getBean(CatSJTQueryMultPageAction.class).execute(context, spring.getBean("page", DataMap.class)));
        System.out.println("DubboFlow: " + spring.getBean(CatDubboFlowAction.class).execute(context, spring.getBean("remote", DataMap.class)));
        System.out.println("context: " + context);

        // Binds only the loopback address, so the server is reachable from this machine alone.
        Server server = new Server(new InetSocketAddress("127.0.0.1", 8088));
        ServletContextHandler handler = new ServletContextHandler();
        handler.setContextPath("/app");
        handler.addServlet(IFPCatRequestServlet.class, "*.do");
        server.setHandler(handler);
        server.start();
        System.out.println("try: curl 'http://127.0.0.1:8088/app/user/list.do?name=Ann'   (Ctrl-C stops)");
        // Blocks the main thread until the server stops.
        server.join();
    }
}
