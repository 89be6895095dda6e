/*
 * Measures the time between enter and exit against the timeout set on the inherited Timeout.
 * Nothing interrupts the call; the timeout is only reported once exit runs. Each enter must be
 * matched by one exit, since exit clears the flag that a second enter checks.
 */
package sharex;

import java.io.IOException;
import java.io.InterruptedIOException;

/**
 * Times the calls made between enter and exit; a call that outlasts the timeout ends in an
 * InterruptedIOException from exit.
 */
public class AsyncTimeout extends Timeout {
    private long enteredAt;
    private boolean inQueue;

    public final void enter() {
        if (inQueue) {
            throw new IllegalStateException("Unbalanced enter/exit");
        }
        // A timeout of zero leaves the call untracked, so the exit that follows never reports a
        // timeout for it.
        inQueue = timeoutNanos() != 0;
        enteredAt = System.nanoTime();
    }

    private boolean timedOut() {
        // Clearing inQueue here is what balances enter; each exit form calls this once.
        boolean timedOut = inQueue && System.nanoTime() - enteredAt >= timeoutNanos();
        inQueue = false;
        return timedOut;
    }

    public final void exit(boolean throwOnTimeout) throws IOException {
        if (timedOut() && throwOnTimeout) {
            throw newTimeoutException(null);
        }
    }

    /**
     * Returns the cause wrapped in a timeout exception when time ran out, otherwise the cause
     * itself, which may be null.
     */
    public final IOException exit(IOException cause) {
        return timedOut() ? newTimeoutException(cause) : cause;
    }

    protected IOException newTimeoutException(IOException cause) {
        InterruptedIOException e = new InterruptedIOException("timeout");
        if (cause != null) {
            e.initCause(cause);
        }
        return e;
    }
}
