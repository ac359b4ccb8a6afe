/*
 * Stand-in for NetBeans' MIDP component org.netbeans.microedition.util.CancellableTask, which no
 * package registry serves. It holds only the members that valvaTor calls.
 */
package org.netbeans.microedition.util;

/**
 * A task that a WaitScreen runs in the background and asks afterwards whether it failed.
 */
public interface CancellableTask extends Runnable
{
    public boolean cancel();

    public boolean hasFailed();

    public String getFailureMessage();
}
