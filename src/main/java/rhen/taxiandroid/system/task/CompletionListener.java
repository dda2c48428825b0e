package rhen.taxiandroid.system.task;

/**
 * Gets a task's status text with its progress (onProgress) and its end (onComplete).
 */
public interface CompletionListener
{
    void onComplete();
    void onProgress(String message, int progress);
}
