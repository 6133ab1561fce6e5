package app.attribute;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import de.ixvirex.rpdb.shared.inject.Inject;

/**
 * Runs an update of all data in the interval of the global config.
 */
public class Scheduler {

    /**
     * The app
     */
    @Inject
    protected AppBase app;

    /**
     * The global config
     */
    @Inject
    protected GlobalConfig globalConfig;

    /**
     * The running timer or null
     */
    private ScheduledExecutorService timer;

    /**
     * Stops the running timer and schedules the updates anew on a daemon thread
     */
    public synchronized void restart() {
        // shutdownNow interrupts a running update, so after a restart only one timer runs.
        if (this.timer != null)
            this.timer.shutdownNow();
        this.timer = Executors.newSingleThreadScheduledExecutor(task -> {
            final Thread thread = new Thread(task, "Scheduler");
            // A daemon thread does not keep the JVM alive once the app ends.
            thread.setDaemon(true);
            return thread;
        });
        // The first update comes one interval after the restart, e.g. 60 gives runs at 60, 120,
        // 180 seconds. An interval of 0 or less throws IllegalArgumentException.
        this.timer.scheduleAtFixedRate(new UpdateTask(this.app, false), this.globalConfig.updateInterval,
                this.globalConfig.updateInterval, TimeUnit.SECONDS);
    }
}
