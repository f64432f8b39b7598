// Stand-in for the framework's SJTQueryOneAction: runs querySql for exactly one row and puts its
// columns into the context.
package com.tellelio.core.flow.action.jdbc;

import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.BaseException;

public class SJTQueryOneAction extends SJTAction {

    public int execute(BlogicContext context, DataMap confMap) throws BaseException {
        context.putAll(jdbc.queryForMap(confMap.getElementValue("querySql"), context));
        return 1;
    }
}
