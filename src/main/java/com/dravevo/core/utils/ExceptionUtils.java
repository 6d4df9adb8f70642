/*
 * Formats a throwable and its causes, one line per level, each as "SimpleName: message".
 */
package com.dravevo.core.utils;

/**
 * 异常信息
 */
public class ExceptionUtils {

    private ExceptionUtils() {
    }

    /**
     * 异常类名和消息，连同其 cause 链，例如 "SocketTimeoutException: timeout"
     */
    public static String generateError(Throwable throwable) {
        StringBuilder sb = new StringBuilder();
        Throwable current = throwable;
        int depth = 0;
        // At most five levels are printed, which also bounds cause cycles longer than one step.
        while (current != null && depth < 5) {
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append(current.getClass().getSimpleName());
            if (current.getMessage() != null) {
                sb.append(": ").append(current.getMessage());
            }
            // A throwable reporting itself as its cause would otherwise repeat until the depth
            // limit.
            if (current.getCause() == current) {
                break;
            }
            current = current.getCause();
            depth++;
        }
        return sb.toString();
    }
}
