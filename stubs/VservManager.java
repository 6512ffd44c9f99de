/*
 * Stand-in for the ad service's SDK, which no package registry serves. It shows no ad: the start
 * hands straight on to the MIDlet's game, and the end ends the MIDlet.
 */
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VservManager {

    private MIDlet midlet;

    public VservManager(MIDlet midlet, Hashtable config) {
        this.midlet = midlet;
    }

    public void showAtStart() {
        ((huntMIDlet) midlet).constructorMainApp();
        ((huntMIDlet) midlet).startMainApp();
    }

    public void showAtEnd() {
        midlet.notifyDestroyed();
    }
}
