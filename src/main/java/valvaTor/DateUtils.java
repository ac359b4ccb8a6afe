/*
 * Rounds millisecond timestamps down to whole days since the epoch, e.g. AlignByDate(90,000,000)
 * gives 86,400,000.
 */
package valvaTor;

class DateUtils
{
    public static long AlignByDate(long i_milliseconds)
    {
        int dayMSec = 1000 * 60 * 60 * 24;
        return (i_milliseconds / dayMSec) * dayMSec;
    }

    public static long Now()
    {
        return System.currentTimeMillis();
    }

    public static long TodayDate()
    {
        return AlignByDate(System.currentTimeMillis());
    }
}
