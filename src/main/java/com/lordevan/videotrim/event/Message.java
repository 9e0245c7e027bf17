/*
 * A named event with a parameter map that starts empty; a non-null map passed in replaces it as
 * given, without copying.
 */
package com.lordevan.videotrim.event;

import java.util.HashMap;
import java.util.Map;

public final class Message {
    public String name;
    public Map<String, Object> parameters = new HashMap<>();

    public Message(String name) {
        this.name = name;
    }

    public Message(String name, Map<String, Object> parameters) {
        this.name = name;
        if (parameters != null) {
            this.parameters = parameters;
        }
    }
}
