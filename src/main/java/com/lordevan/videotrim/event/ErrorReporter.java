/*
 * report sends the fixed "error" message through MessageBus.sendMessage.
 */
package com.lordevan.videotrim.event;

public final class ErrorReporter {
    public static void report() {
        MessageBus.sendMessage("error");
    }
}
