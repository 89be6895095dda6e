package sharex;

import android.os.Handler;
import android.os.Looper;

/**
 * Binds an action to the thread its results are delivered on: the light or logic workers of
 * TaskManager, or the main thread. A result already waiting is delivered at once.
 */
public final class ActionExecutors {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void runLight(Action action) {
        bind(action, runnable -> TaskManager.INSTANCE.postRunnable(runnable));
    }

    public static void runLogic(Action action) {
        bind(action, runnable -> TaskManager.INSTANCE.submitRunnableAsync(runnable));
    }

    public static void runMain(Action action) {
        bind(action, runnable -> {
            if (TaskManager.INSTANCE.isMainThread()) {
                runnable.run();
            } else {
                MAIN.post(runnable);
            }
        });
    }

    private static void bind(Action action, java.util.function.Consumer<Runnable> executor) {
        action.setExecutor(runnable -> {
            executor.accept(runnable);
            return kotlin.Unit.INSTANCE;
        });
        if (action.isPending()) {
            executor.accept(action);
        }
    }
}
