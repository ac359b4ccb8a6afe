/*
 * Ties the category store, the expense store, a day cursor and one record under edit into the
 * operations the user interface calls. m_recordEnum covers only the day held by m_dateManager. It
 * is rebuilt after each day change, after Apply and after DeleteAllRecords. Editing runs as a
 * sequence: BeginRecAdding or BeginRecModify picks the target, the Rec setters change m_rec, and
 * Apply writes it back or adds it. Record numbers given to BeginRecModify and RecDelete are
 * positions in that enumeration.
 */
package valvaTor;

import java.util.Date;

import org.netbeans.microedition.util.CancellableTask;

class CExpenseApp
{
    private CategoryStorage m_categories = new CategoryStorage();
    private ExpenseStorage m_records = new ExpenseStorage();
    // This enumeration contains records for the date
    // specified in m_dateManager
    private RecordEnum m_recordEnum;
    private DateManager m_dateManager = new DateManager();
    // Contains a record that is being edited
    private ExpenseRecord m_rec;
    // Number of current record (-1 if new record is being created)
    private int m_recNum;

    /**
     * Starts on today's records and in adding mode, with an empty category, price 0 and the
     * current time.
     */
    CExpenseApp()
    {
        createRecordEnum();
        m_rec = new ExpenseRecord("", 0, new Date());
        m_recNum = -1;
    }

    void Close()
    {
        m_categories.Close();
        m_records.Close();
        Settings.GetInstance().Close();
    }

    // Adds new category. Sets it on the top of list.
    // Returns position of the new category
    int AddCategoy(String i_category)
    {
        // The store gives the new category position 0, so it is normally found at index 0; -1
        // comes back only if the name is missing from the list afterwards.
        m_categories.AddCategory(i_category);
        String[] categories = GetCategoryList();
        for (int index = 0; index < categories.length; ++index)
        {
            if (categories[index].equals(i_category))
                return index;
        }
        return -1;
    }

    void DeleteCategory(int i_categoryNo)
    {
        String[] categories = GetCategoryList();
        // The index is taken in the current list order, so it must come from the list the user
        // picked from; an out-of-range index throws.
        String category = categories[i_categoryNo];
        m_categories.DeleteCategory(category);
    }

    String[] GetCategoryList()
    {
        return m_categories.GetCategoryList();
    }

    // Applyes modification to current record
    void Apply()
    {
        // If we don't create new record but modifying
        // existing one
        if (m_recNum >= 0)
            m_recordEnum.ModifyRecord(m_recNum, m_rec);
        else
        {
            // A newly added record's category becomes the first one in the list, so recently used
            // categories are offered first.
            m_categories.MoveToTop(m_rec.m_category);
            m_records.AddRecord(m_rec);
        }
        // Rebuilt so the day's list shows the added or changed record; a record dated on another
        // day does not appear in it.
        createRecordEnum();
    }

    void BeginRecAdding()
    {
        m_recNum = -1;
        m_rec = new ExpenseRecord("", 0, new Date());
    }

    void BeginRecModify(int i_recordNum)
    {
        m_recNum = i_recordNum;
        m_rec = m_recordEnum.GetRecord(m_recNum);
    }

    /**
     * i_record is a position in the current day's enumeration, as held in m_recordEnum.
     */
    void RecDelete(int i_record)
    {
        m_recordEnum.DeleteRecord(i_record);
    }

    String GetDayString()
    {
        return m_dateManager.GetDateString();
    }

    RecordEnum GetRecordList()
    {
        return m_recordEnum;
    }

    void NextDay()
    {
        m_dateManager.NextDay();
        createRecordEnum();
    }

    void PrevDay()
    {
        m_dateManager.PreviousDay();
        createRecordEnum();
    }

    String RecGetCategory()
    {
        return m_rec.m_category;
    }

    private int findCategory(String i_category)
    {
        String [] categories = m_categories.GetCategoryList();
        for (int i = 0; i < categories.length; ++i)
            if (categories[i].equals(i_category))
                return i;
        // If category is not found -1 will be returned
        return -1;
    }

    /**
     * Gives -1 when the record's category is not in the list, as for a fresh record whose category
     * is empty.
     */
    int RecGetCategoryNum()
    {
        return findCategory(m_rec.m_category);
    }

    String RecGetDateStr()
    {
        return DateManager.FormatDate(m_rec.m_date);
    }

    Date RecGetDate()
    {
        return m_rec.m_date;
    }

    String RecGetPrice()
    {
        // Clear string for empty record
        if (0 == m_rec.m_price)
            return "";
        return m_rec.GetPriceStr();
    }

    void RecSetCategory(String i_category)
    {
        m_rec.m_category = i_category;
    }

    void RecSetPrice(String i_price)
    {
        m_rec.SetPriceStr(i_price);
    }

    void SetRecDate(Date i_date)
    {
        m_rec.m_date = i_date;
    }

    private void createRecordEnum()
    {
        m_recordEnum = m_records.GetRecords(m_dateManager.GetDate());
    }

    /**
     * Collects every record, whatever its date, as text and prepares an Exporter with the e-mail
     * address from the settings; nothing is sent here, and the caller runs the returned task.
     */
    CancellableTask Export(ExportStatusCallback i_callback)
    {
        RecordEnum allRecs = m_records.GetRecords(null);
        String content = allRecs.GetRecordsTxt();
        Exporter exp = new Exporter(i_callback);
        exp.StartExport(Settings.GetInstance().GetSettings().m_email, content);
        return exp;
    }

    void DeleteAllRecords()
    {
        // Clear replaces the RecordStore object, so the enumeration is rebuilt to stop it
        // referring to the closed one.
        m_records.Clear();
        createRecordEnum();
    }

    int GetTotalNumberOfRecords()
    {
        return m_records.GetTotalNumberOfRecords();
    }
}
