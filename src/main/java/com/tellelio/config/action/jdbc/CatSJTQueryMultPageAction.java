/*
 * Reports each paged multi-row query as a CAT transaction of type SQL.QueryMultPage, named by the
 * configured queryTables value rather than a SQL string, and logs an event with that name.
 */
package com.tellelio.config.action.jdbc;

import com.dianping.cat.Cat;
import com.dianping.cat.message.Transaction;
import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.flow.action.jdbc.SJTQueryMultPageAction;

public  class CatSJTQueryMultPageAction extends SJTQueryMultPageAction {
    @Override
    public int execute(BlogicContext context, DataMap confMap) throws BaseException {
        Transaction t = Cat.getProducer().newTransaction("SQL.QueryMultPage", confMap.getElementValue("queryTables"));
        try {
            Cat.logEvent("SQL.QueryMultPage",confMap.getElementValue("queryTables"));
            // This initial success status is replaced by the exception if the paged query throws.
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
