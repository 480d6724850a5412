/*
 * Executor that sends every command to one shared cached thread pool.
 */
package fr.evtara.journal.utils.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BackgroundExecutor implements Executor {

    /**
     * Idle threads are reused and new ones are made when all are busy, named
     * BackgroundExecutor-Thread-0, -1 and so on.
     */
    private Executor _instance =
            Executors.newCachedThreadPool(ThreadUtils.getNamedThreadFactory("BackgroundExecutor"));

    @Inject
    public BackgroundExecutor() {
    }

    @Override
    public void execute(Runnable command) {
        _instance.execute(command);
    }
}
