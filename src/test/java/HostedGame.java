import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet as the host does, with MicroEmulator's headless runner in this JVM, and gives
 * the tests the running canvas, its fields and its keys.
 */
public abstract class HostedGame {

    /**
     * Raw key codes passed to keyPressed. The soft and arrow keys are negative, unlike the Canvas
     * digit keys.
     */
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int SELECT = -5;

    interface Check {
        boolean holds() throws Exception;
    }

    GameCanvas canvas;

    @Before
    public void startMidlet() throws Exception {
        start();
    }

    /** Ends the running MIDlet through its own exit and waits until the host has let it go. */
    @After
    public void endMidlet() throws Exception {
        set("exiting", Boolean.TRUE);
        // Wait for both the game thread and the host, so the next start cannot meet the old run
        // still holding them.
        waitFor(() -> !((Thread) get("gameThread")).isAlive()
                && !(MIDletBridge.getCurrentMIDlet() instanceof huntMIDlet));
    }

    /** Starts the MIDlet afresh, as a new run on a phone would, and waits for its canvas. */
    void start(String... hostArgs) throws Exception {
        if (canvas != null) {
            endMidlet();
        }
        // These statics outlive a run in this JVM. Resetting them makes the new run start in full
        // and keeps the wait below from seeing the old display.
        huntMIDlet.isStartInstanceRunning = false;
        huntMIDlet.display = null;
        String[] args = new String[hostArgs.length + 3];
        System.arraycopy(hostArgs, 0, args, 0, hostArgs.length);
        // The system class loader puts the game in the tests' own classes, so huntMIDlet.display
        // here is the field the running game sets.
        args[hostArgs.length] = "--appclassloader";
        args[hostArgs.length + 1] = "system";
        args[hostArgs.length + 2] = "huntMIDlet";
        Headless.main(args);
        waitFor(() -> huntMIDlet.display != null
                && huntMIDlet.display.getCurrent() instanceof GameCanvas);
        canvas = (GameCanvas) huntMIDlet.display.getCurrent();
    }

    /** Waits for the game to reach the main menu. */
    void toMenu() throws Exception {
        waitFor(() -> intOf("gameState") == 6 && intOf("menuState") == 0);
    }

    /** Holds the key until the running game shows the change, then lets it go. */
    void press(int key, Check changed) throws Exception {
        canvas.keyPressed(key);
        try {
            waitFor(changed);
        } finally {
            // Released in finally, so a timed-out wait does not leave the key down for the next
            // test step.
            canvas.keyReleased(key);
        }
    }

    /** Presses a key that changes the named int field. */
    void press(int key, String field) throws Exception {
        int before = intOf(field);
        // Any change counts. A press that leaves the field as it was times out after 30 s.
        press(key, () -> intOf(field) != before);
    }

    void waitFor(Check check) throws Exception {
        // Polls every 5 ms for up to 30 s, then fails the test.
        long end = System.currentTimeMillis() + 30000;
        while (!check.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the game");
            }
            Thread.sleep(5);
        }
    }

    /** The player in the game's music slot. */
    Player music() throws Exception {
        Field players = MusicPlayer.class.getDeclaredField("players");
        players.setAccessible(true);
        // Slot 0 holds the music. It reads null once stopMusic has cleared the slots.
        return ((Player[]) players.get(get("musicPlayer")))[0];
    }

    Object get(String name) throws Exception {
        return field(name).get(canvas);
    }

    int intOf(String name) throws Exception {
        return ((Integer) get(name)).intValue();
    }

    boolean isOn(String name) throws Exception {
        return ((Boolean) get(name)).booleanValue();
    }

    void set(String name, Object value) throws Exception {
        field(name).set(canvas, value);
    }

    private static Field field(String name) throws Exception {
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
