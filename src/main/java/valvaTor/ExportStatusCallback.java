/*
 * Receives the Exporter's progress: start, success, or an error message.
 */
package valvaTor;

interface ExportStatusCallback
{
    public void ESCB_OnExportStarted();
    public void ESCB_OnExportSeccess();
    public void ESCB_OnexportError(String i_message);
}
