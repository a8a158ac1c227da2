/*
 * Callback with three outcomes: success, failure with a message, or cancellation.
 */
package com.branevel;

public interface OnResponseListener {
	void onSuccess();

	void onFail(String message);

	void onCancel();
}
