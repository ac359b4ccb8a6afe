/*
 * Holds the day currently being viewed and turns dates into text using the format settings.
 * FormatDate writes the day, month and year without zero padding, joined by the configured
 * separator. A format of 0 gives day-month-year, 2 gives year-month-day, and any other value gives
 * month-day-year. Example: with separator "/" and format 0, day 5 of the third month gives 5/3/
 * followed by the year.
 */
package valvaTor;

import java.util.Calendar;
import java.util.Date;

// Manages dates for puproses of the pplication.
class DateManager
{
    private Date m_date;
    /**
     * A fixed 86,400,000 ms per day, so stepping keeps the time of day; across a daylight-saving
     * change the local clock time moves by an hour.
     */
    private final long sc_dayMsecs = 24 * 60 * 60 * 1000;

    static String FormatDate(Date i_date)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(i_date);
        String year = Integer.toString(calendar.get(Calendar.YEAR));
        // Calendar.MONTH counts from 0, so 1 is added to get the usual month number.
        String month = Integer.toString(calendar.get(Calendar.MONTH) + 1);
        String day = Integer.toString(calendar.get(Calendar.DAY_OF_MONTH));
        String delimiter = Settings.GetInstance().GetSettings().m_dateSeparator;
        switch (Settings.GetInstance().GetSettings().m_dateFormat)
        {
            // Day - month - year format
            case 0:
            return day + delimiter + month + delimiter + year;
            // Year - month - day format
            case 2:
            return year + delimiter + month + delimiter + day;
            // Month - day - year format
            default:
            return month + delimiter + day + delimiter + year;
        }
    }

    public DateManager()
    {
        // Initial date is the current date
        m_date = new Date();
    }

    String GetDateString()
    {
        return FormatDate(m_date);
    }

    void PreviousDay()
    {
        m_date = new Date(m_date.getTime() - sc_dayMsecs );
    }

    void NextDay()
    {
        m_date = new Date(m_date.getTime() + sc_dayMsecs );
    }

    /**
     * Returns the internal Date object itself, not a copy.
     */
    Date GetDate()
    {
        return m_date;
    }
}
