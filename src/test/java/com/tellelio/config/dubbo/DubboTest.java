package com.tellelio.config.dubbo;

import static com.tellelio.config.CatTrees.*;
import static org.junit.Assert.*;

import com.alibaba.dubbo.config.ApplicationConfig;
import com.alibaba.dubbo.config.ProtocolConfig;
import com.alibaba.dubbo.config.ReferenceConfig;
import com.alibaba.dubbo.config.RegistryConfig;
import com.alibaba.dubbo.config.ServiceConfig;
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
    private static int port;
    /** The provider's view of the last call: its transaction, and its thread's message tree. */
    private static Transaction served;
    private static MessageTree servedTree;

    @BeforeClass
    public static void export() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ServiceConfig<RemoteLogic> service = new ServiceConfig<RemoteLogic>();
        service.setApplication(APPLICATION);
        service.setRegistry(new RegistryConfig(RegistryConfig.NO_AVAILABLE));
        service.setProtocol(new ProtocolConfig("dubbo", port));
        service.setInterface(RemoteLogic.class);
        service.setFilter("catProviderFilter");
        service.setRef((logicId, data) -> {
            served = Cat.getManager().getPeekTransaction();
            servedTree = Cat.getManager().getThreadLocalMessageTree().copy();
            if (logicId.equals("fail")) {
                throw new BaseException("no logic fail");
            }
            return Collections.singletonMap("greeting", (Object) (logicId + " " + data.get("name")));
        });
        service.export();
    }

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
        CatDubboFlowAction action = new CatDubboFlowAction();
        action.setRemoteLogic(refer("catConsumerFilter"));
        BlogicContext context = new BlogicContext();
        context.put("name", "Ann");
        assertTransaction(recorded(() -> assertEquals(1, action.execute(context, conf("logicId", "hello")))), "DubboFlow", "hello", "0");
        assertEquals("hello Ann", context.get("greeting"));
    }

    @Test
    public void aBaseExceptionFromBelowComesOutUnwrapped() throws Throwable {
        CatDubboFlowAction action = new CatDubboFlowAction();
        action.setRemoteLogic(refer("catConsumerFilter"));
        assertTransaction(recorded(() -> assertEquals("no logic fail", assertThrows(BaseException.class,
                () -> action.execute(new BlogicContext(), conf("logicId", "fail"))).getMessage())),
                "DubboFlow", "fail", BaseException.class.getName());
    }

    @Test
    public void consumerAndCatFilterLinkTheProviderIntoTheCallersTree() throws Throwable {
        for (String filter : new String[] {"catConsumerFilter", "catFilter"}) {
            String[] callerId = new String[1];
            Transaction call = recorded(() -> {
                refer(filter).execute("hi", new BlogicContext());
                callerId[0] = Cat.getManager().getThreadLocalMessageTree().getMessageId();
            });
            String service = port + "/" + RemoteLogic.class.getName() + "?";
            assertEquals("dubbo.services 0 true true", call.getType() + " " + call.getStatus() + " "
                    + call.getName().contains(service) + " " + served.getName().contains(service));
            assertEquals("dubbo.services " + callerId[0] + " " + callerId[0], served.getType() + " "
                    + servedTree.getRootMessageId() + " " + servedTree.getParentMessageId());
        }
    }
}
