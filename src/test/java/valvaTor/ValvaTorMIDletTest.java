package valvaTor;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import exportserver.ExportServer;
import jmunit.framework.cldc10.TestCase;

/**
 * Drives the MIDlet in MicroEmulator as a user does: commands, list selections and keys.
 */
public class ValvaTorMIDletTest
{
    private static final long sc_dayMsecs = 24 * 60 * 60 * 1000;

    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    private ValvaTorMIDlet m_midlet;

    private static Object startMIDlet(String i_className)
    {
        Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", i_className});
        return MIDletBridge.getCurrentMIDlet();
    }

    @Before
    public void setUp()
    {
        m_midlet = (ValvaTorMIDlet)startMIDlet("valvaTor.ValvaTorMIDlet");
    }

    @After
    public void tearDown()
    {
        // Settings is one instance for the JVM; the next MIDlet starts with empty stores.
        Settings.GetInstance().Close();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private <T extends Displayable> T current(T i_expected) throws InterruptedException
    {
        Display display = Display.getDisplay(m_midlet);
        for (int i = 0; i < 200 && display.getCurrent() != i_expected; ++i)
            Thread.sleep(10);
        assertSame(i_expected, display.getCurrent());
        return i_expected;
    }

    private void select(List i_list, int i_row)
    {
        i_list.setSelectedIndex(i_row, true);
        m_midlet.commandAction(List.SELECT_COMMAND, i_list);
    }

    private void type(String i_keys)
    {
        InlineEdit edit = m_midlet.getFrmPriceEdit();
        for (char c : i_keys.toCharArray())
            edit.keyPressed('*' == c ? Canvas.KEY_STAR : '#' == c ? Canvas.KEY_POUND : Canvas.KEY_NUM0 + c - '0');
    }

    private static String[] rows(List i_list)
    {
        String[] rows = new String[i_list.size()];
        for (int i = 0; i < rows.length; ++i)
            rows[i] = i_list.getString(i);
        return rows;
    }

    private void addCategory(String i_name) throws InterruptedException
    {
        select(m_midlet.getFrmCategory(), 0);
        current(m_midlet.getFrmEditCategory()).setString(i_name);
        m_midlet.commandAction(m_midlet.getCmdOK(), m_midlet.getFrmEditCategory());
        current(m_midlet.getFrmCategory());
    }

    // From the main list: [New Record], the amount keys, OK, a new category, the date when one is
    // given, [ Save ]
    private void addRecord(String i_keys, String i_category, Date i_date) throws InterruptedException
    {
        select(m_midlet.getFrmMain(), 0);
        current(m_midlet.getFrmPrice());
        type(i_keys);
        m_midlet.commandAction(m_midlet.getCmdOK(), m_midlet.getFrmPrice());
        current(m_midlet.getFrmCategory());
        addCategory(i_category);
        select(m_midlet.getFrmCategory(), 1);
        current(m_midlet.getFrmRecord());
        assertEquals(3, m_midlet.getFrmRecord().getSelectedIndex());
        if (null != i_date)
        {
            select(m_midlet.getFrmRecord(), 2);
            current(m_midlet.getFrmDate());
            m_midlet.getFrmDateField().setDate(i_date);
            m_midlet.commandAction(m_midlet.getCmdOK(), m_midlet.getFrmDate());
            current(m_midlet.getFrmRecord());
            assertEquals("Date: " + DateManager.FormatDate(i_date), m_midlet.getFrmRecord().getString(2));
        }
        select(m_midlet.getFrmRecord(), 3);
        current(m_midlet.getFrmMain());
    }

    private void addRecord(String i_keys, String i_category) throws InterruptedException
    {
        addRecord(i_keys, i_category, null);
    }

    private void toMain() throws InterruptedException
    {
        m_midlet.commandAction(m_midlet.getCmdBack(), current(m_midlet.getFrmPrice()));
        current(m_midlet.getFrmMain());
    }

    private static int storedRecords() throws Exception
    {
        return RecordStore.openRecordStore("records", false).getNumRecords();
    }

    private static String today()
    {
        return DateManager.FormatDate(new Date());
    }

    @Test
    public void startOpensAmountEntryThenMainList() throws Exception
    {
        assertEquals("Expense record", current(m_midlet.getFrmPrice()).getTitle());
        assertSame(m_midlet.getFrmPriceEdit(), m_midlet.getFrmPrice().get(0));
        assertEquals("Amount", m_midlet.getFrmPriceEdit().getLabel());
        toMain();
        assertEquals(today() + " - valvaTor", m_midlet.getFrmMain().getTitle());
        assertArrayEquals(new String[]{"[New Record]"}, rows(m_midlet.getFrmMain()));
    }

    @Test
    public void amountEntryKeys()
    {
        InlineEdit edit = m_midlet.getFrmPriceEdit();
        type("*");
        assertEquals("separator only after a digit", "", edit.GetText());
        type("12*3*");
        assertEquals("one separator", "12.3", edit.GetText());
        type("#");
        assertEquals("12.", edit.GetText());
        type("###");
        assertEquals("", edit.GetText());
        type("#123456789");
        assertEquals("12345678", edit.GetText());
    }

    @Test
    public void addRecordListsItAndStoresIt() throws Exception
    {
        toMain();
        addRecord("12*5", "Food");
        assertArrayEquals(new String[]{"[New Record]", "12.50 Food"}, rows(m_midlet.getFrmMain()));
        assertEquals(1, storedRecords());
    }

    @Test
    public void addCategoryGoesOnTopSelected() throws Exception
    {
        type("1");
        m_midlet.commandAction(m_midlet.getCmdOK(), current(m_midlet.getFrmPrice()));
        addCategory("Food");
        addCategory("Rent");
        assertArrayEquals(new String[]{"[New Category]", "Rent", "Food"}, rows(m_midlet.getFrmCategory()));
        assertEquals(1, m_midlet.getFrmCategory().getSelectedIndex());
    }

    @Test
    public void deleteCategory() throws Exception
    {
        type("1");
        m_midlet.commandAction(m_midlet.getCmdOK(), current(m_midlet.getFrmPrice()));
        addCategory("Food");
        addCategory("Rent");
        List categories = m_midlet.getFrmCategory();
        categories.setSelectedIndex(0, true);
        m_midlet.commandAction(m_midlet.getCmdDelete(), categories);
        assertEquals(3, categories.size());
        categories.setSelectedIndex(2, true);
        m_midlet.commandAction(m_midlet.getCmdDelete(), categories);
        assertArrayEquals(new String[]{"[New Category]", "Rent"}, rows(categories));
        assertArrayEquals(new String[]{"Rent"}, new CategoryStorage().GetCategoryList());
    }

    @Test
    public void changeRecordDate() throws Exception
    {
        toMain();
        addRecord("7", "Taxi", new Date(System.currentTimeMillis() - 2 * sc_dayMsecs));
        assertEquals(1, m_midlet.getFrmMain().size());
        m_midlet.commandAction(m_midlet.getCmdPrevDay(), m_midlet.getFrmMain());
        m_midlet.commandAction(m_midlet.getCmdPrevDay(), m_midlet.getFrmMain());
        assertArrayEquals(new String[]{"[New Record]", "7.00 Taxi"}, rows(m_midlet.getFrmMain()));
    }

    @Test
    public void editRecord() throws Exception
    {
        toMain();
        addRecord("5", "Food");
        addRecord("9", "Bus");
        select(m_midlet.getFrmMain(), 2);
        current(m_midlet.getFrmPrice());
        assertEquals("5.00", m_midlet.getFrmPriceEdit().GetText());
        type("#8");
        m_midlet.commandAction(m_midlet.getCmdOK(), m_midlet.getFrmPrice());
        List categories = current(m_midlet.getFrmCategory());
        select(categories, categories.getSelectedIndex());
        select(current(m_midlet.getFrmRecord()), 3);
        current(m_midlet.getFrmMain());
        assertEquals("5.08 Food", m_midlet.getFrmMain().getString(2));
        assertEquals(2, storedRecords());
        // An index past the last record reads no record.
        assertNull(new ExpenseStorage().GetRecords(null).GetRecord(2));
    }

    @Test
    public void deleteRecord() throws Exception
    {
        toMain();
        addRecord("5", "Food");
        addRecord("9", "Bus");
        List main = m_midlet.getFrmMain();
        main.setSelectedIndex(0, true);
        m_midlet.commandAction(m_midlet.getCmdDeleteRecord(), main);
        assertEquals(3, main.size());
        main.setSelectedIndex(2, true);
        m_midlet.commandAction(m_midlet.getCmdDeleteRecord(), main);
        assertArrayEquals(new String[]{"[New Record]", "9.00 Bus"}, rows(main));
        assertEquals(1, storedRecords());
        m_midlet.commandAction(m_midlet.getCmdNextDay(), main);
        m_midlet.commandAction(m_midlet.getCmdPrevDay(), main);
        assertArrayEquals(new String[]{"[New Record]", "9.00 Bus"}, rows(main));
    }

    @Test
    public void previousAndNextDay() throws Exception
    {
        toMain();
        addRecord("3", "Tea");
        List main = m_midlet.getFrmMain();
        m_midlet.commandAction(m_midlet.getCmdPrevDay(), main);
        assertEquals(DateManager.FormatDate(new Date(System.currentTimeMillis() - sc_dayMsecs)) + " - valvaTor", main.getTitle());
        assertArrayEquals(new String[]{"[New Record]"}, rows(main));
        m_midlet.commandAction(m_midlet.getCmdNextDay(), main);
        m_midlet.commandAction(m_midlet.getCmdNextDay(), main);
        assertEquals(DateManager.FormatDate(new Date(System.currentTimeMillis() + sc_dayMsecs)) + " - valvaTor", main.getTitle());
        assertEquals(1, main.size());
        m_midlet.commandAction(m_midlet.getCmdPrevDay(), main);
        assertEquals(today() + " - valvaTor", main.getTitle());
        assertArrayEquals(new String[]{"[New Record]", "3.00 Tea"}, rows(main));
    }

    @Test
    public void deleteAllRecords() throws Exception
    {
        toMain();
        addRecord("3", "Tea");
        addRecord("4", "Tea");
        m_midlet.commandAction(m_midlet.getCmdDeleteAll(), m_midlet.getFrmMain());
        current(m_midlet.getFrmDeleteAllRecordsConfirm());
        assertEquals("2", m_midlet.getEdDeleteConfirmRecordNumber().getText());
        m_midlet.commandAction(m_midlet.getCmdBack(), m_midlet.getFrmDeleteAllRecordsConfirm());
        assertEquals(3, current(m_midlet.getFrmMain()).size());
        assertEquals(2, storedRecords());
        m_midlet.commandAction(m_midlet.getCmdDeleteAll(), m_midlet.getFrmMain());
        m_midlet.commandAction(m_midlet.getCmdOK(), current(m_midlet.getFrmDeleteAllRecordsConfirm()));
        assertArrayEquals(new String[]{"[New Record]"}, rows(current(m_midlet.getFrmMain())));
        assertEquals(0, storedRecords());
    }

    @Test
    public void settingsChangeDatesSeparatorsAndStay() throws Exception
    {
        toMain();
        addRecord("12*5", "Food");
        Calendar now = Calendar.getInstance();
        String day = "" + now.get(Calendar.DAY_OF_MONTH);
        String month = "" + (now.get(Calendar.MONTH) + 1);
        String year = "" + now.get(Calendar.YEAR);
        String[] titles = {day + "-" + month + "-" + year, month + "-" + day + "-" + year, year + "-" + month + "-" + day};
        for (int format = 0; format < 3; ++format)
        {
            m_midlet.commandAction(m_midlet.getCmdSettings(), m_midlet.getFrmMain());
            current(m_midlet.getFrmSettings());
            m_midlet.getFrmSettingsExportEmail().setString("me@example.org");
            m_midlet.getFrmSettingsDateDelimiter().setString("-");
            m_midlet.getFrmSettingsDateOrder().setSelectedIndex(format, true);
            m_midlet.getFrmSettingsDecimalSeparator().setString(",");
            m_midlet.commandAction(m_midlet.getOkCommand2(), m_midlet.getFrmSettings());
            assertEquals(titles[format] + " - valvaTor", current(m_midlet.getFrmMain()).getTitle());
        }
        assertEquals("12,50 Food", m_midlet.getFrmMain().getString(1));
        select(m_midlet.getFrmMain(), 0);
        type("3*4");
        assertEquals("3,4", m_midlet.getFrmPriceEdit().GetText());

        Settings.GetInstance().Close();
        Settings.SettingsRec stored = Settings.GetInstance().GetSettings();
        assertEquals("me@example.org", stored.m_email);
        assertEquals("-", stored.m_dateSeparator);
        assertEquals(2, stored.m_dateFormat);
        assertEquals(",", stored.m_decimalSeparator);
        toMain();
        m_midlet.commandAction(m_midlet.getCmdSettings(), m_midlet.getFrmMain());
        current(m_midlet.getFrmSettings());
        assertEquals("me@example.org", m_midlet.getFrmSettingsExportEmail().getString());
        assertEquals(2, m_midlet.getFrmSettingsDateOrder().getSelectedIndex());
    }

    private String exportAlert() throws InterruptedException
    {
        m_midlet.getAlertPosting().setString(null);
        m_midlet.commandAction(m_midlet.getCmdExport(), m_midlet.getFrmMain());
        for (int i = 0; i < 500 && null == m_midlet.getAlertPosting().getString(); ++i)
            Thread.sleep(10);
        return m_midlet.getAlertPosting().getString();
    }

    @Test
    public void exportSendsRecordsOldestFirst() throws Exception
    {
        toMain();
        m_midlet.commandAction(m_midlet.getCmdExport(), m_midlet.getFrmMain());
        current(m_midlet.getFrmSettings());
        m_midlet.getFrmSettingsExportEmail().setString("me@example.org");
        m_midlet.commandAction(m_midlet.getOkCommand2(), m_midlet.getFrmSettings());
        current(m_midlet.getFrmMain());
        addRecord("1", "Caf\u00e9 & bar", new Date(System.currentTimeMillis() - sc_dayMsecs));
        addRecord("2*5", "Bus 7");
        addRecord("3", "Rent+fees");

        File outbox = m_folder.newFolder("outbox");
        ExportServer server = new ExportServer(0, outbox);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.GetPort()));
        String alert;
        final boolean[] succeeded = {false};
        try
        {
            alert = exportAlert();

            // Cancelled while it runs, a long export posts no chunk, mails nothing and is no success.
            final Exporter[] exporter = new Exporter[1];
            exporter[0] = new Exporter(new ExportStatusCallback()
            {
                public void ESCB_OnExportStarted()
                {
                    exporter[0].cancel();
                }
                public void ESCB_OnExportSeccess()
                {
                    succeeded[0] = true;
                }
                public void ESCB_OnexportError(String i_message)
                {
                }
            });
            exporter[0].StartExport("me@example.org", new String(new char[1200]).replace('\0', 'x'));
            exporter[0].run();
        }
        finally
        {
            server.Stop();
        }
        assertEquals("Exported Successfully", alert);
        assertFalse(succeeded[0]);
        File[] mails = outbox.listFiles();
        assertEquals(1, mails.length);
        String yesterday = DateManager.FormatDate(new Date(System.currentTimeMillis() - sc_dayMsecs));
        String expected = "To: me@example.org\nSubject: valvaTor export\n\n" +
            yesterday + "\t1.00\tCaf\u00e9 & bar\n" +
            today() + "\t2.50\tBus 7\n" +
            today() + "\t3.00\tRent+fees\n";
        assertEquals(expected, new String(Files.readAllBytes(mails[0].toPath()), StandardCharsets.UTF_8));

        // The server is gone now: the same export ends on the error alert.
        assertTrue(exportAlert().startsWith("Export Error"));
    }

    @Test
    public void aboutShowsHelpAndBackReturns() throws Exception
    {
        toMain();
        m_midlet.commandAction(m_midlet.getCmdAbout(), m_midlet.getFrmMain());
        assertEquals("Help", current(m_midlet.getFrmAbout()).getTitle());
        assertTrue(m_midlet.getFrmAbout().getString().startsWith("ABOUT"));
        m_midlet.commandAction(m_midlet.getBackCommand(), m_midlet.getFrmAbout());
        current(m_midlet.getFrmMain());
    }

    @Test
    public void exitClosesStoresAndEnds() throws Exception
    {
        toMain();
        RecordStore records = RecordStore.openRecordStore("records", false);
        RecordStore categories = RecordStore.openRecordStore("categories", false);
        RecordStore settings = RecordStore.openRecordStore("settings", false);
        m_midlet.commandAction(m_midlet.getCmdExit(), m_midlet.getFrmMain());
        for (RecordStore store : new RecordStore[]{records, categories, settings})
        {
            try
            {
                store.getNumRecords();
                fail(store.getName() + " is still open");
            }
            catch (RecordStoreNotOpenException expected)
            {
            }
        }
        assertNull(MIDletBridge.getMIDletContext(m_midlet));
    }

    @Test
    public void pauseThenStartShowsMainList() throws Exception
    {
        toMain();
        addRecord("6", "Tea");
        m_midlet.pauseApp();
        m_midlet.startApp();
        assertArrayEquals(new String[]{"[New Record]", "6.00 Tea"}, rows(current(m_midlet.getFrmMain())));
    }

    @Test
    public void expenseStorageTestPasses()
    {
        TestCase jmunit = (TestCase)startMIDlet("valvaTor.ExpenseStorageTest");
        assertEquals(0, jmunit.getFailed());
        assertEquals(8, jmunit.getPassed());
    }
}
