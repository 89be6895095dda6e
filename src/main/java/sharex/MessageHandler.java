/*
 * Delivers a background task's result on the given looper. For message code 1 it calls
 * onPostExecute with the first result value, sets the task's status to 3 and clears the message's
 * object.
 */
package sharex;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class MessageHandler extends Handler {
  public MessageHandler(Looper looper) {
    super(looper);
  }
  @Override
  public final void handleMessage(Message message) {
    BackgroundTask.TaskResult result = (BackgroundTask.TaskResult) message.obj;
    switch (message.what) {
      case 1: {
        result.task.onPostExecute(result.data[0]);
        result.task.status = 3;
        message.obj = null;
        break;
      }
      default:
        break;
    }
  }
}
