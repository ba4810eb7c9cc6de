// Plain stand-in for Google Play Games' achievements service: unlocks are kept in memory.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashSet;
import java.util.Set;

public class Achievements {
	public final Set<String> unlocked = new HashSet<String>();

	public void unlock(GoogleApiClient apiClient, String id) {
		if (apiClient.isConnected())
			unlocked.add(id);
	}

	public Intent getAchievementsIntent(GoogleApiClient apiClient) {
		return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
	}
}
