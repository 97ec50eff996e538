// Stand-in for the iFlytek speech SDK's error.
package com.iflytek.cloud;

/**
 * The iFlytek SDK's error also has getErrorCode(), which this stub lacks, so here the code can be
 * read only as text, through getPlainDescription(true).
 */
public class SpeechError extends Exception {

    private final int mErrorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        mErrorCode = errorCode;
    }

    public String getPlainDescription(boolean withCode) {
        return withCode ? getMessage() + " (code " + mErrorCode + ")" : getMessage();
    }
}
