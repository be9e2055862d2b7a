/*
 * Holds a billing response code and a readable message, where code 0 alone counts as success.
 */
package com.selrania.doron.nirvana.store_utils;

public class IabResult {
	int response;
	String message;

	public IabResult(int response, String message) {
		this.response = response;
		// A null or blank message is replaced by the code's description; otherwise the description
		// is appended, so "Failed" becomes "Failed (response: ...)".
		if (message == null || message.trim().length() == 0) {
			this.message = IabHelper.getResponseDesc(response);
		} else {
			this.message = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
		}
	}
	public String getMessage() { return message; }
	public int getResponse() { return response; }
	public boolean isFailure() { return !isSuccess(); }
	public boolean isSuccess() { return response == 0; }
	public String toString() { return "IabResult: " + getMessage(); }
};
