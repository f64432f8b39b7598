// Stand-in for the framework's SJTQueryMultAction: runs querySql and puts its rows into the
// context as "list".
package com.tellelio.core.flow.action.jdbc;

import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.BaseException;
import java.util.List;
import java.util.Map;

public class SJTQueryMultAction extends SJTAction {

    public int execute(BlogicContext context, DataMap confMap) throws BaseException {
        List<Map<String, Object>> rows = jdbc.queryForList(confMap.getElementValue("querySql"), context);
        context.put("list", rows);
        return rows.size();
    }
}
