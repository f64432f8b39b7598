/*
 * Keeps Cat's string properties by key in a private map, so that Cat can store message ids and
 * read them back through the Cat.Context interface.
 */
package com.tellelio.config.dubbo;

import com.dianping.cat.Cat;

import java.util.HashMap;
import java.util.Map;

/**
 * Cat的会话id（root、parent、child），在Dubbo调用两端之间传递
 */
public class CatContext implements Cat.Context {
    /**
     * Unsynchronized HashMap: a key that was never added reads back as null, and adding a key
     * again keeps only the last value.
     */
    private final Map<String, String> properties = new HashMap<String, String>();

    @Override
    public void addProperty(String key, String value) {
        properties.put(key, value);
    }

    @Override
    public String getProperty(String key) {
        return properties.get(key);
    }
}
