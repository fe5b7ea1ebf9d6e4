import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 8 and 9 against the score server stand-in in stubs/, started on a free loopback port. */
public class ScoreServerTest extends GameDriver {

    private static Process server;
    private static String address;

    @BeforeClass
    public static void startServerAndGame() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        server = new ProcessBuilder(java, "stubs/ScoreServer.java", "0").redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        address = line.substring(line.lastIndexOf(' ') + 1);
        start(address);
        toMenu();
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    private static String[] lines() throws Exception {
        Field field = ScoreScreen.class.getDeclaredField("scoreLines");
        field.setAccessible(true);
        return (String[]) field.get(game.scoreScreen);
    }

    // Until the answer is parsed and the list shown.
    private static void awaitList() throws Exception {
        for (int i = 0; i < 200 && (AirRacing.state != 255 || ScoreScreen.getScoreData(game.scoreScreen).indexOf("~~") != -1); ++i) {
            Thread.sleep(50);
        }
        sync();
        assertEquals(255, AirRacing.state);
        assertSame(game.scoreScreen, game.display.getCurrent());
    }

    // A race-mode game ends with the score; the player submits it from the letter's third country.
    private static void submit(String name, int score, int letters) throws Exception {
        game.race.mode = 1;
        game.race.totalScore = score;
        AirRacing.state = 13;
        game.display.setCurrent(game.scoreScreen);
        press(STAR);
        assertSame(game.profile, game.display.getCurrent());
        ((TextField) game.profile.get(0)).setString(name);
        ((TextField) game.profile.get(1)).setString(name + "@example.com");
        game.profile.commandAction(new Command("OK", Command.OK, 1), game.profile);
        sync();
        assertEquals(99999, AirRacing.state);
        press(key(Canvas.RIGHT), letters);
        press(key(Canvas.DOWN), 2);
        press(key(Canvas.FIRE));
        assertEquals(11, AirRacing.state);
        assertSame(game.nameForm, game.display.getCurrent());
        String summary = ((StringItem) game.nameForm.get(0)).getText();
        assertTrue(summary, summary.endsWith("Country: " + game.profile.country + "\nScore: " + score + "\n"));
        game.nameForm.commandAction(game.nameForm.submitCommand, game.nameForm);
        awaitList();
        assertEquals(0, game.nameForm.size());
    }

    // Global scorecard for the mode picked in the list (0 race, 1 wager).
    private static void fetch(int selection) throws Exception {
        AirRacing.state = 2;
        paint();
        AirRacing.state = 24;
        press(STAR);
        assertEquals(240, AirRacing.state);
        press(key(Canvas.DOWN), selection);
        press(key(Canvas.FIRE));
        awaitList();
    }

    @Test
    public void submittedScoresComeBackRankedForTheirMode() throws Exception {
        restart();
        toMenu();
        submit("Ann", 700, 1);
        assertEquals("Belgium", game.profile.country);
        assertEquals("1. Ann (Belgium) 700", lines()[0]);
        assertEquals("10. ", lines()[9]);
        submit("Bob", 900, 1);
        assertEquals("1. Bob (Chile) 900", lines()[0]);
        assertEquals("2. Ann (Belgium) 700", lines()[1]);
        fetch(0);
        assertEquals("1. Bob (Chile) 900", lines()[0]);
        assertEquals("2. Ann (Belgium) 700", lines()[1]);
        fetch(1);
        assertFalse(lines()[0].startsWith("1. Bob"));
    }

    @Test
    public void scorecardFetchesTheChosenModeAndScrollsItsTenLines() throws Exception {
        new URL("http://" + address + "/backend/globalhighscore1.asp?game=AcesRaces2&name=Cy&country=Peru&score=50").openStream().close();
        // a letter past the font's glyph table is skipped when the list is drawn
        new URL("http://" + address + "/backend/globalhighscore1.asp?game=AcesRaces2&name=Ha%C3%BF&country=France&score=40").openStream().close();
        fetch(1);
        assertEquals("1. Cy (Peru) 50", lines()[0]);
        assertEquals("2. Ha\u00ff (France) 40", lines()[1]);
        assertEquals("10. ", lines()[9]);

        // markers: '{' above while lines are hidden above, '}' below while lines are hidden below
        paint();
        assertFalse(pixel(159, 222) == 0xFFFFFF);
        assertEquals(0xFFFFFF, pixel(159, 232));
        press(key(Canvas.DOWN), 4);
        paint();
        assertEquals(0xFFFFFF, pixel(159, 222));
        assertEquals(0xFFFFFF, pixel(159, 232));
        press(key(Canvas.DOWN), 3);
        paint();
        assertEquals(0xFFFFFF, pixel(159, 222));
        assertFalse(pixel(159, 232) == 0xFFFFFF);
        press(POUND);
        assertEquals(240, AirRacing.state);
    }

    @Test
    public void countryPickerWrapsAndWithoutSubmitReturnsToMenu() throws Exception {
        restart();
        toMenu();
        game.scoreScreen.nameEntryPending = false;
        game.race.mode = 1;
        // the picker blanks the whole width of the menu painted before it
        AirRacing.state = 2;
        paint();
        AirRacing.state = 99999;
        paint();
        assertEquals(0, pixel(300, 150));
        // left from 'a' wraps to 'z', and up from its first name to its last
        press(key(Canvas.LEFT));
        press(key(Canvas.UP));
        press(key(Canvas.FIRE));
        assertEquals("other", game.profile.country);
        assertEquals(2, AirRacing.state);
        // right from 'z' wraps to 'a'; a new letter starts at its first name
        AirRacing.state = 99999;
        press(key(Canvas.RIGHT), 2);
        press(key(Canvas.FIRE));
        assertEquals("Bahrain", game.profile.country);
    }
}
