/*
 * Stand-in for NetBeans' MIDP component org.netbeans.microedition.lcdui.WaitScreen, which no
 * package registry serves. It holds only the members that valvaTor calls.
 */
package org.netbeans.microedition.lcdui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.netbeans.microedition.util.CancellableTask;

/**
 * Shows its title and text. Each time it is shown after setTask, it runs the task on a thread of
 * its own, then hands its CommandListener SUCCESS_COMMAND, or FAILURE_COMMAND when the task has
 * failed.
 */
public class WaitScreen extends Canvas
{
    public static final Command SUCCESS_COMMAND = new Command("Success", Command.OK, 0);
    public static final Command FAILURE_COMMAND = new Command("Failure", Command.OK, 0);

    private Display m_display;
    private String m_text = "";
    private CancellableTask m_task;
    private CommandListener m_listener;

    public WaitScreen(Display i_display)
    {
        m_display = i_display;
    }

    public void setText(String i_text)
    {
        m_text = i_text;
        repaint();
    }

    public void setTask(CancellableTask i_task)
    {
        m_task = i_task;
    }

    public void setCommandListener(CommandListener i_listener)
    {
        super.setCommandListener(i_listener);
        m_listener = i_listener;
    }

    protected void showNotify()
    {
        final CancellableTask task = m_task;
        // The task runs once: showing the screen again does not repeat it.
        m_task = null;
        if (null == task)
            return;
        new Thread()
        {
            public void run()
            {
                task.run();
                // The result is delivered on the event thread, as a command from the device is.
                m_display.callSerially(new Runnable()
                {
                    public void run()
                    {
                        if (null != m_listener)
                            m_listener.commandAction(task.hasFailed() ? FAILURE_COMMAND : SUCCESS_COMMAND, WaitScreen.this);
                    }
                });
            }
        }.start();
    }

    protected void paint(Graphics g)
    {
        g.setColor(m_display.getColor(Display.COLOR_BACKGROUND));
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(m_display.getColor(Display.COLOR_FOREGROUND));
        int lineHeight = Font.getDefaultFont().getHeight();
        if (null != getTitle())
            g.drawString(getTitle(), getWidth() / 2, getHeight() / 2 - lineHeight, Graphics.TOP|Graphics.HCENTER);
        g.drawString(m_text, getWidth() / 2, getHeight() / 2, Graphics.TOP|Graphics.HCENTER);
    }
}
