package sharex;

/**
 * Passes each event on to next; primary is never read by handle().
 */
public class ChainedCallback implements AbTestListener {
    public AbTestListener next;
    public AbTestEvent primary;

    public ChainedCallback(AbTestEvent primary, AbTestListener next) {
        this.primary = primary;
        this.next = next;
    }

    @Override
    public void handle(AbTestEvent args) {
        this.next.handle(args);
    }
}
