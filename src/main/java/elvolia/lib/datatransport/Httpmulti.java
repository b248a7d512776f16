/*
 * Builds one multipart/form-data request with OkHttp, sends it and returns the raw reply. The
 * constructor only stores the parts, replacing a null field name with "pic" and a null media type
 * with "image/jpeg". send adds every params entry in Hashtable enumeration order, then the file
 * part, and sends the request through a new client with 30-second connect, write and read timeouts
 * on each call.
 */
package elvolia.lib.datatransport;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

// multipart/form-data POST: the form fields as text parts and the file as one part
public class Httpmulti
{
    private String url;
    private Hashtable<String, String> params;
    private String field, filename, mime;
    private byte[] data;

    /**
     * params must not be null, because send enumerates it without a check.
     */
    public Httpmulti(String url, Hashtable<String, String> params, String field, String filename, String mime, byte[] data)
    {
        this.url = url;
        this.params = params;
        this.field = field != null ? field : "pic";
        this.filename = filename;
        this.mime = mime != null ? mime : "image/jpeg";
        this.data = data;
    }

    // posts and returns the response body
    public byte[] send() throws IOException
    {
        MultipartBuilder body = new MultipartBuilder().type(MultipartBuilder.FORM);

        for (Enumeration<String> keys = params.keys(); keys.hasMoreElements();)
        {
            String key = keys.nextElement();
            body.addFormDataPart(key, params.get(key));
        }

        // When data is null no file part is added, and field, filename and mime go unused.
        if (data != null) body.addFormDataPart(field, filename, RequestBody.create(MediaType.parse(mime), data));

        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(30, TimeUnit.SECONDS);
        client.setWriteTimeout(30, TimeUnit.SECONDS);
        client.setReadTimeout(30, TimeUnit.SECONDS);

        // execute runs the call on the calling thread, and a connection failure or timeout comes
        // out of send as an IOException.
        Response response = client.newCall(new Request.Builder().url(url).post(body.build()).build()).execute();

        // The body is returned whatever the HTTP status, with no status check here.
        return response.body().bytes();
    }
}
