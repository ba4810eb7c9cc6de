/*
 * Replaces four of CoreActivity's native callbacks with methods that each append one
 * space-separated line to a static list, so tests can compare the calls and their arguments as
 * plain strings.
 */
package com.pelleto.core.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** Records what CoreActivity hands the C++ game through its natives. */
@Implements(CoreActivity.class)
public class ShadowCoreActivity extends ShadowActivity {
	/**
	 * Static, so it outlives each activity; nothing here clears it, and each test clears it
	 * itself.
	 */
	public static final List<String> natives = new ArrayList<String>();

	@Implementation
	public void GameCenterAuthCallback(int resultType) {
		natives.add("GameCenterAuthCallback " + resultType);
	}

	@Implementation
	public void GoogleGamesScorePosted(boolean status, String leaderboard, int score) {
		natives.add("GoogleGamesScorePosted " + status + " " + leaderboard + " " + score);
	}

	@Implementation
	public void GoogleGamesLeaderboardScoresGot(String value) {
		natives.add("GoogleGamesLeaderboardScoresGot " + value);
	}

	@Implementation
	public void UnityAdsRewardNative(int result) {
		natives.add("UnityAdsRewardNative " + result);
	}
}
