/*
 * Stand-in for JMUnit's jmunit.framework.cldc10.TestCase, which no package registry serves. It
 * holds only the members that valvaTor's test MIDlet calls.
 */
package jmunit.framework.cldc10;

import javax.microedition.midlet.MIDlet;

/**
 * A test MIDlet: starting it runs test(0) to test(totalOfTests - 1), counts each test that throws
 * as failed, prints which ones failed and the line "N passed, N failed".
 */
public abstract class TestCase extends MIDlet
{
    private int m_totalOfTests;
    private String m_name;
    private int m_passed;
    private int m_failed;

    public TestCase(int totalOfTests, String name)
    {
        m_totalOfTests = totalOfTests;
        m_name = name;
    }

    public abstract void test(int testNumber) throws Throwable;

    protected void startApp()
    {
        m_passed = 0;
        m_failed = 0;
        for (int i = 0; i < m_totalOfTests; ++i)
        {
            try
            {
                test(i);
                ++m_passed;
            }
            catch (Throwable ex)
            {
                ++m_failed;
                System.out.println(m_name + ": test " + i + " failed: " + ex);
            }
        }
        System.out.println(m_passed + " passed, " + m_failed + " failed");
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
    }

    public int getPassed()
    {
        return m_passed;
    }

    public int getFailed()
    {
        return m_failed;
    }

    public void assertEquals(String message, long expected, long actual) throws AssertionFailedException
    {
        if (expected != actual)
            throw new AssertionFailedException(message + ": expected " + expected + ", got " + actual);
    }

    public void assertEquals(long expected, long actual) throws AssertionFailedException
    {
        assertEquals("", expected, actual);
    }

    public void assertEquals(String message, Object expected, Object actual) throws AssertionFailedException
    {
        if (null == expected ? null != actual : !expected.equals(actual))
            throw new AssertionFailedException(message + ": expected " + expected + ", got " + actual);
    }

    public void assertEquals(Object expected, Object actual) throws AssertionFailedException
    {
        assertEquals("", expected, actual);
    }

    public void assertNull(String message, Object actual) throws AssertionFailedException
    {
        if (null != actual)
            throw new AssertionFailedException(message + ": expected null, got " + actual);
    }

    public void assertNull(Object actual) throws AssertionFailedException
    {
        assertNull("", actual);
    }

    public void assertNotNull(String message, Object actual) throws AssertionFailedException
    {
        if (null == actual)
            throw new AssertionFailedException(message + ": expected an object, got null");
    }
}
