package sharex;

public final class DispatchTask extends BitmapLoader.RequestTask {
    public final BitmapLoader.BitmapRequestParams listener;

    public DispatchTask(BitmapLoader.BitmapRequestParams listener) {
        this.listener = listener;
    }

    /**
     * Loads the bitmap on the BitmapLoader singleton with this task's request id.
     */
    @Override
    public void run() {
        BitmapLoader.INSTANCE.loadBitmapSync(this.getRequestId(), this.listener);
    }
}
