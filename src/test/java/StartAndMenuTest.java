/*
 * Drives the start-up and menu screens with GameDriver's key presses and repaints, then checks
 * AirRacing.state, the sound flag, the menu labels on both screens and drawn pixels. The game
 * starts once for the whole class, with a score address where nothing listens. Every test
 * therefore shares that one game, so each test first sets the state or menu row it needs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartAndMenuTest extends GameDriver {

    private static final int WHITE = 0xFFFFFF;
    private static final int VOLUME_ON = 0x3CC83C;

    @BeforeClass
    public static void startGame() throws Exception {
        // nothing listens on the discard port: the scorecard fetch fails
        start("127.0.0.1:9");
        toMenu();
    }

    @Test
    public void loadingSoundPromptIntroThenMenu() throws Exception {
        // restart() reruns start-up, so the state checked next comes from the load sequence and
        // not from earlier tests.
        restart();
        // the clock ran the loading bar up to the sound prompt
        assertEquals(101, AirRacing.state);
        // STAR answers yes at the sound prompt, which leaves soundOff at 0.
        press(STAR);
        assertEquals(1, AirRacing.state);
        assertEquals(0, game.soundOff);
        press(key(Canvas.FIRE));
        assertEquals(11112, AirRacing.state);
        // One repaint moves from 11112 to the menu, with the score screen shown and row 0
        // selected.
        paint();
        assertEquals(2, AirRacing.state);
        assertSame(game.scoreScreen, game.display.getCurrent());
        assertEquals(0, menuRow());
    }

    @Test
    public void soundPromptNoStartsWithSoundOff() {
        // Setting the state directly reaches the sound prompt without a restart.
        AirRacing.state = 101;
        // POUND answers no, and the new label must appear on both the score screen menu and the
        // race menu.
        press(POUND);
        assertEquals(1, AirRacing.state);
        assertEquals(1, game.soundOff);
        assertEquals("Sound Off", game.scoreScreen.menuItems[2]);
        assertEquals("Sound Off", game.race.menuItems[2]);
    }

    @Test
    public void menuWrapsSoundTogglesAndVolumeStaysInRange() {
        selectRow(0);
        // UP from row 0 wraps to row 6 and DOWN from row 6 wraps to row 0, so the menu has seven
        // rows.
        press(key(Canvas.UP));
        assertEquals(6, menuRow());
        press(key(Canvas.DOWN));
        assertEquals(0, menuRow());

        selectRow(2);
        String label = game.scoreScreen.menuItems[2];
        press(key(Canvas.FIRE));
        String other = label.equals("Sound On") ? "Sound Off" : "Sound On";
        assertEquals(other, game.scoreScreen.menuItems[2]);
        assertEquals(other, game.race.menuItems[2]);
        assertEquals(other.equals("Sound On") ? 0 : 1, game.soundOff);
        // If the toggle turned sound off, a second FIRE turns it back on, so the game is left with
        // sound on.
        if (other.equals("Sound Off")) {
            press(key(Canvas.FIRE));
        }

        // The VOLUME_ON pixel counts change by 5 per step. Six RIGHTs reach 25, the top. Two LEFTs
        // drop it to 15. Four more LEFTs would give -5 but stop at 0.
        press(key(Canvas.RIGHT), 6);
        paint();
        assertEquals(25, count(VOLUME_ON, 175, 140, 40));
        press(key(Canvas.LEFT), 2);
        paint();
        assertEquals(15, count(VOLUME_ON, 175, 140, 40));
        press(key(Canvas.LEFT), 4);
        paint();
        assertEquals(0, count(VOLUME_ON, 175, 140, 40));
    }

    @Test
    public void instructionsPageAndStepBack() {
        selectRow(1);
        press(key(Canvas.FIRE));
        assertEquals(21, AirRacing.state);
        paint();
        press(key(Canvas.FIRE));
        assertEquals(210, AirRacing.state);
        paint();
        // first page: the down marker only
        assertEquals(WHITE, pixel(159, 232));
        assertEquals(false, pixel(159, 222) == WHITE);
        // Two DOWNs reach a page that draws only the up marker at y 222. Three UPs then stop at
        // the first page again.
        press(key(Canvas.DOWN), 2);
        paint();
        assertEquals(WHITE, pixel(159, 222));
        assertEquals(false, pixel(159, 232) == WHITE);
        press(key(Canvas.UP), 3);
        paint();
        assertEquals(WHITE, pixel(159, 232));
        // Each POUND steps back one screen, from 210 to 21 and then to 2.
        press(POUND);
        assertEquals(21, AirRacing.state);
        press(POUND);
        assertEquals(2, AirRacing.state);

        selectRow(5);
        press(key(Canvas.FIRE));
        assertEquals(25, AirRacing.state);
        paint();
        press(POUND);
        assertEquals(2, AirRacing.state);
    }

    @Test
    public void scorecardWithNoServerStaysOnModeList() throws Exception {
        selectRow(4);
        press(key(Canvas.FIRE));
        assertEquals(24, AirRacing.state);
        press(STAR);
        assertEquals(240, AirRacing.state);
        press(key(Canvas.FIRE));
        // The pause gives the failing scorecard fetch time to finish, and the game must still be
        // on state 240 afterwards.
        Thread.sleep(1000);
        assertEquals(240, AirRacing.state);
    }

    @Test
    public void fontGlyphCodesAbove127LoadAndDraw() {
        // é has code 233, which is above 127. A white pixel at (3,5) shows its glyph was loaded
        // and drawn with the one-colour table.
        BitmapFont font = BitmapFont.create("/latin-font.dat", new int[][]{{WHITE}});
        Image image = Image.createImage(20, 20);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 20, 20);
        font.drawString(g, "\u00e9", 0, 0, Graphics.TOP | Graphics.LEFT);
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, 3, 5, 1, 1);
        assertEquals(WHITE, rgb[0] & 0xFFFFFF);
    }
}
