/*
 * Converts expense records to and from byte arrays holding an int price, a long millisecond date
 * and a UTF category. It wraps a RecordStore enumeration that acts as its own filter and
 * comparator. Given a date, only records whose DateUtils.AlignByDate value equals that of the date
 * are listed. Records are ordered newest first, or oldest first while GetRecordsTxt runs.
 * Index-based get, modify and delete rebuild the enumeration and step forward, so an index refers
 * to the current filtered, sorted order. Store errors are printed rather than thrown.
 */
package valvaTor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

class RecordEnum implements RecordFilter, RecordComparator
{
    private Date            m_date;
    private RecordEnumeration   m_enum;
    private RecordStore         m_recordStore;

    /**
     * The comparator reads this flag, so the enumeration must be rebuilt after the flag changes
     * for the new order to apply.
     */
    private boolean             m_sortAscending = false;

    static byte[] RecordToBytes(ExpenseRecord i_rec)
    {
        // convert rec to bytes

          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          DataOutputStream vDos = new DataOutputStream(baos);

          try
              {
                // The write order here must match the read order in BytesToRecord, or records
                // decode with shifted fields.
                vDos.writeInt(i_rec.m_price);
                vDos.writeLong(i_rec.m_date.getTime());
                vDos.writeUTF(i_rec.m_category);

              }
          catch (IOException ioe)
              {
                ioe.printStackTrace();
              }

          return baos.toByteArray();
    }

    static ExpenseRecord BytesToRecord(byte[] i_data)
    {
        // convert bytes to rec

        ExpenseRecord rec = null;
          ByteArrayInputStream vBais = new ByteArrayInputStream(i_data);
          DataInputStream vDis = new DataInputStream(vBais);
          try
              {
                int price = vDis.readInt();
                Date date = new Date(vDis.readLong());
                String category = vDis.readUTF();
                rec = new ExpenseRecord(category, price, date);

              }
          catch (IOException ioe)
              {
                ioe.printStackTrace();
              }

        return rec;
    }

    public RecordEnum(Date i_date, RecordStore i_recordStore)
    {
        RecordFilter filter = null;
        m_date = null;
        m_recordStore = i_recordStore;

        if ( null != i_date )
        {
            filter = this;
            // The filter date and each record's date both pass through DateUtils.AlignByDate, so
            // matches compares values aligned the same way.
            m_date = new Date(DateUtils.AlignByDate(i_date.getTime()));
        }

        try
        {
            // A null filter lists every record. With keepUpdated false the enumeration is a
            // snapshot, which is why Reset rebuilds it before each traversal.
            m_enum = i_recordStore.enumerateRecords(filter, this, false);
        }
        catch (RecordStoreNotOpenException ex)
        {
            ex.printStackTrace();
        }

        Reset();
    }

    String GetRecordsTxt()
    {
        // The flag is set before Reset so the rebuilt enumeration is sorted oldest first. Setting
        // it back to false takes effect at the next rebuild.
        m_sortAscending = true;

        String text = "";

        Reset();

        ExpenseRecord rec = GetNextRecord();

        while ( null != rec )
        {
            // Each line holds the date, price and category, separated by tabs.
            text += DateManager.FormatDate(rec.m_date) + "\t";
            text += rec.GetPriceStr() + "\t";
            text += rec.m_category  + "\n";

            rec = GetNextRecord();
        }

        m_sortAscending = false;

        return text;
    }

    void Reset()
    {
        // rebuild re-runs the filter and comparator over the store's current contents, and reset
        // moves back to the first element.
        m_enum.rebuild();
        m_enum.reset();
    }

    private int navigateToRecord(int i_recNum)
        throws InvalidRecordIDException, RecordStoreNotOpenException, RecordStoreException
    {
        Reset();

        // Index 0 is the first record. For example, index 2 skips two ids and returns the third.
        // An index past the end makes nextRecordId throw InvalidRecordIDException.
        for (int i=0; i<i_recNum; i++)
            m_enum.nextRecordId();

        return m_enum.nextRecordId();
    }

    public void DeleteRecord(int i_recNum)
    {
        try
        {
            int id = navigateToRecord(i_recNum);
            m_recordStore.deleteRecord(id);
            // The snapshot enumeration would still hold the deleted id, so it is rebuilt at once.
            Reset();
        }
        catch (InvalidRecordIDException ex)
        {
            ex.printStackTrace();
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

    public void ModifyRecord(int i_recNum, ExpenseRecord i_rec)
    {
        try
        {
            int id = navigateToRecord(i_recNum);

            byte data[] = RecordToBytes(i_rec);

            // A new date can move the record to a different index. The next navigation rebuilds
            // the order anyway.
            m_recordStore.setRecord(id, data, 0, data.length);
        }
        catch (InvalidRecordIDException ex)
        {
            ex.printStackTrace();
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

    public ExpenseRecord GetRecord(int i_recNum)
    {
        byte data[] = null;

        try
        {
            int id = navigateToRecord(i_recNum);
            data = m_recordStore.getRecord(id);
            // Decoding inside the try means any runtime failure here returns null instead of
            // propagating. The data is decoded again for the return value.
            BytesToRecord(data);
        }
        catch (Throwable ex)
        {
            // No record could be read at that index
            return null;
        }

        return BytesToRecord(data);
    }

    public ExpenseRecord GetNextRecord()
    {
        // Returning null at the end is what stops loops such as the one in GetRecordsTxt.
        if (!m_enum.hasNextElement())
            return null;

        ExpenseRecord rec = null;

        try
        {
            rec = BytesToRecord(m_enum.nextRecord());
        }
        catch (InvalidRecordIDException ex)
        {
            ex.printStackTrace();
        }
        catch (RecordStoreNotOpenException ex)
        {
            ex.printStackTrace();
        }
        catch (RecordStoreException ex)
        {
            ex.printStackTrace();
        }

        return rec;
    }

    //--- Implementation of the RecordFilter interface
    public boolean matches(byte[] data)
    {
        ExpenseRecord rec = BytesToRecord(data);

        long recTimeBeginOfDay = DateUtils.AlignByDate(rec.m_date.getTime());

        // For example, two records stamped at different times of the same day align to equal
        // values and both match.
        return recTimeBeginOfDay == m_date.getTime();
    }

    //--- Implementation of the RecordComparator interface
    public int compare(byte[] data1, byte[] data2)
    {
        ExpenseRecord rec1 = BytesToRecord(data1);
        ExpenseRecord rec2 = BytesToRecord(data2);

        // With m_sortAscending set, an earlier date precedes a later one; otherwise later dates
        // come first.
        if ( rec1.m_date.getTime() < rec2.m_date.getTime() )
            return m_sortAscending ? PRECEDES : FOLLOWS;

        if ( rec1.m_date.getTime() > rec2.m_date.getTime() )
            return m_sortAscending ? FOLLOWS : PRECEDES;

        return EQUIVALENT;
    }
}
