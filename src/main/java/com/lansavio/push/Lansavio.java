/*
 * Holds one process-wide flag for whether push notifications are enabled; it starts as true.
 */
package com.lansavio.push;

/**
 * The push library's local settings.
 */
public class Lansavio {

    /**
     * Not persisted: every new process starts with notifications enabled.
     */
    private static boolean notificationEnabled = true;

    static void setNotificationEnabled(boolean enabled) {
        notificationEnabled = enabled;
    }

    static boolean isNotificationEnabled() {
        return notificationEnabled;
    }
}
