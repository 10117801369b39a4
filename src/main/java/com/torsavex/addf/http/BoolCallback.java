/*
 * Declares a one-method callback that receives a single boolean result.
 */
package com.torsavex.addf.http;

public interface BoolCallback {

	public void onResult(boolean success);
}
