// Plain stand-in for Google Play services' pending result: the in-memory service answers at
// once, so the callback runs as soon as it is set.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
	private final R mResult;

	public PendingResult(R result) {
		mResult = result;
	}

	public void setResultCallback(ResultCallback<? super R> callback) {
		callback.onResult(mResult);
	}
}
