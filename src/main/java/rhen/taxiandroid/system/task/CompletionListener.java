package rhen.taxiandroid.system.task;

/**
 * Ends a task either with onComplete or with onError carrying a message and code.
 */
public interface CompletionListener
{
    void onComplete();
    void onError(String message, int code);
}
