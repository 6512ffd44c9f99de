import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class huntMIDlet extends MIDlet {

  /** The game canvas shown by this MIDlet */
  private  GameCanvas game;

  /** Shows the start ad on first launch, otherwise shows the game */
  protected  void startApp() {
    // startApp runs again after every resume, so this static flag sends later calls straight to
    // the game instead of showing the start ad again.
    if (isStartInstanceRunning) {
      startMainApp();
    } else {
      isStartInstanceRunning = true;
      // A new table is built here and again in showEndAd, so keys for one ad never carry over to
      // the other.
      configHashTable = new Hashtable();

      // The publisher site-zone id for start ad
      configHashTable.put("showAt", "both");
            configHashTable.put("appId_start", "YOUR_APP_ID");  

      // Category id for Start ad
      configHashTable.put("categoryId", "22");

      // Whether viewing the start ad is mandatory
      configHashTable.put("viewMandatory_start", "true");

      VservManager vservManagerObj = new VservManager(this, configHashTable);
      vservManagerObj.showAtStart();
    }
  }

  static Hashtable configHashTable;
  static boolean isStartInstanceRunning = false;
  
  /** Creates the game canvas and starts its thread. */
  public  void constructorMainApp() {

    game = new  GameCanvas(this);
    display = Display.getDisplay(this);
    game.startThread(); 
  }

 

  public  void startMainApp() {
    // A resume while the start ad still shows comes before constructorMainApp; the ad shows the
    // game when it ends.
    if (game != null) {
      display.setCurrent(game);
    }
  }

  //Initialized in constructorMainApp
   public  static Display display;

  public  void pauseApp() {
    
  }

  public  void destroyApp(boolean unconditional) {
    
  }

  /**
   * Stops the music and shows the end ad.
   */
  public void showEndAd(){
	  // This needs game to be set by constructorMainApp, and stops the music before the end ad is
	  // shown.
	  game.musicPlayer.stopMusic();
      destroyApp(false);
      configHashTable = new Hashtable();
      // The publisher site-zone id for End Ad
      configHashTable.put("showAt", "both");
      configHashTable.put("appId_end", "YOUR_APP_ID");
      // Category id for End ad
      configHashTable.put("categoryId", "22");

      // Whether viewing the end ad is mandatory
      configHashTable.put("viewMandatory_end", "true");
      VservManager vservManagerObj = new VservManager(this, configHashTable);
      vservManagerObj.showAtEnd();
  }
}
