/*
 * Times the inherited Dubbo flow step as a CAT transaction of type DubboFlow, named by the logicId
 * config value, and logs a matching event before delegating to the parent execute.
 */
package com.tellelio.config.action.dubbo;

import com.dianping.cat.Cat;
import com.dianping.cat.message.Transaction;
import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.flow.action.rpc.DubboFlowAction;

public  class CatDubboFlowAction extends DubboFlowAction {
    @Override
    public int execute(BlogicContext context, DataMap confMap) throws BaseException {
        Transaction t = Cat.getProducer().newTransaction("DubboFlow", confMap.getElementValue("logicId"));
        try {
            Cat.logEvent("DubboFlow",confMap.getElementValue("logicId"));
            // Marked successful before the call; if super.execute throws, this status is replaced
            // by the exception.
            t.setStatus(Transaction.SUCCESS);
            return super.execute(context,confMap);
        } catch (BaseException e) {
            Cat.getProducer().logError(e);
            t.setStatus(e);
            throw e;
        } catch (Exception e) {
            Cat.getProducer().logError(e);
            t.setStatus(e);
            throw  new BaseException(e);
        } finally {
            t.complete();
        }
    }
}
