/*
 * Starts, runs and stops the cache server on Netty. The constructors read platform settings.
 * doStart then sets allocator defaults and sizes memory from the JVM maximum. It builds the
 * dispatch center, command invokers, allocator and ServerContext, opens the dispatcher, starts
 * scheduled tasks and binds the port. Two SetFuture holders carry the shared state: portHolder
 * receives the bound port, or 0 if none was set before shutdown. contextHolder receives the
 * context only after a successful bind and is cleared on shutdown; isRunning and the admin methods
 * check it. doShutdown is reached from startAndSync, stop, a failed start and a JVM shutdown hook,
 * and null-checks each resource so a partial start can be torn down.
 */
package kd.bos.xcache.server;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.handler.logging.LogLevel;
import io.netty.handler.logging.LoggingHandler;
import io.netty.util.ResourceLeakDetector;
import io.netty.util.concurrent.DefaultEventExecutor;
import io.netty.util.concurrent.EventExecutor;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import kd.bos.xcache.server.cmd.model.FlushAllCommand;
import kd.bos.xcache.server.common.Constants;
import kd.bos.xcache.server.common.SetFuture;
import kd.bos.xcache.server.common.ThreadFactories;
import kd.bos.xcache.server.config.ServerPlatform;
import kd.bos.xcache.server.dispatch.DispatchCenter;
import kd.bos.xcache.server.env.Environment;
import kd.bos.xcache.server.env.HostingEnvironment;
import kd.bos.xcache.server.exception.CacheServerRuntimeException;
import kd.bos.xcache.server.exception.CommandInvokeException;
import kd.bos.xcache.server.exception.ErrorCode;
import kd.bos.xcache.server.exception.ServerNotRunningException;
import kd.bos.xcache.server.exception.UnExceptedException;
import kd.bos.xcache.server.invoker.CommandInvokers;
import kd.bos.xcache.server.kv.KVStore;
import kd.bos.xcache.server.kv.KVStoreCreator;
import kd.bos.xcache.server.mem.ByteBufAllocatorHolder;
import kd.bos.xcache.server.metric.MemoryMetrics;
import kd.bos.xcache.server.metric.MetricsCenter;
import kd.bos.xcache.server.metric.ServerMetrics;
import kd.bos.xcache.server.net.HandlerNames;
import kd.bos.xcache.server.net.ServerChannelInitializer;
import kd.bos.xcache.server.net.enhance.NioServerSocketChannelEnhance;
import kd.bos.xcache.server.schedule.ScheduleTaskManager;
import kd.bos.xcache.server.store.kv.PersistableContext;
import kd.bos.xcache.server.util.Sizes;

import org.apache.commons.lang3.StringUtils;

/**
 * Cache 服务引导器。
 */
public class Bootstrap {

    /**
     * Requested port, passed as is to bind; the port actually bound is read back from the channel
     * into portHolder, which matters when this is 0 and the system picks a free port.
     */
    private final int port;
    /**
     * getPort blocks on this until doStart stores the bound port or doShutdown stores 0.
     */
    private final SetFuture<Integer> portHolder;
    private final Environment environment;
    /**
     * Set only after a successful bind and cleared on shutdown, so a non-null value means the
     * server is running.
     */
    private final SetFuture<ServerContext> contextHolder;

    /**
     * These stay null until doStart creates them, which is why doShutdown and
     * drainAllPendingNettyTasks check each one before use.
     */
    private DispatchCenter dispatchCenter;
    private ScheduleTaskManager taskManager;
    private EventLoopGroup bossGroup;
    private EventLoopGroup workGroup;
    private EventExecutor globalTrafficExecutor;
    private KVStore kvStore;
    private Thread shutdownHook;

    /**
     * ServerPlatform.init runs before serverPort is read, so the port comes from the platform
     * settings as loaded by init.
     */
    public Bootstrap() {
        ServerPlatform.init();
        this.port = ServerPlatform.serverPort();
        this.portHolder = new SetFuture<>();
        this.environment = HostingEnvironment.get();
        this.contextHolder = new SetFuture<>();
    }

    /**
     * Same as the default constructor but with a caller-supplied environment, which supplies the
     * metric registry and ServerMetrics data.
     */
    public Bootstrap(Environment environment) {
        ServerPlatform.init();
        this.port = ServerPlatform.serverPort();
        this.portHolder = new SetFuture<>();
        this.environment = environment;
        this.contextHolder = new SetFuture<>();
    }

    /**
     * An explicit port overrides the configured one; ServerPlatform.init still runs because
     * doStart reads other platform settings.
     */
    public Bootstrap(int port) {
        ServerPlatform.init();
        this.port = port;
        this.portHolder = new SetFuture<>();
        this.environment = HostingEnvironment.get();
        this.contextHolder = new SetFuture<>();
    }

    /**
     * 返回 {@code Bootstrap} 绑定的端口号。 如果 {@code Bootstrap} 被关闭，或者无法绑定端口号 会返回
     * {@code 0}。这个方法会阻塞直到端口号可用。
     *
     * @return {@code Bootstrap} 端口号
     */
    public int getPort() throws InterruptedException {
        return this.portHolder.get().intValue();
    }

    /**
     * 启动 Server ，线程会 block 直到 Server 被关闭。
     */
    public void startAndSync() {
        try {
            // doStart returns only after the bind has completed, and closeFuture().sync() then
            // holds this thread until the server channel is closed.
            ChannelFuture future = doStart();
            future.channel().closeFuture().sync();
        } catch (InterruptedException ex) {
            // Restores the interrupt flag so the caller can still see that the wait was
            // interrupted.
            Thread.currentThread().interrupt();
        } finally {
            // Runs on every exit, including an exception thrown by doStart and an interrupted
            // wait.
            doShutdown();
        }
    }

    /**
     * 启动 Server ，等待端口绑定完成后返回是否启动成功。
     */
    public boolean start() {
        // The bind is already synced inside doStart, so the future is complete here; a failed bind
        // surfaces as a CacheServerRuntimeException from doStart.
        ChannelFuture future = doStart();
        return future.isSuccess();
    }

    /**
     * 关闭 Server 并且释放所有资源。
     */
    public void stop() {
        // Removing the hook afterwards stops the JVM from running doShutdown a second time at exit
        // and releases its reference to this object.
        doShutdown();
        if (shutdownHook != null) {
            try {
                Runtime.getRuntime().removeShutdownHook(shutdownHook);
            } catch (IllegalStateException e) {
                // The JVM is already shutting down, and the hook may already be running.
            }
        }
    }

    /**
     * 返回 {@code Bootstrap} 是否正常运行。 如果返回 {@code true}， 表示 Server 已经初始化并且可以处理网络请求和命令。
     *
     * @return {@code true} 如果 Server 正常运行
     */
    public boolean isRunning() {
        // Reads the holder without blocking, unlike getPort, which waits on portHolder.
        return contextHolder.getDirct() != null;
    }

    /**
     * block 直到 {@code Bootstrap} 正常运行或者超时后返回 {@code false}。
     * <p>
     * 如果返回 {@code true}， 表示 Server 已经初始化并且可以处理网络请求和命令。
     *
     * @param timeoutMills 等待超时的毫秒数
     * @return {@code true} 如果 Server 正常运行
     */
    public boolean waitToRunning(long timeoutMills) {
        // Milliseconds become nanoseconds, e.g. 500 ms gives 500,000,000 ns; the loop spins
        // without sleeping until the context is set or the deadline passes.
        long end = System.nanoTime() + (timeoutMills * 1000 * 1000);
        while (System.nanoTime() < end) {
            if (contextHolder.getDirct() != null) {
                return true;
            }
        }
        // One last check after the deadline, which is also the only check made when the timeout is
        // zero or negative.
        return contextHolder.getDirct() != null;
    }

    /**
     * 使 Server 下线。
     */
    public void offline() throws ServerNotRunningException {
        if (!isRunning()) {
            throw new ServerNotRunningException();
        }

        // Only the status flag changes; open connections stay open until closeAllConnections is
        // called.
        contextHolder.getDirct().setServerStatus(Constants.SERVER_STATUS_OFFLINE);
    }

    /**
     * 使 Server 上线。已经是上线的 Server 不受影响。
     */
    public void online() throws ServerNotRunningException {
        if (!isRunning()) {
            throw new ServerNotRunningException();
        }

        // Online is the initial status, so setting it again changes nothing.
        contextHolder.getDirct().setServerStatus(Constants.SERVER_STATUS_ONLINE);
    }

    /**
     * 关闭 Server 上的所有网络连接。
     */
    public void closeAllConnections() throws ServerNotRunningException {
        if (!isRunning()) {
            throw new ServerNotRunningException();
        }

        contextHolder.getDirct().getConnectionManager().closeAll();
    }

    /**
     * 清空 Server 上的所有数据。
     */
    public void cleanAllData() throws ServerNotRunningException, CommandInvokeException, IOException {
        if (!isRunning()) {
            throw new ServerNotRunningException();
        }

        // The disk-backed store, present only when a swap directory is configured, is flushed
        // before the in-memory data is cleared by command.
        if (kvStore != null) {
            kvStore.flushAll();
        }

        // invokeSync waits for the flush to finish, and the returned result is released straight
        // away because only completion is needed here.
        contextHolder.getDirct().getCommandInvokers().newInvoker(new FlushAllCommand()).invokeSync().release();

        // 命令执行完成后再次清空 KVStore
        if (kvStore != null) {
            kvStore.flushAll();
        }
    }

    /**
     * 初始化完成 Netty Allocator 的相关配置，启动内部依赖组件，然后启动服务器。
     */
    private ChannelFuture doStart() {
        // Allocator system properties are set before the allocator holder is built further down.
        initNettyAllocatorProperties();
        // Test mode uses the more detailed ADVANCED leak tracking; otherwise SIMPLE.
        ResourceLeakDetector.setLevel(
                ServerPlatform.isServerTestMode() ? ResourceLeakDetector.Level.ADVANCED : ResourceLeakDetector.Level.SIMPLE);
        MetricsCenter.init(environment.metricRegistry());

        // JVM max memory minus configured overhead, floored at 256 MiB, e.g. 1024 MiB - 512 MiB
        // gives 512 MiB, while 512 MiB - 384 MiB gives 128 MiB, which is raised to 256 MiB.
        long maxMemoryForData = Math.max(
                Runtime.getRuntime().maxMemory() - ServerPlatform.overheadMemory(),
                256L * 1024 * 1024);

        // Creates kvStore as a side effect when a disk swap directory is configured; the
        // dispatcher receives the resulting context or an empty Optional.
        Optional<PersistableContext> persistableContext = initPersistable();
        // The configuration chooses between a dispatcher that runs commands on an extra thread and
        // one that runs them directly; both get the same memory limit, partition size and
        // persistence context.
        this.dispatchCenter = ServerPlatform.isDispatchWithExtraThread()
                ? DispatchCenter.newExtraThreadDispatcher(maxMemoryForData, ServerPlatform.partitionSize(), persistableContext)
                : DispatchCenter.newDirectDispatcher(maxMemoryForData, ServerPlatform.partitionSize(), persistableContext);

        CommandInvokers commandInvokers = CommandInvokers.create(dispatchCenter);

        // The configured allocator percentage is capped at 100 before being applied to the data
        // memory budget.
        long maxMemoryForAllocator = Sizes.percent(maxMemoryForData,
                Math.min(ServerPlatform.allocatorCapacityPercent(), 100));

        ByteBufAllocatorHolder allocatorHolder = ByteBufAllocatorHolder.create(maxMemoryForAllocator, commandInvokers);

        // The allocator holder is passed as the context's memory stats, so one object both
        // allocates buffers and reports their usage.
        ServerContext context = new ServerContext(dispatchCenter, commandInvokers, allocatorHolder);
        this.taskManager = new ScheduleTaskManager(context);
        this.bossGroup = new NioEventLoopGroup(ThreadFactories.get().newNamedDaemon("nioEventLoopGroup-boss-"));
        this.workGroup = new NioEventLoopGroup(ThreadFactories.get().newNamedDaemon("nioEventLoopGroup-work-"));
        this.globalTrafficExecutor = new DefaultEventExecutor(ThreadFactories.get().newNamedDaemon("global-event-executor-"));
        // The hook is registered before anything is opened, so a JVM exit during startup still
        // triggers cleanup.
        registerShutdownHook();

        try {
            // The dispatcher is opened and scheduled tasks started before binding, so no accepted
            // connection can reach them unopened.
            dispatchCenter.open();
            taskManager.start();

            ServerBootstrap b = new ServerBootstrap();
            // The same allocator serves the listening channel and every accepted child channel.
            b.option(ChannelOption.ALLOCATOR, allocatorHolder.getAllocator());
            b.channel(NioServerSocketChannelEnhance.class)
                    .group(bossGroup, workGroup)
                    .handler(new LoggingHandler(HandlerNames.SERVER_CHANNEL.name(), LogLevel.INFO))
                    .option(ChannelOption.SO_BACKLOG, 1024)
                    .childOption(ChannelOption.TCP_NODELAY, true)
                    .childOption(ChannelOption.ALLOCATOR, allocatorHolder.getAllocator())
                    .childHandler(new ServerChannelInitializer(context, globalTrafficExecutor));

            // sync blocks until the bind finishes and throws if it fails, which sends control to
            // the catch below.
            ChannelFuture future = b.bind(port).sync();
            // The actual local port is stored here, so getPort and ServerMetrics see the real port
            // even when 0 was requested.
            portHolder.set(((InetSocketAddress) future.channel().localAddress()).getPort());
            MetricsCenter.get().register(new ServerMetrics(environment, portHolder.get().intValue()));
            MetricsCenter.get().register(new MemoryMetrics());
            // The context is published last, so isRunning turns true only after binding and metric
            // registration have succeeded.
            contextHolder.set(context);

            return future;
        } catch (Exception ex) {
            // Releases whatever was created before the failure, then rethrows as an unchecked
            // server exception.
            doShutdown();
            throw new CacheServerRuntimeException(ErrorCode.ERROR, ex);
        }
    }

    /**
     * Submits a no-op to each boss, worker and global executor and waits for it; each executor
     * runs its tasks in order, so returning means all earlier queued work has run. Does nothing if
     * the server was never started.
     */
    void drainAllPendingNettyTasks() {
        if (workGroup == null || bossGroup == null || globalTrafficExecutor == null) {
            return;
        }

        for (EventExecutor executor : bossGroup) {
            executor.submit(() -> { /* NOOP */ }).syncUninterruptibly();
        }

        for (EventExecutor executor : workGroup) {
            executor.submit(() -> { /* NOOP */ }).syncUninterruptibly();
        }

        globalTrafficExecutor.submit(() -> { /* NOOP */ }).syncUninterruptibly();
    }

    /**
     * Returns a persistence context only when a disk swap directory is configured, and keeps the
     * store in kvStore so cleanAllData and doShutdown can reach it.
     */
    private Optional<PersistableContext> initPersistable() {
        Optional<String> diskSwapDir = ServerPlatform.diskSwapDirectory();
        if (diskSwapDir.isPresent()) {
            this.kvStore = KVStoreCreator.create(Paths.get(diskSwapDir.get()));
            return Optional.of(PersistableContext.create(this.kvStore));
        } else {
            return Optional.empty();
        }
    }

    /**
     * Default Netty pooled-allocator settings, applied only when the property is not already set.
     */
    private static final Map<String, String> NETTY_ALLOCATOR_INIT_PROPERTIES = new HashMap<>();

    static {
        NETTY_ALLOCATOR_INIT_PROPERTIES.put("io.netty.allocator.cacheTrimIntervalMillis", "10000");
        NETTY_ALLOCATOR_INIT_PROPERTIES.put("io.netty.allocator.smallCacheSize", "32");
        NETTY_ALLOCATOR_INIT_PROPERTIES.put("io.netty.allocator.normalCacheSize", "16");
        NETTY_ALLOCATOR_INIT_PROPERTIES.put("io.netty.allocator.pageSize", "4096");
        NETTY_ALLOCATOR_INIT_PROPERTIES.put("io.netty.allocator.maxOrder", "8");
    }

    private void initNettyAllocatorProperties() {
        for (Map.Entry<String, String> each : NETTY_ALLOCATOR_INIT_PROPERTIES.entrySet()) {
            // A blank or unset property gets the default, so a non-blank value already set, for
            // example with -D, always wins.
            if (StringUtils.isBlank(System.getProperty(each.getKey()))) {
                System.setProperty(each.getKey(), each.getValue());
            }
        }
    }

    private void registerShutdownHook() {
        // The hook thread's name is the global thread prefix followed by "shutdown".
        String threadName = String.format("%s%s", ThreadFactories.get().getGlobalPrefix(), "shutdown");
        this.shutdownHook = new Thread(this::doShutdown, threadName);
        Runtime.getRuntime().addShutdownHook(shutdownHook);
    }

    private void doShutdown() {
        // Cleared first, so isRunning turns false and the admin methods throw
        // ServerNotRunningException while teardown is still in progress.
        contextHolder.set(null);
        // If no port was ever stored, 0 is stored so threads waiting in getPort wake up and get 0.
        if (portHolder != null && portHolder.getDirct() == null) {
            portHolder.set(0);
        }

        // shutdownGracefully only starts the shutdown and returns without waiting for the groups
        // to terminate.
        if (workGroup != null) {
            workGroup.shutdownGracefully();
        }

        if (bossGroup != null) {
            bossGroup.shutdownGracefully();
        }

        if (globalTrafficExecutor != null) {
            globalTrafficExecutor.shutdownGracefully();
        }

        if (dispatchCenter != null) {
            dispatchCenter.close();
        }

        if (taskManager != null) {
            taskManager.stop();
        }

        // A failure closing the store is rethrown unchecked, so it escapes from every caller of
        // doShutdown, including the hook thread.
        if (kvStore != null) {
            try {
                kvStore.close();
            } catch (IOException e) {
                throw new UnExceptedException(e, "Error occurred when close KVStore");
            }
        }
    }
}
