/* Stand-in for xUtils 2's BitmapUtils: WaitCommitActivity only declares a field of this type. */
package com.lidroid.xutils;

public class BitmapUtils {
}
