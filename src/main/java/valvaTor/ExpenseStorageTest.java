/*
 * Runs eight JMUnit tests over the storage classes, the date handling, price parsing and
 * CExpenseApp. test(int) maps each index to one method. The tests share the persistent stores
 * "records" and "categories". Each storage test clears its store before use, but testApp does not
 * clear anything. It expects an empty category list, which relies on testCategory, run earlier,
 * having deleted everything it added.
 */
package valvaTor;

import java.util.Date;

import jmunit.framework.cldc10.AssertionFailedException;
import jmunit.framework.cldc10.TestCase;

public class ExpenseStorageTest extends TestCase
{

    public ExpenseStorageTest()
    {
        // The count 8 must match the switch cases 0 to 7 in test.
        super(8, "ExpenseStorageTest");
    }

    public void test(int testNumber) throws Throwable
    {
        switch (testNumber)
        {
            case 0: testGetDayRecords();
                break;
            case 1: testGetAllRecords();
                break;
            case 2: testDeleteRecords();
                break;
            case 3: testModifyRecord();
                break;
            case 4: testCategory();
                break;
            case 5: testDateManager();
                break;
            case 6: testApp();
                break;
            case 7: testStringToInt();
                break;
            default:
                break;
        }
    }

    /**
     * Two records, one for now and one exactly a day earlier; a query for today's aligned date
     * must give back only the first.
     */
    public void testGetDayRecords() throws AssertionFailedException
    {
        System.out.println("GetDayRecords");
        ExpenseStorage instance = new ExpenseStorage();
        instance.Clear();

        Date date = new Date(DateUtils.Now());
        ExpenseRecord rec = new ExpenseRecord("cat1", 1000, date);
        instance.AddRecord(rec);
        date = new Date(DateUtils.Now() - 24 * 60 * 60 * 1000);
        rec = new ExpenseRecord("cat2", 5000, date);
        instance.AddRecord(rec);

        // TodayDate is aligned to a whole day, so the first record's aligned time must equal it.
        date = new Date(DateUtils.TodayDate());
        RecordEnum recenum = instance.GetRecords(date);
        ExpenseRecord rec2 = recenum.GetNextRecord();
        assertEquals("Dates should be equal", DateUtils.AlignByDate(rec2.m_date.getTime()), date.getTime());
        assertEquals("Prices should be equal", rec2.m_price, 1000);
        assertEquals("Category should be cat1", rec2.m_category, "cat1");
        rec2 = recenum.GetNextRecord();
        assertNull("We shouldn't be able to move to next record", rec2);

        instance.Close();
    }

    public void testGetAllRecords() throws AssertionFailedException
    {
        System.out.println("GetDayRecords");
        ExpenseStorage instance = new ExpenseStorage();
        instance.Clear();

        Date date = new Date(DateUtils.TodayDate());
        ExpenseRecord rec = new ExpenseRecord("", 1000, date);
        instance.AddRecord(rec);
        date = new Date(DateUtils.TodayDate() - 24 * 60 * 60 * 1000);
        rec = new ExpenseRecord("", 5000, date);
        instance.AddRecord(rec);

        // A null date asks for all records, so both days appear and a third read returns null.
        RecordEnum recenum = instance.GetRecords(null);
        rec = recenum.GetNextRecord();
        assertNotNull("First record should exist", rec);
        rec = recenum.GetNextRecord();
        assertNotNull("Second record should exist", rec);
        rec = recenum.GetNextRecord();
        assertNull("Third record should not exist", rec);

        instance.Close();
    }

    public void testDeleteRecords() throws AssertionFailedException
    {
        System.out.println("DeleteRecords");
        ExpenseStorage instance = new ExpenseStorage();
        instance.Clear();

        Date date = new Date(DateUtils.TodayDate());
        ExpenseRecord rec = new ExpenseRecord("", 1000, date);
        instance.AddRecord(rec);
        // Add record in this day with another time
        date = new Date(DateUtils.TodayDate() + 10);
        rec = new ExpenseRecord("", 5000, date);
        instance.AddRecord(rec);

        RecordEnum recenum = instance.GetRecords(null);
        // Delete second record: later records come first, so that is the earlier one
        recenum.DeleteRecord(1);
        rec = recenum.GetNextRecord();
        // After index 1 is deleted, the first record read is the 5000 one.
        assertEquals("Second record must be deleted", rec.m_price, 5000);
        // Delete first record
        recenum.DeleteRecord(0);
        rec = recenum.GetNextRecord();
        assertNull("All records must be deleted", rec);

        instance.Close();
    }

    public void testModifyRecord() throws AssertionFailedException
    {
        System.out.println("ModifyRecord");
        ExpenseStorage instance = new ExpenseStorage();
        instance.Clear();

        // The stored time is not aligned, so the later check compares exact milliseconds.
        Date date = new Date(DateUtils.Now());
        ExpenseRecord rec = new ExpenseRecord("cat1", 1000, date);
        instance.AddRecord(rec);

        RecordEnum recenum = instance.GetRecords(null);
        date = new Date(DateUtils.Now() - 24 * 60 * 60 * 1000);
        rec.m_date = date;
        rec.m_category = "cat2";
        rec.m_price = 112;
        // The same ExpenseRecord object is changed and written back at index 0, the only record in
        // the cleared store.
        recenum.ModifyRecord(0, rec);

        recenum.Reset();
        rec = recenum.GetNextRecord();
        assertEquals("Time must be modified", rec.m_date.getTime(), date.getTime());
        assertEquals("Category must be modified", rec.m_category, "cat2");
        assertEquals("Price must be modified", rec.m_price, 112);

        instance.Close();
    }

    public void testCategory() throws AssertionFailedException
    {
        System.out.println("Category");
        CategoryStorage instance = new CategoryStorage();
        instance.Clear();
        String category = "test category";
        String category2 = "test category2";
        String category1 = "test category1";
        instance.AddCategory(category);

        // A cleared store plus one add leaves exactly one name.
        String[] categories = instance.GetCategoryList();
        assertEquals("One category must present", categories.length, 1);

        instance.AddCategory(category2);
        // Each add goes to position 0 and pushes the others down, so the positions end as
        // category1 0, category2 1, category 2.
        instance.AddCategory(category1);

        // A new category goes to the top of the list.
        categories = instance.GetCategoryList();
        assertEquals("3 categories must present", categories.length, 3);
        assertEquals(categories[0], category1);
        assertEquals(categories[1], category2);
        assertEquals(categories[2], category);

        // Deleting the top category leaves the other two in their previous order.
        instance.DeleteCategory(category1);
        categories = instance.GetCategoryList();
        assertEquals("2 categories must present", categories.length, 2);
        assertEquals(categories[0], category2);
        assertEquals(categories[1], category);

        // Deleting the last entry in the list leaves only category2.
        instance.DeleteCategory(category);
        categories = instance.GetCategoryList();
        assertEquals("Category must be deleted", categories.length, 1);

        instance.DeleteCategory(category2);
        categories = instance.GetCategoryList();
        assertEquals("Category must be deleted", categories.length, 0);

        instance.Close();
    }

    public void testDateManager() throws AssertionFailedException
    {
        System.out.println("DateManager");
        // Test we have correct initial date
        DateManager manager = new DateManager();
        String dateText = manager.GetDateString();
        Date date = new Date();
        String todayText = DateManager.FormatDate(date);
        assertEquals(dateText, todayText);
        // Test day navigation
        manager.PreviousDay();
        dateText = manager.GetDateString();
        // Yesterday is formed from the current time minus one fixed day, matching the step
        // PreviousDay takes.
        date.setTime(System.currentTimeMillis() - (24 * 60 * 60 * 1000));
        String yesterdayText = DateManager.FormatDate(date);
        assertEquals(dateText, yesterdayText);
        manager.NextDay();
        dateText = manager.GetDateString();
        // NextDay after PreviousDay gets back to the starting instant, so the text equals today's.
        assertEquals(dateText, todayText);
    }

    public void testStringToInt() throws AssertionFailedException
    {
        System.out.println("StringToInt");
        ExpenseRecord rec = new ExpenseRecord("", 0, new Date());
        // These cases assume the stored decimal separator is ".".
        assertEquals("No separator", rec.StringToPrice("12"), 1200);
        assertEquals("Separator without digits", rec.StringToPrice("12."), 1200);
        assertEquals("One digit after separator", rec.StringToPrice("12.3"), 1230);
        assertEquals("Two digits after separator", rec.StringToPrice("12.23"), 1223);
        assertEquals("More than two digits are dropped", rec.StringToPrice("12.239"), 1223);
        // GetSettings hands back the settings object itself, so changing it changes the separator
        // that StringToPrice uses.
        Settings.SettingsRec settings = Settings.GetInstance().GetSettings();
        settings.m_decimalSeparator = ",";
        try
        {
            assertEquals("Separator from settings", rec.StringToPrice("12,05"), 1205);
        }
        finally
        {
            // Put back to "." even if an assertion fails, so later price formatting is not
            // affected.
            settings.m_decimalSeparator = ".";
        }
    }

    /**
     * Runs the whole editing cycle through CExpenseApp: add a record, reopen it, change it, delete
     * it, then step the day and add and remove a category.
     */
    public void testApp() throws AssertionFailedException
    {
        System.out.println("App");
        CExpenseApp app = new CExpenseApp();
        app.BeginRecAdding();
        // A new record's price text is empty, as the Amount field starts from it.
        String price = app.RecGetPrice();
        assertEquals(price, "");
        app.RecSetPrice("12.23");
        // Retrieve record's category
        int nCategory = app.RecGetCategoryNum();
        // The fresh record's category is "", which is not in the list, so its index is -1.
        assertEquals(nCategory, -1);
        // Retrieve categories list (empty initially)
        String[] categories = app.GetCategoryList();
        assertEquals(categories.length, 0);
        // The category is added before Apply, so Apply's MoveToTop finds it in the store.
        app.AddCategoy("cat2");
        app.RecSetCategory("cat2");
        app.RecGetDateStr();
        app.SetRecDate(new Date());
        // Applying changes
        app.Apply();
        price = app.RecGetPrice();
        // Selecting our created record
        app.BeginRecModify(0);
        price = app.RecGetPrice();
        assertEquals(price, "12.23");
        String category = app.RecGetCategory();
        assertEquals(category, "cat2");
        // Modifying record
        app.RecSetPrice("22.13");
        app.Apply();
        // Delete the record
        app.RecDelete(0);
        RecordEnum records = app.GetRecordList();
        assertNull(records.GetNextRecord());
        app.PrevDay();
        app.NextDay();
        app.GetDayString();
        int nCat = app.AddCategoy("cat3");
        // A new category is moved to position 0, so its list index is 0.
        assertEquals("Added category must be on top (index 0)", nCat, 0);
        // Index 0 is cat3 at this point, so cat2 stays in the category store after the test.
        app.DeleteCategory(0);
    }
}
