/*
 * Wraps each Dubbo invocation in a CAT transaction keyed by the invoker URL and forwards the CAT
 * root, parent and child message ids as RPC attachments, so the receiving side can join the same
 * trace. The three attachment keys match those read by CatProviderFilter.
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
 * 调用端过滤器，将Cat的会话id传递给服务端
 */
public class CatFilter implements Filter{

    @Override
    public Result invoke(Invoker<?> invoker, Invocation invocation) throws RpcException {
        Result result=null;
        //记录dubbo相应服务的service_uri
        Transaction t = Cat.newTransaction("dubbo.services", invoker.getUrl().toString());

        Cat.Context catContext = new CatContext();
        Cat.logRemoteCallClient(catContext);
        // Must run before invoker.invoke, because attachments set on the RPC context are sent with
        // the call that follows.
        setAttachment(catContext);

        try {
            result = invoker.invoke(invocation);
            t.setStatus(result.hasException() ? "ERROR" : Transaction.SUCCESS);
        } catch(Exception e){
            t.setStatus("ERROR");
            Cat.logError(e);
            // The exception is rethrown after logging, so callers see the same failure.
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
