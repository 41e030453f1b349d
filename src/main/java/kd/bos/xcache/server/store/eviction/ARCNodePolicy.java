/*
 * Weight-based adaptive replacement (ARC) over four circular doubly linked lists, each headed by
 * its own sentinel. T1 holds newly added nodes, T2 holds nodes touched again, and B1 and B2
 * receive nodes pushed out of T1 and T2. usedWeights keeps a running weight total per list,
 * indexed by the node's belong byte, and p is the adaptive target weight for T1. onAdd and onGet
 * both go through touch, which dispatches on belong. T1 plus T2 is capped at topMaxWeights by
 * moving tail nodes into the B lists, and only resetUsedWeights evicts data, from the B lists and
 * through a listener. Totals move by node.weight() at each step, so weight changes must reach
 * updateWeights to keep them consistent.
 */
package kd.bos.xcache.server.store.eviction;

import java.util.Arrays;

import kd.bos.xcache.server.exception.UnExceptedException;
import kd.bos.xcache.server.store.data.node.KeyNode;
import kd.bos.xcache.server.util.Sizes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ARCNodePolicy<T extends KeyNode> implements EvictionPolicy<ARCNode<T>, T> {
    private static final Logger log = LoggerFactory.getLogger(ARCNodePolicy.class);
    /**
     * Indexed by the belong byte, so index 0 "NONE" lines up with INIT and 1 to 4 with T1, T2, B1
     * and B2.
     */
    private static final String[] TAGS = new String[]{"NONE", "T1", "T2", "B1", "B2"};
    /**
     * T1 plus T2 may use 80% of the recommended weight: 1000 gives topMaxWeights 800.
     */
    private static final double TOP_PERCENT = 0.8f;

    private long recommendedWeights;
    private long topMaxWeights;
    /**
     * ARC data
     */
    private final ARCNode<T>[] lists;
    private final long[] usedWeights;
    /**
     * Number of nodes linked in any of the four lists; moves between lists leave it unchanged.
     */
    private long size;
    /**
     * Clamped to the range 0 to recommendedWeights: hitB1 raises it and hitB2 lowers it.
     */
    private long p;

    public ARCNodePolicy(long recommendedWeights) {
        setRecommendedWeights(recommendedWeights);
        this.lists = new ARCNode[]{null, newSentinel(), newSentinel(), newSentinel(), newSentinel()};
        this.usedWeights = new long[this.lists.length];
        this.size = 0;
        this.p = 0;
    }

    @Override
    public ARCNode<T> onAdd(final ARCNode<T> node) {
        touch(node);
        return node;
    }

    @Override
    public void onGet(final ARCNode<T> node) {
        touch(node);
    }

    /**
     * A node already deleted has belong UNUSED and falls to the default branch, which throws.
     */
    void touch(final ARCNode<T> node) {
        switch (node.getBelong()) {
            case ARCNode.INIT:
                hitNone(node);
                break;
            case ARCNode.T1:
                hitT1(node);
                break;
            case ARCNode.T2:
                hitT2(node);
                break;
            case ARCNode.B1:
                hitB1(node);
                break;
            case ARCNode.B2:
                hitB2(node);
                break;
            default:
                throw new UnExceptedException(String.format("Illegal node with belong %s", node.getBelong()));
        }
    }

    /**
     * Only linked nodes are touched, so a second delete is a no-op. The weight is passed in
     * because onEvictionNode reads it before the listener can change it.
     */
    private void doDelete(final ARCNode<T> node, final int weight) {
        if (node.isLinked()) {
            if (log.isDebugEnabled()) {
                debug(String.format("Delete node %s from %s", node.keyInfo(), TAGS[node.getBelong()]));
            }
            node.unlink();
            this.usedWeights[node.getBelong()] -= weight;
            this.size--;
            node.setBelong(ARCNode.UNUSED);
        }
    }

    @Override
    public void delete(final ARCNode<T> node) {
        doDelete(node, node.weight());
    }

    @Override
    public long resetUsedWeights(final int percent, final EvictionListener<T> listener) {
        final long currentUsed = totalUsedWeights();
        if (log.isDebugEnabled()) {
            log.debug(String.format("Max: %s, current used: %s",
                    Sizes.format(this.recommendedWeights), Sizes.format(currentUsed)));
        }
        // The amount to shed is whatever current use exceeds its requested percent share by; if
        // that is zero or less, nothing is evicted and 0 is returned.
        final long needDecreaseWeight = currentUsed - Sizes.percent(currentUsed, percent);
        if (needDecreaseWeight > 0) {
            if (log.isDebugEnabled()) {
                log.debug(String.format("try to decrease %s", Sizes.format(needDecreaseWeight)));
            }
            return doDecrease(needDecreaseWeight, listener);
        }
        return 0;
    }

    @Override
    public void updateWeights(final ARCNode<T> node, final long incrementWeights) {
        this.usedWeights[node.getBelong()] += incrementWeights;
    }

    @Override
    public long usedWeights() {
        return totalUsedWeights();
    }

    private void setRecommendedWeights(long recommendedWeights) {
        this.recommendedWeights = recommendedWeights;
        this.topMaxWeights = (long) (recommendedWeights * TOP_PERCENT);
    }

    private long doDecrease(final long weights, final EvictionListener<T> listener) {
        // Targets enough free room below recommendedWeights to shed the requested weight: with
        // recommended 1000, used 900 and weights 180, ensure is 280. The B-list loop then starts
        // with 180 to delete, so the returned value works out to the weight actually evicted.
        final long ensureWeights = this.recommendedWeights - totalUsedWeights() + weights;

        // resize
        final long realEnsureWeights = tryDoEnsureWeight(ensureWeights, listener);
        return realEnsureWeights - ensureWeights + weights;
    }

    /**
     * T tail nodes are first pushed into B lists so T1 plus T2 plus the new weight fits under
     * topMaxWeights; with no listener nothing is evicted, and the node then enters at the head of
     * T1.
     */
    private void hitNone(final ARCNode<T> node) {
        final int needWeight = node.weight();
        tryDoEnsureWeight(needWeight, null);
        add2First(ARCNode.T1, node);
    }

    /**
     * Try sweep value if over recommendedWeights
     *
     * @param needWeight the weight will be added
     * @param listener   which does the eviction, B lists are only evicted when present
     * @return ensured weights, 0 without listener
     */
    private long tryDoEnsureWeight(final long needWeight, final EvictionListener<T> listener) {
        try2ResetTList(needWeight);
        if (listener != null) {
            return doEnsureBListWeight(needWeight, listener);
        }
        return 0;
    }

    /**
     * Evicts tail nodes alternately from B1 and B2, falling back to the other side when one is
     * empty and stopping when both are empty. With recommended 1000, used 1000 and need 100,
     * evicting a B1 tail of 60 and then a B2 tail of 50 leaves -10 and returns 110.
     */
    private long doEnsureBListWeight(final long needWeight, final EvictionListener<T> listener) {
        byte current = ARCNode.B1;
        // eviction
        long needDelete = totalUsedWeights() + needWeight - this.recommendedWeights;
        while (needDelete > 0) {
            ARCNode<T> arcNode = getLast(current);
            if (arcNode != null) {
                needDelete -= onEvictionNode(arcNode, listener);
                current = current == ARCNode.B1 ? ARCNode.B2 : ARCNode.B1;
                continue;
            }
            // another
            current = current == ARCNode.B1 ? ARCNode.B2 : ARCNode.B1;
            arcNode = getLast(current);
            if (arcNode == null) {
                break;
            }
            needDelete -= onEvictionNode(arcNode, listener);
        }
        return needWeight - needDelete;
    }

    private void try2ResetTList(final long needWeight) {
        int replace;
        // Overflow of the T lists: topMax 800, T1 500, T2 250 and need 100 give 50. The loop also
        // stops if replace moves nothing or moves a zero-weight node.
        long needReplace = this.usedWeights[ARCNode.T1] + this.usedWeights[ARCNode.T2]
                + needWeight - this.topMaxWeights;
        while (needReplace > 0) {
            replace = replace(needWeight);
            if (replace > 0) {
                needReplace -= replace;
            } else {
                break;
            }
        }
    }

    /**
     * The weight is captured before the listener runs. If the listener declines, the node stays:
     * its old list loses the shrinkage here and move2First shifts the rest to the head of T2. For
     * example, weight 100 shrinking to 30 takes 70 here, moves 30 to T2 and returns 70.
     */
    private int onEvictionNode(final ARCNode<T> node, final EvictionListener<T> listener) {
        if (log.isDebugEnabled()) {
            debug("Eviction node " + node.keyInfo() + " from " + TAGS[node.getBelong()]);
        }
        int decreased = node.weight();
        boolean needDelete = true;
        if (listener != null) {
            needDelete = listener.eviction(node.getData());
        }
        if (needDelete) {
            doDelete(node, decreased);
        } else {
            decreased -= node.weight();
            this.usedWeights[node.getBelong()] -= decreased;
            move2First(node.getBelong(), ARCNode.T2, node);
        }
        return decreased;
    }

    /**
     * Lowers p by the B1/B2 weight ratio (at least 1) times the node weight: B1 300, B2 100 and
     * weight 50 lower it by 150, not below 0. One T node is then demoted to make room, and this
     * node is promoted to the head of T2.
     */
    private void hitB2(final ARCNode<T> node) {
        final long weight = Math.max(node.weight(), 1);
        final long decrease = Math.max(this.usedWeights[ARCNode.B1] /
                (this.usedWeights[ARCNode.B2] > 0 ? this.usedWeights[ARCNode.B2] : 1), 1);
        this.p = Math.max(0, this.p - decrease * weight);
        replace(node.weight());
        move2First(node.getBelong(), ARCNode.T2, node);
    }

    /**
     * Mirror of hitB2: B2 200, B1 50 and weight 10 raise p by 40, capped at recommendedWeights.
     */
    private void hitB1(final ARCNode<T> node) {
        final long weight = Math.max(node.weight(), 1);
        final long increase = Math.max(this.usedWeights[ARCNode.B2] /
                (this.usedWeights[ARCNode.B1] > 0 ? this.usedWeights[ARCNode.B1] : 1), 1);
        this.p = Math.min(recommendedWeights, this.p + increase * weight);
        replace(node.weight());
        move2First(node.getBelong(), ARCNode.T2, node);
    }


    /**
     * Takes from T1 when T1 is non-empty and either its weight plus the incoming weight reaches p
     * or T2 is empty: p 400, T1 350 and weight 100 move T1's tail to B1. Returns the weight moved,
     * or 0 when the source list is empty.
     */
    private int replace(final long weight) {
        byte from = ARCNode.T2;
        byte to = ARCNode.B2;
        if (!isEmpty(ARCNode.T1) && (this.usedWeights[ARCNode.T1] + weight >= this.p || isEmpty(ARCNode.T2))) {
            // from T1
            from = ARCNode.T1;
            to = ARCNode.B1;
        }
        // move last one to B
        ARCNode<T> last = removeLast(from);
        if (last == null) {
            return 0;
        }
        add2First(to, last);
        if (log.isDebugEnabled()) {
            debug(String.format("Replaced %s from %s to %s", last.keyInfo(), TAGS[from], TAGS[to]));
        }
        return last.weight();
    }

    /**
     * A first repeat hit keeps the node in T1 but marks it hit; a hit on an already-hit T1 node
     * promotes it to T2, where the flag is cleared.
     */
    private void hitT1(final ARCNode<T> node) {
        if (node.isHits()) {
            move2First(node.getBelong(), ARCNode.T2, node);
        } else {
            move2First(node.getBelong(), node.getBelong(), node);
        }
    }

    private void hitT2(final ARCNode<T> node) {
        move2First(node.getBelong(), ARCNode.T2, node);
    }

    /**
     * Unlinks the oldest node and drops its weight and count, leaving belong stale until add2First
     * sets it.
     */
    private ARCNode<T> removeLast(final byte belong) {
        ARCNode<T> node = this.lists[belong].getPrev();
        if (node == this.lists[belong]) {
            return null;
        }
        if (log.isDebugEnabled()) {
            debug(String.format("Remove last node %s from %s", node.keyInfo(), TAGS[belong]));
        }
        node.unlink();
        this.usedWeights[belong] -= node.weight();
        this.size--;
        return node;
    }

    private ARCNode<T> getLast(final byte belong) {
        ARCNode<T> node = this.lists[belong].getPrev();
        if (node == this.lists[belong]) {
            return null;
        }
        return node;
    }

    private boolean isEmpty(final byte belong) {
        return this.lists[belong].getNext() == this.lists[belong];
    }

    private long totalUsedWeights() {
        return this.usedWeights[ARCNode.T1] + this.usedWeights[ARCNode.T2]
                + this.usedWeights[ARCNode.B1] + this.usedWeights[ARCNode.B2];
    }

    /**
     * Weight moves between totals only when the list changes; a same-list move marks the node hit,
     * while a cross-list move clears the flag. size is unaffected.
     */
    private void move2First(final byte oldBelong, final byte newBelong, final ARCNode<T> node) {
        if (log.isDebugEnabled()) {
            debug(String.format("Move %s from %s to %s first", node.keyInfo(), TAGS[oldBelong], TAGS[newBelong]));
        }
        if (oldBelong != newBelong) {
            this.usedWeights[oldBelong] -= node.weight();
            this.usedWeights[newBelong] += node.weight();
            node.setHits(false);
        } else {
            node.setHits(true);
        }
        node.unlink();
        node.setBelong(newBelong);
        final ARCNode<T> header = this.lists[newBelong];
        node.linkAfter(header);
    }

    /**
     * For nodes not currently linked: counts the node, adds its weight and clears its hit flag.
     */
    private void add2First(final byte newBelong, final ARCNode<T> node) {
        if (log.isDebugEnabled()) {
            debug(String.format("Add %s to %s first", node.keyInfo(), TAGS[newBelong]));
        }
        node.setHits(false);
        this.usedWeights[newBelong] += node.weight();
        this.size++;
        node.setBelong(newBelong);
        final ARCNode<T> header = this.lists[newBelong];
        node.linkAfter(header);
    }

    private ARCNode<T> newSentinel() {
        return new EmptyArcNode<>();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("Size: %s, " +
                "RecommendedWeights: %s, " +
                "TotalWeights: %s, " +
                "P: %s", this.size, this.recommendedWeights, totalUsedWeights(), this.p));
        sb.append("\n");
        appendString(ARCNode.T1, sb);
        appendString(ARCNode.T2, sb);
        appendString(ARCNode.B1, sb);
        appendString(ARCNode.B2, sb);
        return sb.toString();
    }

    /**
     * Lists nodes from newest to oldest, marking hit ones with "*".
     */
    private void appendString(final byte belong, final StringBuilder sb) {
        sb.append(String.format("%s[%s]: ", TAGS[belong], this.usedWeights[belong]));
        ARCNode<T> current = this.lists[belong].getNext();
        while (current != this.lists[belong]) {
            sb.append(String.format("{%s%s}",
                    current.keyInfo(),
                    (current.isHits() ? "*" : "")));
            current = current.getNext();
        }
        sb.append("\n");
    }

    private void debug(String message) {
        if (log.isDebugEnabled()) {
            log.debug(String.format("Size: %s; P:%s; Weights:%s; %s",
                    this.size, this.p, Arrays.toString(this.usedWeights), message));
        }
    }
}
