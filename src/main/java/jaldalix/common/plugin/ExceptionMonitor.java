/*
 * Process-wide singleton. ensureNotReachHere does not rethrow: it passes the message and the
 * throwable's toString to Log.e, and execution continues after the call.
 */
package jaldalix.common.plugin;

/**
 * Reports failures that the code does not expect to reach.
 */
public final class ExceptionMonitor {
    private static final ExceptionMonitor INSTANCE = new ExceptionMonitor();

    private ExceptionMonitor() {
    }

    public static ExceptionMonitor getInstance() {
        return INSTANCE;
    }

    public void ensureNotReachHere(Throwable throwable, String message) {
        Log.e(message + ": " + throwable);
    }
}
