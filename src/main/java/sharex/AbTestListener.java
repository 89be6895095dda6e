package sharex;

/**
 * Hears that the A/B tests of an app key were updated.
 */
public interface AbTestListener {
    void handle(AbTestEvent event);
}
