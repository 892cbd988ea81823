/* Stand-in for the Baidu SDK's point class com.baidu.platform.a.a.d: a.a and b.a hold fields of this type
   but use none of its members, so it has none. */
package com.baidu.platform.a.a;

public class d {
}
