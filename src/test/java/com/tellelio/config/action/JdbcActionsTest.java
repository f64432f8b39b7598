/*
 * Runs each Cat JDBC action against an in-memory H2 users table. Each test checks that the
 * action's result and context changes match the plain SJT behaviour and that exactly one
 * transaction was recorded under the root, typed by the action, named by its SQL or tables, and
 * with status "0" on success. When an action fails, the test expects the thrown exception's class
 * name as the status.
 */
package com.tellelio.config.action;

import static com.tellelio.config.CatTrees.*;
import static org.junit.Assert.*;

import com.tellelio.config.action.jdbc.*;
import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.exception.BaseException;
import org.junit.Test;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class JdbcActionsTest {
    private static final String BY_ID = "select name from users where id = :id";
    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after each connection closes; without
     * it, the table made here would vanish before the action opens its own connection.
     */
    private final DriverManagerDataSource db = new DriverManagerDataSource("jdbc:h2:mem:actions;DB_CLOSE_DELAY=-1");
    private final JdbcTemplate jdbc = new JdbcTemplate(db);
    private final BlogicContext context = new BlogicContext();

    public JdbcActionsTest() {
        // JUnit builds a new instance for every test, so each test starts from rows (1 Ann), (2
        // Bob), (3 Cy) and id = 2.
        jdbc.execute("drop table if exists users; create table users(id int, name varchar(9));"
                + "insert into users values (1, 'Ann'), (2, 'Bob'), (3, 'Cy')");
        context.put("id", 2);
    }

    @Test
    public void executeOneRunsExecSqlWithTheContext() throws Throwable {
        CatSJTExecuteOneAction action = new CatSJTExecuteOneAction();
        action.setDataSource(db);
        String sql = "update users set name = 'Bea' where id = :id";
        // Only row 2 matches :id, so the update count is 1.
        assertTransaction(recorded(() -> assertEquals(1, action.execute(context, conf("execSql", sql)))), "SQL.ExecuteOne", sql, "0");
        assertEquals("Bea", jdbc.queryForObject("select name from users where id = 2", String.class));
    }

    @Test
    public void queryOnePutsTheRowIntoTheContext() throws Throwable {
        CatSJTQueryOneAction action = new CatSJTQueryOneAction();
        action.setDataSource(db);
        assertTransaction(recorded(() -> assertEquals(1, action.execute(context, conf("querySql", BY_ID)))), "SQL.QueryOne", BY_ID, "0");
        // H2 returns upper-case column labels, so the row's column lands in the context as NAME.
        assertEquals("Bob", context.get("NAME"));
    }

    @Test
    public void queryMultPutsTheRowsIntoTheContext() throws Throwable {
        CatSJTQueryMultAction action = new CatSJTQueryMultAction();
        action.setDataSource(db);
        String sql = "select name from users where id >= :id";
        // id >= 2 selects Bob and Cy, so the action returns 2 and stores both rows as "list".
        assertTransaction(recorded(() -> assertEquals(2, action.execute(context, conf("querySql", sql)))), "SQL.QueryMult", sql, "0");
        assertEquals("[{NAME=Bob}, {NAME=Cy}]", context.get("list").toString());
    }

    @Test
    public void queryMultPagePutsOnePageAndTheTotalIntoTheContext() throws Throwable {
        CatSJTQueryMultPageAction action = new CatSJTQueryMultPageAction();
        action.setDataSource(db);
        context.put("pageNo", "2");
        context.put("pageSize", "2");
        // pageNo 2 with pageSize 2 gives offset (2 - 1) * 2 = 2, which leaves only row 3 on the
        // page; total counts all 3 rows.
        assertTransaction(recorded(() -> assertEquals(1, action.execute(context, conf("queryTables", "users")))), "SQL.QueryMultPage", "users", "0");
        assertEquals("[{ID=3, NAME=Cy}] 3", context.get("list") + " " + context.get("total"));
    }

    @Test
    public void otherFailuresComeOutWrappedAndFailTheTransaction() throws Throwable {
        CatSJTQueryOneAction action = new CatSJTQueryOneAction();
        action.setDataSource(db);
        // No row has id 9, so queryForMap raises EmptyResultDataAccessException, and the test
        // expects it to arrive wrapped in a BaseException.
        context.put("id", 9);
        assertTransaction(recorded(() -> assertEquals(EmptyResultDataAccessException.class, assertThrows(BaseException.class,
                () -> action.execute(context, conf("querySql", BY_ID))).getCause().getClass())),
                "SQL.QueryOne", BY_ID, EmptyResultDataAccessException.class.getName());
    }
}
