package com.zalvodor.media.capture;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Player helpers
 */
public class PlayerHelper {

	/**
	 * Stops, deallocates and closes the player
	 * @param player
	 */
	public static void closePlayer(Player player) {
		try {
			player.stop();
		}catch(MediaException e) {}
		player.deallocate();
		player.close();
	}
}
