/*
 * Runs background tasks on one process-wide cached thread pool, reached through a lazily created
 * singleton; the pool makes threads on demand and reuses idle ones.
 */
package com.lanrato.riversdk.common.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 子线程任务执行器
 */
public class TaskExecutor {

    private static volatile TaskExecutor instance;

    private final ExecutorService executorService = Executors.newCachedThreadPool();

    private TaskExecutor() {
    }

    /**
     * Double-checked locking on the volatile field, so first callers that race still build only
     * one pool.
     */
    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    /**
     * Runs the task on a worker thread, never on the caller's.
     */
    public void execute(Runnable task) {
        executorService.execute(task);
    }
}
