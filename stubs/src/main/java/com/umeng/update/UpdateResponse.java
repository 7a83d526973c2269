/* Stand-in for the Umeng update SDK (not served): the update description the app reads. */
package com.umeng.update;

public class UpdateResponse {

    public String version;
    public String updateLog;
}
