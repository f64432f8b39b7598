// Stand-in for the framework's SJTExecuteOneAction: runs the configured execSql.
package com.tellelio.core.flow.action.jdbc;

import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.BaseException;

public class SJTExecuteOneAction extends SJTAction {

    public int execute(BlogicContext context, DataMap confMap) throws BaseException {
        return jdbc.update(confMap.getElementValue("execSql"), context);
    }
}
