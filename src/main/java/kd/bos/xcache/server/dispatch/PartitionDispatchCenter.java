/*
 * Splits the cache into a fixed number of partitions, each backed by its own GlobalIndex that gets
 * an equal share of the memory budget. execute asks the CommandRouter to break a command into
 * route units. It binds each unit to a context holding the client, every partition's index and the
 * unit's own partition index, then submits it as a task. open starts the task executor and close
 * shuts it down.
 */
package kd.bos.xcache.server.dispatch;

import java.util.List;
import java.util.Optional;

import kd.bos.xcache.server.cmd.context.CommandContext;
import kd.bos.xcache.server.cmd.model.Command;
import kd.bos.xcache.server.dispatch.exec.ExecuteUnitTask;
import kd.bos.xcache.server.dispatch.route.CommandRouter;
import kd.bos.xcache.server.dispatch.route.RouteUnit;
import kd.bos.xcache.server.executor.Task;
import kd.bos.xcache.server.executor.TaskExecutor;
import kd.bos.xcache.server.net.ClientInfo;
import kd.bos.xcache.server.result.handler.TailResultHandler;
import kd.bos.xcache.server.store.index.GlobalIndex;
import kd.bos.xcache.server.store.kv.PersistableContext;
import kd.bos.xcache.server.util.Sizes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PartitionDispatchCenter implements DispatchCenter {

    private static final Logger log = LoggerFactory.getLogger(PartitionDispatchCenter.class);

    /**
     * Indexed by partition number; its length is the same size passed to the router when it is
     * built.
     */
    private final GlobalIndex[] indexs;
    private final TaskExecutor taskExecutor;
    private final CommandRouter router;
    /**
     * Volatile, so a flag set by one thread is seen by open or close called from another.
     */
    private volatile boolean isOpened;

    public PartitionDispatchCenter(long maxMemorySize, int size, TaskExecutor taskExecutor, Optional<PersistableContext> context){
        this.indexs = initIndexes(size, maxMemorySize, context);
        this.taskExecutor = taskExecutor;
        this.router = CommandRouter.newDefaultRouter(size);
    }

    private static GlobalIndex[] initIndexes(int size, long maxMemorySize, Optional<PersistableContext> context){
        GlobalIndex[] result = new GlobalIndex[size];

        for(int i = 0; i < size; i++){
            // Integer division drops the remainder: 1000 bytes over 3 partitions gives each index
            // 333, and 1 byte goes to none.
            result[i] = GlobalIndex.newIndex(maxMemorySize / size, context);
        }

        return result;
    }

    private GlobalIndex getIndex(int partitionIndex){
        return indexs[partitionIndex];
    }

    private void executeAt(Task task){
        taskExecutor.submit(task);
    }

    @Override
    public void open() {
        // Returns early when already opened, so the executor is started only once.
        if(isOpened) { return; }

        taskExecutor.start();
        isOpened = true;
        if(log.isInfoEnabled()){
            log.info(String.format(
                    "Dispatch center start with %s partitions and %s recommend memory per partition.",
                    indexs.length, Sizes.format(indexs[0].getRecommendMemorySize())));
        }
    }

    @Override
    public void close() {
        // The executor is shut down only if open has run.
        if(isOpened){
            taskExecutor.shutdown();
        }
    }

    @Override
    public void execute(ClientInfo clientInfo, Command command, TailResultHandler tailHandler) {
        // Each route unit becomes its own task; an empty list submits nothing.
        List<RouteUnit> unitList = router.route(command);
        for(RouteUnit routeUnit : unitList){
            // The unit's partition is picked by the index the router assigned, while the full
            // array stays reachable through the context.
            CommandContext context = CommandContext.newPartitionContext(indexs, clientInfo, getIndex(routeUnit.getIndex()));
            ExecuteUnitTask task = ExecuteUnitTask.create(context, routeUnit.getExecuteUnit(), tailHandler);
            // Tasks are submitted in route order, all reporting to the same tail handler.
            executeAt(task);
        }
    }
}
