/*
 * A keypad-driven form item for entering a short decimal number. Digit keys append characters up
 * to an eight-character limit, star appends a single decimal separator, and pound deletes the last
 * character. The text is drawn right-aligned inside a border, using the display's background and
 * foreground colours. Its size comes from the font, wide enough for eight '#' characters plus the
 * border.
 */
package valvaTor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class InlineEdit extends CustomItem
{
    public static Font    FONT        = Font.getFont(Font.FACE_SYSTEM);
    /**
     * Height never drops below 9 pixels. The content heights add the border on both sides, so a
     * 12-pixel font gives 16.
     */
    public static int     FONT_HEIGHT = Math.max(FONT.getHeight(), 9);

    private Display       m_display;

    /**
     * This mask only sizes the box. It has the same length as MAX_SYM_COUNT, so the width is
     * planned for the full character limit.
     */
    private final String  MAX_MASK          = "########";
    private final int     MAX_SYM_COUNT     = 8;
    private final int     sc_border         = 2;

    private String        m_text;
    private String        m_decimalSeparator;

    public InlineEdit(Display i_display)
    {
        super(null);
        m_display = i_display;
        m_text = "";
        m_decimalSeparator = ".";
    }

    public void SetDecimalSeparator(String i_decimalSeparator)
    {
        m_decimalSeparator = i_decimalSeparator;
        // Empty input falls back to "." so the star key always has a separator to append.
        if ( 0 == m_decimalSeparator.length() )
            m_decimalSeparator = ".";
    }

    public String GetText()
    {
        return m_text;
    }

    public void SetText(String i_text)
    {
        m_text = i_text;
    }

    protected int getMinContentHeight()
    {
        return FONT_HEIGHT + sc_border * 2;
    }

    public int getPrefContentHeight(int height)
    {
        return FONT_HEIGHT + sc_border * 2;
    }

    public int getMinContentWidth()
    {
        int width = FONT.stringWidth(MAX_MASK);
        return width + sc_border * 2;
    }

    public int getPrefContentWidth(int width)
    {
        return getMinContentWidth();
    }

    public void paint(Graphics g, int w, int h)
    {
        g.setColor(m_display.getColor(Display.COLOR_BACKGROUND));
        g.fillRect(0, 0, w - 1, h - 1);

        g.setColor(m_display.getColor(Display.COLOR_FOREGROUND));
        g.drawRoundRect(0, 0, w - 1, h - 1, 0, 0);

        // Anchoring at the top-right keeps the newest character at the right edge as digits are
        // appended.
        g.drawString(m_text, w - 1, sc_border, Graphics.TOP|Graphics.RIGHT);
    }

    protected void keyPressed(int i_keyCode)
    {
        if (i_keyCode >= Canvas.KEY_NUM0 && i_keyCode <= Canvas.KEY_NUM9)
        {
            int num = i_keyCode - Canvas.KEY_NUM0;

            // The limit counts the separator too, so "1234.567" already uses all eight characters.
            if ( m_text.length() < MAX_SYM_COUNT )
                m_text += String.valueOf(num);
        }
        else if (i_keyCode == Canvas.KEY_STAR)
        {
            // A separator is accepted only after at least one character and only when none is
            // present yet.
            if ( m_text.length() > 0 )
            {
                // allow only one separator
                if ( m_text.indexOf(m_decimalSeparator) < 0 )
                    m_text += m_decimalSeparator;
            }
        }
        else if (i_keyCode == Canvas.KEY_POUND)
        {
            if ( m_text.length() > 0 )
                m_text = m_text.substring(0, m_text.length()-1);
        }
        else
            return;

        repaint();
    }
}
