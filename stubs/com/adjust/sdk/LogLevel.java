// Stand-in for the Adjust SDK's LogLevel: how much the Adjust SDK logs.
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE
}
