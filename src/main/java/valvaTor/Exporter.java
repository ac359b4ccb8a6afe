package valvaTor;

import org.netbeans.microedition.util.CancellableTask;

public class Exporter implements Runnable, CancellableTask
{
    // The state of the export
    private boolean m_cancelled;
    // The email to which results of export are to be sent
    private String m_email;
    // The body of mail
    private String m_content;
    // Object implementing status callbacks
    private ExportStatusCallback m_callback;

    private static final String c_exportURL = "http://export.example/valvaTor/export.php";
    /**
     * The chunk size counts characters before URL encoding, so an encoded post can be longer.
     */
    private static final int c_maxPostSise = 500;

    Exporter(ExportStatusCallback i_callback)
    {
        m_content = "";
        m_callback = i_callback;
        m_cancelled = false;
        m_email = "";
    }

    public void StartExport(String i_email, String i_text)
    {
        m_content = i_text;
        // Only stores the input and clears the cancelled flag. Nothing is sent until run is
        // called.
        m_cancelled = false;
        m_email = i_email;
    }

    public void run()
    {
        String currentPost;
        m_callback.ESCB_OnExportStarted();
        // The first chunk is sent with an empty id. Each later chunk carries the value returned
        // for the previous one.
        String exportId = "";
        try
        {
            String remainingContent = m_content;
            // Content is sent in chunks; the server returns the export id used for following chunks.
            // A cancel stops before the next chunk, so the email is not sent.
            while (!m_cancelled && 0 != remainingContent.length())
            {
                currentPost = "";
                if (remainingContent.length() > c_maxPostSise)
                {
                    currentPost = remainingContent.substring(0, c_maxPostSise);
                    remainingContent = remainingContent.substring(c_maxPostSise);
                }
                else
                {
                    currentPost = remainingContent;
                    remainingContent = "";
                }
                String query = "q=" +
                    HttpUtils.URLEncode(currentPost) +
                    "&id=" + exportId;
                // The email is added only to the last chunk, so it is sent once per export.
                if (0 == remainingContent.length())
                    query += "&email=" + HttpUtils.URLEncode(String.valueOf(m_email));
                exportId = HttpUtils.Request(c_exportURL, query, "POST", null, null);
            }

            if (!m_cancelled)
                m_callback.ESCB_OnExportSeccess();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // The error text is the exception message followed by the whole content.
            m_callback.ESCB_OnexportError(ex.getMessage() + "\n" + m_content);
        }

    }

    public boolean cancel()
    {
        m_cancelled = true;
        return true;
    }

    public boolean hasFailed()
    {
        return m_cancelled;
    }

    public String getFailureMessage()
    {
        return "";
    }


}
