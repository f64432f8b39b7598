/*
 * Wraps the parent multi-row query in a CAT transaction of type SQL.QueryMult, named by the
 * configured querySql, and logs a matching event before the query runs.
 */
package com.tellelio.config.action.jdbc;

import com.dianping.cat.Cat;
import com.dianping.cat.message.Transaction;
import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.flow.action.jdbc.SJTQueryMultAction;

public  class CatSJTQueryMultAction extends SJTQueryMultAction {
    @Override
    public int execute(BlogicContext context, DataMap confMap) throws BaseException {
        Transaction t = Cat.getProducer().newTransaction("SQL.QueryMult", confMap.getElementValue("querySql"));
        try {
            Cat.logEvent("SQL.QueryMult",confMap.getElementValue("querySql"));
            // Set before delegating; either catch block overwrites it with the thrown exception.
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
            // The finally block completes the transaction on both success and failure, so every
            // call is reported.
            t.complete();
        }
    }


}
