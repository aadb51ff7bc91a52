/*
 * Tracks which one-time hints have been shown. An in-memory HintState is mirrored in a private
 * SharedPreferences file. The constructor loads three known hint flags, markHintShown updates both
 * copies, and resetHints clears both. shouldShowFlipHint combines the stored flag with server
 * config and user data.
 */
package flipboard.service;

import android.content.Context;
import android.content.SharedPreferences;

import flipboard.app.FlipboardApplication;
import flipboard.model.ConfigSetting;
import flipboard.model.HintState;

import java.util.Set;

public class HintManager {
	private static HintManager instance;

	private final SharedPreferences prefs;
	public final HintState hintState;

	public static HintManager getInstance() {
		if (instance == null) {
			// Created on the first call; the null check has no locking.
			instance = new HintManager();
		}
		return instance;
	}


	private HintManager() {
		prefs = FlipboardApplication.instance.getSharedPreferences("flipboard_local_usage_2", Context.MODE_PRIVATE);
		hintState = new HintState();

		// read stored state
		hintState.setMetric("hint_item_flips", prefs.getInt("hint_item_flips", 0));
		hintState.setMetric("hint_nyt_sections", prefs.getInt("hint_nyt_sections", 0));
		hintState.setMetric("explore_spotlight", prefs.getInt("explore_spotlight", 0));
	}

	/**
	 * Any key is stored, but only the three keys read in the constructor are restored on the next
	 * start.
	 */
	public final void markHintShown(String hint) {
		hintState.setMetric(hint, 1);
		prefs.edit().putInt(hint, 1).apply();
	}

	public final void resetHints() {
		hintState.setMetric("hint_item_flips", 0);
		hintState.setMetric("hint_nyt_sections", 0);
		hintState.setMetric("explore_spotlight", 0);

		// Removes every key in this preferences file, not only the three hint keys.
		Set<String> keys = prefs.getAll().keySet();
		SharedPreferences.Editor edit = prefs.edit();
		for (String key : keys) {
			edit.remove(key);
		}
		edit.apply();
	}

	public final boolean shouldShowFlipHint() {
		ConfigSetting config = FlipboardManager.instance.getConfig();
		// True only when config enables the hint, it has not been shown, the user owns no
		// magazines, and the detail-view count has reached the configured threshold. For example,
		// a threshold of 5 with 4 views gives false.
		return config.EnableFlipHint && !hintState.isHintAlreadyShown("hint_item_flips") && FlipboardManager.instance.user.getMagazines().size() <= 0 && FlipboardManager.instance.sharedPreferences.getInt("happy_user_key_detail_views_since_last_crash", 0) >= config.ArticlesOpenedBeforeDisplayingFlipHint;
	}
}
