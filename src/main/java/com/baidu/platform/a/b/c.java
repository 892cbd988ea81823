/*
 * Routes Messages whose what is 2000 to a callback of type b. A non-zero arg2 is treated as an
 * error: it is collapsed to a callback error code, and handling stops. A zero arg2 selects a field
 * by arg1. The string is fetched by calling b on the d object with a key and is handed to the
 * matching callback method, mostly with empty text turned into null. The callback and the d object
 * are both set through the a overloads before messages arrive; a() drops only the d object.
 */
package com.baidu.platform.a.b;

import android.os.Message;

class c {
    private static final String a = c.class.getSimpleName();
    private b b = null;
    private d c = null;

    public void a() {
        this.c = null;
    }

    /**
     * Messages with any other what, or that arrive while no callback is set, are ignored.
     */
    public void a(Message msg) {
        switch (msg.what) {
            case 2000:
                if(this.b != null)
                {	
                	if (msg.arg2!=0)
                	{
                		// Error codes are grouped: 3, 108 and 100 all report 11; 105, 106, 200 and
                		// 230 all report 500; any other value, such as 7, is passed on unchanged.
                		if (3 == msg.arg2|| 108 == msg.arg2||
               				 100 == msg.arg2)
                    			this.b.a(11);
                    		else if(105 == msg.arg2||106 == msg.arg2||
                    				200 == msg.arg2||230 == msg.arg2)
                    			this.b.a(500);
                    		else
                    			this.b.a(msg.arg2);
                    	// Returning here means no field is read when arg2 is non-zero, so the arg2
                    	// checks inside the cases below always pass.
                    	return;
                	}
                	
                    // arg1 picks both the key passed to c.b and the callback method, and arg1
                    // values without a case produce no callback. Because c is read without a null
                    // check, a d object must have been set before such messages arrive.
                    switch (msg.arg1) {
                        case 21:
                        // 21 and 11 share this branch and both read key 11, so either arg1
                        // delivers the same title.
                        case 11:
                            if (msg.arg2 == 0) {
                                String title = this.c.b(11);
                                if(title != null && !title.equals(""))
                                    this.b.a(title);
                                else
                                	this.b.a((String) null);
                            }
                            break;
                        case 7:
                            if (msg.arg2 == 0) {
                                String subtitle = this.c.b(7);
                                if(subtitle != null && !subtitle.equals(""))
                                    this.b.b(subtitle);
                                else
                                	this.b.b(null);
                            }
                            break;
                        case 45:
                            if (msg.arg2 == 0) {
                            	
                                // Unlike most cases, the value is forwarded as returned, so an
                                // empty string reaches the callback unchanged.
                                String title = this.c.b(45);
                                this.b.a(title);
                            }
                            break;
                        case 23:
                            if (msg.arg2 == 0) {
                                String address = this.c.b(23);
                                if(address != null && !address.equals(""))
                                    this.b.c(address);
                                else
                                    this.b.c(null);
                            }
                            break;

                        case 801:
                            if (msg.arg2 == 0) {
                                String postcode = this.c.b(msg.arg1);
                                if(postcode != null && !postcode.equals(""))
                                    this.b.f(postcode);
                                else
                                    this.b.f(null);
                            }
                            break;

                        case 14:
                           if (msg.arg2 == 0) {
                                String email = this.c.b(msg.arg1);
                                // Whitespace-only text counts as empty here: "  " gives h(null),
                                // where the equals("") checks in other cases would pass it
                                // through.
                                if (email != null && email.trim().length() > 0)
                                    this.b.h(email);
                                else
                                    this.b.h(null);
                           }
                           break;
                        case 44:
                            if (msg.arg2 == 0) {
                                String remark = this.c.b(44);
                                if(remark != null && !remark.equals(""))
                                    this.b.i(remark);
                                else
                                	this.b.i(null);
                            }
                            break;
                        // Delivers through the same callback method as case 44, so both keys fill
                        // the same remark slot.
                        case 35:
                            if (msg.arg2 == 0) {
                                String remark = this.c.b(35);
                                if(remark.equals(""))
                                    this.b.i(null);
                                else
                                	this.b.i(remark);
                            }
                            break;
                        case 18:
                            if (msg.arg2 == 0) {
                                String url = this.c.b(18);
                                if(url != null && !url.equals(""))
                                    this.b.j(url);
                                else
                                	this.b.j(null);
                            }
                            break;

                        case 31:
                            if (msg.arg2 == 0) {
                                String phone = this.c.b(msg.arg1);
                                if (phone != null && !phone.equals(""))
                                    this.b.g(phone);
                                else
                                    this.b.g(null);
                            }
                            break;

                        case 46:
                            if (msg.arg2 == 0) {
                                // Like case 45, this forwards the value without turning empty text
                                // into null.
                                String city = this.c.b(msg.arg1);
                                this.b.d(city);
                            }
                            break;

                        case 500:
                            if (msg.arg2 == 0) {
                                String district = this.c.b(msg.arg1);
                                // The value is trimmed before the test, so "  " reaches e as null.
                                if (district != null && district.trim().length() > 0)
                                    this.b.e(district);
                                else
                                    this.b.e(null);
                            }
                            break;
                        case 506:
                            if (msg.arg2 == 0) {
                                String code = this.c.b(506);
                                if(code != null && !code.equals(""))
                                    this.b.k(code);
                                else
                                    this.b.k(null);
                            }
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Replaces any earlier callback; passing null silences all later messages.
     */
    public void a(b callback) {
        this.b = callback;
    }

    public void a(d observer) {
        this.c = observer;
    }
}
