package tv.belsario.utils;

/**
 * The result of an asynchronous command.
 */
public interface ICommandCallback<T> {
    void onSuccess(T result);

    void onFailure(BelsarioError belsarioError);
}
