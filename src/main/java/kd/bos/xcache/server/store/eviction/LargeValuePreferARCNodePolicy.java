/*
 * Routes cache nodes between two ARC policies by weight. Nodes at or above a movable threshold go
 * to a large-value policy built with an 80 percent share of the recommended weights, and the rest
 * go to a small-value policy built with the remaining 20 percent. Each node is wrapped in a
 * LargeValuePreferARCNode that remembers its owning policy, so onGet, delete and updateWeights are
 * routed through that wrapper. Every onAdd, updateWeights and resetUsedWeights call bumps a
 * counter, and every 32nd call re-tunes the threshold from the two policies' used weights. Freeing
 * memory drains the large-value policy first.
 */
package kd.bos.xcache.server.store.eviction;

import kd.bos.xcache.server.store.data.node.KeyNode;
import kd.bos.xcache.server.util.Sizes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 优先淘汰长度大的数据
 */
public  class LargeValuePreferARCNodePolicy<T extends KeyNode> implements EvictionPolicy<ARCNode<T>, T> {
    private final static Logger log = LoggerFactory.getLogger(LargeValuePreferARCNodePolicy.class);
    // 大对象的阈值比例
    private final static int LARGE_VALUE_THRESHOLD_PERCENT = 80;
    /**
     * These bound the large policy's share of used weight. At 85 percent or more the threshold
     * rises by 50 KiB, from 76 to 84 percent it stays, and at 75 percent or less it falls by 50
     * KiB.
     */
    private final static int LOW_PERCENT = 75;
    private final static int HIGH_PERCENT = 85;
    /**
     * Only the low five bits are set, so the counter ANDed with this mask is zero on every 32nd
     * change (32, 64, ...).
     */
    private final static long LARGE_VALUE_THRESHOLD_ADJUST_FREQUENCY_MASK = 0b00011111;
    /**
     * A threshold change that would leave the 50 KiB to 1 MiB range is dropped, not clamped.
     */
    private final static int MIN_LARGE_VALUE_THRESHOLD = 50 * 1024;
    private final static int MAX_LARGE_VALUE_THRESHOLD = 1024 * 1024;
    private final static int DEFAULT_INIT_LARGE_VALUE_THRESHOLD = 400 * 1024;
    /**
     * Counts onAdd, updateWeights and resetUsedWeights calls; only its low five bits are read.
     */
    private long dataChangedTimes = 0;


    private int largeValueThreshold;
    private final ARCNodePolicy<T> largeValuePolicy;
    private final ARCNodePolicy<T> smallValuePolicy;


    public LargeValuePreferARCNodePolicy(long recommendedWeights) {
        this(recommendedWeights, DEFAULT_INIT_LARGE_VALUE_THRESHOLD);
    }

    /**
     * Package-private so a caller can start from a threshold other than the 400 KiB default.
     */
    LargeValuePreferARCNodePolicy(long recommendedWeights, int largeValueThreshold) {
        this.largeValueThreshold = largeValueThreshold;
        this.largeValuePolicy =
                new ARCNodePolicy<>(Sizes.percent(recommendedWeights, LARGE_VALUE_THRESHOLD_PERCENT));
        this.smallValuePolicy =
                new ARCNodePolicy<>(Sizes.percent(recommendedWeights, 100 - LARGE_VALUE_THRESHOLD_PERCENT));
    }

    @Override
    public ARCNode<T> onAdd(ARCNode<T> node) {
        // The counter is bumped before routing, so a re-tuned threshold already applies to this
        // node.
        this.tryToAdjustLargeValueThreshold();

        // A weight exactly equal to the threshold counts as large.
        if (node.weight() >= this.largeValueThreshold) {
            return this.onAdd(this.largeValuePolicy, node);
        }
        return this.onAdd(this.smallValuePolicy, node);
    }


    private void tryToAdjustLargeValueThreshold() {
        this.dataChangedTimes++;
        if ((this.dataChangedTimes & LARGE_VALUE_THRESHOLD_ADJUST_FREQUENCY_MASK) == 0) {
            this.adjustLargeValueThreshold(
                    this.largeValuePolicy.usedWeights(),
                    this.smallValuePolicy.usedWeights()
            );
        }
    }

    /**
     * Works from the integer percent of the large policy's share. With 850 large and 150 small the
     * share is 85, so 400 KiB becomes 450 KiB. With 760 and 240 it is 76 and nothing changes. With
     * 750 and 250 it is 75, so the threshold drops to 350 KiB.
     */
    void adjustLargeValueThreshold(long largeValueUsed, long smallValueUsed) {
        long total = largeValueUsed + smallValueUsed;
        // Returning on a zero total also avoids dividing by zero below.
        if (total == 0) {
            return;
        }

        int newLargeValueThreshold;

        int percent = (int) (largeValueUsed * 100 / total);
        if (percent >= HIGH_PERCENT) {
            newLargeValueThreshold = this.largeValueThreshold + 50 * 1024;
        } else if (percent > LOW_PERCENT) {
            return;
        } else {
            newLargeValueThreshold = this.largeValueThreshold - 50 * 1024;
        }

        // At 50 KiB a further drop to 0 fails this check, so the threshold stays where it is
        // rather than shrinking.
        if (isNewLargeValueThresholdValid(newLargeValueThreshold)) {
            logChangeEvent(this.largeValueThreshold, newLargeValueThreshold);
            this.largeValueThreshold = newLargeValueThreshold;
        }
    }

    long getLargeValueThreshold() {
        return this.largeValueThreshold;
    }

    private static boolean isNewLargeValueThresholdValid(long newLargeValueThreshold) {
        return MIN_LARGE_VALUE_THRESHOLD <= newLargeValueThreshold
                && newLargeValueThreshold <= MAX_LARGE_VALUE_THRESHOLD;
    }

    private void logChangeEvent(long currentValue, long newValue) {
        if (log.isDebugEnabled()) {
            log.debug(String.format("Large value threshold updated %s => %s", Sizes.format(currentValue), Sizes.format(newValue)));
        }
    }


    /**
     * The wrapper returned here is what onGet, delete and updateWeights later cast back to, so
     * callers must keep and pass this returned node.
     */
    private ARCNode<T> onAdd(ARCNodePolicy<T> policy, ARCNode<T> node) {
        return policy.onAdd(new LargeValuePreferARCNode(node, policy));

    }

    @Override
    public void onGet(ARCNode<T> node) {
        ((LargeValuePreferARCNode) node).getPolicy().onGet(node);

    }

    @Override
    public void delete(ARCNode<T> node) {
        ((LargeValuePreferARCNode) node).getPolicy().delete(node);
    }

    @Override
    public long resetUsedWeights(int percent, EvictionListener<T> listener) {
        this.tryToAdjustLargeValueThreshold();

        long bigUsed = this.largeValuePolicy.usedWeights();
        long smallUsed = this.smallValuePolicy.usedWeights();
        long totalUsed = bigUsed + smallUsed;
        // percent, clamped to 0..100, is the share of used weight to keep, and needReset is what
        // to free. If Sizes.percent(1000, 60) yields 600, needReset is 400. If the large policy
        // holds 500, it alone is cut to (500-400)*100/500 = 20 percent. If it holds only 300, it
        // is emptied and the small policy, holding 700, is cut to (700-100)*100/700 = 85 percent.
        long needReset = (totalUsed - Sizes.percent(totalUsed, Math.min(Math.max(0, percent), 100)));
        if (totalUsed != 0 && needReset != 0) {
            if (bigUsed >= needReset) {
                return this.largeValuePolicy.resetUsedWeights((int) ((bigUsed - needReset) * 100 / bigUsed), listener);
            } else {
                long realReset = this.largeValuePolicy.resetUsedWeights(0, listener);
                needReset = needReset - bigUsed;
                if (smallUsed > 0) {
                    // A zero small share skips the call, which avoids a division by zero.
                    realReset += this.smallValuePolicy.resetUsedWeights((int) ((smallUsed - needReset) * 100 / smallUsed), listener);
                }
                return realReset;
            }
        }
        return 0;
    }

    @Override
    public void updateWeights(ARCNode<T> node, long incrementWeights) {
        this.tryToAdjustLargeValueThreshold();

        LargeValuePreferARCNode wNode = (LargeValuePreferARCNode) node;
        // The weight change is applied inside the node's current policy first, so that policy's
        // usage total is right before any move.
        ARCNodePolicy policy = wNode.getPolicy();
        policy.updateWeights(node, incrementWeights);
        // Nodes only migrate from small to large; a large node that shrinks stays in the large
        // policy.
        if (policy == this.largeValuePolicy) {
            return;
        }
        //判断长短
        if (node.weight() >= this.largeValueThreshold) {
            // Leaving the small policy before movePolicy and onAdd keeps the node from sitting in
            // two policies' lists at once.
            this.smallValuePolicy.delete(wNode);
            wNode.movePolicy(this.largeValuePolicy);
            this.largeValuePolicy.onAdd(wNode);
        }
    }

    @Override
    public long usedWeights() {
        return this.largeValuePolicy.usedWeights() + this.smallValuePolicy.usedWeights();
    }

    @Override
    public String toString() {
        return String.format("[Large Policy] - %s[Small Policy] - %s", this.largeValuePolicy, this.smallValuePolicy);
    }
}
