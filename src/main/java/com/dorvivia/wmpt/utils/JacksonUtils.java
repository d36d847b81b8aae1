/*
 * Converts objects to and from JSON text with one shared ObjectMapper. Reading skips properties
 * the target class lacks, and an IOException in either direction is rethrown as an unchecked
 * IllegalArgumentException.
 */
package com.dorvivia.wmpt.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * JSON conversion; unknown properties are ignored, and failures throw an unchecked exception.
 */
public class JacksonUtils {
    /**
     * Configured once and used by both methods, so every conversion follows the same rules.
     */
    static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static String toJson(Object obj) {
        try {
            return mapper.writeValueAsString(obj);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static <E> E fromJson(String json, Class<E> clazz) {
        try {
            return mapper.readValue(json, clazz);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
