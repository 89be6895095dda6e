package sharex

import android.os.Handler
import android.os.Looper
import android.os.Message

/**
 * Builds TaskManager's delay handler: message 0 carries a task whose delay has passed, and the
 * task runs unless it has left state 2 meanwhile.
 */
class HandlerFactory : () -> Handler {
    override fun invoke(): Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            val task = msg.obj as? Task ?: return
            if (msg.what == 0 && task.updateState(3)) {
                TaskManager.executeTask(task)
            }
        }
    }
}
