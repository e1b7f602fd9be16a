// Stands in for the load runnable of emoji2's EmojiCompatInitializer background loader (its doLoad is package-private).
package tasks;

public final class TaskRunnable implements Runnable {
  public TaskRunnable(Object loader, Object callback, Object executor, int kind) {}

  /**
   * Does nothing; the real runnable loads the emoji font.
   */
  @Override
  public void run() {}
}
