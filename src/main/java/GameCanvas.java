/*
 * Runs a top-down police chase game on a fixed 220 by 220 full-screen canvas, with splash, main
 * menu pages, mission select, driving, pause and exit-confirm screens chosen by gameState.
 * startThread launches run, which every 55 ms advances the timers and movement of the current
 * screen, calls handlekey while a key is held, and then forces a synchronous repaint. paint draws
 * every screen but also carries much of the driving logic: collisions with obstacles, items and
 * traffic, enemy and traffic dodging, and scoring and mission progression after a win. Each screen
 * loads its images on the first paint after needsInit is set, and most screens drop them on
 * leaving, so a transition into an image-loading screen sets needsInit first. The sound flag, the
 * highest unlocked mission and four high scores are kept in a record store through loadProgress
 * and saveProgress.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends FullCanvas implements Runnable {

    /**
     * Name of the record store that holds the sound flag, unlocked mission and high scores;
     * openStore refuses names over 32 characters, and this one is well inside that limit.
     */
    private String saveStoreName = "huntdata";

    /**
     * Owning MIDlet, kept only so run can call its showEndAd once the game loop has ended.
     */
    private huntMIDlet midlet;

    /**
     * Sound flag, saved and loaded with the rest of the progress. It is flipped from the main
     * menu, the pause menu and the star key, and is checked before each play or stop call on
     * musicPlayer.
     */
    private boolean isSoundOn;

    /**
     * Counts loop ticks from 0 up to 9999 and then wraps to 0. Modulo tests on it pace the clock
     * (every 18 ticks), sprite animation and boost fuel (every 5 ticks) and the splash and
     * explosion timers (every 2 ticks).
     */
    private int frameCount = 0;

    /**
     * Set by hideNotify and cleared by showNotify; while it is true run skips the whole tick body,
     * so no update, key handling or repaint happens.
     */
    private boolean paused = false;

    /**
     * Thread that executes run; a new one is created on each startThread call.
     */
    private Thread gameThread;

    /**
     * Current screen, one of the STATE_ values; paint, run and handlekey each switch on it. It
     * starts at STATE_SPLASH.
     */
    private int gameState = 0;

    /**
     * Sub-page of STATE_MENU: 0 is the main list, 1 the high-score page, 2 the four rules pages
     * and 3 the page drawn on aboutBackImage.
     */
    private int menuState = 0;

    /**
     * Highlighted main-menu entry from 0 to 5, wrapping at both ends. Entry 0 opens mission
     * select, 1 toggles sound, 2 opens the rules, 3 the about page, 4 the high scores and 5 quits.
     */
    private int menuSelection = 0;

    // Key input state
    private boolean keyHeld;

    /**
     * Code of the last key pressed; handlekey reads it on every tick while keyHeld is true, so a
     * held key repeats at a rate set by inputCooldown.
     */
    private int pressedKey;

    private final int TOP_MARGIN = 10;

    /**
     * Ticks left before handlekey may act again. handlekey sets it per action and run lowers it
     * once per tick after calling handlekey, so a value of n blocks the next n - 1 ticks; 15
     * blocks 14 ticks, roughly 0.77 s at the 55 ms tick.
     */
    private int inputCooldown = 0;

    /**
     * Screen ids stored in gameState. run updates only the splash and driving screens; the others
     * change only through key handling or inside paint.
     */
    private final int STATE_SPLASH = 0;

    private final int STATE_STARTUP = 1;

    private final int STATE_SELECT = 2;

    private final int STATE_DRIVING = 3;

    private final int STATE_MENU = 6;

    private final int STATE_PAUSE = 7;

    private final int STATE_CONFIRM = 8;

    private final int DIR_NONE = 0;

    private final int DIR_UP = 1;

    private final int DIR_DOWN = 2;

    private final int DIR_LEFT = 3;

    private final int KIND_ZERO = 0;

    private final int KIND_ONE = 1;

    private final int KIND_TWO = 2;

    private final int KIND_THREE = 3;

    private final int KIND_FOUR = 4;

    private final int KIND_FIVE = 5;

    /**
     * Single source of randomness behind nextRandom.
     */
    private Random random = new Random();

    /**
     * Fixed at 220 in the constructor rather than read from the canvas; every coordinate in paint
     * and the lane and tile positions assume this width.
     */
    private int screenWidth;

    private int screenHeight;

    /**
     * Store last returned by openStore; openStore resets it to null first, and loadProgress and
     * saveProgress close it after use.
     */
    private RecordStore recordStore;

    /**
     * Loaded on the first paint of STATE_PAUSE, which then draws nothing else that frame; it is
     * only cleared again when the player quits from the pause menu.
     */
    private Image pauseImage;

    private Image pauseCursorImage;

    private Image pauseSoundIcon;

    /**
     * Pause-menu row from 0 to 3, clamped rather than wrapped: 0 resumes, 1 toggles sound, 2 shows
     * the rules and 3 quits. Rows are drawn 18 px apart.
     */
    private int pauseCursor;

    /**
     * When true the pause screen paints a rules page over the pause menu and handlekey pages
     * through ruleIndex instead of moving the cursor.
     */
    private boolean showRuleInPause;

    /**
     * Advanced on every second tick by run; the splash stays up until it reaches 40, about 80
     * ticks or 4.4 s.
     */
    private int splashTick = 0;

    private Image splashImage;

    /**
     * One-shot flag telling the next paint of the current screen to load that screen's images or
     * run its setup; paint clears it after doing so. The constructor sets it so the first splash
     * paint loads the splash image.
     */
    private boolean needsInit;

    private Image menuBackImage;

    private Image menuButtonImage;

    private Image menuSoundImage;

    private Image ruleBackImage;

    private Image aboutBackImage;

    /**
     * Rules page from 0 to 3, wrapping in both directions; shared by the menu rules page and the
     * pause rules view, so the page last shown in one appears first in the other.
     */
    private int ruleIndex;

    /**
     * Current mission from 1 to 4. It selects the tile set, track layouts, spawn odds, enemy
     * sprite row and the texts on the select screen.
     */
    private int mission;

    /**
     * Highest unlocked mission, 1 to 4. It is persisted, raised after a win and used as the wrap
     * bound when choosing a mission on the select screen.
     */
    private int levelMax;

    private Image selectLevelImage;

    private Image levelNoImage;

    private Image arrowImage;

    private Image carImage;

    /**
     * Set by handlekey when the select screen moves left; the next paint draws the pressed arrow
     * frame and clears it, so the highlight lasts one frame. rightArrowPressed works the same way.
     */
    private boolean leftArrowPressed;

    private boolean rightArrowPressed;

    /**
     * Target name per mission, indexed by mission - 1 on the select screen.
     */
    private final String[] TARGET = {"red taxi", "police car", "truck",
            "red roaster"};

    /**
     * Weapon text per mission, indexed by mission - 1 on the select screen.
     */
    private final String[] WEAPON = {"nails", "boxes",
            "nails & boxes", "nails & bombs"};

    /**
     * Ticks the READY intro has spent with readyScroll at its floor of -18; when it reaches 10 the
     * intro moves to phase 1.
     */
    public int readyHoldTicks;

    /**
     * Ticks since the win or loss banner stopped at y 65; once it reaches 30 the win screen
     * records scores and moves on, and the loss screen shows its Exit and Go On labels.
     */
    public int resultTicks;

    /**
     * Explosion timer advanced on every second tick; bombFrame alternates with its parity and the
     * blast ends when it passes 4.
     */
    public int bombTick;

    /**
     * Sum of scoreSave over all four missions, recomputed on every frame of the win screen and
     * entered into the high scores.
     */
    public int totalScore;

    /**
     * Top four totals, kept in descending order with the best at index 0; persisted by
     * saveProgress.
     */
    public int[] highScores = {0, 0, 0, 0};

    /**
     * Score of the most recent win in each mission, index mission - 1; held only in memory.
     */
    public int[] scoreSave = {0, 0, 0, 0};

    /**
     * Driving phase: 0 is the READY intro, 1 a win, 2 a loss and 3 racing. run treats any value
     * other than 0, 1 and 2 as racing.
     */
    public int missionState;

    /**
     * Driving control gates consulted by handlekey. They are cleared during the intro and result
     * screens, set when the race starts, and then rewritten every racing tick by the terrain check
     * in run.
     */
    public boolean canAccelerate;

    public boolean canBrake;

    public boolean canMoveLeft;

    public boolean canMoveRight;

    public boolean canBoost;

    public Image borderImage;

    /**
     * 0 while the READY text slides in and rests, 1 while it slides back out; loadMissionImages
     * resets it to 0.
     */
    public int readyPhase;

    /**
     * READY text position; paint draws the word 20 px below this value. It moves in steps of 10
     * between READY_HIDDEN_Y and READY_TARGET_Y.
     */
    public int readyTextY;

    /**
     * Y of the READY text off the top of the screen, where it starts and ends the intro.
     */
    public final int READY_HIDDEN_Y = -72;

    /**
     * Resting position of the READY text; paint tints the text only while it sits exactly here,
     * and run starts counting readyScroll down only then.
     */
    public final int READY_TARGET_Y = 30;

    /**
     * Intro timer rather than a drawn position: it starts at 102, falls by 2 per tick while the
     * text rests and is clamped at -18, so the rest lasts 60 ticks before the hold count begins.
     */
    public int readyScroll;

    public Image playerCarImage;

    /**
     * Fixed screen y of the player car. The player never moves vertically; obstacles, items,
     * traffic, the enemy and the road move by speed instead.
     */
    public final int PLAYERCAR_Y = 155;

    /**
     * Left edge of the player car, starting at 80. Steering keys move it 5 px per tick and
     * collisions push it by 5 or 10 px.
     */
    public int playerX;

    /**
     * Player speed in pixels per tick, which is how far the road, obstacles and items scroll down
     * each tick. Keys keep it between 0 and maxSpeed; a boost sets it to 15.
     */
    public int speed;

    /**
     * Player sprite frame, toggling between 1 and 2 every 5 ticks.
     */
    public int playerFrame;

    public final int PLAYERCAR_WIDTH = 17;

    public final int PLAYERCAR_HEIGHT = 27;

    /**
     * Cap used by the accelerate key: 12 on open road, 9 on slow ground in missions 1 and 2, and
     * 11 while touching a type 2 item until open road restores 12.
     */
    public int maxSpeed;

    public int boostFlameWidth = 17;

    public int boostFlameHeight = 26;

    public Image boostFlameImage;

    /**
     * Flame sprite frame, cycling 1 to 4 every 5 ticks while boosting.
     */
    public int boostFlameFrame;

    /**
     * Boost fuel: 18 when a charge is ready, lowered by one every 5 ticks during a boost, so a
     * full boost lasts about 90 ticks. paint ends the boost once it drops below 1.
     */
    public int boostTime;

    /**
     * 1 while a boost is available and 0 once it has been used; a type 5 obstacle restores it only
     * when the previous boost is fully spent.
     */
    public int boostCharges;

    public int speedImageWidth = 8;

    public int speedImageHeight = 28;

    public int speedImageX = 199;

    public int speedImageY = 178;

    public Image speedImage;

    /**
     * Boost gauge frame: 6 when full, 1 when empty, and boostTime / 3 + 1 during a boost.
     */
    public int speedImageFrame;

    /**
     * Speed at the moment the boost started; paint restores it when the boost runs out normally.
     */
    public int savedSpeed;

    public boolean boosting;

    public int smokeWidth = 17;

    public int smokeHeight = 6;

    public Image smokeImage;

    public int smokeFrame;

    /**
     * Set by the terrain check while the car is on slow ground in missions 1 and 2; paint then
     * draws the smoke sprite under the car and speed is capped at 9.
     */
    public boolean smoking;

    public Image hitFlashImage;

    /**
     * Which hit-flash frame paint draws: 1 right, 2 front, 3 left. collisionSide results 1, 2 and
     * 3 are turned into hitSide 1, 3 and 2 respectively.
     */
    public int hitSide;

    public int hitFlashWidth = 17;

    public int hitFlashHeight = 17;

    /**
     * Set by any collision; paint draws the flash once and clears it, so a flash shows one frame
     * per tick of contact.
     */
    public boolean showHit;

    public Image npcImage;

    public Image bigNpcImage;

    public int npcWidth = 17;

    public int npcHeight = 26;

    public int bigNpcWidth = 19;

    public int bigNpcHeight = 44;

    /**
     * Scratch values used while building a hazard; each live hazard is its own int[4] in hazards.
     */
    public int hazardX;

    public int hazardY;

    public int hazardKind;

    public int hazardSpeed;

    /**
     * Single flag shared by all hazards: once a hazard overlaps the last obstacle seen in paint,
     * hazards step 5 px per frame away from that obstacle until clear.
     */
    public boolean hazardDodging;

    /**
     * Traffic cars, each stored as {x, y, kind, ownSpeed}. Their y grows by speed - ownSpeed per
     * tick, so with ownSpeed 6 they hold still at player speed 6 and move up the screen when the
     * player is slower.
     */
    public Vector hazards = new Vector();

    /**
     * Set when the enemy overlaps a hazard; the enemy then steps 5 px per frame sideways until it
     * is 25 px past that hazard. enemyDodgingObstacle does the same for obstacles.
     */
    public boolean enemyDodgingHazard;

    public boolean enemyDodgingObstacle;

    public Image enemyImage;

    /**
     * Y of the preview enemy drawn during the READY intro; it rises 10 px per tick from 50 and
     * stops at -30, after which the READY text starts moving.
     */
    public int readyEnemyY;

    public int enemyX;

    /**
     * Enemy top edge in screen coordinates. It changes by speed - enemySpeed each racing tick, so
     * the enemy falls toward the player only when the player is faster. loadMissionImages starts
     * it farther above the screen in later missions.
     */
    public int enemyY;

    public int enemySpeed;

    /**
     * Hits the enemy can still take, starting at 3. Each collision with it removes one; at 0 the
     * enemy slows to a stop and the mission is won.
     */
    public int enemyLives;

    /**
     * First enemy frame for the mission in the 17 px sprite strip: 1, 4, 7 or 10. The mission's
     * three frames are used for full health, damage and the wreck.
     */
    public int enemyBaseFrame;

    public int enemyFrame;

    /**
     * Set when the enemy's top drops above y -36 and cleared on a hit or when its bottom passes y
     * 160; it selects which enemySpeed rule run applies.
     */
    public boolean enemyOffscreen;

    /**
     * Speed the enemy falls back to when it is far ahead; 10 for every mission.
     */
    public int enemyCruiseSpeed;

    public final int CAR_WIDTH = 17;

    public final int CAR_HEIGHT = 26;

    public final int OBSTACLE_WIDTH = 20;

    public final int OBSTACLE_HEIGHT = 15;

    /**
     * Position of the last obstacle visited by paint's obstacle loop; the hazard step that follows
     * dodges against it. Since at most one obstacle exists, this is that obstacle.
     */
    public int lastObstacleX;

    public int lastObstacleY;

    public int gaugeWidth = 28;

    public int gaugeHeight = 28;

    public int gaugeX = 169;

    public int gaugeY = 178;

    public Image gaugeImage;

    public Image gaugeBackImage;

    public int gaugeFrame;

    public int progressX = 195;

    public int progressY = 40;

    public Image progressBarImage;

    public Image progressDotImage;

    /**
     * Enemy dot on the progress bar: 115 minus the gap between the player and the enemy in
     * hundreds of pixels. For enemyY -550 it is 115 - 705 / 100 = 108. The race is lost once it
     * goes below 40.
     */
    public int enemyMarkerY;

    public Image digitImage;

    /**
     * Clock digits stored as the digit plus one, so 10 means 9 and 1 means 0; the score formula
     * subtracts one from each. Starting at 10 and 10 the clock reads 99. timeOnes uses the same
     * encoding.
     */
    public int timeTens;

    public int timeOnes;

    /**
     * Added to both digit frames; it is 10 while the tens digit reads 0, so the last ten seconds
     * are drawn from the second half of the digit strip.
     */
    public int digitOffset;

    public Image messageImage;

    public Image medalImage;

    /**
     * Y of the win or loss banner; it starts at -17, slides down 10 px per tick and stops at 65,
     * where the result text appears.
     */
    public int messageY;

    public Image obstacleImage;

    public int obstacleSpawnX;

    public int obstacleSpawnY;

    public int obstacleSpawnKind;

    /**
     * Obstacles, each {x, y, kind}; kind 1 to 7 sets both the effect on contact and the sprite
     * frame. run spawns one only when the list is empty.
     */
    public Vector obstacles = new Vector();

    public Image itemImage;

    public Image mineImage;

    /**
     * Shared mine animation frame; each mine drawn advances it by one until it holds at 3.
     */
    public int mineFrame;

    public int itemWidth = 16;

    public int itemHeight = 16;

    public int itemSpawnX;

    public int itemSpawnY;

    public int itemSpawnKind;

    /**
     * Dropped items, each {x, y, kind, leftLimit, rightLimit, direction}. Only kind 3 uses the
     * last three values, drifting sideways toward the limit its direction selects.
     */
    public Vector items = new Vector();

    public int bombWidth = 25;

    public int bombHeight = 25;

    public Image bombImage;

    public int bombFrame;

    public boolean enemyExploding;

    public boolean playerExploding;

    /**
     * Full tile strip for mission 1, held only while loadMissionImages cuts it into tiles and then
     * released; map2Image to map4Image are used the same way.
     */
    public Image map1Image;

    public Image map2Image;

    public Image map3Image;

    public Image map4Image;

    public final int ORIGIN_X = 0;

    /**
     * Screen y of the block in trackArray. The two 250 px blocks sit one directly above the other,
     * and whichever one scrolls fully past the bottom is refilled and moved above the other.
     */
    public int trackY;

    /**
     * Screen y of the block in nextTrackArray; it starts one block above trackY.
     */
    public int nextTrackY;

    /**
     * Height of one block: 10 rows of 25 px tiles.
     */
    public int trackBlockHeight = 250;

    public int trackTileWidth = 25;

    public int trackTileHeight = 25;

    /**
     * Tiles cut from the mission 1 strip. Layout values are 1-based indexes into this array, so no
     * layout value for a mission may exceed its tile count: 33, 34, 39 and 24 for missions 1 to 4.
     */
    public Image[] map1Tiles = new Image[33];

    public Image[] map2Tiles = new Image[34];

    public Image[] map3Tiles = new Image[39];

    public Image[] map4Tiles = new Image[24];

    /**
     * Tile numbers of one block. Only columns 0 to 8 are filled and drawn: nine 25 px tiles span
     * 225 px, just wider than the 220 px screen.
     */
    public int[][] trackArray = new int[10][10];

    public int[][] nextTrackArray = new int[10][10];

    /**
     * Order of layouts for mission 1, where 0 stands for layoutL1A up to 6 for layoutL1G. run
     * steps sequenceIndex through it on each block refill and wraps back to 0.
     */
    public int[] mission1Sequence = {6, 4, 3, 3, 3, 3, 2, 0, 3};

    public int[] mission2Sequence = {0, 1, 2, 3, 3, 3, 4, 5, 4};

    public int[] mission3Sequence = {0, 1, 2, 3, 4, 5};

    public int[] mission4Sequence = {0, 1, 2, 3, 3, 3, 4, 5, 5};

    /**
     * Position in the mission's sequence, shared by both blocks so each refill takes the next
     * entry. loadMissionImages fills the first two blocks with entries 0 and 1, which is why it
     * starts at 1.
     */
    public int sequenceIndex;

    /**
     * Each layout is 10 rows by 9 columns of tile numbers. For mission 1 the terrain check treats
     * 32 and up as open road, 19 to 31 as blocking and lower values as slow ground.
     */
    public int[][] layoutL1A = { {23, 1, 33, 33, 33, 33, 33, 4, 31},
            {19, 1, 33, 33, 33, 33, 33, 7, 32},
            {23, 13, 33, 33, 33, 33, 33, 6, 26},
            {19, 14, 10, 33, 33, 33, 33, 4, 27},
            {23, 15, 1, 33, 33, 33, 33, 6, 28},
            {20, 14, 2, 33, 33, 33, 33, 6, 29},
            {21, 14, 9, 33, 33, 33, 33, 7, 30},
            {22, 15, 1, 33, 33, 33, 33, 4, 29},
            {25, 14, 2, 33, 33, 33, 33, 7, 30},
            {24, 14, 9, 33, 33, 33, 33, 6, 29} };

    public int[][] layoutL1B = { {23, 15, 2, 33, 33, 33, 33, 4, 31},
            {19, 15, 2, 33, 33, 33, 33, 7, 32},
            {23, 14, 9, 33, 33, 33, 33, 4, 26},
            {19, 14, 1, 33, 33, 33, 33, 6, 27},
            {23, 14, 2, 33, 33, 33, 33, 7, 28},
            {20, 15, 9, 33, 33, 33, 33, 4, 29},
            {21, 14, 1, 33, 33, 33, 33, 6, 30},
            {22, 14, 1, 33, 33, 33, 33, 6, 29},
            {25, 15, 9, 33, 33, 33, 33, 7, 30},
            {24, 15, 2, 33, 33, 33, 33, 4, 29} };

    public int[][] layoutL1C = { {23, 14, 2, 33, 33, 33, 33, 7, 31},
            {19, 14, 9, 33, 33, 33, 33, 6, 32},
            {23, 14, 2, 33, 33, 33, 33, 6, 26},
            {19, 15, 2, 33, 33, 33, 33, 7, 27},
            {23, 14, 16, 33, 33, 33, 33, 4, 28},
            {20, 17, 33, 33, 33, 33, 33, 7, 29},
            {21, 1, 33, 33, 33, 33, 33, 4, 30},
            {22, 2, 33, 33, 33, 33, 33, 4, 29},
            {25, 2, 33, 33, 33, 33, 33, 6, 30},
            {24, 3, 33, 33, 33, 33, 33, 6, 29} };

    public int[][] layoutL1D = { {23, 3, 33, 33, 33, 33, 33, 4, 31},
            {19, 2, 33, 33, 33, 33, 33, 7, 32},
            {23, 1, 33, 33, 33, 33, 33, 6, 26},
            {19, 3, 33, 33, 33, 33, 33, 7, 27},
            {23, 3, 33, 33, 33, 33, 33, 4, 28},
            {20, 3, 33, 33, 33, 33, 33, 6, 29},
            {21, 1, 33, 33, 33, 33, 33, 7, 30},
            {22, 2, 33, 33, 33, 33, 33, 4, 29},
            {25, 2, 33, 33, 33, 33, 33, 4, 30},
            {24, 2, 33, 33, 33, 33, 33, 7, 29} };

    public int[][] layoutL1E = { {23, 3, 33, 33, 33, 33, 33, 6, 31},
            {19, 3, 33, 33, 33, 33, 33, 4, 32},
            {23, 2, 33, 33, 33, 33, 33, 12, 26},
            {19, 2, 33, 33, 33, 33, 11, 15, 27},
            {23, 2, 33, 33, 33, 33, 8, 14, 28},
            {20, 3, 33, 33, 33, 33, 7, 15, 29},
            {21, 2, 33, 33, 33, 33, 8, 15, 30},
            {22, 3, 33, 33, 33, 33, 7, 14, 29},
            {25, 2, 33, 33, 33, 33, 8, 14, 30},
            {24, 3, 33, 33, 33, 33, 7, 14, 29} };

    public int[][] layoutL1F = { {23, 1, 33, 33, 33, 33, 8, 15, 31},
            {19, 2, 33, 33, 33, 33, 8, 14, 32},
            {23, 2, 33, 33, 33, 33, 4, 15, 26},
            {19, 3, 33, 33, 33, 33, 8, 15, 27},
            {23, 3, 33, 33, 33, 33, 4, 15, 28},
            {20, 1, 33, 33, 33, 33, 8, 14, 29},
            {21, 1, 33, 33, 33, 33, 4, 14, 30},
            {22, 2, 33, 33, 33, 33, 4, 14, 29},
            {25, 3, 33, 33, 33, 33, 8, 15, 30},
            {24, 1, 33, 33, 33, 33, 4, 14, 29} };

    public int[][] layoutL1G = { {23, 3, 33, 33, 33, 33, 8, 15, 31},
            {19, 3, 33, 33, 33, 33, 7, 15, 32},
            {23, 2, 33, 33, 33, 33, 5, 15, 26},
            {19, 2, 33, 33, 33, 33, 33, 18, 27},
            {23, 2, 33, 33, 33, 33, 33, 7, 28},
            {20, 3, 33, 33, 33, 33, 33, 7, 29},
            {21, 1, 33, 33, 33, 33, 33, 6, 30},
            {22, 1, 33, 33, 33, 33, 33, 7, 29},
            {25, 3, 33, 33, 33, 33, 33, 7, 30},
            {24, 2, 33, 33, 33, 33, 33, 6, 29} };

    /**
     * Mission 2 layouts: the terrain check treats 31 and up as open road, 10 to 30 as blocking and
     * lower values as slow ground.
     */
    public int[][] layoutL2A = { {20, 33, 32, 31, 32, 32, 32, 34, 19},
            {10, 16, 32, 32, 32, 32, 32, 34, 19},
            {11, 17, 32, 32, 32, 32, 32, 34, 19},
            {12, 18, 32, 32, 32, 32, 32, 34, 19},
            {13, 29, 32, 31, 32, 32, 32, 34, 19},
            {20, 33, 32, 31, 32, 32, 32, 34, 19},
            {14, 33, 32, 31, 32, 32, 32, 34, 24},
            {15, 33, 32, 31, 32, 32, 32, 34, 25},
            {20, 33, 32, 32, 32, 32, 32, 34, 19},
            {20, 33, 32, 32, 32, 32, 32, 34, 19} };

    public int[][] layoutL2B = { {20, 33, 32, 32, 32, 32, 32, 34, 19},
            {20, 33, 32, 32, 32, 32, 32, 34, 19},
            {20, 33, 32, 31, 32, 32, 32, 34, 19},
            {20, 33, 32, 31, 32, 32, 32, 34, 19},
            {20, 33, 32, 31, 32, 32, 32, 34, 19},
            {14, 5, 2, 32, 32, 32, 32, 34, 24},
            {15, 33, 3, 32, 32, 32, 32, 34, 25},
            {20, 5, 2, 32, 32, 32, 32, 34, 19},
            {20, 33, 3, 31, 32, 32, 32, 34, 19},
            {20, 33, 32, 31, 32, 32, 32, 34, 19} };

    public int[][] layoutL2C = { {20, 33, 32, 31, 32, 32, 32, 34, 19},
            {20, 33, 32, 31, 32, 32, 32, 34, 19},
            {20, 33, 32, 31, 32, 32, 32, 26, 21},
            {20, 33, 32, 32, 32, 32, 32, 27, 11},
            {20, 33, 32, 32, 32, 32, 32, 28, 22},
            {20, 33, 32, 32, 32, 32, 32, 30, 23},
            {14, 33, 32, 31, 32, 32, 32, 34, 24},
            {15, 33, 32, 31, 32, 32, 32, 34, 25},
            {20, 33, 32, 31, 32, 32, 32, 34, 19},
            {20, 33, 32, 32, 32, 32, 32, 34, 19} };

    public int[][] layoutL2D = { {20, 33, 32, 32, 32, 31, 8, 6, 19},
            {20, 33, 32, 32, 32, 31, 9, 34, 19},
            {20, 33, 32, 32, 32, 32, 32, 34, 19},
            {20, 33, 32, 32, 32, 32, 32, 34, 19},
            {20, 33, 32, 32, 32, 31, 32, 34, 19},
            {20, 33, 32, 32, 32, 31, 32, 34, 19},
            {20, 33, 32, 32, 32, 31, 32, 34, 19},
            {14, 33, 32, 32, 32, 32, 32, 34, 24},
            {15, 33, 32, 32, 32, 32, 32, 34, 25},
            {20, 33, 32, 32, 32, 32, 32, 34, 19} };

    public int[][] layoutL2E = { {20, 33, 32, 32, 32, 32, 32, 34, 19},
            {20, 33, 32, 32, 32, 32, 8, 6, 19},
            {20, 33, 32, 32, 32, 32, 9, 34, 19},
            {20, 33, 32, 32, 32, 31, 32, 34, 19},
            {20, 33, 32, 32, 32, 31, 32, 34, 19},
            {20, 33, 32, 32, 32, 31, 32, 34, 19},
            {20, 33, 32, 32, 32, 32, 8, 6, 19},
            {20, 33, 32, 32, 32, 32, 9, 34, 19},
            {14, 33, 32, 32, 32, 32, 8, 6, 24},
            {15, 33, 32, 32, 32, 31, 9, 34, 25} };

    public int[][] layoutL2F = { {20, 33, 32, 32, 32, 31, 8, 6, 19},
            {20, 33, 32, 32, 32, 31, 9, 34, 19},
            {20, 33, 32, 32, 32, 32, 32, 34, 19},
            {20, 33, 32, 32, 32, 32, 32, 34, 19},
            {20, 33, 32, 32, 32, 32, 32, 34, 19},
            {20, 33, 32, 32, 32, 32, 32, 34, 19},
            {20, 33, 32, 32, 32, 31, 32, 34, 19},
            {20, 33, 32, 32, 32, 31, 32, 34, 19},
            {14, 33, 32, 32, 32, 31, 32, 34, 24},
            {15, 33, 32, 32, 32, 32, 32, 34, 25} };

    /**
     * Mission 3 layouts: 28 and up are drivable and everything lower blocks; there is no slow
     * ground and the terrain check leaves maxSpeed alone.
     */
    public int[][] layoutL3A = { {2, 3, 39, 33, 39, 39, 39, 17, 16},
            {13, 28, 39, 33, 39, 39, 39, 34, 27},
            {13, 39, 39, 33, 39, 39, 39, 39, 27},
            {13, 39, 39, 39, 39, 39, 39, 39, 27},
            {13, 39, 39, 39, 39, 39, 39, 39, 27},
            {6, 29, 39, 39, 39, 39, 39, 35, 20},
            {7, 30, 39, 39, 39, 39, 39, 36, 21},
            {8, 31, 39, 33, 39, 39, 39, 37, 22},
            {13, 39, 39, 33, 39, 39, 39, 39, 27},
            {13, 39, 39, 33, 39, 39, 39, 39, 27} };

    public int[][] layoutL3B = { {14, 8, 31, 39, 39, 39, 39, 27, 14},
            {14, 13, 39, 39, 39, 39, 39, 27, 14},
            {14, 13, 39, 39, 39, 39, 39, 27, 14},
            {14, 13, 39, 39, 39, 39, 39, 27, 14},
            {14, 13, 39, 33, 39, 39, 39, 27, 14},
            {14, 13, 39, 33, 39, 39, 39, 27, 14},
            {14, 6, 29, 39, 39, 39, 35, 20, 14},
            {14, 7, 30, 39, 39, 39, 36, 21, 14},
            {14, 8, 31, 39, 39, 39, 37, 22, 14},
            {14, 1, 39, 39, 39, 39, 39, 15, 14} };

    public int[][] layoutL3C = { {14, 8, 31, 33, 39, 39, 39, 39, 27},
            {14, 13, 39, 33, 39, 39, 39, 39, 27},
            {14, 13, 39, 39, 39, 39, 39, 39, 27},
            {14, 13, 39, 39, 39, 39, 39, 39, 26},
            {14, 13, 39, 39, 39, 39, 39, 39, 27},
            {14, 12, 39, 39, 39, 39, 39, 39, 27},
            {14, 13, 39, 39, 39, 39, 39, 39, 27},
            {14, 13, 39, 33, 39, 39, 39, 38, 23},
            {14, 6, 29, 33, 39, 39, 39, 25, 24},
            {14, 7, 30, 33, 39, 39, 39, 27, 14} };

    public int[][] layoutL3D = { {6, 29, 39, 39, 39, 39, 39, 15, 14},
            {7, 30, 39, 39, 39, 39, 39, 17, 16},
            {8, 31, 39, 39, 39, 39, 39, 34, 18},
            {13, 39, 39, 33, 39, 39, 39, 39, 18},
            {13, 39, 39, 39, 39, 39, 39, 39, 18},
            {9, 32, 39, 39, 39, 39, 39, 39, 18},
            {10, 11, 39, 39, 39, 39, 39, 35, 20},
            {14, 12, 39, 39, 39, 39, 39, 36, 21},
            {14, 6, 29, 39, 39, 39, 39, 37, 22},
            {14, 7, 30, 33, 39, 39, 39, 39, 27} };

    public int[][] layoutL3E = { {14, 8, 31, 39, 39, 39, 39, 26, 14},
            {14, 13, 39, 33, 39, 39, 39, 27, 14},
            {14, 13, 39, 33, 39, 39, 39, 27, 14},
            {14, 4, 39, 39, 39, 39, 35, 20, 14},
            {2, 3, 39, 39, 39, 39, 36, 21, 14},
            {1, 28, 39, 39, 39, 39, 37, 22, 14},
            {13, 39, 39, 39, 39, 39, 39, 27, 14},
            {13, 39, 39, 39, 39, 39, 39, 27, 14},
            {13, 39, 39, 39, 39, 39, 39, 27, 14},
            {13, 39, 39, 39, 39, 39, 39, 27, 14} };

    public int[][] layoutL3F = { {13, 39, 39, 39, 39, 39, 39, 39, 27},
            {13, 39, 39, 39, 39, 39, 39, 39, 19},
            {13, 39, 39, 39, 39, 39, 39, 35, 20},
            {13, 39, 39, 33, 39, 39, 39, 36, 21},
            {9, 32, 39, 33, 39, 39, 39, 37, 22},
            {10, 11, 39, 33, 39, 39, 39, 39, 27},
            {14, 12, 39, 39, 39, 39, 39, 39, 27},
            {14, 13, 39, 39, 39, 39, 39, 39, 27},
            {14, 6, 29, 39, 39, 39, 39, 38, 23},
            {14, 7, 30, 39, 39, 39, 39, 25, 24} };

    /**
     * Mission 4 layouts: 20 and up are drivable and everything lower blocks, again with no slow
     * ground.
     */
    public int[][] layoutL4A = { {4, 8, 20, 21, 22, 22, 22, 24, 17},
            {5, 9, 20, 21, 22, 22, 22, 24, 16},
            {6, 10, 20, 21, 22, 22, 22, 24, 15},
            {1, 11, 20, 21, 22, 22, 22, 24, 14},
            {2, 23, 20, 21, 22, 22, 22, 24, 19},
            {3, 23, 20, 21, 22, 22, 22, 24, 18},
            {4, 23, 20, 21, 22, 22, 22, 24, 17},
            {5, 23, 20, 21, 22, 22, 22, 24, 16},
            {5, 23, 20, 21, 22, 22, 22, 24, 15},
            {6, 23, 20, 21, 22, 22, 22, 24, 14} };

    public int[][] layoutL4B = { {6, 23, 20, 21, 22, 22, 22, 9, 15},
            {1, 23, 20, 21, 22, 22, 22, 13, 14},
            {2, 23, 20, 21, 22, 22, 22, 12, 19},
            {3, 23, 20, 21, 22, 22, 22, 24, 18},
            {4, 23, 20, 21, 22, 22, 22, 24, 17},
            {5, 23, 20, 21, 22, 22, 22, 24, 16},
            {6, 23, 20, 21, 22, 22, 22, 24, 15},
            {1, 23, 20, 21, 22, 22, 22, 24, 14},
            {2, 7, 20, 21, 22, 22, 22, 24, 19},
            {3, 8, 20, 21, 22, 22, 22, 24, 18} };

    public int[][] layoutL4C = { {2, 23, 20, 21, 22, 22, 22, 12, 17},
            {3, 23, 20, 21, 22, 22, 22, 24, 16},
            {4, 23, 20, 21, 22, 22, 22, 7, 15},
            {5, 23, 20, 21, 22, 22, 22, 8, 14},
            {6, 23, 20, 21, 22, 22, 22, 8, 19},
            {1, 23, 20, 21, 22, 22, 22, 8, 18},
            {2, 23, 20, 21, 22, 22, 22, 8, 19},
            {3, 23, 20, 21, 22, 22, 22, 8, 18},
            {4, 23, 20, 21, 22, 22, 22, 8, 17},
            {5, 23, 20, 21, 22, 22, 22, 8, 16} };

    public int[][] layoutL4D = { {4, 11, 20, 21, 22, 22, 22, 24, 15},
            {5, 23, 20, 21, 22, 22, 22, 24, 14},
            {6, 23, 20, 21, 22, 22, 22, 24, 19},
            {1, 23, 20, 21, 22, 22, 22, 24, 18},
            {2, 23, 20, 21, 22, 22, 22, 24, 17},
            {3, 23, 20, 21, 22, 22, 22, 24, 16},
            {4, 23, 20, 21, 22, 22, 22, 24, 15},
            {5, 23, 20, 21, 22, 22, 22, 24, 14},
            {6, 23, 20, 21, 22, 22, 22, 24, 19},
            {1, 23, 20, 21, 22, 22, 22, 13, 18} };

    public int[][] layoutL4E = { {5, 10, 20, 21, 22, 22, 22, 24, 14},
            {6, 11, 20, 21, 22, 22, 22, 24, 19},
            {1, 7, 20, 21, 22, 22, 22, 24, 17},
            {3, 8, 20, 21, 22, 22, 22, 24, 16},
            {4, 8, 20, 21, 22, 22, 22, 24, 15},
            {5, 8, 20, 21, 22, 22, 22, 24, 14},
            {6, 8, 20, 21, 22, 22, 22, 24, 19},
            {1, 9, 20, 21, 22, 22, 22, 24, 18},
            {2, 23, 20, 21, 22, 22, 22, 24, 17},
            {3, 10, 20, 21, 22, 22, 22, 24, 16} };

    public int[][] layoutL4F = { {1, 23, 20, 21, 22, 22, 22, 24, 19},
            {2, 23, 20, 21, 22, 22, 22, 24, 18},
            {3, 23, 20, 21, 22, 22, 22, 24, 17},
            {4, 23, 20, 21, 22, 22, 22, 24, 16},
            {5, 23, 20, 21, 22, 22, 22, 24, 14},
            {6, 23, 20, 21, 22, 22, 22, 24, 19},
            {1, 23, 20, 21, 22, 22, 22, 24, 18},
            {2, 23, 20, 21, 22, 22, 22, 24, 17},
            {3, 23, 20, 21, 22, 22, 22, 24, 16},
            {4, 23, 20, 21, 22, 22, 22, 24, 15} };

    /**
     * Strip of main-menu labels, one 18 px row per entry; paint shows one row through a 57 by 18
     * clip.
     */
    public Image menuImage;

    /**
     * Row of menuImage to show; paint sets it equal to menuSelection for the six entries.
     */
    public int menuImageRow;

    public MusicPlayer musicPlayer;

    /**
     * Set from the main menu or the pause menu; run's loop stops at its next check and then calls
     * the MIDlet's showEndAd.
     */
    public boolean exiting;

    public final Font font = Font.getFont(Font.FACE_PROPORTIONAL,
            Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * Returns null instead of throwing when the resource cannot be loaded, so callers get null for
     * any failure and must cope with it when drawing.
     */
    private Image loadImage(String fileName) {
        try {
            return Image.createImage(fileName);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Cuts one 25 by 25 tile out of a horizontal strip: the strip is drawn into a new mutable
     * image at a negative offset so only the wanted tile lands inside it. loadMissionImages passes
     * -25 * i, so tile 3 draws the strip at x -75.
     */
    public Image tileSlice(Image src, int offsetX, int offsetY) {
        Image target = Image.createImage(trackTileWidth, trackTileHeight);
        target.getGraphics().drawImage(src, offsetX, offsetY, Graphics.TOP
                | Graphics.LEFT);
        return target;
    }

    /**
     * Draws the given frame (1-based) of a horizontal sprite strip whose frames are frameWidth
     * wide. The clip limits drawing to one frame and the strip is shifted left by (frame - 1) *
     * frameWidth. For example frame 3 and frameWidth 17 draw the strip at x - 34. The clip is left
     * set after the call, so callers reset it before drawing anything else.
     */
    public void drawFrame(Graphics g, Image src,
                                int x, int y, int frameWidth,
                                int frameHeight, int frame) {
        g.setClip(x, y, frameWidth, frameHeight);
        g.drawImage(src, x - ((frame - 1) * frameWidth), y, Graphics.TOP
                | Graphics.LEFT);
    }

    /**
     * Returns a value in 0..bound - 1 for positive bound.
     */
    public int nextRandom(int bound) {
        int value = random.nextInt();
        if (value < 0) {
            value *= -1;
        }
        // For example a raw value of -7 with bound 3 is flipped to 7 and returns 1.
        return value % bound;
    }

    /**
     * Compares box a (the player) with box b. Returns 1 if a's bottom-right corner is inside b, 2
     * if a's bottom-left corner is inside b, 3 if the two overlap in any other way, and 0 if they
     * do not touch. Callers treat 1 as a hit on the right, 2 on the left and 3 head-on. The order
     * of the tests matters because a box touching at both corners reports 1. The relative speed
     * sp is not used.
     */
    public int collisionSide(int ax, int ay, int aw,
                                int ah, int bx, int by,
                                int bw, int bh, int sp) {
        int side = 0;
        // Example: the player at x 80, y 155, 17 by 27, against an obstacle at x 90, y 170, 20 by
        // 15. The right edge 97 lies in 90..110 and the bottom 182 lies in 170..185, so the result
        // is 1.
        if ((ax + aw >= bx) && (ax + aw <= bx + bw) && (ay + ah >= by)
                && (ay + ah <= by + bh)) {
            side = 1;
        } else if ((ax <= bx + bw) && (ax >= bx) && (ay + ah >= by)
                && (ay + ah <= by + bh)) {
            side = 2;
        } else if ((bx + bw >= ax) && (bx <= ax + aw)) {
            // Reached only when neither bottom corner is inside b. All comparisons are inclusive,
            // so boxes that merely share an edge count as touching.
            if ((by + bh >= ay) && (by <= ay + ah)) {
                side = 3;
            }
        }
        return side;
    }

    /**
     * Returns true when a's right or left edge lies within b's horizontal span and ay + ah - by +
     * bh is at least sp. Every caller passes 0 for sp; for the enemy at y 100, 26 tall, against an
     * obstacle at y 90, 15 tall, the vertical term is 51 and the test passes if the horizontal
     * spans meet.
     */
    public boolean isOverlapping(int sp, int ax, int ay, int aw,
                                    int ah, int bx, int by,
                                    int bw, int bh) {
        return ay + ah - by + bh >= sp
                && (((ax + aw >= bx) && (ax + aw <= bx + bw))
                    || ((ax <= bx + bw) && (ax >= bx)));
    }

    /**
     * Adds one obstacle 45 px above the screen, its kind drawn from mission-specific odds out of
     * 100 and its x from a fixed lane. run calls this only when the obstacle list is empty.
     */
    public void spawnObstacle() {
        obstacleSpawnY = -45;
        int ran = nextRandom(100);
        if (mission == 1) {
            // Mission 1 odds: kind 1 30%, 2 25%, 3 10%, 4 30% and 5 5%. For example ran 60 falls
            // in 55..64 and gives kind 3.
            if (ran >= 0 && ran < 30) {
                obstacleSpawnKind = 1;
            } else if (ran >= 30 && ran < 55) {
                obstacleSpawnKind = 2;
            } else if (ran >= 55 && ran < 65) {
                obstacleSpawnKind = 3;
            } else if (ran >= 65 && ran < 95) {
                obstacleSpawnKind = 4;
            } else {
                obstacleSpawnKind = 5;
            }
        } else if (mission == 2) {
            // Mission 2 odds: kind 1 30%, 2 25%, 5 15% and 6 30%.
            if (ran >= 0 && ran < 30) {
                obstacleSpawnKind = 1;
            } else if (ran >= 30 && ran < 55) {
                obstacleSpawnKind = 2;
            } else if (ran >= 55 && ran < 70) {
                obstacleSpawnKind = 5;
            } else {
                obstacleSpawnKind = 6;
            }
        } else if (mission == 3) {
            // Mission 3 odds: kind 2 20%, 5 10%, 6 30% and 7 40%.
            if (ran >= 0 && ran < 20) {
                obstacleSpawnKind = 2;
            } else if (ran >= 20 && ran < 30) {
                obstacleSpawnKind = 5;
            } else if (ran >= 30 && ran < 60) {
                obstacleSpawnKind = 6;
            } else {
                obstacleSpawnKind = 7;
            }
        } else if (mission == 4) {
            // Mission 4 odds: kind 1 20%, 2 20%, 5 10%, 6 20% and 7 30%. For a mission outside 1
            // to 4 the kind left from the previous spawn is reused.
            if (ran >= 0 && ran < 20) {
                obstacleSpawnKind = 1;
            } else if (ran >= 20 && ran < 40) {
                obstacleSpawnKind = 2;
            } else if (ran >= 40 && ran < 50) {
                obstacleSpawnKind = 5;
            } else if (ran >= 50 && ran < 70) {
                obstacleSpawnKind = 6;
            } else {
                obstacleSpawnKind = 7;
            }
        }

        // Lane choice: kind 4 goes to x 29 for ran 0 or 1 and to x 129 for ran 2; every other kind
        // goes to x 54, 79 or 104, one 25 px tile apart.
        ran = nextRandom(3);
        if (obstacleSpawnKind == 4) {
            if (ran == 0) {
                obstacleSpawnX = 29;
            } else if (ran == 1) {
                obstacleSpawnX = 29;
            } else if (ran == 2) {
                obstacleSpawnX = 129;
            }
        } else if (ran == 0) {
            obstacleSpawnX = 54;
        } else if (ran == 1) {
            obstacleSpawnX = 79;
        } else if (ran == 2) {
            obstacleSpawnX = 104;
        }

        // A fresh array per obstacle, so later writes to the spawn fields do not change obstacles
        // already in the list.
        int[] obstacle = {obstacleSpawnX, obstacleSpawnY, obstacleSpawnKind};
        obstacles.addElement(obstacle);
    }

    /**
     * Adds one traffic car 30 px above the screen in one of the three middle lanes, with its own
     * speed of 6. run calls this only while no hazard exists and the enemy is above y -20.
     */
    public void spawnHazard() {
        hazardY = -30;
        int ran = nextRandom(3);
        if (ran == 0) {
            hazardX = 54;
        } else if (ran == 1) {
            hazardX = 79;
        } else if (ran == 2) {
            hazardX = 104;
        }
        // Kind range per mission: 0 and 1 in missions 1 and 2, 0 to 2 in mission 3 and 0 to 3 in
        // mission 4; the highest kind in missions 3 and 4 is the tall 19 by 44 vehicle.
        if (mission == 1) {
            hazardKind = nextRandom(2);
        } else if (mission == 2) {
            hazardKind = nextRandom(2);
        } else if (mission == 3) {
            hazardKind = nextRandom(3);
        } else if (mission == 4) {
            hazardKind = nextRandom(4);
        }
        // With ownSpeed 6 a hazard moves down by speed - 6 per tick, so at player speed 4 it
        // climbs 2 px per tick.
        hazardSpeed = 6;
        int[] hazard = {hazardX, hazardY, hazardKind, hazardSpeed};
        hazards.addElement(hazard);
    }

    /**
     * Drops one item at the enemy's position, 2 px right and 6 px down from its corner. The kind
     * is fixed for missions 1 and 2, kind 1 or 2 at even odds in mission 3, and kind 2 or 3 at
     * even odds in mission 4.
     */
    public void spawnItem() {
        itemSpawnX = enemyX + 2;
        itemSpawnY = enemyY + 6;
        if (mission == 1) {
            itemSpawnKind = 2;
        } else if (mission == 2) {
            itemSpawnKind = 1;
        } else if (mission == 3) {
            itemSpawnKind = nextRandom(2) + 1;
        } else if (mission == 4) {
            if (nextRandom(2) == 1) {
                itemSpawnKind = 3;
            } else {
                itemSpawnKind = 2;
            }
        }
        // Direction is 0 when the player car lies entirely left of the enemy and 1 otherwise; run
        // slides a kind 3 item 3 px per tick toward that side, stopping 10 px left or 23 px right
        // of where it was dropped.
        int direction;
        if (playerX + PLAYERCAR_WIDTH < enemyX) {
            direction = 0;
        } else {
            direction = 1;
        }
        int[] item = {itemSpawnX, itemSpawnY, itemSpawnKind, itemSpawnX - 10,
                itemSpawnX + 23, direction};
        items.addElement(item);
    }

    /**
     * Opens the store named storeName, creating it if absent, and also keeps it in recordStore. It
     * returns null when the name exceeds 32 characters or opening throws.
     */
    public RecordStore openStore(String storeName) {
        recordStore = null;
        //如果存储名字超过32个字符
        if (storeName.length() > 32) {
            return null;
        }

        try {
            recordStore = RecordStore.openRecordStore(storeName, true);
            return recordStore;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads every record in turn, so the values of the last record win. On a new store the loop
     * runs zero times and the fields keep their current values; a null store or any read error is
     * absorbed by the catch, leaving whatever was read so far.
     */
    public void loadProgress() {
        recordStore = openStore(saveStoreName);
        try {
            for (int i = 1; i <= recordStore.getNumRecords(); i++) {
                byte[] data = recordStore.getRecord(i);
                DataInputStream dis = new DataInputStream(
                        new ByteArrayInputStream(data));
                // Field order must match saveProgress: the sound flag, then levelMax, then the
                // four high scores.
                isSoundOn = dis.readBoolean();
                levelMax = dis.readInt();
                highScores[0] = dis.readInt();
                highScores[1] = dis.readInt();
                highScores[2] = dis.readInt();
                highScores[3] = dis.readInt();
                dis.close();
            }
            recordStore.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Overwrites the last record, which loadProgress reads last, and adds one only to an empty
     * store, so the store does not grow with each save. The write order must match the read order
     * in loadProgress.
     */
    public void saveProgress() {
        recordStore = openStore(saveStoreName);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeBoolean(isSoundOn);
            dos.writeInt(levelMax);
            // 写入高分
            dos.writeInt(highScores[0]);
            dos.writeInt(highScores[1]);
            dos.writeInt(highScores[2]);
            dos.writeInt(highScores[3]);
            byte[] b = baos.toByteArray();
            if (recordStore.getNumRecords() > 0) {
                recordStore.setRecord(recordStore.getNumRecords(), b, 0, b.length);
            } else {
                recordStore.addRecord(b, 0, b.length);
            }
            dos.close();
            recordStore.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Starts the game loop on a new thread; the loop ends when exiting is set.
     */
    public final void startThread() {
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Called by the platform when the canvas is hidden. It stops the game loop through paused and,
     * in the middle of a race, switches to the pause menu with the cursor on its first row.
     */
    public void hideNotify() {
        paused = true;
        if (gameState == STATE_DRIVING) {
            pauseCursor = 0;
            gameState = STATE_PAUSE;
        }
        if (isSoundOn) {
            // 暂停音乐
            musicPlayer.stop(0);
        }
    }

    /**
     * Only clears paused and restarts the music when sound is on; a race stays in STATE_PAUSE if
     * hideNotify moved it there, so play resumes from the pause menu.
     */
    public void showNotify() {
        if (paused) {
            paused = false;
            if (isSoundOn) {
                // 恢复音乐
                musicPlayer.play(0);
            }
        }
    }

    /**
     * Sets the fixed 220 by 220 layout, sound on and the music player; gameState starts at
     * STATE_SPLASH with needsInit set, so the first paint loads the splash image. Saved progress
     * is read later by initGame, which may turn sound off.
     */
    public GameCanvas(huntMIDlet midlet) {
        this.midlet = midlet;
        needsInit = true;
        screenWidth = 220;
        screenHeight = 220;
        isSoundOn = true;
        musicPlayer = new MusicPlayer();
        musicPlayer.load("/res/lv1.mid", true, true, 0);
    }

    /**
     * Run once by the startup screen: loads saved settings and scores, makes sure mission 1 is
     * unlocked, and puts the select screen and rules pages back at their first entries.
     */
    private final void initGame() {
        loadProgress();
        // A new store or a failed load leaves levelMax at 0; raising it to 1 keeps the select
        // screen's wrap range valid.
        if (levelMax < 1) {
            levelMax = 1;
        }
        ruleIndex = 0;
        mission = 1;
        rightArrowPressed = false;
        leftArrowPressed = false;
    }

    // 卸载当前关卡图片
    public void unloadImages() {
        // Drops the mission images and the tiles of the current mission, then requests garbage
        // collection. Only the tile array for the current value of mission is cleared, so this
        // must run before mission changes.
        borderImage = null;
        enemyImage = null;
        playerCarImage = null;
        boostFlameImage = null;
        speedImage = null;
        gaugeBackImage = null;
        gaugeImage = null;
        smokeImage = null;
        progressBarImage = null;
        progressDotImage = null;
        digitImage = null;
        messageImage = null;
        medalImage = null;
        obstacleImage = null;
        hitFlashImage = null;
        bigNpcImage = null;
        npcImage = null;
        itemImage = null;
        mineImage = null;
        bombImage = null;
        // Tile counts per mission match the array sizes: 33, 34, 39 and 24.
        if (mission == 1) {
            for (int i = 0; i < 33; i++) {
                map1Tiles[i] = null;
            }
        } else if (mission == 2) {
            for (int i = 0; i < 34; i++) {
                map2Tiles[i] = null;
            }
        } else if (mission == 3) {
            for (int i = 0; i < 39; i++) {
                map3Tiles[i] = null;
            }
        } else if (mission == 4) {
            for (int i = 0; i < 24; i++) {
                map4Tiles[i] = null;
            }
        }
        System.gc();
    }

    // 加载当前关卡图片
    public void loadMissionImages() {
        // Loads every driving image for the current mission, cuts its tile strip, seeds both track
        // blocks and resets all per-race values. paint calls it on the first driving frame after
        // needsInit is set, which is also how a mission restarts after a loss or advances after a
        // win.
        borderImage = loadImage("/res/biankuang.png");
        enemyImage = loadImage("/res/enemy.png");
        playerCarImage = loadImage("/res/play.png");
        boostFlameImage = loadImage("/res/penfire.png");
        speedImage = loadImage("/res/sudu.png");
        gaugeBackImage = loadImage("/res/biaobeijing.png");
        gaugeImage = loadImage("/res/speedbiao.png");
        smokeImage = loadImage("/res/yan.png");
        progressBarImage = loadImage("/res/tiao.png");
        progressDotImage = loadImage("/res/dian.png");
        digitImage = loadImage("/res/shuzi.png");
        messageImage = loadImage("/res/wl.png");
        medalImage = loadImage("/res/jiangzhang.png");
        obstacleImage = loadImage("/res/luzhang.png");
        hitFlashImage = loadImage("/res/fireflower.png");
        npcImage = loadImage("/res/npc.png");
        bigNpcImage = loadImage("/res/npc1.png");
        itemImage = loadImage("/res/prop.png");
        mineImage = loadImage("/res/lei.png");
        bombImage = loadImage("/res/bomb.png");
        if (mission == 1) {
            map1Image = loadImage("/res/map1.png");
            for (int i = 0; i < 33; i++) {
                map1Tiles[i] = tileSlice(map1Image, -trackTileWidth * i, 0);
            }
            map1Image = null;
            // The two blocks start as the first two entries of the mission sequence (G then E for
            // mission 1), which is why sequenceIndex starts at 1.
            for (int i = 0; i < 10; i++) {
                for (int j = 0; j < 9; j++) {
                    trackArray[i][j] = layoutL1G[i][j];
                    nextTrackArray[i][j] = layoutL1E[i][j];
                }
            }
            // Enemy starting gap; later missions start farther ahead. At -550 the progress marker
            // reads 115 - 705 / 100 = 108.
            enemyY = -550;
            enemyBaseFrame = 1;
        } else if (mission == 2) {
            map2Image = loadImage("/res/map2.png");
            for (int i = 0; i < 34; i++) {
                map2Tiles[i] = tileSlice(map2Image, -trackTileWidth * i, 0);
            }
            map2Image = null;
            for (int i = 0; i < 10; i++) {
                for (int j = 0; j < 9; j++) {
                    trackArray[i][j] = layoutL2A[i][j];
                    nextTrackArray[i][j] = layoutL2B[i][j];
                }
            }
            enemyY = -650;
            enemyBaseFrame = 4;
        } else if (mission == 3) {
            map3Image = loadImage("/res/map3.png");
            for (int i = 0; i < 39; i++) {
                map3Tiles[i] = tileSlice(map3Image, -trackTileWidth * i, 0);
            }
            map3Image = null;
            for (int i = 0; i < 10; i++) {
                for (int j = 0; j < 9; j++) {
                    trackArray[i][j] = layoutL3A[i][j];
                    nextTrackArray[i][j] = layoutL3B[i][j];
                }
            }
            enemyY = -750;
            enemyBaseFrame = 7;
        } else if (mission == 4) {
            map4Image = loadImage("/res/map4.png");
            for (int i = 0; i < 24; i++) {
                map4Tiles[i] = tileSlice(map4Image, -trackTileWidth * i, 0);
            }
            map4Image = null;
            for (int i = 0; i < 10; i++) {
                for (int j = 0; j < 9; j++) {
                    trackArray[i][j] = layoutL4A[i][j];
                    nextTrackArray[i][j] = layoutL4B[i][j];
                }
            }
            enemyY = -850;
            enemyBaseFrame = 10;
        }
        // All controls start locked; run unlocks them when the READY intro finishes, or handlekey
        // does when the player skips it.
        canBoost = false;
        canMoveRight = false;
        canMoveLeft = false;
        canBrake = false;
        canAccelerate = false;
        bombTick = 0;
        resultTicks = 0;
        readyHoldTicks = 0;
        missionState = 0;
        // Intro starting values: the text above the screen, the intro timer at 102 and the result
        // banner just above the top edge at -17.
        readyTextY = READY_HIDDEN_Y;
        readyPhase = 0;
        readyScroll = 102;
        messageY = -17;
        playerX = 80;
        speed = 0;
        maxSpeed = 12;
        playerFrame = 1;
        gaugeFrame = 1;
        boosting = false;
        // A full boost charge: 18 fuel steps and gauge frame 6.
        boostTime = 18;
        speedImageFrame = 6;
        boostCharges = 1;
        smokeFrame = 1;
        showHit = false;
        smoking = false;
        enemyMarkerY = 115;
        // 10 and 10 read as 99 on the clock, since each digit is stored plus one.
        timeOnes = 10;
        timeTens = 10;
        enemyDodgingHazard = false;
        enemyDodgingObstacle = false;
        hazardDodging = false;
        digitOffset = 0;
        enemyX = 80;
        enemyLives = 3;
        enemyFrame = enemyBaseFrame;
        enemySpeed = 10;
        enemyCruiseSpeed = 10;
        enemyOffscreen = false;
        readyEnemyY = 50;
        bombFrame = 1;
        enemyExploding = false;
        playerExploding = false;
        sequenceIndex = 1;
        // The trackArray block spans y -30 to 220, ending at the screen bottom, and the
        // nextTrackArray block sits directly above it from y -280.
        trackY = screenHeight - trackBlockHeight;
        nextTrackY = screenHeight - trackBlockHeight - trackBlockHeight;
        if (isSoundOn) {
            musicPlayer.play(0);
        }
    }

    /**
     * Draws the current screen and, for STATE_DRIVING, also applies collisions and results. run
     * triggers it through repaint and serviceRepaints once per tick, so the logic here runs once
     * per tick on the game loop's schedule. Every call starts from a full black fill and a
     * full-screen clip.
     */
    public final void paint(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setFont(font);
        switch (gameState) {
            case STATE_SPLASH:
                // The first splash frame only loads the image and shows black; drawing starts on
                // the next frame.
                if (needsInit) {
                    if (splashImage == null) {
                        splashImage = loadImage("/res/sp.png");
                    }
                    needsInit = false;
                    break;
                }
                // splashTick reaches 40 after about 80 ticks of run.
                if (splashTick < 40) {
                    g.setColor(0xFFFFFF);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.drawImage(splashImage, (screenWidth
                            - splashImage.getWidth()) / 2,
                           (screenHeight - splashImage.getHeight()) / 2,
                           Graphics.TOP | Graphics.LEFT);
                    break;
                }
                // needsInit is set again on leaving so the startup screen runs initGame once.
                needsInit = true;
                gameState = STATE_STARTUP;
                splashImage = null;
                break;
            case STATE_STARTUP:
                // Startup never draws anything: it loads progress once and goes straight to the
                // menu, setting needsInit so the menu loads its images on the next frame.
                if (needsInit) {
                    initGame();
                    needsInit = false;
                }
                needsInit = true;
                gameState = STATE_MENU;
                break;
            case STATE_SELECT:
                // Select-screen images are loaded on entry; handlekey drops them when the player
                // starts a mission or returns to the menu.
                if (needsInit) {
                    selectLevelImage = loadImage("/res/xuanguan.png");
                    levelNoImage = loadImage("/res/round.png");
                    arrowImage = loadImage("/res/niu.png");
                    carImage = loadImage("/res/enemy.png");
                    needsInit = false;
                }
                g.drawImage(selectLevelImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                // The pressed arrow frames 3 and 4 show for a single frame after a move, then the
                // flag is cleared.
                if (!leftArrowPressed) {
                    drawFrame(g, arrowImage, 67, 55, 13, 13, 1);
                } else {
                    drawFrame(g, arrowImage, 67, 55, 13, 13, 3);
                    leftArrowPressed = false;
                }
                if (!rightArrowPressed) {
                    drawFrame(g, arrowImage, 144, 55, 13, 13, 2);
                } else {
                    drawFrame(g, arrowImage, 144, 55, 13, 13, 4);
                    rightArrowPressed = false;
                }
                // Enemy frame 3 * mission - 2 gives 1, 4, 7 or 10, the same first frame the
                // mission's enemy uses while driving.
                drawFrame(g, carImage, 104, 53, CAR_WIDTH, CAR_HEIGHT, mission + ((mission - 1) * 2));
                drawFrame(g, levelNoImage, 42, 105, 66, 78, mission);
                // The clip must be reset after drawFrame, otherwise the text below would be cut to
                // the last sprite box.
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0xFFFFFF);
                switch (mission) {
                    case 1:
                        g.drawString("MISSION ONE", 119, 25, Graphics.TOP | Graphics.HCENTER);
                        break;
                    case 2:
                        g.drawString("MISSION TWO", 119, 25, Graphics.TOP | Graphics.HCENTER);
                        break;
                    case 3:
                        g.drawString("MISSION THREE", 119, 25, Graphics.TOP | Graphics.HCENTER);
                        break;
                    case 4:
                        g.drawString("MISSION FOUR", 119, 25, Graphics.TOP | Graphics.HCENTER);
                        break;
                    default:
                        break;
                }
                g.drawString("TARGET:", 112, 105, Graphics.TOP | Graphics.LEFT);
                // TARGET and WEAPON are indexed by mission - 1, so mission must be between 1 and 4
                // here.
                g.drawString(TARGET[mission - 1], 112, 120, Graphics.TOP | Graphics.LEFT);
                g.drawString("WEAPON:", 112, 145, Graphics.TOP | Graphics.LEFT);
                if (mission == 1) {
                    g.drawString(WEAPON[mission - 1], 112, 160, Graphics.TOP | Graphics.LEFT);
                } else if (mission == 2) {
                    g.drawString(WEAPON[mission - 1], 112, 160, Graphics.TOP | Graphics.LEFT);
                } else if (mission == 3) {
                    g.drawString(WEAPON[mission - 1], 112, 160, Graphics.TOP | Graphics.LEFT);
                } else if (mission == 4) {
                    g.drawString(WEAPON[mission - 1], 112, 160, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case STATE_DRIVING:
                // On the first driving frame after needsInit the mission is loaded and reset; the
                // road and everything else is drawn on the same frame.
                if (needsInit) {
                    loadMissionImages();
                    needsInit = false;
                }
                // Both blocks are drawn tile by tile; they are exactly one block apart and never
                // overlap, so the order does not matter. Tile numbers are 1-based, hence the - 1
                // when indexing the tile array.
                for (int i = 0; i < 10; i++) {
                    for (int j = 0; j < 9; j++) {
                        if (mission == 1) {
                            g.drawImage(map1Tiles[nextTrackArray[i][j] - 1],
                                    j * trackTileWidth, nextTrackY + i * trackTileHeight,
                                    Graphics.TOP | Graphics.LEFT);
                        } else if (mission == 2) {
                            g.drawImage(map2Tiles[nextTrackArray[i][j] - 1],
                                    j * trackTileWidth, nextTrackY + i * trackTileHeight,
                                    Graphics.TOP | Graphics.LEFT);
                        } else if (mission == 3) {
                            g.drawImage(map3Tiles[nextTrackArray[i][j] - 1],
                                    j * trackTileWidth, nextTrackY + i * trackTileHeight,
                                    Graphics.TOP | Graphics.LEFT);
                        } else if (mission == 4) {
                            g.drawImage(map4Tiles[nextTrackArray[i][j] - 1],
                                    j * trackTileWidth, nextTrackY + i * trackTileHeight,
                                    Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
                for (int i = 0; i < 10; i++) {
                    for (int j = 0; j < 9; j++) {
                        if (mission == 1) {
                            g.drawImage(map1Tiles[trackArray[i][j] - 1],
                                    j * trackTileWidth, trackY + i * trackTileHeight,
                                    Graphics.TOP | Graphics.LEFT);
                        } else if (mission == 2) {
                            g.drawImage(map2Tiles[trackArray[i][j] - 1],
                                    j * trackTileWidth, trackY + i * trackTileHeight,
                                    Graphics.TOP | Graphics.LEFT);
                        } else if (mission == 3) {
                            g.drawImage(map3Tiles[trackArray[i][j] - 1],
                                    j * trackTileWidth, trackY + i * trackTileHeight,
                                    Graphics.TOP | Graphics.LEFT);
                        } else if (mission == 4) {
                            g.drawImage(map4Tiles[trackArray[i][j] - 1],
                                    j * trackTileWidth, trackY + i * trackTileHeight,
                                    Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
                // Smoke is drawn before the cars, just below the player car's bottom at y 182.
                if (smoking) {
                    drawFrame(g, smokeImage, playerX, 182, smokeWidth, smokeHeight, smokeFrame);
                }

                // 绘制障碍物
                for (int i = 0; i < obstacles.size(); i++) {
                    // Each obstacle is tested against the player with collisionSide once per
                    // possible result in turn; the effect depends on the kind and on which side
                    // touched.
                    int[] obstacle = (int[]) obstacles.elementAt(i);
                    // Remembered for the hazard dodge step further down, which runs after this
                    // loop.
                    lastObstacleX = obstacle[0];
                    lastObstacleY = obstacle[1];
                    // An obstacle that has scrolled below the screen bottom is removed from the
                    // list; the local array is still tested and drawn in this pass.
                    if (obstacle[1] > screenHeight) {
                        obstacles.removeElementAt(i);
                    }
                    if (collisionSide(playerX, PLAYERCAR_Y, PLAYERCAR_WIDTH, PLAYERCAR_HEIGHT,
                            obstacle[0], obstacle[1], OBSTACLE_WIDTH, OBSTACLE_HEIGHT, speed) == 1) {
                        // Kind 1 costs 2 speed on every frame of contact while speed is above 5
                        // and no boost is running.
                        if (obstacle[2] == 1) {
                            if (!boosting && speed > 5) {
                                speed -= 2;
                            }
                        } else if (obstacle[2] == 2) {
                            // Kind 2 adds 10 seconds by raising the tens digit, up to a reading of
                            // 9, and disappears on contact.
                            if (timeTens < 10) {
                                timeTens++;
                            }
                            obstacles.removeElementAt(i);
                        } else if (obstacle[2] == 3) {
                            // Kind 3 stops the car, ends any boost and is pushed 5 px right on
                            // each frame of contact, disappearing once its x passes 175, near the
                            // right edge.
                            speed = 0;
                            hitSide = 1;
                            showHit = true;
                            if (boosting) {
                                speedImageFrame = 1;
                                boosting = false;
                                boostFlameFrame = 1;
                                boostTime = 0;
                            }
                            if (obstacle[0] > screenWidth - trackTileWidth - 20) {
                                obstacles.removeElementAt(i);
                            } else {
                                obstacle[0] += 5;
                            }
                        } else if (obstacle[2] == 4) {
                            // Kinds 4, 6 and 7 stop the car, end any boost and push the car 5 px
                            // left, away from the contact on its right.
                            speed = 0;
                            hitSide = 1;
                            showHit = true;
                            if (boosting) {
                                speedImageFrame = 1;
                                boosting = false;
                                boostFlameFrame = 1;
                                boostTime = 0;
                            }
                            playerX -= 5;
                        } else if (obstacle[2] == 5) {
                            // Kind 5 refills the boost only when it is fully spent: no charge,
                            // gauge frame 1 and no fuel left. It disappears on contact either way.
                            if (boostCharges == 0 && speedImageFrame == 1 && boostTime == 0) {
                                boostCharges = 1;
                                speedImageFrame = 6;
                                boostTime = 18;
                                obstacles.removeElementAt(i);
                            } else {
                                obstacles.removeElementAt(i);
                            }
                        } else if (obstacle[2] == 6) {
                            speed = 0;
                            hitSide = 1;
                            showHit = true;
                            if (boosting) {
                                speedImageFrame = 1;
                                boosting = false;
                                boostFlameFrame = 1;
                                boostTime = 0;
                            }
                            playerX -= 5;
                        } else if (obstacle[2] == 7) {
                            speed = 0;
                            hitSide = 1;
                            showHit = true;
                            if (boosting) {
                                speedImageFrame = 1;
                                boosting = false;
                                boostFlameFrame = 1;
                                boostTime = 0;
                            }
                            playerX -= 5;
                        }
                    } else if (collisionSide(playerX, PLAYERCAR_Y, PLAYERCAR_WIDTH, PLAYERCAR_HEIGHT,
                            obstacle[0], obstacle[1], OBSTACLE_WIDTH, OBSTACLE_HEIGHT, speed) == 2) {
                        // Contact at the car's bottom-left corner mirrors the right-hand case:
                        // pushes go the other way and the flash uses hitSide 3.
                        if (obstacle[2] == 1) {
                            if (!boosting && speed > 5) {
                                speed -= 2;
                            }
                        } else if (obstacle[2] == 2) {
                            if (timeTens < 10) {
                                timeTens++;
                            }
                            obstacles.removeElementAt(i);
                        } else if (obstacle[2] == 3) {
                            speed = 0;
                            hitSide = 3;
                            showHit = true;
                            if (boosting) {
                                speedImageFrame = 1;
                                boosting = false;
                                boostFlameFrame = 1;
                                boostTime = 0;
                            }
                            // Kind 3 is pushed left and removed once its x is below one tile
                            // width, 25.
                            if (obstacle[0] < trackTileWidth) {
                                obstacles.removeElementAt(i);
                            } else {
                                obstacle[0] -= 5;
                            }
                        } else if (obstacle[2] == 4) {
                            speed = 0;
                            hitSide = 3;
                            showHit = true;
                            if (boosting) {
                                speedImageFrame = 1;
                                boosting = false;
                                boostFlameFrame = 1;
                                boostTime = 0;
                            }
                            playerX += 5;
                        } else if (obstacle[2] == 5) {
                            if (boostCharges == 0 && speedImageFrame == 1 && boostTime == 0) {
                                boostCharges = 1;
                                speedImageFrame = 6;
                                boostTime = 18;
                                obstacles.removeElementAt(i);
                            } else {
                                obstacles.removeElementAt(i);
                            }
                        } else if (obstacle[2] == 6) {
                            speed = 0;
                            hitSide = 3;
                            showHit = true;
                            if (boosting) {
                                speedImageFrame = 1;
                                boosting = false;
                                boostFlameFrame = 1;
                                boostTime = 0;
                            }
                            playerX += 5;
                        } else if (obstacle[2] == 7) {
                            speed = 0;
                            hitSide = 3;
                            showHit = true;
                            if (boosting) {
                                speedImageFrame = 1;
                                boosting = false;
                                boostFlameFrame = 1;
                                boostTime = 0;
                            }
                            playerX += 5;
                        }
                    } else if (collisionSide(playerX, PLAYERCAR_Y, PLAYERCAR_WIDTH, PLAYERCAR_HEIGHT,
                            obstacle[0], obstacle[1], OBSTACLE_WIDTH, OBSTACLE_HEIGHT, speed) == 3) {
                        // Head-on contact behaves as on the sides for kinds 1, 2 and 5, while
                        // solid kinds use hitSide 2.
                        if (obstacle[2] == 1) {
                            if (!boosting && speed > 5) {
                                speed -= 2;
                            }
                        } else if (obstacle[2] == 2) {
                            if (timeTens < 10) {
                                timeTens++;
                            }
                            obstacles.removeElementAt(i);
                        } else if (obstacle[2] == 3) {
                            // A head-on kind 3 is moved to y 133 so its 15 px bottom sits at 148,
                            // just above the car's top at 155.
                            speed = 0;
                            hitSide = 2;
                            showHit = true;
                            if (boosting) {
                                speedImageFrame = 1;
                                boosting = false;
                                boostFlameFrame = 1;
                                boostTime = 0;
                            }
                            obstacle[1] = 133;
                        } else if (obstacle[2] == 4) {
                            speed = 0;
                            hitSide = 2;
                            showHit = true;
                            if (boosting) {
                                speedImageFrame = 1;
                                boosting = false;
                                boostFlameFrame = 1;
                                boostTime = 0;
                            }
                            // Head-on with a solid kind: the car is pushed 5 px right if its left
                            // edge is at or right of the obstacle's, else 5 px left when its right
                            // edge is within the obstacle's span; otherwise it stays.
                            if (playerX >= obstacle[0]) {
                                playerX += 5;
                            } else if (playerX + PLAYERCAR_WIDTH <= obstacle[0] + OBSTACLE_WIDTH) {
                                playerX -= 5;
                            }
                        } else if (obstacle[2] == 5) {
                            if (boostCharges == 0 && speedImageFrame == 1 && boostTime == 0) {
                                boostCharges = 1;
                                speedImageFrame = 6;
                                boostTime = 18;
                                obstacles.removeElementAt(i);
                            } else {
                                obstacles.removeElementAt(i);
                            }
                        } else if (obstacle[2] == 6) {
                            speed = 0;
                            hitSide = 2;
                            showHit = true;
                            if (boosting) {
                                speedImageFrame = 1;
                                boosting = false;
                                boostFlameFrame = 1;
                                boostTime = 0;
                            }
                            if (playerX >= obstacle[0]) {
                                playerX += 5;
                            } else if (playerX + PLAYERCAR_WIDTH <= obstacle[0] + OBSTACLE_WIDTH) {
                                playerX -= 5;
                            }
                        } else if (obstacle[2] == 7) {
                            speed = 0;
                            hitSide = 2;
                            showHit = true;
                            if (boosting) {
                                speedImageFrame = 1;
                                boosting = false;
                                boostFlameFrame = 1;
                                boostTime = 0;
                            }
                            if (playerX >= obstacle[0]) {
                                playerX += 5;
                            } else if (playerX + PLAYERCAR_WIDTH <= obstacle[0] + OBSTACLE_WIDTH) {
                                playerX -= 5;
                            }
                        }
                    }
                    // Once the enemy overlaps an obstacle it steps 5 px per frame sideways, right
                    // for obstacles in the left half of the screen and left for the others, until
                    // it is 25 px past the obstacle.
                    if (isOverlapping(0, enemyX, enemyY, CAR_WIDTH, CAR_HEIGHT, obstacle[0], obstacle[1],
                            OBSTACLE_WIDTH, OBSTACLE_HEIGHT)) {
                        enemyDodgingObstacle = true;
                    }
                    if (enemyDodgingObstacle) {
                        if (obstacle[0] <= screenWidth / 2) {
                            if (enemyX <= obstacle[0] + 25) {
                                enemyX += 5;
                            } else {
                                enemyDodgingObstacle = false;
                            }
                        } else if (enemyX > obstacle[0] - 25) {
                            enemyX -= 5;
                        } else {
                            enemyDodgingObstacle = false;
                        }
                    }
                    // The obstacle kind doubles as its sprite frame.
                    drawFrame(g, obstacleImage, obstacle[0], obstacle[1], OBSTACLE_WIDTH, OBSTACLE_HEIGHT,
                            obstacle[2]);
                }

                // 绘制道具
                for (int i = 0; i < items.size(); i++) {
                    int[] item = (int[]) items.elementAt(i);
                    // An item below the screen bottom is removed from the list; the local array is
                    // still tested and drawn in this pass.
                    if (item[1] > screenHeight) {
                        items.removeElementAt(i);
                    }
                    if (collisionSide(playerX, PLAYERCAR_Y, PLAYERCAR_WIDTH, PLAYERCAR_HEIGHT,
                            item[0], item[1], itemWidth, itemHeight, speed) == 1) {
                        // Kind 1 stops the car, ends any boost and is pushed 5 px right per frame
                        // of contact; once its x + 13 passes 195 it is removed.
                        if (item[2] == 1) {
                            speed = 0;
                            hitSide = 1;
                            showHit = true;
                            if (boosting) {
                                speedImageFrame = 1;
                                boosting = false;
                                boostFlameFrame = 1;
                                boostTime = 0;
                            }
                            if (item[0] + 13 <= screenWidth - trackTileWidth) {
                                item[0] += 5;
                            } else {
                                items.removeElementAt(i);
                            }
                        } else if (item[2] == 2) {
                            // Kind 2 stays in place and lowers maxSpeed to 11 on each frame of
                            // contact; only the open-road branch of the terrain check in missions
                            // 1 and 2 raises it back to 12.
                            hitSide = 2;
                            showHit = true;
                            maxSpeed = 11;
                        } else if (item[2] == 3) {
                            // Kind 3 stops both cars, starts the player explosion, removes the
                            // mine and switches the race to the loss state 2.
                            speed = 0;
                            enemySpeed = 0;
                            playerExploding = true;
                            items.removeElementAt(i);
                            missionState = 2;
                        }
                    } else if (collisionSide(playerX, PLAYERCAR_Y, PLAYERCAR_WIDTH, PLAYERCAR_HEIGHT,
                            item[0], item[1], itemWidth, itemHeight, speed) == 2) {
                        if (item[2] == 1) {
                            speed = 0;
                            hitSide = 3;
                            showHit = true;
                            if (boosting) {
                                speedImageFrame = 1;
                                boosting = false;
                                boostFlameFrame = 1;
                                boostTime = 0;
                            }
                            // Kind 1 is pushed left and removed once its x is below 25.
                            if (item[0] >= trackTileWidth) {
                                item[0] -= 5;
                            } else {
                                items.removeElementAt(i);
                            }
                        } else if (item[2] == 2) {
                            hitSide = 2;
                            showHit = true;
                            maxSpeed = 11;
                        } else if (item[2] == 3) {
                            speed = 0;
                            enemySpeed = 0;
                            playerExploding = true;
                            items.removeElementAt(i);
                            missionState = 2;
                        }
                    } else if (collisionSide(playerX, PLAYERCAR_Y, PLAYERCAR_WIDTH, PLAYERCAR_HEIGHT,
                            item[0], item[1], itemWidth, itemHeight, speed) == 3) {
                        if (item[2] == 1) {
                            speed = 0;
                            hitSide = 2;
                            showHit = true;
                            if (boosting) {
                                speedImageFrame = 1;
                                boosting = false;
                                boostFlameFrame = 1;
                                boostTime = 0;
                            }
                            // A head-on kind 1 is moved to y 130, leaving its 16 px bottom 9 px
                            // above the car's top.
                            item[1] = 130;
                        } else if (item[2] == 2) {
                            hitSide = 2;
                            showHit = true;
                            maxSpeed = 11;
                        } else if (item[2] == 3) {
                            speed = 0;
                            enemySpeed = 0;
                            playerExploding = true;
                            items.removeElementAt(i);
                            missionState = 2;
                        }
                    }
                    // Mines use their own image and the shared mineFrame; every other item draws
                    // its kind as the frame.
                    if (item[2] == 3) {
                        drawFrame(g, mineImage, item[0], item[1], itemWidth, itemHeight, mineFrame);
                        if (mineFrame > 2) {
                            mineFrame = 3;
                        } else {
                            mineFrame++;
                        }
                    } else {
                        drawFrame(g, itemImage, item[0], item[1], itemWidth, itemHeight, item[2]);
                    }
                }

                for (int i = 0; i < hazards.size(); i++) {
                    int[] hazard = (int[]) hazards.elementAt(i);
                    // Hazards are also removed once above y -50, since they climb the screen when
                    // the player is slower than 6.
                    if (hazard[1] > screenHeight || hazard[1] < -50) {
                        hazards.removeElementAt(i);
                    }
                    // Missions 1 and 2 test every hazard with the small 17 by 26 box. A hit never
                    // stops the car: it caps speed at 5, ends any boost and pushes the car 5 px
                    // away.
                    if (mission == 1) {
                        // The player box is raised one pixel for hazard tests.
                        if (collisionSide(playerX, PLAYERCAR_Y - 1, PLAYERCAR_WIDTH, PLAYERCAR_HEIGHT,
                                hazard[0], hazard[1], npcWidth, npcHeight, speed - hazard[3]) == 1) {
                            if (speed > 5) {
                                speed = 5;
                            }
                            hitSide = 1;
                            showHit = true;
                            if (boosting) {
                                speedImageFrame = 1;
                                boosting = false;
                                boostFlameFrame = 1;
                                boostTime = 0;
                            }
                            playerX -= 5;
                        } else if (collisionSide(playerX, PLAYERCAR_Y - 1, PLAYERCAR_WIDTH, PLAYERCAR_HEIGHT,
                                hazard[0], hazard[1], npcWidth, npcHeight, speed - hazard[3]) == 2) {
                            if (speed > 5) {
                                speed = 5;
                            }
                            hitSide = 3;
                            showHit = true;
                            if (boosting) {
                                speedImageFrame = 1;
                                boosting = false;
                                boostFlameFrame = 1;
                                boostTime = 0;
                            }
                            playerX += 5;
                        } else if (collisionSide(playerX, PLAYERCAR_Y - 1, PLAYERCAR_WIDTH, PLAYERCAR_HEIGHT,
                                hazard[0], hazard[1], npcWidth, npcHeight, speed - hazard[3]) == 3) {
                            if (speed > 5) {
                                speed = 5;
                            }
                            hitSide = 2;
                            showHit = true;
                            if (boosting) {
                                speedImageFrame = 1;
                                boosting = false;
                                boostFlameFrame = 1;
                                boostTime = 0;
                            }
                            // Head-on with traffic: pushed right if the car's left edge is at or
                            // right of the hazard's, else pushed left when its right edge is
                            // within 20 px of the hazard's left edge.
                            if (playerX >= hazard[0]) {
                                playerX += 5;
                            } else if (playerX + PLAYERCAR_WIDTH <= hazard[0] + 20) {
                                playerX -= 5;
                            }
                        }
                    } else if (mission == 2) {
                        if (collisionSide(playerX, PLAYERCAR_Y - 1, PLAYERCAR_WIDTH, PLAYERCAR_HEIGHT,
                                hazard[0], hazard[1], npcWidth, npcHeight, speed - hazard[3]) == 1) {
                            if (speed > 5) {
                                speed = 5;
                            }
                            hitSide = 1;
                            showHit = true;
                            if (boosting) {
                                speedImageFrame = 1;
                                boosting = false;
                                boostFlameFrame = 1;
                                boostTime = 0;
                            }
                            playerX -= 5;
                        } else if (collisionSide(playerX, PLAYERCAR_Y - 1, PLAYERCAR_WIDTH, PLAYERCAR_HEIGHT,
                                hazard[0], hazard[1], npcWidth, npcHeight, speed - hazard[3]) == 2) {
                            if (speed > 5) {
                                speed = 5;
                            }
                            hitSide = 3;
                            showHit = true;
                            if (boosting) {
                                speedImageFrame = 1;
                                boosting = false;
                                boostFlameFrame = 1;
                                boostTime = 0;
                            }
                            playerX += 5;
                        } else if (collisionSide(playerX, PLAYERCAR_Y - 1, PLAYERCAR_WIDTH, PLAYERCAR_HEIGHT,
                                hazard[0], hazard[1], npcWidth, npcHeight, speed - hazard[3]) == 3) {
                            if (speed > 5) {
                                speed = 5;
                            }
                            hitSide = 2;
                            showHit = true;
                            if (boosting) {
                                speedImageFrame = 1;
                                boosting = false;
                                boostFlameFrame = 1;
                                boostTime = 0;
                            }
                            if (playerX >= hazard[0]) {
                                playerX += 5;
                            } else if (playerX + PLAYERCAR_WIDTH <= hazard[0] + 20) {
                                playerX -= 5;
                            }
                        }
                    } else if (mission == 3) {
                        // Mission 3: kinds 0 and 1 use the small box and kind 2 the tall 19 by 44
                        // box, with the same effects.
                        if (hazard[2] < 2) {
                            if (collisionSide(playerX, PLAYERCAR_Y - 1, PLAYERCAR_WIDTH, PLAYERCAR_HEIGHT,
                                    hazard[0], hazard[1], npcWidth, npcHeight, speed - hazard[3]) == 1) {
                                if (speed > 5) {
                                    speed = 5;
                                }
                                hitSide = 1;
                                showHit = true;
                                if (boosting) {
                                    speedImageFrame = 1;
                                    boosting = false;
                                    boostFlameFrame = 1;
                                    boostTime = 0;
                                }
                                playerX -= 5;
                            } else if (collisionSide(playerX, PLAYERCAR_Y - 1, PLAYERCAR_WIDTH, PLAYERCAR_HEIGHT,
                                    hazard[0], hazard[1], npcWidth, npcHeight, speed - hazard[3]) == 2) {
                                if (speed > 5) {
                                    speed = 5;
                                }
                                hitSide = 3;
                                showHit = true;
                                if (boosting) {
                                    speedImageFrame = 1;
                                    boosting = false;
                                    boostFlameFrame = 1;
                                    boostTime = 0;
                                }
                                playerX += 5;
                            } else if (collisionSide(playerX, PLAYERCAR_Y - 1, PLAYERCAR_WIDTH, PLAYERCAR_HEIGHT,
                                    hazard[0], hazard[1], npcWidth, npcHeight, speed - hazard[3]) == 3) {
                                if (speed > 5) {
                                    speed = 5;
                                }
                                hitSide = 2;
                                showHit = true;
                                if (boosting) {
                                    speedImageFrame = 1;
                                    boosting = false;
                                    boostFlameFrame = 1;
                                    boostTime = 0;
                                }
                                if (playerX >= hazard[0]) {
                                    playerX += 5;
                                } else if (playerX + PLAYERCAR_WIDTH <= hazard[0] + 20) {
                                    playerX -= 5;
                                }
                            }
                        } else if (collisionSide(playerX, PLAYERCAR_Y - 1, PLAYERCAR_WIDTH, PLAYERCAR_HEIGHT,
                                hazard[0], hazard[1], bigNpcWidth, bigNpcHeight, speed - hazard[3]) == 1) {
                            if (speed > 5) {
                                speed = 5;
                            }
                            hitSide = 1;
                            showHit = true;
                            if (boosting) {
                                speedImageFrame = 1;
                                boosting = false;
                                boostFlameFrame = 1;
                                boostTime = 0;
                            }
                            playerX -= 5;
                        } else if (collisionSide(playerX, PLAYERCAR_Y - 1, PLAYERCAR_WIDTH, PLAYERCAR_HEIGHT,
                                hazard[0], hazard[1], bigNpcWidth, bigNpcHeight, speed - hazard[3]) == 2) {
                            if (speed > 5) {
                                speed = 5;
                            }
                            hitSide = 3;
                            showHit = true;
                            if (boosting) {
                                speedImageFrame = 1;
                                boosting = false;
                                boostFlameFrame = 1;
                                boostTime = 0;
                            }
                            playerX += 5;
                        } else if (collisionSide(playerX, PLAYERCAR_Y - 1, PLAYERCAR_WIDTH, PLAYERCAR_HEIGHT,
                                hazard[0], hazard[1], bigNpcWidth, bigNpcHeight, speed - hazard[3]) == 3) {
                            if (speed > 5) {
                                speed = 5;
                            }
                            hitSide = 2;
                            showHit = true;
                            if (boosting) {
                                speedImageFrame = 1;
                                boosting = false;
                                boostFlameFrame = 1;
                                boostTime = 0;
                            }
                            if (playerX >= hazard[0]) {
                                playerX += 5;
                            } else if (playerX + PLAYERCAR_WIDTH <= hazard[0] + 20) {
                                playerX -= 5;
                            }
                        }
                    } else if (mission == 4) {
                        // Mission 4: kinds 0 to 2 use the small box and kind 3 the tall box.
                        if (hazard[2] < 3) {
                            if (collisionSide(playerX, PLAYERCAR_Y - 1, PLAYERCAR_WIDTH, PLAYERCAR_HEIGHT,
                                    hazard[0], hazard[1], npcWidth, npcHeight, speed - hazard[3]) == 1) {
                                if (speed > 5) {
                                    speed = 5;
                                }
                                hitSide = 1;
                                showHit = true;
                                if (boosting) {
                                    speedImageFrame = 1;
                                    boosting = false;
                                    boostFlameFrame = 1;
                                    boostTime = 0;
                                }
                                playerX -= 5;
                            } else if (collisionSide(playerX, PLAYERCAR_Y - 1, PLAYERCAR_WIDTH, PLAYERCAR_HEIGHT,
                                    hazard[0], hazard[1], npcWidth, npcHeight, speed - hazard[3]) == 2) {
                                if (speed > 5) {
                                    speed = 5;
                                }
                                hitSide = 3;
                                showHit = true;
                                if (boosting) {
                                    speedImageFrame = 1;
                                    boosting = false;
                                    boostFlameFrame = 1;
                                    boostTime = 0;
                                }
                                playerX += 5;
                            } else if (collisionSide(playerX, PLAYERCAR_Y - 1, PLAYERCAR_WIDTH, PLAYERCAR_HEIGHT,
                                    hazard[0], hazard[1], npcWidth, npcHeight, speed - hazard[3]) == 3) {
                                if (speed > 5) {
                                    speed = 5;
                                }
                                hitSide = 2;
                                showHit = true;
                                if (boosting) {
                                    speedImageFrame = 1;
                                    boosting = false;
                                    boostFlameFrame = 1;
                                    boostTime = 0;
                                }
                                if (playerX >= hazard[0]) {
                                    playerX += 5;
                                } else if (playerX + PLAYERCAR_WIDTH <= hazard[0] + 20) {
                                    playerX -= 5;
                                }
                            }
                        } else if (collisionSide(playerX, PLAYERCAR_Y - 1, PLAYERCAR_WIDTH, PLAYERCAR_HEIGHT,
                                hazard[0], hazard[1], bigNpcWidth, bigNpcHeight, speed - hazard[3]) == 1) {
                            if (speed > 5) {
                                speed = 5;
                            }
                            hitSide = 1;
                            showHit = true;
                            if (boosting) {
                                speedImageFrame = 1;
                                boosting = false;
                                boostFlameFrame = 1;
                                boostTime = 0;
                            }
                            playerX -= 5;
                        } else if (collisionSide(playerX, PLAYERCAR_Y - 1, PLAYERCAR_WIDTH, PLAYERCAR_HEIGHT,
                                hazard[0], hazard[1], bigNpcWidth, bigNpcHeight, speed - hazard[3]) == 2) {
                            if (speed > 5) {
                                speed = 5;
                            }
                            hitSide = 3;
                            showHit = true;
                            if (boosting) {
                                speedImageFrame = 1;
                                boosting = false;
                                boostFlameFrame = 1;
                                boostTime = 0;
                            }
                            playerX += 5;
                        } else if (collisionSide(playerX, PLAYERCAR_Y - 1, PLAYERCAR_WIDTH, PLAYERCAR_HEIGHT,
                                hazard[0], hazard[1], bigNpcWidth, bigNpcHeight, speed - hazard[3]) == 3) {
                            if (speed > 5) {
                                speed = 5;
                            }
                            hitSide = 2;
                            showHit = true;
                            if (boosting) {
                                speedImageFrame = 1;
                                boosting = false;
                                boostFlameFrame = 1;
                                boostTime = 0;
                            }
                            if (playerX >= hazard[0]) {
                                playerX += 5;
                            } else if (playerX + PLAYERCAR_WIDTH <= hazard[0] + 20) {
                                playerX -= 5;
                            }
                        }
                    }
                    // The enemy dodges traffic the same way it dodges obstacles, with its own
                    // flag; the hazard box here is always the tall one, shifted 1 px left.
                    if (isOverlapping(0, enemyX, enemyY, CAR_WIDTH, CAR_HEIGHT, hazard[0] - 1, hazard[1],
                            bigNpcWidth, bigNpcHeight)) {
                        enemyDodgingHazard = true;
                    }
                    if (enemyDodgingHazard) {
                        if (hazard[0] <= screenWidth / 2) {
                            if (enemyX <= hazard[0] + 25) {
                                enemyX += 5;
                            } else {
                                enemyDodgingHazard = false;
                            }
                        } else if (enemyX > hazard[0] - 25) {
                            enemyX -= 5;
                        } else {
                            enemyDodgingHazard = false;
                        }
                    }
                    // A hazard overlapping the last obstacle steps 5 px per frame away from it:
                    // right while the obstacle is in the left half, until the hazard's x exceeds
                    // the obstacle's x + 16, otherwise left until the hazard's right edge is left
                    // of the obstacle.
                    if (isOverlapping(0, hazard[0], hazard[1], bigNpcWidth, bigNpcHeight,
                            lastObstacleX, lastObstacleY, OBSTACLE_WIDTH, OBSTACLE_HEIGHT)) {
                        hazardDodging = true;
                    }
                    if (hazardDodging) {
                        if (lastObstacleX <= screenWidth / 2) {
                            if (hazard[0] <= lastObstacleX + 16) {
                                hazard[0] += 5;
                            } else {
                                hazardDodging = false;
                            }
                        } else if (hazard[0] + 17 >= lastObstacleX) {
                            hazard[0] -= 5;
                        } else {
                            hazardDodging = false;
                        }
                    }
                    // Sprite frame per mission and kind; the tall kinds are drawn from
                    // bigNpcImage.
                    if (mission == 1) {
                        if (hazard[2] == 0) {
                            drawFrame(g, npcImage, hazard[0], hazard[1], npcWidth, npcHeight, 1);
                        } else if (hazard[2] == 1) {
                            drawFrame(g, npcImage, hazard[0], hazard[1], npcWidth, npcHeight, 2);
                        }
                    } else if (mission == 2) {
                        if (hazard[2] == 0) {
                            drawFrame(g, npcImage, hazard[0], hazard[1], npcWidth, npcHeight, 2);
                        } else if (hazard[2] == 1) {
                            drawFrame(g, npcImage, hazard[0], hazard[1], npcWidth, npcHeight, 3);
                        }
                    } else if (mission == 3) {
                        if (hazard[2] == 0) {
                            drawFrame(g, npcImage, hazard[0], hazard[1], npcWidth, npcHeight, 1);
                        } else if (hazard[2] == 1) {
                            drawFrame(g, npcImage, hazard[0], hazard[1], npcWidth, npcHeight, 2);
                        } else if (hazard[2] == 2) {
                            drawFrame(g, bigNpcImage, hazard[0], hazard[1], bigNpcWidth, bigNpcHeight, 1);
                        }
                    } else if (mission == 4) {
                        if (hazard[2] == 0) {
                            drawFrame(g, npcImage, hazard[0], hazard[1], npcWidth, npcHeight, 4);
                        } else if (hazard[2] == 1) {
                            drawFrame(g, npcImage, hazard[0], hazard[1], npcWidth, npcHeight, 2);
                        } else if (hazard[2] == 2) {
                            drawFrame(g, npcImage, hazard[0], hazard[1], npcWidth, npcHeight, 3);
                        } else if (hazard[2] == 3) {
                            drawFrame(g, bigNpcImage, hazard[0], hazard[1], bigNpcWidth, bigNpcHeight, 1);
                        }
                    }
                }

                // 绘制车辆
                drawFrame(g, enemyImage, enemyX, enemyY, CAR_WIDTH, CAR_HEIGHT, enemyFrame);
                // The player is drawn after the enemy so it stays on top where they overlap.
                drawFrame(g, playerCarImage, playerX, PLAYERCAR_Y, PLAYERCAR_WIDTH, PLAYERCAR_HEIGHT,
                        playerFrame);
                // The flash frame matches hitSide: 1 beside the right edge, 2 above the car at y
                // 147, 3 beside the left edge; it shows once and is cleared.
                if (showHit) {
                    if (hitSide == 1) {
                        drawFrame(g, hitFlashImage, playerX + 2, PLAYERCAR_Y, hitFlashWidth, hitFlashHeight, 1);
                    } else if (hitSide == 2) {
                        drawFrame(g, hitFlashImage, playerX, 147, hitFlashWidth, hitFlashHeight, 2);
                    } else if (hitSide == 3) {
                        drawFrame(g, hitFlashImage, playerX - 3, PLAYERCAR_Y, hitFlashWidth, hitFlashHeight, 3);
                    }
                    showHit = false;
                }
                // A boost is ended here rather than in run: once boostTime falls below 1 the flame
                // is drawn one last time and speed returns to the value saved when the boost
                // started.
                if (boosting) {
                    drawFrame(g, boostFlameImage, playerX, 177, boostFlameWidth,
                            boostFlameHeight, boostFlameFrame);
                    if (boostTime < 1) {
                        boosting = false;
                        boostFlameFrame = 1;
                        boostTime = 0;
                        speedImageFrame = 1;
                        speed = savedSpeed;
                    }
                }
                // Both blasts use the same bombFrame, which run advances while either flag is set.
                if (enemyExploding) {
                    drawFrame(g, bombImage, enemyX - 4, enemyY + 1, bombWidth, bombHeight, bombFrame);
                }
                if (playerExploding) {
                    drawFrame(g, bombImage, playerX - 4, 156, bombWidth, bombHeight, bombFrame);
                }
                // Gauge example: speed 7 gives 7 / 3 + 1 = 3; speeds above 12, reached only by
                // boosting, show frame 5.
                if (speed <= 12) {
                    gaugeFrame = speed / 3 + 1;
                } else {
                    gaugeFrame = 5;
                }
                // The gauge panel is clipped to its own box; the drawFrame calls then narrow the
                // clip to each sprite frame.
                g.setClip(151, 174, 59, 34);
                g.drawImage(gaugeBackImage, 151, 174, Graphics.TOP | Graphics.LEFT);
                drawFrame(g, gaugeImage, gaugeX, gaugeY, gaugeWidth, gaugeHeight, gaugeFrame);
                drawFrame(g, speedImage, speedImageX, speedImageY, speedImageWidth,
                        speedImageHeight, speedImageFrame);
                g.setClip(progressX, progressY, 4, 80);
                g.drawImage(progressBarImage, progressX, progressY, Graphics.TOP | Graphics.LEFT);
                // The player dot is fixed at y 118 and the enemy dot sits at enemyMarkerY, rising
                // as the enemy pulls away.
                drawFrame(g, progressDotImage, progressX - 1, 118, 7, 8, 1);
                drawFrame(g, progressDotImage, progressX - 1, enemyMarkerY, 7, 8, 2);
                // Clock digits drawn from frames equal to the stored values 1 to 10, plus
                // digitOffset.
                drawFrame(g, digitImage, 80, 5, 8, 12, timeTens + digitOffset);
                drawFrame(g, digitImage, 90, 5, 8, 12, timeOnes + digitOffset);
                if (timeTens == 1) {
                    digitOffset = 10;
                } else {
                    digitOffset = 0;
                }
                // During the intro only the READY text and the preview enemy are added; the break
                // skips the result overlays.
                if (missionState == 0) {
                    // The READY text is tinted only while it rests exactly at READY_TARGET_Y;
                    // otherwise it keeps the last colour set on the Graphics.
                    if (readyTextY == READY_TARGET_Y) {
                        g.setColor(193, 248, 246);
                    }
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.drawString("READY", 88, readyTextY + 20, Graphics.TOP | Graphics.HCENTER);
                    drawFrame(g, enemyImage, 80, readyEnemyY, CAR_WIDTH, CAR_HEIGHT, enemyFrame);
                    break;
                }
                // Win overlay, redrawn every frame: clears every object, locks the controls, shows
                // the win banner and records the score from the time left.
                if (missionState == 1) {
                    speed = 0;
                    if (obstacles.size() != 0) {
                        obstacles.removeAllElements();
                    }
                    if (hazards.size() != 0) {
                        hazards.removeAllElements();
                    }
                    if (items.size() != 0) {
                        items.removeAllElements();
                    }
                    canBoost = false;
                    canMoveRight = false;
                    canMoveLeft = false;
                    canBrake = false;
                    canAccelerate = false;
                    drawFrame(g, messageImage, 51, messageY, 74, 17, 1);
                    // Score is the number of seconds left: tens 6 and ones 4 read 53, so (6 - 1) *
                    // 10 + (4 - 1) = 53.
                    scoreSave[mission - 1] = (timeTens - 1) * 10 + (timeOnes - 1);
                    // The total includes earlier missions' scores from this session, so finishing
                    // mission 4 after a full run sums all four.
                    totalScore = scoreSave[0] + scoreSave[1] + scoreSave[2] + scoreSave[3];
                    // Unlocks the next mission; a win never lowers the highest one or passes 4.
                    if (levelMax < mission + 1) {
                        levelMax = mission + 1;
                    }
                    if (levelMax > 4) {
                        levelMax = 4;
                    }
                    // Score text appears only once the banner has stopped at y 65.
                    if (messageY == 65) {
                        g.setClip(0, 0, screenWidth, screenHeight);
                        g.setColor(0xFFFFFF);
                        g.drawString("SCORE", 60, 90, Graphics.TOP | Graphics.LEFT);
                        g.drawString(Integer.toString(scoreSave[mission - 1]), 100, 90,
                                Graphics.TOP | Graphics.LEFT);
                        if (mission == 4) {
                            g.drawString("TOTAL", 60, 150, Graphics.TOP | Graphics.LEFT);
                            g.drawString(Integer.toString(totalScore), 100, 150,
                                    Graphics.TOP | Graphics.LEFT);
                        }
                        // Medal by running total: 80 and up gives frame 3, 60 to 79 frame 2, 40 to
                        // 59 frame 1, and none below 40.
                        if (totalScore >= 80) {
                            drawFrame(g, medalImage, 78, 120, 20, 20, 3);
                        } else if (totalScore >= 60 && totalScore < 80) {
                            drawFrame(g, medalImage, 78, 120, 20, 20, 2);
                        } else if (totalScore >= 40 && totalScore < 60) {
                            drawFrame(g, medalImage, 78, 120, 20, 20, 1);
                        }
                        if (resultTicks >= 30) {
                            // The total replaces the lowest high score only if larger; one upward
                            // pass of swaps then moves it into place, which keeps the list in
                            // descending order because it was sorted before.
                            if (totalScore > highScores[3]) {
                                highScores[3] = totalScore;
                            }
                            for (int i = 2; i >= 0; i--) {
                                if (highScores[i + 1] > highScores[i]) {
                                    int temp = highScores[i];
                                    highScores[i] = highScores[i + 1];
                                    highScores[i + 1] = temp;
                                }
                            }
                            // Progress is saved with the new levelMax and scores before moving on.
                            saveProgress();
                            needsInit = true;
                            // Missions 1 to 3 lead straight into the next one: images are dropped
                            // while mission still names the finished mission, then mission is
                            // raised, and needsInit makes the next paint load and reset the new
                            // mission.
                            if (mission < 4) {
                                unloadImages();
                                mission++;
                                break;
                            }
                            // After mission 4 the game returns to the main menu list.
                            needsInit = true;
                            gameState = STATE_MENU;
                            menuState = 0;
                            unloadImages();
                        }
                    }
                    break;
                }
                // Loss overlay: like the win overlay but with no scoring; after 30 ticks it shows
                // Exit and Go On, which handlekey maps to -6 and -7.
                if (missionState == 2) {
                    if (boosting) {
                        boosting = false;
                        boostFlameFrame = 1;
                        boostTime = 24;
                        speedImageFrame = 1;
                    }
                    speed = 0;
                    if (obstacles.size() != 0) {
                        obstacles.removeAllElements();
                    }
                    if (hazards.size() != 0) {
                        hazards.removeAllElements();
                    }
                    if (items.size() != 0) {
                        items.removeAllElements();
                    }
                    canBoost = false;
                    canMoveRight = false;
                    canMoveLeft = false;
                    canBrake = false;
                    canAccelerate = false;
                    drawFrame(g, messageImage, 51, messageY, 74, 17, 2);
                    if (resultTicks >= 30) {
                        g.setClip(0, 0, screenWidth, screenHeight);
                        g.setColor(0xFF0000);
                        g.drawString("Exit", 2, 193, Graphics.TOP | Graphics.LEFT);
                        g.drawString("Go On", 173, 193, Graphics.TOP | Graphics.LEFT);
                    }
                }
                break;
            case STATE_MENU:
                // Menu images are loaded on each entry to the menu; starting a mission drops four
                // of them.
                if (needsInit) {
                    menuBackImage = loadImage("/res/menuback.png");
                    menuButtonImage = loadImage("/res/anniu.png");
                    ruleBackImage = loadImage("/res/beijing.png");
                    aboutBackImage = loadImage("/res/beijing1.png");
                    medalImage = loadImage("/res/jiangzhang.png");
                    menuSoundImage = loadImage("/res/kg.png");
                    menuImage = loadImage("/res/menu.png");
                    needsInit = false;
                }
                switch (menuState) {
                    case 0:
                        g.drawImage(menuBackImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                        // menuImageRow simply follows menuSelection for the six entries.
                        if (menuSelection == 0) {
                            menuImageRow = 0;
                        } else if (menuSelection == 1) {
                            menuImageRow = 1;
                        } else if (menuSelection == 2) {
                            menuImageRow = 2;
                        } else if (menuSelection == 3) {
                            menuImageRow = 3;
                        } else if (menuSelection == 4) {
                            menuImageRow = 4;
                        } else if (menuSelection == 5) {
                            menuImageRow = 5;
                        }
                        g.setClip(0, 0, screenWidth, screenHeight);
                        g.drawImage(menuButtonImage, 60, 151, Graphics.TOP | Graphics.LEFT);
                        // Shows one 18 px row of the label strip: row r places the strip's top at
                        // 163 - 18r, so row 2 is drawn from y 127.
                        g.setClip(82, 158, 57, 18);
                        g.drawImage(menuImage, 82, 210 - (menuImageRow * 18) - 47,
                                Graphics.TOP | Graphics.LEFT);
                        // The sound icon appears only while the sound entry is highlighted: frame
                        // 1 when on, 2 when off.
                        if (menuSelection == 1) {
                            if (isSoundOn) {
                                drawFrame(g, menuSoundImage, 125, 164, 12, 12, 1);
                            } else {
                                drawFrame(g, menuSoundImage, 125, 164, 12, 12, 2);
                            }
                        }
                        break;
                    case 1:
                        // High-score page, listing highScores from best to fourth.
                        g.drawImage(ruleBackImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                        g.setColor(200, 250, 0);
                        g.drawString("HERO", 60, 10, Graphics.TOP | Graphics.LEFT);
                        g.setColor(0xFFFFFF);
                        g.drawString("1ST", 10, 50, Graphics.TOP | Graphics.LEFT);
                        g.drawString("2ND", 10, 80, Graphics.TOP | Graphics.LEFT);
                        g.drawString("3RD", 10, 110, Graphics.TOP | Graphics.LEFT);
                        g.drawString("4TH", 10, 140, Graphics.TOP | Graphics.LEFT);
                        g.drawString(Integer.toString(highScores[0]), 80, 50, Graphics.TOP | Graphics.LEFT);
                        g.drawString(Integer.toString(highScores[1]), 80, 80, Graphics.TOP | Graphics.LEFT);
                        g.drawString(Integer.toString(highScores[2]), 80, 110, Graphics.TOP | Graphics.LEFT);
                        g.drawString(Integer.toString(highScores[3]), 80, 140, Graphics.TOP | Graphics.LEFT);
                        g.setColor(0xFF0000);
                        g.drawString("Back", 170, 185, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 2:
                        // Four rules pages chosen by ruleIndex; each page ends with its own break,
                        // so only one is drawn.
                        g.drawImage(ruleBackImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                        if (ruleIndex == 0) {
                            g.setColor(200, 250, 0);
                            g.drawString("Game rules:", 0, 0, Graphics.TOP | Graphics.LEFT);
                            g.setColor(0xFFFFFF);
                            g.drawString("  The player controls a police ", 0, 17, Graphics.TOP | Graphics.LEFT);
                            g.drawString("  car,which shall chase and hit ", 0, 34, Graphics.TOP | Graphics.LEFT);
                            g.drawString("  the lawbreakers'car for three ", 0, 51, Graphics.TOP | Graphics.LEFT);
                            g.drawString("  times in regulated time.If the ", 0, 68, Graphics.TOP | Graphics.LEFT);
                            g.drawString("  players failed to pursue law-", 0, 85, Graphics.TOP | Graphics.LEFT);
                            g.drawString("  -breakers' car or the distance", 0, 102, Graphics.TOP | Graphics.LEFT);
                            g.drawString("  between them is out of the ", 0, 119, Graphics.TOP | Graphics.LEFT);
                            g.drawString("  limited range,game is over.", 0, 136, Graphics.TOP | Graphics.LEFT);
                            g.drawString("  There are properties to ex-", 0, 153, Graphics.TOP | Graphics.LEFT);
                            g.drawString("  -tend racing time and to ", 0, 170, Graphics.TOP | Graphics.LEFT);
                            g.drawString("  stimulate the speed in the ", 0, 187, Graphics.TOP | Graphics.LEFT);
                            g.setColor(0xFF0000);
                            g.drawString("Back", 170, 185, Graphics.TOP | Graphics.LEFT);
                            break;
                        }
                        if (ruleIndex == 1) {
                            g.setColor(0xFFFFFF);
                            g.drawString("racing channel.There is a table", 0, 0, Graphics.TOP | Graphics.LEFT);
                            g.drawString("about speed and the rocket ", 0, 17, Graphics.TOP | Graphics.LEFT);
                            g.drawString("stimulator on the right corner ", 0, 34, Graphics.TOP | Graphics.LEFT);
                            g.drawString("of screen.Press button 3 to ", 0, 51, Graphics.TOP | Graphics.LEFT);
                            g.drawString("start the rocket stimulator,", 0, 68, Graphics.TOP | Graphics.LEFT);
                            g.drawString("which can only be obtained ", 0, 85, Graphics.TOP | Graphics.LEFT);
                            g.drawString("after the former one is used ", 0, 102, Graphics.TOP | Graphics.LEFT);
                            g.drawString("up.In driving player will come ", 0, 119, Graphics.TOP | Graphics.LEFT);
                            g.drawString("cross stake,stone,water,road-", 0, 136, Graphics.TOP | Graphics.LEFT);
                            g.drawString("-block,shaft cover of city ", 0, 153, Graphics.TOP | Graphics.LEFT);
                            g.drawString("water network and so on.The ", 0, 170, Graphics.TOP | Graphics.LEFT);
                            g.drawString("lawbreakers'car will throw ", 0, 187, Graphics.TOP | Graphics.LEFT);
                            g.setColor(0xFF0000);
                            g.drawString("Back", 170, 185, Graphics.TOP | Graphics.LEFT);
                            break;
                        }
                        if (ruleIndex == 2) {
                            g.setColor(0xFFFFFF);
                            g.drawString("down nails,boxes and bombs,", 0, 0, Graphics.TOP | Graphics.LEFT);
                            g.drawString("etc.once their cars enter ", 0, 17, Graphics.TOP | Graphics.LEFT);
                            g.drawString("player's sight.", 0, 34, Graphics.TOP | Graphics.LEFT);
                            g.setColor(200, 250, 0);
                            g.drawString("Operation instruction:", 0, 51, Graphics.TOP | Graphics.LEFT);
                            g.setColor(0xFFFFFF);
                            g.drawString("button 2 for accelerating", 0, 68, Graphics.TOP | Graphics.LEFT);
                            g.drawString("button 4 for moving left", 0, 85, Graphics.TOP | Graphics.LEFT);
                            g.drawString("button 6 for moving right", 0, 102, Graphics.TOP | Graphics.LEFT);
                            g.drawString("button 3 for activating the ", 0, 119, Graphics.TOP | Graphics.LEFT);
                            g.drawString("rocket stimulator", 0, 136, Graphics.TOP | Graphics.LEFT);
                            g.setColor(200, 250, 0);
                            g.drawString("Items instruction:", 0, 153, Graphics.TOP | Graphics.LEFT);
                            g.setColor(0xFFFFFF);
                            g.drawString("clock: extends countdown time", 0, 170, Graphics.TOP | Graphics.LEFT);
                            g.drawString("rocket stimulator: it can main-", 0, 187, Graphics.TOP | Graphics.LEFT);
                            g.setColor(0xFF0000);
                            g.drawString("Back", 170, 185, Graphics.TOP | Graphics.LEFT);
                            break;
                        }
                        if (ruleIndex == 3) {
                            g.setColor(0xFFFFFF);
                            g.drawString("-tain an fastest speed for 6 ", 0, 0, Graphics.TOP | Graphics.LEFT);
                            g.drawString("second and disappear after ", 0, 17, Graphics.TOP | Graphics.LEFT);
                            g.drawString("hitting something.", 0, 34, Graphics.TOP | Graphics.LEFT);
                            g.drawString("bombs: game is over if being ", 0, 51, Graphics.TOP | Graphics.LEFT);
                            g.drawString("hit by the bomb", 0, 68, Graphics.TOP | Graphics.LEFT);
                            g.drawString("roadblock: block the police ", 0, 85, Graphics.TOP | Graphics.LEFT);
                            g.drawString("car.", 0, 102, Graphics.TOP | Graphics.LEFT);
                            g.drawString("shaft cover of city water ", 0, 119, Graphics.TOP | Graphics.LEFT);
                            g.drawString("network: block the police car.", 0, 136, Graphics.TOP | Graphics.LEFT);
                            g.drawString("boxes: block the police car", 0, 153, Graphics.TOP | Graphics.LEFT);
                            g.drawString("nails: minimize the speed", 0, 170, Graphics.TOP | Graphics.LEFT);
                            g.setColor(0xFF0000);
                            g.drawString("Back", 170, 185, Graphics.TOP | Graphics.LEFT);
                        }
                        break;
                    case 3:
                        // About page: only its background and a Back label.
                        g.drawImage(aboutBackImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                        g.setColor(0xFF0000);
                        g.drawString("Back", 188, 197, Graphics.TOP | Graphics.LEFT);
                        break;
                    default:
                        break;
                }
                break;
            case STATE_PAUSE:
                // The first pause frame only loads the pause images; the menu appears from the
                // next frame.
                if (pauseImage == null) {
                    pauseImage = loadImage("/res/pause.png");
                    pauseCursorImage = loadImage("/res/dj.png");
                    pauseSoundIcon = loadImage("/res/kg.png");
                    break;
                }
                g.setColor(0x000000);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.drawImage(pauseImage, 38, 60, Graphics.TOP | Graphics.LEFT);
                // The cursor image moves 18 px per row from y 65.
                g.drawImage(pauseCursorImage, 45, 65 + pauseCursor * 18, Graphics.TOP | Graphics.LEFT);
                if (isSoundOn) {
                    drawFrame(g, pauseSoundIcon, 115, 83, 12, 12, 1);
                } else {
                    drawFrame(g, pauseSoundIcon, 115, 83, 12, 12, 2);
                }
                // The rules view clears the screen and paints over the pause menu drawn earlier in
                // the same frame.
                if (showRuleInPause) {
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.setColor(0x000000);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.setColor(0xFFFFFF);
                    if (ruleIndex == 0) {
                        g.setColor(200, 250, 0);
                        g.drawString("Game rules:", 0, 0, Graphics.TOP | Graphics.LEFT);
                        g.setColor(0xFFFFFF);
                        g.drawString("  The player controls a police ", 0, 17, Graphics.TOP | Graphics.LEFT);
                        g.drawString("  car,which shall chase and hit ", 0, 34, Graphics.TOP | Graphics.LEFT);
                        g.drawString("  the lawbreakers'car for three ", 0, 51, Graphics.TOP | Graphics.LEFT);
                        g.drawString("  times in regulated time.If the ", 0, 68, Graphics.TOP | Graphics.LEFT);
                        g.drawString("  players failed to pursue law-", 0, 85, Graphics.TOP | Graphics.LEFT);
                        g.drawString("  -breakers' car or the distance", 0, 102, Graphics.TOP | Graphics.LEFT);
                        g.drawString("  between them is out of the ", 0, 119, Graphics.TOP | Graphics.LEFT);
                        g.drawString("  limited range,game is over.", 0, 136, Graphics.TOP | Graphics.LEFT);
                        g.drawString("  There are properties to ex-", 0, 153, Graphics.TOP | Graphics.LEFT);
                        g.drawString("  -tend racing time and to ", 0, 170, Graphics.TOP | Graphics.LEFT);
                        g.drawString("  stimulate the speed in the ", 0, 187, Graphics.TOP | Graphics.LEFT);
                        g.setColor(0xFF0000);
                        g.drawString("Back", 170, 185, Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                    if (ruleIndex == 1) {
                        g.setColor(0xFFFFFF);
                        g.drawString("racing channel.There is a table", 0, 0, Graphics.TOP | Graphics.LEFT);
                        g.drawString("about speed and the rocket ", 0, 17, Graphics.TOP | Graphics.LEFT);
                        g.drawString("stimulator on the right corner ", 0, 34, Graphics.TOP | Graphics.LEFT);
                        g.drawString("of screen.Press button 3 to ", 0, 51, Graphics.TOP | Graphics.LEFT);
                        g.drawString("start the rocket stimulator,", 0, 68, Graphics.TOP | Graphics.LEFT);
                        g.drawString("which can only be obtained ", 0, 85, Graphics.TOP | Graphics.LEFT);
                        g.drawString("after the former one is used ", 0, 102, Graphics.TOP | Graphics.LEFT);
                        g.drawString("up.In driving player will come ", 0, 119, Graphics.TOP | Graphics.LEFT);
                        g.drawString("cross stake,stone,water,road-", 0, 136, Graphics.TOP | Graphics.LEFT);
                        g.drawString("-block,shaft cover of city ", 0, 153, Graphics.TOP | Graphics.LEFT);
                        g.drawString("water network and so on.The ", 0, 170, Graphics.TOP | Graphics.LEFT);
                        g.drawString("lawbreakers'car will throw ", 0, 187, Graphics.TOP | Graphics.LEFT);
                        g.setColor(0xFF0000);
                        g.drawString("Back", 170, 185, Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                    if (ruleIndex == 2) {
                        g.setColor(0xFFFFFF);
                        g.drawString("down nails,boxes and bombs,", 0, 0, Graphics.TOP | Graphics.LEFT);
                        g.drawString("etc.once their cars enter ", 0, 17, Graphics.TOP | Graphics.LEFT);
                        g.drawString("player's sight.", 0, 34, Graphics.TOP | Graphics.LEFT);
                        g.setColor(200, 250, 0);
                        g.drawString("Operation instruction:", 0, 51, Graphics.TOP | Graphics.LEFT);
                        g.setColor(0xFFFFFF);
                        g.drawString("button 2 for accelerating", 0, 68, Graphics.TOP | Graphics.LEFT);
                        g.drawString("button 4 for moving left", 0, 85, Graphics.TOP | Graphics.LEFT);
                        g.drawString("button 6 for moving right", 0, 102, Graphics.TOP | Graphics.LEFT);
                        g.drawString("button 3 for activating the ", 0, 119, Graphics.TOP | Graphics.LEFT);
                        g.drawString("rocket stimulator", 0, 136, Graphics.TOP | Graphics.LEFT);
                        g.setColor(200, 250, 0);
                        g.drawString("Items instruction:", 0, 153, Graphics.TOP | Graphics.LEFT);
                        g.setColor(0xFFFFFF);
                        g.drawString("clock: extends countdown time", 0, 170, Graphics.TOP | Graphics.LEFT);
                        g.drawString("rocket stimulator: it can main-", 0, 187, Graphics.TOP | Graphics.LEFT);
                        g.setColor(0xFF0000);
                        g.drawString("Back", 170, 185, Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                    if (ruleIndex == 3) {
                        g.setColor(0xFFFFFF);
                        g.drawString("-tain an fastest speed for 6 ", 0, 0, Graphics.TOP | Graphics.LEFT);
                        g.drawString("second and disappear after ", 0, 17, Graphics.TOP | Graphics.LEFT);
                        g.drawString("hitting something.", 0, 34, Graphics.TOP | Graphics.LEFT);
                        g.drawString("bombs: game is over if being ", 0, 51, Graphics.TOP | Graphics.LEFT);
                        g.drawString("hit by the bomb", 0, 68, Graphics.TOP | Graphics.LEFT);
                        g.drawString("roadblock: block the police ", 0, 85, Graphics.TOP | Graphics.LEFT);
                        g.drawString("car.", 0, 102, Graphics.TOP | Graphics.LEFT);
                        g.drawString("shaft cover of city water ", 0, 119, Graphics.TOP | Graphics.LEFT);
                        g.drawString("network: block the police car.", 0, 136, Graphics.TOP | Graphics.LEFT);
                        g.drawString("boxes: block the police car", 0, 153, Graphics.TOP | Graphics.LEFT);
                        g.drawString("nails: minimize the speed", 0, 170, Graphics.TOP | Graphics.LEFT);
                        g.setColor(0xFF0000);
                        g.drawString("Back", 170, 185, Graphics.TOP | Graphics.LEFT);
                    }
                }
                break;
            case STATE_CONFIRM:
                // Exit confirmation over the black screen: -6 (Yes) returns to the menu and -7
                // (No) resumes the race.
                g.setColor(0x000000);
                g.fillRect(40, 65, 95, 20);
                g.setColor(0xFFFFFF);
                g.drawString("Back", 68, 70, Graphics.TOP | Graphics.LEFT);
                g.drawString("Yes", 10, screenHeight - 20, Graphics.TOP | Graphics.LEFT);
                g.drawString("No", screenWidth - 30, screenHeight - 20, Graphics.TOP | Graphics.LEFT);
                break;
            default:
                break;
        }
    }

    /**
     * Main loop: one update step, the held-key handling, then a synchronous repaint and a sleep
     * for the rest of a 55 ms tick (18 a second, at least 10 ms). Everything stops while paused.
     * When exiting is set the loop ends and the MIDlet quits.
     */
    public void run() {
        try {
            while (!exiting) {
                // Tick start time, used to pad each tick to 55 ms.
                long tickStart = System.currentTimeMillis();
                if (!paused) {
                    switch (gameState) {
                        case STATE_SPLASH:
                            // The splash timer advances on every second tick.
                            if (frameCount % 2 == 0) {
                                splashTick++;
                            }
                            break;
                        case STATE_DRIVING:
                            {
                                // READY intro: phase 0 lifts the preview enemy to -30 and then
                                // slides the text in; phase 1 slides the text out and starts the
                                // race.
                                if (missionState == 0) {
                                    if (readyPhase == 0) {
                                        if (readyEnemyY > -30) {
                                            readyEnemyY -= 10;
                                        } else {
                                            readyEnemyY = -30;
                                        }
                                        if (readyEnemyY == -30) {
                                            // The text steps by 10 from -72; the step from 28
                                            // lands on 38, past the target, and the next tick
                                            // clamps it to 30.
                                            if (readyTextY < READY_TARGET_Y) {
                                                readyTextY += 10;
                                            } else {
                                                readyTextY = READY_TARGET_Y;
                                            }
                                        }
                                    } else if (readyPhase == 1) {
                                        // Sliding out, the text falls by 10 from 30 to -80, is
                                        // clamped to -72 on the next tick, and the race starts
                                        // with every control enabled.
                                        if (readyTextY > READY_HIDDEN_Y) {
                                            readyTextY -= 10;
                                            readyScroll -= 10;
                                        } else {
                                            readyTextY = READY_HIDDEN_Y;
                                            missionState = 3;
                                            canBoost = true;
                                            canMoveRight = true;
                                            canMoveLeft = true;
                                            canBrake = true;
                                            canAccelerate = true;
                                        }
                                    }
                                    // While the text rests, the timer falls 2 per tick from 102 to
                                    // -18, taking 60 ticks; the hold count then needs 10 more
                                    // before phase 1.
                                    if (readyTextY == READY_TARGET_Y) {
                                        if (readyScroll > -18) {
                                            readyScroll -= 2;
                                        } else {
                                            readyScroll = -18;
                                        }
                                    }
                                    if (readyScroll == -18) {
                                        readyHoldTicks++;
                                    }
                                    if (readyHoldTicks == 10) {
                                        readyPhase = 1;
                                    }
                                    break;
                                }
                                if (missionState == 1) {
                                    // Win: the banner slides down 10 px per tick until it stops at
                                    // 65, then resultTicks counts toward paint's 30-tick delay.
                                    // The loss branch below does the same.
                                    if (messageY < 65) {
                                        messageY += 10;
                                    } else {
                                        messageY = 65;
                                    }
                                    if (messageY == 65) {
                                        resultTicks++;
                                    }
                                    break;
                                }
                                if (missionState == 2) {
                                    if (messageY < 65) {
                                        messageY += 10;
                                    } else {
                                        messageY = 65;
                                    }
                                    if (messageY == 65) {
                                        resultTicks++;
                                    }
                                    break;
                                }
                                // 倒计时
                                if (frameCount % 18 == 0) {
                                    // Once every 18 ticks the clock drops one second: a ones value
                                    // of 1 (zero) wraps to 10 (nine) and borrows from the tens.
                                    // For example tens 6 and ones 1, reading 50, become tens 5 and
                                    // ones 10, reading 49.
                                    if (timeOnes < 2) {
                                        timeOnes = 11;
                                    }
                                    timeOnes--;
                                    if (timeOnes >= 10) {
                                        timeTens--;
                                    }
                                }
                                // The race is lost when the clock reads 00 or the enemy marker
                                // goes above y 40, which needs a gap of at least 7,600 px.
                                if (timeTens == 1 && timeOnes == 1 || enemyMarkerY < 40) {
                                    missionState = 2;
                                }
                                // Every 5 ticks the player sprite toggles, and during a boost the
                                // flame cycles 1 to 4 and fuel drops by one, the gauge frame
                                // following it.
                                if (frameCount % 5 == 0) {
                                    if (playerFrame > 1) {
                                        playerFrame = 1;
                                    } else {
                                        playerFrame++;
                                    }
                                    if (boosting) {
                                        if (boostFlameFrame > 3) {
                                            boostFlameFrame = 1;
                                        } else {
                                            boostFlameFrame++;
                                        }
                                        boostTime--;
                                        // For example boostTime 17 gives frame 6 and boostTime 2
                                        // gives frame 1.
                                        speedImageFrame = boostTime / 3 + 1;
                                    }
                                    if (smoking) {
                                        if (smokeFrame > 3) {
                                            smokeFrame = 1;
                                        } else {
                                            smokeFrame++;
                                        }
                                    }
                                }
                                // The blast alternates frames 1 and 2 as bombTick climbs on every
                                // second tick, and ends once bombTick exceeds 4, leaving it at 1.
                                if (enemyExploding) {
                                    if (frameCount % 2 == 0) {
                                        bombTick++;
                                    }
                                    bombFrame = bombTick % 2 + 1;
                                    if (bombTick > 4) {
                                        enemyExploding = false;
                                        bombFrame = 1;
                                        bombTick = 1;
                                    }
                                }
                                if (playerExploding) {
                                    if (frameCount % 2 == 0) {
                                        bombTick++;
                                    }
                                    bombFrame = bombTick % 2 + 1;
                                    if (bombTick > 4) {
                                        playerExploding = false;
                                        bombFrame = 1;
                                        bombTick = 1;
                                        missionState = 3;
                                    }
                                }
                                // Example: enemyY -850 gives 115 - 1005 / 100 = 105.
                                enemyMarkerY = 115 - (PLAYERCAR_Y - enemyY) / 100;
                                // Enemy collision: each hit sets the player's speed to 3, takes
                                // one life, ends any boost and starts the enemy blast. Contact at
                                // the right corner pushes the car 5 px right and at the left
                                // corner 5 px left.
                                if (collisionSide(playerX, PLAYERCAR_Y, PLAYERCAR_WIDTH, PLAYERCAR_HEIGHT,
                                        enemyX, enemyY, CAR_WIDTH, CAR_HEIGHT, speed - enemySpeed) == 1) {
                                    enemyOffscreen = false;
                                    speed = 3;
                                    hitSide = 1;
                                    showHit = true;
                                    if (enemyLives > 0) {
                                        enemyLives--;
                                    }
                                    if (boosting) {
                                        speedImageFrame = 1;
                                        boosting = false;
                                        boostFlameFrame = 1;
                                        boostTime = 0;
                                    }
                                    enemyExploding = true;
                                    playerX += 5;
                                } else if (collisionSide(playerX, PLAYERCAR_Y, PLAYERCAR_WIDTH, PLAYERCAR_HEIGHT,
                                        enemyX, enemyY, CAR_WIDTH, CAR_HEIGHT, speed - enemySpeed) == 2) {
                                    enemyOffscreen = false;
                                    speed = 3;
                                    hitSide = 3;
                                    showHit = true;
                                    if (enemyLives > 0) {
                                        enemyLives--;
                                    }
                                    if (boosting) {
                                        speedImageFrame = 1;
                                        boosting = false;
                                        boostFlameFrame = 1;
                                        boostTime = 0;
                                    }
                                    enemyExploding = true;
                                    playerX -= 5;
                                } else if (collisionSide(playerX, PLAYERCAR_Y, PLAYERCAR_WIDTH, PLAYERCAR_HEIGHT,
                                        enemyX, enemyY, CAR_WIDTH, CAR_HEIGHT, speed - enemySpeed) == 3) {
                                    enemyOffscreen = false;
                                    speed = 3;
                                    hitSide = 2;
                                    showHit = true;
                                    // Head-on: pushed 10 px right if the car's left edge is at or
                                    // right of the enemy's, else 10 px left when its right edge
                                    // lies within the enemy's span.
                                    if (playerX >= enemyX) {
                                        playerX += 10;
                                    } else if (playerX + PLAYERCAR_WIDTH <= enemyX + CAR_WIDTH) {
                                        playerX -= 10;
                                    }
                                    if (enemyLives > 0) {
                                        enemyLives--;
                                    }
                                    if (boosting) {
                                        speedImageFrame = 1;
                                        boosting = false;
                                        boostFlameFrame = 1;
                                        boostTime = 0;
                                    }
                                    enemyExploding = true;
                                }
                                // Enemy sprite by lives: 3 keeps the first frame, 2 flickers
                                // between the first and second, 1 flickers between the second and
                                // third, and 0 holds the third.
                                if (enemyLives == 3) {
                                    enemyFrame = enemyBaseFrame;
                                } else if (enemyLives == 2) {
                                    if (enemyFrame > enemyBaseFrame) {
                                        enemyFrame = enemyBaseFrame;
                                    } else {
                                        enemyFrame++;
                                    }
                                } else if (enemyLives == 1) {
                                    if (enemyFrame > enemyBaseFrame + 1) {
                                        enemyFrame = enemyBaseFrame + 1;
                                    } else {
                                        enemyFrame++;
                                    }
                                } else if (enemyLives == 0) {
                                    // With no lives left the enemy loses 10 speed per tick; once
                                    // at or below 0 the race is won, with both cars stopped,
                                    // controls locked and missionState left at 1.
                                    enemyFrame = enemyBaseFrame + 2;
                                    if (enemySpeed > 0) {
                                        enemySpeed -= 10;
                                    } else {
                                        enemySpeed = 0;
                                        speed = 0;
                                        missionState = 2;
                                        canBoost = false;
                                        canMoveRight = false;
                                        canMoveLeft = false;
                                        canBrake = false;
                                        canAccelerate = false;
                                        missionState = 1;
                                    }
                                }
                                // The enemy moves relative to the player: speed 12 against
                                // enemySpeed 10 brings it 2 px closer per tick.
                                enemyY += speed - enemySpeed;
                                // While the enemy has lives: near or on screen it runs at 15
                                // unless flagged offscreen, in which case it trails at speed - 2
                                // when the player is faster than 4, else cruises at 10. Once its
                                // top is above y -36 it cruises and the flag is set.
                                if (enemyLives != 0) {
                                    if (enemyY + CAR_HEIGHT > -10) {
                                        if (enemyOffscreen && speed > 4) {
                                            enemySpeed = speed - 2;
                                        } else if (!enemyOffscreen) {
                                            enemySpeed = 15;
                                        } else {
                                            enemySpeed = enemyCruiseSpeed;
                                        }
                                    } else {
                                        enemySpeed = enemyCruiseSpeed;
                                        enemyOffscreen = true;
                                    }
                                }
                                // The flag clears once the enemy's bottom passes y 160, just below
                                // the player car's top at 155.
                                if (enemyY + CAR_HEIGHT > 160) {
                                    enemyOffscreen = false;
                                }
                                // At most one obstacle exists, because a new one spawns only when
                                // the list is empty; obstacles scroll at the full player speed.
                                if (obstacles.size() < 1) {
                                    spawnObstacle();
                                }
                                for (int i = 0; i < obstacles.size(); i++) {
                                    ((int[]) obstacles.elementAt(i))[1] += speed;
                                }
                                // Traffic spawns only while the enemy is above y -20 and no other
                                // hazard exists.
                                if (hazards.size() < 1 && enemyY < -20) {
                                    spawnHazard();
                                }
                                for (int i = 0; i < hazards.size(); i++) {
                                    int[] hazard = (int[]) hazards.elementAt(i);
                                    hazard[1] += speed - hazard[3];
                                }
                                // An item drops only with no item or hazard alive and the enemy on
                                // screen in its upper part: top below 0 and bottom above y 100.
                                if (items.size() < 1 && enemyY > 0 && hazards.size() == 0
                                        && enemyY + CAR_HEIGHT < 100) {
                                    spawnItem();
                                }
                                for (int i = 0; i < items.size(); i++) {
                                    int[] item = (int[]) items.elementAt(i);
                                    // Mines drift 3 px per tick toward their limit and hold there,
                                    // while scrolling with the road like every other item.
                                    if (item[2] == 3) {
                                        if (item[5] == 0) {
                                            if (item[0] > item[3]) {
                                                item[0] -= 3;
                                            } else {
                                                item[0] = item[3];
                                            }
                                            item[1] += speed;
                                        } else {
                                            if (item[0] < item[4]) {
                                                item[0] += 3;
                                            } else {
                                                item[0] = item[4];
                                            }
                                            item[1] += speed;
                                        }
                                    } else {
                                        item[1] += speed;
                                    }
                                }

                                // 更新赛道位置
                                trackY += speed;
                                nextTrackY += speed;
                                // When a block scrolls fully below the screen, its array is
                                // refilled with the next layout in the mission sequence and it
                                // moves directly above the other block. For example trackY 221
                                // with nextTrackY -29 puts trackY at -279.
                                if (trackY > screenHeight) {
                                    if (mission == 1) {
                                        // The index wraps once it reaches the last entry: with 9
                                        // entries it runs 0 to 8, then back to 0.
                                        if (sequenceIndex > mission1Sequence.length - 2) {
                                            sequenceIndex = 0;
                                        } else {
                                            sequenceIndex++;
                                        }
                                        // Sequence values 0 to 6 select layoutL1A to layoutL1G.
                                        if (mission1Sequence[sequenceIndex] == 0) {
                                            for (int i = 0; i < 10; i++) {
                                                for (int j = 0; j < 9; j++) {
                                                    trackArray[i][j] = layoutL1A[i][j];
                                                }
                                            }
                                        } else if (mission1Sequence[sequenceIndex] == 1) {
                                            for (int i = 0; i < 10; i++) {
                                                for (int j = 0; j < 9; j++) {
                                                    trackArray[i][j] = layoutL1B[i][j];
                                                }
                                            }
                                        } else if (mission1Sequence[sequenceIndex] == 2) {
                                            for (int i = 0; i < 10; i++) {
                                                for (int j = 0; j < 9; j++) {
                                                    trackArray[i][j] = layoutL1C[i][j];
                                                }
                                            }
                                        } else if (mission1Sequence[sequenceIndex] == 3) {
                                            for (int i = 0; i < 10; i++) {
                                                for (int j = 0; j < 9; j++) {
                                                    trackArray[i][j] = layoutL1D[i][j];
                                                }
                                            }
                                        } else if (mission1Sequence[sequenceIndex] == 4) {
                                            for (int i = 0; i < 10; i++) {
                                                for (int j = 0; j < 9; j++) {
                                                    trackArray[i][j] = layoutL1E[i][j];
                                                }
                                            }
                                        } else if (mission1Sequence[sequenceIndex] == 5) {
                                            for (int i = 0; i < 10; i++) {
                                                for (int j = 0; j < 9; j++) {
                                                    trackArray[i][j] = layoutL1F[i][j];
                                                }
                                            }
                                        } else if (mission1Sequence[sequenceIndex] == 6) {
                                            for (int i = 0; i < 10; i++) {
                                                for (int j = 0; j < 9; j++) {
                                                    trackArray[i][j] = layoutL1G[i][j];
                                                }
                                            }
                                        }
                                    } else if (mission == 2) {
                                        // Mission 2 sequence values 0 to 5 select layoutL2A to
                                        // layoutL2F; missions 3 and 4 below follow the same
                                        // pattern.
                                        if (sequenceIndex > mission2Sequence.length - 2) {
                                            sequenceIndex = 0;
                                        } else {
                                            sequenceIndex++;
                                        }
                                        if (mission2Sequence[sequenceIndex] == 0) {
                                            for (int i = 0; i < 10; i++) {
                                                for (int j = 0; j < 9; j++) {
                                                    trackArray[i][j] = layoutL2A[i][j];
                                                }
                                            }
                                        } else if (mission2Sequence[sequenceIndex] == 1) {
                                            for (int i = 0; i < 10; i++) {
                                                for (int j = 0; j < 9; j++) {
                                                    trackArray[i][j] = layoutL2B[i][j];
                                                }
                                            }
                                        } else if (mission2Sequence[sequenceIndex] == 2) {
                                            for (int i = 0; i < 10; i++) {
                                                for (int j = 0; j < 9; j++) {
                                                    trackArray[i][j] = layoutL2C[i][j];
                                                }
                                            }
                                        } else if (mission2Sequence[sequenceIndex] == 3) {
                                            for (int i = 0; i < 10; i++) {
                                                for (int j = 0; j < 9; j++) {
                                                    trackArray[i][j] = layoutL2D[i][j];
                                                }
                                            }
                                        } else if (mission2Sequence[sequenceIndex] == 4) {
                                            for (int i = 0; i < 10; i++) {
                                                for (int j = 0; j < 9; j++) {
                                                    trackArray[i][j] = layoutL2E[i][j];
                                                }
                                            }
                                        } else if (mission2Sequence[sequenceIndex] == 5) {
                                            for (int i = 0; i < 10; i++) {
                                                for (int j = 0; j < 9; j++) {
                                                    trackArray[i][j] = layoutL2F[i][j];
                                                }
                                            }
                                        }
                                    } else if (mission == 3) {
                                        if (sequenceIndex > mission3Sequence.length - 2) {
                                            sequenceIndex = 0;
                                        } else {
                                            sequenceIndex++;
                                        }
                                        if (mission3Sequence[sequenceIndex] == 0) {
                                            for (int i = 0; i < 10; i++) {
                                                for (int j = 0; j < 9; j++) {
                                                    trackArray[i][j] = layoutL3A[i][j];
                                                }
                                            }
                                        } else if (mission3Sequence[sequenceIndex] == 1) {
                                            for (int i = 0; i < 10; i++) {
                                                for (int j = 0; j < 9; j++) {
                                                    trackArray[i][j] = layoutL3B[i][j];
                                                }
                                            }
                                        } else if (mission3Sequence[sequenceIndex] == 2) {
                                            for (int i = 0; i < 10; i++) {
                                                for (int j = 0; j < 9; j++) {
                                                    trackArray[i][j] = layoutL3C[i][j];
                                                }
                                            }
                                        } else if (mission3Sequence[sequenceIndex] == 3) {
                                            for (int i = 0; i < 10; i++) {
                                                for (int j = 0; j < 9; j++) {
                                                    trackArray[i][j] = layoutL3D[i][j];
                                                }
                                            }
                                        } else if (mission3Sequence[sequenceIndex] == 4) {
                                            for (int i = 0; i < 10; i++) {
                                                for (int j = 0; j < 9; j++) {
                                                    trackArray[i][j] = layoutL3E[i][j];
                                                }
                                            }
                                        } else if (mission3Sequence[sequenceIndex] == 5) {
                                            for (int i = 0; i < 10; i++) {
                                                for (int j = 0; j < 9; j++) {
                                                    trackArray[i][j] = layoutL3F[i][j];
                                                }
                                            }
                                        }
                                    } else if (mission == 4) {
                                        if (sequenceIndex > mission4Sequence.length - 2) {
                                            sequenceIndex = 0;
                                        } else {
                                            sequenceIndex++;
                                        }
                                        if (mission4Sequence[sequenceIndex] == 0) {
                                            for (int i = 0; i < 10; i++) {
                                                for (int j = 0; j < 9; j++) {
                                                    trackArray[i][j] = layoutL4A[i][j];
                                                }
                                            }
                                        } else if (mission4Sequence[sequenceIndex] == 1) {
                                            for (int i = 0; i < 10; i++) {
                                                for (int j = 0; j < 9; j++) {
                                                    trackArray[i][j] = layoutL4B[i][j];
                                                }
                                            }
                                        } else if (mission4Sequence[sequenceIndex] == 2) {
                                            for (int i = 0; i < 10; i++) {
                                                for (int j = 0; j < 9; j++) {
                                                    trackArray[i][j] = layoutL4C[i][j];
                                                }
                                            }
                                        } else if (mission4Sequence[sequenceIndex] == 3) {
                                            for (int i = 0; i < 10; i++) {
                                                for (int j = 0; j < 9; j++) {
                                                    trackArray[i][j] = layoutL4D[i][j];
                                                }
                                            }
                                        } else if (mission4Sequence[sequenceIndex] == 4) {
                                            for (int i = 0; i < 10; i++) {
                                                for (int j = 0; j < 9; j++) {
                                                    trackArray[i][j] = layoutL4E[i][j];
                                                }
                                            }
                                        } else if (mission4Sequence[sequenceIndex] == 5) {
                                            for (int i = 0; i < 10; i++) {
                                                for (int j = 0; j < 9; j++) {
                                                    trackArray[i][j] = layoutL4F[i][j];
                                                }
                                            }
                                        }
                                    }
                                    // The refilled block goes exactly one block height above the
                                    // other, keeping the two adjacent.
                                    trackY = nextTrackY - trackBlockHeight;
                                } else if (nextTrackY > screenHeight) {
                                    // Same refill for the nextTrackArray block, which is then
                                    // placed above the trackArray block.
                                    if (mission == 1) {
                                        if (sequenceIndex > mission1Sequence.length - 2) {
                                            sequenceIndex = 0;
                                        } else {
                                            sequenceIndex++;
                                        }
                                        if (mission1Sequence[sequenceIndex] == 0) {
                                            for (int i = 0; i < 10; i++) {
                                                for (int j = 0; j < 9; j++) {
                                                    nextTrackArray[i][j] = layoutL1A[i][j];
                                                }
                                            }
                                        } else if (mission1Sequence[sequenceIndex] == 1) {
                                            for (int i = 0; i < 10; i++) {
                                                for (int j = 0; j < 9; j++) {
                                                    nextTrackArray[i][j] = layoutL1B[i][j];
                                                }
                                            }
                                        } else if (mission1Sequence[sequenceIndex] == 2) {
                                            for (int i = 0; i < 10; i++) {
                                                for (int j = 0; j < 9; j++) {
                                                    nextTrackArray[i][j] = layoutL1C[i][j];
                                                }
                                            }
                                        } else if (mission1Sequence[sequenceIndex] == 3) {
                                            for (int i = 0; i < 10; i++) {
                                                for (int j = 0; j < 9; j++) {
                                                    nextTrackArray[i][j] = layoutL1D[i][j];
                                                }
                                            }
                                        } else if (mission1Sequence[sequenceIndex] == 4) {
                                            for (int i = 0; i < 10; i++) {
                                                for (int j = 0; j < 9; j++) {
                                                    nextTrackArray[i][j] = layoutL1E[i][j];
                                                }
                                            }
                                        } else if (mission1Sequence[sequenceIndex] == 5) {
                                            for (int i = 0; i < 10; i++) {
                                                for (int j = 0; j < 9; j++) {
                                                    nextTrackArray[i][j] = layoutL1F[i][j];
                                                }
                                            }
                                        } else if (mission1Sequence[sequenceIndex] == 6) {
                                            for (int i = 0; i < 10; i++) {
                                                for (int j = 0; j < 9; j++) {
                                                    nextTrackArray[i][j] = layoutL1G[i][j];
                                                }
                                            }
                                        }
                                    } else if (mission == 2) {
                                        if (sequenceIndex > mission2Sequence.length - 2) {
                                            sequenceIndex = 0;
                                        } else {
                                            sequenceIndex++;
                                        }
                                        if (mission2Sequence[sequenceIndex] == 0) {
                                            for (int i = 0; i < 10; i++) {
                                                for (int j = 0; j < 9; j++) {
                                                    nextTrackArray[i][j] = layoutL2A[i][j];
                                                }
                                            }
                                        } else if (mission2Sequence[sequenceIndex] == 1) {
                                            for (int i = 0; i < 10; i++) {
                                                for (int j = 0; j < 9; j++) {
                                                    nextTrackArray[i][j] = layoutL2B[i][j];
                                                }
                                            }
                                        } else if (mission2Sequence[sequenceIndex] == 2) {
                                            for (int i = 0; i < 10; i++) {
                                                for (int j = 0; j < 9; j++) {
                                                    nextTrackArray[i][j] = layoutL2C[i][j];
                                                }
                                            }
                                        } else if (mission2Sequence[sequenceIndex] == 3) {
                                            for (int i = 0; i < 10; i++) {
                                                for (int j = 0; j < 9; j++) {
                                                    nextTrackArray[i][j] = layoutL2D[i][j];
                                                }
                                            }
                                        } else if (mission2Sequence[sequenceIndex] == 4) {
                                            for (int i = 0; i < 10; i++) {
                                                for (int j = 0; j < 9; j++) {
                                                    nextTrackArray[i][j] = layoutL2E[i][j];
                                                }
                                            }
                                        } else if (mission2Sequence[sequenceIndex] == 5) {
                                            for (int i = 0; i < 10; i++) {
                                                for (int j = 0; j < 9; j++) {
                                                    nextTrackArray[i][j] = layoutL2F[i][j];
                                                }
                                            }
                                        }
                                    } else if (mission == 3) {
                                        if (sequenceIndex > mission3Sequence.length - 2) {
                                            sequenceIndex = 0;
                                        } else {
                                            sequenceIndex++;
                                        }
                                        if (mission3Sequence[sequenceIndex] == 0) {
                                            for (int i = 0; i < 10; i++) {
                                                for (int j = 0; j < 9; j++) {
                                                    nextTrackArray[i][j] = layoutL3A[i][j];
                                                }
                                            }
                                        } else if (mission3Sequence[sequenceIndex] == 1) {
                                            for (int i = 0; i < 10; i++) {
                                                for (int j = 0; j < 9; j++) {
                                                    nextTrackArray[i][j] = layoutL3B[i][j];
                                                }
                                            }
                                        } else if (mission3Sequence[sequenceIndex] == 2) {
                                            for (int i = 0; i < 10; i++) {
                                                for (int j = 0; j < 9; j++) {
                                                    nextTrackArray[i][j] = layoutL3C[i][j];
                                                }
                                            }
                                        } else if (mission3Sequence[sequenceIndex] == 3) {
                                            for (int i = 0; i < 10; i++) {
                                                for (int j = 0; j < 9; j++) {
                                                    nextTrackArray[i][j] = layoutL3D[i][j];
                                                }
                                            }
                                        } else if (mission3Sequence[sequenceIndex] == 4) {
                                            for (int i = 0; i < 10; i++) {
                                                for (int j = 0; j < 9; j++) {
                                                    nextTrackArray[i][j] = layoutL3E[i][j];
                                                }
                                            }
                                        } else if (mission3Sequence[sequenceIndex] == 5) {
                                            for (int i = 0; i < 10; i++) {
                                                for (int j = 0; j < 9; j++) {
                                                    nextTrackArray[i][j] = layoutL3F[i][j];
                                                }
                                            }
                                        }
                                    } else if (mission == 4) {
                                        if (sequenceIndex > mission4Sequence.length - 2) {
                                            sequenceIndex = 0;
                                        } else {
                                            sequenceIndex++;
                                        }
                                        if (mission4Sequence[sequenceIndex] == 0) {
                                            for (int i = 0; i < 10; i++) {
                                                for (int j = 0; j < 9; j++) {
                                                    nextTrackArray[i][j] = layoutL4A[i][j];
                                                }
                                            }
                                        } else if (mission4Sequence[sequenceIndex] == 1) {
                                            for (int i = 0; i < 10; i++) {
                                                for (int j = 0; j < 9; j++) {
                                                    nextTrackArray[i][j] = layoutL4B[i][j];
                                                }
                                            }
                                        } else if (mission4Sequence[sequenceIndex] == 2) {
                                            for (int i = 0; i < 10; i++) {
                                                for (int j = 0; j < 9; j++) {
                                                    nextTrackArray[i][j] = layoutL4C[i][j];
                                                }
                                            }
                                        } else if (mission4Sequence[sequenceIndex] == 3) {
                                            for (int i = 0; i < 10; i++) {
                                                for (int j = 0; j < 9; j++) {
                                                    nextTrackArray[i][j] = layoutL4D[i][j];
                                                }
                                            }
                                        } else if (mission4Sequence[sequenceIndex] == 4) {
                                            for (int i = 0; i < 10; i++) {
                                                for (int j = 0; j < 9; j++) {
                                                    nextTrackArray[i][j] = layoutL4E[i][j];
                                                }
                                            }
                                        } else if (mission4Sequence[sequenceIndex] == 5) {
                                            for (int i = 0; i < 10; i++) {
                                                for (int j = 0; j < 9; j++) {
                                                    nextTrackArray[i][j] = layoutL4F[i][j];
                                                }
                                            }
                                        }
                                    }
                                    nextTrackY = trackY - trackBlockHeight;
                                }

                                // 根据车辆所在格子的地形限制操作
                                int left = playerX / trackTileWidth;
                                int right = (playerX + PLAYERCAR_WIDTH) / trackTileWidth;
                                // Terrain is read from the block holding the car's top row at y
                                // 155. A car in the left half tests the tile under its left edge
                                // and may lose leftward movement; in the right half the right edge
                                // is tested instead. Every branch ends with break, so this is the
                                // last part of the driving update.
                                if (trackY + trackBlockHeight > PLAYERCAR_Y && trackY <= PLAYERCAR_Y) {
                                    // Row within the block; trackY -30 gives (155 + 30) / 25 = 7.
                                    int row = (PLAYERCAR_Y - trackY) / trackTileHeight;
                                    if (playerX <= screenWidth / 2) {
                                        if (mission == 1) {
                                            // Mission 1 open road: every control enabled, no smoke
                                            // and the usual cap of 12.
                                            if (trackArray[row][left] >= 32) {
                                                canMoveLeft = true;
                                                canMoveRight = true;
                                                canAccelerate = true;
                                                canBrake = true;
                                                smoking = false;
                                                maxSpeed = 12;
                                                break;
                                            }
                                            // Mission 1 tiles 19 to 31 block: the car stops,
                                            // cannot accelerate or move further left, and any
                                            // boost ends.
                                            if (trackArray[row][left] < 32 && trackArray[row][left] >= 19) {
                                                canMoveLeft = false;
                                                canMoveRight = true;
                                                canAccelerate = false;
                                                canBrake = true;
                                                speed = 0;
                                                smoking = false;
                                                if (boosting) {
                                                    boosting = false;
                                                    boostFlameFrame = 1;
                                                    boostTime = 0;
                                                    speedImageFrame = 1;
                                                }
                                                break;
                                            }
                                            // Lower tile numbers are slow ground: smoke shows and,
                                            // unless boosting, the cap drops to 9 and speed is
                                            // clipped to it.
                                            canMoveLeft = true;
                                            canMoveRight = true;
                                            canAccelerate = true;
                                            canBrake = true;
                                            smoking = true;
                                            if (!boosting) {
                                                maxSpeed = 9;
                                                if (speed > maxSpeed) {
                                                    speed = maxSpeed;
                                                }
                                            }
                                            break;
                                        }
                                        if (mission == 2) {
                                            // Mission 2 uses the same three kinds of ground with
                                            // thresholds 31 and 10.
                                            if (trackArray[row][left] >= 31) {
                                                canMoveLeft = true;
                                                canMoveRight = true;
                                                canAccelerate = true;
                                                canBrake = true;
                                                smoking = false;
                                                maxSpeed = 12;
                                                break;
                                            }
                                            if (trackArray[row][left] < 31 && trackArray[row][left] >= 10) {
                                                canMoveLeft = false;
                                                canMoveRight = true;
                                                canAccelerate = false;
                                                canBrake = true;
                                                speed = 0;
                                                smoking = false;
                                                if (boosting) {
                                                    boosting = false;
                                                    boostFlameFrame = 1;
                                                    boostTime = 0;
                                                    speedImageFrame = 1;
                                                }
                                                break;
                                            }
                                            canMoveLeft = true;
                                            canMoveRight = true;
                                            canAccelerate = true;
                                            canBrake = true;
                                            smoking = true;
                                            if (!boosting) {
                                                maxSpeed = 9;
                                                if (speed > maxSpeed) {
                                                    speed = maxSpeed;
                                                }
                                            }
                                            break;
                                        }
                                        if (mission == 3) {
                                            // Mission 3 has only drivable and blocking tiles and
                                            // never changes maxSpeed here.
                                            if (trackArray[row][left] >= 28) {
                                                canMoveLeft = true;
                                                canMoveRight = true;
                                                canAccelerate = true;
                                                canBrake = true;
                                                smoking = false;
                                                break;
                                            }
                                            if (trackArray[row][left] < 28) {
                                                canMoveLeft = false;
                                                canMoveRight = true;
                                                canAccelerate = false;
                                                canBrake = true;
                                                speed = 0;
                                                smoking = false;
                                                if (boosting) {
                                                    boosting = false;
                                                    boostFlameFrame = 1;
                                                    boostTime = 0;
                                                    speedImageFrame = 1;
                                                }
                                            }
                                            break;
                                        }
                                        if (mission == 4) {
                                            // Mission 4 likewise, with the drivable threshold at
                                            // 20.
                                            if (trackArray[row][left] >= 20) {
                                                canMoveLeft = true;
                                                canMoveRight = true;
                                                canAccelerate = true;
                                                canBrake = true;
                                                smoking = false;
                                                break;
                                            }
                                            if (trackArray[row][left] < 20) {
                                                canMoveLeft = false;
                                                canMoveRight = true;
                                                canAccelerate = false;
                                                canBrake = true;
                                                speed = 0;
                                                smoking = false;
                                                if (boosting) {
                                                    boosting = false;
                                                    boostFlameFrame = 1;
                                                    boostTime = 0;
                                                    speedImageFrame = 1;
                                                }
                                            }
                                        }
                                        break;
                                    }
                                    // Right half of the screen: the same rules applied to the tile
                                    // under the right edge, blocking rightward movement instead.
                                    if (mission == 1) {
                                        if (trackArray[row][right] >= 32) {
                                            canMoveLeft = true;
                                            canMoveRight = true;
                                            canAccelerate = true;
                                            canBrake = true;
                                            smoking = false;
                                            maxSpeed = 12;
                                            break;
                                        }
                                        if (trackArray[row][right] < 32 && trackArray[row][right] >= 19) {
                                            canMoveLeft = true;
                                            canMoveRight = false;
                                            canAccelerate = false;
                                            canBrake = true;
                                            speed = 0;
                                            smoking = false;
                                            if (boosting) {
                                                boosting = false;
                                                boostFlameFrame = 1;
                                                boostTime = 0;
                                                speedImageFrame = 1;
                                            }
                                            break;
                                        }
                                        canMoveLeft = true;
                                        canMoveRight = true;
                                        canAccelerate = true;
                                        canBrake = true;
                                        smoking = true;
                                        if (!boosting) {
                                            maxSpeed = 9;
                                            if (speed > maxSpeed) {
                                                speed = maxSpeed;
                                            }
                                        }
                                        break;
                                    }
                                    if (mission == 2) {
                                        if (trackArray[row][right] >= 31) {
                                            canMoveLeft = true;
                                            canMoveRight = true;
                                            canAccelerate = true;
                                            canBrake = true;
                                            smoking = false;
                                            maxSpeed = 12;
                                            break;
                                        }
                                        if (trackArray[row][right] < 31 && trackArray[row][right] >= 10) {
                                            canMoveLeft = true;
                                            canMoveRight = false;
                                            canAccelerate = false;
                                            canBrake = true;
                                            speed = 0;
                                            smoking = false;
                                            if (boosting) {
                                                boosting = false;
                                                boostFlameFrame = 1;
                                                boostTime = 0;
                                                speedImageFrame = 1;
                                            }
                                            break;
                                        }
                                        canMoveLeft = true;
                                        canMoveRight = true;
                                        canAccelerate = true;
                                        canBrake = true;
                                        smoking = true;
                                        if (!boosting) {
                                            maxSpeed = 9;
                                            if (speed > maxSpeed) {
                                                speed = maxSpeed;
                                            }
                                        }
                                        break;
                                    }
                                    if (mission == 3) {
                                        if (trackArray[row][right] >= 28) {
                                            canMoveLeft = true;
                                            canMoveRight = true;
                                            canAccelerate = true;
                                            canBrake = true;
                                            smoking = false;
                                            break;
                                        }
                                        if (trackArray[row][right] < 28) {
                                            canMoveLeft = true;
                                            canMoveRight = false;
                                            canAccelerate = false;
                                            canBrake = true;
                                            speed = 0;
                                            smoking = false;
                                            if (boosting) {
                                                boosting = false;
                                                boostFlameFrame = 1;
                                                boostTime = 0;
                                                speedImageFrame = 1;
                                            }
                                        }
                                        break;
                                    }
                                    if (mission == 4) {
                                        if (trackArray[row][right] >= 20) {
                                            canMoveLeft = true;
                                            canMoveRight = true;
                                            canAccelerate = true;
                                            canBrake = true;
                                            smoking = false;
                                            break;
                                        }
                                        if (trackArray[row][right] < 20) {
                                            canMoveLeft = true;
                                            canMoveRight = false;
                                            canAccelerate = false;
                                            canBrake = true;
                                            speed = 0;
                                            smoking = false;
                                            if (boosting) {
                                                boosting = false;
                                                boostFlameFrame = 1;
                                                boostTime = 0;
                                                speedImageFrame = 1;
                                            }
                                        }
                                    }
                                    break;
                                }
                                // Otherwise the car's top row lies in the nextTrackArray block,
                                // and the same tests run on it.
                                int row = (PLAYERCAR_Y - nextTrackY) / trackTileHeight;
                                if (playerX <= screenWidth / 2) {
                                    if (mission == 1) {
                                        if (nextTrackArray[row][left] >= 32) {
                                            canMoveLeft = true;
                                            canMoveRight = true;
                                            canAccelerate = true;
                                            canBrake = true;
                                            smoking = false;
                                            maxSpeed = 12;
                                            break;
                                        }
                                        if (nextTrackArray[row][left] < 32 && nextTrackArray[row][left] >= 19) {
                                            canMoveLeft = false;
                                            canMoveRight = true;
                                            canAccelerate = false;
                                            canBrake = true;
                                            speed = 0;
                                            smoking = false;
                                            if (boosting) {
                                                boosting = false;
                                                boostFlameFrame = 1;
                                                boostTime = 0;
                                                speedImageFrame = 1;
                                            }
                                            break;
                                        }
                                        canMoveLeft = true;
                                        canMoveRight = true;
                                        canAccelerate = true;
                                        canBrake = true;
                                        smoking = true;
                                        if (!boosting) {
                                            maxSpeed = 9;
                                            if (speed > maxSpeed) {
                                                speed = maxSpeed;
                                            }
                                        }
                                        break;
                                    }
                                    if (mission == 2) {
                                        if (nextTrackArray[row][left] >= 31) {
                                            canMoveLeft = true;
                                            canMoveRight = true;
                                            canAccelerate = true;
                                            canBrake = true;
                                            smoking = false;
                                            maxSpeed = 12;
                                            break;
                                        }
                                        if (nextTrackArray[row][left] < 31 && nextTrackArray[row][left] >= 10) {
                                            canMoveLeft = false;
                                            canMoveRight = true;
                                            canAccelerate = false;
                                            canBrake = true;
                                            speed = 0;
                                            smoking = false;
                                            if (boosting) {
                                                boosting = false;
                                                boostFlameFrame = 1;
                                                boostTime = 0;
                                                speedImageFrame = 1;
                                            }
                                            break;
                                        }
                                        canMoveLeft = true;
                                        canMoveRight = true;
                                        canAccelerate = true;
                                        canBrake = true;
                                        smoking = true;
                                        if (!boosting) {
                                            maxSpeed = 9;
                                            if (speed > maxSpeed) {
                                                speed = maxSpeed;
                                            }
                                        }
                                        break;
                                    }
                                    if (mission == 3) {
                                        if (nextTrackArray[row][left] >= 28) {
                                            canMoveLeft = true;
                                            canMoveRight = true;
                                            canAccelerate = true;
                                            canBrake = true;
                                            smoking = false;
                                            break;
                                        }
                                        if (nextTrackArray[row][left] < 28) {
                                            canMoveLeft = false;
                                            canMoveRight = true;
                                            canAccelerate = false;
                                            canBrake = true;
                                            speed = 0;
                                            smoking = false;
                                            if (boosting) {
                                                boosting = false;
                                                boostFlameFrame = 1;
                                                boostTime = 0;
                                                speedImageFrame = 1;
                                            }
                                        }
                                        break;
                                    }
                                    if (mission == 4) {
                                        if (nextTrackArray[row][left] >= 20) {
                                            canMoveLeft = true;
                                            canMoveRight = true;
                                            canAccelerate = true;
                                            canBrake = true;
                                            smoking = false;
                                            break;
                                        }
                                        if (nextTrackArray[row][left] < 20) {
                                            canMoveLeft = false;
                                            canMoveRight = true;
                                            canAccelerate = false;
                                            canBrake = true;
                                            speed = 0;
                                            smoking = false;
                                            if (boosting) {
                                                boosting = false;
                                                boostFlameFrame = 1;
                                                boostTime = 0;
                                                speedImageFrame = 1;
                                            }
                                        }
                                    }
                                    break;
                                }
                                if (mission == 1) {
                                    if (nextTrackArray[row][right] >= 32) {
                                        canMoveLeft = true;
                                        canMoveRight = true;
                                        canAccelerate = true;
                                        canBrake = true;
                                        smoking = false;
                                        maxSpeed = 12;
                                        break;
                                    }
                                    if (nextTrackArray[row][right] < 32 && nextTrackArray[row][right] >= 19) {
                                        canMoveLeft = true;
                                        canMoveRight = false;
                                        canAccelerate = false;
                                        canBrake = true;
                                        speed = 0;
                                        smoking = false;
                                        if (boosting) {
                                            boosting = false;
                                            boostFlameFrame = 1;
                                            boostTime = 0;
                                            speedImageFrame = 1;
                                        }
                                        break;
                                    }
                                    canMoveLeft = true;
                                    canMoveRight = true;
                                    canAccelerate = true;
                                    canBrake = true;
                                    smoking = true;
                                    if (!boosting) {
                                        maxSpeed = 9;
                                        if (speed > maxSpeed) {
                                            speed = maxSpeed;
                                        }
                                    }
                                    break;
                                }
                                if (mission == 2) {
                                    if (nextTrackArray[row][right] >= 31) {
                                        canMoveLeft = true;
                                        canMoveRight = true;
                                        canAccelerate = true;
                                        canBrake = true;
                                        smoking = false;
                                        maxSpeed = 12;
                                        break;
                                    }
                                    if (nextTrackArray[row][right] < 31 && nextTrackArray[row][right] >= 10) {
                                        canMoveLeft = true;
                                        canMoveRight = false;
                                        canAccelerate = false;
                                        canBrake = true;
                                        speed = 0;
                                        smoking = false;
                                        if (boosting) {
                                            boosting = false;
                                            boostFlameFrame = 1;
                                            boostTime = 0;
                                            speedImageFrame = 1;
                                        }
                                        break;
                                    }
                                    canMoveLeft = true;
                                    canMoveRight = true;
                                    canAccelerate = true;
                                    canBrake = true;
                                    smoking = true;
                                    if (!boosting) {
                                        maxSpeed = 9;
                                        if (speed > maxSpeed) {
                                            speed = maxSpeed;
                                        }
                                    }
                                    break;
                                }
                                if (mission == 3) {
                                    if (nextTrackArray[row][right] >= 28) {
                                        canMoveLeft = true;
                                        canMoveRight = true;
                                        canAccelerate = true;
                                        canBrake = true;
                                        smoking = false;
                                        break;
                                    }
                                    if (nextTrackArray[row][right] < 28) {
                                        canMoveLeft = true;
                                        canMoveRight = false;
                                        canAccelerate = false;
                                        canBrake = true;
                                        speed = 0;
                                        smoking = false;
                                        if (boosting) {
                                            boosting = false;
                                            boostFlameFrame = 1;
                                            boostTime = 0;
                                            speedImageFrame = 1;
                                        }
                                    }
                                    break;
                                }
                                if (mission == 4) {
                                    if (nextTrackArray[row][right] >= 20) {
                                        canMoveLeft = true;
                                        canMoveRight = true;
                                        canAccelerate = true;
                                        canBrake = true;
                                        smoking = false;
                                        break;
                                    }
                                    if (nextTrackArray[row][right] < 20) {
                                        canMoveLeft = true;
                                        canMoveRight = false;
                                        canAccelerate = false;
                                        canBrake = true;
                                        speed = 0;
                                        smoking = false;
                                        if (boosting) {
                                            boosting = false;
                                            boostFlameFrame = 1;
                                            boostTime = 0;
                                            speedImageFrame = 1;
                                        }
                                    }
                                }
                                break;
                            }
                        default:
                            break;
                    }
                    // A held key acts on every tick, subject to inputCooldown; keyPressed stores a
                    // single code, so the most recent key is the one handled.
                    if (keyHeld) {
                        handlekey();
                    }
                    // The cooldown falls after handlekey in the same tick, so a cooldown of 1
                    // still lets the key act on the very next tick.
                    if (inputCooldown > 0) {
                        inputCooldown--;
                    }
                    // Wrapping at 9999 keeps the counter from growing without bound while the
                    // modulo timers keep running.
                    if (frameCount < 9999) {
                        frameCount++;
                    } else {
                        frameCount = 0;
                    }
                    // serviceRepaints makes paint run before the sleep, so paint's collision and
                    // result logic is part of the same tick.
                    repaint();
                    serviceRepaints();
                    // Sleeps for the rest of the 55 ms tick but at least 10 ms: a tick that took
                    // 40 ms sleeps 15 ms and one that took 60 ms sleeps 10.
                    Thread.sleep(Math.max(10L, 55L - (System.currentTimeMillis() - tickStart)));
                }
            }
        } catch (InterruptedException ie) {
        }
        // Reached once exiting is set or the thread is interrupted while sleeping.
        midlet.showEndAd();
    }

    /**
     * Only records the key; handlekey acts on it from the game thread on the next ticks.
     */
    public final void keyPressed(int keyCode) {
        keyHeld = true;
        pressedKey = keyCode;
    }

    /**
     * Releasing any key stops the repeat; the star key also toggles sound on release, on every
     * screen.
     */
    public final void keyReleased(int keyCode) {
        keyHeld = false;
        if (keyCode == Canvas.KEY_STAR) {
            if (isSoundOn) {
                isSoundOn = false;
                musicPlayer.stop(0);
            } else {
                isSoundOn = true;
                musicPlayer.play(0);
            }
        }
    }

    /**
     * Runs once per tick while a key is held, and each screen acts only when inputCooldown is 0.
     * The raw codes -1 to -5 are handled alongside 2, 8, 4, 6 and 5, while -6 and -7 act as
     * confirm and back on most screens.
     */
    private final void handlekey() {
        switch (gameState) {
            case STATE_SELECT:
                if (inputCooldown == 0) {
                    // Left wraps from mission 1 to levelMax and right from levelMax back to 1, so
                    // only unlocked missions can be chosen.
                    if (pressedKey == Canvas.KEY_NUM4 || pressedKey == -3) {
                        inputCooldown = 10;
                        leftArrowPressed = true;
                        if (mission < 2) {
                            mission = levelMax;
                        } else {
                            mission--;
                        }
                    } else if (pressedKey == Canvas.KEY_NUM6 || pressedKey == -4) {
                        inputCooldown = 10;
                        rightArrowPressed = true;
                        if (mission > levelMax - 1) {
                            mission = 1;
                        } else {
                            mission++;
                        }
                    } else if (pressedKey == -6 || pressedKey == Canvas.KEY_NUM5 || pressedKey == -5) {
                        // Confirm starts the chosen mission; needsInit makes the next paint call
                        // loadMissionImages, and the select images are released.
                        inputCooldown = 8;
                        needsInit = true;
                        gameState = STATE_DRIVING;
                        selectLevelImage = null;
                        levelNoImage = null;
                        arrowImage = null;
                        carImage = null;
                    } else if (pressedKey == -7) {
                        // Back returns to the menu, whose images are reloaded because needsInit is
                        // set.
                        inputCooldown = 8;
                        needsInit = true;
                        gameState = STATE_MENU;
                        selectLevelImage = null;
                        levelNoImage = null;
                        arrowImage = null;
                        carImage = null;
                    }
                }
                break;
            case STATE_DRIVING:
                if (inputCooldown == 0) {
                    // After a loss, -6 stops the music, clears every object and returns to the
                    // menu; -7 unloads images and sets needsInit while staying in STATE_DRIVING,
                    // so the next paint restarts the same mission.
                    if (missionState == 2) {
                        if (pressedKey == -6) {
                            inputCooldown = 15;
                            if (isSoundOn) {
                                musicPlayer.stop(0);
                            }
                            if (obstacles.size() != 0) {
                                obstacles.removeAllElements();
                            }
                            if (hazards.size() != 0) {
                                hazards.removeAllElements();
                            }
                            if (items.size() != 0) {
                                items.removeAllElements();
                            }
                            needsInit = true;
                            gameState = STATE_MENU;
                            unloadImages();
                        }
                        if (pressedKey == -7) {
                            inputCooldown = 15;
                            needsInit = true;
                            unloadImages();
                        }
                        break;
                    }
                    // Driving controls: accelerate by 1 per tick up to maxSpeed, brake by 1 per
                    // tick except while boosting, and steer 5 px per tick, each only while its
                    // gate allows it.
                    if (pressedKey == Canvas.KEY_NUM2 || getGameAction(pressedKey) == Canvas.UP) {
                        if (canAccelerate) {
                            inputCooldown = 1;
                            if (speed < maxSpeed) {
                                speed++;
                            }
                        }
                    } else if (pressedKey == Canvas.KEY_NUM8 || getGameAction(pressedKey) == Canvas.DOWN) {
                        if (!boosting && canBrake) {
                            inputCooldown = 0;
                            if (speed > 0) {
                                speed--;
                            }
                        }
                    } else if (pressedKey == Canvas.KEY_NUM4 || getGameAction(pressedKey) == Canvas.LEFT) {
                        if (canMoveLeft) {
                            inputCooldown = 0;
                            playerX -= 5;
                        }
                    } else if (pressedKey == Canvas.KEY_NUM6 || getGameAction(pressedKey) == Canvas.RIGHT) {
                        if (canMoveRight) {
                            inputCooldown = 0;
                            playerX += 5;
                        }
                    } else if (pressedKey == Canvas.KEY_NUM5 || pressedKey == -5) {
                        // Key 5 skips the READY intro and starts the race; during a race it puts
                        // the car back at x 80 and stops it.
                        if (missionState == 0) {
                            missionState = 3;
                            canBoost = true;
                            canMoveRight = true;
                            canMoveLeft = true;
                            canBrake = true;
                            canAccelerate = true;
                        } else {
                            inputCooldown = 5;
                            playerX = 80;
                            speed = 0;
                        }
                    } else if (pressedKey == Canvas.KEY_NUM3) {
                        // Key 3 fires the boost when a charge is ready: it spends the charge,
                        // saves the current speed and jumps to 15 until paint ends the boost.
                        if (canBoost) {
                            inputCooldown = 3;
                            if (boostCharges == 1 && !boosting) {
                                boostCharges = 0;
                                savedSpeed = speed;
                                speed = 15;
                                boosting = true;
                            }
                        }
                    } else if (pressedKey == -6) {
                        // -6 opens the pause menu on its first row; the race state is kept, so
                        // resuming continues where it stopped.
                        inputCooldown = 15;
                        gameState = STATE_PAUSE;
                        pauseCursor = 0;
                    } else if (pressedKey == -7) {
                        // -7 opens the exit confirmation, again keeping the race state.
                        inputCooldown = 15;
                        gameState = STATE_CONFIRM;
                    }
                }
                break;
            case STATE_MENU:
                switch (menuState) {
                    case 0:
                        if (inputCooldown == 0) {
                            // Up and down wrap across the six entries, with a 15-tick cooldown per
                            // step.
                            if (pressedKey == Canvas.KEY_NUM2 || pressedKey == -1) {
                                inputCooldown = 15;
                                if (menuSelection == 0) {
                                    menuSelection = 5;
                                } else {
                                    menuSelection--;
                                }
                            } else if (pressedKey == Canvas.KEY_NUM8 || pressedKey == -2) {
                                inputCooldown = 15;
                                if (menuSelection == 5) {
                                    menuSelection = 0;
                                } else {
                                    menuSelection++;
                                }
                            } else if (pressedKey == -6 || pressedKey == Canvas.KEY_NUM5 || pressedKey == -5) {
                                inputCooldown = 15;
                                if (menuSelection == 0) {
                                    // Entering mission select releases four menu images; the
                                    // select screen loads its own on the next frame.
                                    needsInit = true;
                                    gameState = STATE_SELECT;
                                    menuState = 0;
                                    menuSelection = 0;
                                    menuBackImage = null;
                                    menuButtonImage = null;
                                    ruleBackImage = null;
                                    aboutBackImage = null;
                                } else if (menuSelection == 1) {
                                    // Here sound changes only the flag; no play or stop call is
                                    // made on musicPlayer.
                                    if (isSoundOn) {
                                        isSoundOn = false;
                                    } else {
                                        isSoundOn = true;
                                    }
                                } else if (menuSelection == 2) {
                                    // Entries 2, 3 and 4 open menuState 2 (rules), 3 (about) and 1
                                    // (high scores).
                                    menuState = 2;
                                } else if (menuSelection == 3) {
                                    menuState = 3;
                                } else if (menuSelection == 4) {
                                    menuState = 1;
                                } else if (menuSelection == 5) {
                                    // Quitting from the menu sets exiting; the loop then ends and
                                    // calls midlet.showEndAd().
                                    System.gc();
                                    exiting = true;
                                }
                            }
                        }
                        break;
                    case 1:
                        // The sub-pages return to the main list on -7.
                        if (inputCooldown == 0 && pressedKey == -7) {
                            inputCooldown = 8;
                            menuState = 0;
                        }
                        break;
                    case 2:
                        if (inputCooldown == 0) {
                            if (pressedKey == Canvas.KEY_NUM2 || pressedKey == -1) {
                                inputCooldown = 15;
                                // Up and left step back through the four rules pages, down and
                                // right step forward, wrapping at both ends.
                                if (ruleIndex <= 0) {
                                    ruleIndex = 3;
                                } else {
                                    ruleIndex--;
                                }
                            } else if (pressedKey == Canvas.KEY_NUM8 || pressedKey == -2) {
                                inputCooldown = 15;
                                if (ruleIndex >= 3) {
                                    ruleIndex = 0;
                                } else {
                                    ruleIndex++;
                                }
                            } else if (pressedKey == Canvas.KEY_NUM4 || pressedKey == -3) {
                                inputCooldown = 15;
                                if (ruleIndex <= 0) {
                                    ruleIndex = 3;
                                } else {
                                    ruleIndex--;
                                }
                            } else if (pressedKey == Canvas.KEY_NUM6 || pressedKey == -4) {
                                inputCooldown = 15;
                                if (ruleIndex >= 3) {
                                    ruleIndex = 0;
                                } else {
                                    ruleIndex++;
                                }
                            } else if (pressedKey == -7) {
                                inputCooldown = 8;
                                menuState = 0;
                            }
                        }
                        break;
                    case 3:
                        if (inputCooldown == 0 && pressedKey == -7) {
                            inputCooldown = 8;
                            menuState = 0;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case STATE_PAUSE:
                if (inputCooldown == 0) {
                    // Pause menu: the cursor is clamped at rows 0 and 3 rather than wrapping.
                    if (!showRuleInPause) {
                        if (pressedKey == Canvas.KEY_NUM2 || pressedKey == -1) {
                            inputCooldown = 15;
                            if (pauseCursor > 0) {
                                pauseCursor--;
                            } else {
                                pauseCursor = 0;
                            }
                        }
                        if (pressedKey == Canvas.KEY_NUM8 || pressedKey == -2) {
                            inputCooldown = 15;
                            if (pauseCursor < 3) {
                                pauseCursor++;
                            } else {
                                pauseCursor = 3;
                            }
                        }
                        if (pressedKey == -6 || pressedKey == Canvas.KEY_NUM5 || pressedKey == -5) {
                            inputCooldown = 15;
                            // Row 0 resumes the race; needsInit is untouched, so the race
                            // continues with its images and state.
                            if (pauseCursor == 0) {
                                gameState = STATE_DRIVING;
                            } else if (pauseCursor == 1) {
                                // Unlike the main menu, the pause menu's sound toggle also stops
                                // or starts the music.
                                if (isSoundOn) {
                                    isSoundOn = false;
                                    musicPlayer.stop(0);
                                } else {
                                    isSoundOn = true;
                                    musicPlayer.play(0);
                                }
                            } else if (pauseCursor == 2) {
                                // Row 2 switches to the rules view; keys then page through
                                // ruleIndex until -7.
                                showRuleInPause = true;
                            } else if (pauseCursor == 3) {
                                // Row 3 quits the game: it stops the music, clears every object,
                                // releases the pause and mission images and sets exiting so run
                                // ends.
                                if (isSoundOn) {
                                    musicPlayer.stop(0);
                                }
                                if (obstacles.size() != 0) {
                                    obstacles.removeAllElements();
                                }
                                if (hazards.size() != 0) {
                                    hazards.removeAllElements();
                                }
                                if (items.size() != 0) {
                                    items.removeAllElements();
                                }
                                pauseImage = null;
                                pauseCursorImage = null;
                                pauseSoundIcon = null;
                                needsInit = true;
                                exiting = true;
                                unloadImages();
                            }
                        }
                        // -7 also resumes the race directly.
                        if (pressedKey == -7) {
                            inputCooldown = 3;
                            gameState = STATE_DRIVING;
                        }
                        break;
                    }
                    // Rules view inside the pause menu: the same paging as the menu rules page,
                    // with -7 returning to the pause menu.
                    if (pressedKey == Canvas.KEY_NUM2 || pressedKey == -1) {
                        inputCooldown = 15;
                        if (ruleIndex <= 0) {
                            ruleIndex = 3;
                        } else {
                            ruleIndex--;
                        }
                    } else if (pressedKey == Canvas.KEY_NUM8 || pressedKey == -2) {
                        inputCooldown = 15;
                        if (ruleIndex >= 3) {
                            ruleIndex = 0;
                        } else {
                            ruleIndex++;
                        }
                    } else if (pressedKey == Canvas.KEY_NUM4 || pressedKey == -3) {
                        inputCooldown = 15;
                        if (ruleIndex <= 0) {
                            ruleIndex = 3;
                        } else {
                            ruleIndex--;
                        }
                    } else if (pressedKey == Canvas.KEY_NUM6 || pressedKey == -4) {
                        inputCooldown = 15;
                        if (ruleIndex >= 3) {
                            ruleIndex = 0;
                        } else {
                            ruleIndex++;
                        }
                    } else if (pressedKey == -7) {
                        inputCooldown = 5;
                        showRuleInPause = false;
                    }
                }
                break;
            case STATE_CONFIRM:
                if (inputCooldown == 0) {
                    // No: back to the race unchanged.
                    if (pressedKey == -7) {
                        inputCooldown = 3;
                        gameState = STATE_DRIVING;
                        break;
                    }
                    // Yes: clears every object, drops the mission images and returns to the menu,
                    // with needsInit set so the menu reloads its images.
                    if (pressedKey == -6) {
                        inputCooldown = 3;
                        if (obstacles.size() != 0) {
                            obstacles.removeAllElements();
                        }
                        if (hazards.size() != 0) {
                            hazards.removeAllElements();
                        }
                        if (items.size() != 0) {
                            items.removeAllElements();
                        }
                        needsInit = true;
                        gameState = STATE_MENU;
                        unloadImages();
                    }
                }
                break;
            default:
                break;
        }
    }
}
