/*
 * Exports a RemoteLogic provider over Dubbo on a free local port without a registry, and refers to
 * it by direct URL. This lets the Cat consumer, provider and combined filters be checked end to
 * end. The provider lambda saves the transaction it runs under and its message tree's root and
 * parent ids in static fields. Each test then compares those saved values with the caller's own
 * transaction. The last test calls each filter directly with a proxy invoker.
 */
package com.tellelio.config.dubbo;

import static com.tellelio.config.CatTrees.*;
import static org.junit.Assert.*;

import com.alibaba.dubbo.common.URL;
import com.alibaba.dubbo.config.*;
import com.alibaba.dubbo.rpc.*;
import com.dianping.cat.Cat;
import com.dianping.cat.message.Transaction;
import com.dianping.cat.message.spi.MessageTree;
import com.tellelio.config.action.dubbo.CatDubboFlowAction;
import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.rpc.RemoteLogic;
import java.net.ServerSocket;
import java.util.Collections;
import org.junit.BeforeClass;
import org.junit.Test;

public class DubboTest {
    private static final ApplicationConfig APPLICATION = new ApplicationConfig("dubbo-test");
    private static final CatDubboFlowAction ACTION = new CatDubboFlowAction();
    private static int port;
    /** What the provider saw of the last call. */
    private static Transaction served;
    /**
     * Root and parent message ids of the provider's tree, joined by a space.
     */
    private static String servedIds;

    @BeforeClass
    public static void export() throws Exception {
        // Port 0 lets the system pick a free port; the socket is closed so that Dubbo can bind the
        // same port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ServiceConfig<RemoteLogic> service = new ServiceConfig<RemoteLogic>();
        service.setApplication(APPLICATION);
        // NO_AVAILABLE means no registry; consumers reach the provider only through the URL set in
        // refer.
        service.setRegistry(new RegistryConfig(RegistryConfig.NO_AVAILABLE));
        service.setProtocol(new ProtocolConfig("dubbo", port));
        service.setInterface(RemoteLogic.class);
        service.setFilter("catProviderFilter");
        // The lambda runs on a provider thread, so it hands what it saw to the test through static
        // fields.
        service.setRef((logicId, data) -> {
            served = Cat.getManager().getPeekTransaction();
            MessageTree tree = Cat.getManager().getThreadLocalMessageTree();
            servedIds = tree.getRootMessageId() + " " + tree.getParentMessageId();
            if (logicId.equals("fail")) {
                throw new BaseException("no logic fail");
            }
            return Collections.singletonMap("greeting", (Object) (logicId + " " + data.get("name")));
        });
        service.export();
        // The flow action shares one reference that goes through catConsumerFilter.
        ACTION.setRemoteLogic(refer("catConsumerFilter"));
    }

    /**
     * Builds a new reference that goes through the given filter name, so one test can compare
     * several filters.
     */
    static RemoteLogic refer(String filter) {
        ReferenceConfig<RemoteLogic> reference = new ReferenceConfig<RemoteLogic>();
        reference.setApplication(APPLICATION);
        reference.setInterface(RemoteLogic.class);
        reference.setUrl("dubbo://127.0.0.1:" + port);
        reference.setFilter(filter);
        return reference.get();
    }

    @Test
    public void dubboFlowPutsTheRemoteAnswerIntoTheContext() throws Throwable {
        BlogicContext context = new BlogicContext();
        context.put("name", "Ann");
        assertTransaction(recorded(() -> assertEquals(1, ACTION.execute(context, conf("logicId", "hello")))), "DubboFlow", "hello", "0");
        assertEquals("hello Ann", context.get("greeting"));
    }

    @Test
    public void aBaseExceptionFromBelowComesOutUnwrapped() throws Throwable {
        Transaction flow = recorded(() -> assertEquals("no logic fail", assertThrows(BaseException.class,
                () -> ACTION.execute(new BlogicContext(), conf("logicId", "fail"))).getMessage()));
        assertTransaction(flow, "DubboFlow", "fail", BaseException.class.getName());
        // Both the provider's transaction and the flow transaction's second child must be ERROR
        // when the remote logic throws.
        assertEquals("ERROR ERROR", served.getStatus() + " " + flow.getChildren().get(1).getStatus());
    }

    @Test
    public void consumerAndCatFilterLinkTheProviderIntoTheCallersTree() throws Throwable {
        // The same checks run once for the consumer filter and once for catFilter.
        for (String filter : new String[] {"catConsumerFilter", "catFilter"}) {
            String[] callerId = new String[1];
            Transaction call = recorded(() -> {
                refer(filter).execute("hi", new BlogicContext());
                callerId[0] = Cat.getManager().getThreadLocalMessageTree().getMessageId();
            });
            // For example, port 20880 gives "20880/com.tellelio.core.rpc.RemoteLogic?", which the
            // transaction names of both sides must contain.
            String service = port + "/" + RemoteLogic.class.getName() + "?";
            assertEquals("dubbo.services 0 true true", call.getType() + " " + call.getStatus() + " "
                    + call.getName().contains(service) + " " + served.getName().contains(service));
            // The provider's root and parent ids both equal the caller's message id, which shows
            // that the id crossed the call.
            assertEquals("dubbo.services " + callerId[0] + " " + callerId[0], served.getType() + " " + servedIds);
        }
    }

    @Test
    public void eachFilterPassesOnTheFailureOfTheCall() {
        RpcException failure = new RpcException("unreachable");
        // The proxy invoker answers a URL for getUrl and throws the failure for invoke.
        Invoker<?> invoker = answering(Invoker.class, "getUrl", URL.valueOf("dubbo://127.0.0.1"), "invoke", failure);
        for (Filter filter : new Filter[] {new CatConsumerFilter(), new CatFilter(), new CatProviderFilter()}) {
            // Every filter must rethrow the very same exception instance, not a wrapped one.
            assertSame(failure, assertThrows(RpcException.class, () -> filter.invoke(invoker, new RpcInvocation())));
        }
    }
}
