/* Stand-in for Umeng's UpdateResponse: the newer version found (its versionCode). */
package com.umeng.update;

public class UpdateResponse {
    public String version;
}
