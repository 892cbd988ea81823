package com.baidu.platform.a.b;

/**
 * Callback interface: one method takes an int code, and each of the others receives one string
 * value.
 */
public interface b {
	public void a(int errorCode);

	public void a(String title);
	
	public void b(String subtitle);

	public void c(String address);

	public void d(String city);
	
	public void e(String district);
	
	public void f(String postcode);
	
    public void g(String phone);

    public void h(String email);
	
	public void i(String remark);
	
	public void j(String url);
	
	public void k(String code);
}
