/*
 * Process-wide static map from string keys to shared objects, such as the face capture context.
 * add and update both put, so either replaces an existing entry; get returns null for an absent
 * key.
 */
package com.prineno.face.registry;

import java.util.HashMap;
import java.util.Map;

public class GlobalRegistry {

    private static Map<String, Object> registry = new HashMap<>();

    public static final String FACE_CAPTURE_CONTEXT_KEY = "FaceCaptureContext";
    
    public static void add(String key, Object item) {
        registry.put(key, item);
    }

    public static void update(String key, Object item) {
        registry.put(key, item);
    }

    public static void remove(String key) {
        registry.remove(key);
    }

    public static Object get(String key) {
        return registry.get(key);
    }

}
