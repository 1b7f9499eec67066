package app.base;

/**
 * The base of a task that runs on an executor.
 */
public abstract class BaseTask implements Runnable {
}
