/*
 * Keeps expense categories in the RMS record store "categories". Each record holds a name and a
 * position, written with writeUTF and writeInt. The class is its own RecordComparator and sorts by
 * ascending position, so enumerations list position 0 first. AddCategory stores the new name at
 * position 0 and then calls MoveToTop, which sets that name to 0 and shifts every other category
 * down by one, putting the latest category first. Lookups by name return RMS record ids, which are
 * distinct from the list indices that GetCategoryList produces.
 */
package valvaTor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

// This class accesses internal storage of MS and get list of Expense Categories from there
class CategoryStorage implements RecordComparator
{
    /**
     * In-memory form of one stored category; m_pos is the sort key, and smaller values come first
     * in the list.
     */
    static class CategoryRec
    {
        public CategoryRec(String i_name, int i_pos)
        {
            m_pos = i_pos;
            m_name = i_name;
        }
        public int m_pos;
        public String m_name;
    }

    private final String sc_categoryRecordstoreName = "categories";
    private RecordStore m_categories;

    /**
     * The layout is a modified-UTF name followed by a 4-byte int position, and BytesToCategory
     * must read the fields in the same order.
     */
    static byte[] CategoryToBytes(CategoryRec i_category)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try
        {
            dos.writeUTF(i_category.m_name);
            dos.writeInt(i_category.m_pos);
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }
        return baos.toByteArray();
    }

    /**
     * If the data is shorter than expected, the IOException is printed and the record comes back
     * with a null name or position 0.
     */
    static CategoryRec BytesToCategory(byte[] i_data)
    {
        String name = null;
        int pos = 0;
        ByteArrayInputStream bais = new ByteArrayInputStream(i_data);
        DataInputStream dis = new DataInputStream(bais);
        try
        {
            name = dis.readUTF();
            pos = dis.readInt();
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }
        return new CategoryRec(name, pos);
    }

    public CategoryStorage()
    {
        open();
    }

    protected void open()
    {
        try
        {
            m_categories = RecordStore.openRecordStore(sc_categoryRecordstoreName, true);
        }
        catch (RecordStoreException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * The null check covers an open that failed in the constructor.
     */
    public void Close()
    {
        try
        {
            if (null != m_categories)
            {
                m_categories.closeRecordStore();
            }
        }
        catch (RecordStoreException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * The store is closed first because RMS refuses to delete an open record store; reopening with
     * create set to true leaves an empty store.
     */
    public void Clear()
    {
        Close();
        try
        {
            RecordStore.deleteRecordStore(sc_categoryRecordstoreName);
        }
        catch (RecordStoreException ex)
        {
            ex.printStackTrace();
        }
        open();
    }

    // Adds new category to the store and moves it to the top of the list.
    // Returns Id of the added category
    int AddCategory(String i_category)
    {
        try
        {
            byte [] data = CategoryToBytes(new CategoryRec(i_category, 0));
            // The new record starts at position 0, and MoveToTop then shifts the others. Example:
            // A at 0 and B at 1, then adding C gives C 0, A 1, B 2, so the order is C, A, B.
            int categoryId = m_categories.addRecord(data, 0, data.length);
            // Now we move the added category to the top in list
            MoveToTop(i_category);
            return categoryId;
        }
        catch (RecordStoreNotOpenException ex)
        {
            ex.printStackTrace();
        }
        catch (RecordStoreException ex)
        {
            ex.printStackTrace();
        }
        // RMS record ids start at 1, so a return of 0 means the add failed.
        return 0;
    }

    String[] GetCategoryList()
    {
        try
        {
            if (0 == m_categories.getNumRecords())
            {
                return new String[0];
            }

            // The array is sized from the record count, and the enumeration below visits each
            // record once, so every slot gets filled.
            String [] categories = new String[m_categories.getNumRecords()];
            // Ordered by this class's compare, so index 0 holds the lowest position; categories
            // with equal positions come in no set order.
            RecordEnumeration recenum = m_categories.enumerateRecords(null, this, false);
            int i = 0;
            while (recenum.hasNextElement())
            {
                byte[] data = recenum.nextRecord();
                categories[i] = BytesToCategory(data).m_name;
                ++i;
            }
            // Destroying the enumeration releases its resources in the record store.
            recenum.destroy();
            return categories;
        }
        catch (RecordStoreNotOpenException ex)
        {
            ex.printStackTrace();
        }
        catch (InvalidRecordIDException ex)
        {
            ex.printStackTrace();
        }
        catch (RecordStoreException ex)
        {
            ex.printStackTrace();
        }
        return new String[0];
    }

    void DeleteCategory(String i_category)
    {
        int id = findCategory(i_category);
        // If category not found
        if (0 == id)
            return;

        try
        {
            // The remaining positions keep a gap where the deleted one was, but their relative
            // order stays the same.
            m_categories.deleteRecord(id);
        }
        catch (RecordStoreNotOpenException ex)
        {
            ex.printStackTrace();
        }
        catch (InvalidRecordIDException ex)
        {
            ex.printStackTrace();
        }
        catch (RecordStoreException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Each comparison decodes both records in full; the result depends only on m_pos.
     */
    public int compare(byte[] data1, byte[] data2)
    {
        CategoryRec cat1 = BytesToCategory(data1);
        CategoryRec cat2 = BytesToCategory(data2);
        if (cat1.m_pos > cat2.m_pos)
            return RecordComparator.FOLLOWS;
        else if (cat1.m_pos < cat2.m_pos)
            return RecordComparator.PRECEDES;
        else
            return RecordComparator.EQUIVALENT;
    }

    void MoveToTop(String i_category)
    {
        try
        {
            // The enumeration is not kept updated (false), so rewriting records with setRecord
            // inside the loop does not re-sort or disturb the pass.
            RecordEnumeration recenum = m_categories.enumerateRecords(null, this, false);
            int curId;
            byte []data = null;
            while (recenum.hasNextElement())
            {
                // The record id is needed for setRecord, so nextRecordId is used and the data is
                // fetched separately.
                curId = recenum.nextRecordId();
                data = m_categories.getRecord(curId);
                CategoryRec category = BytesToCategory(data);
                if (category.m_name.equals(i_category))
                {
                    category.m_pos = 0;
                }
                else
                {
                    // Every other category moves one place down. If no record has the name, all
                    // positions rise by one and the order is unchanged.
                    ++category.m_pos;
                }
                byte [] newData = CategoryToBytes(category);
                m_categories.setRecord(curId, newData, 0 , newData.length);
            }
            recenum.destroy();
        }
        catch (RecordStoreNotOpenException ex)
        {
            ex.printStackTrace();
        }
        catch (InvalidRecordIDException ex)
        {
            ex.printStackTrace();
        }
        catch (RecordStoreException ex)
        {
            ex.printStackTrace();
        }
    }

    // Returns category's id in the store.
    // 0 if category is not found
    private int findCategory(String i_category)
    {
        try
        {
            // Records are scanned in position order, so among equal names the first one listed is
            // returned.
            RecordEnumeration recenum = m_categories.enumerateRecords(null, this, false);
            int recid;
            while (recenum.hasNextElement())
            {
                recid = recenum.nextRecordId();
                byte[] data = m_categories.getRecord(recid);
                CategoryRec category = BytesToCategory(data);
                // If we've found the category
                if (0 == category.m_name.compareTo(i_category))
                {
                    // The enumeration is destroyed on the early return as well as after a full
                    // scan.
                    recenum.destroy();
                    return recid;
                }
            }
            recenum.destroy();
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
        return 0;
    }
}
