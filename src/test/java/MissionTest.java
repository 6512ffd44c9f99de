/*
 * Plays missions through the keys and forces outcomes by setting canvas fields: a win, a loss, a
 * crash or the end of a boost. It then checks the mission, score, unlock and music state the game
 * reaches. startMission takes a run from the main menu through mission select into the ready
 * phase, and driving starts once SELECT or KEY_NUM5 brings missionState to 3. holdLikeAUser and
 * pressHandled wait on inputCooldown rather than on a field change. They cover keys that leave the
 * watched field the same and presses that need a real length. collisionSide is called directly,
 * without play.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MissionTest extends HostedGame {

    @Test
    public void missionSelectCyclesUpToTheHighestUnlockedAndStarts() throws Exception {
        toMenu();
        // SELECT on the first entry opens mission select. levelMax is raised only after that, so
        // three missions can be chosen.
        press(SELECT, "gameState");
        set("levelMax", Integer.valueOf(3));
        press(RIGHT, "mission");
        press(Canvas.KEY_NUM6, "mission");
        assertEquals(3, intOf("mission"));
        // With three unlocked, RIGHT from 3 wraps to 1 and LEFT from 1 wraps back to 3.
        press(RIGHT, "mission");
        assertEquals(1, intOf("mission"));
        press(LEFT, "mission");
        assertEquals(3, intOf("mission"));
        press(Canvas.KEY_NUM4, "mission");
        // Going to the menu and back keeps mission 2 chosen, and the left soft key then starts it
        // in gameState 3.
        press(RIGHT_SOFT, "gameState");
        assertEquals(6, intOf("gameState"));
        press(SELECT, "gameState");
        holdLikeAUser(LEFT_SOFT);
        assertEquals(3, intOf("gameState"));
        assertEquals(2, intOf("mission"));
    }

    @Test
    public void drivingKeysClockAndRoad() throws Exception {
        startMission(1);
        // The test waits for readyTextY 30 before the fire key starts driving. It then waits until
        // both the clock and the obstacle list have moved.
        waitFor(() -> intOf("readyTextY") == 30);
        press(Canvas.KEY_NUM5, () -> intOf("missionState") == 3);
        int time = intOf("timeOnes");
        waitFor(() -> intOf("timeOnes") != time && ((Vector) get("obstacles")).size() > 0);

        press(Canvas.KEY_NUM2, () -> intOf("speed") >= 4);
        press(Canvas.KEY_NUM8, "speed");
        press(Canvas.KEY_NUM4, "playerX");
        press(Canvas.KEY_NUM6, "playerX");
        int before = intOf("speed");
        // KEY_NUM3 boosts to speed 15. Setting boostTime to 1 lets the boost end soon, after which
        // the speed must equal its value from before the boost.
        press(Canvas.KEY_NUM3, () -> isOn("boosting"));
        assertEquals(15, intOf("speed"));
        set("boostTime", Integer.valueOf(1));
        waitFor(() -> !isOn("boosting"));
        assertEquals(before, intOf("speed"));
        // KEY_NUM5 while driving is expected to put the car at x 80 with speed 0.
        press(Canvas.KEY_NUM5, () -> intOf("playerX") == 80 && intOf("speed") == 0);

        set("timeTens", Integer.valueOf(5));
        ((Vector) get("obstacles")).addElement(new int[] {80, 165, 2});
        waitFor(() -> intOf("timeTens") == 6);

        set("playerX", Integer.valueOf(5));
        set("speed", Integer.valueOf(4));
        waitFor(() -> !isOn("canAccelerate") && !isOn("canMoveLeft") && intOf("speed") == 0);
    }

    @Test
    public void winningScoresUnlocksSavesAndStartsTheNextMission() throws Exception {
        startMission(1);
        press(SELECT, () -> intOf("missionState") == 3);
        set("enemyLives", Integer.valueOf(0));
        waitFor(() -> intOf("missionState") == 1);
        // The score is read at the win, while the clock still holds that mission's time. For
        // timeTens 4 and timeOnes 7 it is 3 * 10 + 7 - 1 = 36.
        int score = (intOf("timeTens") - 1) * 10 + intOf("timeOnes") - 1;
        waitFor(() -> intOf("mission") == 2 && intOf("missionState") == 0);
        assertEquals(score, ((int[]) get("scoreSave"))[0]);
        assertEquals(score, ((int[]) get("highScores"))[0]);
        assertEquals(2, intOf("levelMax"));
        set("levelMax", Integer.valueOf(0));
        canvas.loadProgress();
        assertEquals(2, intOf("levelMax"));
    }

    @Test
    public void winsNeverLowerOrPassTheUnlockAndKeepHighScoresInOrder() throws Exception {
        startMission(1);
        set("levelMax", Integer.valueOf(3));
        set("highScores", new int[] {300, 200, 100, 50});
        set("scoreSave", new int[] {0, 150, 0, 0});
        win();
        waitFor(() -> intOf("mission") == 2);
        assertEquals(3, intOf("levelMax"));
        int total = intOf("totalScore");
        assertTrue(total > 200 && total < 300);
        // The total goes in at index 1, moving 200 and 100 down one place and dropping 50.
        assertEquals(300, ((int[]) get("highScores"))[0]);
        assertEquals(total, ((int[]) get("highScores"))[1]);
        assertEquals(200, ((int[]) get("highScores"))[2]);
        assertEquals(100, ((int[]) get("highScores"))[3]);

        set("mission", Integer.valueOf(4));
        set("levelMax", Integer.valueOf(4));
        win();
        waitFor(() -> intOf("gameState") == 6);
        assertEquals(4, intOf("levelMax"));
    }

    @Test
    public void losingOffersExitAndGoOn() throws Exception {
        startMission(1);
        press(SELECT, () -> intOf("missionState") == 3);
        set("timeTens", Integer.valueOf(1));
        set("timeOnes", Integer.valueOf(2));
        waitFor(() -> intOf("missionState") == 2 && intOf("resultTicks") >= 30);
        // On the loss screen, the right soft key retries mission 1 in gameState 3. After the
        // second loss, the left soft key goes to the menu and leaves the music stopped but not
        // closed.
        press(RIGHT_SOFT, () -> intOf("missionState") == 0);
        assertEquals(1, intOf("mission"));
        assertEquals(3, intOf("gameState"));

        press(SELECT, () -> intOf("missionState") == 3);
        set("timeTens", Integer.valueOf(1));
        set("timeOnes", Integer.valueOf(2));
        waitFor(() -> intOf("missionState") == 2);
        press(LEFT_SOFT, "gameState");
        assertEquals(6, intOf("gameState"));
        assertEquals(Player.PREFETCHED, music().getState());
    }

    @Test
    public void anEnemyOutOfRangeOrAMineEndsTheRun() throws Exception {
        startMission(1);
        press(SELECT, () -> intOf("missionState") == 3);
        set("enemyY", Integer.valueOf(-8000));
        waitFor(() -> intOf("missionState") == 2);
        press(RIGHT_SOFT, () -> intOf("missionState") == 0);

        press(SELECT, () -> intOf("missionState") == 3);
        int x = intOf("playerX");
        ((Vector) get("items")).addElement(new int[] {x, 170, 3, x, x, 0});
        waitFor(() -> intOf("missionState") == 2);
    }

    @Test
    public void pauseMenuMovesWithoutWrappingAndActs() throws Exception {
        startMission(1);
        press(LEFT_SOFT, "gameState");
        assertEquals(7, intOf("gameState"));
        // pressHandled is used because this key should change nothing: UP on the first pause entry
        // stays at 0.
        pressHandled(UP);
        assertEquals(0, intOf("pauseCursor"));
        press(DOWN, "pauseCursor");
        // SELECT on entry 1 turns sound off and stops the music; KEY_NUM5 turns it back on.
        press(SELECT, () -> !isOn("isSoundOn") && music().getState() == Player.PREFETCHED);
        press(Canvas.KEY_NUM5, () -> isOn("isSoundOn") && music().getState() == Player.STARTED);
        press(Canvas.KEY_NUM8, "pauseCursor");
        // The left soft key on entry 2 shows the rules inside the pause. The right soft key closes
        // them while the game stays paused, and a second press resumes play.
        press(LEFT_SOFT, () -> isOn("showRuleInPause"));
        press(DOWN, "ruleIndex");
        holdLikeAUser(RIGHT_SOFT);
        assertFalse(isOn("showRuleInPause"));
        assertEquals(7, intOf("gameState"));
        press(RIGHT_SOFT, "gameState");
        assertEquals(3, intOf("gameState"));

        press(LEFT_SOFT, "gameState");
        press(SELECT, "gameState");
        assertEquals(3, intOf("gameState"));
        press(LEFT_SOFT, "gameState");
        // Three DOWN presses each change the cursor and end at 3. So the reopened pause menu
        // starts at 0, and DOWN does nothing on its last entry.
        for (int i = 0; i < 3; i++) {
            press(DOWN, "pauseCursor");
        }
        pressHandled(DOWN);
        assertEquals(3, intOf("pauseCursor"));
        press(SELECT, () -> isOn("exiting"));
        waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof huntMIDlet));
    }

    @Test
    public void confirmOpensFromDrivingAndAnswersNoAndYes() throws Exception {
        startMission(1);
        press(SELECT, () -> intOf("missionState") == 3);
        // The right soft key both opens the confirm screen, gameState 8, and answers no, so each
        // use is its own held press. The left soft key answers yes: it goes to the menu and clears
        // the obstacles.
        holdLikeAUser(RIGHT_SOFT);
        assertEquals(8, intOf("gameState"));
        holdLikeAUser(RIGHT_SOFT);
        assertEquals(3, intOf("gameState"));
        holdLikeAUser(RIGHT_SOFT);
        holdLikeAUser(LEFT_SOFT);
        assertEquals(6, intOf("gameState"));
        assertEquals(0, intOf("menuState"));
        assertTrue(((Vector) get("obstacles")).isEmpty());
    }

    @Test
    public void collisionSideTellsRightLeftHeadOnAndApart() throws Exception {
        // Only the second box's first two numbers vary. 90 gives 1, 70 gives 2, 78 with 150 gives
        // 3, and 150 gives 0, which the test's name reads as right, left, head on and apart.
        assertEquals(1, canvas.collisionSide(80, 155, 17, 27, 90, 175, 20, 15, 0));
        assertEquals(2, canvas.collisionSide(80, 155, 17, 27, 70, 175, 20, 15, 0));
        assertEquals(3, canvas.collisionSide(80, 155, 17, 27, 78, 150, 20, 15, 0));
        assertEquals(0, canvas.collisionSide(80, 155, 17, 27, 150, 175, 20, 15, 0));
    }

    /** Opens mission select from the menu and starts the given mission through the keys. */
    private void startMission(int mission) throws Exception {
        toMenu();
        press(Canvas.KEY_NUM5, "gameState");
        set("levelMax", Integer.valueOf(mission));
        // levelMax equals the wanted mission, so LEFT from mission 1 wraps straight to it; for
        // example, mission 3 with levelMax 3.
        if (mission > 1) {
            press(LEFT, "mission");
        }
        press(Canvas.KEY_NUM5, "gameState");
        waitFor(() -> intOf("readyEnemyY") < 50);
    }

    /** Drives into the mission and lets the enemy lose its last life. */
    private void win() throws Exception {
        // Presses SELECT until driving starts, then zeroes the enemy's lives so the game sees a
        // win.
        press(SELECT, () -> intOf("missionState") == 3);
        set("enemyLives", Integer.valueOf(0));
    }

    /** Holds a key about 100 ms, as long as a quick press on a phone, and until the game acts. */
    private void holdLikeAUser(int key) throws Exception {
        // The cooldown must be 0 first, or a cooldown left from an earlier press would pass the
        // check before this key is handled.
        waitFor(() -> intOf("inputCooldown") == 0);
        long end = System.currentTimeMillis() + 100;
        // The key stays down until the game has acted and at least 100 ms have passed.
        press(key, () -> intOf("inputCooldown") > 0 && System.currentTimeMillis() >= end);
    }

    /** Presses a key and waits until the game has acted on it, whether or not it changed anything. */
    private void pressHandled(int key) throws Exception {
        // As in holdLikeAUser, a leftover cooldown would otherwise satisfy the check too early.
        waitFor(() -> intOf("inputCooldown") == 0);
        press(key, () -> intOf("inputCooldown") > 0);
    }
}
