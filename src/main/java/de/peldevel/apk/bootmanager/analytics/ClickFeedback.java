package de.peldevel.apk.bootmanager.analytics;

import android.content.Context;
import android.media.AudioManager;

/**
 * The click sound played on taps, menu items and dialog buttons.
 */
public class ClickFeedback {
	public static void perform(Context context) {
		try {
			((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEY_CLICK);
		} catch (Throwable t) {
		}
	}
}
