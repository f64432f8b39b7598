/*
 * Client-side Dubbo filter that wraps each outgoing call in a CAT transaction named by the invoker
 * URL and passes CAT's message ids to the callee as RPC attachments. logRemoteCallClient fills the
 * context inside the open transaction, setAttachment copies the ids, and the transaction is
 * completed in finally.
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
 * Consumer端过滤器
 */
public class CatConsumerFilter implements Filter{

    @Override
    public Result invoke(Invoker<?> invoker, Invocation invocation) throws RpcException {
        Result result=null;
        Transaction t = Cat.newTransaction("dubbo.services", invoker.getUrl().toString());

        Cat.Context catContext = new CatContext();
        Cat.logRemoteCallClient(catContext);
        setAttachment(catContext);

        try {
            result = invoker.invoke(invocation);
            // A call that returns a result carrying an exception counts as ERROR, not only one
            // that throws.
            t.setStatus(result.hasException() ? "ERROR" : Transaction.SUCCESS);
        } catch(Exception e){
            t.setStatus("ERROR");
            Cat.logError(e);
            // Rethrown after logging, so the caller sees the original failure.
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
