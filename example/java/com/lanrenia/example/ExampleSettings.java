/*
 * Loads example.properties from the classpath on the first lookup and serves its values, also
 * packing eight of them into the SDK's InitParams.
 */
package com.lanrenia.example;

import com.lanrenia.sdk.api.bean.InitParams;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads example.properties, the example game's own settings.
 */
public class ExampleSettings {

    private static Properties properties;

    /**
     * Synchronized so concurrent first calls load the file once; a loading IOException becomes an
     * IllegalStateException, and a key missing from the file returns null.
     */
    public static synchronized String get(String key) {
        if (properties == null) {
            properties = new Properties();
            try (InputStream in = ExampleSettings.class.getClassLoader().getResourceAsStream("example.properties")) {
                properties.load(in);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return properties.getProperty(key);
    }

    public static InitParams initParams() {
        return new InitParams(get("appId"), get("appKey"), get("platform"), get("tgKey"),
                get("ttAppName"), get("ttAppId"), get("ksAppName"), get("ksAppId"));
    }
}
