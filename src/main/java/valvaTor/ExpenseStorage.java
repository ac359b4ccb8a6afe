/*
 * Wraps the RMS record store "records", which holds the expense records. Record serialization and
 * the choice of records for a date are left to RecordEnum, which receives this store's RecordStore
 * object.
 */
package valvaTor;

import java.util.Date;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

// This class is used to store expense records
// Does not contain Category storage
public class ExpenseStorage
{
    private final String sc_recordstoreName = "records";
    private RecordStore m_records;

    public ExpenseStorage()
    {
        open();
    }

    protected void open()
    {
        try
        {
            m_records = RecordStore.openRecordStore(sc_recordstoreName, true);
        }
        catch (RecordStoreException ex)
        {
            ex.printStackTrace();
        }
    }

    public void Close()
    {
        try
        {
            if (null != m_records)
            {
                m_records.closeRecordStore();
            }
        }
        catch (RecordStoreException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * The store is closed before it is deleted, and reopening gives a new RecordStore object; any
     * RecordEnum made earlier still holds the old one.
     */
    public void Clear()
    {
        Close();
        try
        {
            RecordStore.deleteRecordStore(sc_recordstoreName);
        }
        catch (RecordStoreException ex)
        {
            ex.printStackTrace();
        }
        open();
    }

    /**
     * On a store error the stack trace is printed and the record is not saved.
     */
    void AddRecord(ExpenseRecord i_rec)
    {
        try
        {
            byte[] data = RecordEnum.RecordToBytes(i_rec);
            m_records.addRecord(data, 0, data.length);
        }
        catch (RecordStoreNotOpenException ex)
        {
            ex.printStackTrace();
        }
        catch (RecordStoreException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * A null date returns every record, as testGetAllRecords and export use it; a non-null date
     * selects that day's records.
     */
    RecordEnum GetRecords(Date date)
    {
        return new RecordEnum(date, m_records);
    }

    // Returns total number of records in the store
    int GetTotalNumberOfRecords()
    {
        // Stays 0 when the store is not open.
        int numRec = 0;
        try
        {
            numRec = m_records.getNumRecords();
        }
        catch (RecordStoreNotOpenException ex)
        {
            ex.printStackTrace();
        }
        return numRec;
    }
}
