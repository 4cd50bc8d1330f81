/**
 * Base class of the window's background tasks: start() runs construct() on a new thread, so that
 * the unit is read without blocking the window.
 */
abstract class SwingWorker {
    public abstract Object construct();

    public void start() {
        // Each call starts a new thread, and construct()'s result is dropped.
        new Thread(this::construct).start();
    }
}
