package com.sec.android.tools.logger;

/**
 * Stands in for the vendor's internal StreamlineAnnotate logger (ARM Streamline performance
 * annotations, a development tool). Nothing collects the annotations here, so every call does
 * nothing.
 */
public class StreamlineAnnotate {
    private StreamlineAnnotate() {
    }

    public static void annotate(int channel, String name) {
    }

    public static void end(int channel) {
    }

    public static void marker(String name) {
    }
}
