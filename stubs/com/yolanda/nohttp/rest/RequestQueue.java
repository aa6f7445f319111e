// Stand-in for NoHttp's RequestQueue: runs its requests on its own worker threads and reports
// each one to its listener on the main looper; cancelAll drops what has not run yet, and what was
// added before it reports nothing more (NoHttp delivers no result of a cancelled request).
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
    private volatile int cancels;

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
        int epoch = cancels;
        Future<?>[] self = new Future<?>[1];
        self[0] = workers.submit(() -> {
            long start = System.currentTimeMillis();
            deliver(epoch, () -> listener.onStart(what));
            try {
                Response<T> response = request.execute();
                deliver(epoch, () -> listener.onSucceed(what, response));
            } catch (Exception e) {
                long millis = System.currentTimeMillis() - start;
                deliver(epoch, () -> listener.onFailed(what, request.url(), null, e, -1, millis));
            }
            deliver(epoch, () -> listener.onFinish(what));
            pending.remove(self[0]);
        });
        pending.add(self[0]);
    }

    private void deliver(int epoch, Runnable callback) {
        mainHandler.post(() -> {
            if (epoch == cancels) {
                callback.run();
            }
        });
    }

    public void cancelAll() {
        cancels++;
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
