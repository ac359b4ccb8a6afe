/*
 * Stand-in for JMUnit's jmunit.framework.cldc10.AssertionFailedException, which no package
 * registry serves.
 */
package jmunit.framework.cldc10;

/**
 * Thrown by the assertions of TestCase when an expectation does not hold.
 */
public class AssertionFailedException extends Exception
{
    public AssertionFailedException(String i_message)
    {
        super(i_message);
    }
}
