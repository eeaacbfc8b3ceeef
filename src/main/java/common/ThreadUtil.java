/*
 * Keeps three separate cached thread pools, one for each kind of work, and creates each pool on
 * first use. A cached pool starts a new thread when no idle one is free, so tasks never wait in a
 * queue behind one another. The socket client's requests run on the network pool, apart from other
 * work.
 */
package common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil {

    private static ExecutorService threadExecutorService;
    private static ExecutorService networkExecutorService;
    private static ExecutorService downloadExecutorService;

    public static void executeThread(Runnable runnable) {
        if (threadExecutorService == null) {
            threadExecutorService = Executors.newCachedThreadPool();
        }
        threadExecutorService.execute(runnable);
    }

    public static void networkExecute(Runnable runnable) {
        if (networkExecutorService == null) {
            networkExecutorService = Executors.newCachedThreadPool();
        }
        networkExecutorService.execute(runnable);
    }

    public static void downloadExecute(Runnable runnable) {
        if (downloadExecutorService == null) {
            downloadExecutorService = Executors.newCachedThreadPool();
        }
        downloadExecutorService.execute(runnable);
    }
}
