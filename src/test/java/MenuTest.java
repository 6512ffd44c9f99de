/*
 * Drives the main menu, its rules pages, the sound setting and saved progress through key presses,
 * and checks the canvas's fields by reflection. Most steps use press, which holds a key until the
 * named field changes. A key that does nothing therefore fails by the 30-second timeout rather
 * than by an assertion. One test restarts the host with a file record store, so the second run
 * reads what the first wrote.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest extends HostedGame {

    @Test
    public void menuEntriesOpenTheirScreens() throws Exception {
        toMenu();
        // Two steps down from the first entry reach the entry that the fire key, KEY_NUM5, opens
        // as menuState 2. The right soft key leaves each opened entry.
        press(DOWN, "menuSelection");
        press(DOWN, "menuSelection");
        press(Canvas.KEY_NUM5, "menuState");
        assertEquals(2, intOf("menuState"));
        press(RIGHT_SOFT, "menuState");
        press(Canvas.KEY_NUM8, "menuSelection");
        press(SELECT, "menuState");
        assertEquals(3, intOf("menuState"));
        press(RIGHT_SOFT, "menuState");
        press(DOWN, "menuSelection");
        press(LEFT_SOFT, "menuState");
        assertEquals(1, intOf("menuState"));
        press(RIGHT_SOFT, "menuState");
        for (int i = 0; i < 4; i++) {
            press(Canvas.KEY_NUM2, "menuSelection");
        }
        // After four KEY_NUM2 presses move the highlight, the left soft key opens the entry that
        // leaves the menu for gameState 2.
        press(LEFT_SOFT, "gameState");
        assertEquals(2, intOf("gameState"));
    }

    @Test
    public void soundEntryStarKeyAndHidingDriveTheMusic() throws Exception {
        toMenu();
        press(DOWN, "menuSelection");
        press(LEFT_SOFT, () -> !isOn("isSoundOn"));
        press(SELECT, () -> isOn("isSoundOn"));

        // The star key goes straight to the canvas and is checked at once, with no wait, so the
        // toggle must happen inside keyPressed. PREFETCHED is the MMAPI state that a started
        // player returns to on stop.
        canvas.keyPressed(Canvas.KEY_STAR);
        canvas.keyReleased(Canvas.KEY_STAR);
        assertFalse(isOn("isSoundOn"));
        assertEquals(Player.PREFETCHED, music().getState());
        canvas.keyPressed(Canvas.KEY_STAR);
        canvas.keyReleased(Canvas.KEY_STAR);
        assertTrue(isOn("isSoundOn"));
        assertEquals(Player.STARTED, music().getState());

        // Showing another screen hides the canvas. The music is expected to pause and then restart
        // when the canvas returns, and the state is polled because the change need not be
        // immediate.
        huntMIDlet.display.setCurrent(new Form("other"));
        waitFor(() -> music().getState() == Player.PREFETCHED);
        huntMIDlet.display.setCurrent(canvas);
        waitFor(() -> music().getState() == Player.STARTED);
    }

    @Test
    public void rulesPagesTurnAndGoBack() throws Exception {
        toMenu();
        press(DOWN, "menuSelection");
        press(DOWN, "menuSelection");
        press(LEFT_SOFT, "menuState");
        // DOWN and KEY_NUM6 each turn one page forward from page 0 to reach 2; UP and LEFT turn
        // back to 0.
        press(DOWN, "ruleIndex");
        press(Canvas.KEY_NUM6, "ruleIndex");
        assertEquals(2, intOf("ruleIndex"));
        press(UP, "ruleIndex");
        press(LEFT, "ruleIndex");
        assertEquals(0, intOf("ruleIndex"));
        press(RIGHT_SOFT, "menuState");
        assertEquals(0, intOf("menuState"));
    }

    @Test
    public void menuHighlightAndRulesPagesWrapAtBothEnds() throws Exception {
        toMenu();
        // UP on the first entry wraps to 5 and DOWN wraps back to 0, so the entries are 0 to 5.
        press(UP, "menuSelection");
        assertEquals(5, intOf("menuSelection"));
        press(DOWN, "menuSelection");
        assertEquals(0, intOf("menuSelection"));
        press(DOWN, "menuSelection");
        press(DOWN, "menuSelection");
        press(LEFT_SOFT, "menuState");
        // KEY_NUM4 on page 0 wraps to page 3, and KEY_NUM8 from 3 wraps to 0.
        press(Canvas.KEY_NUM4, "ruleIndex");
        assertEquals(3, intOf("ruleIndex"));
        press(Canvas.KEY_NUM8, "ruleIndex");
        assertEquals(0, intOf("ruleIndex"));
    }

    @Test
    public void progressWrittenByOneRunIsWhatTheNextRunShows() throws Exception {
        start("--rms", "file");
        toMenu();
        press(DOWN, "menuSelection");
        // Sound is turned off first, so the second run also shows that the setting was saved.
        press(LEFT_SOFT, () -> !isOn("isSoundOn"));
        press(UP, "menuSelection");
        press(SELECT, "gameState");
        set("highScores", new int[] {90, 60, 30, 10});
        press(LEFT_SOFT, "gameState");
        press(SELECT, () -> intOf("missionState") == 3);
        set("enemyLives", Integer.valueOf(0));
        waitFor(() -> intOf("mission") == 2);
        // A copy is taken because the array belongs to the first run's canvas, which keeps playing
        // until start ends it.
        int[] saved = (int[]) ((int[]) get("highScores")).clone();

        start("--rms", "file");
        toMenu();
        assertFalse(isOn("isSoundOn"));
        assertEquals(2, intOf("levelMax"));
        assertArrayEquals(saved, (int[]) get("highScores"));
        assertTrue(saved[0] > 90);
    }

    @Test
    public void newestSavedRecordWinsAndAnEmptyStoreOpensMissionOne() throws Exception {
        toMenu();
        assertEquals(1, intOf("levelMax"));
        set("levelMax", Integer.valueOf(3));
        set("highScores", new int[] {9, 8, 7, 6});
        // Two saves, then a load with levelMax changed to 4 only in memory: loadProgress must
        // bring back the second save.
        canvas.saveProgress();
        set("levelMax", Integer.valueOf(2));
        set("highScores", new int[] {5, 4, 3, 2});
        canvas.saveProgress();
        set("levelMax", Integer.valueOf(4));
        canvas.loadProgress();
        assertEquals(2, intOf("levelMax"));
        assertArrayEquals(new int[] {5, 4, 3, 2}, (int[]) get("highScores"));
    }

    @Test
    public void exitEndsTheLoopStopsTheMusicAndDestroysTheMidlet() throws Exception {
        toMenu();
        press(UP, "menuSelection");
        // The player is kept because stopMusic clears the slot. State 0 is MMAPI's CLOSED, so the
        // player was closed, not just stopped.
        Player player = music();
        press(LEFT_SOFT, () -> isOn("exiting"));
        waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof huntMIDlet));
        assertNull(music());
        assertEquals(0, player.getState());
    }
}
