package app.common;

/**
 * Base Task
 */

public abstract class BaseTask implements Runnable {
}
