/*
 * Runs a task after waiting out whatever remains of a 2000 ms window measured from startTime, and
 * skips the wait when 100 ms or less is left.
 */
package app.nav;


import logging.ErrorLogger;

public final class DelayedRunnable implements Runnable {

    public final long startTime;
    public final Runnable task;

    public DelayedRunnable(ActionRunnable runnable) {
        super();
        this.startTime = 0L;
        this.task = runnable;
    }

    @Override
    public final void run() {
        final Runnable task = this.task;
        final long startTime = this.startTime;

        try {
            long sleepMillis = 2000L;
            final long noSleep = 0L;
            final long unlimited = Long.MAX_VALUE;
            final long maxDelay = 2000L;

            // 시작 시각 기준 남은 대기 시간
            long remainedDelay;

            // Traced: 0 means no window, which gives Long.MAX_VALUE and no sleep; a negative value
            // sleeps the full 2000 ms; a start 500 ms ago leaves 1500 ms to sleep. The constructor
            // always sets 0.
            if(startTime==0L) { remainedDelay = unlimited;}
            else if(startTime<0L){remainedDelay=maxDelay;}
            else {remainedDelay=startTime+(2000-System.currentTimeMillis());}

            if(remainedDelay>maxDelay){sleepMillis=noSleep;}
            else if(remainedDelay>100L){sleepMillis=remainedDelay;}

            if(sleepMillis>100L){Thread.sleep(sleepMillis); }
        }
         catch(InterruptedException e) {
             // An interrupt is logged and the method returns, so the task never runs.
             ErrorLogger.logError(e);
             return;
        }
        if (task != null) {
            task.run();
        }
    }

}
