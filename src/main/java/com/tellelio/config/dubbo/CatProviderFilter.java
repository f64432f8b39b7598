/*
 * Server-side Dubbo filter that opens a CAT transaction for each incoming call, named by the
 * invoker URL, and links it to the caller's trace. It rebuilds a CAT context from the three
 * message-id attachments sent by the calling filter, registers it with logRemoteCallServer, then
 * invokes the service and completes the transaction in finally.
 */
package com.tellelio.config.dubbo;

import com.alibaba.dubbo.rpc.Filter;
import com.alibaba.dubbo.rpc.Invocation;
import com.alibaba.dubbo.rpc.Invoker;
import com.alibaba.dubbo.rpc.Result;
import com.alibaba.dubbo.rpc.RpcContext;
import com.alibaba.dubbo.rpc.RpcException;
import com.dianping.cat.Cat;
import com.dianping.cat.message.Transaction;

/**
 * Provider端过滤器
 */
public class CatProviderFilter implements Filter{

    @Override
    public Result invoke(Invoker<?> invoker, Invocation invocation) throws RpcException {
        Result result=null;

        //记录dubbo对应服务的service_uri及上一级的会话id
        Transaction t = Cat.newTransaction("dubbo.services", invoker.getUrl().toString());

        Cat.Context catContext = new CatContext();
        // These keys match the ones CatFilter and CatConsumerFilter attach on the calling side.
        catContext.addProperty("_catRootMessageId",invocation.getAttachment("_catRootMessageId"));
        catContext.addProperty("_catParentMessageId",invocation.getAttachment("_catParentMessageId"));
        catContext.addProperty("_catChildMessageId",invocation.getAttachment("_catChildMessageId"));
        Cat.logRemoteCallServer(catContext);

        try {
            result = invoker.invoke(invocation);
            // A returned result carrying an exception is marked ERROR even though nothing was
            // thrown.
            t.setStatus(result.hasException() ? "ERROR" : Transaction.SUCCESS);
        } catch(Exception e){
            t.setStatus("ERROR");
            Cat.logError(e);
            throw e;
        }finally {
            t.complete();
        }
        return result;


    }

    private void setAttachment(Cat.Context context){
        RpcContext.getContext().setAttachment("_catParentMessageId",context.getProperty("_catParentMessageId"));
        RpcContext.getContext().setAttachment("_catChildMessageId",context.getProperty("_catChildMessageId"));
        RpcContext.getContext().setAttachment("_catRootMessageId",context.getProperty("_catRootMessageId"));
    }
}
