// Stand-in for NoHttp's RequestQueue: runs its requests on its own worker threads and reports
// each one to its listener on the main looper; cancelAll drops what has not run yet.
package com.yolanda.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.CopyOnWriteArrayList;

public class RequestQueue {
    private final ExecutorService workers;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Future<?>> pending = new CopyOnWriteArrayList<>();

    public RequestQueue(int threadPoolSize) {
        workers = Executors.newFixedThreadPool(threadPoolSize, runnable -> {
            Thread thread = new Thread(runnable, "NoHttp-worker");
            thread.setDaemon(true);
            return thread;
        });
    }

    public <T> void add(int what, Request<T> request, OnResponseListener<T> listener) {
        if (workers.isShutdown()) {
            return;
        }
        Future<?>[] self = new Future<?>[1];
        self[0] = workers.submit(() -> {
            long start = System.currentTimeMillis();
            mainHandler.post(() -> listener.onStart(what));
            try {
                Response<T> response = request.execute();
                mainHandler.post(() -> listener.onSucceed(what, response));
            } catch (Exception e) {
                long millis = System.currentTimeMillis() - start;
                mainHandler.post(() -> listener.onFailed(what, request.url(), null, e, -1, millis));
            }
            mainHandler.post(() -> listener.onFinish(what));
            pending.remove(self[0]);
        });
        pending.add(self[0]);
    }

    public void cancelAll() {
        for (Future<?> future : pending) {
            future.cancel(false);
        }
        pending.clear();
    }

    public void stop() {
        cancelAll();
        workers.shutdown();
    }
}
