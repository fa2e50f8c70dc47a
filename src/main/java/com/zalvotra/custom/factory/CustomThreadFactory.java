package com.zalvotra.custom.factory;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the threads of the worker's executor. ServerStatusWorkerHandler finds the running worker
 * by the SERVER-STATUS-WORKER-THREAD marker in the thread's name.
 */
public class CustomThreadFactory implements ThreadFactory {

    private final AtomicInteger threadCount = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, "SERVER-STATUS-WORKER-THREAD-" + threadCount.getAndIncrement());
    }
}
