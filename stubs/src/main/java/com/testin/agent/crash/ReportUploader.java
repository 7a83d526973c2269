/* Stand-in for the Testin crash agent's uploader (not served): no network; every post fails (returns null). */
package com.testin.agent.crash;

public class ReportUploader {

    private ReportUploader() {
    }

    public static String post(String url, String body, String action, int timeout) {
        return null;
    }
}
