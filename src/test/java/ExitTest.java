/*
 * Checks that both ways out of the game end the MIDlet: the main menu's last row, and the exit
 * entry of the menu opened during a race. Each test restarts the game, and the shared check
 * requires that the emulator no longer reports an AirRacing as current and that the clock thread
 * has died.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends GameDriver {

    @BeforeClass
    public static void startGame() throws Exception {
        start("127.0.0.1:9");
    }

    private static void assertEnded() throws Exception {
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof AirRacing);
        // Gives the clock thread up to one second to finish before isAlive is checked.
        game.clock.join(1000);
        assertFalse(game.clock.isAlive());
    }

    @Test
    public void exitFromMainMenuEndsTheMidlet() throws Exception {
        restart();
        toMenu();
        selectRow(6);
        press(key(Canvas.FIRE));
        paint();
        assertEnded();
    }

    @Test
    public void exitFromRaceMenuEndsTheMidlet() throws Exception {
        restart();
        toMenu();
        startRace(0);
        paint();
        press(STAR);
        paint();
        // The second STAR opens the race menu, as the assertion checks; UP then moves the
        // selection to the entry FIRE uses to exit.
        press(STAR);
        assertTrue(game.race.menuOpen);
        press(key(Canvas.UP));
        press(key(Canvas.FIRE));
        assertEnded();
    }
}
