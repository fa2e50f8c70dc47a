/*
 * Starts a one-time background worker through WorkManager and watches the process's thread list to
 * confirm that it is running. Initialization configures WorkManager once with a single-thread
 * executor built by CustomThreadFactory, enqueues a fresh work request on every call, and then
 * starts a polling thread. A running worker is found by a marker in its thread name; restart and
 * stop act on the first matching thread and cancel all enqueued work.
 */
package com.zalvotra.custom.handlers;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.zalvotra.custom.factory.CustomThreadFactory;
import com.zalvotra.custom.workers.ServerStatusWorker;

import java.util.concurrent.Executors;

public class ServerStatusWorkerHandler {

    private static ServerStatusWorkerHandler instance;
    private WorkRequest myWorkRequest;
    private Context context;
    private boolean isWorkManagerInitialized = false;

    private ServerStatusWorkerHandler() {

    }

    public static ServerStatusWorkerHandler getInstance() {
        if (instance == null) {
            synchronized (ServerStatusWorkerHandler.class) {
                instance = new ServerStatusWorkerHandler();
            }
        }
        return instance;
    }

    /**
     * Keeps the first context it receives. WorkManager.initialize may run only once per process,
     * so the flag guards it; later calls only enqueue another request and start another poller.
     */
    public void initializeServerStatusWorkerProcess(Context context) {

        if (this.context == null) {
            this.context = context;
        }

        myWorkRequest =
                new OneTimeWorkRequest.Builder(ServerStatusWorker.class).build();

        if (!isWorkManagerInitialized) {
            Configuration myConfig = new Configuration.Builder()
                    .setExecutor(Executors.newSingleThreadExecutor(new CustomThreadFactory()))
                    .build();
            WorkManager.initialize(this.context, myConfig);
            isWorkManagerInitialized = true;
        }

        WorkManager.getInstance(this.context).enqueue(myWorkRequest);

        checkIfServerMonitoringIsStarted(this.context);
    }

    /**
     * Polls every two seconds for a thread whose name contains the worker marker. On the ninth
     * pass, about sixteen seconds in, it re-runs initialization and stops polling; that call
     * starts a new poller of its own.
     */
    public void checkIfServerMonitoringIsStarted(final Context context) {

        new Thread(new Runnable() {
            boolean threadStarted = false;
            int counter = 0;

            public void run() {
                while (!threadStarted) {
                    counter++;

                    // Retry the whole initialization if the worker thread has not shown up yet
                    if (counter == 9) {
                        initializeServerStatusWorkerProcess(context);
                        threadStarted = true;
                    }

                    Thread.getAllStackTraces().keySet().forEach(thread -> {
                        if (thread.getName().contains("SERVER-STATUS-WORKER-THREAD")) {
                            threadStarted = true;
                        }
                    });

                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Runs off the caller's thread. If a worker thread is found, it is interrupted, all work is
     * cancelled, and initialization enqueues a fresh request; with no matching thread, nothing
     * happens.
     */
    public void restartWorker() {

        if (context != null && myWorkRequest != null) {

            new Thread(new Runnable() {

                public void run() {

                    for (Thread t : Thread.getAllStackTraces().keySet()) {
                        if (t.getName().contains("SERVER-STATUS-WORKER-THREAD")) {
                            t.interrupt();
                            WorkManager.getInstance(context).cancelAllWork();
                            initializeServerStatusWorkerProcess(context);
                            break;
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Acts only when a matching thread exists, cancelling all work before interrupting that
     * thread. Unlike restartWorker, it runs on the caller's thread and does not re-enqueue.
     */
    public void stopWorker() {

        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().contains("SERVER-STATUS-WORKER-THREAD")) {
                WorkManager.getInstance(context).cancelAllWork();
                t.interrupt();
                break;
            }
        }
    }
}
