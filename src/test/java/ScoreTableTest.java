/*
 * Checks the local score tables that declined scores fill. Mode 1 goes into topScores, and mode 2
 * goes into globalScores and lastScore. Both tables stay sorted and are read back from the record
 * stores after a restart. A full table keeps out a lower score, and a tie takes the place above
 * the equal score.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScoreTableTest extends GameDriver {

    @BeforeClass
    public static void startGame() throws Exception {
        start("127.0.0.1:9");
        toMenu();
    }

    // A game of the mode ends with the total, and the player declines to submit it.
    private static void decline(int mode, int total) {
        game.race.mode = mode;
        game.race.totalScore = total;
        AirRacing.state = 13;
        // POUND at the submit prompt (state 13) declines and returns to the main menu, state 2.
        press(POUND);
        assertEquals(2, AirRacing.state);
    }

    private static String top(int[] scores) {
        return scores[0] + " " + scores[1] + " " + scores[2] + " " + scores[3] + " " + scores[4];
    }

    @Test
    public void declinedScoresFillSortedTablesThatSurviveRestart() throws Exception {
        decline(1, 5000);
        decline(1, 3000);
        decline(1, 4000);
        // Inserted as 5000, 3000 and 4000, the scores come out sorted as 5000 4000 3000.
        assertEquals("5000 4000 3000 0 0", top(game.scoreScreen.topScores));
        decline(2, 800);
        // The global table may already hold scores, so its top five are recorded for comparison
        // after the restart.
        String global = top(game.scoreScreen.globalScores);
        assertEquals(800, game.scoreScreen.lastScore);

        // Row 3 leads to state 23, FIRE there to 230, and POUND back to 23.
        selectRow(3);
        press(key(Canvas.FIRE));
        assertEquals(23, AirRacing.state);
        paint();
        press(key(Canvas.FIRE));
        assertEquals(230, AirRacing.state);
        paint();
        press(POUND);
        assertEquals(23, AirRacing.state);

        restart();
        toMenu();
        assertEquals("5000 4000 3000 0 0", top(game.scoreScreen.topScores));
        assertEquals(global, top(game.scoreScreen.globalScores));
        assertEquals(800, game.scoreScreen.lastScore);
        // the wager balance carries over to the next betting table
        startRace(1);
        paint();
        // The wager table opens in race state 222 with lastScore, 800, as its total.
        assertEquals(222, game.race.state);
        assertEquals(800, game.race.totalScore);
    }

    @Test
    public void scoreBelowAFullTableLeavesItAndATieTakesThePlace() {
        for (int i = 0; i < 5; ++i) {
            // Rising scores, 90000 up to 90400, each move to the top, filling the five places.
            decline(2, 90000 + i * 100);
        }
        int[] scores = game.scoreScreen.globalScores;
        assertEquals("90400 90300 90200 90100 90000", top(scores));
        // 89999 is below 90000, so it stays in slot 5, outside the five shown.
        decline(2, 89999);
        assertEquals("90400 90300 90200 90100 90000", top(scores));
        game.profile.playerName = "Tie";
        // 90200 ties the third place and moves above it, so "Tie" lands at index 2 and 90100 drops
        // to the fifth place.
        decline(2, 90200);
        assertEquals("90400 90300 90200 90200 90100", top(scores));
        assertEquals("Tie", game.scoreScreen.globalNames[2]);
    }
}
