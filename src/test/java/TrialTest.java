/*
 * Checks the trial limit: each of seven unpaid starts from state 20 goes on to 7778, the eighth
 * gives 7777, and the used count of 7 survives a restart.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class TrialTest extends GameDriver {

    @BeforeClass
    public static void startGame() throws Exception {
        start("127.0.0.1:9");
        toMenu();
    }

    @Test
    public void eighthUnpaidStartEndsTheTrialAcrossRestarts() throws Exception {
        for (int i = 0; i < 7; ++i) {
            AirRacing.state = 20;
            press(key(Canvas.FIRE));
            assertEquals(7778, AirRacing.state);
        }
        AirRacing.state = 20;
        press(key(Canvas.FIRE));
        assertEquals(7777, AirRacing.state);
        // The used count stays at 7 after the eighth start, and paid stays at 0.
        assertEquals(7, game.attempts.used);
        assertEquals(0, game.attempts.paid);

        // restart() and toMenu() rebuild the game, so a ninth start must still be refused.
        restart();
        toMenu();
        assertEquals(7, game.attempts.used);
        AirRacing.state = 20;
        press(key(Canvas.FIRE));
        assertEquals(7777, AirRacing.state);
    }
}
