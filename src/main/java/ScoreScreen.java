/*
 * Runs the game's front-end screens on one canvas: the loading bar, the sound prompt, the intro,
 * the main menu, the mode picker, the instruction and about pages, the score tables, the global
 * scorecard and the country picker. Everything pivots on the static AirRacing.state: paint draws
 * whichever screen that value selects, and keyPressed and handleSelect move the value when keys
 * are pressed. Some paint cases are transitions that swap image sets, change state and switch the
 * display, often to the race canvas. Cursor fields such as selection, menuSelection, page and
 * scrollOffset carry positions between key handling and the next paint. Score tables are six-slot
 * arrays filled from delimited strings and from the end-of-game paths.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * As a MIDP Canvas, paint receives the Graphics for each frame and keyPressed receives raw key
 * codes, which are mapped to game actions or checked against soft-key and '*'/'#' codes.
 */
public final class ScoreScreen extends Canvas {

    /**
     * Owning midlet, used for the display, the race canvas, the fonts, the music player, the
     * volume controls, the profile and the name form.
     */
    AirRacing midlet;
    /**
     * Set to the race total when a wager-mode game is recorded, and read from the bracketed field
     * in parseGlobalScores.
     */
    int lastScore;
    /**
     * Recomputed on every drawPagedText call from the number of lines and the lines per page.
     */
    private int pageCount;
    /**
     * Cursor for the two-entry modeItems lists in states 20, 21, 23 and 240. handleSelect adds it
     * to 210 to pick an instruction page, and state 230 uses it to choose between the top and the
     * global score column.
     */
    int selection;
    /**
     * Kept in 0..5 by the left and right keys. Multiplied by 20 it gives the player level, 0..100,
     * and multiplied by 5 it gives the width in pixels of the visible volume bar: 3 gives level 60
     * and a 15-pixel bar.
     */
    private int volume = 5;
    private Image loadingImage;
    private Image introImage;
    private Image menuBackground;
    private Image[] modeImages;
    private Image soundImage;
    private Image volumeOnImage;
    private Image volumeOffImage;
    private int page;
    /**
     * Width in pixels of the red loading bar. It grows by 5 per paint in state 0, so 24 paints
     * reach 120, which is below the byte limit of 127.
     */
    private byte loadProgress;
    /**
     * Set by the left soft key in states 11 and 13 and cleared by the right key in state 13. After
     * a country is picked, it decides whether the name form opens or the menu returns.
     */
    boolean nameEntryPending;
    /**
     * Set when state 15 rebuilds the menu after a race. While it is true, a paint in state 20
     * hands control straight back to the race canvas instead of drawing the mode list. "Play
     * Again" and the pause menu's "New Game" clear it.
     */
    private boolean gameOver;
    /**
     * Six slots: state 230 shows only the first five, and slot 5 receives a new candidate score
     * and name before saveTopScores is called.
     */
    String[] topNames = new String[]{"A", "B", "C", "D", "E", "F"};
    /**
     * Parallel to topNames by index. parseTopScores and the end-of-game paths overwrite these
     * values.
     */
    int[] topScores = new int[]{0, 0, 0, 0, 0, 0};
    /**
     * Same six-slot layout as topNames. These names belong to wager-mode scores, and
     * saveGlobalScores persists them.
     */
    String[] globalNames = new String[]{"A", "B", "C", "D", "E", "F"};
    int[] globalScores = new int[]{0, 0, 0, 0, 0, 0};
    /**
     * Index 0 takes the label "Start Game", "Play Again" or "Continue", and handleSelect picks its
     * action by that label. Index 2 toggles between "Sound On" and "Sound Off" and is tested by
     * string equality. The other indices map to state index + 20, so "Top Score" at 3 leads to 23
     * and "Exit" at 6 leads to 26.
     */
    String[] menuItems = new String[]{
        "Start Game",
        "Instructions",
        "Sound On",
        "Top Score",
        "Global Scorecard",
        "About Example Games",
        "Exit"
    };
    /**
     * The order must match pauseSelection cases 0..3 in handleSelect: resume, new game, menu,
     * exit.
     */
    private String[] pauseItems = new String[]{
        "Continue",
        "New Game",
        "Main Menu",
        "Exit"
    };
    /**
     * Index 0 leads to state 7778 (start) or 210 (instructions), and index 1 leads to 7779 or 211.
     */
    private String[] modeItems = new String[]{
        "Race mode",
        "Wager mode"
    };
    /**
     * Rebuilt on every paint of a text screen and handed to drawPagedText.
     */
    String[] textLines;
    private int menuSelection;
    private int pauseSelection;
    /**
     * Set to 0 when the menu is rebuilt and to 2 when control passes to the race canvas. State 230
     * draws its table only while it is 0.
     */
    int subState;
    /**
     * 26 entries, one per row of countries, so letters[k] labels countries[k] in the picker strip.
     */
    private String[] letters = new String[]{
        "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o",
        "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"
    };
    /**
     * One row per initial letter, with row 0 for 'a' through row 25 for 'z'. Every row ends with
     * "other", so none is empty and regionIndex 0 is always valid.
     */
    private String[][] countries;
    /**
     * Row of countries chosen in state 99999. It wraps within 0..25 on the left and right keys.
     */
    private int countryIndex;
    /**
     * Position within countries[countryIndex]. It is reset to 0 whenever the letter changes, so it
     * never points past a shorter row.
     */
    private int regionIndex;
    /**
     * Cycles through 0..2 on the up and down keys in state 7777.
     */
    private int optionIndex;
    /**
     * Fixed at 10 by parseScoreLines and used as the scroll bound in state 255.
     */
    private int lineCount;
    private String[] scoreLines;
    String playerName;
    String playerEmail;
    /**
     * Raw score text stored by setScoreData. parseScoreLines consumes it, so after parsing it
     * holds only the text after the last "~~".
     */
    private String scoreData;
    /**
     * Index of the first of the five lines shown in state 255. handleSelect resets it to 0 on
     * every selection.
     */
    private int scrollOffset;

    /**
     * Stores the midlet, builds the country table and loads the three start-up images. An image
     * that fails to load is printed and left null.
     */
    public ScoreScreen(AirRacing midlet) {
        this.midlet = midlet;
        this.countries = new String[][]{
            {
                "Algeria", "Argentina", "Armenia", "Australia", "Austria", "Azerbaijan", "other"
            },
            {
                "Bahrain", "Bangladesh", "Belgium", "Bolivia", "Bosnia", "Botswana", "Brazil", "Brunei", "Bulgaria", "other"
            },
            {
                "Cambodia", "Canada", "Chile", "China", "Colombia", "Croatia", "Cuba", "Cyprus", "Czech Republic", "other"
            },
            {
                "Denmark", "other"
            },
            {
                "Ecuador", "Egypt", "Estonia", "Ethiopia", "other"
            },
            {
                "Finland", "France", "other"
            },
            {
                "Germany", "Ghana", "Greece", "other"
            },
            {
                "Hong Kong", "Hungary", "other"
            },
            {
                "India", "Indonesia", "Iran", "Ireland", "Israel", "Italy", "other"
            },
            {
                "Jamaica", "Japan", "Jordan", "other"
            },
            {
                "Kazakhstan", "Kenya", "Kuwait", "other"
            },
            {
                "Latvia", "Lebanon", "Libya", "Lithuania", "other"
            },
            {
                "Macao", "Macedonia", "Malaysia", "Mauritius", "Mexico", "Morocco", "other"
            },
            {
                "Namibia", "Nepal", "Netherlands", "New Zealand", "Nigeria", "Norway", "other"
            },
            {
                "Oman", "other"
            },
            {
                "Pakistan", "Paraguay", "Peru", "Philippines", "Poland", "Portugal", "other"
            },
            {
                "Qatar", "other"
            },
            {
                "Romania", "Russia", "other"
            },
            {
                "Saudi Arabia", "Serbia", "Singapore", "Slovakia", "Slovenia", "South Africa", "Spain", "Sri Lanka", "Sweden", "Switzerland", "Syria", "other"
            },
            {
                "Taiwan", "Tanzania", "Thailand", "Turkey", "other"
            },
            {
                "Uganda", "Ukraine", "United Arab Emirates", "United Kingdom", "United States", "Uruguay", "other"
            },
            {
                "Venezuela", "Vietnam", "other"
            },
            {
                "other"
            },
            {
                "other"
            },
            {
                "Yemen", "other"
            },
            {
                "Zambia", "Zimbabwe", "other"
            }
        };

        // Only the loading, sound-prompt and intro images are needed before the menu, so the menu
        // images are loaded later by loadMenuImages.
        try {
            this.loadingImage = Image.createImage("/loading.png");
            this.soundImage = Image.createImage("/sound.png");
            this.introImage = Image.createImage("/intro.png");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Drops this screen's image references so the garbage collector can reclaim them.
     * loadMenuImages reloads only the volume, mode and menu images, so the loading, sound-prompt
     * and intro images stay null after this call.
     */
    public final void releaseImages() {
        this.loadingImage = null;
        this.introImage = null;
        this.soundImage = null;
        this.menuBackground = null;
        this.modeImages = null;
        this.volumeOnImage = null;
        this.volumeOffImage = null;
        // Requests a collection right away so the memory is free before the next set of images is
        // created.
        System.gc();
    }

    // Frees the race screen's images, then loads the menu images.
    private void loadMenuImages() {
        RaceCanvas race = this.midlet.race;

        // Every race image is released before any menu image is created, which keeps the peak
        // memory to one image set at a time.
        try {
            race.background1 = null;
            race.background2 = null;
            race.background3 = null;
            race.background4 = null;
            race.background5 = null;
            race.background6 = null;
            race.background7 = null;
            race.background8 = null;
            race.startBanner = null;
            race.checkpoint1 = null;
            race.checkpoint2 = null;
            race.checkpoint4 = null;
            race.startImage = null;
            race.planeBlueFrames = null;
            race.planeDown = null;
            race.planeDownLeft = null;
            race.planeDownRight = null;
            race.planeUp = null;
            race.planeUpLeft = null;
            race.planeUpRight = null;
            race.betMarker = null;
            race.racers = null;
            race.smokeFrames = null;
            race.fireFrames = null;
            race.shadowDown = null;
            race.shadowUp = null;
            race.cloud = null;
            race.panel = null;
            race.qualifyDigits = null;
            race.timeDigits = null;
            race.sky = null;
            race.cloud1 = null;
            race.cloud2 = null;
            race.cloud3 = null;
            race.lights = null;
            race.modeIcons = null;
            race.overlayFrames = null;
            System.gc();
        } catch (Exception ex) {
            System.out.println("Error in image loading" + ex);
        }

        // The race stays paused while the menus are shown.
        race.paused = true;

        try {
            this.volumeOnImage = Image.createImage("/vol1.png");
            this.volumeOffImage = Image.createImage("/vol0.png");
            // Two mode pictures, imgmode0 and imgmode1, one per modeItems entry, drawn beside the
            // mode names in state 20.
            this.modeImages = new Image[2];

            for (int i = 0; i < this.modeImages.length; ++i) {
                this.modeImages[i] = Image.createImage("/imgmode" + i + ".png");
            }

            this.menuBackground = Image.createImage("/menubg.png");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Draws the screen for the current AirRacing.state. Transitional states (15, 16, 17, 18, 7778,
     * 7779, 11112) do their work here, because the next paint after a key press is where the
     * switch happens. Anchor values are the MIDP Graphics flags: 17 is HCENTER|TOP, 20 is
     * LEFT|TOP, 24 is RIGHT|TOP, 33 is HCENTER|BOTTOM, 3 is HCENTER|VCENTER and 6 is LEFT|VCENTER.
     */
    public final void paint(Graphics graphics) {
        // The renderer's Graphics is replaced on each paint, because a Graphics passed to paint is
        // only valid during that call.
        TextRenderer renderer = this.midlet.textRenderer;
        renderer.graphics = graphics;
        graphics.setFont(this.midlet.font);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 320, 320);
        switch (AirRacing.state) {
            // Loading bar. Each paint adds 5 pixels, and at 120 the counter resets and the state
            // moves to 101, the sound prompt.
            case 0:
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, this.midlet.width, this.midlet.height);
                graphics.drawImage(this.loadingImage, this.midlet.width / 2, this.midlet.height / 2, 3);
                graphics.setColor(255, 255, 255);
                graphics.fillRect(this.midlet.width / 2 - 60, this.midlet.height - 20, 120, 10);
                graphics.setColor(255, 0, 0);
                // The increment happens during the paint, so the bar advances once per repaint,
                // not once per unit of time.
                this.loadProgress = (byte) (this.loadProgress + 5);
                graphics.fillRect(this.midlet.width / 2 - 60, this.midlet.height - 20, this.loadProgress, 10);
                graphics.setColor(0, 0, 0);
                graphics.drawRect(this.midlet.width / 2 - 60, this.midlet.height - 20, 120, 10);
                if (this.loadProgress >= 120) {
                    this.loadProgress = 0;
                    AirRacing.state = 101;
                }
                break;
            // Intro picture. Music is started on each paint while sound is on, and a failing start
            // is ignored.
            case 1:
                if (this.midlet.soundOff == 0) {
                    try {
                        this.midlet.player.start();
                    } catch (Exception ex) {
                    }
                }

                graphics.drawImage(this.introImage, 0, 0, 20);
                break;
            // Main menu. Rows sit 20 pixels apart from y=98, so row 3 has its text at 158 and its
            // box from 152 to 172.
            case 2:
                if (this.midlet.soundOff == 0) {
                    try {
                        this.midlet.player.start();
                    } catch (Exception ex) {
                    }
                }

                // Resets the two-entry cursor, so each submenu opened from here starts on its
                // first entry.
                if (this.selection != 0) {
                    this.selection = 0;
                }

                graphics.drawImage(this.menuBackground, 0, 0, 20);

                for (int i = 0; i < this.menuItems.length; ++i) {
                    // When the focused item is the sound item and sound is on, its label is
                    // shifted left to make room for the volume bar.
                    if (this.menuSelection == 2 && this.menuItems[2].equals("Sound On")) {
                        if (i == 2) {
                            // Selected sound item shows the volume bar next to its label.
                            graphics.setColor(133, 104, 70);
                            graphics.fillRect(20, 98 + i * 20 - 6, 278, 20);
                            graphics.setColor(0, 0, 0);
                            graphics.drawRect(20, 98 + i * 20 - 6, 278, 20);
                            this.midlet.bitmapFont.setFrame(1);
                            this.midlet.bitmapFont.drawString(graphics, this.menuItems[i], this.midlet.width / 2 - 20, 98 + i * 20, 17);
                            graphics.drawImage(this.volumeOffImage, this.midlet.width / 2 - 20 + 30, 98 + i * 20 - 5, 20);
                            // The "off" bar is drawn in full, then the clip limits the "on" bar to
                            // 5*volume pixels. At volume 5 it covers 25 pixels, and at 0 none of
                            // it shows.
                            graphics.setClip(this.midlet.width / 2 - 20 + 30 + 9, 98 + i * 20 - 5 + 1, 5 * this.volume, 15);
                            graphics.drawImage(this.volumeOnImage, this.midlet.width / 2 - 20 + 30 + 9, 98 + i * 20 - 5 + 1, 20);
                            // Restores a full clip so later drawing in this paint is not cut off.
                            graphics.setClip(0, 0, 320, 320);
                        } else {
                            if (i != this.menuSelection) {
                                graphics.setColor(73, 48, 17);
                                graphics.fillRect(20, 98 + i * 20 - 6, 278, 20);
                                graphics.setColor(0, 0, 0);
                                graphics.drawRect(20, 98 + i * 20 - 6, 278, 20);
                                this.midlet.bitmapFont.setFrame(2);
                            } else {
                                graphics.setColor(133, 104, 70);
                                graphics.fillRect(20, 98 + i * 20 - 6, 278, 20);
                                graphics.setColor(0, 0, 0);
                                graphics.drawRect(20, 98 + i * 20 - 6, 278, 20);
                                this.midlet.bitmapFont.setFrame(1);
                            }

                            this.midlet.bitmapFont.drawString(graphics, this.menuItems[i], this.midlet.width / 2, 98 + i * 20, 17);
                        }
                    } else {
                        if (i != this.menuSelection) {
                            graphics.setColor(73, 48, 17);
                            graphics.fillRect(20, 98 + i * 20 - 6, 278, 20);
                            graphics.setColor(0, 0, 0);
                            graphics.drawRect(20, 98 + i * 20 - 6, 278, 20);
                            this.midlet.bitmapFont.setFrame(2);
                        } else {
                            graphics.setColor(133, 104, 70);
                            graphics.fillRect(20, 98 + i * 20 - 6, 278, 20);
                            graphics.setColor(0, 0, 0);
                            graphics.drawRect(20, 98 + i * 20 - 6, 278, 20);
                            this.midlet.bitmapFont.setFrame(1);
                        }

                        this.midlet.bitmapFont.drawString(graphics, this.menuItems[i], this.midlet.width / 2, 98 + i * 20, 17);
                    }
                }
                break;
            // Prompt to submit the score. In this state the left soft key (Yes) and the right key
            // (No) are not handled in keyPressed.
            case 10:
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, this.midlet.width, this.midlet.height);
                graphics.drawImage(this.menuBackground, 0, 0, 20);
                this.textLines = new String[]{"Submit your", "score to compete", "with gamers all", "round the globe.", "(This feature", "will depend on", "carrier networks", "and handset", "compatibility.)"};
                this.drawPagedText(graphics, this.textLines, this.midlet.width / 2, 100, 9, 12, 1);
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, this.midlet.height - 15, this.midlet.width, 15);
                this.midlet.bitmapFont.setFrame(1);
                this.midlet.bitmapFont.drawString(graphics, "Yes(*)", 2, this.midlet.height - 15 + 1, 20);
                this.midlet.bitmapFont.drawString(graphics, "No(#)", this.midlet.width - 2, this.midlet.height - 15 + 1, 24);
                break;
            // Same prompt, reached after a game. Here the left soft key opens the profile screen,
            // and the right key records the score locally and returns to the menu.
            case 13:
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, this.midlet.width, this.midlet.height);
                graphics.drawImage(this.menuBackground, 0, 0, 20);
                this.textLines = new String[]{"Submit your", "score to compete", "with gamers all", "round the globe.", "(This feature", "will depend on", "carrier networks", "and handset", "compatibility.)"};
                this.drawPagedText(graphics, this.textLines, this.midlet.width / 2, 100, 9, 12, 1);
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, this.midlet.height - 15, this.midlet.width, 15);
                this.midlet.bitmapFont.setFrame(1);
                this.midlet.bitmapFont.drawString(graphics, "Yes(*)", 2, this.midlet.height - 15 + 1, 20);
                this.midlet.bitmapFont.drawString(graphics, "No(#)", this.midlet.width - 2, this.midlet.height - 15 + 1, 24);
                break;
            // After a race: loads the menu images, labels item 0 "Continue" and sets gameOver, so
            // a later state 20 returns straight to the race. Unlike states 16 to 18, it does not
            // call releaseImages first.
            case 15:
                this.drawLoading(graphics);
                this.loadMenuImages();
                this.menuItems[0] = "Continue";
                this.gameOver = true;
                this.pauseSelection = 0;
                AirRacing.state = 2;
                this.subState = 0;
                this.midlet.display.setCurrent(this.midlet.scoreScreen);
                break;
            // After a game: rebuilds the menu with "Play Again" and moves to the submit prompt,
            // state 13.
            case 16:
                this.drawLoading(graphics);
                this.releaseImages();
                this.loadMenuImages();
                this.menuItems[0] = "Play Again";
                AirRacing.state = 13;
                this.subState = 0;
                this.midlet.display.setCurrent(this.midlet.scoreScreen);
                break;
            // Rebuilds the menu with "Start Game", clears gameOver so that a new game starts, and
            // goes to the mode picker, state 20.
            case 17:
                this.drawLoading(graphics);
                this.releaseImages();
                this.loadMenuImages();
                this.drawLoading(graphics);
                this.menuItems[0] = "Start Game";
                this.gameOver = false;
                this.subState = 0;
                AirRacing.state = 20;
                this.midlet.display.setCurrent(this.midlet.scoreScreen);
                break;
            // Rebuilds the menu with "Continue" and goes to the submit prompt, state 13.
            case 18:
                this.drawLoading(graphics);
                this.releaseImages();
                this.loadMenuImages();
                this.menuItems[0] = "Continue";
                this.subState = 0;
                AirRacing.state = 13;
                this.midlet.display.setCurrent(this.midlet.scoreScreen);
                break;
            // Mode picker. Rows sit 50 pixels apart from y=140, and each mode picture is drawn to
            // the right of its label.
            case 20:
                if (this.midlet.soundOff == 0) {
                    try {
                        this.midlet.player.start();
                    } catch (Exception ex) {
                    }
                }

                if (!this.gameOver) {
                    graphics.drawImage(this.menuBackground, 0, 0, 20);

                    for (int i = 0; i < this.modeItems.length; ++i) {
                        if (i != this.selection) {
                            graphics.setColor(73, 48, 17);
                            graphics.fillRect(20, 140 + i * 50 - 8, 278, 25);
                            graphics.setColor(0, 0, 0);
                            graphics.drawRect(20, 140 + i * 50 - 8, 278, 25);
                            this.midlet.bitmapFont.setFrame(2);
                        } else {
                            graphics.setColor(133, 104, 70);
                            graphics.fillRect(20, 140 + i * 50 - 8, 278, 25);
                            graphics.setColor(0, 0, 0);
                            graphics.drawRect(20, 140 + i * 50 - 8, 278, 25);
                            this.midlet.bitmapFont.setFrame(1);
                        }

                        this.midlet.bitmapFont.drawString(graphics, this.modeItems[i], this.midlet.width / 2 - 10, 140 + i * 50, 17);
                        graphics.drawImage(this.modeImages[i], this.midlet.width / 2 + 40, 140 + i * 50 + 3, 6);
                    }
                } else {
                    // With a game in progress, the mode list is skipped and the race canvas is
                    // shown again.
                    this.subState = 2;
                    this.midlet.display.setCurrent(this.midlet.race);
                }
                break;
            // Instructions submenu. Choosing an entry moves to 210 + selection, the page for that
            // mode.
            case 21:
                if (this.midlet.soundOff == 0) {
                    try {
                        this.midlet.player.start();
                    } catch (Exception ex) {
                    }
                }

                graphics.drawImage(this.menuBackground, 0, 0, 20);
                this.midlet.textRenderer.setImages(AirRacing.headingImages);
                this.midlet.textRenderer.drawString(" Instructions", this.midlet.width / 2, 110, 17);

                for (int i = 0; i < this.modeItems.length; ++i) {
                    if (i != this.selection) {
                        graphics.setColor(73, 48, 17);
                        graphics.fillRect(20, 160 + i * 20 - 6, 278, 20);
                        graphics.setColor(0, 0, 0);
                        graphics.drawRect(20, 160 + i * 20 - 6, 278, 20);
                        this.midlet.bitmapFont.setFrame(2);
                    } else {
                        graphics.setColor(133, 104, 70);
                        graphics.fillRect(20, 160 + i * 20 - 6, 278, 20);
                        graphics.setColor(0, 0, 0);
                        graphics.drawRect(20, 160 + i * 20 - 6, 278, 20);
                        this.midlet.bitmapFont.setFrame(1);
                    }

                    this.midlet.bitmapFont.drawString(graphics, this.modeItems[i], this.midlet.width / 2, 160 + i * 20, 17);
                }

                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, this.midlet.height - 15, this.midlet.width, 15);
                this.midlet.bitmapFont.setFrame(1);
                this.midlet.bitmapFont.drawString(graphics, "Back(#)", this.midlet.width - 5, this.midlet.height - 15 + 1, 24);
                break;
            // Top-score submenu. Choosing an entry moves to 230, which shows the table chosen by
            // selection.
            case 23:
                graphics.drawImage(this.menuBackground, 0, 0, 20);
                this.midlet.textRenderer.setImages(AirRacing.headingImages);
                this.midlet.textRenderer.drawString("Top Score", this.midlet.width / 2, 110, 17);

                for (int i = 0; i < this.modeItems.length; ++i) {
                    if (i != this.selection) {
                        graphics.setColor(73, 48, 17);
                        graphics.fillRect(20, 160 + i * 20 - 6, 278, 20);
                        graphics.setColor(0, 0, 0);
                        graphics.drawRect(20, 160 + i * 20 - 6, 278, 20);
                        this.midlet.bitmapFont.setFrame(2);
                    } else {
                        graphics.setColor(133, 104, 70);
                        graphics.fillRect(20, 160 + i * 20 - 6, 278, 20);
                        graphics.setColor(0, 0, 0);
                        graphics.drawRect(20, 160 + i * 20 - 6, 278, 20);
                        this.midlet.bitmapFont.setFrame(1);
                    }

                    this.midlet.bitmapFont.drawString(graphics, this.modeItems[i], this.midlet.width / 2, 160 + i * 20, 17);
                }

                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, this.midlet.height - 15, this.midlet.width, 15);
                this.midlet.bitmapFont.setFrame(1);
                this.midlet.bitmapFont.drawString(graphics, "Back(#)", this.midlet.width - 5, this.midlet.height - 15 + 1, 24);
                break;
            // Information page for the global scorecard. The '*' key leads on to state 240.
            case 24:
                if (this.midlet.soundOff == 0) {
                    try {
                        this.midlet.player.start();
                    } catch (Exception ex) {
                    }
                }

                graphics.drawImage(this.menuBackground, 0, 0, 20);
                this.midlet.textRenderer.setImages(AirRacing.headingImages);
                this.midlet.textRenderer.drawString("Global Scorecard", this.midlet.width / 2, 100, 17);
                this.textLines = new String[]{"Retrieval of", "Global Scorecard", "will depend on", "carrier networks", "and handset", "compatibility"};
                this.drawPagedText(graphics, this.textLines, this.midlet.width / 2, 130, 6, 15, 1);
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, this.midlet.height - 15, this.midlet.width, 15);
                this.midlet.bitmapFont.drawString(graphics, "Continue(*)", 2, this.midlet.height - 15 + 1, 20);
                this.midlet.bitmapFont.drawString(graphics, "Back(#)", this.midlet.width - 2, this.midlet.height - 15 + 1, 24);
                break;
            // About page, drawn through drawPagedText with up to 9 lines per page.
            case 25:
                if (this.midlet.soundOff == 0) {
                    try {
                        this.midlet.player.start();
                    } catch (Exception ex) {
                    }
                }

                graphics.drawImage(this.menuBackground, 0, 0, 20);
                this.midlet.textRenderer.setImages(AirRacing.headingImages);
                this.midlet.textRenderer.drawString("About Example Games", this.midlet.width / 2, 100, 17);
                this.textLines = new String[]{"Did you know that Fugu is a fatal delicacy?", "Now experience the same heart pounding but", "yet deliciously prepared menu of games", "@ www.examplegames.example.", "What are you waiting for? Get Hooked!"};
                this.drawPagedText(graphics, this.textLines, this.midlet.width / 2, 130, 9, 15, 1);
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, this.midlet.height - 15, this.midlet.width, 15);
                this.midlet.bitmapFont.setFrame(1);
                this.midlet.bitmapFont.drawString(graphics, "Back(#)", this.midlet.width - 5, this.midlet.height - 15 + 1, 24);
                break;
            // Exit. The music is stopped, the attempts record is refreshed, and then the midlet is
            // destroyed and tells the platform it is finished.
            case 26:
                if (this.midlet.soundOff == 0) {
                    try {
                        this.midlet.player.stop();
                    } catch (Exception ex) {
                    }
                }

                this.midlet.attempts.refresh();
                this.midlet.destroyApp(false);
                this.midlet.notifyDestroyed();
                break;
            // Sound prompt. The Yes key goes to the intro with sound on. The No key sets "Sound
            // Off" in both menus and soundOff to 1 before the intro.
            case 101:
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, this.midlet.width, 320);
                graphics.drawImage(this.soundImage, this.midlet.width / 2, this.midlet.height / 2, 3);
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, this.midlet.height - 15, this.midlet.width, 15);
                this.midlet.bitmapFont.setFrame(1);
                this.midlet.bitmapFont.drawString(graphics, "Yes(*)", 5, this.midlet.height - 15 + 1, 20);
                this.midlet.bitmapFont.drawString(graphics, "No(#)", this.midlet.width - 5, this.midlet.height - 15 + 1, 24);
                break;
            // Race-mode instructions: 10 lines at 5 per page make 2 pages.
            case 210:
                if (this.midlet.soundOff == 0) {
                    try {
                        this.midlet.player.start();
                    } catch (Exception ex) {
                    }
                }

                graphics.drawImage(this.menuBackground, 0, 0, 20);
                this.midlet.textRenderer.setImages(AirRacing.headingImages);
                this.midlet.textRenderer.drawString(this.modeItems[0], this.midlet.width / 2, 100, 17);
                this.textLines = new String[]{"Use the mobile keypad", "(4&6) to control your", "plane. Press 5 for an", "burst of turbo speed.", "Navigate through the", "pylons and complete the", "course in the minumum", "time. For each pylon", "missed, you get a time", "penalty of 4 seconds."};
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, this.midlet.height - 15, this.midlet.width, 15);
                this.midlet.bitmapFont.setFrame(1);
                this.midlet.bitmapFont.drawString(graphics, "Back(#)", this.midlet.width - 5, this.midlet.height - 15 + 1, 24);
                this.drawPagedText(graphics, this.textLines, this.midlet.width / 2, 130, 5, 15, 1);
                break;
            // Wager-mode instructions: 11 lines at 6 per page make 2 pages, the second with 5
            // lines.
            case 211:
                if (this.midlet.soundOff == 0) {
                    try {
                        this.midlet.player.start();
                    } catch (Exception ex) {
                    }
                }

                graphics.drawImage(this.menuBackground, 0, 0, 20);
                this.midlet.textRenderer.setImages(AirRacing.headingImages);
                this.midlet.textRenderer.drawString(this.modeItems[1], this.midlet.width / 2, 100, 17);
                this.textLines = new String[]{"You start with $500", "cash and can place", "bets in $10 increments.", "Select and press '0'", "to study the pilots and", "their past performance.", "The odds of winning", "change with each race and", "as with any competitive", "sport, winning is always a", "mixture of skill and luck"};
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, this.midlet.height - 15, this.midlet.width, 15);
                this.midlet.bitmapFont.setFrame(1);
                this.midlet.bitmapFont.drawString(graphics, "Back(#)", this.midlet.width - 5, this.midlet.height - 15 + 1, 24);
                this.drawPagedText(graphics, this.textLines, this.midlet.width / 2, 130, 6, 15, 1);
                break;
            // Score table for the mode in selection, 0 for the top scores and 1 for the global
            // scores. Rows start at y=145 and sit 15 pixels apart.
            case 230:
                if (this.midlet.soundOff == 0) {
                    try {
                        this.midlet.player.start();
                    } catch (Exception ex) {
                    }
                }
                if (this.subState == 0) {
                    graphics.drawImage(this.menuBackground, 0, 0, 20);
                    int y = 145;
                    this.midlet.textRenderer.setImages(AirRacing.headingImages);
                    this.midlet.textRenderer.drawString("Top Score", this.midlet.width / 2, 100, 17);
                    this.midlet.bitmapFont.setFrame(1);
                    this.midlet.bitmapFont.drawString(graphics, "Top5", 30, 130, 20);
                    this.midlet.bitmapFont.drawString(graphics, "Score", 100, 130, 20);
                    // The loop stops at length - 1, so five rows show and slot 5, which holds a
                    // pending candidate, is never drawn.
                    for (int i = 0; i < this.topScores.length - 1; ++i) {
                        this.midlet.bitmapFont.drawString(graphics, "" + (i + 1), 35, y + 2, 20);
                        switch (this.selection) {
                            case 0: {
                                this.midlet.bitmapFont.drawString(graphics, "" + this.topScores[i], 100, y + 2, 20);
                                break;
                            }
                            case 1: {
                                this.midlet.bitmapFont.drawString(graphics, "" + this.globalScores[i], 100, y + 2, 20);
                                break;
                            }
                        }
                        graphics.setColor(255, 255, 255);
                        graphics.drawLine(20, y - 2, this.midlet.width - 20, y - 2);
                        y += 15;
                    }
                    break;
                }
                break;
            // Global scorecard submenu. Choosing an entry starts the uploader thread from
            // handleSelect.
            case 240:
                graphics.drawImage(this.menuBackground, 0, 0, 20);
                this.midlet.textRenderer.setImages(AirRacing.headingImages);
                this.midlet.textRenderer.drawString("Global Scorecard", this.midlet.width / 2, 110, 17);

                for (int i = 0; i < this.modeItems.length; ++i) {
                    if (i != this.selection) {
                        graphics.setColor(73, 48, 17);
                        graphics.fillRect(20, 160 + i * 20 - 6, 278, 20);
                        graphics.setColor(0, 0, 0);
                        graphics.drawRect(20, 160 + i * 20 - 6, 278, 20);
                        this.midlet.bitmapFont.setFrame(2);
                    } else {
                        graphics.setColor(133, 104, 70);
                        graphics.fillRect(20, 160 + i * 20 - 6, 278, 20);
                        graphics.setColor(0, 0, 0);
                        graphics.drawRect(20, 160 + i * 20 - 6, 278, 20);
                        this.midlet.bitmapFont.setFrame(1);
                    }

                    this.midlet.bitmapFont.drawString(graphics, this.modeItems[i], this.midlet.width / 2, 160 + i * 20, 17);
                }

                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, this.midlet.height - 15, this.midlet.width, 15);
                this.midlet.bitmapFont.setFrame(1);
                this.midlet.bitmapFont.drawString(graphics, "Back(#)", this.midlet.width - 5, this.midlet.height - 15 + 1, 24);
                break;
            // Five downloaded lines from scrollOffset onward. An arrow is drawn for each direction
            // in which more lines remain.
            case 255:
                graphics.drawImage(this.menuBackground, 0, 0, 20);
                int lineY = 130;
                this.midlet.textRenderer.setImages(AirRacing.headingImages);
                this.midlet.textRenderer.drawString("Global Scorecard", this.midlet.width / 2, 100, 17);

                // Reads scoreLines[scrollOffset..scrollOffset+4]. The down key allows scrollOffset
                // up to lineCount - 5 = 5, so index 9 is the furthest read.
                for (int i = 0; i < 5; ++i) {
                    this.midlet.bitmapFont.drawString(graphics, "" + this.scoreLines[i + this.scrollOffset], this.midlet.width / 2, lineY + 2, 17);
                    graphics.setColor(255, 255, 255);
                    graphics.drawLine(20, lineY - 2 + 15, this.midlet.width - 20, lineY - 2 + 15);
                    lineY += 15;
                }

                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, this.midlet.height - 15, this.midlet.width, 15);
                this.midlet.bitmapFont.setFrame(1);
                this.midlet.bitmapFont.drawString(graphics, "Back(#)", this.midlet.width - 5, this.midlet.height - 15 + 1, 24);
                if (this.scrollOffset > 0) {
                    this.midlet.bitmapFont.drawString(graphics, "{", this.midlet.width / 2, this.midlet.height - 12, 33);
                }

                if (this.scrollOffset < this.lineCount - 5) {
                    this.midlet.bitmapFont.drawString(graphics, "}", this.midlet.width / 2, this.midlet.height - 12, 17);
                }
                break;
            // Starts race mode: round 1, score 0, a time limit of 120, mode 1, a reset race, race
            // state 22, and then the race canvas is shown.
            case 7778:
                if (this.midlet.soundOff == 0) {
                    try {
                        this.midlet.player.stop();
                    } catch (Exception ex) {
                    }
                }

                this.midlet.race.roundNumber = 1;
                this.midlet.race.totalScore = 0;
                this.midlet.race.qualifyTime = 120;
                this.midlet.race.mode = 1;
                this.midlet.race.resetRace();
                this.midlet.race.state = 22;
                this.subState = 2;
                this.midlet.display.setCurrent(this.midlet.race);
                break;
            // Starts wager mode in the same way but with mode 2. The time limit is left as it was.
            case 7779:
                if (this.midlet.soundOff == 0) {
                    try {
                        this.midlet.player.stop();
                    } catch (Exception ex) {
                    }
                }

                this.midlet.race.roundNumber = 1;
                this.midlet.race.totalScore = 0;
                this.midlet.race.mode = 2;
                this.midlet.race.resetRace();
                this.midlet.race.state = 22;
                this.subState = 2;
                this.midlet.display.setCurrent(this.midlet.race);
                break;
            // Loading after the intro. Start-up images are released, the menu images are loaded
            // and the state moves to the main menu. The display is not switched, since this canvas
            // is already current.
            case 11112:
                this.drawLoading(graphics);
                this.loadProgress = 0;
                this.releaseImages();
                this.loadMenuImages();
                AirRacing.state = 2;
                break;
            // Country picker. A strip of letters sits at the top and up to five country names are
            // listed below it.
            case 99999:
                this.midlet.bitmapFont.setFrame(2);
                this.midlet.bitmapFont.drawString(graphics, "Your Country", this.midlet.width / 2, 10, 17);
                this.midlet.bitmapFont.drawString(graphics, "<", 10, 30, 17);
                this.midlet.bitmapFont.drawString(graphics, ">", this.midlet.width - 10, 30, 17);

                // Fifteen of the 26 letters fit. Once countryIndex reaches 15 the window slides so
                // the chosen letter stays in the last slot: countryIndex 20 draws letters 6..20
                // with 'u' highlighted.
                for (int i = 0; i < 15; ++i) {
                    if (this.countryIndex < 15) {
                        if (i == this.countryIndex) {
                            this.midlet.bitmapFont.setFrame(2);
                        } else {
                            this.midlet.bitmapFont.setFrame(1);
                        }

                        this.midlet.bitmapFont.drawString(graphics, this.letters[i], 18 + i * 10 + 32, 30, 17);
                    } else {
                        if (i == 14) {
                            this.midlet.bitmapFont.setFrame(2);
                        } else {
                            this.midlet.bitmapFont.setFrame(1);
                        }

                        this.midlet.bitmapFont.drawString(graphics, this.letters[i + (this.countryIndex - 14)], 18 + i * 10 + 32, 30, 17);
                    }
                }

                // Rows of five or fewer names are listed whole. Longer rows show a five-name
                // window that keeps the choice on the fifth line: row 18 has 12 names, and
                // regionIndex 8 shows names 4..8 with 8 highlighted.
                if (this.countries[this.countryIndex].length <= 5) {
                    for (int i = 0; i < this.countries[this.countryIndex].length; ++i) {
                        if (i == this.regionIndex) {
                            this.midlet.bitmapFont.setFrame(2);
                        } else {
                            this.midlet.bitmapFont.setFrame(1);
                        }

                        this.midlet.bitmapFont.drawString(graphics, this.countries[this.countryIndex][i], this.midlet.width / 2, 50 + i * 10, 17);
                    }
                } else {
                    for (int i = 0; i < 5; ++i) {
                        if (this.regionIndex < 5) {
                            if (i == this.regionIndex) {
                                this.midlet.bitmapFont.setFrame(2);
                            } else {
                                this.midlet.bitmapFont.setFrame(1);
                            }

                            this.midlet.bitmapFont.drawString(graphics, this.countries[this.countryIndex][i], this.midlet.width / 2, 50 + i * 10, 17);
                        } else {
                            if (i == 4) {
                                this.midlet.bitmapFont.setFrame(2);
                            } else {
                                this.midlet.bitmapFont.setFrame(1);
                            }

                            this.midlet.bitmapFont.drawString(graphics, this.countries[this.countryIndex][i + (this.regionIndex - 4)], this.midlet.width / 2, 50 + i * 10, 17);
                        }
                    }
                }
                break;
            default:
                break;
        }

        // Blanks everything from y=240 down after every screen, so no state draws there.
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 240, 320, 200);
    }

    /**
     * Requests a repaint, which leads to paint for the current state.
     */
    public final void refreshScreen() {
        this.repaint();
    }

    /**
     * Dispatches by MIDP game action: UP, LEFT, RIGHT, DOWN and FIRE.
     * Keys without a game action fall to default, which checks the soft-key and '*'/'#' codes.
     * Most changes made here take effect on the next paint.
     */
    public final void keyPressed(int keyCode) {
        switch (this.getGameAction(keyCode)) {
            case UP:
                if (AirRacing.state == 2) {
                    // Wraps: UP at item 0 goes to the last item, 6.
                    this.menuSelection = this.menuSelection <= 0 ? this.menuSelection + (this.menuItems.length - 1) : this.menuSelection - 1;
                } else if (AirRacing.state != 21 && AirRacing.state != 20 && AirRacing.state != 23 && AirRacing.state != 240) {
                    if (AirRacing.state == 100) {
                        this.pauseSelection = this.pauseSelection <= 0 ? this.pauseSelection + (this.pauseItems.length - 1) : this.pauseSelection - 1;
                    } else if (AirRacing.state == 99999) {
                        // Wraps within the current letter's country list.
                        this.regionIndex = this.regionIndex <= 0 ? this.regionIndex + (this.countries[this.countryIndex].length - 1) : this.regionIndex - 1;
                    } else if (AirRacing.state == 255) {
                        if (this.scrollOffset > 0) {
                            --this.scrollOffset;
                            return;
                        }
                    } else if (AirRacing.state == 7777) {
                        // Cycles 2, 1, 0 and then back to 2.
                        if (this.optionIndex > 0) {
                            --this.optionIndex;
                            return;
                        }

                        this.optionIndex = 2;
                    } else {
                        // Only the paged text states change the page. drawPagedText later clamps
                        // the page to 1..pageCount, so decrementing below 1 is harmless.
                        if (AirRacing.state != 210 && AirRacing.state != 211 && AirRacing.state != 212 && AirRacing.state != 213 && AirRacing.state != 214 && AirRacing.state != 25) {
                            return;
                        }

                        --page;
                    }
                } else {
                    this.selection = this.selection <= 0 ? this.selection + (this.modeItems.length - 1) : this.selection - 1;
                }
                break;
            case LEFT:
                if (AirRacing.state == 99999) {
                    // LEFT in the picker steps to the previous letter, wrapping 0 to 25, and
                    // restarts at that letter's first country.
                    this.countryIndex = this.countryIndex <= 0 ? this.countryIndex + 25 : this.countryIndex - 1;
                    this.regionIndex = 0;
                } else if (AirRacing.state == 2 && this.menuSelection == 2 && this.menuItems[2].equals("Sound On") && this.volume > 0) {
                    --this.volume;
                    this.midlet.musicVolume.setLevel(volume * 20);
                    this.midlet.sfxVolume.setLevel(volume * 20);
                }
                break;
            case RIGHT:
                if (AirRacing.state == 99999) {
                    // RIGHT steps to the next letter, wrapping 25 to 0.
                    this.countryIndex = this.countryIndex >= 25 ? 0 : this.countryIndex + 1;
                    this.regionIndex = 0;
                } else if (AirRacing.state == 2 && this.menuSelection == 2 && this.menuItems[2].equals("Sound On") && this.volume < 5) {
                    ++this.volume;
                    this.midlet.musicVolume.setLevel(volume * 20);
                    this.midlet.sfxVolume.setLevel(volume * 20);
                }
                break;
            case DOWN:
                if (AirRacing.state == 2) {
                    this.menuSelection = this.menuSelection >= this.menuItems.length - 1 ? 0 : this.menuSelection + 1;
                } else if (AirRacing.state != 21 && AirRacing.state != 20 && AirRacing.state != 23 && AirRacing.state != 240) {
                    if (AirRacing.state == 100) {
                        this.pauseSelection = this.pauseSelection >= this.pauseItems.length - 1 ? 0 : this.pauseSelection + 1;
                    } else if (AirRacing.state == 255) {
                        // Stops at lineCount - 5 so the five-line window never passes the last of
                        // the 10 slots.
                        if (this.scrollOffset < this.lineCount - 5) {
                            ++this.scrollOffset;
                            return;
                        }
                    } else if (AirRacing.state == 99999) {
                        this.regionIndex = this.regionIndex >= this.countries[this.countryIndex].length - 1 ? 0 : this.regionIndex + 1;
                    } else if (AirRacing.state == 7777) {
                        if (this.optionIndex < 2) {
                            ++this.optionIndex;
                            return;
                        }

                        this.optionIndex = 0;
                    } else {
                        if (AirRacing.state != 210 && AirRacing.state != 211 && AirRacing.state != 212 && AirRacing.state != 213 && AirRacing.state != 214 && AirRacing.state != 25) {
                            return;
                        }

                        ++page;
                    }
                } else {
                    this.selection = this.selection >= this.modeItems.length - 1 ? 0 : this.selection + 1;
                }
                break;
            case FIRE:
                // FIRE is ignored in the prompt and form states 7, 10, 11 and 13. State 9 goes to
                // the submit prompt, state 13.
                if (AirRacing.state != 10 && AirRacing.state != 7 && AirRacing.state != 13 && AirRacing.state != 11 && AirRacing.state != 9) {
                    this.handleSelect();
                } else if (AirRacing.state == 9) {
                    AirRacing.state = 13;
                    this.midlet.display.setCurrent(this.midlet.scoreScreen);
                    return;
                }
                break;
            default:
                // Left soft key / '*'
                if (keyCode == -21 || keyCode == KEY_STAR || keyCode == 21 || keyCode == -6) {
                    // On the post-game prompt the left soft key opens the profile screen and marks
                    // that the name form should follow once a country is chosen.
                    if (AirRacing.state == 11) {
                        this.nameEntryPending = true;
                        this.midlet.display.setCurrent(this.midlet.nameForm);
                    } else if (AirRacing.state == 13) {
                        this.nameEntryPending = true;
                        this.midlet.display.setCurrent(this.midlet.profile);
                    }

                    // In other states the left soft key acts like FIRE.
                    if (AirRacing.state != 10 && AirRacing.state != 7 && AirRacing.state != 13 && AirRacing.state != 11) {
                        this.handleSelect();
                    }
                }

                // Right soft key / '#'
                if (keyCode == -22 || keyCode == KEY_POUND || keyCode == 22 || keyCode == -7) {
                    // On the submenus 21, 23, 24 and 25 the right key goes back to the main menu.
                    if (AirRacing.state != 24 && AirRacing.state != 21 && AirRacing.state != 23 && AirRacing.state != 25) {
                        if (AirRacing.state == 101) {
                            this.menuItems[2] = "Sound Off";
                            this.midlet.race.menuItems[2] = "Sound Off";
                            this.midlet.soundOff = 1;
                            AirRacing.state = 1;
                        } else {
                            // Deeper screens step back one level: instructions to 21, table to 23,
                            // global submenu to 24, downloaded list to 240.
                            if (AirRacing.state == 210 || AirRacing.state == 211) {
                                AirRacing.state = 21;
                                return;
                            }

                            if (AirRacing.state == 230) {
                                AirRacing.state = 23;
                                return;
                            }

                            if (AirRacing.state == 240) {
                                AirRacing.state = 24;
                                return;
                            }

                            if (AirRacing.state == 255) {
                                AirRacing.state = 240;
                                return;
                            }

                            // Declining to submit still records the score locally in slot 5 when
                            // it ties or beats any of the top five. With topScores
                            // {900,700,500,300,100}, a total of 250 beats 100 and is stored.
                            if (AirRacing.state == 13) {
                                this.nameEntryPending = false;
                                switch (this.midlet.race.mode) {
                                    case 1:
                                        this.topScores[5] = this.midlet.race.totalScore;
                                        if (this.midlet.race.totalScore >= this.topScores[0] || this.midlet.race.totalScore >= this.topScores[1] || this.midlet.race.totalScore >= this.topScores[2] || this.midlet.race.totalScore >= this.topScores[3] || this.midlet.race.totalScore >= this.topScores[4]) {
                                            this.midlet.scoreScreen.topScores[5] = this.midlet.race.totalScore;
                                            this.midlet.scoreScreen.topNames[5] = this.midlet.profile.playerName;
                                            this.midlet.profile.saveTopScores();
                                        }
                                        break;
                                    // In wager mode lastScore is set and saveGlobalScores runs
                                    // even when the score makes no table.
                                    case 2:
                                        this.globalScores[5] = this.midlet.race.totalScore;
                                        if (this.midlet.race.totalScore >= this.globalScores[0] || this.midlet.race.totalScore >= this.globalScores[1] || this.midlet.race.totalScore >= this.globalScores[2] || this.midlet.race.totalScore >= this.globalScores[3] || this.midlet.race.totalScore >= this.globalScores[4]) {
                                            this.midlet.scoreScreen.globalScores[5] = this.midlet.race.totalScore;
                                            this.midlet.scoreScreen.globalNames[5] = this.midlet.profile.playerName;
                                        }
                                        this.lastScore = this.midlet.race.totalScore;
                                        this.midlet.profile.saveGlobalScores();
                                }

                                AirRacing.state = 2;
                                this.midlet.display.setCurrent(this.midlet.scoreScreen);
                            }
                        }
                    } else {
                        AirRacing.state = 2;
                    }
                }
        }

    }

    /**
     * Carries out the FIRE or left-soft-key action for the current state. On paged text and the
     * downloaded list it returns to the menu. In every case it ends by resetting scrollOffset and
     * page.
     */
    private void handleSelect() {
        if (AirRacing.state != 25 && AirRacing.state != 210 && AirRacing.state != 211 && AirRacing.state != 212 && AirRacing.state != 213 && AirRacing.state != 214 && AirRacing.state != 255) {
            if (AirRacing.state == 101) {
                AirRacing.state = 1;
            } else if (AirRacing.state == 1) {
                // Choosing on the intro moves to 11112, which loads the menu images.
                AirRacing.state = 11112;
            } else if (AirRacing.state == 21) {
                // Instructions entry 0 opens page 210 and entry 1 opens 211. selection is reset
                // for the next list.
                AirRacing.state = 210 + this.selection;
                this.selection = 0;
            } else if (AirRacing.state == 23) {
                AirRacing.state = 230;
            } else if (AirRacing.state == 230) {
                this.selection = 0;
                AirRacing.state = 2;
            } else if (AirRacing.state == 2) {
                if (this.menuSelection > 0) {
                    if (this.menuSelection == 2) {
                        // Switching sound off stops the player before soundOff becomes 1, and both
                        // menus get the same label.
                        if (this.menuItems[2].equals("Sound On")) {
                            this.menuItems[2] = "Sound Off";
                            this.midlet.race.menuItems[2] = "Sound Off";
                            if (this.midlet.soundOff == 0) {
                                try {
                                    this.midlet.player.stop();
                                } catch (Exception ex) {
                                }
                            }

                            this.midlet.soundOff = 1;
                        } else if (this.menuItems[2].equals("Sound Off")) {
                            this.menuItems[2] = "Sound On";
                            this.midlet.race.menuItems[2] = "Sound On";
                            if (this.midlet.soundOff == 0) {
                                try {
                                    this.midlet.player.start();
                                } catch (Exception ex) {
                                }
                            }

                            this.midlet.soundOff = 0;
                        }
                    } else {
                        // Opens the screen for the item, at index + 20: "Instructions" at 1 gives
                        // 21 and "About" at 5 gives 25.
                        AirRacing.state = this.menuSelection + 20;
                    }
                } else {
                    // Item 0 acts by its current label. "Play Again" clears gameOver so state 20
                    // draws the mode list instead of returning to the race.
                    if (this.menuItems[0].equals("Play Again")) {
                        this.gameOver = false;
                        AirRacing.state = 20;
                        this.midlet.display.setCurrent(this.midlet.scoreScreen);
                    }

                    if (this.menuItems[0].equals("Start Game")) {
                        AirRacing.state = 20;
                        this.midlet.display.setCurrent(this.midlet.scoreScreen);
                    }

                    // Resumes the race: state 999, its menu closed and its images reloaded before
                    // it becomes the current display.
                    if (this.menuItems[0].equals("Continue")) {
                        AirRacing.state = 999;
                        this.midlet.race.menuOpen = false;
                        this.midlet.race.loadImages();
                        this.subState = 2;
                        this.midlet.display.setCurrent(this.midlet.race);
                    }
                }
            } else if (AirRacing.state == 20) {
                // Without payment, each start adds one to attempts.used while it is below 7.
                // Starting at 6 reaches 7 and plays, and the next try goes to state 7777 instead.
                if (this.midlet.attempts.paid == 0) {
                    if (this.midlet.attempts.used < 7) {
                        ++this.midlet.attempts.used;
                        this.midlet.attempts.refresh();
                        // Only the state is set here. The following paint of 7778 or 7779 resets
                        // and launches the race.
                        switch (this.selection) {
                            case 0:
                                AirRacing.state = 7778;
                                break;
                            case 1:
                                AirRacing.state = 7779;
                        }
                    } else {
                        AirRacing.state = 7777;
                        this.midlet.display.setCurrent(this.midlet.scoreScreen);
                    }
                } else {
                    switch (this.selection) {
                        case 0:
                            AirRacing.state = 7778;
                            break;
                        case 1:
                            AirRacing.state = 7779;
                    }

                    this.midlet.display.setCurrent(this.midlet.scoreScreen);
                }
            } else if (AirRacing.state == 24) {
                AirRacing.state = 240;
            } else if (AirRacing.state == 240) {
                // The upload runs on a new Thread, so this key event returns without waiting for
                // it.
                try {
                    HighScoreUploader uploader = new HighScoreUploader(this);
                    (new Thread(uploader)).start();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (AirRacing.state == 100) {
                // Pause menu. Each case follows the pauseItems order.
                switch (this.pauseSelection) {
                    case 0:
                        AirRacing.state = 999;
                        this.subState = 2;
                        this.midlet.display.setCurrent(this.midlet.race);
                        break;
                    case 1:
                        this.gameOver = false;
                        AirRacing.state = 20;
                        this.midlet.display.setCurrent(this.midlet.scoreScreen);
                        break;
                    case 2:
                        AirRacing.state = 2;
                        this.midlet.display.setCurrent(this.midlet.scoreScreen);
                        break;
                    case 3:
                        AirRacing.state = 26;
                }
            } else if (AirRacing.state == 910) {
                // State 910 leads to the submit prompt.
                AirRacing.state = 13;
                this.midlet.display.setCurrent(this.midlet.scoreScreen);
            } else if (AirRacing.state == 99999) {
                // Stores the chosen country in the profile, then records the score by mode exactly
                // as the right key does in state 13.
                this.midlet.profile.country = this.countries[this.countryIndex][this.regionIndex];
                switch (this.midlet.race.mode) {
                    case 1:
                        this.topScores[5] = this.midlet.race.totalScore;
                        if (this.midlet.race.totalScore >= this.topScores[0] || this.midlet.race.totalScore >= this.topScores[1] || this.midlet.race.totalScore >= this.topScores[2] || this.midlet.race.totalScore >= this.topScores[3] || this.midlet.race.totalScore >= this.topScores[4]) {
                            this.midlet.scoreScreen.topScores[5] = this.midlet.race.totalScore;
                            this.midlet.scoreScreen.topNames[5] = this.midlet.profile.playerName;
                            this.midlet.profile.saveTopScores();
                        }
                        break;
                    case 2:
                        this.globalScores[5] = this.midlet.race.totalScore;
                        if (this.midlet.race.totalScore >= this.globalScores[0] || this.midlet.race.totalScore >= this.globalScores[1] || this.midlet.race.totalScore >= this.globalScores[2] || this.midlet.race.totalScore >= this.globalScores[3] || this.midlet.race.totalScore >= this.globalScores[4]) {
                            this.midlet.scoreScreen.globalScores[5] = this.midlet.race.totalScore;
                            this.midlet.scoreScreen.globalNames[5] = this.midlet.profile.playerName;
                        }
                        this.lastScore = this.midlet.race.totalScore;
                        this.midlet.profile.saveGlobalScores();
                }

                // When the player asked to submit, the name form is filled with the score and a
                // copy of the name. Its edit range is set to 0, the summary text is appended and
                // the submit command is added.
                if (this.nameEntryPending) {
                    AirRacing.state = 11;
                    NameForm form = this.midlet.nameForm;
                    int score = this.midlet.race.totalScore;
                    String name = this.midlet.profile.playerName;
                    form.scoreValue = score;
                    form.editStart = 0;
                    form.editEnd = 0;
                    form.nameText = new String(name);
                    form.append("Name: " + name + "\nEmail: " + form.midlet.profile.email + "\nCountry: " + form.midlet.profile.country + "\nScore: " + form.scoreValue + "\n");
                    form.addCommand(form.submitCommand);
                    this.midlet.display.setCurrent(this.midlet.nameForm);
                } else {
                    AirRacing.state = 2;
                    this.midlet.display.setCurrent(this.midlet.scoreScreen);
                }
            }
        } else {
            AirRacing.state = 2;
        }

        // Resetting page to 0 makes drawPagedText clamp it to 1, so the next paged screen opens on
        // its first page.
        this.scrollOffset = 0;
        this.page = 0;
    }

    /**
     * Plain black screen with centred "LOADING..." near the bottom, shown while images are
     * swapped.
     */
    private void drawLoading(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, this.midlet.width, this.midlet.height);
        graphics.setColor(255, 255, 255);
        graphics.drawString("LOADING...", this.midlet.width / 2, this.midlet.height - 18, 17);
    }

    public final void drawPagedText(Graphics graphics, String[] lines, int x, int y, int linesPerPage, int lineHeight, int flags) {
        if (lines.length % linesPerPage == 0) {
            this.pageCount = lines.length / linesPerPage;
        } else {
            this.pageCount = lines.length / linesPerPage + 1;
        }

        if (this.page < 1) {
            this.page = 1;
        }

        if (this.page > this.pageCount) {
            this.page = this.pageCount;
        }

        this.midlet.bitmapFont.setFrame(1);

        for (int i = this.page * linesPerPage - linesPerPage; i < this.page * linesPerPage; ++i) {
            this.midlet.bitmapFont.drawString(graphics, lines[i], x, y + (i - this.page * linesPerPage + linesPerPage) * lineHeight, 17);
            // Stop after the last line on a partial page.
            if (i == lines.length - 1) {
                i = 100;
            }
        }

        // Both markers share a point: '}' is anchored at its top and '{' at its bottom. The first
        // page gets '}' only, the last page '{' only, and middle pages both. A single page gets
        // neither.
        if (this.page == 1 && this.pageCount != 1) {
            this.midlet.bitmapFont.drawString(graphics, "}", this.midlet.width / 2, this.midlet.height - 12, 17);
        } else if (this.page == this.pageCount && this.pageCount != 1) {
            this.midlet.bitmapFont.drawString(graphics, "{", this.midlet.width / 2, this.midlet.height - 12, 33);
        } else if (this.pageCount > 1) {
            this.midlet.bitmapFont.drawString(graphics, "}", this.midlet.width / 2, this.midlet.height - 12, 17);
            this.midlet.bitmapFont.drawString(graphics, "{", this.midlet.width / 2, this.midlet.height - 12, 33);
        }

    }

    /**
     * Expects name0@score0/name1*score1~name2^score2(name3)score3!name4#score4%name5&score5,
     * optionally followed by $ and extra text. Each field is cut at the first occurrence of its
     * delimiters, so "Ann@50/..." gives "Ann" and 50. A name containing a delimiter shifts the
     * cuts. Any exception is printed and leaves the fields already set.
     */
    final void parseTopScores(String data) {
        try {
            this.topNames[0] = data.substring(0, data.indexOf('@'));
            this.topScores[0] = Integer.parseInt(data.substring(data.indexOf('@') + 1, data.indexOf('/')));
            this.topNames[1] = data.substring(data.indexOf('/') + 1, data.indexOf('*'));
            this.topScores[1] = Integer.parseInt(data.substring(data.indexOf('*') + 1, data.indexOf('~')));
            this.topNames[2] = data.substring(data.indexOf('~') + 1, data.indexOf('^'));
            this.topScores[2] = Integer.parseInt(data.substring(data.indexOf('^') + 1, data.indexOf('(')));
            this.topNames[3] = data.substring(data.indexOf('(') + 1, data.indexOf(')'));
            this.topScores[3] = Integer.parseInt(data.substring(data.indexOf(')') + 1, data.indexOf('!')));
            this.topNames[4] = data.substring(data.indexOf('!') + 1, data.indexOf('#'));
            this.topScores[4] = Integer.parseInt(data.substring(data.indexOf('#') + 1, data.indexOf('%')));
            this.topNames[5] = data.substring(data.indexOf('%') + 1, data.indexOf('&'));
            // With a '$' present, score 5 ends at it. Without one, score 5 runs to the end of the
            // string.
            if (data.indexOf("$") != -1) {
                this.topScores[5] = Integer.parseInt(data.substring(data.indexOf('&') + 1, data.indexOf('$')));
                this.midlet.extraInfo = data.substring(data.indexOf('$') + 1, data.length());
            } else {
                this.topScores[5] = Integer.parseInt(data.substring(data.indexOf('&') + 1, data.length()));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Same format as parseTopScores, filling the global arrays. It also reads lastScore from
     * between '[' and ']'.
     */
    final void parseGlobalScores(String data) {
        try {
            this.globalNames[0] = data.substring(0, data.indexOf('@'));
            this.globalScores[0] = Integer.parseInt(data.substring(data.indexOf('@') + 1, data.indexOf('/')));
            this.globalNames[1] = data.substring(data.indexOf('/') + 1, data.indexOf('*'));
            this.globalScores[1] = Integer.parseInt(data.substring(data.indexOf('*') + 1, data.indexOf('~')));
            this.globalNames[2] = data.substring(data.indexOf('~') + 1, data.indexOf('^'));
            this.globalScores[2] = Integer.parseInt(data.substring(data.indexOf('^') + 1, data.indexOf('(')));
            this.globalNames[3] = data.substring(data.indexOf('(') + 1, data.indexOf(')'));
            this.globalScores[3] = Integer.parseInt(data.substring(data.indexOf(')') + 1, data.indexOf('!')));
            this.globalNames[4] = data.substring(data.indexOf('!') + 1, data.indexOf('#'));
            this.globalScores[4] = Integer.parseInt(data.substring(data.indexOf('#') + 1, data.indexOf('%')));
            this.globalNames[5] = data.substring(data.indexOf('%') + 1, data.indexOf('&'));
            if (data.indexOf("$") != -1) {
                this.globalScores[5] = Integer.parseInt(data.substring(data.indexOf('&') + 1, data.indexOf('$')));
                this.midlet.extraInfo = data.substring(data.indexOf('$') + 1, data.length());
            } else {
                this.globalScores[5] = Integer.parseInt(data.substring(data.indexOf('&') + 1, data.length()));
            }

            // A missing ']' throws, which is caught, leaving lastScore unchanged and the earlier
            // fields filled.
            this.lastScore = Integer.parseInt(data.substring(data.indexOf('[') + 1, data.indexOf(']')));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Static accessors give code outside the class access to the private scoreData, for storing
     * and reading.
     */
    static String setScoreData(ScoreScreen screen, String data) {
        screen.scoreData = data;
        return data;
    }

    static String getScoreData(ScoreScreen screen) {
        return screen.scoreData;
    }

    // Splits the "~~"-separated score data into lines and shows them once the list is full.
    static void parseScoreLines(ScoreScreen screen) {
        try {
            // The list always has 10 slots, whatever the data holds.
            screen.lineCount = 10;
            screen.scoreLines = new String[screen.lineCount];
            int index = 0;

            // Each pass copies the text before the first "~~" and then drops it together with the
            // separator. Text after the final "~~" stays in scoreData and is not stored.
            while (screen.scoreData.indexOf("~~") != -1) {
                screen.scoreLines[index] = screen.scoreData.substring(0, screen.scoreData.indexOf("~~"));
                screen.scoreData = screen.scoreData.substring(screen.scoreData.indexOf("~~") + 2);
                // index stops at 9. When it gets there the list screen, state 255, is shown, and
                // every later segment overwrites slot 9.
                if (index < screen.lineCount - 1) {
                    ++index;
                    if (index == screen.lineCount - 1) {
                        AirRacing.state = 255;
                        screen.midlet.display.setCurrent(screen.midlet.scoreScreen);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
