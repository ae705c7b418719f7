// Stand-in for the Adjust SDK (com.adjust.sdk:adjust-android 5.x): SDK log levels.
package com.adjust.sdk;

/**
 * Only INFO is here; the SDK has more levels.
 */
public enum LogLevel {
    INFO
}
