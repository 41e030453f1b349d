/*
 * Keeps the most recent elements in a circular array, with every method synchronized on the buffer
 * itself, so add, get, size and clean never interleave.
 */
package kd.bos.xcache.server.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixed-capacity buffer where a new element overwrites the oldest one when full.
 */
public class RingBuffer<T> {

  private final Object[] elements;
  /**
   * Slot the next add writes; the newest element sits just before it.
   */
  private int next;
  private int size;

  public RingBuffer(int capacity) {
    // A negative capacity becomes zero, and add then keeps nothing.
    this.elements = new Object[Math.max(capacity, 0)];
  }

  public synchronized void add(T element) {
    if (elements.length == 0) {
      return;
    }
    elements[next] = element;
    next = (next + 1) % elements.length;
    size = Math.min(size + 1, elements.length);
  }

  /**
   * At most count elements, newest first.
   */
  @SuppressWarnings("unchecked")
  public synchronized List<T> get(int count) {
    int n = Math.min(Math.max(count, 0), size);
    List<T> result = new ArrayList<>(n);
    for (int i = 1; i <= n; i++) {
      // Adding the length avoids a negative index. Example: capacity 3 and next 1 read slots 0, 2,
      // 1 for i from 1 to 3.
      result.add((T) elements[(next - i + elements.length) % elements.length]);
    }
    return result;
  }

  public synchronized int size() {
    return size;
  }

  public synchronized void clean() {
    for (int i = 0; i < elements.length; i++) {
      elements[i] = null;
    }
    next = 0;
    size = 0;
  }
}
