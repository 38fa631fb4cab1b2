package com.lanrinor.mkf.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * An EventBus event: an action name and the values that go with it.
 */
public class EventMessage {
    private final String action;
    private final Map<String, Object> values = new HashMap<>();

    public EventMessage(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key, Object defaultValue) {
        return values.containsKey(key) ? values.get(key) : defaultValue;
    }
}
