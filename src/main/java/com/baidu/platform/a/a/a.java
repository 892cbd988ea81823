/*
 * Plain data holder: two d references, an int, and nested lists of d.
 */
package com.baidu.platform.a.a;

import java.util.ArrayList;

public class a {
    public d b;

    public d c;

    public int a;

    public ArrayList<ArrayList<d>> d;
}
