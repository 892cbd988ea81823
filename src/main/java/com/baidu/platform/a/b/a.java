/*
 * Data holder: an int that starts at 2, a d, and two strings.
 */
package com.baidu.platform.a.b;

public class a {
	
    public int a = 2;	

    public com.baidu.platform.a.a.d b = null;

    public String c = null;
    
    public String d = null;
}
