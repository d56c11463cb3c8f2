package com.z9.channel.utils;

/**
 * Calls doTimerCheckWork() on a background thread, at once and then every delay ms, until
 * exit(); after the given number of checks with no exit() it calls doTimeOutWork() once.
 */
public abstract class MyTimerCheck {

    private volatile boolean exited = false;

    public abstract void doTimerCheckWork();

    public abstract void doTimeOutWork();

    public void exit() {
        exited = true;
    }

    public void start(final int times, final int delay) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int i = 0; i < times; i++) {
                        if (i > 0) {
                            Thread.sleep(delay);
                        }
                        if (exited) {
                            return;
                        }
                        doTimerCheckWork();
                    }
                    if (!exited) {
                        doTimeOutWork();
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }).start();
    }
}
