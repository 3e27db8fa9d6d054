// Stand-in for the Jumio SDK's verification result (com.jumio.sdk.result.JumioResult): the Maven
// registry does not serve the Jumio SDK. Only the member the app reads is written here.
package com.jumio.sdk.result;

import java.io.Serializable;

/**
 * Whether the ID-verification workflow was completed and submitted.
 */
public class JumioResult implements Serializable {

    private final boolean isSuccess;

    public JumioResult(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public boolean isSuccess() {
        return isSuccess;
    }
}
