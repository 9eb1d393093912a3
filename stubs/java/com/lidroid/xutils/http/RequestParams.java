// Stand-in for xUtils 2's RequestParams (not the real library): the body fields of a request sent by HttpUtils.
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /** Fields in the order they were added; a value is a String or a File. */
    private final List<Object[]> fields = new ArrayList<Object[]>();
    private boolean hasFile;

    public void addBodyParameter(String name, String value) {
        fields.add(new Object[]{name, value});
    }

    public void addBodyParameter(String name, File file) {
        fields.add(new Object[]{name, file});
        hasFile = true;
    }

    /** A url-encoded form, or multipart/form-data when a file was added. */
    public HttpEntity getEntity() {
        if (!hasFile) {
            List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
            for (Object[] f : fields) {
                pairs.add(new BasicNameValuePair((String) f[0], (String) f[1]));
            }
            return new UrlEncodedFormEntity(pairs, UTF_8);
        }
        MultipartEntityBuilder builder = MultipartEntityBuilder.create()
                .setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(UTF_8);
        ContentType text = ContentType.create("text/plain", UTF_8);
        for (Object[] f : fields) {
            if (f[1] instanceof File) {
                File file = (File) f[1];
                builder.addBinaryBody((String) f[0], file, ContentType.DEFAULT_BINARY, file.getName());
            } else {
                builder.addTextBody((String) f[0], f[1] == null ? "" : (String) f[1], text);
            }
        }
        return builder.build();
    }
}
