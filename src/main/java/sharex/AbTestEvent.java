package sharex;

/**
 * What a listener is handed when its A/B tests change.
 */
public class AbTestEvent {
}
