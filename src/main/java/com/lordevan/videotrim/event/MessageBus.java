/*
 * Keeps one static handler list shared by all callers. registerHandlers appends a
 * PrimaryEventHandler and a SecondaryEventHandler, so each call adds both again. Both send methods
 * build a Message from their arguments and then walk that list.
 */
package com.lordevan.videotrim.event;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class MessageBus {
    private static List<Object> handlers = new ArrayList<>();

    public static void registerHandlers() {
        handlers.add(new PrimaryEventHandler());
        handlers.add(new SecondaryEventHandler());
        Iterator<Object> it = handlers.iterator();
        while (it.hasNext()) {
            it.next();
        }
    }

    public static void sendMessage(String name) {
        new Message(name);
        dispatchHandlers();
    }

    public static void sendMessageWithParams(String name, Map<String, Object> parameters) {
        new Message(name, parameters);
        dispatchHandlers();
    }

    // Handlers are only visited; the message itself is not passed on.
    private static void dispatchHandlers() {
        Iterator<Object> it = handlers.iterator();
        while (it.hasNext()) {
            it.next();
        }
    }
}
