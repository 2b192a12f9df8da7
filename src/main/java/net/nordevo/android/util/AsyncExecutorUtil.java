/*
 * Provides one process-wide executor, created when the class loads, that every caller reaches
 * through the single shared instance.
 */
package net.nordevo.android.util;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AsyncExecutorUtil {
    private static final AsyncExecutorUtil INSTANCE = new AsyncExecutorUtil();
    private final Executor executor;

    private AsyncExecutorUtil() {
        // At most three tasks run at once; any further tasks wait in the pool's queue until a
        // thread frees up.
        executor = Executors.newFixedThreadPool(3);
    }

    public Executor getExecutor() {
        return executor;
    }

    /**
     * 取得实例
     */
    public static AsyncExecutorUtil getInstance() {
        return INSTANCE;
    }
}
