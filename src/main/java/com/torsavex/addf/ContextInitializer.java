/*
 * Offers a static init entry point taking a Context, which does nothing.
 */
package com.torsavex.addf;

import android.content.Context;

public class ContextInitializer {

	public static void init(Context ctx) {
	}
}
