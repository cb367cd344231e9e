// Stand-in for the host platform: builds the service exceptions that the plug-in throws.
package kd.ebg.egf.common.exception;

public class EBExceiptionUtil {
    public static RuntimeException serviceException(String message) { return new RuntimeException(message); }
    public static RuntimeException serviceException(Exception cause) { return new RuntimeException(cause.getMessage(), cause); }
    public static RuntimeException serviceException(String message, Exception cause) { return new RuntimeException(message, cause); }
}
