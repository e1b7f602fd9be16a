// Stands in for emoji2's internal background-priority thread factory (ConcurrencyHelpers).
package androidx.emoji2.text;

import java.util.concurrent.ThreadFactory;

public final class a_2 implements ThreadFactory {
  public final String name;

  public a_2(String name) {
    this.name = name;
  }

  @Override
  public Thread newThread(Runnable runnable) {
    Thread thread = new Thread(runnable, name);
    thread.setPriority(Thread.MIN_PRIORITY);
    return thread;
  }
}
