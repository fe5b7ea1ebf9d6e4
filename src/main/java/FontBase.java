import javax.microedition.lcdui.Graphics;

/**
 * Base of the game's fonts: draws a string at a point, placed by the MIDP Graphics anchor flags.
 */
public abstract class FontBase {

    public abstract void drawString(Graphics g, String str, int x, int y, int anchor);
}
