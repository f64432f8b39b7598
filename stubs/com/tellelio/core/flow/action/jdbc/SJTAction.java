// Stand-in for the framework's JDBC step: what its SJT actions share, a named-parameter template
// given a DataSource (a Spring property); the context's values are the SQL's named parameters.
package com.tellelio.core.flow.action.jdbc;

import javax.sql.DataSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

public class SJTAction {
    protected NamedParameterJdbcTemplate jdbc;

    public void setDataSource(DataSource dataSource) {
        jdbc = new NamedParameterJdbcTemplate(dataSource);
    }
}
