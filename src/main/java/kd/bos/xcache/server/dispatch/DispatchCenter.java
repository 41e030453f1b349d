/*
 * Declares the dispatcher's lifecycle and its single entry point for running a client command. The
 * two factories build the same PartitionDispatchCenter and differ only in the task executor they
 * pass in, a ThreadPoolTaskExecutor or a DirectTaskExecutor. Callers open the center, call execute
 * for each command, then close it.
 */
package kd.bos.xcache.server.dispatch;

import java.util.Optional;

import kd.bos.xcache.server.cmd.model.Command;
import kd.bos.xcache.server.executor.DirectTaskExecutor;
import kd.bos.xcache.server.executor.ThreadPoolTaskExecutor;
import kd.bos.xcache.server.net.ClientInfo;
import kd.bos.xcache.server.result.handler.TailResultHandler;
import kd.bos.xcache.server.store.kv.PersistableContext;

public interface DispatchCenter {

    void open();

    void close();

    /**
     * The tail handler is shared by every piece of work the command is split into.
     */
    void execute(ClientInfo client, Command command, TailResultHandler tailHandler);

    // ==== Static method ====

    static DispatchCenter newExtraThreadDispatcher(long maxMemorySizes, int partitionSize, Optional<PersistableContext> context){
        // The constructor splits maxMemorySizes evenly across partitionSize partitions.
        return new PartitionDispatchCenter(
                maxMemorySizes,
                partitionSize,
                new ThreadPoolTaskExecutor(),
                context);
    }

    static DispatchCenter newDirectDispatcher(long maxMemorySizes, int partitionSize, Optional<PersistableContext> context){
        return new PartitionDispatchCenter(
                maxMemorySizes,
                partitionSize,
                new DirectTaskExecutor(),
                context);
    }
}
