import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the game's music through MMAPI, one Player per numbered slot. Failures, such as a device
 * with no sound, are caught quietly and leave the game running without music.
 */
public class MusicPlayer {

    /**
     * Four slots, 0 to 3. A slot outside them throws ArrayIndexOutOfBoundsException, which load,
     * play and stop swallow.
     */
    private Player[] players = new Player[4];

    /**
     * Makes the player for a resource in the given slot: a MIDI file when isMidi is set, otherwise
     * a WAV file, played over and over when loop is set.
     */
    public void load(String fileName, boolean isMidi, boolean loop, int slot) {
        try {
            InputStream is = getClass().getResourceAsStream(fileName);
            players[slot] = Manager.createPlayer(is, isMidi ? "audio/midi" : "audio/x-wav");
            if (loop) {
                // A loop count of -1 makes MMAPI repeat the sound without end.
                players[slot].setLoopCount(-1);
            }
        } catch (Exception e) {
        }
    }

    public void play(int slot) {
        try {
            // A slot that was never loaded or was cleared throws NullPointerException here, which
            // is caught, so nothing plays.
            players[slot].start();
        } catch (Exception e) {
        }
    }

    public void stop(int slot) {
        try {
            players[slot].stop();
        } catch (Exception e) {
        }
    }

    /**
     * Stops and releases every slot.
     */
    public void stopMusic() {
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null) {
                // Stop goes through the catching method, so a failure there still lets close run.
                stop(i);
                players[i].close();
                // A cleared slot stays a quiet no-op for play and stop until load fills it again.
                players[i] = null;
            }
        }
    }
}
