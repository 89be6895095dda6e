package sharex;

/** Callback for asynchronous results from an action. */
public interface ResultCallback<ResultType> {

    /**
     * Called when the action fails, with the cause of the failure.
     */
    public void onFailure(Throwable t);

    /**
     * Called when the action is completed successfully.
     *
     * @param result result of the action
     */
    public void onSuccess(ResultType result);
}
