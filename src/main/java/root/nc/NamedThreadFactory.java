/*
 * Creates threads that all share the one fixed name and the daemon setting given at construction;
 * names are not numbered, so such threads cannot be told apart by name.
 */
package root.nc;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public final boolean daemon;

    public final String name;

    public NamedThreadFactory(String name, boolean daemon) {
        this.daemon = daemon;
        this.name = name;
    }

    @Override
    public final Thread newThread(Runnable r) {
        Thread thread = new Thread(r, this.name);
        thread.setDaemon(this.daemon);
        return thread;
    }
}
