import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet. It builds the two canvases, the fonts, the music, the trial count and the forms,
 * loads the saved pilot stats and both score tables, shows the score screen in state 0 and starts
 * the clock that repaints whichever canvas is current.
 */
public final class AirRacing extends MIDlet {

    /**
     * The score screen's state: the screen it paints and the keys it takes.
     */
    static int state;
    /**
     * Heading characters, A-Z then 0-9, drawn by the TextRenderer.
     */
    static Image[] headingImages;
    int width = 320;
    int height = 240;
    Display display;
    ScoreScreen scoreScreen;
    RaceCanvas race;
    Font font;
    BitmapFont bitmapFont;
    TextRenderer textRenderer;
    Player player;
    VolumeControl musicVolume;
    /**
     * Nothing plays sound effects, so this is the music's volume control too.
     */
    VolumeControl sfxVolume;
    /**
     * 0 while sound is on, 1 once it is switched off.
     */
    int soundOff;
    Attempts attempts;
    Profile profile;
    NameForm nameForm;
    Clock clock;
    String savedStats;
    String extraInfo;

    protected void startApp() {
        this.display = Display.getDisplay(this);
        this.font = Font.getDefaultFont();
        // Frame 0 highlights, frame 1 is the plain text and frame 2 the dimmed text.
        this.bitmapFont = BitmapFont.create("/font.dat", new int[][]{{0xFFFF00}, {0xFFFFFF}, {0xC8A064}});
        this.textRenderer = new TextRenderer();
        headingImages = new Image[36];
        try {
            for (int i = 0; i < headingImages.length; ++i) {
                headingImages[i] = Image.createImage("/h" + i + ".png");
            }

            InputStream music = this.getClass().getResourceAsStream("/music.mid");
            this.player = Manager.createPlayer(music, "audio/midi");
            this.player.setLoopCount(-1);
            this.musicVolume = (VolumeControl) this.player.getControl("VolumeControl");
            this.sfxVolume = this.musicVolume;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        this.race = new RaceCanvas(this);
        this.scoreScreen = new ScoreScreen(this);
        // Both canvases draw their own soft-key labels, so they take the whole screen.
        this.race.setFullScreenMode(true);
        this.scoreScreen.setFullScreenMode(true);
        this.attempts = new Attempts();
        this.profile = new Profile(this);
        this.nameForm = new NameForm(this);
        this.savedStats = SaveData.load();
        this.race.loadSave(this.savedStats);
        String scores = loadRecord("topscores");
        if (scores != null) {
            this.scoreScreen.parseTopScores(scores);
        }

        scores = loadRecord("globalscores");
        if (scores != null) {
            this.scoreScreen.parseGlobalScores(scores);
        }

        state = 0;
        this.display.setCurrent(this.scoreScreen);
        this.clock = new Clock(this);
        this.clock.start();
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        try {
            this.player.stop();
        } catch (Exception ex) {
        }

        this.clock.halt();
    }

    /**
     * The text kept in the named record store, or null when it holds none.
     */
    static String loadRecord(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            String data = store.getNumRecords() == 0 ? null : new String(store.getRecord(1), "UTF-8");
            store.closeRecordStore();
            return data;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    static void saveRecord(String name, String data) {
        try {
            byte[] bytes = data.getBytes("UTF-8");
            RecordStore store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(bytes, 0, bytes.length);
            } else {
                store.setRecord(1, bytes, 0, bytes.length);
            }

            store.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
