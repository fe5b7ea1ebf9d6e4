/*
 * Plays race-mode rounds. A first round flown with FIRE held on every frame scores points and
 * leads to round two, whose qualifying time is shorter. A second round flown without FIRE adds
 * nothing, and its FIRE leads to the submit prompt.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class RaceModeTest extends GameDriver {

    @BeforeClass
    public static void startGame() throws Exception {
        start("127.0.0.1:9");
        toMenu();
    }

    // Racer choice, then the race flown with FIRE held on every frame (turbo) or never.
    private static void flyRound(boolean turbo) {
        RaceCanvas race = game.race;
        int fire = key(Canvas.FIRE);
        press(fire);
        press(fire);
        // Stops once the race leaves state 0 or after 5000 frames.
        for (int frame = 0; race.state == 0 && frame < 5000; ++frame) {
            if (turbo) {
                race.keyPressed(fire);
            }
            paint();
            race.keyReleased(fire);
        }
        paint();
    }

    @Test
    public void qualifyingRoundLeadsToNextRoundAndSlowRoundToSubmitPrompt() {
        startRace(0);
        RaceCanvas race = game.race;
        assertSame(race, game.display.getCurrent());
        assertEquals(120, race.qualifyTime);
        paint();
        // The first paint shows state 221, POUND and four paints move on, STAR sets 2210, and the
        // next paint starts the race in state 0.
        assertEquals(221, race.state);
        press(POUND);
        for (int i = 0; i < 4; ++i) {
            paint();
        }
        press(STAR);
        assertEquals(2210, race.state);
        paint();
        assertEquals(0, race.state);

        flyRound(true);
        assertEquals(1, race.state);
        assertTrue(race.totalScore > 0);
        press(key(Canvas.FIRE));
        assertEquals(2, race.roundNumber);
        // Round two lowers the qualifying time from 120 to 115.
        assertEquals(115, race.qualifyTime);
        paint();
        int score = race.totalScore;

        flyRound(false);
        assertEquals(1, race.state);
        // Without turbo the round adds no points to the total.
        assertEquals(score, race.totalScore);
        // disqualified: state 16 rebuilds the menu as the score screen is shown, then the submit prompt
        press(key(Canvas.FIRE));
        assertSame(game.scoreScreen, game.display.getCurrent());
        assertEquals(13, AirRacing.state);
        assertEquals("Play Again", game.scoreScreen.menuItems[0]);
    }
}
