import org.junit.Test;

public class StartTest extends HostedGame {

    @Test
    public void showsTheSplashAndThenTheMainMenu() throws Exception {
        waitFor(() -> intOf("gameState") == 0 && get("splashImage") != null);
        toMenu();
        waitFor(() -> get("menuBackImage") != null);
    }
}
