/* Stand-in for xUtils 2's RequestParams: the body parameters of a request, form-encoded (UTF-8). */
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RequestParams {
    private final StringBuilder form = new StringBuilder();

    public void addBodyParameter(String name, String value) {
        try {
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(name, "UTF-8"))
                    .append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The body as application/x-www-form-urlencoded (for HttpUtils). */
    public String getFormBody() {
        return form.toString();
    }
}
