/*
 * Runs both race modes of the game on one MIDP canvas. In the first mode the player steers a plane
 * down a vertically scrolling course of pylon gates and back against a qualifying time. In the
 * second, six computer racers fly a horizontal race whose speeds are weighted by odds the player
 * has bet on. The integer field state picks which screen paint draws, and the four-digit states
 * swap the loaded images before moving on to the next screen. paint both draws and advances the
 * simulation by one step per call, while keyPressed and keyReleased only change flags and states
 * that the next paint reads. resetRace must run before each race, and racer win and second-place
 * tallies travel through a delimited string that keyPressed builds and loadSave parses back.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every screen size, font, sound player, clock and score-screen reference used here comes from the
 * AirRacing midlet passed to the constructor, so this canvas only works while that midlet's fields
 * are set up.
 */
final class RaceCanvas extends Canvas {

    /**
     * Back-reference to the owning midlet; paint and the key handlers hand control to its score
     * screen by setting AirRacing.state and calling display.setCurrent.
     */
    private AirRacing app;
    /**
     * Copied from the midlet once in the constructor, so a later change to the midlet's width or
     * height is not seen here, while isOnScreen reads app.width and app.height live.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Points earned by the last time-trial run, set in race stage 5 or by FIRE in that stage, and
     * cleared by resetRace so a disqualified run shows zero on the scorecard.
     */
    private int levelScore;
    /**
     * In the time trial this sums level scores over rounds; on the betting screens the same field
     * is the cash balance that stakes are taken from and returns are paid into.
     */
    int totalScore;

    /**
     * Frame counter that wraps to 0 after 10000; the race clock, overlay animation, countdown,
     * speed re-rolls and flame flicker all take their rhythm from its remainders.
     */
    private int frameTimer;
    /**
     * Counts painted frames up to 1000 and wraps, so app.clock.ticks goes up once every ten frames
     * that are neither paused nor showing the menu.
     */
    private int paintTick;

    /**
     * Round shown on the round card; it goes up by one each time the player qualifies on the
     * scorecard.
     */
    int roundNumber;
    /**
     * Screen selector read by paint and the key handlers; 2011, 2210 and 2220 each last a single
     * frame and always move on to another state.
     */
    int state;
    /**
     * In the time trial it counts seconds (one per ten frames) plus four per missed gate; during
     * the betting countdown it indexes the start images 0 to 3 instead.
     */
    private int raceTime;
    /**
     * Picks the race kind inside state 0: 1 draws the pylon course, 2 draws the betting race. It
     * also picks what state 22 sets up.
     */
    int mode;
    /**
     * Stage within a race. In mode 1: -1 instructions, 0 round card, 1 lead-in, 2 outbound leg, 3
     * turning loop, 4 return leg, 5 finish. In mode 2: -1 start, 0 countdown, 1 race, 2 photo
     * finish, 3 ranking, 4 result.
     */
    private int raceStage;
    /**
     * Highlighted row of the in-race menu; it wraps in both directions and is reset to 0 whenever
     * the menu opens.
     */
    private int menuIndex;

    /**
     * Set by the right soft key in state 0; while true paint draws only the PAUSED bar, so the
     * simulation freezes.
     */
    boolean paused;
    /**
     * While true paint draws only the popup menu and the arrow keys move menuIndex instead of
     * acting on the race.
     */
    boolean menuOpen;

    /**
     * Loaded with the course art, but unloadImages leaves this reference as it is.
     */
    private Image goImage;

    /**
     * Several fields hold different pictures depending on what was loaded last: background1 is the
     * course strip, the betting ground strip or the menu background, and timeDigits holds eleven
     * clock digits in mode 1 but four countdown images in mode 2.
     */
    Image background1, background2, background3, background4, background5, background6, background7, background8,
			checkpoint1, checkpoint2, checkpoint4, startImage, planeBlueFrames[], planeDown,
			planeDownLeft[], planeDownRight[], planeUp, planeUpLeft[], planeUpRight[], startBanner,
			betMarker, racers[], smokeFrames[], fireFrames[], shadowDown, shadowUp, cloud, panel, qualifyDigits[],
			timeDigits[], sky, cloud1, cloud2, cloud3, lights[], modeIcons[], overlayFrames[];
    /**
     * Portraits for the pilot-history popup, loaded in state 22 for mode 2; unloadImages does not
     * clear this field.
     */
    private Image pilotPortraits[];

    /**
     * Horizontal course scroll in pixels; movePlaneLeft and movePlaneRight keep it between
     * screenWidth/2 minus background1's width and background1's width minus screenWidth/2.
     */
    private int scrollX;
    /**
     * Vertical course scroll; the outbound leg raises it up to courseHeight*4 - screenHeight and
     * the return leg lowers it back toward 0.
     */
    private int scrollY;
    /**
     * Plane shown on the choose-racer screen; it advances and wraps from 5 to 0 at the end of each
     * slide.
     */
    private int selectedRacer;
    /**
     * Plane position on screen; drawn with HCENTER|TOP, so planeX is the plane's centre and planeY
     * its top edge.
     */
    private int planeX;
    private int planeY;
    /**
     * Vertical pixels per frame: 4 when cruising, doubled by FIRE during legs 2 and 4, and set
     * back to 4 when FIRE is released.
     */
    private int planeStep;
    /**
     * Pose code read by paint: 2 and 8 fly straight up or down, 24/26 and 84/86 are one-frame
     * banked poses, 244/266/844/866 drift sideways each frame, and 100 plays the turning loop.
     */
    private int planeState;
    /**
     * 1 while a left or right key is held during a leg; the banked poses read it to choose between
     * drifting sideways and straightening out.
     */
    private int inputFlag;
    /**
     * Sideways step in pixels per frame used by movePlaneLeft and movePlaneRight; resetRace sets
     * it to 3.
     */
    private int planeSpeed;
    /**
     * Frame of the turning loop, 0 to 7, which indexes planeBlueFrames in pose 100.
     */
    private int frameCounter;
    /**
     * Screen row where the lead-in stops and the return leg ends.
     */
    private int finishLineY = 50;
    /**
     * Target time in seconds; the scorecard checks raceTime against it and each qualification
     * lowers it by 5.
     */
    int qualifyTime;
    /**
     * Height of one pass through the four background strip pairs; the course is four of these,
     * 2704 pixels in total.
     */
    private int courseHeight = 676;
    /**
     * Horizontal length of the betting course, used for the finish line, the photo-finish posts
     * and the minimap scale.
     */
    private int courseLength = 2500;
    /**
     * Horizontal repeat distance of the three-part scenery group on the betting course.
     */
    private int layerSpacing = 195;

    /**
     * Current frame of the five-frame overlay animation, cycling 0 to 4.
     */
    private int overlayIndex;
    /**
     * Extra vertical draw offset while boosting: +3 on the outbound leg, -3 on the return, 0 when
     * cruising; the exhaust code also reads it to choose smoke or flames.
     */
    private int planeOffsetY;
    /**
     * 0 or 1; with the boost off it separates the smoke trail from a flame cool-down, and with the
     * boost on it separates the flame ramp-up from a steady flicker.
     */
    private int exhaustState;
    /**
     * Flame frame step from 0 to 4, counted up while the boost starts and down after it ends.
     */
    private int exhaustIndex;
    /**
     * Frame of the smoke puff right behind the plane, cycling 0 to 5; the betting racers reuse it
     * for the same purpose.
     */
    private int smokeIndex;

    /**
     * Rerolled to 0-9 each frame of legs 2 to 4, these two digits fill the sub-second places of
     * the clock and scorecard so the readout looks finer than the whole-second raceTime.
     */
    private int randomTenths;
    private int randomHundredths;
    /**
     * Slide phase of the choose-racer screen: 0 idle, 1 to 4 one quarter-screen step each;
     * selection only starts a race while it is 0.
     */
    private int selectionState;
    /**
     * Gates missed in this run; each one has already added 4 seconds to raceTime, and the
     * scorecard shows the penalty separately as gateMissCount*4.
     */
    private int gateMissCount;
    /**
     * Which indicator light is lit: 1 after passing a gate, -1 after missing one, 0 for none;
     * signalTimer clears it after about 16 timed frames.
     */
    private int signalMode;
    private int signalTimer;

    /**
     * 0 shows the betting-screen introduction text until FIRE is pressed, which sets it to 1 and
     * enables the table controls; state 22 resets it to 0 only when a fresh 500 balance is given.
     */
    private int betMode;

    /**
     * Gate centres in course coordinates, paired by index with pylonY; there are 25 gates and
     * pylonY grows with the index, so the outbound leg meets them in array order.
     */
    private int pylonX[] = {
			92, 72, 158, 158, 100, 130, 122, 96, 78, 155, 130, 85, 115, 122, 85, 85, 158, 130, 85, 120, 122, 82,
			150, 138, 93
	};
    private int pylonY[] = {
			130, 205, 306, 384, 510, 615, 720, 810, 895, 988, 1105, 1200, 1300, 1400, 1500, 1585, 1668, 1780, 1880,
			1955, 2076, 2207, 2335, 2450, 2600
	};
    /**
     * Half the gap between a gate's two pylons, rerolled by resetRace to 50-60 for each gate, so
     * gate widths vary from race to race.
     */
    private int pylonOffsets[] = {
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};
    /**
     * Fifty pass records: index j for gate j on the outbound leg and 49-j for the same gate on the
     * return. 0 is pending, 1 passed, -1 missed, so each gate is judged once per direction.
     */
    private int gateStates[] = {
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};

    /**
     * The text of entry 2 doubles as the sound flag: the handlers compare it against "Sound On"
     * and "Sound Off" and swap it, so changing those strings breaks the toggle.
     */
    String menuItems[] = {
			"Continue", "New Game", "Sound On", "Main Menu", "Exit"
	};
    /**
     * Second-place and win tallies per racer, written into the save string in keyPressed and read
     * back by loadSave.
     */
    private int secondCounts[] = {
			0, 0, 0, 0, 0, 0
	};
    private int winCounts[] = {
			0, 0, 0, 0, 0, 0
	};
    /**
     * Cloud positions in course coordinates; cloudX drifts right during the race and wraps to the
     * left edge, cloudStartX restores it in state 2210, and the cloud2 pair is rebuilt there each
     * round.
     */
    private int cloudX[] = {
			60, 203, 24, 90, 20, 80, 16, 66, 132, 24, 86, 24, 108, 72, 36, 120
	};
    private int cloud2X[] = {
			60, 203, 24, 90, 20, 80, 16, 66, 132, 24, 86, 24, 108, 72, 36, 120
	};
    private int cloudY[] = {
			120, 151, 288, 492, 695, 727, 900, 950, 1130, 1325, 1548, 1872, 2142, 2178, 2394, 2570
	};
    private int cloud2Y[] = {
			120, 151, 288, 492, 695, 727, 900, 950, 1130, 1325, 1548, 1872, 2142, 2178, 2394, 2570
	};
    private int cloudStartX[] = {
			60, 203, 24, 90, 20, 80, 16, 66, 132, 24, 86, 24, 108, 72, 36, 120
	};
    private String racerNames[] = {
			"John Smith", "Calum McAir", "Ivan Ivanov", "Chuck O'Hare", "Adam Ansel", "Baron Rich"
	};
    /**
     * Starts as a copy of the names, but generateOdds overwrites every entry with a fraction
     * string such as "7/2" before the betting table is first drawn.
     */
    private String odds[] = {
			"John Smith", "Calum McAir", "Ivan Ivanov", "Chuck O'Hare", "Adam Ansel", "Baron Rich"
	};
    /**
     * One label row per plane, paired entry by entry with the same row of planeSpecs, and shown on
     * the choose-racer screen for selectedRacer.
     */
    private String planeSpecLabels[][] = {
			{
					"Plane 1:", "Length:", "Wing Span:", "Weight:", "Power:", "Top Speed:", "Roll Rate:"
			}, {
					"Plane 2:", "Length:", "Wing Span:", "Weight:", "Power:", "Top Speed:", "Roll Rate:"
			}, {
					"Plane 3:", "Length:", "Wing Span:", "Weight:", "Power:", "Top Speed:", "Roll Rate:"
			}, {
					"Plane 4:", "Length:", "Wing Span:", "Weight:", "Power:", "Top Speed:", "Roll Rate:"
			}, {
					"Plane 5:", "Length:", "Wing Span:", "Weight:", "Power:", "Top Speed:", "Roll Rate:"
			}, {
					"Plane 6:", "Length:", "Wing Span:", "Weight:", "Power:", "Top Speed:", "Roll Rate:"
			}
	};
    private String planeSpecs[][] = {
			{
					"Sopwith Camel", "6.70 m", "7.00 m", "700 kg", "110 HP", "189 km/h", "360 degrees/second"
			}, {
					"Bristol Bull", "7.62 m", "10.34 m", "998 kg", "344 HP", "260 km/h", "320 degrees/second"
			}, {
					"Polikarpov PO2", "8.17 m", "11.40 m", "635 kg", "115 HP", "156 km/h", "300 degrees/second"
			}, {
					"Tiger Moth", "6.40 m", "7.08 m", "620 kg", "145 HP", "182 km/h", "335 degrees/second"
			}, {
					"Hawker Hart", "8.95 m", "11.35 m", "1345 kg", "324 HP", "296 km/h", "260 degrees/second"
			}, {
					"Fokker DR1", "6.05 m", "11.60 m", "454 kg", "200 HP", "253 km/h", "380 degrees/second"
			}
	};
    /**
     * Snapshot of racerX taken when the race ends; sortRanking reorders it together with
     * rankingOrder, so entry i is the x of the racer ranked i.
     */
    private int racerScreenX[] = {
			0, 0, 0, 0, 0, 0
	};
    /**
     * Left edge of each racer on screen (racers are drawn VCENTER|LEFT); updateRacers moves it
     * forward until the leader reaches mid-screen.
     */
    private int racerX[] = {
			0, 0, 0, 0, 0, 0
	};
    /**
     * Lane centre of each racer, 30 pixels apart; the minimap rows and the odds table use the same
     * racer order.
     */
    private int racerY[] = {
			20, 50, 80, 110, 140, 170
	};
    /**
     * Vertical wobble per racer, kept within ±3 during the countdown and ±5 during the race.
     */
    private int racerBounce[] = {
			0, 0, 0, 0, 0, 0
	};
    /**
     * Wobble direction per racer: 1 moves down, 2 moves up, 0 holds; rerolled every frame of the
     * countdown and every 15 frames in the race.
     */
    private int racerBounceDir[] = {
			0, 0, 0, 0, 0, 0
	};
    /**
     * Each racer's odds as numerator over denominator; rollRacerStats and updateRacers give a
     * racer its fast speed with probability denominator/numerator, so shorter odds mean a faster
     * racer.
     */
    private int oddsNumerators[] = {
			0, 0, 0, 0, 0, 0
	};
    private int oddsDenominators[] = {
			0, 0, 0, 0, 0, 0
	};
    /**
     * Cash staked per racer in steps of 10; the amount is taken from totalScore when it is staked,
     * not when the race runs.
     */
    private int stakes[] = {
			0, 0, 0, 0, 0, 0
	};
    /**
     * Payout per racer if it wins, stake included; FIRE works it out when the stake editing for
     * that racer ends.
     */
    private int returns[] = {
			0, 0, 0, 0, 0, 0
	};
    /**
     * Minimap x of each racer, scaled from racerX by screenWidth/courseLength.
     */
    private int minimapX[] = {
			0, 0, 0, 0, 0, 0
	};
    /**
     * Pixels per frame for each racer: 2 to 4 at the start, and the re-rolls in updateRacers can
     * lift it to 5.
     */
    private int racerSpeed[] = {
			0, 0, 0, 0, 0, 0
	};
    private int randomRolls[] = {
			0, 0, 0, 0, 0, 0
	};
    private int randomChoices[] = {
			0, 0, 0, 0, 0, 0
	};
    /**
     * Speed each racer had before the last re-roll; speedDeltas keeps the absolute change, which
     * updateRacers uses to move racers once the leader passes mid-screen.
     */
    private int previousSpeeds[] = {
			0, 0, 0, 0, 0, 0
	};
    private int speedDeltas[] = {
			0, 0, 0, 0, 0, 0
	};
    private int unusedSlots[] = {
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};
    private int unusedOffsets[] = {
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};
    /**
     * Smoke frame index for each puff of a trail; resetRace seeds them 0-5 then 0-5 again so
     * neighbouring puffs are out of phase.
     */
    private int exhaustFrames[] = {
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};
    /**
     * Racer indices by finishing place; it starts as 0-5 and sortRanking reorders it by
     * racerScreenX, so entry 0 is the winner.
     */
    private int rankingOrder[] = {
			0, 1, 2, 3, 4, 5
	};
    /**
     * Horizontal scroll of the betting scenery; it falls by 3 per countdown frame and 8 per race
     * frame, and the finish line position is tied to it.
     */
    private int offsetX;
    private int trackOffset;
    /**
     * Horizontal shift of the betting sky clouds, falling by 1 per countdown frame and 3 per race
     * frame.
     */
    private int cloudOffset;
    private int randomA;
    private int randomB;
    private int randomOddsA;
    private int randomOddsB;
    private int randomOddsC;
    private int randomOddsD;
    private int randomOddsE;
    /**
     * Hint banner animation: bannerPhase 1 rises and holds, 0 sinks, bannerY is its top row and
     * bannerTimer counts the hold.
     */
    private int bannerPhase;
    private int bannerY;
    private int bannerTimer;
    /**
     * resetRace sets it to 1, which is the only value updateRacers moves racers for.
     */
    private int raceMode;
    /**
     * x of the leading racer, rebuilt every race frame; mid-screen is where updateRacers stops
     * moving racers forward.
     */
    private int maxPlaneX;
    /**
     * Downward shift of the whole scene on the photo-finish screen, which leaves room for its
     * title bar.
     */
    private int horizonOffset = 28;
    private int betClickCounter;
    /**
     * Bob of the photo-finish posts, stepping 0 to 3 and back, with bounceDirection giving the
     * current direction.
     */
    private int bounceOffset;
    private int bounceDirection;
    /**
     * Marquee offset of each name in the betting table; only the selected row's value advances,
     * and every arrow, FIRE or 0 press resets them all.
     */
    private int nameScrollOffsets[] = {
			0, 0, 0, 0, 0, 0
	};
    /**
     * Row selected in the betting table, 0-5 with wrap-around; stake edits and the pilot-history
     * popup apply to this racer.
     */
    private int selectedRacerIndex;
    private int totalStake;
    private int maxReturn;
    /**
     * Phase of betting stage 1: 0 racing, 1 snapshot of positions, 2 sorting into ranking order.
     */
    private int raceSubState;
    /**
     * Non-zero shows the minimum-bet dialog, which blocks the arrow keys and is closed by FIRE or
     * by the right soft key.
     */
    private int minBetFlag;
    /**
     * Non-zero shows the affirm-bet dialog, opened by the right soft key while a stake is being
     * edited.
     */
    private int affirmFlag;
    private int racerInfoFlag;
    /**
     * Set to 1 by resetRace so the hint banner runs on the betting table.
     */
    private int bannerShow;

    /**
     * Races run, saved after the last separator of the save string and shown in the pilot-history
     * popup.
     */
    private int raceCount;

    private String bannerLine1;
    private String bannerLine2;
    /**
     * Stats string built at the end of a betting race, passed to SaveData.save and printed after
     * reloading.
     */
    private String saveString;

    private Random random;

    /**
     * Reused for two tests: a gate hit on the pylon course and a racer reaching the finish on the
     * betting course.
     */
    private boolean gateHit;
    /**
     * Separates browsing rows (false) from editing the selected racer's stake (true); FIRE
     * switches between them.
     */
    private boolean betConfirmed;
    /**
     * Set when the banner's hold ends; together with bannerPhase 0 it lets drawBanner sink the
     * banner.
     */
    private boolean bannerDone;

    /**
     * Scratch values for the single swap pass in sortRanking; sortSwaps tells it whether the order
     * changed.
     */
    private int sortTemp;
    private int sortSwaps;
    private int sortTempIndex;

    /**
     * Only sets up the banner text and random source and copies the midlet and its screen size; no
     * images are loaded here, so loadImages or a swap state must run before the first race frame.
     */
    public RaceCanvas(AirRacing midlet) {
        bannerLine1 = "Select and press 0";
        bannerLine2 = "to see Pilot history";
        random = new Random();
        app = midlet;
        screenWidth = midlet.width;
        screenHeight = midlet.height;
    }

    /**
     * Releases the score screen's images, then loads the race art for the current mode, but only
     * when state is 0. Other states load their own images in paint. Every load shares one try
     * block, so a missing file stops the rest of the loading and the error is only printed.
     */
    public final void loadImages() {
        app.scoreScreen.releaseImages();
        try {
            // Overlay frames are loaded for both modes because both race screens draw them.
            if (state == 0) {
                overlayFrames = new Image[5];
                for (int i = 0; i < overlayFrames.length; i++) {
                    overlayFrames[i] = Image.createImage("/c" + i + ".png");
                }

                switch (mode) {
                    case 1:
                        background1 = Image.createImage("/bg1.png");
                        goImage = Image.createImage("/go.png");
                        background2 = Image.createImage("/bg2.png");
                        background3 = Image.createImage("/bg3.png");
                        background4 = Image.createImage("/bg4.png");
                        background5 = Image.createImage("/bg5.png");
                        background6 = Image.createImage("/bg6.png");
                        background7 = Image.createImage("/bg7.png");
                        background8 = Image.createImage("/bg8.png");
                        checkpoint1 = Image.createImage("/checkpoint1.png");
                        checkpoint2 = Image.createImage("/checkpoint2.png");
                        checkpoint4 = Image.createImage("/checkpoint4.png");
                        startBanner = Image.createImage("/start3.png");
                        startImage = Image.createImage("/start.png");
                        shadowDown = Image.createImage("/shadowd.png");
                        shadowUp = Image.createImage("/shadowu.png");
                        cloud = Image.createImage("/cloud.png");
                        panel = Image.createImage("/panel1.png");
                        // Eleven digit images per clock: 0-9 and index 10, which drawRaceTimer and
                        // drawTargetTime use as the separator.
                        qualifyDigits = new Image[11];
                        timeDigits = new Image[11];
                        for (int i = 0; i < qualifyDigits.length; i++) {
                            qualifyDigits[i] = Image.createImage("/q" + i + ".png");
                            timeDigits[i] = Image.createImage("/t" + i + ".png");
                        }

                        planeBlueFrames = new Image[8];
                        for (int i = 0; i < planeBlueFrames.length; i++) {
                            planeBlueFrames[i] = Image.createImage("/0planeb" + (i + 1) + ".png");
                        }

                        lights = new Image[3];
                        for (int i = 0; i < lights.length; i++) {
                            lights[i] = Image.createImage("/light" + i + ".png");
                        }

                        planeDown = Image.createImage("/0planed.png");
                        planeUp = Image.createImage("/0planeu.png");
                        planeDownLeft = new Image[2];
                        planeDownRight = new Image[2];
                        planeUpLeft = new Image[2];
                        planeUpRight = new Image[2];
                        fireFrames = new Image[10];
                        smokeFrames = new Image[6];
                        for (int i = 0; i < fireFrames.length; i++) {
                            fireFrames[i] = Image.createImage("/fire" + i + ".png");
                        }

                        for (int i = 0; i < smokeFrames.length; i++) {
                            smokeFrames[i] = Image.createImage("/smoke" + i + ".png");
                        }

                        for (int i = 0; i < planeDownLeft.length; i++) {
                            planeDownLeft[i] = Image.createImage("/0planedl" + (i + 1) + ".png");
                            planeDownRight[i] = Image.createImage("/0planedr" + (i + 1) + ".png");
                            planeUpLeft[i] = Image.createImage("/0planeul" + (i + 1) + ".png");
                            planeUpRight[i] = Image.createImage("/0planeur" + (i + 1) + ".png");
                        }

                        break;

                    // In the betting mode timeDigits holds the four countdown images, and
                    // checkpoint1 holds the photo-finish post.
                    case 2:
                        racers = new Image[6];
                        timeDigits = new Image[4];
                        for (int i = 0; i < racers.length; i++) {
                            racers[i] = Image.createImage("/p" + (i + 1) + "0.png");
                        }

                        for (int i = 0; i < timeDigits.length; i++) {
                            timeDigits[i] = Image.createImage("/start" + i + ".png");
                        }

                        smokeFrames = new Image[6];
                        for (int i = 0; i < smokeFrames.length; i++) {
                            smokeFrames[i] = Image.createImage("/smoke" + i + ".png");
                        }

                        background1 = Image.createImage("/bbg1.png");
                        background3 = Image.createImage("/bbg3.png");
                        background4 = Image.createImage("/bbg4.png");
                        background5 = Image.createImage("/bbg5.png");
                        startImage = Image.createImage("/start.png");
                        betMarker = Image.createImage("/arl.png");
                        sky = Image.createImage("/sky.png");
                        panel = Image.createImage("/panel2.png");
                        cloud1 = Image.createImage("/cloud1.png");
                        cloud2 = Image.createImage("/cloud2.png");
                        cloud3 = Image.createImage("/cloud3.png");
                        checkpoint1 = Image.createImage("/checkpoint3.png");
                        modeIcons = new Image[2];
                        for (int i = 0; i < modeIcons.length; i++) {
                            modeIcons[i] = Image.createImage("/imgmode" + i + ".png");
                        }

                        break;
                }
                
            }
        } catch (Exception exception) {
            System.out.println("Error in image loading" + exception);
        }

        // Cleared even if loading failed, so showing the canvas always ends a pause.
        paused = false;
        
    }

    /**
     * Drops the image references and asks for a collection so the next screen's art fits in
     * memory; callers reload what their next state draws right after.
     */
    private void unloadImages() {
        try {
            background1 = null;
            background2 = null;
            overlayFrames = null;
            background3 = null;
            background4 = null;
            background5 = null;
            background6 = null;
            background7 = null;
            background8 = null;
            startBanner = null;
            checkpoint1 = null;
            checkpoint2 = null;
            checkpoint4 = null;
            startImage = null;
            planeBlueFrames = null;
            planeDown = null;
            planeDownLeft = null;
            planeDownRight = null;
            planeUp = null;
            planeUpLeft = null;
            planeUpRight = null;
            betMarker = null;
            racers = null;
            smokeFrames = null;
            fireFrames = null;
            shadowDown = null;
            shadowUp = null;
            cloud = null;
            panel = null;
            qualifyDigits = null;
            timeDigits = null;
            sky = null;
            cloud1 = null;
            cloud2 = null;
            cloud3 = null;
            lights = null;
            modeIcons = null;
            System.gc();
        } catch (Exception exception) {
            System.out.println("Error in image loading" + exception);
        }
        
    }

    /**
     * Called by the platform each time the canvas becomes visible, so the current mode's art is
     * reloaded on every return to this screen.
     */
    public final void showNotify() {
        loadImages();
    }

    // Checks whether the plane passes between the two pylons of a gate.
    private static boolean collides(Image plane, Image gate, int x, int y, int gateX, int gateY, int gateHalfWidth) {
        // Returns true when a 5-pixel-wide strip centred on the plane's x overlaps the span from
        // gateX to gateX + 2*gateHalfWidth horizontally and the plane and gate boxes overlap
        // vertically. Example: x 120, gateX 70, half-width 51: x becomes 118, 122 >= 70 and 118 <=
        // 172, so only the vertical test decides.
        int planeHeight = plane.getHeight();
        int gateWidth = gateHalfWidth << 1;
        int gateHeight = gate.getHeight();
        x -= 2;
        if (x + 4 >= gateX && x <= gateX + gateWidth && gateY + gateHeight >= y && y + planeHeight >= gateY) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Tests whether an image box at x,y overlaps a window one screen wide starting at lineX,
     * vertically from 0 to the screen height. With lineX set to the finish line it becomes true
     * once a racer's right edge reaches that line.
     */
    private boolean isOnScreen(Image image, int x, int y, int lineX, int lineY) {
        int width = image.getWidth();
        int height = image.getHeight();
        int viewWidth = app.width;
        int viewHeight = app.height;
        if (x + width >= lineX && x <= lineX + viewWidth && viewHeight + 0 >= y && y + height >= 0) {
            return true;
        } else {
            return false;
        }
    }

    public final void paint(Graphics graphics)
    {
    	// The text renderer draws through this graphics object, so it is set again on every paint
    	// before any text call.
    	app.textRenderer.graphics = graphics;
        if(!paused && !menuOpen)
        {
            if(paintTick < 1000)
                paintTick++;
            else
                paintTick = 0;
            if(paintTick % 10 == 0)
                app.clock.ticks++;
            // The whole 240x320 area is cleared each frame because every state redraws its full
            // scene.
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, 240, 320);
            // 0: race, 1: scorecard, 22: menu setup, 221: racer choice, 222: betting table,
            // 2011/2210/2220: image swaps before the next screen
            switch(state)
            {
            // Music is restarted every race frame while sound is on; the menu, pause and scorecard
            // paths stop it.
            case 0:
                if(app.soundOff == 0)
                    try{
                        app.player.start();
                    }catch(Exception e){}

                switch(mode)
                {
                case 1:
                    // The course is the same strip stack repeated four times, each courseHeight
                    // tall. Within a repeat, pairs 1/2, 3/4, 5/6 and 7/8 sit one under another and
                    // meet at screenWidth/2 - scrollX (left half TOP|RIGHT, right half TOP|LEFT).
                    // A pair is drawn only if its top is within one screen height of the view.
                    for(int k = 0; k < 4; k++)
                    {
                        if(0 - scrollY + k * courseHeight > -screenHeight && 0 - scrollY + k * courseHeight < screenHeight)
                        {
                            graphics.drawImage(background1, screenWidth / 2 - scrollX, 0 - scrollY + k * courseHeight, 24);
                            graphics.drawImage(background2, screenWidth / 2 - scrollX, 0 - scrollY + k * courseHeight, 20);
                        }
                        if(background1.getHeight() - scrollY + k * courseHeight > -screenHeight && background1.getHeight() - scrollY + k * courseHeight < screenHeight)
                        {
                            graphics.drawImage(background3, screenWidth / 2 - scrollX, background1.getHeight() - scrollY + k * courseHeight, 24);
                            graphics.drawImage(background4, screenWidth / 2 - scrollX, background1.getHeight() - scrollY + k * courseHeight, 20);
                        }
                        if(background1.getHeight() + background3.getHeight() - scrollY + k * courseHeight > -screenHeight && background1.getHeight() + background3.getHeight() - scrollY + k * courseHeight < screenHeight)
                        {
                            graphics.drawImage(background5, screenWidth / 2 - scrollX, background1.getHeight() + background3.getHeight() - scrollY + k * courseHeight, 24);
                            graphics.drawImage(background6, screenWidth / 2 - scrollX, background1.getHeight() + background3.getHeight() - scrollY + k * courseHeight, 20);
                        }
                        if(background1.getHeight() + background3.getHeight() + background5.getHeight() - scrollY + k * courseHeight > -screenHeight && background1.getHeight() + background3.getHeight() + background5.getHeight() - scrollY + k * courseHeight < screenHeight)
                        {
                            graphics.drawImage(background7, screenWidth / 2 - scrollX, background1.getHeight() + background3.getHeight() + background5.getHeight() - scrollY + k * courseHeight, 24);
                            graphics.drawImage(background8, screenWidth / 2 - scrollX, background1.getHeight() + background3.getHeight() + background5.getHeight() - scrollY + k * courseHeight, 20);
                        }
                    }
                    // Each gate's screen centre is pylonX - scrollX - (background1 width -
                    // screenWidth/2) + 29; the left pylon is drawn pylonOffsets to the left of it
                    // (TOP|LEFT) and the right one the same distance to the right (TOP|RIGHT). The
                    // checkpoint4 images go down first, 15 right and 20 down, so the pylons cover
                    // them.
                    for(int i = 0; i < pylonX.length; i++)
                        if(pylonY[i] - scrollY > 0 - checkpoint2.getHeight() && pylonY[i] - scrollY < screenHeight)
                        {
                            graphics.drawImage(checkpoint4, (pylonX[i] - scrollX - (background1.getWidth() - screenWidth / 2) + 29 - pylonOffsets[i]) + 15, ((pylonY[i] - scrollY) - 1) + 20, 20);
                            graphics.drawImage(checkpoint4, ((pylonX[i] - scrollX - (background1.getWidth() - screenWidth / 2) + 29 + pylonOffsets[i]) - checkpoint2.getWidth()) + 15, ((pylonY[i] - scrollY) - 1) + 20, 20);
                            graphics.drawImage(checkpoint2, pylonX[i] - scrollX - (background1.getWidth() - screenWidth / 2) + 29 - pylonOffsets[i], (pylonY[i] - scrollY) - 1, 20);
                            graphics.drawImage(checkpoint2, pylonX[i] - scrollX - (background1.getWidth() - screenWidth / 2) + 29 + pylonOffsets[i], (pylonY[i] - scrollY) - 1, 24);
                        }

                    // Clouds drift right by 2-6 pixels per frame once the lead-in starts and jump
                    // back to minus one cloud width after passing the width of the first two
                    // background images.
                    for(int i = 0; i < cloudX.length; i++)
                    {
                        if(cloudY[i] - scrollY > -screenHeight && cloudY[i] - scrollY < screenHeight)
                            graphics.drawImage(cloud, cloudX[i] - scrollX, cloudY[i] - scrollY, 20);
                        if(cloud2Y[i] - scrollY > -screenHeight && cloud2Y[i] - scrollY < screenHeight)
                            graphics.drawImage(cloud, cloud2X[i] - scrollX, cloud2Y[i] - scrollY, 20);
                        if(raceStage > 0)
                        {
                            if(cloudX[i] < background1.getWidth() + background2.getWidth())
                                cloudX[i] += (2 + Math.abs(random.nextInt() % 5));
                            else
                                cloudX[i] = -cloud.getWidth();
                            if(cloud2X[i] < background1.getWidth() + background2.getWidth())
                                cloud2X[i] += (2 + Math.abs(random.nextInt() % 5));
                            else
                                cloud2X[i] = -cloud.getWidth();
                        }
                    }

                    // Pose machine. Banked poses last one frame: if the steering key is still held
                    // (inputFlag 1) they move on to the drifting pose, otherwise back to straight
                    // flight. Drifting poses call the move methods every frame until keyReleased
                    // puts them back to a banked pose.
                    switch(planeState)
                    {
                    case 2:
                        drawShadowUp(graphics);
                        drawExhaustUp(graphics);
                        graphics.drawImage(planeUp, planeX, planeY + planeOffsetY, 17);
                        break;

                    case 8:
                        drawShadowDown(graphics);
                        drawExhaustDown(graphics);
                        graphics.drawImage(planeDown, planeX, planeY + planeOffsetY, 17);
                        break;

                    case 24:
                        drawShadowUp(graphics);
                        drawExhaustUp(graphics);
                        graphics.drawImage(planeUpLeft[0], planeX, planeY + planeOffsetY, 17);
                        switch(inputFlag)
                        {
                        case 0:
                            planeState = 2;
                            break;

                        case 1:
                            planeState = 244;
                            break;
                        }
                        break;

                    case 26:
                        drawShadowUp(graphics);
                        drawExhaustUp(graphics);
                        graphics.drawImage(planeUpRight[0], planeX, planeY + planeOffsetY, 17);
                        switch(inputFlag)
                        {
                        case 0:
                            planeState = 2;
                            break;

                        case 1:
                            planeState = 266;
                            break;
                        }
                        break;

                    case 84:
                        drawShadowDown(graphics);
                        drawExhaustDown(graphics);
                        graphics.drawImage(planeDownLeft[0], planeX, planeY + planeOffsetY, 17);
                        switch(inputFlag)
                        {
                        case 0:
                            planeState = 8;
                            break;

                        case 1:
                            planeState = 844;
                            break;
                        }
                        break;

                    case 86:
                        drawShadowDown(graphics);
                        drawExhaustDown(graphics);
                        graphics.drawImage(planeDownRight[0], planeX, planeY + planeOffsetY, 17);
                        switch(inputFlag)
                        {
                        case 0:
                            planeState = 8;
                            break;

                        case 1:
                            planeState = 866;
                            break;
                        }
                        break;

                    // turning loop at the far end of the course
                    case 100:
                        if(frameCounter <= 7)
                            graphics.drawImage(planeBlueFrames[frameCounter], planeX, planeY + planeOffsetY, 17);
                        if(frameCounter < 7)
                        {
                            if(frameCounter < 2)
                                planeY += 2;
                            frameCounter++;
                        } else
                        {
                            inputFlag = 0;
                            exhaustState = 0;
                            exhaustIndex = 0;
                            smokeIndex = 0;
                            planeStep = 4;
                            raceStage = 4;
                            planeState = 24;
                        }
                        break;

                    case 244:
                        drawShadowUp(graphics);
                        drawExhaustUp(graphics);
                        graphics.drawImage(planeUpLeft[1], planeX, planeY + planeOffsetY, 17);
                        movePlaneLeft();
                        break;

                    case 266:
                        drawShadowUp(graphics);
                        drawExhaustUp(graphics);
                        graphics.drawImage(planeUpRight[0], planeX, planeY + planeOffsetY, 17);
                        movePlaneRight();
                        break;

                    case 844:
                        drawShadowDown(graphics);
                        drawExhaustDown(graphics);
                        graphics.drawImage(planeDownLeft[1], planeX, planeY + planeOffsetY, 17);
                        movePlaneLeft();
                        break;

                    case 866:
                        drawShadowDown(graphics);
                        drawExhaustDown(graphics);
                        graphics.drawImage(planeDownRight[0], planeX, planeY + planeOffsetY, 17);
                        movePlaneRight();
                        break;
                    }
                    // Race stage logic runs after the plane is drawn, so any movement here shows
                    // on the next frame.
                    switch(raceStage)
                    {
                    // The instructions box stays until FIRE moves the stage to 0.
                    case -1:
                        graphics.setColor(255, 255, 255);
                        graphics.fillRect(10, 40, screenWidth - 20, 100);
                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(12, 42, screenWidth - 24, 96);
                        app.scoreScreen.textLines = new String[]{
                                "Navigate through the", "pylons and complete", "the course in the", "minumum time.", "Press 5 for an extra", "burst of turbo speed."
                            };
                        app.scoreScreen.drawPagedText(graphics, app.scoreScreen.textLines, screenWidth / 2, 50, 6, 14, 1);
                        break;

                    // Round card. The qualifying time is written as minutes:seconds with a fixed
                    // ":99" fraction. Example: qualifyTime 75 gives 75/60 = 1 and 75 - 60 = 15, so
                    // "01:15:99"; 7 gives "00:07:99". The card stays until FIRE starts the
                    // lead-in.
                    case 0:
                        graphics.setColor(255, 255, 255);
                        graphics.fillRect(10, 40, screenWidth - 20, 90);
                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(12, 42, screenWidth - 24, 86);
                        graphics.setColor(69, 44, 13);
                        graphics.fillRect(12, 42, screenWidth - 24, 30);
                        app.textRenderer.setImages(AirRacing.headingImages);
                        app.textRenderer.drawString("Round " + roundNumber, screenWidth / 2, 50, 17);
                        app.bitmapFont.setFrame(1);
                        if(qualifyTime < 60)
                        {
                            if(qualifyTime < 10)
                            {
                                app.bitmapFont.drawString(graphics, "Qualifying Time", app.width / 2, 90, 17);
                                app.bitmapFont.drawString(graphics, "00:0" + qualifyTime + ":99", app.width / 2, 105, 17);
                                break;
                            }
                            app.bitmapFont.drawString(graphics, "Qualifying Time", app.width / 2, 90, 17);
                            app.bitmapFont.drawString(graphics, "00:" + qualifyTime + ":99", app.width / 2, 105, 17);
                            break;
                        }
                        if((qualifyTime - (qualifyTime / 60) * 60) < 10)
                        {
                            app.bitmapFont.drawString(graphics, "Qualifying Time", app.width / 2, 90, 17);
                            app.bitmapFont.drawString(graphics, "0" + qualifyTime / 60 + ":0" + (qualifyTime - (qualifyTime / 60) * 60) + ":99", app.width / 2, 105, 17);
                            break;
                        }
                        app.bitmapFont.drawString(graphics, "Qualifying Time", app.width / 2, 90, 17);
                        app.bitmapFont.drawString(graphics, "0" + qualifyTime / 60 + ":" + (qualifyTime - (qualifyTime / 60) * 60) + ":99", app.width / 2, 105, 17);
                        break;

                    // Lead-in: while the plane stays above a quarter of the screen it moves down,
                    // otherwise the course scrolls. Example with planeY 0, step 4 and finishLineY
                    // 50: planeY stops at 48 because 48 + 4 is not below 50, and the outbound leg
                    // begins.
                    case 1:
                        graphics.drawImage(startBanner, screenWidth / 2, screenHeight / 2 - 15, 3);
                        if(planeY + planeOffsetY + planeStep < finishLineY - scrollY)
                        {
                            if(planeY + planeOffsetY + planeStep < screenHeight / 4)
                                planeY += planeStep;
                            else
                                scrollY += planeStep;
                        } else
                        {
                            raceStage = 2;
                        }
                        break;

                    // The sub-second digits are rerolled every frame so the clock's last two
                    // places keep changing.
                    case 2:
                    	randomTenths = Math.abs(random.nextInt() % 10);
                        randomHundredths = Math.abs(random.nextInt() % 10);
                        // Only gates within one gate height above the screen or inside it are
                        // tested for a pass. The miss test runs for every gate, so a gate still
                        // pending once the plane's top is below its bottom is marked missed
                        // whether it is in view or not.
                        for(int j = 0; j < pylonX.length; j++)
                        {
                            if(pylonY[j] - scrollY > 0 - checkpoint1.getHeight() && pylonY[j] - scrollY < screenHeight)
                            {
                                gateHit = collides(planeDown, checkpoint2, planeX, planeY + planeOffsetY, (pylonX[j] - scrollX - (background1.getWidth() - screenWidth / 2) + 29 - pylonOffsets[j]) + 2, (pylonY[j] - scrollY) - 1, pylonOffsets[j] - 4);
                                if(gateHit && gateStates[j] == 0)
                                {
                                    gateStates[j] = 1;
                                    signalTimer = 0;
                                    signalMode = 1;
                                }
                            }
                            // Once the plane's top passes below the pylon bottom without a
                            // recorded pass, the gate counts as missed: 4 seconds are added and
                            // the red light starts.
                            if(gateStates[j] == 0 && ((planeY + planeOffsetY) > ((pylonY[j] - scrollY) - 1) + checkpoint2.getHeight()))
                            {
                                gateStates[j] = -1;
                                signalTimer = 0;
                                signalMode = -1;
                                gateMissCount++;
                                raceTime += 4;
                            }
                        }

                        // Outbound movement in priority order: the plane descends to a quarter of
                        // the screen, then the course scrolls until its last screen is in view,
                        // then the plane descends until it is three checkpoint heights past the
                        // line screenHeight - (2704 - pylonY[24]), where the loop begins.
                        if(planeY + planeOffsetY + planeStep < screenHeight / 4)
                        {
                            planeY += planeStep;
                        } else
                        if(scrollY + planeStep < courseHeight * 4 - screenHeight)
                        {
                            scrollY += planeStep;
                        } else
                        if(planeY + planeOffsetY < screenHeight - (courseHeight * 4 - pylonY[24]) + checkpoint1.getHeight() * 3)
                        {
                            planeY += planeStep;
                        } else
                        {
                            raceStage = 3;
                            planeState = 100;
                        }
                        break;

                    // The loop itself is animated by pose 100, which moves the stage to 4 when it
                    // ends; this stage only keeps the digits rolling.
                    case 3:
                        randomTenths = Math.abs(random.nextInt() % 10);
                        randomHundredths = Math.abs(random.nextInt() % 10);
                        break;

                    case 4:
                        randomTenths = Math.abs(random.nextInt() % 10);
                        randomHundredths = Math.abs(random.nextInt() % 10);
                        // Return leg: gate j is recorded at index 49-j, so gate 0's return pass is
                        // 49 and gate 24's is 25, apart from the outbound records.
                        for(int j = 0; j < pylonX.length; j++)
                        {
                            if(pylonY[j] - scrollY > 0 - checkpoint1.getHeight() && pylonY[j] - scrollY < screenHeight)
                            {
                                gateHit = collides(planeUp, checkpoint2, planeX, planeY + planeOffsetY, (pylonX[j] - scrollX - (background1.getWidth() - screenWidth / 2) + 29 - pylonOffsets[j]) + 2, (pylonY[j] - scrollY) - 1, pylonOffsets[j] - 4);
                                if(gateHit && gateStates[49 - j] == 0)
                                {
                                    gateStates[49 - j] = 1;
                                    signalTimer = 0;
                                    signalMode = 1;
                                }
                            }
                            // Flying upward, a gate is missed once the plane's bottom edge rises
                            // above the pylon top while its return record is still pending.
                            if(gateStates[49 - j] == 0 && (planeY + planeOffsetY) + planeUp.getHeight() < (pylonY[j] - scrollY) - 1)
                            {
                                gateStates[49 - j] = -1;
                                signalTimer = 0;
                                signalMode = -1;
                                gateMissCount++;
                                raceTime += 4;
                            }
                        }

                        // Mirror of the outbound movement: the plane climbs until it is above
                        // three quarters of the screen, the course scrolls back to 0, then the
                        // plane climbs to startImage's height below the finish row and one more
                        // step ends the leg.
                        if(planeY + planeOffsetY + planeStep > (screenHeight * 3) / 4)
                        {
                            planeY -= planeStep;
                        } else
                        if(scrollY - planeStep > 0)
                        {
                            scrollY -= planeStep;
                        } else
                        if(planeY + planeOffsetY > finishLineY + startImage.getHeight())
                        {
                            planeY -= planeStep;
                        } else
                        {
                            planeY -= planeStep;
                            raceStage = 5;
                        }
                        break;

                    // The plane climbs off the top of the screen before scoring. Within the
                    // qualifying time, levelScore is (qualifyTime - raceTime) * 1150, for example
                    // qualifying 90 and time 80 gives 11500, added to totalScore; state 2011 then
                    // loads the scorecard.
                    case 5:
                        graphics.drawImage(goImage, app.width / 2, app.height / 2, 3);
                        if(planeY + planeOffsetY + planeDown.getHeight() > 0)
                        {
                            planeY -= planeStep;
                        } else
                        {
                        	if(qualifyTime >= raceTime)
                        	{
                        		levelScore = (qualifyTime - raceTime) * 1150;
                        		totalScore = levelScore + totalScore;
                        	}
                            state = 2011;
                        }
                        break;
                    }
                    // lights[0] is the unlit indicator panel; lights[1] and lights[2] are drawn
                    // over it.
                    graphics.drawImage(lights[0], 0, 0, 20);
                    // The race clock only runs during the two legs and the loop: raceTime gains
                    // one second per ten frames of frameTimer here, on top of the 4-second gate
                    // penalties.
                    if(raceStage >= 2 && raceStage <= 4)
                    {
                        if(frameTimer < 10000)
                            frameTimer++;
                        else
                            frameTimer = 0;
                        if(frameTimer % 10 == 0)
                            raceTime++;
                        // A lit indicator stays for 16 timed frames and then goes dark; a new pass
                        // or miss restarts the count.
                        switch(signalMode)
                        {
                        case -1:
                            graphics.drawImage(lights[2], 3, 1, 20);
                            if(signalTimer < 15)
                                signalTimer++;
                            else
                            {
                                signalMode = 0;
                                signalTimer = 0;
                            }
                            break;

                        case 1:
                            graphics.drawImage(lights[1], 13, 1, 20);
                            if(signalTimer < 15)
                                signalTimer++;
                            else
                            {
                                signalMode = 0;
                                signalTimer = 0;
                            }
                            break;
                       }
                    }
                    // The overlay advances only on even frameTimer values; during the lead-in
                    // frameTimer is not counted, so it stays even and the overlay changes every
                    // frame.
                    if(raceStage >= 1 && raceStage <= 4)
                    {
                        graphics.drawImage(overlayFrames[overlayIndex], 0, 0, 20);
                        if(frameTimer % 2 == 0)
                            if(overlayIndex < 4)
                                overlayIndex++;
                            else
                                overlayIndex = 0;
                    }
                    // The panel is anchored BOTTOM|LEFT at screenHeight, and the two clocks are
                    // drawn over it.
                    graphics.drawImage(panel, 0, screenHeight, 36);
                    drawRaceTimer(graphics, 260, 228);
                    drawTargetTime(graphics, 5, 228);
                    break;

                // Betting race: sky fill, then clouds, ground and scenery, all shifted by
                // cloudOffset or offsetX, then the stage-specific layer.
                case 2:
                	graphics.setColor(102, 204, 255);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.drawImage(sky, 0, 0, 20);
                    // Each cloud group repeats every screen width and is drawn only when its
                    // origin is within one screen width of the view; the count is
                    // courseLength/screenWidth + 2, for example 2500/240 + 2 = 12 groups.
                    for(int i = 0; i < courseLength / screenWidth + 2; i++)
                        if(0 + cloudOffset + i * screenWidth > -screenWidth && 0 + cloudOffset + i * screenWidth < screenWidth)
                        {
                            graphics.drawImage(cloud3, 134 + cloudOffset + i * screenWidth, 49, 20);
                            graphics.drawImage(cloud2, 19 + cloudOffset + i * screenWidth, 34, 20);
                            graphics.drawImage(cloud3, 86 + cloudOffset + i * screenWidth, 20, 20);
                            graphics.drawImage(cloud1, 108 + cloudOffset + i * screenWidth, 13, 20);
                        }

                    // The ground strip is tiled every background1 width starting at trackOffset +
                    // offsetX and anchored BOTTOM|LEFT 50 pixels above the screen bottom.
                    for(int i = 0; i < courseLength / background1.getWidth() + 3; i++)
                        if(0 + (trackOffset + offsetX) + i * background1.getWidth() > -screenWidth && 0 + (trackOffset + offsetX) + i * background1.getWidth() < screenWidth)
                            graphics.drawImage(background1, 0 + (trackOffset + offsetX) + i * background1.getWidth(), screenHeight - 50, 36);

                    // The three scenery images sit side by side with 2-pixel gaps, and the group
                    // repeats every layerSpacing pixels along the course.
                    for(int i = 0; i < courseLength / layerSpacing + 3; i++)
                    {
                        graphics.drawImage(background3, 0 + (trackOffset + offsetX) + i * layerSpacing, 230, 36);
                        graphics.drawImage(background4, (0 + (trackOffset + offsetX) + background3.getWidth()) + 2 + i * layerSpacing, 230, 36);
                        graphics.drawImage(background5, ((0 + (trackOffset + offsetX) + background3.getWidth()) + 2 + background4.getWidth()) + 2 + i * layerSpacing, 230, 36);
                    }

                    switch(raceStage)
                    {
                    // The betting race has no instructions screen, so stage -1 moves to the
                    // countdown on its first frame.
                    case -1:
                        raceStage = 0;
                        break;

                    // countdown before the start
                    case 0:
                        for(int i = 0; i < oddsNumerators.length; i++)
                            graphics.drawImage(racers[i], racerX[i], racerY[i] + racerBounce[i], 6);

                        // Each racer's wobble direction is rerolled every countdown frame, and the
                        // offset is kept within ±3.
                        for(int i = 0; i < racerBounceDir.length; i++)
                            racerBounceDir[i] = Math.abs(random.nextInt() % 3);

                        for(int i = 0; i < racerBounce.length; i++)
                            switch(racerBounceDir[i])
                            {
                            case 1:
                                if(racerBounce[i] < 3)
                                    racerBounce[i]++;
                                break;

                            case 2:
                                if(racerBounce[i] > -3)
                                    racerBounce[i]--;
                                break;
                            }

                        // Steps the photo-finish post bob 0,1,2,3 and back, so it is already
                        // moving when that screen appears.
                        switch(bounceDirection)
                        {
                        case 0:
                            if(bounceOffset < 3)
                                bounceOffset++;
                            else
                                bounceDirection = 1;
                            break;

                        case 1:
                            if(bounceOffset > 0)
                                bounceOffset--;
                            else
                                bounceDirection = 0;
                            break;
                        }
                        // Eleven smoke puffs sit behind each racer at roughly 6-pixel spacing,
                        // each on its own exhaustFrames phase, plus one smokeIndex puff right at
                        // the tail.
                        for(int i = 0; i < racers.length; i++)
                        {
                            graphics.drawImage(smokeFrames[exhaustFrames[0]], (racerX[i] - 10) - 6, racerY[i] + racerBounce[i], 10);
                            graphics.drawImage(smokeFrames[exhaustFrames[1]], (racerX[i] - 10) - 12, racerY[i] + racerBounce[i], 10);
                            graphics.drawImage(smokeFrames[exhaustFrames[2]], (racerX[i] - 10) - 18, racerY[i] + racerBounce[i], 10);
                            graphics.drawImage(smokeFrames[exhaustFrames[3]], (racerX[i] - 10) - 24, racerY[i] + racerBounce[i], 10);
                            graphics.drawImage(smokeFrames[exhaustFrames[4]], (racerX[i] - 10) - 30, racerY[i] + racerBounce[i], 10);
                            graphics.drawImage(smokeFrames[exhaustFrames[5]], (racerX[i] - 10) - 36, racerY[i] + racerBounce[i], 10);
                            graphics.drawImage(smokeFrames[exhaustFrames[6]], (racerX[i] - 10) - 42, racerY[i] + racerBounce[i], 10);
                            graphics.drawImage(smokeFrames[exhaustFrames[7]], (racerX[i] - 10) - 48, racerY[i] + racerBounce[i], 10);
                            graphics.drawImage(smokeFrames[exhaustFrames[8]], (racerX[i] - 10) - 5, racerY[i] + racerBounce[i], 10);
                            graphics.drawImage(smokeFrames[exhaustFrames[9]], (racerX[i] - 10) - 60, racerY[i] + racerBounce[i], 10);
                            graphics.drawImage(smokeFrames[exhaustFrames[10]], (racerX[i] - 10) - 66, racerY[i] + racerBounce[i], 10);
                            graphics.drawImage(smokeFrames[smokeIndex], racerX[i] - 10, racerY[i] + racerBounce[i], 10);
                        }

                        // Each trail phase cycles 0 to 5 independently, keeping the staggered
                        // start set by resetRace.
                        for(int i = 0; i < exhaustFrames.length; i++)
                            if(exhaustFrames[i] < 5)
                                exhaustFrames[i]++;
                            else
                                exhaustFrames[i] = 0;

                        if(smokeIndex < 5)
                            smokeIndex++;
                        else
                            smokeIndex = 0;
                        if(frameTimer < 10000)
                            frameTimer++;
                        else
                            frameTimer = 0;
                        // raceTime indexes the four countdown images here, so it must stay between
                        // 0 and 3 until the race starts.
                        graphics.drawImage(timeDigits[raceTime], screenWidth / 2, screenHeight / 2, 3);
                        if(raceTime < 3)
                        {
                            app.textRenderer.setImages(AirRacing.headingImages);
                        } else
                        {
                            rollRacerStats();
                            app.textRenderer.setImages(AirRacing.headingImages);
                            raceStage = 1;
                            frameTimer = 0;
                        }
                        // raceTime steps every 15 frames; when it reaches 3 the image for 3 is
                        // drawn, and on the next frame speeds are rolled, frameTimer restarts and
                        // the race begins.
                        if(frameTimer % 15 == 0 && raceTime < 3)
                            raceTime++;
                        // An arrow marker is drawn 5 pixels right of any racer the player has a
                        // stake on; racers[0]'s width stands for every racer.
                        for(int i = 0; i < oddsNumerators.length; i++)
                            if(stakes[i] > 0)
                                graphics.drawImage(betMarker, racerX[i] + racers[0].getWidth() + 5, racerY[i] + racerBounce[i], 6);

                        // Scenery and clouds already scroll during the countdown, at 3 and 1
                        // pixels per frame.
                        offsetX -= 3;
                        cloudOffset--;
                        break;

                    case 1:
                        switch(raceSubState)
                        {
                        // Sub-state 0 moves and draws racers through updateRacers, then draws
                        // trails and checks for the finish.
                        case 0:
                            updateRacers(graphics);
                            switch(bounceDirection)
                            {
                            case 0:
                                if(bounceOffset < 3)
                                    bounceOffset++;
                                else
                                    bounceDirection = 1;
                                break;

                            case 1:
                                if(bounceOffset > 0)
                                    bounceOffset--;
                                else
                                    bounceDirection = 0;
                                break;
                            }
                            for(int i = 0; i < racers.length; i++)
                            {
                                graphics.drawImage(smokeFrames[exhaustFrames[0]], (racerX[i] - 10) - 6, racerY[i] + racerBounce[i], 10);
                                graphics.drawImage(smokeFrames[exhaustFrames[1]], (racerX[i] - 10) - 12, racerY[i] + racerBounce[i], 10);
                                graphics.drawImage(smokeFrames[exhaustFrames[2]], (racerX[i] - 10) - 18, racerY[i] + racerBounce[i], 10);
                                graphics.drawImage(smokeFrames[exhaustFrames[3]], (racerX[i] - 10) - 24, racerY[i] + racerBounce[i], 10);
                                graphics.drawImage(smokeFrames[exhaustFrames[4]], (racerX[i] - 10) - 30, racerY[i] + racerBounce[i], 10);
                                graphics.drawImage(smokeFrames[exhaustFrames[5]], (racerX[i] - 10) - 36, racerY[i] + racerBounce[i], 10);
                                graphics.drawImage(smokeFrames[exhaustFrames[6]], (racerX[i] - 10) - 42, racerY[i] + racerBounce[i], 10);
                                graphics.drawImage(smokeFrames[exhaustFrames[7]], (racerX[i] - 10) - 48, racerY[i] + racerBounce[i], 10);
                                graphics.drawImage(smokeFrames[exhaustFrames[8]], (racerX[i] - 10) - 5, racerY[i] + racerBounce[i], 10);
                                graphics.drawImage(smokeFrames[exhaustFrames[9]], (racerX[i] - 10) - 60, racerY[i] + racerBounce[i], 10);
                                graphics.drawImage(smokeFrames[exhaustFrames[10]], (racerX[i] - 10) - 66, racerY[i] + racerBounce[i], 10);
                                graphics.drawImage(smokeFrames[smokeIndex], racerX[i] - 10, racerY[i] + racerBounce[i], 10);
                            }

                            for(int i = 0; i < exhaustFrames.length; i++)
                                if(exhaustFrames[i] < 5)
                                    exhaustFrames[i]++;
                                else
                                    exhaustFrames[i] = 0;

                            if(smokeIndex < 5)
                                smokeIndex++;
                            else
                                smokeIndex = 0;
                            // a racer reaching the finish line ends the race
                            for(int i = 0; i < racerX.length; i++)
                            {
                                // The finish line sits at courseLength + trackOffset + offsetX +
                                // 138 + startImage width; because offsetX falls 8 pixels each race
                                // frame, it sweeps left toward the racers. The first racer to
                                // overlap it ends the race.
                                gateHit = isOnScreen(racers[0], racerX[i], racerY[i] + racerBounce[i], courseLength + trackOffset + offsetX + 138 + startImage.getWidth(), 0);
                                if(gateHit)
                                    raceSubState = 1;
                            }

                            break;

                        // One frame copies every racer's x into racerScreenX and moves to sorting;
                        // the loop sets the next sub-state on its last pass.
                        case 1:
                            for(int i = 0; i < rankingOrder.length; i++)
                            {
                                graphics.drawImage(racers[i], racerX[i], racerY[i] + racerBounce[i], 6);
                                racerScreenX[i] = racerX[i];
                                if(i == rankingOrder.length - 1)
                                    raceSubState = 2;
                            }

                            for(int i = 0; i < racers.length; i++)
                            {
                                graphics.drawImage(smokeFrames[exhaustFrames[0]], (racerX[i] - 10) - 6, racerY[i] + racerBounce[i], 10);
                                graphics.drawImage(smokeFrames[exhaustFrames[1]], (racerX[i] - 10) - 12, racerY[i] + racerBounce[i], 10);
                                graphics.drawImage(smokeFrames[exhaustFrames[2]], (racerX[i] - 10) - 18, racerY[i] + racerBounce[i], 10);
                                graphics.drawImage(smokeFrames[exhaustFrames[3]], (racerX[i] - 10) - 24, racerY[i] + racerBounce[i], 10);
                                graphics.drawImage(smokeFrames[exhaustFrames[4]], (racerX[i] - 10) - 30, racerY[i] + racerBounce[i], 10);
                                graphics.drawImage(smokeFrames[exhaustFrames[5]], (racerX[i] - 10) - 36, racerY[i] + racerBounce[i], 10);
                                graphics.drawImage(smokeFrames[exhaustFrames[6]], (racerX[i] - 10) - 42, racerY[i] + racerBounce[i], 10);
                                graphics.drawImage(smokeFrames[exhaustFrames[7]], (racerX[i] - 10) - 48, racerY[i] + racerBounce[i], 10);
                                graphics.drawImage(smokeFrames[exhaustFrames[8]], (racerX[i] - 10) - 5, racerY[i] + racerBounce[i], 10);
                                graphics.drawImage(smokeFrames[exhaustFrames[9]], (racerX[i] - 10) - 60, racerY[i] + racerBounce[i], 10);
                                graphics.drawImage(smokeFrames[exhaustFrames[10]], (racerX[i] - 10) - 66, racerY[i] + racerBounce[i], 10);
                                graphics.drawImage(smokeFrames[smokeIndex], racerX[i] - 10, racerY[i] + racerBounce[i], 10);
                            }

                            break;

                        // Sorting runs one pass per frame while racers are redrawn in place;
                        // sortRanking moves to the photo finish once a pass changes nothing.
                        case 2:
                            for(int i = 0; i < rankingOrder.length; i++)
                                graphics.drawImage(racers[i], racerX[i], racerY[i] + racerBounce[i], 6);

                            for(int i = 0; i < racers.length; i++)
                            {
                                graphics.drawImage(smokeFrames[exhaustFrames[0]], (racerX[i] - 10) - 6, racerY[i] + racerBounce[i], 10);
                                graphics.drawImage(smokeFrames[exhaustFrames[1]], (racerX[i] - 10) - 12, racerY[i] + racerBounce[i], 10);
                                graphics.drawImage(smokeFrames[exhaustFrames[2]], (racerX[i] - 10) - 18, racerY[i] + racerBounce[i], 10);
                                graphics.drawImage(smokeFrames[exhaustFrames[3]], (racerX[i] - 10) - 24, racerY[i] + racerBounce[i], 10);
                                graphics.drawImage(smokeFrames[exhaustFrames[4]], (racerX[i] - 10) - 30, racerY[i] + racerBounce[i], 10);
                                graphics.drawImage(smokeFrames[exhaustFrames[5]], (racerX[i] - 10) - 36, racerY[i] + racerBounce[i], 10);
                                graphics.drawImage(smokeFrames[exhaustFrames[6]], (racerX[i] - 10) - 42, racerY[i] + racerBounce[i], 10);
                                graphics.drawImage(smokeFrames[exhaustFrames[7]], (racerX[i] - 10) - 48, racerY[i] + racerBounce[i], 10);
                                graphics.drawImage(smokeFrames[exhaustFrames[8]], (racerX[i] - 10) - 5, racerY[i] + racerBounce[i], 10);
                                graphics.drawImage(smokeFrames[exhaustFrames[9]], (racerX[i] - 10) - 60, racerY[i] + racerBounce[i], 10);
                                graphics.drawImage(smokeFrames[exhaustFrames[10]], (racerX[i] - 10) - 66, racerY[i] + racerBounce[i], 10);
                                graphics.drawImage(smokeFrames[smokeIndex], racerX[i] - 10, racerY[i] + racerBounce[i], 10);
                            }

                            sortRanking();
                            break;
                        }
                        break;

                    case 2:
                    	drawPhotoFinish(graphics);
                        break;

                    // Ranking table: six alternating 16-pixel bands. Row i lists the racer at
                    // rankingOrder[i], numbered from 1, with the arrow marker if the player staked
                    // on that racer.
                    case 3:
                        graphics.setColor(255, 255, 255);
                        graphics.fillRect(10, 22, screenWidth - 20, 127);
                        graphics.setColor(69, 44, 13);
                        graphics.fillRect(11, 23, screenWidth - 22, 29);
                        graphics.setColor(121, 91, 55);
                        graphics.fillRect(11, 52, screenWidth - 22, 16);
                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(11, 68, screenWidth - 22, 16);
                        graphics.setColor(121, 91, 55);
                        graphics.fillRect(11, 84, screenWidth - 22, 16);
                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(11, 100, screenWidth - 22, 16);
                        graphics.setColor(121, 91, 55);
                        graphics.fillRect(11, 116, screenWidth - 22, 16);
                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(11, 132, screenWidth - 22, 16);
                        graphics.setFont(app.font);
                        app.textRenderer.setImages(AirRacing.headingImages);
                        app.textRenderer.drawString("RANKING", screenWidth / 2, 30, 17);
                        graphics.drawImage(modeIcons[0], 17, 26, 20);
                        graphics.drawImage(modeIcons[0], (11 + screenWidth - 22) - 26, 26, 20);
                        for(int i = 0; i < rankingOrder.length; i++)
                        {
                            app.bitmapFont.setFrame(1);
                            app.bitmapFont.drawString(graphics, " " + (i + 1) + ":  No" + (rankingOrder[i] + 1) + " " + racerNames[rankingOrder[i]], 20, 52 + (i << 4) + 4, 20);
                            if(stakes[rankingOrder[i]] > 0)
                                graphics.drawImage(betMarker, (screenWidth - 22) - 2, 52 + (i << 4) + 4, 24);
                        }

                        break;

                    // Result: the winner's stake and return come from the arrays by racer index,
                    // so a winner without a stake shows 0 for both.
                    case 4:
                        graphics.setColor(255, 255, 255);
                        graphics.fillRect(10, 22, screenWidth - 20, 95);
                        graphics.setColor(69, 44, 13);
                        graphics.fillRect(11, 23, screenWidth - 22, 29);
                        graphics.setColor(121, 91, 55);
                        graphics.fillRect(11, 52, screenWidth - 22, 16);
                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(11, 68, screenWidth - 22, 16);
                        graphics.setColor(121, 91, 55);
                        graphics.fillRect(11, 84, screenWidth - 22, 16);
                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(11, 100, screenWidth - 22, 16);
                        graphics.setFont(app.font);
                        app.textRenderer.setImages(AirRacing.headingImages);
                        app.textRenderer.drawString("RESULT", screenWidth / 2, 30, 17);
                        graphics.drawImage(modeIcons[0], 17, 26, 20);
                        graphics.drawImage(modeIcons[0], (11 + screenWidth - 22) - 26, 26, 20);
                        app.bitmapFont.setFrame(1);
                        app.bitmapFont.drawString(graphics, "Winner is No" + (rankingOrder[0] + 1), screenWidth / 2, 56, 17);
                        app.bitmapFont.drawString(graphics, "Name: " + racerNames[rankingOrder[0]], screenWidth / 2, 72, 17);
                        app.bitmapFont.drawString(graphics, "Your stake: " + stakes[rankingOrder[0]], screenWidth / 2, 88, 17);
                        app.bitmapFont.drawString(graphics, "Your Return: " + returns[rankingOrder[0]], screenWidth / 2, 104, 17);
                        break;
                    }
                    // The overlay animates only during the countdown and the race.
                    if(raceStage <= 1)
                    {
                        graphics.drawImage(overlayFrames[overlayIndex], 0, 0, 20);
                        if(frameTimer % 2 == 0)
                            if(overlayIndex < 4)
                                overlayIndex++;
                            else
                                overlayIndex = 0;
                    }
                    // The minimap is drawn on every betting stage except the photo finish. Grid
                    // columns are 16 pixels apart from 81 to 241, and each racer is a 4x4 dot in
                    // its own 4-pixel row.
                    if(raceStage != 2)
                    {
                        graphics.drawImage(panel, 0, screenHeight, 36);
                        graphics.setColor(0, 0, 0);
                        graphics.drawLine(81, 203, 81, 226);
                        graphics.drawLine(97, 203, 97, 226);
                        graphics.drawLine(113, 203, 113, 226);
                        graphics.drawLine(129, 203, 129, 226);
                        graphics.drawLine(145, 203, 145, 226);
                        graphics.drawLine(161, 203, 161, 226);
                        graphics.drawLine(177, 203, 177, 226);
                        graphics.drawLine(193, 203, 193, 226);
                        graphics.drawLine(209, 203, 209, 226);
                        graphics.drawLine(225, 203, 225, 226);
                        graphics.drawLine(241, 203, 241, 226);
                        graphics.setColor(0, 0, 0);
                        graphics.drawLine(81, 206, 241, 206);
                        graphics.drawLine(81, 210, 241, 210);
                        graphics.drawLine(81, 214, 241, 214);
                        graphics.drawLine(81, 218, 241, 218);
                        graphics.drawLine(81, 222, 241, 222);
                        graphics.setColor(146, 116, 84);
                        // Dot x is 5 - trackOffset*160/courseLength + minimapX + 72. Example:
                        // racerX 1250 on a 240-wide screen gives minimapX 1250*240/2500 + 1 = 121,
                        // so with trackOffset 0 the dot is at 198.
                        graphics.fillRect((5 - (trackOffset * 160) / courseLength) + minimapX[0] + 72, 202, 4, 4);
                        graphics.setColor(75, 53, 16);
                        graphics.fillRect((5 - (trackOffset * 160) / courseLength) + minimapX[1] + 72, 206, 4, 4);
                        graphics.setColor(0, 0, 0);
                        graphics.fillRect((5 - (trackOffset * 160) / courseLength) + minimapX[2] + 72, 210, 4, 4);
                        graphics.setColor(184, 158, 133);
                        graphics.fillRect((5 - (trackOffset * 160) / courseLength) + minimapX[3] + 72, 214, 4, 4);
                        graphics.setColor(147, 121, 88);
                        graphics.fillRect((5 - (trackOffset * 160) / courseLength) + minimapX[4] + 72, 218, 4, 4);
                        graphics.setColor(214, 198, 185);
                        graphics.fillRect((5 - (trackOffset * 160) / courseLength) + minimapX[5] + 72, 222, 4, 4);
                    }
                    break;
                }
                break;

            // Scorecard: flight time without penalties, missed gates, penalty seconds, total time
            // and scores, then the verdict.
            case 1:
            	graphics.drawImage(background1, 0, 0, 20);
                app.textRenderer.setImages(AirRacing.headingImages);
                app.textRenderer.drawString("SCORECARD", screenWidth / 2, 95, 17);
                app.bitmapFont.setFrame(1);
                app.bitmapFont.drawString(graphics, "Time:", app.width / 2 - 65, screenHeight / 2 - 20 + 20, 20);
                // Time is raceTime minus 4 seconds per miss, written as minutes:seconds plus the
                // two rolled digits. Example: raceTime 83 with 2 misses gives 75, so "01:15:" and
                // the digits.
                if((raceTime - (gateMissCount << 2)) < 60)
                {
                    if((raceTime - (gateMissCount << 2)) < 10)
                    {
                        app.bitmapFont.drawString(graphics, "00:0" + (raceTime - (gateMissCount << 2)) + ":" + randomTenths + randomHundredths, app.width / 2 + 20, screenHeight / 2 - 20 + 20, 20);
                    } else
                    {
                        app.bitmapFont.drawString(graphics, "00:" + (raceTime - (gateMissCount << 2)) + ":" + randomTenths + randomHundredths, app.width / 2 + 20, screenHeight / 2 - 20 + 20, 20);
                    }
                } else
                if((raceTime - (gateMissCount << 2)) - ((raceTime - (gateMissCount << 2)) / 60) * 60 < 10)
                {
                    app.bitmapFont.drawString(graphics, "0" + (raceTime - (gateMissCount << 2)) / 60 + ":0" + ((raceTime - (gateMissCount << 2)) - ((raceTime - (gateMissCount << 2)) / 60) * 60) + ":" + randomTenths + randomHundredths, app.width / 2 + 20, screenHeight / 2 - 20 + 20, 20);
                } else
                {
                    app.bitmapFont.drawString(graphics, "0" + (raceTime - (gateMissCount << 2)) / 60 + ":" + ((raceTime - (gateMissCount << 2)) - ((raceTime - (gateMissCount << 2)) / 60) * 60) + ":" + randomTenths + randomHundredths, app.width / 2 + 20, screenHeight / 2 - 20 + 20, 20);
                }
                app.bitmapFont.drawString(graphics, "Gates Missed:", app.width / 2 - 65, screenHeight / 2 - 5 + 20, 20);
                app.bitmapFont.drawString(graphics, "" + gateMissCount, app.width / 2 + 20, screenHeight / 2 - 5 + 20, 20);
                app.bitmapFont.drawString(graphics, "Penalty:", app.width / 2 - 65, screenHeight / 2 + 10 + 20, 20);
                // The penalty uses the same layout with a ":00" fraction; 3 misses give 12
                // seconds, "00:12:00".
                if(gateMissCount << 2 < 60)
                {
                    if(gateMissCount << 2 < 10)
                    {
                        app.bitmapFont.drawString(graphics, "00:0" + (gateMissCount << 2) + ":00", app.width / 2 + 20, screenHeight / 2 + 10 + 20, 20);
                    } else
                    {
                        app.bitmapFont.drawString(graphics, "00:" + (gateMissCount << 2) + ":00", app.width / 2 + 20, screenHeight / 2 + 10 + 20, 20);
                    }
                } else
                if((gateMissCount << 2) - ((gateMissCount << 2) / 60) * 60 < 10)
                {
                    app.bitmapFont.drawString(graphics, "0" + (gateMissCount << 2) / 60 + ":0" + ((gateMissCount << 2) - ((gateMissCount << 2) / 60) * 60) + ":00", app.width / 2 + 20, screenHeight / 2 + 10 + 20, 20);
                } else
                {
                    app.bitmapFont.drawString(graphics, "0" + (gateMissCount << 2) / 60 + ":" + ((gateMissCount << 2) - ((gateMissCount << 2) / 60) * 60) + ":00", app.width / 2 + 20, screenHeight / 2 + 10 + 20, 20);
                }
                app.bitmapFont.drawString(graphics, "Total Time:", app.width / 2 - 65, screenHeight / 2 + 25 + 20, 20);
                if(raceTime < 60)
                {
                    if(raceTime < 10)
                    {
                        app.bitmapFont.drawString(graphics, "00:0" + raceTime + ":" + randomTenths + randomHundredths, app.width / 2 + 20, screenHeight / 2 + 25 + 20, 20);
                    } else
                    {
                        app.bitmapFont.drawString(graphics, "00:" + raceTime + ":" + randomTenths + randomHundredths, app.width / 2 + 20, screenHeight / 2 + 25 + 20, 20);
                    }
                } else
                if(raceTime - (raceTime / 60) * 60 < 10)
                {
                    app.bitmapFont.drawString(graphics, "0" + raceTime / 60 + ":0" + (raceTime - (raceTime / 60) * 60) + ":" + randomTenths + randomHundredths, app.width / 2 + 20, screenHeight / 2 + 25 + 20, 20);
                } else
                {
                    app.bitmapFont.drawString(graphics, "0" + raceTime / 60 + ":" + (raceTime - (raceTime / 60) * 60) + ":" + randomTenths + randomHundredths, app.width / 2 + 20, screenHeight / 2 + 25 + 20, 20);
                }
                app.bitmapFont.drawString(graphics, "Level Score:", app.width / 2 - 65, screenHeight / 2 + 40 + 20, 20);
                app.bitmapFont.drawString(graphics, "" + levelScore, app.width / 2 + 20, screenHeight / 2 + 40 + 20, 20);
                app.bitmapFont.drawString(graphics, "Total Score:", app.width / 2 - 65, screenHeight / 2 + 55 + 20, 20);
                app.bitmapFont.drawString(graphics, "" + totalScore, app.width / 2 + 20, screenHeight / 2 + 55 + 20, 20);
                app.bitmapFont.setFrame(2);
                // This comparison must match the one in race stage 5 and in FIRE on the scorecard,
                // so the text agrees with whether score was given and whether the next round
                // opens.
                if(qualifyTime >= raceTime)
                {
                    app.bitmapFont.drawString(graphics, "You have qualified", screenWidth / 2, screenHeight / 2 + 70 + 30, 17);
                    app.bitmapFont.drawString(graphics, "for the next round", screenWidth / 2, screenHeight / 2 + 80 + 30, 17);
                } else
                {
                    app.bitmapFont.drawString(graphics, "You are disqualified.", screenWidth / 2, screenHeight / 2 + 70 + 30, 17);
                    app.bitmapFont.drawString(graphics, "Game Over", screenWidth / 2, screenHeight / 2 + 80 + 30, 17);
                }
                break;

            // Setup step before the choose-racer or betting screen: it frees race art, loads that
            // screen's images and moves on without drawing anything else this frame.
            case 22:
            	unloadImages();
                switch(mode)
                {
                case 1:
                    try
                    {
                        background1 = Image.createImage("/menubg.png");
                        racers = new Image[6];
                        for(int i = 0; i < racers.length; i++)
                            racers[i] = Image.createImage("/sp" + i + ".png");

                    }
                    catch(Exception exception)
                    {
                        System.out.println("Error in image loading" + exception);
                    }
                    // Name scroll is reset so the marquee restarts.
                    for(int i = 0; i < nameScrollOffsets.length; i++)
                        nameScrollOffsets[i] = 0;

                    state = 221;
                    break;

                case 2:
                	unloadImages();
                    try
                    {
                        pilotPortraits = new Image[6];
                        for(int i = 0; i < pilotPortraits.length; i++)
                            pilotPortraits[i] = Image.createImage("/pil" + i + ".png");

                    }
                    catch(Exception exception)
                    {
                        System.out.println("Error in image loading" + exception);
                    }
                    // Clears every bet and racer array and restores rankingOrder to 0-5 so no
                    // stake, speed or place carries over from the previous race.
                    for(int i = 0; i < stakes.length; i++)
                    {
                        stakes[i] = 0;
                        returns[i] = 0;
                        oddsNumerators[i] = 0;
                        oddsDenominators[i] = 0;
                        racerX[i] = 0;
                        racerBounceDir[i] = 0;
                        racerBounce[i] = 0;
                        racerScreenX[i] = 0;
                        minimapX[i] = 0;
                        racerSpeed[i] = 0;
                        randomRolls[i] = 0;
                        randomChoices[i] = 0;
                        previousSpeeds[i] = 0;
                        rankingOrder[i] = i;
                    }

                    totalStake = 0;
                    maxReturn = 0;
                    // The hint banner restarts from row 300 in its rising phase.
                    bannerPhase = 1;
                    bannerY = 300;
                    bannerTimer = 0;
                    bannerDone = false;
                    resetRace();
                    generateOdds();
                    // A balance above 10 left on the score screen carries over; anything at or
                    // below 10 gives a fresh 500 and shows the introduction text again.
                    if(app.scoreScreen.lastScore > 10)
                    {
                        if(totalScore != app.scoreScreen.lastScore)
                            totalScore = app.scoreScreen.lastScore;
                    } else
                    {
                        app.scoreScreen.lastScore = 500;
                        totalScore = 500;
                        betMode = 0;
                    }
                    state = 222;
                    break;
                }
                break;

            case 221:
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(102, 102, 102);
                graphics.fillRect(0, 22, screenWidth, 75);
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, screenHeight - 14, screenWidth, 14);
                app.textRenderer.setImages(AirRacing.headingImages);
                app.textRenderer.drawString("CHOOSE RACER", screenWidth / 2, 5, 17);
                // slides the next racer in over four frames
                switch(selectionState)
                {
                case 0:
                    graphics.drawImage(racers[selectedRacer], 95, 28, 20);
                    break;

                // Slide frames 1 to 4 move the current plane right by a quarter screen per frame
                // while the next one enters from one screen width to its left; after plane 5 the
                // next is plane 0.
                case 1:
                    if(selectedRacer < 5)
                    {
                        graphics.drawImage(racers[selectedRacer], (23 + screenWidth / 4) + 72, 28, 20);
                        graphics.drawImage(racers[selectedRacer + 1], (23 + screenWidth / 4) - screenWidth + 72, 28, 20);
                    } else
                    {
                        graphics.drawImage(racers[selectedRacer], (23 + screenWidth / 4) + 72, 28, 20);
                        graphics.drawImage(racers[0], (23 + screenWidth / 4) - screenWidth + 72, 28, 20);
                    }
                    selectionState = 2;
                    break;

                case 2:
                    if(selectedRacer < 5)
                    {
                        graphics.drawImage(racers[selectedRacer], (23 + screenWidth / 2) + 72, 28, 20);
                        graphics.drawImage(racers[selectedRacer + 1], (23 + screenWidth / 2) - screenWidth + 72, 28, 20);
                    } else
                    {
                        graphics.drawImage(racers[selectedRacer], (23 + screenWidth / 2) + 72, 28, 20);
                        graphics.drawImage(racers[0], (23 + screenWidth / 2) - screenWidth + 72, 28, 20);
                    }
                    selectionState = 3;
                    break;

                case 3:
                    if(selectedRacer < 5)
                    {
                        graphics.drawImage(racers[selectedRacer], (23 + (screenWidth * 3) / 4) + 72, 28, 20);
                        graphics.drawImage(racers[selectedRacer + 1], (23 + (screenWidth * 3) / 4) - screenWidth + 72, 28, 20);
                    } else
                    {
                        graphics.drawImage(racers[selectedRacer], (23 + (screenWidth * 3) / 4) + 72, 28, 20);
                        graphics.drawImage(racers[0], (23 + (screenWidth * 3) / 4) - screenWidth + 72, 28, 20);
                    }
                    selectionState = 4;
                    break;

                case 4:
                    if(selectedRacer < 5)
                    {
                        graphics.drawImage(racers[selectedRacer], (23 + screenWidth) + 72, 28, 20);
                        graphics.drawImage(racers[selectedRacer + 1], (23 + screenWidth) - screenWidth + 72, 28, 20);
                    } else
                    {
                        graphics.drawImage(racers[selectedRacer], (23 + screenWidth) + 72, 28, 20);
                        graphics.drawImage(racers[0], (23 + screenWidth) - screenWidth + 72, 28, 20);
                    }
                    // At the end of the slide the selection moves on, so the idle frame shows the
                    // new plane at x 95.
                    if(selectedRacer < racers.length - 1)
                        selectedRacer++;
                    else
                        selectedRacer = 0;
                    selectionState = 0;
                    break;
                }
                app.bitmapFont.setFrame(1);
                // During a slide the spec table still shows the plane that is leaving, because
                // selectedRacer changes only on the last frame.
                for(int i = 0; i < planeSpecLabels[selectedRacer].length; i++)
                {
                    app.bitmapFont.drawString(graphics, planeSpecLabels[selectedRacer][i], app.width / 2 - 5, 100 + i * 20, 24);
                    app.bitmapFont.drawString(graphics, planeSpecs[selectedRacer][i], app.width / 2 + 5, 100 + i * 20, 20);
                }

                app.bitmapFont.setFrame(0);
                app.bitmapFont.drawString(graphics, "Select(*)", 2, screenHeight, 36);
                app.bitmapFont.drawString(graphics, "Next(#)", screenWidth - 2, screenHeight, 40);
                break;

            // Betting table: balance bar, column headings, six 20-pixel rows with a colour swatch
            // matching the minimap dots, totals and soft-key labels, then any dialog.
            case 222:
                graphics.setColor(174, 148, 121);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setFont(app.font);
                graphics.setColor(255, 255, 255);
                graphics.fillRect(2, 3, screenWidth - 4, 22);
                graphics.setColor(0, 0, 0);
                graphics.drawString("Balance: $" + totalScore, screenWidth - 4, 4, 24);
                graphics.fillRect(2, 24, screenWidth - 2, 22);
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, screenHeight / 6 + 5, screenWidth, 123);
                graphics.setColor(253, 253, 251);
                graphics.fillRect(2, screenHeight / 6 + 7, screenWidth - 4, 118);
                graphics.setColor(246, 243, 238);
                graphics.fillRect(13, screenHeight / 6 + 7, 50, 118);
                graphics.setColor(255, 255, 255);
                graphics.fillRect(120, screenHeight / 6 + 7, 60, 118);
                graphics.setColor(140, 111, 81);
                graphics.drawString("Name", 15, 25, 20);
                graphics.drawString("Odds", 65, 25, 20);
                graphics.drawString("Stake", 120, 25, 20);
                graphics.drawString("Return", 180, 25, 20);
                graphics.setColor(146, 116, 84);
                graphics.fillRect(2, screenHeight / 6 + 6, 11, 19);
                graphics.setColor(75, 53, 16);
                graphics.fillRect(2, screenHeight / 6 + 26, 11, 19);
                graphics.setColor(0, 0, 0);
                graphics.fillRect(2, screenHeight / 6 + 46, 11, 19);
                graphics.setColor(184, 158, 133);
                graphics.fillRect(2, screenHeight / 6 + 66, 11, 19);
                graphics.setColor(147, 121, 88);
                graphics.fillRect(2, screenHeight / 6 + 86, 11, 19);
                graphics.setColor(214, 198, 185);
                graphics.fillRect(2, screenHeight / 6 + 106, 11, 19);
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, screenHeight / 6 + 126, screenWidth, (screenHeight - screenHeight / 6) - 127);
                graphics.setColor(253, 253, 251);
                graphics.fillRect(2, screenHeight / 6 + 128, screenWidth - 4, (screenHeight - screenHeight / 6) - 131);

                // While browsing, the selected row's name enters from x 63 and moves left one
                // pixel per frame inside a 47-pixel clip; each row has its own wrap distance
                // between 110 and 150 pixels.
                if(!betConfirmed)
                {
                    for(int i = 0; i < racerNames.length; i++)
                        if(i == selectedRacerIndex)
                        {
                            graphics.setColor(198, 178, 154);
                            graphics.fillRect(14, screenHeight / 6 + 7 + i * 20, screenWidth - 16, 18);
                            graphics.setColor(255, 255, 255);
                            graphics.drawString("" + (i + 1), 4, screenHeight / 6 + 7 + i * 20, 20);
                            graphics.setColor(0, 0, 0);
                            graphics.setClip(15, screenHeight / 6 + 7, 47, 124);
                            // scrolls the selected name through the narrow column
                            graphics.drawString(racerNames[i], 63 - nameScrollOffsets[i], screenHeight / 6 + 7 + i * 20, 20);
                            switch(i)
                            {
                            case 0:
                                if(nameScrollOffsets[i] < 120)
                                    nameScrollOffsets[i]++;
                                else
                                    nameScrollOffsets[i] = 0;
                                break;

                            case 1:
                                if(nameScrollOffsets[i] < 130)
                                    nameScrollOffsets[i]++;
                                else
                                    nameScrollOffsets[i] = 0;
                                break;

                            case 2:
                                if(nameScrollOffsets[i] < 120)
                                    nameScrollOffsets[i]++;
                                else
                                    nameScrollOffsets[i] = 0;
                                break;

                            case 3:
                                if(nameScrollOffsets[i] < 130)
                                    nameScrollOffsets[i]++;
                                else
                                    nameScrollOffsets[i] = 0;
                                break;

                            case 4:
                                if(nameScrollOffsets[i] < 110)
                                    nameScrollOffsets[i]++;
                                else
                                    nameScrollOffsets[i] = 0;
                                break;

                            case 5:
                                if(nameScrollOffsets[i] < 150)
                                    nameScrollOffsets[i]++;
                                else
                                    nameScrollOffsets[i] = 0;
                                break;
                            }
                            // The clip is set back to the full area before the rest of the row is
                            // drawn, otherwise the stake, return and odds columns would be cut
                            // away.
                            graphics.setClip(0, 0, 320, 320);
                            graphics.fillRect(2, (screenHeight / 6 + 25) + i * 20, screenWidth - 4, 2);
                            graphics.setColor(0, 0, 0);
                            graphics.drawString("" + stakes[i], 120, screenHeight / 6 + 7 + i * 20, 20);
                            graphics.drawString("" + returns[i], 180, screenHeight / 6 + 7 + i * 20, 20);
                            graphics.drawString(odds[i], 65, screenHeight / 6 + 7 + i * 20, 20);
                        } else
                        {
                            graphics.setColor(255, 255, 255);
                            graphics.drawString("" + (i + 1), 4, screenHeight / 6 + 7 + i * 20, 20);
                            graphics.setColor(0, 0, 0);
                            graphics.setClip(15, screenHeight / 6 + 7, 47, 124);
                            graphics.drawString(racerNames[i], 15, screenHeight / 6 + 7 + i * 20, 20);
                            graphics.setClip(0, 0, 320, 320);
                            graphics.fillRect(2, (screenHeight / 6 + 25) + i * 20, screenWidth - 4, 2);
                            graphics.drawString("" + stakes[i], 120, screenHeight / 6 + 7 + i * 20, 20);
                            graphics.drawString("" + returns[i], 180, screenHeight / 6 + 7 + i * 20, 20);
                            graphics.drawString(odds[i], 65, screenHeight / 6 + 7 + i * 20, 20);
                        }

                } else
                {
                    // While editing a stake, the selected row shows its stake cell lit, one marker
                    // glyph when the stake can go down (stake above 0) and another when it can go
                    // up (balance at least 10).
                    for(int i = 0; i < racerNames.length; i++)
                        if(i == selectedRacerIndex)
                        {
                            graphics.setColor(198, 178, 154);
                            graphics.fillRect(14, screenHeight / 6 + 7 + i * 20, screenWidth - 16, 18);
                            graphics.setColor(223, 210, 194);
                            graphics.fillRect(119, screenHeight / 6 + 7 + i * 20, 60, 18);
                            if(stakes[i] > 0)
                            {
                                app.bitmapFont.setFrame(0);
                                app.bitmapFont.drawString(graphics, "}", 172, ((screenHeight / 6 + 7 + i * 20) + 10), 17);
                            }
                            if(totalScore >= 10)
                            {
                                app.bitmapFont.setFrame(0);
                                app.bitmapFont.drawString(graphics, "{", 172, ((screenHeight / 6 + 7 + i * 20) - 2), 17);
                            }
                            graphics.setColor(255, 255, 255);
                            graphics.drawString("" + (i + 1), 4, screenHeight / 6 + 7 + i * 20, 20);
                            graphics.setColor(0, 0, 0);
                            graphics.setClip(15, screenHeight / 6 + 7, 47, 122);
                            graphics.drawString(racerNames[i], 15, screenHeight / 6 + 7 + i * 20, 20);
                            graphics.setClip(0, 0, 320, 320);
                            graphics.fillRect(2, (screenHeight / 6 + 25) + i * 20, screenWidth - 4, 2);
                            graphics.setColor(140, 111, 81);
                            graphics.drawString("" + stakes[i], 120, screenHeight / 6 + 7 + i * 20, 20);
                            graphics.setColor(0, 0, 0);
                            graphics.drawString("" + returns[i], 180, screenHeight / 6 + 7 + i * 20, 20);
                            graphics.drawString(odds[i], 65, screenHeight / 6 + 7 + i * 20, 20);
                        } else
                        {
                            graphics.setColor(255, 255, 255);
                            graphics.drawString("" + (i + 1), 4, screenHeight / 6 + 7 + i * 20, 20);
                            graphics.setColor(0, 0, 0);
                            graphics.setClip(15, screenHeight / 6 + 7, 47, 124);
                            graphics.drawString(racerNames[i], 15, screenHeight / 6 + 7 + i * 20, 20);
                            graphics.setClip(0, 0, 320, 320);
                            graphics.fillRect(2, (screenHeight / 6 + 25) + i * 20, screenWidth - 4, 2);
                            graphics.drawString("" + stakes[i], 120, screenHeight / 6 + 7 + i * 20, 20);
                            graphics.drawString("" + returns[i], 180, screenHeight / 6 + 7 + i * 20, 20);
                            graphics.drawString(odds[i], 65, screenHeight / 6 + 7 + i * 20, 20);
                        }

                }
                graphics.setColor(0, 0, 0);
                graphics.fillRect(13, screenHeight / 6 + 7, 1, 118);
                graphics.fillRect(63, screenHeight / 6 + 7, 1, 118);
                graphics.fillRect(118, screenHeight / 6 + 7, 1, 118);
                graphics.fillRect(178, screenHeight / 6 + 7, 1, 118);
                graphics.setColor(11, 90, 36);
                graphics.drawString("Total Stake:", 3, screenHeight / 6 + 135, 20);
                graphics.drawString("Max Return:", screenWidth / 2, screenHeight / 6 + 135, 20);
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, screenHeight - 14, screenWidth, 14);
                app.bitmapFont.setFrame(1);
                app.bitmapFont.drawString(graphics, "Save(*)", 2, screenHeight, 36);
                app.bitmapFont.drawString(graphics, "Bet(#)", screenWidth - 2, screenHeight, 40);
                graphics.setColor(0, 0, 0);
                graphics.drawString("$" + totalStake, 3, screenHeight / 6 + 157, 20);
                graphics.drawString("$" + maxReturn, screenWidth / 2, screenHeight / 6 + 157, 20);
                // With betMode 1 the dialogs are drawn in order, so the banner covers the others;
                // the case ends here and the introduction text is skipped.
                if(betMode == 1)
                {
                    if(minBetFlag > 0)
                        drawMinimumBetDialog(graphics);
                    if(affirmFlag > 0)
                        drawAffirmDialog(graphics);
                    if(racerInfoFlag > 0)
                        drawRacerInfo(graphics);
                    if(bannerShow > 0)
                        drawBanner(graphics);
                    break;
                }
                // With betMode 0 the introduction box covers the table until FIRE sets betMode to
                // 1.
                graphics.setColor(255, 255, 255);
                graphics.fillRect(10, 74, screenWidth - 20, 147);
                graphics.setColor(0, 0, 0);
                graphics.fillRect(12, 76, screenWidth - 24, 143);
                app.scoreScreen.textLines = new String[]{
                        "Race for glory", "and reward at", "the Aces Races.", "Study the pilots,", "their history and the", "odds to bet on the", "winners and collect", "more virtual cash", "than any other punter.", "Watch out, here come", "the planes"
                    };
                app.scoreScreen.drawPagedText(graphics, app.scoreScreen.textLines, screenWidth / 2, 84, 11, 12, 1);
                break;

            // Leaving the race: music stops, course art is freed and only the menu background is
            // loaded for the scorecard.
            case 2011:
            	if(app.soundOff == 0)
            		try{
            			app.player.stop();
            		}catch(Exception e){}
            	unloadImages();
                try
                {
                    background1 = Image.createImage("/menubg.png");
                }
                catch(Exception exception)
                {
                    System.out.println("Error in image loading" + exception);
                }
                state = 1;
                break;

            // Loads the whole pylon course set, the same list loadImages loads for mode 1 in state
            // 0, then prepares a new run.
            case 2210:
            	unloadImages();
                try
                {
                    background1 = Image.createImage("/bg1.png");
                    goImage = Image.createImage("/go.png");
                    background2 = Image.createImage("/bg2.png");
                    background3 = Image.createImage("/bg3.png");
                    background4 = Image.createImage("/bg4.png");
                    background5 = Image.createImage("/bg5.png");
                    background6 = Image.createImage("/bg6.png");
                    background7 = Image.createImage("/bg7.png");
                    background8 = Image.createImage("/bg8.png");
                    overlayFrames = new Image[5];
                    for(int i = 0; i < overlayFrames.length; i++)
                        overlayFrames[i] = Image.createImage("/c" + i + ".png");

                    startBanner = Image.createImage("/start3.png");
                    checkpoint1 = Image.createImage("/checkpoint1.png");
                    checkpoint2 = Image.createImage("/checkpoint2.png");
                    checkpoint4 = Image.createImage("/checkpoint4.png");
                    startImage = Image.createImage("/start.png");
                    shadowDown = Image.createImage("/shadowd.png");
                    shadowUp = Image.createImage("/shadowu.png");
                    cloud = Image.createImage("/cloud.png");
                    panel = Image.createImage("/panel1.png");
                    qualifyDigits = new Image[11];
                    timeDigits = new Image[11];
                    for(int i = 0; i < qualifyDigits.length; i++)
                    {
                        qualifyDigits[i] = Image.createImage("/q" + i + ".png");
                        timeDigits[i] = Image.createImage("/t" + i + ".png");
                    }

                    planeBlueFrames = new Image[8];
                    for(int i = 0; i < planeBlueFrames.length; i++)
                        planeBlueFrames[i] = Image.createImage("/0planeb" + (i + 1) + ".png");

                    lights = new Image[3];
                    for(int i = 0; i < lights.length; i++)
                        lights[i] = Image.createImage("/light" + i + ".png");

                    planeDown = Image.createImage("/0planed.png");
                    planeUp = Image.createImage("/0planeu.png");
                    planeDownLeft = new Image[2];
                    planeDownRight = new Image[2];
                    planeUpLeft = new Image[2];
                    planeUpRight = new Image[2];
                    fireFrames = new Image[10];
                    smokeFrames = new Image[6];
                    for(int i = 0; i < fireFrames.length; i++)
                        fireFrames[i] = Image.createImage("/fire" + i + ".png");

                    for(int i = 0; i < smokeFrames.length; i++)
                        smokeFrames[i] = Image.createImage("/smoke" + i + ".png");

                    for(int i = 0; i < planeDownLeft.length; i++)
                    {
                        planeDownLeft[i] = Image.createImage("/0planedl" + (i + 1) + ".png");
                        planeDownRight[i] = Image.createImage("/0planedr" + (i + 1) + ".png");
                        planeUpLeft[i] = Image.createImage("/0planeul" + (i + 1) + ".png");
                        planeUpRight[i] = Image.createImage("/0planeur" + (i + 1) + ".png");
                    }

                }
                catch(Exception exception)
                {
                    System.out.println("Error in image loading" + exception);
                }
                // Main clouds return to their start positions. Second-layer clouds get a random x
                // from 0 to 282, and for the first 14 entries a y midway between a cloud and the
                // next one, for example 120 and 151 give 135; the last two get a random y over the
                // course.
                for(int i = 0; i < cloudX.length; i++)
                {
                    cloudX[i] = cloudStartX[i];
                    cloud2X[i] = Math.abs(random.nextInt() % 283);
                    if(i < cloudX.length - 1 - 1)
                        cloud2Y[i] = cloudY[i] + (cloudY[i + 1] - cloudY[i]) / 2;
                    else
                        cloud2Y[i] = Math.abs(random.nextInt() % (courseHeight * 4));
                }

                resetRace();
                state = 0;
                break;

            // Loads the betting race art, including the overlay frames that loadImages also loads
            // in state 0, then resets and starts the race.
            case 2220:
            	unloadImages();
                try
                {
                    racers = new Image[6];
                    timeDigits = new Image[4];
                    for(int i = 0; i < racers.length; i++)
                        racers[i] = Image.createImage("/p" + (i + 1) + "0.png");

                    for(int i = 0; i < timeDigits.length; i++)
                        timeDigits[i] = Image.createImage("/start" + i + ".png");

                    smokeFrames = new Image[6];
                    for(int i = 0; i < smokeFrames.length; i++)
                        smokeFrames[i] = Image.createImage("/smoke" + i + ".png");

                    overlayFrames = new Image[5];
                    for(int i = 0; i < overlayFrames.length; i++)
                        overlayFrames[i] = Image.createImage("/c" + i + ".png");

                    background1 = Image.createImage("/bbg1.png");
                    background3 = Image.createImage("/bbg3.png");
                    background4 = Image.createImage("/bbg4.png");
                    background5 = Image.createImage("/bbg5.png");
                    startImage = Image.createImage("/start.png");
                    betMarker = Image.createImage("/arl.png");
                    sky = Image.createImage("/sky.png");
                    panel = Image.createImage("/panel2.png");
                    cloud1 = Image.createImage("/cloud1.png");
                    cloud2 = Image.createImage("/cloud2.png");
                    cloud3 = Image.createImage("/cloud3.png");
                    checkpoint1 = Image.createImage("/checkpoint3.png");
                    modeIcons = new Image[2];
                    for(int i = 0; i < modeIcons.length; i++)
                        modeIcons[i] = Image.createImage("/imgmode" + i + ".png");

                }
                catch(Exception exception)
                {
                    System.out.println("Error in image loading" + exception);
                }
                resetRace();
                state = 0;
                break;
            }
        }
        else
        if(paused)
        {
        	// The pause screen stops the music and draws only the PAUSED bar over the last frame.
        	if(app.soundOff == 0)
            {
        		try{
        			app.player.stop();
        		}catch(Exception e){}
            }
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, screenHeight / 2 - 15, screenWidth, 30);
            app.textRenderer.setImages(AirRacing.headingImages);
            app.textRenderer.drawString("PAUSED", screenWidth / 2, screenHeight / 2 - 15 + 8, 17);
        } else
        if(menuOpen)
        {
            // The popup menu is 65 pixels wide with one 15-pixel row per item, sitting on the
            // bottom edge; the highlighted row uses font frame 0.
            graphics.setColor(120, 120, 120);
            graphics.fillRect(0, screenHeight - menuItems.length * 15, 65, menuItems.length * 15);
            graphics.setColor(255, 255, 255);
            graphics.drawRect(0, screenHeight - menuItems.length * 15, 65, menuItems.length * 15);
            for(int i = 0; i < menuItems.length; i++)
            {
                if(i != menuIndex)
                    app.bitmapFont.setFrame(1);
                else
                    app.bitmapFont.setFrame(0);
                app.bitmapFont.drawString(graphics, menuItems[i], 5, (screenHeight - menuItems.length * 15) + i * 15 + 4, 20);
            }

        }
        // Everything below row 240 is blacked out after every paint.
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 240, 320, 200);
    }

    /**
     * Arrow and fire keys come in as game actions; soft keys, star, pound and 0 fall through to
     * the default branch and are matched by key code there.
     */
    public final void keyPressed(int keyCode)
    {
        switch(getGameAction(keyCode))
        {
        case UP:
            if(!paused && !menuOpen)
            {
                switch(state)
                {
                // On the betting table the arrows act only after the introduction is closed and
                // with no dialog open.
                case 222:
                    if(betMode == 1 && minBetFlag == 0 && affirmFlag == 0 && racerInfoFlag == 0)
                    {
                        for(int i = 0; i < nameScrollOffsets.length; i++)
                            nameScrollOffsets[i] = 0;

                        // Browsing moves the selection with wrap-around (up from row 0 goes to row
                        // 5); editing moves 10 from the balance to the selected stake, only when
                        // the balance is at least 10.
                        if(!betConfirmed)
                            selectedRacerIndex = selectedRacerIndex > 0 ? selectedRacerIndex - 1 : selectedRacerIndex + (racerNames.length - 1);
                        else
                        if(betConfirmed && totalScore >= 10)
                        {
                            totalScore -= 10;
                            stakes[selectedRacerIndex] += 10;
                        }
                    }
                    break;
                }
            } else
            if(menuOpen)
            {
                // Menu selection wraps: up from the first item goes to the last.
                menuIndex = menuIndex > 0 ? menuIndex - 1 : menuIndex + (menuItems.length - 1);
            }
            break;

        // Steering only reacts during the two legs; the down leg uses the banked-down poses and
        // the up leg the banked-up ones, and inputFlag keeps auto-repeat from restarting the bank.
        case LEFT:
            if(!paused && !menuOpen)
            {
                switch(state)
                {
                case 0:
                    switch(mode)
                    {
                    case 1:
                        switch(raceStage)
                        {
                        case 2:
                            if(inputFlag == 0)
                            {
                                inputFlag = 1;
                                planeState = 84;
                            }
                            break;

                        case 4:
                            if(inputFlag == 0)
                            {
                                inputFlag = 1;
                                planeState = 24;
                            }
                            break;
                        }
                        break;
                    }
                    break;
                }
            }
            break;

        case RIGHT:
            if(!paused && !menuOpen)
            {
                switch(state)
                {
                case 0:
                    switch(raceStage)
                    {
                    case 2:
                        if(inputFlag == 0)
                        {
                            inputFlag = 1;
                            planeState = 86;
                        }
                        break;

                    case 4:
                        if(inputFlag == 0)
                        {
                            inputFlag = 1;
                            planeState = 26;
                        }
                        break;
                    }
                    break;
                }
            }
            break;

        // Down mirrors up: it moves the selection down with wrap to row 0, or returns 10 from the
        // selected stake to the balance while that stake is above 0.
        case DOWN:
            if(!paused && !menuOpen)
            {
                switch(state)
                {
                case 222:
                    if(betMode == 1 && minBetFlag == 0 && affirmFlag == 0 && racerInfoFlag == 0)
                    {
                        for(int i = 0; i < nameScrollOffsets.length; i++)
                            nameScrollOffsets[i] = 0;

                        if(!betConfirmed)
                            selectedRacerIndex = selectedRacerIndex < racerNames.length - 1 ? selectedRacerIndex + 1 : 0;
                        else
                        if(betConfirmed && stakes[selectedRacerIndex] > 0)
                        {
                            totalScore += 10;
                            stakes[selectedRacerIndex] -= 10;
                        }
                    }
                    break;
                }
            } else
            if(menuOpen)
            {
                menuIndex = menuIndex < menuItems.length - 1 ? menuIndex + 1 : 0;
            }
            break;

        case FIRE:
            if(!paused && !menuOpen)
            {
                switch(state)
                {
                case 0:
                    switch(mode)
                    {
                    case 1:
                        switch(raceStage)
                        {
                        // FIRE closes the instructions, then starts the lead-in from the round
                        // card.
                        case -1:
                            raceStage = 0;
                            break;

                        case 0:
                            raceStage = 1;
                            break;

                        // turbo while the fire key is held
                        case 2:
                            // Boost doubles the step (4 to 8) and nudges the plane 3 pixels;
                            // keyReleased sets both back.
                            planeOffsetY = 3;
                            planeStep <<= 1;
                            break;

                        case 4:
                            planeOffsetY = -3;
                            planeStep <<= 1;
                            break;

                        // FIRE on the finish stage scores and leaves at once instead of waiting
                        // for the plane to clear the top; the scoring must stay the same as in
                        // paint's stage 5.
                        case 5:
                        	if(app.soundOff == 0)
                        		try{
                        			app.player.stop();
                        		}catch(Exception e){}
                        	if(qualifyTime >= raceTime)
                        	{
                        		levelScore = (qualifyTime - raceTime) * 1150;
                        		totalScore = levelScore + totalScore;
                        	}
                        	state = 2011;
                            break;
                        }
                        break;

                    // Betting-race FIRE moves from the photo finish to the ranking, then to the
                    // result, and from the result back to the bet table.
                    case 2:
                        switch(raceStage)
                        {
                        case -1:
                            raceStage = 0;
                            break;

                        case 2:
                            raceStage = 3;
                            break;

                        // Tallies are updated once here, when leaving the ranking, so the saved
                        // stats count each race exactly once.
                        case 3:
                            raceCount++;
                            winCounts[rankingOrder[0]]++;
                            secondCounts[rankingOrder[1]]++;
                            raceStage = 4;
                            break;

                        case 4:
                        	if(app.soundOff == 0)
                            {
                        		try{
                        			app.player.stop();
                        		}catch(Exception e){}
                            }
                            // The winner's return is added to the balance; stakes were already
                            // taken from it, so losing bets are simply gone.
                            totalScore += returns[rankingOrder[0]];
                            app.scoreScreen.lastScore = totalScore;
                            // Save layout: for each racer, seconds then wins, each number closed
                            // by its own separator character, then "$::::::lv" and the race count.
                            // With all zeros and one race it reads
                            // 0@0/0*0~0^0(0)0!0#0%0&0$::::::lv1; loadSave depends on these exact
                            // separators.
                            saveString = secondCounts[0] + "@" + winCounts[0] + "/" + secondCounts[1] + "*" + winCounts[1] + "~" + secondCounts[2] + "^" + winCounts[2] + "(" + secondCounts[3] + ")" + winCounts[3] + "!" + secondCounts[4] + "#" + winCounts[4] + "%" + secondCounts[5] + "&" + winCounts[5] + "$::::::lv" + raceCount;
                            // The stats are saved, loaded back and parsed into the tally arrays,
                            // so the popup shows what was stored.
                            SaveData.save(saveString);
                            app.savedStats = SaveData.load();
                            loadSave(app.savedStats);
                            System.out.println(app.savedStats);
                            // A balance above 10 starts another betting round through state 22;
                            // otherwise control goes to the score screen with state 17.
                            if(totalScore > 10)
                            {
                                resetRace();
                                state = 22;
                            } else
                            {
                                AirRacing.state = 17;
                                app.display.setCurrent(app.scoreScreen);
                            }
                            break;
                        }
                        break;
                    }
                    break;

                // On the scorecard FIRE opens the next round with 5 seconds less, for example 60
                // to 55, and reloads the course through state 2210; a time over the target goes to
                // the score screen with state 16.
                case 1:
                    if(raceTime <= qualifyTime)
                    {
                        roundNumber++;
                        qualifyTime -= 5;
                        state = 2210;
                    } else
                    {
                        AirRacing.state = 16;
                        app.display.setCurrent(app.scoreScreen);
                    }
                    break;

                // Betting-table FIRE first closes the introduction; after that it switches between
                // browsing and stake editing, or closes an open bet dialog.
                case 222:
                    if(betMode == 1)
                    {
                        for(int i = 0; i < nameScrollOffsets.length; i++)
                            nameScrollOffsets[i] = 0;

                        if(minBetFlag == 0 && affirmFlag == 0 && racerInfoFlag == 0)
                        {
                            if(!betConfirmed)
                            {
                                betConfirmed = true;
                            } else
                            {
                                // Leaving stake editing recomputes the total stake and the
                                // selected racer's return.
                                totalStake = stakes[0] + stakes[1] + stakes[2] + stakes[3] + stakes[4] + stakes[5];
                                // Return is numerator*stake/denominator + stake in integer
                                // division. Example: odds 7/2 and stake 30 give 210/2 = 105, plus
                                // 30 is 135. The denominator is never 0 because generateOdds sets
                                // all six.
                                if(stakes[selectedRacerIndex] > 0)
                                    returns[selectedRacerIndex] = (oddsNumerators[selectedRacerIndex] * stakes[selectedRacerIndex]) / oddsDenominators[selectedRacerIndex] + stakes[selectedRacerIndex];
                                else
                                    returns[selectedRacerIndex] = 0;
                                // Max return is the largest single return, the most one winner
                                // could pay, not a sum.
                                maxReturn = returns[0];
                                for(int i = 0; i < returns.length; i++)
                                    if(returns[i] > maxReturn)
                                        maxReturn = returns[i];

                                betConfirmed = false;
                            }
                        } else
                        {
                            // FIRE closes the minimum-bet and affirm dialogs but leaves the
                            // pilot-history popup to the 0 key and the right soft key.
                            minBetFlag = 0;
                            affirmFlag = 0;
                        }
                    } else
                    {
                        betMode = 1;
                    }
                    break;
                }
            } else
            if(menuOpen)
            {
                // Menu items by index: resume, new game (score screen state 17), sound toggle,
                // main menu (state 15), exit.
                switch(menuIndex)
                {
                case 0:
                	menuOpen = false;
                    repaint();
                    break;

                case 1:
                	AirRacing.state = 17;
                	app.display.setCurrent(app.scoreScreen);
                	menuOpen = false;
                    break;

                // The sound label is flipped in this menu and in the score screen's menu together,
                // keeping both in step with app.soundOff.
                case 2:
                    if(menuItems[2].equals("Sound On"))
                    {
                    	menuItems[2] = "Sound Off";
                        app.scoreScreen.menuItems[2] = "Sound Off";
                        app.soundOff = 1;
                    } else
                    if(menuItems[2].equals("Sound Off"))
                    {
                    	menuItems[2] = "Sound On";
                        app.scoreScreen.menuItems[2] = "Sound On";
                        app.soundOff = 0;
                    }
                    break;

                case 3:
                	AirRacing.state = 15;
                	app.display.setCurrent(app.scoreScreen);
                    break;

                case 4:
                	app.destroyApp(false);
                	app.notifyDestroyed();
                    break;
                }
            }
            break;

        default:
            // left soft key
            if(keyCode == -21 || keyCode == KEY_STAR || keyCode == 21 || keyCode == -6)
            {
                // Left soft key and star open the menu during a race (stopping music), choose the
                // shown plane when no slide is running, and on the betting table hand over to the
                // score screen with state 18 when no minimum-bet dialog is open.
                if(!paused && !menuOpen)
                {
                    switch(state)
                    {
                	case 0:
                		if(app.soundOff == 0)
                			try{
                    			app.player.stop();
                    		}catch(Exception e){}
                        menuIndex = 0;
                        menuOpen = !menuOpen;
                        repaint();
                        break;

                    case 221:
                        if(selectionState == 0)
                            state = 2210;
                        break;

                    case 222:
                        if(betMode == 1 && minBetFlag == 0)
                        {
                            AirRacing.state = 18;
                        	app.display.setCurrent(app.scoreScreen);
                        }
                        break;
                    }
                } else
                if(menuOpen)
                {
                    // With the menu open, the left soft key selects the highlighted item just as
                    // FIRE does.
                    switch(menuIndex)
                    {
                    case 0:
                    	menuOpen = false;
                        repaint();
                        break;

                    case 1:
                    	AirRacing.state = 17;
                    	app.display.setCurrent(app.scoreScreen);
                    	menuOpen = false;
                        break;

                    case 2:
                        if(menuItems[2].equals("Sound On"))
                        {
                        	menuItems[2] = "Sound Off";
                            app.scoreScreen.menuItems[2] = "Sound Off";
                            app.soundOff = 1;
                        } else
                        if(menuItems[2].equals("Sound Off"))
                        {
                        	menuItems[2] = "Sound On";
                            app.scoreScreen.menuItems[2] = "Sound On";
                            app.soundOff = 0;
                        }
                        break;

                    case 3:
                    	AirRacing.state = 15;
                    	app.display.setCurrent(app.scoreScreen);
                        break;

                    case 4:
                    	app.destroyApp(false);
                    	app.notifyDestroyed();
                        break;
                    }
                }
            }
            // right soft key
            if(keyCode == -22 || keyCode == KEY_POUND || keyCode == 22 || keyCode == -7)
            {
                switch(state)
                {
                // The right soft key and pound toggle pause in a race, start the slide to the next
                // plane, and on the betting table either start the race or toggle a dialog.
                case 0:
                	paused = !paused;
                    repaint();
                    break;

                case 221:
                    if(selectionState == 0)
                        selectionState = 1;
                    break;

                case 222:
                    if(betMode == 1)
                    {
                        // A race starts only from browsing with a stake placed; the balance is
                        // recorded for the score screen and the clock starts before the race
                        // images load.
                        if(!betConfirmed && totalStake > 0)
                        {
                        	app.scoreScreen.lastScore = totalScore;
                        	app.clock.begin();
                        	state = 2220;
                        } else
                        if(!betConfirmed && totalStake == 0)
                        {
                            // With no stake the key toggles the minimum-bet dialog instead of
                            // starting.
                            if(minBetFlag == 1)
                                minBetFlag = 0;
                            else
                                minBetFlag = 1;
                        }
                        // While a stake is being edited the key toggles the affirm dialog, so the
                        // bet has to be confirmed with FIRE first.
                        if(betConfirmed)
                            if(affirmFlag == 1)
                                affirmFlag = 0;
                            else
                                affirmFlag = 1;
                        // This key also closes the pilot-history popup when it is open.
                        if(racerInfoFlag == 1)
                            racerInfoFlag = 0;
                    }
                    break;
                }
            }
            // key '0' toggles the pilot history
            if(keyCode == KEY_NUM0)
                switch(state)
                {
                // Key 0 toggles the history popup for the selected racer once the introduction is
                // closed.
                case 222:
                    if(betMode == 1)
                    {
                        betClickCounter = 0;
                        for(int i = 0; i < nameScrollOffsets.length; i++)
                            nameScrollOffsets[i] = 0;

                        if(racerInfoFlag == 0)
                            racerInfoFlag = 1;
                        else
                            racerInfoFlag = 0;
                    }
                    break;
                }
            break;
        }
    }

    /**
     * Release handling only ends steering and boost; every other branch leaves state unchanged.
     */
    public final void keyReleased(int keyCode)
    {
        switch(getGameAction(keyCode))
        {
        case -2:
        case 56:
            if(!paused && !menuOpen)
                break;
            break;

        case -1:
        case 50:
            if(!paused && !menuOpen)
                break;
            break;

        // Releasing a steering key clears inputFlag and returns to the banked pose, which paint
        // straightens on its next frame.
        case LEFT:
            if(!paused && !menuOpen)
            {
                switch(state)
                {
                case 0:
                    switch(raceStage)
                    {
                    case 2:
                        if(inputFlag == 1)
                        {
                            inputFlag = 0;
                            planeState = 84;
                        }
                        break;

                    case 4:
                        if(inputFlag == 1)
                        {
                            inputFlag = 0;
                            planeState = 24;
                        }
                        break;
                    }
                    break;
                }
            }
            break;

        case RIGHT:
            if(!paused && !menuOpen)
            {
                switch(state)
                {
                case 0:
                    switch(raceStage)
                    {
                    case 2:
                        if(inputFlag == 1)
                        {
                            inputFlag = 0;
                            planeState = 86;
                        }
                        break;

                    case 4:
                        if(inputFlag == 1)
                        {
                            inputFlag = 0;
                            planeState = 26;
                        }
                        break;
                    }
                    break;
                }
            }
            break;

        case FIRE:
            if(!paused && !menuOpen)
            {
                switch(state)
                {
                case 0:
                    switch(mode)
                    {
                    case 1:
                        switch(raceStage)
                        {
                        case 2:
                        case 4:
                            // Ending the boost restores the cruise step and removes the offset, so
                            // drawExhaust* moves from flames back to smoke.
                            planeOffsetY = 0;
                            planeStep = 4;
                            break;

                        default:
                            break;
                        }
                        break;

                    default:
                        break;
                    }
                    break;

                default:
                    break;
                }
            }
            break;

        default:
            break;
        }
    }

    /**
     * Splits raceTime into minutes and seconds and draws each as two digit images; index 10 is
     * drawn twice as the separators. Example: 75 seconds gives 01 and 15. The positions are fixed
     * columns 260 to 311 on the bottom panel.
     */
    private void drawRaceTimer(Graphics graphics, int x, int y)
    {
        int minutes = raceTime / 60;
        int seconds = raceTime - minutes * 60;
        graphics.drawImage(timeDigits[10], 278, 229, 20);
        graphics.drawImage(timeDigits[10], 299, 229, 20);
        if(minutes < 10)
        {
            graphics.drawImage(timeDigits[0], 260, 228, 20);
            graphics.drawImage(timeDigits[minutes], 269, 228, 20);
        } else
        {
            graphics.drawImage(timeDigits[minutes / 10], 260, 228, 20);
            graphics.drawImage(timeDigits[minutes - minutes / 10 * 10], 269, 228, 20);
        }
        if(seconds < 10)
        {
            graphics.drawImage(timeDigits[0], 281, 228, 20);
            graphics.drawImage(timeDigits[seconds], 290, 228, 20);
        } else
        {
            graphics.drawImage(timeDigits[seconds / 10], 281, 228, 20);
            graphics.drawImage(timeDigits[seconds - seconds / 10 * 10], 290, 228, 20);
        }
        // The last two places are the rolled digits, not measured time.
        graphics.drawImage(timeDigits[randomTenths], 302, 228, 20);
        graphics.drawImage(timeDigits[randomHundredths], 311, 228, 20);
    }

    /**
     * Draws qualifyTime the same way at columns 5 to 56, with the fraction always 99, matching the
     * round card's ":99".
     */
    private void drawTargetTime(Graphics graphics, int x, int y)
    {
        int minutes = qualifyTime / 60;
        int seconds = qualifyTime - minutes * 60;
        graphics.drawImage(qualifyDigits[10], 23, 229, 20);
        graphics.drawImage(qualifyDigits[10], 44, 229, 20);
        if(minutes < 10)
        {
            graphics.drawImage(qualifyDigits[0], 5, 228, 20);
            graphics.drawImage(qualifyDigits[minutes], 14, 228, 20);
        } else
        {
            graphics.drawImage(qualifyDigits[minutes / 10], 5, 228, 20);
            graphics.drawImage(qualifyDigits[minutes - minutes / 10 * 10], 14, 228, 20);
        }
        if(seconds < 10)
        {
            graphics.drawImage(qualifyDigits[0], 26, 228, 20);
            graphics.drawImage(qualifyDigits[seconds], 35, 228, 20);
        } else
        {
            graphics.drawImage(qualifyDigits[seconds / 10], 26, 228, 20);
            graphics.drawImage(qualifyDigits[seconds - seconds / 10 * 10], 35, 228, 20);
        }
        graphics.drawImage(qualifyDigits[9], 47, 228, 20);
        graphics.drawImage(qualifyDigits[9], 56, 228, 20);
    }

    // scrolls the course first, then moves the plane once the edge is reached
    private void movePlaneLeft()
    {
        // At or left of centre, moving left scrolls the course until scrollX reaches screenWidth/2
        // minus background1's width, then moves the plane until it is half a plane width from the
        // edge. Right of centre, the plane moves back toward the centre first.
        if(planeX <= screenWidth / 2)
        {
            if(scrollX - planeSpeed > screenWidth / 2 - background1.getWidth())
                scrollX -= planeSpeed;
            else
            if(planeX - planeSpeed > planeDown.getWidth() / 2)
                planeX -= planeSpeed;
        }
        else
        	planeX -= planeSpeed;
    }

    /**
     * Mirror of movePlaneLeft: scroll right until scrollX reaches background1's width minus
     * screenWidth/2, then move the plane until it is half a plane width from the right edge.
     */
    private void movePlaneRight()
    {
        if(planeX >= screenWidth / 2)
        {
            if(scrollX + planeSpeed < background1.getWidth() - screenWidth / 2)
                scrollX += planeSpeed;
            else
            if(planeX + planeSpeed < screenWidth - planeDown.getWidth() / 2)
                planeX += planeSpeed;
        }
        else
        	planeX += planeSpeed;
    }

    /**
     * Redraws the betting scene 28 pixels lower at the moment of the finish, adds distance posts
     * and the finish line, draws racers in ranked order, then frames the picture with the PHOTO
     * FINISH title.
     */
    private void drawPhotoFinish(Graphics graphics)
    {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(sky, 0, 0 + horizonOffset, 20);
        for(int i = 0; i < courseLength / screenWidth + 3; i++)
            if(0 + cloudOffset + i * screenWidth > -screenWidth && 0 + cloudOffset + i * screenWidth < screenWidth)
            {
                graphics.drawImage(cloud3, 134 + cloudOffset + i * screenWidth, 49 + horizonOffset, 20);
                graphics.drawImage(cloud2, 19 + cloudOffset + i * screenWidth, 34 + horizonOffset, 20);
                graphics.drawImage(cloud3, 86 + cloudOffset + i * screenWidth, 20 + horizonOffset, 20);
                graphics.drawImage(cloud1, 108 + cloudOffset + i * screenWidth, 13 + horizonOffset, 20);
            }

        for(int j = 0; j < courseLength / background1.getWidth() + 3; j++)
            if(0 + (trackOffset + offsetX) + j * background1.getWidth() > -screenWidth && 0 + (trackOffset + offsetX) + j * background1.getWidth() < screenWidth)
                graphics.drawImage(background1, 0 + (trackOffset + offsetX) + j * background1.getWidth(), screenHeight - 50 + horizonOffset, 36);

        for(int k = 0; k < courseLength / layerSpacing + 3; k++)
        {
            graphics.drawImage(background3, 0 + (trackOffset + offsetX) + k * layerSpacing, 230 + horizonOffset, 36);
            graphics.drawImage(background4, (0 + (trackOffset + offsetX) + background3.getWidth()) + 2 + k * layerSpacing, 230 + horizonOffset, 36);
            graphics.drawImage(background5, ((0 + (trackOffset + offsetX) + background3.getWidth()) + 2 + background4.getWidth()) + 2 + k * layerSpacing, 230 + horizonOffset, 36);
        }

        // Nine posts at every tenth of the course, 250 pixels apart for a 2500 course; each post
        // is drawn twice, 10 pixels apart, bobbing in opposite directions with bounceOffset.
        for(int l = 0; l < 10; l++)
            if(l >= 0 && l < 9)
            {
                graphics.drawImage(checkpoint1, ((courseLength / 10) * (l + 1) + trackOffset + offsetX) - 5 + 138, (183 - bounceOffset) + horizonOffset, 20);
                graphics.drawImage(checkpoint1, ((courseLength / 10) * (l + 1) + trackOffset + offsetX) + 5 + 138, (210 + bounceOffset) + horizonOffset, 20);
            }

        graphics.setColor(255, 255, 255);
        // The white line marks the finish 138 pixels past courseLength + trackOffset + offsetX.
        graphics.drawLine(courseLength + trackOffset + offsetX + 138, 0, courseLength + trackOffset + offsetX + 138, screenHeight);
        // Place i is drawn at racerScreenX[i] with the image, lane and wobble of racer
        // rankingOrder[i]; sortRanking keeps the two arrays aligned.
        for(int i = 0; i < rankingOrder.length; i++)
        {
            graphics.drawImage(racers[rankingOrder[i]], racerScreenX[i], racerY[rankingOrder[i]] + racerBounce[rankingOrder[i]] + horizonOffset, 6);
            graphics.drawImage(smokeFrames[exhaustFrames[0]], (racerScreenX[i] - 10) - 6, racerY[rankingOrder[i]] + racerBounce[rankingOrder[i]] + horizonOffset, 10);
            graphics.drawImage(smokeFrames[exhaustFrames[1]], (racerScreenX[i] - 10) - 12, racerY[rankingOrder[i]] + racerBounce[rankingOrder[i]] + horizonOffset, 10);
            graphics.drawImage(smokeFrames[exhaustFrames[2]], (racerScreenX[i] - 10) - 18, racerY[rankingOrder[i]] + racerBounce[rankingOrder[i]] + horizonOffset, 10);
            graphics.drawImage(smokeFrames[exhaustFrames[3]], (racerScreenX[i] - 10) - 24, racerY[rankingOrder[i]] + racerBounce[rankingOrder[i]] + horizonOffset, 10);
            graphics.drawImage(smokeFrames[exhaustFrames[4]], (racerScreenX[i] - 10) - 30, racerY[rankingOrder[i]] + racerBounce[rankingOrder[i]] + horizonOffset, 10);
            graphics.drawImage(smokeFrames[exhaustFrames[5]], (racerScreenX[i] - 10) - 36, racerY[rankingOrder[i]] + racerBounce[rankingOrder[i]] + horizonOffset, 10);
            graphics.drawImage(smokeFrames[exhaustFrames[6]], (racerScreenX[i] - 10) - 42, racerY[rankingOrder[i]] + racerBounce[rankingOrder[i]] + horizonOffset, 10);
            graphics.drawImage(smokeFrames[exhaustFrames[7]], (racerScreenX[i] - 10) - 48, racerY[rankingOrder[i]] + racerBounce[rankingOrder[i]] + horizonOffset, 10);
            graphics.drawImage(smokeFrames[exhaustFrames[8]], (racerScreenX[i] - 10) - 5, racerY[rankingOrder[i]] + racerBounce[rankingOrder[i]] + horizonOffset, 10);
            graphics.drawImage(smokeFrames[exhaustFrames[9]], (racerScreenX[i] - 10) - 60, racerY[rankingOrder[i]] + racerBounce[rankingOrder[i]] + horizonOffset, 10);
            graphics.drawImage(smokeFrames[exhaustFrames[10]], (racerScreenX[i] - 10) - 66, racerY[rankingOrder[i]] + racerBounce[rankingOrder[i]] + horizonOffset, 10);
            graphics.drawImage(smokeFrames[smokeIndex], racerScreenX[i] - 10, racerY[rankingOrder[i]] + racerBounce[rankingOrder[i]] + horizonOffset, 10);
        }

        // Border rectangles are painted after the scene so they cover anything drawn past the
        // frame.
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, screenWidth, 25);
        graphics.fillRect(0, screenHeight - 5, 176, 5);
        graphics.fillRect(0, 0, 7, screenHeight);
        graphics.fillRect(screenWidth - 7, 0, 7, screenHeight);
        graphics.fillRect(4, screenHeight - 23, screenWidth - 7, 26);
        graphics.setColor(255, 255, 255);
        graphics.fillRect(4, 4, screenWidth - 8, 15);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, screenHeight - 2, screenWidth, 2);
        graphics.fillRect(0, 0, 2, screenHeight);
        graphics.fillRect(screenWidth - 2, 0, 2, screenHeight);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(7, 7, screenWidth - 14, 23);
        graphics.fillRect(7, 7, 2, screenHeight - 29);
        graphics.fillRect((7 + screenWidth - 14) - 2, 7, 2, screenHeight - 29);
        graphics.fillRect(7, screenHeight - 23, screenWidth - 14, 2);
        app.textRenderer.setImages(AirRacing.headingImages);
        app.textRenderer.drawString("PHOTO FINISH", screenWidth / 2, 12, 17);
    }

    /**
     * Pilot-history popup for the selected table row: name, aircraft from planeSpecs column 0, a
     * six- or seven-line biography, the portrait and the saved tallies.
     */
    private void drawRacerInfo(Graphics graphics)
    {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(10, 13, screenWidth - 20, 217);
        graphics.setColor(69, 44, 13);
        graphics.fillRect(12, 15, screenWidth - 24, 215);
        graphics.setColor(253, 253, 251);
        graphics.fillRect(12, 39, screenWidth - 24, 191);
        graphics.setColor(255, 255, 255);
        graphics.setColor(255, 255, 255);
        app.bitmapFont.setFrame(1);
        app.bitmapFont.drawString(graphics, racerNames[selectedRacerIndex], screenWidth / 2, 20, 17);
        graphics.setFont(app.font);
        graphics.setColor(0, 0, 0);
        app.bitmapFont.setFrame(0);
        app.bitmapFont.drawString(graphics, "Aircraft: " + planeSpecs[selectedRacerIndex][0], 15, 40, 20);
        graphics.setColor(0, 0, 0);
        // Biographies are picked by row index, so they follow the order of racerNames.
        switch(selectedRacerIndex)
        {
        case 0:
            app.bitmapFont.drawString(graphics, "The original British adventurer,", app.width / 2, 70, 17);
            app.bitmapFont.drawString(graphics, "Sir John and his trusted biplane", app.width / 2, 85, 17);
            app.bitmapFont.drawString(graphics, "have competed at events around", app.width / 2, 100, 17);
            app.bitmapFont.drawString(graphics, "the world, including the grueling", app.width / 2, 115, 17);
            app.bitmapFont.drawString(graphics, "Suez 500, a non stop race in sub", app.width / 2, 130, 17);
            app.bitmapFont.drawString(graphics, "Saharan Africa.", app.width / 2, 145, 17);
            break;

        case 1:
            app.bitmapFont.drawString(graphics, "This indomitable Scot knows", app.width / 2, 70, 17);
            app.bitmapFont.drawString(graphics, "no fear and is known to push his", app.width / 2, 85, 17);
            app.bitmapFont.drawString(graphics, "his machine to the limit.", app.width / 2, 100, 17);
            app.bitmapFont.drawString(graphics, "McAir lives by the old Scottish", app.width / 2, 115, 17);
            app.bitmapFont.drawString(graphics, "proverb 'Danger and delight", app.width / 2, 130, 17);
            app.bitmapFont.drawString(graphics, "grow on one stalk'", app.width / 2, 145, 17);
            break;

        case 2:
            app.bitmapFont.drawString(graphics, "Affectionately known as", app.width / 2, 70, 17);
            app.bitmapFont.drawString(graphics, "'The Mule' in his country,", app.width / 2, 85, 17);
            app.bitmapFont.drawString(graphics, "Ivanov never gives up,", app.width / 2, 100, 17);
            app.bitmapFont.drawString(graphics, "never ever, no matter the", app.width / 2, 115, 17);
            app.bitmapFont.drawString(graphics, "odds. Watch for him when", app.width / 2, 130, 17);
            app.bitmapFont.drawString(graphics, "the going gets tough.", app.width / 2, 145, 17);
            break;

        case 3:
            app.bitmapFont.drawString(graphics, "The record holder for the fastest", app.width / 2, 70, 17);
            app.bitmapFont.drawString(graphics, "Trans Atlantic flight, this brash", app.width / 2, 85, 17);
            app.bitmapFont.drawString(graphics, "American aviator is no stranger", app.width / 2, 100, 17);
            app.bitmapFont.drawString(graphics, "to competitive flying and has", app.width / 2, 115, 17);
            app.bitmapFont.drawString(graphics, "regularly won championships on", app.width / 2, 130, 17);
            app.bitmapFont.drawString(graphics, "the other side of the Atlantic.", app.width / 2, 145, 17);
            break;

        case 4:
            app.bitmapFont.drawString(graphics, "The 'Thunder from Down Under'", app.width / 2, 55, 17);
            app.bitmapFont.drawString(graphics, "rules the roost in his", app.width / 2, 70, 17);
            app.bitmapFont.drawString(graphics, "native Australia. Years of", app.width / 2, 85, 17);
            app.bitmapFont.drawString(graphics, "living in the outback have", app.width / 2, 100, 17);
            app.bitmapFont.drawString(graphics, "ensured that flying is second", app.width / 2, 115, 17);
            app.bitmapFont.drawString(graphics, "nature to him. With his trusty", app.width / 2, 130, 17);
            app.bitmapFont.drawString(graphics, "Hawker Hart, Adam is unstoppable.", app.width / 2, 145, 17);
            break;

        case 5:
            app.bitmapFont.drawString(graphics, "A distant cousin of the famous", app.width / 2, 55, 17);
            app.bitmapFont.drawString(graphics, "red baron (or so he claims),", app.width / 2, 70, 17);
            app.bitmapFont.drawString(graphics, "the Baron takes to the air", app.width / 2, 85, 17);
            app.bitmapFont.drawString(graphics, "with typical German efficiency", app.width / 2, 100, 17);
            app.bitmapFont.drawString(graphics, "and precision. Under perfect", app.width / 2, 115, 17);
            app.bitmapFont.drawString(graphics, "flying conditions, there is", app.width / 2, 130, 17);
            app.bitmapFont.drawString(graphics, "no one to match his expertise.", app.width / 2, 145, 17);
            break;
        }
        graphics.setColor(0, 0, 0);
        graphics.fillRect(100, 165, 120, 47);
        graphics.setColor(92, 92, 92);
        graphics.fillRect(102, 182, 116, 13);
        graphics.setColor(255, 255, 255);
        graphics.drawLine(102, 181, 218, 181);
        graphics.drawLine(102, 196, 218, 196);
        // Needs the portraits that state 22 loads for the betting mode.
        graphics.drawImage(pilotPortraits[selectedRacerIndex], screenWidth - 24, 15, 24);
        app.bitmapFont.setFrame(1);
        // Wins and seconds come from the arrays loadSave fills, while the race count is shared by
        // all racers.
        app.bitmapFont.drawString(graphics, "No of Wins : " + winCounts[selectedRacerIndex], 107, 170, 20);
        app.bitmapFont.drawString(graphics, "No of Seconds : " + secondCounts[selectedRacerIndex], 107, 185, 20);
        app.bitmapFont.drawString(graphics, "No of Races : " + raceCount, 107, 201, 20);
        app.bitmapFont.setFrame(0);
        app.bitmapFont.drawString(graphics, "Press 0 to close", app.width / 2, 217, 17);
    }

    // slides the hint banner up, holds it, then slides it back down
    private void drawBanner(Graphics graphics)
    {
        // While rising, the banner moves up 2 pixels per frame from row 300 to 174, 63 frames,
        // then holds while bannerTimer counts to 16 before the sink phase begins.
        if(bannerPhase == 1)
        {
            if(bannerY > 174)
            {
                bannerY -= 2;
            } else
            {
                if(bannerTimer <= 15)
                    bannerTimer++;
                if(bannerTimer == 16)
                {
                    bannerPhase = 0;
                    bannerDone = true;
                }
            }
        }
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, bannerY, 320, 66);
        graphics.setColor(255, 255, 255);
        graphics.drawString(bannerLine1, app.width / 2, 1 + bannerY, 17);
        graphics.drawString(bannerLine2, app.width / 2, 23 + bannerY, 17);
        // Sinking moves the banner down 2 pixels per frame while it is above row 240.
        if(bannerPhase == 0 && bannerDone)
        {
            bannerTimer = 0;
            if(bannerY < 240)
            {
                bannerY += 2;
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, bannerY, 320, 60);
                graphics.setColor(255, 255, 255);
                graphics.drawString(bannerLine1, app.width / 2, 1 + bannerY, 17);
                graphics.drawString(bannerLine2, app.width / 2, 23 + bannerY, 17);
            }
            if(bannerY == 300)
            {
                bannerDone = false;
                bannerShow = 0;
                bannerPhase = 1;
            }
        }
    }

    /**
     * Static dialog drawn over the table while minBetFlag is set; the key handlers do the opening
     * and closing.
     */
    private void drawMinimumBetDialog(Graphics graphics)
    {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(86, 43, 148, 104);
        graphics.setColor(92, 92, 92);
        graphics.fillRect(88, 45, 144, 100);
        graphics.setColor(253, 253, 251);
        graphics.fillRect(88, 60, 144, 85);
        graphics.setColor(255, 255, 255);
        graphics.setColor(0, 0, 0);
        graphics.drawString("MINIMUM BET LIMIT", 92, 47, 20);
        graphics.drawString("Insufficient bet amount.", screenWidth / 2, 68, 17);
        graphics.drawString("Your bet must be greater", screenWidth / 2, 83, 17);
        graphics.drawString("than the minimum bet", screenWidth / 2, 98, 17);
        graphics.drawString("amount of 10", screenWidth / 2, 113, 17);
    }

    /**
     * Static dialog drawn while affirmFlag is set, telling the player to confirm the stake with
     * FIRE first.
     */
    private void drawAffirmDialog(Graphics graphics)
    {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(86, 43, 148, 104);
        graphics.setColor(92, 92, 92);
        graphics.fillRect(88, 45, 144, 100);
        graphics.setColor(253, 253, 251);
        graphics.fillRect(88, 60, 144, 85);
        graphics.setColor(255, 255, 255);
        graphics.drawString("AFFIRM YOUR BET", 92, 47, 20);
        graphics.setColor(0, 0, 0);
        graphics.drawString("Please affirm", screenWidth / 2, 83, 17);
        graphics.drawString("your bet first.", screenWidth / 2, 98, 17);
    }

    /**
     * Sets each racer's starting speed from its odds: a roll r from 0 to numerator-1 gives speed 4
     * when r is below the denominator, otherwise 3 or 2 on a coin flip. With 3/1 the chance of 4
     * is 1/3, with 7/2 it is 2/7. generateOdds must run first, since a zero numerator makes the
     * modulo throw.
     */
    private void rollRacerStats()
    {
        for(int i = 0; i < oddsNumerators.length; i++)
        {
            randomRolls[i] = Math.abs(random.nextInt() % oddsNumerators[i]);
            if(randomRolls[i] >= 0 && randomRolls[i] <= oddsDenominators[i] - 1)
                racerSpeed[i] = 4;
            else
            {
                randomChoices[i] = Math.abs(random.nextInt() % 2);
                switch(randomChoices[i])
                {
                case 0:
                    racerSpeed[i] = 3;
                    break;

                case 1:
                    racerSpeed[i] = 2;
                    break;
                }
            }
        }

    }

    // one bubble pass per frame; the photo finish starts once the order is stable
    private void sortRanking()
    {
        // Makes one descending bubble pass over racerScreenX, swapping rankingOrder entries
        // alongside. Example: x 10,30,20 becomes 30,10,20 then 30,20,10, and the next pass makes
        // no swaps. Only a pass with no swaps moves to the photo finish, so the sort needs one
        // frame more than it has swaps to settle.
        if(0 < racerScreenX.length)
        {
            sortSwaps = 0;
            for(int i = 0; i < racerScreenX.length - 1; i++)
                if(racerScreenX[i] < racerScreenX[i + 1])
                {
                    sortTemp = racerScreenX[i];
                    sortTempIndex = rankingOrder[i];
                    racerScreenX[i] = racerScreenX[i + 1];
                    rankingOrder[i] = rankingOrder[i + 1];
                    racerScreenX[i + 1] = sortTemp;
                    rankingOrder[i + 1] = sortTempIndex;
                    sortSwaps++;
                }

            if(sortSwaps == 0)
                raceStage = 2;
        }
    }

    /**
     * Draws fresh odds for all six racers, then fills in racer 5 by rerolling one of the other
     * racers' tables and copying its numerator; the reroll also replaces that racer's own odds.
     * Every numerator ends at 2 or more and every denominator at 1, 2, 4 or 5. The fractions are
     * written into odds as strings such as "7/2".
     */
    private void generateOdds()
    {
        rollFirstOdds();
        rollSecondOdds();
        rollThirdOdds();
        rollFourthOdds();
        // Racer 4's denominator is chosen here, 4 or 5, together with which numerator table it
        // uses.
        randomA = Math.abs(random.nextInt() % 2);
        switch(randomA)
        {
        case 0:
            oddsDenominators[4] = 4;
            rollFifthOdds();
            break;

        case 1:
            oddsDenominators[4] = 5;
            rollSixthOdds();
            break;
        }
        // Racer 5's denominator comes from its case; cases 4 and 5 overwrite racer 4's numerator
        // and copy it, while racer 4 keeps its earlier denominator.
        randomB = Math.abs(random.nextInt() % 6);
        switch(randomB)
        {
        case 0:
            rollFirstOdds();
            oddsNumerators[5] = oddsNumerators[0];
            oddsDenominators[5] = 1;
            break;

        case 1:
            rollSecondOdds();
            oddsNumerators[5] = oddsNumerators[1];
            oddsDenominators[5] = 2;
            break;

        case 2:
            rollThirdOdds();
            oddsNumerators[5] = oddsNumerators[2];
            oddsDenominators[5] = 1;
            break;

        case 3:
            rollFourthOdds();
            oddsNumerators[5] = oddsNumerators[3];
            oddsDenominators[5] = oddsDenominators[1];
            break;

        case 4:
            rollFifthOdds();
            oddsDenominators[5] = 4;
            oddsNumerators[5] = oddsNumerators[4];
            break;

        case 5:
            rollSixthOdds();
            oddsDenominators[5] = 5;
            oddsNumerators[5] = oddsNumerators[4];
            break;
        }
        // The strings are the only form the table shows; stakes use the integer arrays.
        odds[0] = oddsNumerators[0] + "/" + oddsDenominators[0];
        odds[1] = oddsNumerators[1] + "/" + oddsDenominators[1];
        odds[2] = oddsNumerators[2] + "/" + oddsDenominators[2];
        odds[3] = oddsNumerators[3] + "/" + oddsDenominators[3];
        odds[4] = oddsNumerators[4] + "/" + oddsDenominators[4];
        odds[5] = oddsNumerators[5] + "/" + oddsDenominators[5];
    }

    /**
     * Racer 0 gets 2/1, 3/1 or 4/1, evenly.
     */
    private void rollFirstOdds()
    {
        randomOddsA = Math.abs(random.nextInt() % 3);
        switch(randomOddsA)
        {
        case 0:
            oddsNumerators[0] = 2;
            oddsDenominators[0] = 1;
            break;

        case 1:
            oddsNumerators[0] = 3;
            oddsDenominators[0] = 1;
            break;

        case 2:
            oddsNumerators[0] = 4;
            oddsDenominators[0] = 1;
            break;
        }
    }

    /**
     * Racer 1 gets 3/2, 4/2, 5/2 or 7/2, evenly.
     */
    private void rollSecondOdds()
    {
        randomOddsB = Math.abs(random.nextInt() % 4);
        switch(randomOddsB)
        {
        case 0:
            oddsNumerators[1] = 3;
            oddsDenominators[1] = 2;
            break;

        case 1:
            oddsNumerators[1] = 4;
            oddsDenominators[1] = 2;
            break;

        case 2:
            oddsNumerators[1] = 5;
            oddsDenominators[1] = 2;
            break;

        case 3:
            oddsNumerators[1] = 7;
            oddsDenominators[1] = 2;
            break;
        }
    }

    /**
     * Racer 2 gets n/1. A roll of 1 to 19 gives n = roll + 1, 2 to 20, and a roll of 0 gives 3, so
     * 3/1 is twice as likely as any other value.
     */
    private void rollThirdOdds()
    {
        randomOddsC = Math.abs(random.nextInt() % 20);
        if(randomOddsC != 0)
        {
            oddsNumerators[2] = randomOddsC + 1;
            oddsDenominators[2] = 1;
        } else
        {
            oddsNumerators[2] = 3;
            oddsDenominators[2] = 1;
        }
    }

    /**
     * Racer 3 always gets an odd numerator over 2. Rolls of 2 and above become odd (even rolls add
     * 1, so 8 gives 9/2), and rolls 0 and 1 map to 5/2 and 9/2. Numerators range from 3 to 19.
     */
    private void rollFourthOdds()
    {
        randomOddsD = Math.abs(random.nextInt() % 19);
        if(randomOddsD > 1)
        {
            if(randomOddsD % 2 == 0)
            {
                oddsNumerators[3] = randomOddsD + 1;
                oddsDenominators[3] = 2;
            } else
            {
                oddsNumerators[3] = randomOddsD;
                oddsDenominators[3] = 2;
            }
            return;
        }
        if(randomOddsD == 0)
        {
            oddsNumerators[3] = 5;
            oddsDenominators[3] = 2;
            return;
        }
        if(randomOddsD == 1)
        {
            oddsNumerators[3] = 9;
            oddsDenominators[3] = 2;
        }
    }

    /**
     * Fills only racer 4's numerator with one of 6, 7, 9, 11, 13, 15, 17 or 19; the denominator is
     * set by the caller.
     */
    private void rollFifthOdds()
    {
        randomOddsE = Math.abs(random.nextInt() % 8);
        switch(randomOddsE)
        {
        case 0:
            oddsNumerators[4] = 6;
            break;

        case 1:
            oddsNumerators[4] = 7;
            break;

        case 2:
            oddsNumerators[4] = 9;
            break;

        case 3:
            oddsNumerators[4] = 11;
            break;

        case 4:
            oddsNumerators[4] = 13;
            break;

        case 5:
            oddsNumerators[4] = 15;
            break;

        case 6:
            oddsNumerators[4] = 17;
            break;

        case 7:
            oddsNumerators[4] = 19;
            break;
        }
    }

    /**
     * Also fills only racer 4's numerator: rolls 6 to 18 other than 10 and 15 are used as they
     * are, and rolls 0-5, 10 and 15 map to 11, 12, 13, 14, 16, 17, 18 and 19. Example: 10 gives
     * 18. The result lies between 6 and 19 and is never 10 or 15.
     */
    private void rollSixthOdds()
    {
        randomOddsE = Math.abs(random.nextInt() % 19);
        if(randomOddsE > 5 && randomOddsE != 10 && randomOddsE != 15)
        {
            oddsNumerators[4] = randomOddsE;
            return;
        }
        switch(randomOddsE)
        {
        case 0:
            oddsNumerators[4] = 11;
            break;

        case 1:
            oddsNumerators[4] = 12;
            break;

        case 2:
            oddsNumerators[4] = 13;
            break;

        case 3:
            oddsNumerators[4] = 14;
            break;

        case 4:
            oddsNumerators[4] = 16;
            break;

        case 5:
            oddsNumerators[4] = 17;
            break;

        case 10:
            oddsNumerators[4] = 18;
            break;

        case 15:
            oddsNumerators[4] = 19;
            break;
        }
    }

    /**
     * The shadow is drawn 20 pixels right of the plane's left edge and 18 below its top, so it
     * reads as cast on the ground; drawShadowUp does the same for the upward sprite.
     */
    private void drawShadowDown(Graphics graphics)
    {
        graphics.drawImage(shadowDown, (planeX + 20) - planeDown.getWidth() / 2, (planeY + planeOffsetY) + 18, 20);
    }

    private void drawShadowUp(Graphics graphics)
    {
        graphics.drawImage(shadowUp, (planeX + 20) - planeUp.getWidth() / 2, (planeY + planeOffsetY) + 18, 20);
    }

    // smoke trail while cruising, afterburner flames while boosting
    private void drawExhaustDown(Graphics graphics)
    {
        // The offset tells cruising (0) from boosting. Cruising: state 0 draws the smoke trail,
        // and state 1 plays flames 4 down to 0 after a boost before going back to smoke. Boosting:
        // state 0 ramps flames 0 to 4, then state 1 flickers frames 3 and 4.
        if(planeOffsetY == 0)
            switch(exhaustState)
            {
            case 0:
                // Eleven puffs are stacked 6 to 66 pixels above the plane, BOTTOM|HCENTER, since
                // the plane flies downward. Each of the 12 loop passes redraws the trail and
                // advances one puff's phase, so by the end every phase has moved one step.
                for(int i = 0; i < exhaustFrames.length; i++)
                {
                    graphics.drawImage(smokeFrames[exhaustFrames[0]], planeX, (planeY + planeOffsetY) - 1 - 66, 33);
                    graphics.drawImage(smokeFrames[exhaustFrames[1]], planeX, (planeY + planeOffsetY) - 1 - 60, 33);
                    graphics.drawImage(smokeFrames[exhaustFrames[2]], planeX, (planeY + planeOffsetY) - 1 - 54, 33);
                    graphics.drawImage(smokeFrames[exhaustFrames[3]], planeX, (planeY + planeOffsetY) - 1 - 48, 33);
                    graphics.drawImage(smokeFrames[exhaustFrames[4]], planeX, (planeY + planeOffsetY) - 1 - 42, 33);
                    graphics.drawImage(smokeFrames[exhaustFrames[5]], planeX, (planeY + planeOffsetY) - 1 - 36, 33);
                    graphics.drawImage(smokeFrames[exhaustFrames[6]], planeX, (planeY + planeOffsetY) - 1 - 30, 33);
                    graphics.drawImage(smokeFrames[exhaustFrames[7]], planeX, (planeY + planeOffsetY) - 1 - 24, 33);
                    graphics.drawImage(smokeFrames[exhaustFrames[8]], planeX, (planeY + planeOffsetY) - 1 - 18, 33);
                    graphics.drawImage(smokeFrames[exhaustFrames[9]], planeX, (planeY + planeOffsetY) - 1 - 12, 33);
                    graphics.drawImage(smokeFrames[exhaustFrames[10]], planeX, (planeY + planeOffsetY) - 1 - 6, 33);
                    if(exhaustFrames[i] < 5)
                        exhaustFrames[i]++;
                    else
                        exhaustFrames[i] = 0;
                }

                // The nearest puff sits right at the tail and cycles its own smokeIndex 0 to 5.
                graphics.drawImage(smokeFrames[smokeIndex], planeX, (planeY + planeOffsetY) - 1, 33);
                if(smokeIndex < 5)
                    smokeIndex++;
                else
                    smokeIndex = 0;
                break;

            // Cool-down counts exhaustIndex back to 0 one frame at a time, then resets the smoke
            // and returns to the trail.
            case 1:
                graphics.drawImage(fireFrames[exhaustIndex], planeX, (planeY + planeOffsetY) - 1, 33);
                if(exhaustIndex > 0)
                {
                    exhaustIndex--;
                    break;
                }
                smokeIndex = 0;
                exhaustState = 0;
                break;
            }
        else
            switch(exhaustState)
            {
            case 0:
                graphics.drawImage(fireFrames[exhaustIndex], planeX, (planeY + planeOffsetY) - 1, 33);
                if(exhaustIndex < 4)
                    exhaustIndex++;
                else
                    exhaustState = 1;
                break;

            // The steady flame alternates two frames on frameTimer's parity.
            case 1:
                if(frameTimer % 2 == 0)
                    graphics.drawImage(fireFrames[3], planeX, (planeY + planeOffsetY) - 1, 33);
                else
                    graphics.drawImage(fireFrames[4], planeX, (planeY + planeOffsetY) - 1, 33);
                break;
            }
    }

    /**
     * Same as drawExhaustDown but flipped for the upward leg: the trail trails below the plane,
     * TOP|HCENTER from its bottom edge, and the flames use fireFrames 5 to 9.
     */
    private void drawExhaustUp(Graphics graphics)
    {
        if(planeOffsetY == 0)
            switch(exhaustState)
            {
            case 0:
                for(int i = 0; i < exhaustFrames.length; i++)
                {
                    graphics.drawImage(smokeFrames[exhaustFrames[0]], planeX, (planeY + planeOffsetY) + 1 + planeUp.getHeight() + 66, 33);
                    graphics.drawImage(smokeFrames[exhaustFrames[1]], planeX, (planeY + planeOffsetY) + 1 + planeUp.getHeight() + 60, 33);
                    graphics.drawImage(smokeFrames[exhaustFrames[2]], planeX, (planeY + planeOffsetY) + 1 + planeUp.getHeight() + 54, 33);
                    graphics.drawImage(smokeFrames[exhaustFrames[3]], planeX, (planeY + planeOffsetY) + 1 + planeUp.getHeight() + 48, 33);
                    graphics.drawImage(smokeFrames[exhaustFrames[4]], planeX, (planeY + planeOffsetY) + 1 + planeUp.getHeight() + 42, 33);
                    graphics.drawImage(smokeFrames[exhaustFrames[5]], planeX, (planeY + planeOffsetY) + 1 + planeUp.getHeight() + 36, 33);
                    graphics.drawImage(smokeFrames[exhaustFrames[6]], planeX, (planeY + planeOffsetY) + 1 + planeUp.getHeight() + 30, 33);
                    graphics.drawImage(smokeFrames[exhaustFrames[7]], planeX, (planeY + planeOffsetY) + 1 + planeUp.getHeight() + 24, 33);
                    graphics.drawImage(smokeFrames[exhaustFrames[8]], planeX, (planeY + planeOffsetY) + 1 + planeUp.getHeight() + 18, 33);
                    graphics.drawImage(smokeFrames[exhaustFrames[9]], planeX, (planeY + planeOffsetY) + 1 + planeUp.getHeight() + 12, 33);
                    graphics.drawImage(smokeFrames[exhaustFrames[10]], planeX, (planeY + planeOffsetY) + 1 + planeUp.getHeight() + 6, 33);
                    if(exhaustFrames[i] < 5)
                        exhaustFrames[i]++;
                    else
                        exhaustFrames[i] = 0;
                }

                graphics.drawImage(smokeFrames[smokeIndex], planeX, (planeY + planeOffsetY) + 1 + planeUp.getHeight(), 17);
                if(smokeIndex < 5)
                    smokeIndex++;
                else
                    smokeIndex = 0;
                break;

            case 1:
                graphics.drawImage(fireFrames[exhaustIndex + 5], planeX, (planeY + planeOffsetY) + 1 + planeUp.getHeight(), 17);
                if(exhaustIndex > 0)
                {
                    exhaustIndex--;
                    break;
                }
                smokeIndex = 0;
                exhaustState = 0;
                break;
            }
        else
            switch(exhaustState)
            {
            case 0:
                graphics.drawImage(fireFrames[exhaustIndex + 5], planeX, (planeY + planeOffsetY) + 1 + planeUp.getHeight(), 17);
                if(exhaustIndex < 4)
                    exhaustIndex++;
                else
                    exhaustState = 1;
                break;

            case 1:
                if(frameTimer % 2 == 0)
                    graphics.drawImage(fireFrames[8], planeX, (planeY + planeOffsetY) + 1 + planeUp.getHeight(), 17);
                else
                    graphics.drawImage(fireFrames[9], planeX, (planeY + planeOffsetY) + 1 + planeUp.getHeight(), 17);
                break;
            }
    }

    /**
     * One betting race frame: scrolls scenery, re-rolls speeds every 20 frames, rolls wobble,
     * moves and draws the racers, then draws bet markers and updates the minimap.
     */
    private void updateRacers(Graphics graphics)
    {
        offsetX -= 8;
        cloudOffset -= 3;
        if(frameTimer < 10000)
            frameTimer++;
        else
            frameTimer = 0;
        // every 20 frames each racer rolls a new speed weighted by its odds
        if(frameTimer % 20 == 0)
        {
            // Speed re-roll: a roll below the denominator raises the racer to 4, or to 5 if it was
            // already 4 or 5. Otherwise a coin flip either keeps 3 or 4 at 4 and sets anything
            // else to 3, or sets 2, 3 or 4 to 3 and anything else to 4.
            for(int i = 0; i < previousSpeeds.length; i++)
            {
                previousSpeeds[i] = racerSpeed[i];
                int j = i;
                {
                    // Numerators are at least 2 after generateOdds, so the modulo has a valid
                    // divisor.
                    randomRolls[j] = Math.abs(random.nextInt() % oddsNumerators[j]);
                    if(randomRolls[j] >= 0 && randomRolls[j] <= oddsDenominators[j] - 1)
                    {
                        if(racerSpeed[j] == 4 || racerSpeed[j] == 5)
                            racerSpeed[j] = 5;
                        else
                            racerSpeed[j] = 4;
                    } else
                    {
                        randomChoices[j] = Math.abs(random.nextInt() % 2);
                        switch(randomChoices[j])
                        {
                        case 0:
                            if(racerSpeed[j] == 4 || racerSpeed[j] == 3)
                                racerSpeed[j] = 4;
                            else
                                racerSpeed[j] = 3;
                            break;

                        case 1:
                            if(racerSpeed[j] == 4 || racerSpeed[j] == 3 || racerSpeed[j] == 2)
                                racerSpeed[j] = 3;
                            else
                                racerSpeed[j] = 4;
                            break;
                        }
                    }
                }

                // The absolute speed change is stored because the racers move by it once the
                // leader is past mid-screen.
                speedDeltas[i] = Math.abs(previousSpeeds[i] - racerSpeed[i]);
            }

        }
        // The leader is found before moving, so this frame's movement is chosen from last frame's
        // positions.
        maxPlaneX = racerX[0];
        for(int i = 0; i < racerX.length; i++)
            if(racerX[i] > maxPlaneX)
                maxPlaneX = racerX[i];

        // Wobble directions are rerolled every 15 frames here, and the offset is kept within ±5.
        if(frameTimer % 15 == 0)
        {
            for(int i = 0; i < racerBounceDir.length; i++)
                racerBounceDir[i] = Math.abs(random.nextInt() % 3);

        }
        for(int i = 0; i < racerBounce.length; i++)
            switch(racerBounceDir[i])
            {
            case 1:
                if(racerBounce[i] < 5)
                    racerBounce[i]++;
                break;

            case 2:
                if(racerBounce[i] > -5)
                    racerBounce[i]--;
                break;
            }

        // Until the leader reaches mid-screen each racer moves right by its speed. After that each
        // racer moves left by its last speed change, so racers whose speed did not change stay put
        // while the scenery keeps scrolling.
        if(maxPlaneX <= screenWidth / 2)
        {
            switch(raceMode)
            {
            case 1:
                for(int i = 0; i < oddsNumerators.length; i++)
                {
                    racerX[i] = racerX[i] + racerSpeed[i];
                    graphics.drawImage(racers[i], racerX[i], racerY[i] + racerBounce[i], 6);
                }

                break;
            }
        } else
        {
            switch(raceMode)
            {
            case 1:
                for(int i = 0; i < oddsNumerators.length; i++)
                {
                    speedDeltas[i] = Math.abs(previousSpeeds[i] - racerSpeed[i]);
                    racerX[i] = racerX[i] - speedDeltas[i];
                    graphics.drawImage(racers[i], racerX[i], racerY[i] + racerBounce[i], 6);
                }

                break;
            }
        }
        // Minimap x is racerX*screenWidth/courseLength + 1, recomputed from this frame's position.
        for(int i = 0; i < oddsNumerators.length; i++)
        {
            if(stakes[i] > 0)
                graphics.drawImage(betMarker, racerX[i] + racers[0].getWidth() + 5, racerY[i] + racerBounce[i], 6);
            minimapX[i] = (racerX[i] * screenWidth) / courseLength + 1;
        }

    }

    /**
     * Puts every per-race counter, position and animation field back to its start value for both
     * race modes, and rerolls gate widths. Callers run it just before setting state 0 or 22. Bets,
     * odds, balance and tallies are not touched here.
     */
    public final void resetRace()
    {
        menuOpen = false;
        // Both modes begin at stage -1; mode 1 waits on its instructions and mode 2 moves on at
        // once.
        raceStage = -1;
        frameTimer = 0;
        planeStep = 4;
        planeX = screenWidth / 2;
        planeY = 0;
        inputFlag = 0;
        planeState = 8;
        planeSpeed = 3;
        frameCounter = 0;
        raceTime = 0;
        raceMode = 1;
        trackOffset = 0;
        cloudOffset = 0;
        randomTenths = 0;
        randomHundredths = 0;
        bounceOffset = 0;
        bounceDirection = 0;
        offsetX = 0;
        scrollX = 0;
        scrollY = 0;
        maxPlaneX = 0;
        planeOffsetY = 0;
        exhaustState = 0;
        exhaustIndex = 0;
        smokeIndex = 0;
        raceSubState = 0;
        bannerShow = 1;
        levelScore = 0;
        betClickCounter = 0;
        selectionState = 0;
        gateMissCount = 0;
        signalMode = 0;
        signalTimer = 0;
        overlayIndex = 0;
        // Each gate's half gap becomes 50 to 60 pixels.
        for(int i = 0; i < pylonOffsets.length; i++)
            pylonOffsets[i] = 50 + Math.abs(random.nextInt() % 11);

        // All 50 pass records return to pending, so both directions of every gate are judged
        // again.
        for(int i = 0; i < gateStates.length; i++)
            gateStates[i] = 0;

        // Trail phases are seeded 0-5 for the first six puffs and 0-5 again for the rest, so
        // neighbouring puffs start out of phase.
        for(int i = 0; i < unusedSlots.length; i++)
        {
            unusedSlots[i] = 0;
            unusedOffsets[i] = -screenHeight;
            if(i <= 5)
                exhaustFrames[i] = i;
            else
                exhaustFrames[i] = i - 6;
        }

    }

    // parses the stats string written in keyPressed
    final void loadSave(String s)
    {
        try
        {
            // Each count is the text between two known separators, for example between '@' and '/'
            // for racer 0's wins. The parse assumes the separators appear in the order written in
            // keyPressed.
            secondCounts[0] = Integer.parseInt(s.substring(0, s.indexOf('@')));
            winCounts[0] = Integer.parseInt(s.substring(s.indexOf('@') + 1, s.indexOf('/')));
            secondCounts[1] = Integer.parseInt(s.substring(s.indexOf('/') + 1, s.indexOf('*')));
            winCounts[1] = Integer.parseInt(s.substring(s.indexOf('*') + 1, s.indexOf('~')));
            secondCounts[2] = Integer.parseInt(s.substring(s.indexOf('~') + 1, s.indexOf('^')));
            winCounts[2] = Integer.parseInt(s.substring(s.indexOf('^') + 1, s.indexOf('(')));
            secondCounts[3] = Integer.parseInt(s.substring(s.indexOf('(') + 1, s.indexOf(')')));
            winCounts[3] = Integer.parseInt(s.substring(s.indexOf(')') + 1, s.indexOf('!')));
            secondCounts[4] = Integer.parseInt(s.substring(s.indexOf('!') + 1, s.indexOf('#')));
            winCounts[4] = Integer.parseInt(s.substring(s.indexOf('#') + 1, s.indexOf('%')));
            secondCounts[5] = Integer.parseInt(s.substring(s.indexOf('%') + 1, s.indexOf('&')));
            winCounts[5] = Integer.parseInt(s.substring(s.indexOf('&') + 1, s.indexOf('$')));
            // The race count is everything after the first 'v', which in the saved layout comes
            // from the "lv" suffix.
            raceCount = Integer.parseInt(s.substring(s.indexOf('v') + 1, s.length()));
        }
        catch(Exception exception)
        {
            // A null or malformed string throws inside the try; counts parsed before the failure
            // keep their new values, and later ones keep their old ones.
            exception.printStackTrace();
        }
    }

}
