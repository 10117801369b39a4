package com.torsavex.addf.config;

/**
 * Holds the application key as a public, mutable static field.
 */
public class AppConfig {

    // The application key.
    public static String appKey = "YOUR_APP_KEY";
}
