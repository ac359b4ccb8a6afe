/*
 * Holds one expense: a category name, a date and a price in hundredths of the currency unit. The
 * price is read and written as text with the decimal separator taken from the settings.
 */
package valvaTor;

import java.util.Date;

public class ExpenseRecord
{
    public String m_category;
    public int m_price;
    public Date m_date;

    public ExpenseRecord(String i_category, int i_price, Date i_date)
    {
        m_category = i_category;
        m_price = i_price;
        m_date = i_date;
    }

    public String GetPriceStr()
    {
        // Example: 1205 gives "12" plus the separator plus "05"; padding only applies to one-digit
        // cents.
        String fract = Integer.toString(m_price % 100);
        // Pad cents to two digits
        if (1 == fract.length())
            fract = "0" + fract;
        return Integer.toString(m_price / 100) +
               Settings.GetInstance().GetSettings().m_decimalSeparator +
               fract;
    }

    /**
     * Parses text with up to two fractional digits into hundredths; any further digits are cut
     * off, and non-numeric text makes Integer.parseInt throw NumberFormatException.
     */
    public int StringToPrice(String i_string)
    {
        String res = i_string;
        int pointPos = i_string.indexOf(Settings.GetInstance().GetSettings().m_decimalSeparator);
        if (-1 == pointPos)
            return Integer.parseInt(res) * 100;
        res = i_string.substring(0, pointPos);
        // fractLen - number of symbols after decimal separator
        int fractLen = i_string.length() - pointPos - 1;
        String ending = i_string.substring(pointPos +1, i_string.length());
        //look at the symbols after the point
        if (0 == fractLen)
        {
            return (Integer.parseInt(res) * 100);
        }
        else if (1 == fractLen)
        {
            // Example: "12.3" gives res "12" and ending "3", so 123 times 10 is 1230.
            return ( Integer.parseInt(res + ending) * 10);
        }
        // if 2 or more (cents)
        else
        {
            // Example: "12.239" keeps "23", so "1223" is parsed as 1223.
            ending = ending.substring(0, 2);
            return Integer.parseInt(res + ending);
        }
    }

    public void SetPriceStr(String i_price)
    {
        m_price = StringToPrice(i_price);
    }
}
