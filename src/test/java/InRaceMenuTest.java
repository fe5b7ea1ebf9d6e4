/*
 * Drives one race through the in-race menu. It opens the menu with STAR, toggles the sound row,
 * closes it, pauses with POUND, leaves to the main menu, continues the same race, and then picks
 * "New Game" to start a fresh one. Assertions read RaceCanvas and ScoreScreen fields and sample
 * pixels of painted frames.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class InRaceMenuTest extends GameDriver {

    @BeforeClass
    public static void startGame() throws Exception {
        start("127.0.0.1:9");
        toMenu();
    }

    @Test
    public void menuPausesAndMainMenuContinueResumesTheRace() {
        RaceCanvas race = game.race;
        int fire = key(Canvas.FIRE);
        startRace(0);
        toStartLine();

        press(STAR);
        assertTrue(race.menuOpen);
        paint();
        // The opened menu paints grey at x 2 and y 240 - 5 * 15 + 2 = 167, two pixels below the
        // top of a five-row, 15-pixel block at the bottom.
        assertEquals(0x787878, pixel(2, 240 - 5 * 15 + 2));
        press(key(Canvas.DOWN), 2);
        String sound = race.menuItems[2];
        press(fire);
        // FIRE on row 2 changes the sound label, and the score screen's menu must show the same
        // label.
        assertFalse(sound.equals(race.menuItems[2]));
        assertEquals(race.menuItems[2], game.scoreScreen.menuItems[2]);
        press(fire);
        // UP twice returns to row 0, where FIRE closes the menu.
        press(key(Canvas.UP), 2);
        press(fire);
        assertFalse(race.menuOpen);

        press(POUND);
        assertTrue(race.paused);
        paint();
        // While paused, the frame is black at (2, 110).
        assertEquals(0, pixel(2, 110));
        press(POUND);
        assertFalse(race.paused);

        press(STAR);
        // Row 3 is "Main Menu".
        press(key(Canvas.DOWN), 3);
        press(fire);
        // shown by the host, the score screen has run state 15 into the menu
        assertSame(game.scoreScreen, game.display.getCurrent());
        assertEquals(2, AirRacing.state);
        assertEquals("Continue", game.scoreScreen.menuItems[0]);
        selectRow(0);
        press(fire);
        // "Continue" sets state 999 and shows the race again, neither paused nor with its menu
        // open.
        assertEquals(999, AirRacing.state);
        assertSame(race, game.display.getCurrent());
        assertFalse(race.menuOpen);
        assertFalse(race.paused);
        paint();

        // "New Game" after "Main Menu" and "Continue": the mode picker, not the old race
        press(STAR);
        press(key(Canvas.DOWN));
        press(fire);
        paint();
        // Two paints let the score screen reach the mode picker in state 20.
        paint();
        assertSame(game.scoreScreen, game.display.getCurrent());
        assertEquals(20, AirRacing.state);
        assertEquals("Start Game", game.scoreScreen.menuItems[0]);
        game.scoreScreen.selection = 0;
        press(fire);
        paint();
        assertSame(race, game.display.getCurrent());
        toStartLine();
        // FIRE is held on every frame until the race leaves state 0, with at most 5000 frames so a
        // stuck race cannot loop forever.
        for (int frame = 0; race.state == 0 && frame < 5000; ++frame) {
            race.keyPressed(fire);
            paint();
            race.keyReleased(fire);
        }
        paint();
        assertEquals(1, race.state);
    }

    /** From a race just started on the race canvas, as the keys lead there, to the running race. */
    private static void toStartLine() {
        // Paints the opening frame, then takes STAR and two FIREs, and then 40 frames, to reach
        // the running race.
        int fire = key(Canvas.FIRE);
        paint();
        press(STAR);
        paint();
        press(fire);
        press(fire);
        for (int frame = 0; frame < 40; ++frame) {
            paint();
        }
    }
}
