// Stand-in for the Jumio SDK's data-centre choice (com.jumio.sdk.enums.JumioDataCenter): the Maven
// registry does not serve the Jumio SDK. The app passes the name with the workflow token.
package com.jumio.sdk.enums;

public enum JumioDataCenter {
    US, EU, SG
}
