// Stand-in for the framework's SJTQueryMultPageAction: selects page "pageNo" (from 1) of
// "pageSize" rows of queryTables into the context as "list", and the count of all rows as "total".
package com.tellelio.core.flow.action.jdbc;

import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.BaseException;
import java.util.List;
import java.util.Map;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;

public class SJTQueryMultPageAction extends SJTAction {

    public int execute(BlogicContext context, DataMap confMap) throws BaseException {
        String tables = confMap.getElementValue("queryTables");
        int size = Integer.parseInt(context.getElementValue("pageSize"));
        MapSqlParameterSource page = new MapSqlParameterSource("size", size)
                .addValue("offset", (Integer.parseInt(context.getElementValue("pageNo")) - 1) * size);
        List<Map<String, Object>> rows = jdbc.queryForList("select * from " + tables + " limit :size offset :offset", page);
        context.put("list", rows);
        context.put("total", jdbc.getJdbcOperations().queryForObject("select count(*) from " + tables, Long.class));
        return rows.size();
    }
}
