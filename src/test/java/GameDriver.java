import java.io.File;
import java.io.FileWriter;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts the game as the phone does, in MicroEmulator's headless emulator with an in-memory record
 * store, and drives it: key codes into keyPressed and paints into an Image's Graphics. The clock is
 * stopped once it has run the loading bar, so each test paints the frames itself.
 */
class GameDriver {

    static final int STAR = Canvas.KEY_STAR;
    static final int POUND = Canvas.KEY_POUND;
    static final int ZERO = Canvas.KEY_NUM0;
    static AirRacing game;
    static Image screen;

    static AirRacing start(String scoreServer) throws Exception {
        File jad = File.createTempFile("air-racing", ".jad");
        jad.deleteOnExit();
        FileWriter out = new FileWriter(jad);
        out.write("Score-Server: " + scoreServer + "\n");
        out.close();
        Headless.main(new String[]{"--appclassloader", "system", "--propertiesjad", jad.getPath(), "AirRacing"});
        return running();
    }

    /** Ends the MIDlet, if it still runs, and starts a new one on the same record stores. */
    static AirRacing restart() throws Exception {
        if (MIDletBridge.getCurrentMIDlet() == game) {
            game.destroyApp(true);
            game.notifyDestroyed();
        }
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return running();
    }

    private static AirRacing running() throws Exception {
        game = (AirRacing) MIDletBridge.getCurrentMIDlet();
        for (int i = 0; i < 100 && AirRacing.state != 101; ++i) {
            Thread.sleep(50);
        }
        game.clock.halt();
        game.clock.join();
        return game;
    }

    /** Sound prompt, intro and loading, as the keys lead there. */
    static void toMenu() {
        press(STAR);
        paint();
        press(key(Canvas.FIRE));
        paint();
    }

    /** Mode picker (0 race, 1 wager) as "New Game" rebuilds it, then the race canvas. */
    static void startRace(int mode) {
        AirRacing.state = 17;
        game.display.setCurrent(game.scoreScreen);
        paint();
        game.scoreScreen.selection = mode;
        press(key(Canvas.FIRE));
        paint();
    }

    // Main menu shown, with the selected row found on the screen.
    static int menuRow() {
        AirRacing.state = 2;
        paint();
        for (int row = 0; row < 7; ++row) {
            if (pixel(22, 94 + row * 20) == 0x856846) {
                return row;
            }
        }
        return -1;
    }

    static void selectRow(int row) {
        press(key(Canvas.DOWN), (row - menuRow() + 7) % 7);
    }

    static int key(int gameAction) {
        return game.scoreScreen.getKeyCode(gameAction);
    }

    static void press(int keyCode) {
        if (game.display.getCurrent() == game.race) {
            game.race.keyPressed(keyCode);
        } else {
            game.scoreScreen.keyPressed(keyCode);
        }
        sync();
    }

    /** Waits for the display's queued events, such as a setCurrent, and the paint they ask for. */
    static void sync() {
        if (MIDletBridge.getCurrentMIDlet() != game) {
            return;
        }
        final Object done = new Object();
        synchronized (done) {
            game.display.callSerially(new Runnable() {
                public void run() {
                    synchronized (done) {
                        done.notify();
                    }
                }
            });
            try {
                done.wait(5000);
            } catch (InterruptedException ex) {
                throw new IllegalStateException(ex);
            }
        }
        if (game.display.getCurrent() instanceof Canvas) {
            ((Canvas) game.display.getCurrent()).serviceRepaints();
        }
    }

    static void press(int keyCode, int times) {
        for (int i = 0; i < times; ++i) {
            press(keyCode);
        }
    }

    static Image paint() {
        screen = screen == null ? Image.createImage(320, 240) : screen;
        Graphics g = screen.getGraphics();
        if (game.display.getCurrent() == game.race) {
            game.race.paint(g);
        } else {
            game.scoreScreen.paint(g);
        }
        sync();
        return screen;
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** Count of pixels of one colour in a row segment. */
    static int count(int colour, int x, int y, int width) {
        int n = 0;
        for (int i = 0; i < width; ++i) {
            n += pixel(x + i, y) == colour ? 1 : 0;
        }
        return n;
    }
}
