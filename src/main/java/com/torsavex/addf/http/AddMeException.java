/*
 * Checked exception carrying a numeric error code and response text alongside the wrapped cause.
 */
package com.torsavex.addf.http;

public class AddMeException extends Exception {

	public int code;
	public String response;

	public AddMeException(int errorCode, String errorResponse, Throwable throwable) {
		super(throwable);
		code = errorCode;
		response = errorResponse;

	}

}
