/*
 * Records each single-statement SQL execution as a CAT transaction of type SQL.ExecuteOne, named
 * by the configured execSql text, and logs an event with the same name before running the parent
 * action.
 */
package com.tellelio.config.action.jdbc;

import com.dianping.cat.Cat;
import com.dianping.cat.message.Transaction;
import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.flow.action.jdbc.SJTExecuteOneAction;

public class CatSJTExecuteOneAction extends SJTExecuteOneAction {
    @Override
    public int execute(BlogicContext context, DataMap confMap) throws BaseException {
        Transaction t = Cat.getProducer().newTransaction("SQL.ExecuteOne", confMap.getElementValue("execSql"));
        try {
            Cat.logEvent("SQL.ExecuteOne",confMap.getElementValue("execSql"));
            // Success is set up front and replaced by the exception when super.execute throws.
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
