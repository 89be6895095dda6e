package sharex;

/**
 * An activity that keeps a stack of the slide-up dialogs shown over it; back closes the top one.
 */
public interface DialogOwner {
}
