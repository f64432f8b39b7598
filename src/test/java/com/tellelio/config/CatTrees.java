/*
 * Helpers for tests that check what Cat records. recorded runs a step under a fresh root
 * transaction and returns the first child transaction that the step opened. assertTransaction then
 * checks that child's type, name, status and completion in one comparison. answering builds
 * interface proxies from name and answer pairs, and conf builds a one-element configuration map.
 */
package com.tellelio.config;

import static org.junit.Assert.assertEquals;

import com.dianping.cat.Cat;
import com.dianping.cat.message.Transaction;
import com.tellelio.core.data.DataMap;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import org.junit.function.ThrowingRunnable;

public class CatTrees {

    /** Runs the step under a root transaction and gives the transaction that the step recorded. */
    public static Transaction recorded(ThrowingRunnable step) throws Throwable {
        Transaction root = Cat.newTransaction("Test", "root");
        try {
            step.run();
        } finally {
            // The root completes even when the step throws, and in that case the throwable
            // propagates instead of reaching the return.
            root.complete();
        }
        return (Transaction) root.getChildren().get(0);
    }

    public static void assertTransaction(Transaction t, String type, String name, String status) {
        // Joining the four values into one string makes a failed assertion show every field at
        // once; completion must be true.
        assertEquals(type + " " + name + " " + status + " true", t.getType() + " " + t.getName() + " " + t.getStatus() + " " + t.isCompleted());
    }

    /** A proxy that answers (or throws) the value given after a method's name. */
    public static <T> T answering(Class<T> type, Object... namesAndValues) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            // indexOf compares the method name with every element, answers included, and takes the
            // first match; for example, ("getWriter", failure) gives i = 0, so the answer at i + 1
            // is thrown.
            int i = Arrays.asList(namesAndValues).indexOf(method.getName());
            if (i >= 0 && namesAndValues[i + 1] instanceof Throwable) {
                throw (Throwable) namesAndValues[i + 1];
            }
            // A method whose name is not listed answers null.
            return i >= 0 ? namesAndValues[i + 1] : null;
        }));
    }

    public static DataMap conf(String element, String value) {
        DataMap confMap = new DataMap();
        confMap.put(element, value);
        return confMap;
    }
}
