package com.zalvino.eywasdk;

/**
 * The receiver of cloud notifications that SDKInitializer keeps a field for.
 */
public class CloudNotificationReceiver {
}
