/* Stand-in for Umeng's UmengUpdateListener: status 0 a newer version (with its UpdateResponse), 1 none. */
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
