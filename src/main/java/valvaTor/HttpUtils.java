package valvaTor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

class HttpUtils
{
    private static final String sc_hexDigits = "0123456789ABCDEF";

    // Form encoding (application/x-www-form-urlencoded) of the text's UTF-8 bytes
    static String URLEncode(String i_text) throws IOException
    {
        byte[] bytes = i_text.getBytes("UTF-8");
        StringBuffer res = new StringBuffer();
        for (int i = 0; i < bytes.length; ++i)
        {
            int b = bytes[i] & 0xff;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') ||
                "-_.*".indexOf(b) >= 0)
                res.append((char)b);
            else if (' ' == b)
                res.append('+');
            else
                res.append('%').append(sc_hexDigits.charAt(b >> 4)).append(sc_hexDigits.charAt(b & 0x0f));
        }
        return res.toString();
    }

    // Sends i_query as the form body of an i_method request to i_url and returns the response
    // body. i_headerNames and i_headerValues are further request headers, pairwise; null for none.
    // Throws IOException when the answer is not HTTP OK.
    static String Request(String i_url, String i_query, String i_method,
                          String[] i_headerNames, String[] i_headerValues) throws IOException
    {
        HttpConnection conn = (HttpConnection)Connector.open(i_url);
        try
        {
            byte[] body = i_query.getBytes("UTF-8");
            conn.setRequestMethod(i_method);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Content-Length", String.valueOf(body.length));
            for (int i = 0; null != i_headerNames && i < i_headerNames.length; ++i)
                conn.setRequestProperty(i_headerNames[i], i_headerValues[i]);
            OutputStream os = conn.openOutputStream();
            os.write(body);
            os.close();

            int code = conn.getResponseCode();
            if (HttpConnection.HTTP_OK != code)
                throw new IOException("HTTP " + code + " " + conn.getResponseMessage());

            InputStream is = conn.openInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            int len;
            while ((len = is.read(buffer)) > 0)
                baos.write(buffer, 0, len);
            is.close();
            return new String(baos.toByteArray(), "UTF-8");
        }
        finally
        {
            conn.close();
        }
    }
}
