/*
 * Exposes baseUrl, whose value is copied from AppConfig.appKey when the class loads.
 */
package com.torsavex.addf.library.chat.constants;

import com.torsavex.addf.config.AppConfig;

public class ChatConstants {
        public static final String baseUrl = AppConfig.appKey;


}
