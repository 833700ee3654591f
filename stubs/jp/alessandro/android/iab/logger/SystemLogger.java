package jp.alessandro.android.iab.logger;

/**
 * Stand-in for the in-app billing library: a logger that writes to standard output.
 */
public class SystemLogger {

    public void log(String message) {
        System.out.println("iab :: " + message);
    }

}
