/* Stand-in for the Baidu SDK's com.baidu.platform.a.b.d: what c asks for a detail's text by its key. */
package com.baidu.platform.a.b;

public interface d {
    String b(int key);
}
