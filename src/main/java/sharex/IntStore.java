package sharex;

/**
 * Flag store addressed by int, with a setter and a query.
 */
public interface IntStore {
    boolean isEnabled(int i);

    void setEnabled(int i);
}
