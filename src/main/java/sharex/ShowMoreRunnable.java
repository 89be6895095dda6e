package sharex;

/**
 * Opens the chooser once the sheet has slid away.
 */
public class ShowMoreRunnable implements Runnable {
    public final SharePopup popup;
    public final MoreShareLauncher launcher;

    public ShowMoreRunnable(SharePopup popup, MoreShareLauncher launcher) {
        this.popup = popup;
        this.launcher = launcher;
    }

    @Override
    public void run() {
        launcher.launch();
    }
}
