package com.tellelio.config;

import static org.junit.Assert.assertEquals;

import com.dianping.cat.Cat;
import com.dianping.cat.message.Transaction;
import com.tellelio.core.data.DataMap;
import org.junit.function.ThrowingRunnable;

public class CatTrees {

    /** Runs the step under a root transaction and gives the transaction that the step recorded. */
    public static Transaction recorded(ThrowingRunnable step) throws Throwable {
        Transaction root = Cat.newTransaction("Test", "root");
        try {
            step.run();
        } finally {
            root.complete();
        }
        return (Transaction) root.getChildren().get(0);
    }

    public static void assertTransaction(Transaction t, String type, String name, String status) {
        assertEquals(type + " " + name + " " + status + " true", t.getType() + " " + t.getName() + " " + t.getStatus() + " " + t.isCompleted());
    }

    public static DataMap conf(String element, String value) {
        DataMap confMap = new DataMap();
        confMap.put(element, value);
        return confMap;
    }
}
