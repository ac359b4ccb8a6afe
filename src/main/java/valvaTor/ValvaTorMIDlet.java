package valvaTor;

import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.netbeans.microedition.lcdui.WaitScreen;

/**
 * Single MIDlet driving all screens. Screens are created lazily by their getters, and
 * commandAction routes every command. It also receives export progress as the
 * ExportStatusCallback.
 */
public class ValvaTorMIDlet extends MIDlet implements CommandListener, ExportStatusCallback 
{
    
    private boolean midletPaused = false;

    /**
     * Holds the record, category and day state that every screen reads from and writes to.
     */
    private CExpenseApp m_app;

    /**
     * Appended after the day string in the main list title.
     */
    private final String sc_appTitle = " - valvaTor";
    private final String sc_addRecordTitle = "[New Record]";
    private final String sc_addCategoryTitle = "[New Category]";

    private Command cmdExit;
    private Command cmdBack;
    private Command cmdEditecord;
    private Command cmdOK;
    private Command cmdNextDay;
    private Command cmdPrevDay;
    private Command cmdDelete;
    private Command cmdDeleteRecord;
    private Command cmdDeleteAll;
    private Command backCommand;
    private Command cmdExport;
    private Command cmdSettings;
    private Command okCommand2;
    private Command backCommand2;
    private Command cmdAbout;
    private List frmMain;
    private Form frmPrice;
    private InlineEdit frmPriceEdit;
    private List frmCategory;
    private List frmRecord;
    private TextBox frmEditCategory;
    private Form frmDate;
    private DateField frmDateField;
    private Alert alertPosting;
    private Form frmDeleteAllRecordsConfirm;
    private StringItem edDeleteConfirmRecordNumber;
    private WaitScreen waitScreen;
    private Form frmSettings;
    private TextField frmSettingsDecimalSeparator;
    private TextField frmSettingsExportEmail;
    private TextField frmSettingsDateDelimiter;
    private ChoiceGroup frmSettingsDateOrder;
    private Alert frmAbout;

    /**
     * The valvaTorMIDlet constructor.
     */
    public ValvaTorMIDlet() {

        m_app = new CExpenseApp();
    }

    /**
     * Initilizes the application.
     * It is called only once when the MIDlet is started. The method is called before the <code>startMIDlet</code> method.
     */
    private void initialize() {
    }

    /**
     * Performs an action assigned to the Mobile Device - MIDlet Started point.
     */
    public void startMIDlet() {
        // Startup opens directly on amount entry rather than on the list.
        switchDisplayable(null, getFrmPrice());
    }

    /**
     * Performs an action assigned to the Mobile Device - MIDlet Resumed point.
     */
    public void resumeMIDlet() {
        switchDisplayable(null, getFrmMain());
    }

    /**
     * Switches a current displayable in a display. The <code>display</code> instance is taken from <code>getDisplay</code> method. This method is used by all actions in the design for switching displayable.
     * @param alert the Alert which is temporarily set to the display; if <code>null</code>, then <code>nextDisplayable</code> is set immediately
     * @param nextDisplayable the Displayable to be set
     */
    public void switchDisplayable(Alert alert, Displayable nextDisplayable) {
        Display display = getDisplay();
        if (alert == null) {
            display.setCurrent(nextDisplayable);
        } else {
            // The alert is shown first. nextDisplayable appears once it times out or is dismissed.
            display.setCurrent(alert, nextDisplayable);
        }
    }

    /**
     * Returns an initiliazed instance of cmdExit component.
     * @return the initialized component instance
     */
    public Command getCmdExit() {
        if (cmdExit == null) {
            cmdExit = new Command("Exit", Command.BACK, 0);
        }
        return cmdExit;
    }

    /**
     * Returns an initiliazed instance of cmdBack component.
     * @return the initialized component instance
     */
    public Command getCmdBack() {
        if (cmdBack == null) {
            cmdBack = new Command("Back", Command.BACK, 0);
        }
        return cmdBack;
    }

    /**
     * Returns an initiliazed instance of frmMain component.
     * @return the initialized component instance
     */
    public List getFrmMain() {
        if (frmMain == null) {
            frmMain = new List("valvaTor", Choice.IMPLICIT);
            frmMain.append("[New Record]", null);
            frmMain.addCommand(getCmdExit());
            frmMain.addCommand(getCmdPrevDay());
            frmMain.addCommand(getCmdNextDay());
            frmMain.addCommand(getCmdDeleteRecord());
            frmMain.addCommand(getCmdExport());
            frmMain.addCommand(getCmdDeleteAll());
            frmMain.addCommand(getCmdSettings());
            frmMain.addCommand(getCmdAbout());
            frmMain.setCommandListener(this);
            // The flag array length must equal the current number of elements (one here), or
            // setSelectedFlags throws IllegalArgumentException.
            frmMain.setSelectedFlags(new boolean[]{false});
        }
        return frmMain;
    }

    /**
     * Returns an initiliazed instance of frmPrice component.
     * @return the initialized component instance
     */
    public Form getFrmPrice() {
        if (frmPrice == null) {
            frmPrice = new Form("Expense record", new Item[]{getFrmPriceEdit()});
            frmPrice.addCommand(getCmdBack());
            frmPrice.addCommand(getCmdOK());
            frmPrice.setCommandListener(this);
        }
        return frmPrice;
    }

    /**
     * Returns an initiliazed instance of cmdEditecord component.
     * @return the initialized component instance
     */
    public Command getCmdEditecord() {
        if (cmdEditecord == null) {
            cmdEditecord = new Command("Edit", Command.ITEM, 0);
        }
        return cmdEditecord;
    }

    /**
     * Returns an initiliazed instance of frmPriceEdit component.
     * @return the initialized component instance
     */
    public InlineEdit getFrmPriceEdit() {
        if (frmPriceEdit == null) {
            frmPriceEdit = new InlineEdit(getDisplay());
            frmPriceEdit.setLabel("Amount");
            // Taken from the stored settings when the field is created. Later changes are pushed
            // in by applySettings.
            frmPriceEdit.SetDecimalSeparator(Settings.GetInstance().GetSettings().m_decimalSeparator);
        }
        return frmPriceEdit;
    }

    /**
     * Returns an initiliazed instance of cmdOK component.
     * @return the initialized component instance
     */
    public Command getCmdOK() {
        if (cmdOK == null) {
            cmdOK = new Command("OK", Command.OK, 0);
        }
        return cmdOK;
    }

    /**
     * Returns an initiliazed instance of frmCategory component.
     * @return the initialized component instance
     */
    public List getFrmCategory() {
        if (frmCategory == null) {
            frmCategory = new List("Category", Choice.IMPLICIT);
            frmCategory.append("[New Category]", null);
            frmCategory.addCommand(getCmdBack());
            frmCategory.addCommand(getCmdDelete());
            frmCategory.setCommandListener(this);
            // One flag for the one "[New Category]" entry.
            frmCategory.setSelectedFlags(new boolean[]{false});
        }
        return frmCategory;
    }

    /**
     * Returns an initiliazed instance of frmRecord component.
     * @return the initialized component instance
     */
    public List getFrmRecord() {
        if (frmRecord == null) {
            frmRecord = new List("Record", Choice.IMPLICIT);
            frmRecord.append("Category:", null);
            frmRecord.append("Price:", null);
            frmRecord.append("Date:", null);
            frmRecord.append("[ Save ]", null);
            frmRecord.addCommand(getCmdBack());
            frmRecord.setCommandListener(this);
            // Four flags, one for each fixed row.
            frmRecord.setSelectedFlags(new boolean[]{false, false, false, false});
        }
        return frmRecord;
    }

    /**
     * Returns an initiliazed instance of frmEditCategory component.
     * @return the initialized component instance
     */
    public TextBox getFrmEditCategory() {
        if (frmEditCategory == null) {
            // Category names are limited to 100 characters.
            frmEditCategory = new TextBox("Category Name", null, 100, TextField.ANY);
            frmEditCategory.addCommand(getCmdBack());
            frmEditCategory.addCommand(getCmdOK());
            frmEditCategory.setCommandListener(this);
        }
        return frmEditCategory;
    }

    /**
     * Returns an initiliazed instance of frmDate component.
     * @return the initialized component instance
     */
    public Form getFrmDate() {
        if (frmDate == null) {
            frmDate = new Form("Date", new Item[]{getFrmDateField()});
            frmDate.addCommand(getCmdBack());
            frmDate.addCommand(getCmdOK());
            frmDate.setCommandListener(this);
        }
        return frmDate;
    }

    /**
     * Returns an initiliazed instance of frmDateField component.
     * @return the initialized component instance
     */
    public DateField getFrmDateField() {
        if (frmDateField == null) {
            frmDateField = new DateField("Date", DateField.DATE);
            // Defaults to today until a record's date is loaded into it.
            frmDateField.setDate(new Date(System.currentTimeMillis()));
        }
        return frmDateField;
    }

    /**
     * Returns an initiliazed instance of cmdPrevDay component.
     * @return the initialized component instance
     */
    public Command getCmdPrevDay() {
        if (cmdPrevDay == null) {
            cmdPrevDay = new Command("Previous Day", Command.ITEM, 0);
        }
        return cmdPrevDay;
    }

    /**
     * Returns an initiliazed instance of cmdNextDay component.
     * @return the initialized component instance
     */
    public Command getCmdNextDay() {
        if (cmdNextDay == null) {
            cmdNextDay = new Command("Next Day", Command.ITEM, 0);
        }
        return cmdNextDay;
    }

    /**
     * Returns an initiliazed instance of cmdDeleteRecord component.
     * @return the initialized component instance
     */
    public Command getCmdDeleteRecord() {
        if (cmdDeleteRecord == null) {
            cmdDeleteRecord = new Command("Delete", Command.ITEM, 0);
        }
        return cmdDeleteRecord;
    }

    /**
     * Returns an initiliazed instance of cmdDelete component.
     * @return the initialized component instance
     */
    public Command getCmdDelete() {
        if (cmdDelete == null) {
            cmdDelete = new Command("Delete", Command.ITEM, 0);
        }
        return cmdDelete;
    }

    /**
     * Returns an initiliazed instance of cmdExport component.
     * @return the initialized component instance
     */
    public Command getCmdExport() {
        if (cmdExport == null) {
            cmdExport = new Command("Export", Command.ITEM, 0);
        }
        return cmdExport;
    }

    /**
     * Returns an initiliazed instance of cmdDeleteAll component.
     * @return the initialized component instance
     */
    public Command getCmdDeleteAll() {
        if (cmdDeleteAll == null) {
            cmdDeleteAll = new Command("Delete all records", Command.ITEM, 0);
        }
        return cmdDeleteAll;
    }

    /**
     * Returns an initiliazed instance of backCommand component.
     * @return the initialized component instance
     */
    public Command getBackCommand() {
        if (backCommand == null) {
            backCommand = new Command("Back", Command.BACK, 0);
        }
        return backCommand;
    }

    /**
     * Returns an initiliazed instance of frmDeleteAllRecordsConfirm component.
     * @return the initialized component instance
     */
    public Form getFrmDeleteAllRecordsConfirm() {
        if (frmDeleteAllRecordsConfirm == null) {
            frmDeleteAllRecordsConfirm = new Form("Delete all records?", new Item[]{getEdDeleteConfirmRecordNumber()});
            frmDeleteAllRecordsConfirm.addCommand(getCmdBack());
            frmDeleteAllRecordsConfirm.addCommand(getCmdOK());
            frmDeleteAllRecordsConfirm.setCommandListener(this);
        }
        return frmDeleteAllRecordsConfirm;
    }

    /**
     * Returns an initiliazed instance of edDeleteConfirmRecordNumber component.
     * @return the initialized component instance
     */
    public StringItem getEdDeleteConfirmRecordNumber() {
        if (edDeleteConfirmRecordNumber == null) {
            edDeleteConfirmRecordNumber = new StringItem("Number of records to be deleted: ", "1");
        }
        return edDeleteConfirmRecordNumber;
    }

    /**
     * Returns an initiliazed instance of alertPosting component.
     * @return the initialized component instance
     */
    public Alert getAlertPosting() {
        if (alertPosting == null) {
            alertPosting = new Alert("Posting");
            // The alert stays up for 3000 ms before the next screen appears.
            alertPosting.setTimeout(3000);
        }
        return alertPosting;
    }

    /**
     * Returns an initiliazed instance of waitScreen component.
     * @return the initialized component instance
     */
    public WaitScreen getWaitScreen() {
        if (waitScreen == null) {
            waitScreen = new WaitScreen(getDisplay());
            waitScreen.setTitle("Export");
            waitScreen.setCommandListener(this);
            waitScreen.setText("Exporting, please wait...");
        }
        return waitScreen;
    }

    /**
     * Returns an initiliazed instance of cmdSettings component.
     * @return the initialized component instance
     */
    public Command getCmdSettings() {
        if (cmdSettings == null) {
            cmdSettings = new Command("Settings", Command.ITEM, 0);
        }
        return cmdSettings;
    }

    /**
     * Returns an initiliazed instance of backCommand2 component.
     * @return the initialized component instance
     */
    public Command getBackCommand2() {
        if (backCommand2 == null) {
            backCommand2 = new Command("Back", Command.BACK, 0);
        }
        return backCommand2;
    }

    /**
     * Returns an initiliazed instance of okCommand2 component.
     * @return the initialized component instance
     */
    public Command getOkCommand2() {
        if (okCommand2 == null) {
            okCommand2 = new Command("Ok", Command.OK, 0);
        }
        return okCommand2;
    }

    /**
     * Returns an initiliazed instance of frmSettings component.
     * @return the initialized component instance
     */
    public Form getFrmSettings() {
        if (frmSettings == null) {
            frmSettings = new Form("Settngs", new Item[]{getFrmSettingsExportEmail(), getFrmSettingsDateDelimiter(), getFrmSettingsDateOrder(), getFrmSettingsDecimalSeparator()});
            frmSettings.addCommand(getBackCommand2());
            frmSettings.addCommand(getOkCommand2());
            frmSettings.setCommandListener(this);
        }
        return frmSettings;
    }

    /**
     * Returns an initiliazed instance of frmSettingsDateDelimiter component.
     * @return the initialized component instance
     */
    public TextField getFrmSettingsDateDelimiter() {
        if (frmSettingsDateDelimiter == null) {
            // Maximum size 1, so the date delimiter is always a single character.
            frmSettingsDateDelimiter = new TextField("Date Delimiter", "/", 1, TextField.ANY );
        }
        return frmSettingsDateDelimiter;
    }

    /**
     * Returns an initiliazed instance of frmSettingsDateOrder component.
     * @return the initialized component instance
     */
    public ChoiceGroup getFrmSettingsDateOrder() {
        if (frmSettingsDateOrder == null) {
            frmSettingsDateOrder = new ChoiceGroup("Date Format", Choice.EXCLUSIVE);
            frmSettingsDateOrder.append("Day-Month-Year", null);
            frmSettingsDateOrder.append("Month-Day-Year", null);
            frmSettingsDateOrder.append("Year-Month-Day", null);
            // Three flags for the three formats. None is set here; the stored format is selected
            // when the settings screen opens.
            frmSettingsDateOrder.setSelectedFlags(new boolean[]{false, false, false});
            frmSettingsDateOrder.setFont(0, Font.getDefaultFont());
            frmSettingsDateOrder.setFont(1, Font.getDefaultFont());
            frmSettingsDateOrder.setFont(2, Font.getDefaultFont());
        }
        return frmSettingsDateOrder;
    }

    /**
     * Returns an initiliazed instance of frmSettingsExportEmail component.
     * @return the initialized component instance
     */
    public TextField getFrmSettingsExportEmail() {
        if (frmSettingsExportEmail == null) {
            // At most 50 characters, with an initial Latin input mode suited to addresses.
            frmSettingsExportEmail = new TextField("E-mail", null, 50, TextField.EMAILADDR );
            frmSettingsExportEmail.setInitialInputMode("UCB_BASIC_LATIN");
        }
        return frmSettingsExportEmail;
    }

    /**
     * Returns an initiliazed instance of frmSettingsDecimalSeparator component.
     * @return the initialized component instance
     */
    public TextField getFrmSettingsDecimalSeparator() {
        if (frmSettingsDecimalSeparator == null) {
            // Maximum size 1, so the decimal separator is always a single character.
            frmSettingsDecimalSeparator = new TextField("Decimal Separator", ".", 1, TextField.ANY );
        }
        return frmSettingsDecimalSeparator;
    }

    /**
     * Returns an initiliazed instance of cmdAbout component.
     * @return the initialized component instance
     */
    public Command getCmdAbout() {
        if (cmdAbout == null) {
            cmdAbout = new Command("About", Command.HELP, 0);
        }
        return cmdAbout;
    }

    /**
     * Returns an initiliazed instance of frmAbout component.
     * @return the initialized component instance
     */
    public Alert getFrmAbout() {
        if (frmAbout == null) {
            frmAbout = new Alert("Help", "ABOUT\nvalvaTor, version 1.0. Copyright (C) 2008 valvaTor. All rights reserved. \nSoftware is provides 'AS IS' without warranty of any kind. In no event, shall we be liable for any claim, damages or other liability.  \n\nREGISTRATION\nUnregistered version of valvaTor allows you to export not more than 10 expense records at once. To remove this limitation please register online at \nhttp://registration-site.example. \nRegistration fee is $9.95. \nRegistration can be performed online and takes only 5 minutes. During registration process you will be prompted to enter your e-mail address. Please make sure that you entered the address you are using for export. Address you specified will be stored at valvaTor server to allow you unlimited export to this address. If you need to add other e-mail please contact support@registration-site.example and we'll do it for you. \nYou will be enabled for unlimited export immediately after registration.", null, null);
            frmAbout.addCommand(getBackCommand());
            frmAbout.setCommandListener(this);
            // FOREVER keeps the text up until Back, which commandAction handles by returning to
            // the main list.
            frmAbout.setTimeout(Alert.FOREVER);
        }
        return frmAbout;
    }

    /**
     * Returns a display instance.
     * @return the display instance.
     */
    public Display getDisplay() {
        return Display.getDisplay(this);
    }

    /**
     * Exits MIDlet.
     */
    public void exitMIDlet() {
        // A MIDlet that ends itself with notifyDestroyed is not sent destroyApp by the platform, so
        // it is called here explicitly; it closes the app data.
        switchDisplayable(null, null);
        destroyApp(true);
        notifyDestroyed();        
    }

    /**
     * Called when MIDlet is started.
     * Checks whether the MIDlet have been already started and initialize/starts or resumes the MIDlet.
     */
    public void startApp() {
        // startApp runs again after every pauseApp. The flag sends later calls to resumeMIDlet, so
        // initialize and startMIDlet run only on the first start. Both paths then refresh the main
        // form.
        if (midletPaused) {
            resumeMIDlet();
        } else {
            initialize();
            startMIDlet();
        }
        midletPaused = false;

        updateMainForm();
    }

    /**
     * Called when MIDlet is paused.
     */
    public void pauseApp() {
        midletPaused = true;
    }

    /**
     * Called to signal the MIDlet to terminate.
     * @param unconditional if true, then the MIDlet has to be unconditionally terminated and all resources has to be released.
     */
    public void destroyApp(boolean unconditional) {
        int nWidth = getFrmMain().getWidth();
        nWidth++;
        m_app.Close();
    }

    /**
     * Handles the commands of all screens.
     */
    public void commandAction(Command cmd, Displayable disp) {

        // Dispatch is by reference identity: first on the screen, then on the exact Command
        // instance that screen was given. Back and OK exist as several separate instances
        // (cmdBack, backCommand, backCommand2, cmdOK, okCommand2), so a command added to a screen
        // must be compared against that same instance here.
        if (disp == frmAbout) {
            if (cmd == backCommand) {
                switchDisplayable(null, getFrmMain());
            }
        } else if (disp == frmCategory) {
            if (cmd == List.SELECT_COMMAND) {
                frmCategoryAction();
            } else  if (cmd == cmdBack) {
                switchDisplayable(null, getFrmPrice());
            } else  if (cmd == cmdDelete) {
                // Row 0 is the fixed "[New Category]" entry, and getSelectedIndex returns -1 on an
                // empty list, so only rows above 0 are categories. Row n maps to category n-1; for
                // example, row 2 deletes category 1. Removing just that row keeps the list aligned
                // with the category order without a rebuild.
                int sel = getFrmCategory().getSelectedIndex();
                if (sel > 0) {
                    m_app.DeleteCategory(sel - 1);
                    getFrmCategory().delete(sel);
                }
            }
        } else if (disp == frmDate) {
            if (cmd == cmdBack) {
                switchDisplayable(null, getFrmRecord());
            } else  if (cmd == cmdOK) {
                // Store the date first, then refresh the labels, so the Date row shows the new
                // value when the record screen returns.
                m_app.SetRecDate(getFrmDateField().getDate());
                updateFrmRecord();
                switchDisplayable(null, getFrmRecord());
            }
        } else if (disp == frmDeleteAllRecordsConfirm) {
            if (cmd == cmdBack) {
                switchDisplayable(null, getFrmMain());
            } else  if (cmd == cmdOK) {
                // The list is rebuilt because every row after row 0 is gone.
                m_app.DeleteAllRecords();
                updateMainFormList();
                switchDisplayable(null, getFrmMain());
            }
        } else if (disp == frmEditCategory) {
            if (cmd == cmdBack) {
                switchDisplayable(null, getFrmCategory());
            } else  if (cmd == cmdOK) {
                // The returned number is used as a zero-based position among the GetCategoryList
                // entries. The list is rebuilt before selecting row nCategory + 1, because
                // selecting a row that does not exist yet throws IndexOutOfBoundsException.
                int nCategory = m_app.AddCategoy(getFrmEditCategory().getString());
                updateCategoryList();
                getFrmCategory().setSelectedIndex(nCategory + 1, true);
                switchDisplayable(null, getFrmCategory());
            }
        } else if (disp == frmMain) {
            if (cmd == List.SELECT_COMMAND) {
                frmMainAction();
            } else  if (cmd == cmdAbout) {
                switchDisplayable(getFrmAbout(), getFrmMain());
            } else  if (cmd == cmdDeleteAll) {
                int nrec = m_app.GetTotalNumberOfRecords();
                // Shows the total count so the confirmation states how many records will go.
                getEdDeleteConfirmRecordNumber().setText(String.valueOf(nrec));
                switchDisplayable(null, getFrmDeleteAllRecordsConfirm());
            } else  if (cmd == cmdDeleteRecord) {
                int selRecNum = getFrmMain().getSelectedIndex();
                if (selRecNum > 0) {
                    m_app.RecDelete(selRecNum - 1);
                    getFrmMain().delete(selRecNum);
                }
            } else  if (cmd == cmdExit) {
                exitMIDlet();
            } else  if (cmd == cmdExport) {
                // m_email must not be null here, since length() is called on it. A zero length
                // sends the user to Settings instead of starting an export.
                String email = Settings.GetInstance().GetSettings().m_email;
                if (0 == email.length()) { 
                    // no export address yet: ask for it first
                    switchDisplayable(null, getFrmSettings());
                } else {
                    // Export returns the task the wait screen runs in the background. This MIDlet
                    // is passed as the ExportStatusCallback, and the wait screen reports the end
                    // through SUCCESS_COMMAND or FAILURE_COMMAND.
                    getWaitScreen().setTask(m_app.Export(this));
                    switchDisplayable(null, getWaitScreen());
                }
            } else  if (cmd == cmdNextDay) {
                // Changing the day changes both the title date and the records listed.
                m_app.NextDay();
                updateMainForm();
            } else  if (cmd == cmdPrevDay) {
                m_app.PrevDay();
                updateMainForm();
            } else  if (cmd == cmdSettings) {
                // The fields are reloaded from the stored settings every time the screen opens, so
                // leaving with Back discards unsaved edits. m_dateFormat is used as a choice index
                // and must be 0 to 2, or setSelectedIndex throws.
                getFrmSettingsExportEmail().setString(Settings.GetInstance().GetSettings().m_email);
                getFrmSettingsDateDelimiter().setString(Settings.GetInstance().GetSettings().m_dateSeparator);
                getFrmSettingsDateOrder().setSelectedIndex(Settings.GetInstance().GetSettings().m_dateFormat, true);
                getFrmSettingsDecimalSeparator().setString(Settings.GetInstance().GetSettings().m_decimalSeparator);

                switchDisplayable(null, getFrmSettings());
            }
        } else if (disp == frmPrice) {
            if (cmd == cmdBack) {
                switchDisplayable(null, getFrmMain());
            } else  if (cmd == cmdOK) {
                m_app.RecSetPrice(getFrmPriceEdit().GetText());
                updateCategoryList();
                // Same offset as the category list: category 0 is row 1. A value of -1 would
                // select row 0, the "[New Category]" entry.
                getFrmCategory().setSelectedIndex(m_app.RecGetCategoryNum() + 1, true);
                switchDisplayable(null, getFrmCategory());
            }
        } else if (disp == frmRecord) {
            if (cmd == List.SELECT_COMMAND) {
                frmRecordAction();
            } else  if (cmd == cmdBack) {
                switchDisplayable(null, getFrmCategory());
            }
        } else if (disp == frmSettings) {
            if (cmd == backCommand2) {
                switchDisplayable(null, getFrmMain());
            } else  if (cmd == okCommand2) {
                applySettings();
                switchDisplayable(null, getFrmMain());
            }
        }
        else if (disp == waitScreen) {
            if (cmd == WaitScreen.FAILURE_COMMAND) {
                switchDisplayable(null, getFrmMain());
            } else  if (cmd == WaitScreen.SUCCESS_COMMAND) {
                // The alert shows whatever text the last ESCB_ callback set on it.
                switchDisplayable(getAlertPosting(), getFrmMain());
            }
        }
    }

    
   public void frmMainAction() {

        // Row 0 starts a new record. Any other row n opens record n-1 for editing; for example,
        // row 3 calls BeginRecModify(2). After case 0 the index is 0, and on an empty list it is
        // -1, so the block below runs only for real record rows.
        switch (getFrmMain().getSelectedIndex()) {

            case 0:
                m_app.BeginRecAdding();
                getFrmPriceEdit().SetText(m_app.RecGetPrice());
                switchDisplayable(null, getFrmPrice());
                break;
        }

        int selRecNum = getFrmMain().getSelectedIndex();
        if (selRecNum > 0) {
            m_app.BeginRecModify(selRecNum - 1);
            getFrmPriceEdit().SetText(m_app.RecGetPrice());
            switchDisplayable(null, getFrmPrice());
        }
    }

    public void frmCategoryAction() {
        // Row 0 opens an empty name editor. Other rows pass the displayed category string, not its
        // index, to the record.
        switch (getFrmCategory().getSelectedIndex()) {

            case 0:
                getFrmEditCategory().setString("");
                switchDisplayable(null, getFrmEditCategory());
                break;
            default:
                int nSel = getFrmCategory().getSelectedIndex();
                String category = getFrmCategory().getString(nSel);

                m_app.RecSetCategory(category);
                updateFrmRecord();
                // Preselects row 3, "[ Save ]", so one more select stores the record.
                getFrmRecord().setSelectedIndex(3, true);
                switchDisplayable(null, getFrmRecord());
                break;
        }

    }

    public void frmRecordAction() {
        // The row numbers follow the fixed order built in getFrmRecord: 0 category, 1 price, 2
        // date, 3 save. updateFrmRecord rewrites rows 0 to 2 by the same numbers, so inserting a
        // row shifts all of them.
        switch (getFrmRecord().getSelectedIndex()) {
            case 0:
                switchDisplayable(null, getFrmCategory());
                break;
            case 1:
                switchDisplayable(null, getFrmPrice());
                break;
            case 2:
                // Loads the record's own date each time so the shared field does not keep the
                // value from an earlier record.
                getFrmDateField().setDate(m_app.RecGetDate());
                switchDisplayable(null, getFrmDate());
                break;
            case 3:
                m_app.Apply();
                updateMainFormList();
                switchDisplayable(null, getFrmMain());
                break;
            default:
                break;
        }
    }

    private void updateCategoryList() {
        // Rebuilt from scratch: row 0 is the add entry, and row i+1 holds category i.
        getFrmCategory().deleteAll();
        getFrmCategory().insert(0, sc_addCategoryTitle, null);

        String[] categories = m_app.GetCategoryList();

        for (int i = 0; i < categories.length; i++) {
            getFrmCategory().insert(i + 1, categories[i], null);
        }
    }

    private void updateFrmRecord() {

        getFrmRecord().set(0, "Category: " + m_app.RecGetCategory(), null);
        getFrmRecord().set(1, "Price: " + m_app.RecGetPrice(), null);
        getFrmRecord().set(2, "Date: " + m_app.RecGetDateStr(), null);
    }

    private void updateMainForm() {
        
        updateMainFormTitle();
        updateMainFormList();
    }

    private void updateMainFormTitle() {
        
        String date = m_app.GetDayString();
        getFrmMain().setTitle(date + sc_appTitle);
    }
    
    private void updateMainFormList() {

       getFrmMain().deleteAll();
       // Row 0 is the fixed "[New Record]" entry, and row i holds record i-1. Delete and
       // frmMainAction both depend on this offset.
       getFrmMain().insert(0, sc_addRecordTitle, null);

       RecordEnum recs = m_app.GetRecordList();

       recs.Reset();
       ExpenseRecord rec = recs.GetNextRecord();
       for (int i = 1; null != rec; i++) {
           // Each row is the record's price string, a space, then its category.
           String title = rec.GetPriceStr() + " " + rec.m_category;
           getFrmMain().insert(i, title, null);

           rec = recs.GetNextRecord();
       }
    }
    
    private void applySettings() {
       
       Settings.SettingsRec rec = Settings.GetInstance().GetSettings();
       
       rec.m_email = getFrmSettingsExportEmail().getString();
       rec.m_dateSeparator = getFrmSettingsDateDelimiter().getString();
       // The index is stored as a byte in the order the choices were appended: 0 Day-Month-Year, 1
       // Month-Day-Year, 2 Year-Month-Day. Reordering the appends changes what stored values mean.
       rec.m_dateFormat = (byte)getFrmSettingsDateOrder().getSelectedIndex();
       String decimalSeparator = getFrmSettingsDecimalSeparator().getString();
       rec.m_decimalSeparator = decimalSeparator;
       // Uses the field directly. startMIDlet has already built it through getFrmPrice, so amount
       // entry takes the new separator at once.
       frmPriceEdit.SetDecimalSeparator(decimalSeparator);
       Settings.GetInstance().ApplySettings(rec);
       
       // Rebuilds the title and list so they are shown with the changed settings.
       updateMainForm();
    }

    public void ESCB_OnExportStarted() {
    }

    /**
     * Called when the export finishes. It sets the alert text, then returns to the main list with
     * the alert shown on top.
     */
    public void ESCB_OnExportSeccess() {
        getAlertPosting().setString("Exported Successfully");
        switchDisplayable(getAlertPosting(), getFrmMain());
    }

    /**
     * Puts the error text after a fixed prefix, shows it in the alert, then returns to the main
     * list.
     */
    public void ESCB_OnexportError(String i_error) {
        getAlertPosting().setString("Export Error: " + i_error);
        switchDisplayable(getAlertPosting(), getFrmMain());
    }
}
