package kd.bos.threads;

/** Stand-in for Cosmic's ThreadPools: executeOnce runs the task on a new thread of that name. */
public final class ThreadPools {
    private ThreadPools() {
    }

    public static void executeOnce(String name, Runnable task) {
        new Thread(task, name).start();
    }
}
