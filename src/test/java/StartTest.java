/*
 * Checks the splash and main menu of a normal start. Also checks a start where the start-ad flag
 * is already set and the game is handed on by calling the MIDlet directly.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class StartTest extends HostedGame {

    @Test
    public void showsTheSplashAndThenTheMainMenu() throws Exception {
        waitFor(() -> intOf("gameState") == 0 && get("splashImage") != null);
        toMenu();
        waitFor(() -> get("menuBackImage") != null);
    }

    @Test
    public void aResumeWhileTheStartAdShowsLeavesTheGameToTheAd() throws Exception {
        endMidlet();
        // The first startApp has set the flag and the ad still shows when the host resumes.
        huntMIDlet.isStartInstanceRunning = true;
        huntMIDlet.display = null;
        // start is not used here because it clears the flag.
        Headless.main(new String[] {"--appclassloader", "system", "huntMIDlet"});
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof huntMIDlet);
        huntMIDlet midlet = (huntMIDlet) MIDletBridge.getCurrentMIDlet();
        // These are the same two calls that VservManager.showAtStart makes.
        midlet.constructorMainApp();
        midlet.startMainApp();
        waitFor(() -> huntMIDlet.display.getCurrent() instanceof GameCanvas);
        // The new canvas replaces the old one so that the teardown ends this run.
        canvas = (GameCanvas) huntMIDlet.display.getCurrent();
        toMenu();
    }
}
