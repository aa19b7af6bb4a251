package startup;

import android.content.Context;

import com.briverex.itime.util.launchstarter.TaskDispatcher;

/** One start-up step, run by TaskDispatcher. */
public abstract class BootTask {

  public Context getContext() {
    return TaskDispatcher.getContext();
  }

  public abstract void run();

  /** Whether TaskDispatcher.await() waits for this task. */
  public boolean needWait() {
    return false;
  }

  /** Whether the task runs on the thread that starts the dispatcher instead of a worker thread. */
  public boolean runOnMainThread() {
    return false;
  }
}
