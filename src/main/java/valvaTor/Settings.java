package valvaTor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// Keeps the user's settings in a record store of its own, so that they hold after a restart
class Settings
{
    /**
     * The settings as stored. Before anything is saved they hold the values that the Settings
     * screen itself offers.
     */
    static class SettingsRec
    {
        public String m_email = "";
        public String m_dateSeparator = "/";
        // 0 Day-Month-Year, 1 Month-Day-Year, 2 Year-Month-Day
        public byte m_dateFormat = 0;
        public String m_decimalSeparator = ".";
    }

    private static Settings sm_instance;

    private final String sc_settingsRecordstoreName = "settings";
    private RecordStore m_store;
    // Id of the stored settings record, 0 while nothing is saved
    private int m_recordId;
    private SettingsRec m_settings = new SettingsRec();

    static Settings GetInstance()
    {
        if (null == sm_instance)
            sm_instance = new Settings();
        return sm_instance;
    }

    /**
     * The layout is UTF e-mail, UTF date separator, byte date format, UTF decimal separator.
     * BytesToSettings reads the same order, so both must change together.
     */
    static byte[] SettingsToBytes(SettingsRec i_settings)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try
        {
            dos.writeUTF(i_settings.m_email);
            dos.writeUTF(i_settings.m_dateSeparator);
            dos.writeByte(i_settings.m_dateFormat);
            dos.writeUTF(i_settings.m_decimalSeparator);
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }
        return baos.toByteArray();
    }

    static SettingsRec BytesToSettings(byte[] i_data)
    {
        SettingsRec settings = new SettingsRec();
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(i_data));
        try
        {
            settings.m_email = dis.readUTF();
            settings.m_dateSeparator = dis.readUTF();
            settings.m_dateFormat = dis.readByte();
            settings.m_decimalSeparator = dis.readUTF();
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }
        return settings;
    }

    private Settings()
    {
        try
        {
            m_store = RecordStore.openRecordStore(sc_settingsRecordstoreName, true);
            RecordEnumeration recenum = m_store.enumerateRecords(null, null, false);
            if (recenum.hasNextElement())
            {
                m_recordId = recenum.nextRecordId();
                m_settings = BytesToSettings(m_store.getRecord(m_recordId));
            }
        }
        catch (RecordStoreException ex)
        {
            ex.printStackTrace();
        }
    }

    SettingsRec GetSettings()
    {
        return m_settings;
    }

    void ApplySettings(SettingsRec i_settings)
    {
        m_settings = i_settings;
        byte[] data = SettingsToBytes(i_settings);
        try
        {
            if (0 == m_recordId)
                m_recordId = m_store.addRecord(data, 0, data.length);
            else
                m_store.setRecord(m_recordId, data, 0, data.length);
        }
        catch (RecordStoreException ex)
        {
            ex.printStackTrace();
        }
    }

    // Closes the store. The next GetInstance opens it again.
    void Close()
    {
        try
        {
            m_store.closeRecordStore();
        }
        catch (RecordStoreException ex)
        {
            ex.printStackTrace();
        }
        sm_instance = null;
    }
}
