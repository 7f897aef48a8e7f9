// Stand-in for the MapMyFitness SDK's error object (com.mapmyfitness.mmdk.error.MmdkError), handed
// to route callbacks together with null data.
package com.mapmyfitness.mmdk.error;

public class MmdkError {

	public enum MmdkErrorType {
		INVALID_REQUEST,
		NOT_FOUND
	}

	private MmdkErrorType mErrorType;
	private Exception mException;

	public MmdkError(MmdkErrorType errorType, Exception exception) {
		mErrorType = errorType;
		mException = exception;
	}

	public MmdkErrorType getErrorType() {
		return mErrorType;
	}

	public Exception getException() {
		return mException;
	}
}
