/*
 * Plays one wager race from the menu through GameDriver. It checks the 500 starting balance, the
 * minimum-bet dialog, and a stake taken from the balance. It then checks that the race result
 * reaches the score screen and the saved pilot stats, saves, and checks that those stats survive a
 * restart.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class WagerModeTest extends GameDriver {

    @BeforeClass
    public static void startGame() throws Exception {
        start("127.0.0.1:9");
        toMenu();
    }

    @Test
    public void betRaceAndPayoutCarryBalanceAndPilotStats() throws Exception {
        RaceCanvas race = game.race;
        int fire = key(Canvas.FIRE);
        startRace(1);
        paint();
        assertEquals(222, race.state);
        assertEquals(500, race.totalScore);
        press(fire);
        // no stake yet: the minimum-bet dialog, closed by FIRE
        press(POUND);
        paint();
        // The grey 0x5C5C5C pixel at (228,50) shows the dialog is open, and FIRE closes it.
        assertEquals(0x5C5C5C, pixel(228, 50));
        press(fire);
        paint();
        assertEquals(false, pixel(228, 50) == 0x5C5C5C);

        press(fire);
        // Three UPs and one DOWN leave a stake that takes 20 off the 500 balance.
        press(key(Canvas.UP), 3);
        press(key(Canvas.DOWN));
        assertEquals(480, race.totalScore);
        // an affirmed stake must be settled before the bet
        press(POUND);
        paint();
        assertEquals(0x5C5C5C, pixel(228, 50));
        press(fire);
        press(fire);
        press(ZERO);
        paint();
        assertEquals(0x786450, pixel(260, 20));
        press(ZERO);

        press(POUND);
        assertEquals(2220, race.state);
        assertEquals(480, game.scoreScreen.lastScore);
        paint();
        // While race.state is 0, each frame is painted and FIRE pressed. The 3000-frame limit
        // keeps a stuck race from hanging the test.
        for (int frame = 0; race.state == 0 && frame < 3000; ++frame) {
            paint();
            press(fire);
        }
        assertEquals(22, race.state);
        assertTrue(race.totalScore >= 480);
        assertEquals(race.totalScore, game.scoreScreen.lastScore);
        assertTrue(game.savedStats.endsWith("lv1"));
        // The next paint returns to table state 222, with the race result as the new balance.
        paint();
        assertEquals(222, race.state);
        assertEquals(game.scoreScreen.lastScore, race.totalScore);
        // the new table starts with no stake: # asks for one
        press(POUND);
        paint();
        assertEquals(0x5C5C5C, pixel(228, 50));
        press(fire);

        // Save: state 18 rebuilds the menu as the score screen is shown, then the submit prompt
        press(STAR);
        assertSame(game.scoreScreen, game.display.getCurrent());
        assertEquals(13, AirRacing.state);
        assertEquals("Continue", game.scoreScreen.menuItems[0]);

        // savedStats still ending in lv1 after restart shows the stats were kept.
        restart();
        assertTrue(game.savedStats.endsWith("lv1"));
    }
}
