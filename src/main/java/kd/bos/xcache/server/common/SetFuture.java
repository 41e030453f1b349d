/*
 * Hands a value from a setting thread to waiting readers; the latch opens on the first set and
 * stays open.
 */
package kd.bos.xcache.server.common;

import java.util.concurrent.CountDownLatch;

/**
 * A value that get() waits for until it is first set; getDirct() does not wait. A later set
 * replaces the value.
 */
public class SetFuture<T> {

  private final CountDownLatch latch = new CountDownLatch(1);
  private volatile T value;

  public void set(T value) {
    // Written before countDown, so a get woken by the latch reads this value.
    this.value = value;
    latch.countDown();
  }

  public T get() throws InterruptedException {
    latch.await();
    return value;
  }

  /**
   * Null until set.
   */
  public T getDirct() {
    return value;
  }
}
