/*
 * Stamps every command with System.nanoTime when the object is built; only differences between
 * such stamps are meaningful.
 */
package kd.bos.xcache.server.cmd.model;

public abstract class AbstractCommand implements Command {

    private final long createTimeInNanos = System.nanoTime();

    @Override
    public long createTimeInNanos() {
        return createTimeInNanos;
    }
}
