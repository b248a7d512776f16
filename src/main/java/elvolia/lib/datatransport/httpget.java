/*
 * Sends one HTTP POST per instance through OkHttp and returns the response body as a string. The
 * constructor adds a devname query parameter, a platform form field and any pending static
 * addnext/itsme pair. Callers then add form fields or file bytes and call getit, which blocks
 * while sending either a form-encoded POST or a multipart upload through Httpmulti. The outcome is
 * left in res and result.
 */
package elvolia.lib.datatransport;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

@SuppressWarnings("deprecation")
public class httpget
{
    /**
     * Shared by all instances: when addnext is non-empty, the next constructed instance posts both
     * values and clears addnext, so they are sent only once.
     */
    public static String addnext = "", itsme = "";

    String url, urlext = "";

    /**
     * Form fields in insertion order; the form path keeps duplicate keys, while the multipart path
     * keeps only the last value for each key.
     */
    List<NameValuePair> Pairs;

    private HttpPost method;
    private OkHttpClient httpclient = null;

    private byte[] filebytes = null;
    private String filename = "";
    public String infile = "pic";
    /**
     * Set by addfile and addfileByBytes to send the request down the multipart branch of getit.
     */
    private boolean multi = false;

    private boolean realcompress = false;

    public Boolean res = false;
    public String result;// Response body in string

    public String enc = "UTF8";// Set UTF8 as default encoding type

    /**
     * Only checked for null: when non-null, new clients get no cache and 30-second connect, write
     * and read timeouts.
     */
    public static Context context = null;

    public httpget(String url)
    {

        Pairs = new ArrayList<NameValuePair>();
        result = "";

        startit(url);
    }

    public httpget(String url, String encode)
    {

        Pairs = new ArrayList<NameValuePair>();
        result = "";
        enc = encode;

        startit(url);
    }

    private void makeurlext()
    {
        // Always non-empty, so every URL gets devname appended.
        urlext = "devname=android";
    }

    private void startit(String url)
    {
        if (addnext.compareTo("") != 0)
        {
            addpost("addnext", addnext);
            addpost("itsme", itsme);
            addnext = "";
        }
        makeurlext();

        // send platform info
        String platform = Build.BRAND + " (" + Build.MODEL + ")- " + Build.VERSION.SDK;

        addpost("platform", platform);

        if (urlext.compareTo("") != 0)
        {
            // Example: "a?x=1" becomes "a?x=1&devname=android", while "a" becomes
            // "a?devname=android".
            if (url.indexOf('?') > 0) urlext = "&" + urlext;
            else
                urlext = "?" + urlext;
            url = url + urlext;
        }
        this.url = url;

        httpclient = new OkHttpClient();

        if (context != null)
        {

            httpclient.setCache(null);
            httpclient.setConnectTimeout(30, TimeUnit.SECONDS);
            httpclient.setWriteTimeout(30, TimeUnit.SECONDS);
            httpclient.setReadTimeout(30, TimeUnit.SECONDS);
        }

        HttpParams httpParameters = new BasicHttpParams();
        // Set the timeout in milliseconds until a connection is established.
        int timeoutConnection = 30000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        int timeoutSocket = 18000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
    }

    /**
     * Reads the file's bytes into filebytes and stores filename for the multipart upload; if
     * reading fails, filebytes keeps its earlier value.
     */
    public void addfile(String pathincname, String filename)
    {

        method = new HttpPost(this.url);
        File file = new File(pathincname);

        multi = true;
        FileEntity entity = new FileEntity(file, "binary/octet-stream");
        entity.setChunked(true);
        // Attach the file as request body
        method.setEntity(entity);
        method.addHeader("filename", filename);
        this.filename = filename;
        try { filebytes = org.apache.http.util.EntityUtils.toByteArray(entity); } catch (IOException e) { }

    }

    public void addfileByBytes(byte[] bytes, String fn)
    {
        filename = fn;

        filebytes = bytes;

        multi = true;
    }

    public void addpost(String key, String value)
    {
        Pairs.add(new BasicNameValuePair(key, value));
    }

    /**
     * The numeric overloads use String.valueOf, so for example 2.5f is posted as "2.5".
     */
    public void addpost(String key, int value)
    {
        Pairs.add(new BasicNameValuePair(key, String.valueOf(value)));
    }

    public void addpost(String key, float value)
    {
        Pairs.add(new BasicNameValuePair(key, String.valueOf(value)));
    }

    public void addpost(String key, double value)
    {
        Pairs.add(new BasicNameValuePair(key, String.valueOf(value)));
    }

    public void addpost(String key, long value)
    {
        Pairs.add(new BasicNameValuePair(key, String.valueOf(value)));
    }

    /**
     * Blocks until the response arrives, so it must run off the Android main thread, as the list
     * activity's loader thread does.
     */
    public String getit()
    {

        if (!multi)
        {
            try
            {

                FormEncodingBuilder formBody = new FormEncodingBuilder();

                for (int i = 0; i < Pairs.size(); i++)
                {
                    NameValuePair pair = Pairs.get(i);
                    formBody.add(pair.getName(), pair.getValue());
                }

                RequestBody posts = formBody.build();

                // Every field in Pairs, including platform and any flags, goes into the form body.
                Request request = new Request.Builder().addHeader("http.useragent", "Test Client").post(posts).url(this.url)
                        .build();

                Response response = httpclient.newCall(request).execute();

                try
                {
                    // Set by setrealcompress: the body is gunzipped and decoded with enc;
                    // otherwise OkHttp decodes it as sent.
                    if (realcompress)
                    {
                        // response body is gzipped
                        InputStream rawStream = response.body().byteStream();

                        InputStream gzipStream = new GZIPInputStream(rawStream);

                        result = convertStreamToString(gzipStream);
                    }
                    else
                    {
                        result = response.body().string();
                    }

                } catch (Exception e)
                {
                    // A decoding failure is only logged; result keeps its previous value and res
                    // is still set from the HTTP status.
                    Log.e("httpget zip", e.getMessage());
                }

                // True for 2xx status codes, regardless of whether the body decoded.
                res = response.isSuccessful();

            } catch (ClientProtocolException e)
            {
                res = false;
                result = e.getMessage();

            } catch (IOException e)
            {
                res = false;
                result = e.getMessage();
            } catch (Exception e)
            {
                res = false;
                result = e.getMessage();
            }

        }
        else
        {
            try
            {
                Hashtable<String, String> params = new Hashtable<String, String>();

                for (int i = 0; i < Pairs.size(); i++)
                {
                    BasicNameValuePair b = (BasicNameValuePair) Pairs.get(i);

                    // Hashtable rejects null values, so a null field value throws here and ends
                    // with res false.
                    params.put(b.getName(), b.getValue());

                }

                // The file is sent under the field name infile ("pic" by default) with the
                // image/jpeg content type.
                Httpmulti h = new Httpmulti(this.url, params, infile, filename, "image/jpeg", filebytes);

                // The reply is decoded with the platform default charset, not enc.
                result = new String(h.send());

                res = true;

            } catch (Exception e)
            {
                res = false;
                result = e.getMessage();
            }

        }
        return result;
    }

    public void setcompress()
    {
        // Only adds a zipped=1 field; response handling stays the same.
        addpost("zipped", "1");

    }

    public void setrealcompress()
    {
        // Adds realzip=1 and makes getit gunzip the response.
        addpost("realzip", "1");

        realcompress = true;
    }

    /**
     * Appends a newline after every line it reads, so "a\r\nb" becomes "a\nb\n", and it closes the
     * stream when done.
     */
    private String convertStreamToString(InputStream is)
    {
        /*
         * To convert the InputStream to String we use the BufferedReader.readLine() method. We iterate until the BufferedReader return null which means there's
         * no more data to read. Each line will appended to a StringBuilder and returned as String.
         */
        BufferedReader reader = null;
        try
        {
            // An empty enc falls back to the platform default charset.
            if (enc.compareTo("") == 0) reader = new BufferedReader(new InputStreamReader(is));
            else
                reader = new BufferedReader(new InputStreamReader(is, enc));
        } catch (Exception e)
        {
        }
        StringBuilder sb = new StringBuilder();

        String line = null;
        try
        {
            while ((line = reader.readLine()) != null)
            {
                sb.append(line + "\n");
            }
        } catch (IOException e)
        {
            e.printStackTrace();
        } finally
        {
            try
            {
                is.close();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }

}
