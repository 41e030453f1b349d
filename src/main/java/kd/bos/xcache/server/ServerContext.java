/*
 * Holds the objects one server run shares: the dispatch center, command invokers and allocator
 * memory stats built at startup. It also keeps a connection manager it creates itself and a
 * volatile online/offline flag. Bootstrap publishes an instance only after binding and passes it
 * to the channel initializer and the scheduled task manager.
 */
package kd.bos.xcache.server;

import io.netty.util.concurrent.GlobalEventExecutor;

import kd.bos.xcache.server.common.Constants;
import kd.bos.xcache.server.dispatch.DispatchCenter;
import kd.bos.xcache.server.invoker.CommandInvokers;
import kd.bos.xcache.server.mem.AllocatorMemoryStats;
import kd.bos.xcache.server.net.ConnectionManager;

/**
 * Server 运行期间资源管理器。
 */
public class ServerContext {

    private final DispatchCenter dispatchCenter;
    private final CommandInvokers commandInvokers;
    /**
     * Bootstrap passes its ByteBufAllocatorHolder here, so these stats describe the server's
     * buffer allocator.
     */
    private final AllocatorMemoryStats memoryStats;
    private final ConnectionManager connectionManager;
    /**
     * SERVER_STATUS_ONLINE or SERVER_STATUS_OFFLINE. The field is volatile so a change made on one
     * thread is seen by threads checking isOffline.
     */
    private volatile int serverStatus = Constants.SERVER_STATUS_ONLINE;


    public ServerContext(DispatchCenter dispatchCenter,
                         CommandInvokers commandInvokers,
                         AllocatorMemoryStats memoryStats) {
        this.dispatchCenter = dispatchCenter;
        this.commandInvokers = commandInvokers;
        this.memoryStats = memoryStats;
        // The connection manager is built here on Netty's shared GlobalEventExecutor rather than
        // passed in, so each context owns its own instance.
        this.connectionManager = ConnectionManager.create(GlobalEventExecutor.INSTANCE);
    }

    public DispatchCenter getDispatchCenter() {
        return dispatchCenter;
    }

    public CommandInvokers getCommandInvokers() {
        return commandInvokers;
    }

    public AllocatorMemoryStats getMemoryStats() {
        return memoryStats;
    }

    /**
     * Bootstrap's online and offline methods write this; it only changes the flag and leaves
     * existing connections untouched.
     */
    public void setServerStatus(int serverStatus) {
        this.serverStatus = serverStatus;
    }

    /**
     * Only SERVER_STATUS_OFFLINE counts as offline. Any other value is treated as online.
     */
    public boolean isOffline() {
        return serverStatus == Constants.SERVER_STATUS_OFFLINE;
    }

    public ConnectionManager getConnectionManager() {
        return connectionManager;
    }
}
