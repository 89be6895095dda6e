package sharex;

public final class DispatchTask extends BitmapLoader.RequestTask {
    public final BitmapLoader.BitmapRequestParams listener;

    public DispatchTask(BitmapLoader.BitmapRequestParams listener) {
        this.listener = listener;
    }

    /**
     * Dispatches on the BitmapLoader singleton with this task's request id.
     */
    @Override
    public void run() {
        BitmapLoader.dispatch(BitmapLoader.INSTANCE, this.getRequestId(), this.listener);
    }
}
