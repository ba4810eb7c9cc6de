/*
 * Tests CoreActivity's Play Games bridge under ShadowCoreActivity, which records each native
 * callback as a string so the exact sequence can be asserted. Each test starts from an empty
 * record. Sign-in outcomes are also checked through the gcGPSDeclined preferences, whose
 * ConnectionDeclined flag is written true when the resolution screen is cancelled and false after
 * a successful sign-in.
 */
package com.pelleto.core.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;

import com.google.android.gms.games.Games;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCoreActivity.class)
public class PlayGamesTest {
	// GameHelper's request code for the sign-in resolution screen
	private static final int RC_RESOLVE = 9001;
	private CoreActivity activity;

	@Before
	public void launch() throws Exception {
		activity = StartTest.launch().get();
		ShadowCoreActivity.natives.clear();
	}

	@Test
	public void signInAndDisconnect() {
		assertFalse(activity.GoogleGamesIsAuthenticated());

		// Authentication is expected to connect synchronously and report 1 to the game.
		activity.GoogleGamesAuthenticate();

		assertTrue(activity.GoogleGamesIsAuthenticated());
		assertEquals(Arrays.asList("GameCenterAuthCallback 1"), ShadowCoreActivity.natives);
		// The default is true, so this passes only if false was actually written.
		assertFalse(prefs().getBoolean("ConnectionDeclined", true));

		activity.GoogleGamesDisconnect();
		assertFalse(activity.GoogleGamesIsAuthenticated());
	}

	@Test
	public void resolutionResultsDecideTheSignIn() {
		activity.onActivityResult(RC_RESOLVE, Activity.RESULT_CANCELED, null);
		// The default is false, so this passes only if true was actually written. The game
		// receives nothing for a cancellation.
		assertTrue(prefs().getBoolean("ConnectionDeclined", false));
		assertEquals(Collections.emptyList(), ShadowCoreActivity.natives);

		// RESULT_FIRST_USER on the resolution code is a failure reported as 0, while request code
		// 7 is ignored, so exactly one callback is recorded.
		activity.onActivityResult(RC_RESOLVE, Activity.RESULT_FIRST_USER, null);
		activity.onActivityResult(7, Activity.RESULT_OK, null);
		assertEquals(Arrays.asList("GameCenterAuthCallback 0"), ShadowCoreActivity.natives);
		assertFalse(activity.GoogleGamesIsAuthenticated());

		// An OK resolution result reconnects and signs the player in.
		activity.onActivityResult(RC_RESOLVE, Activity.RESULT_OK, null);
		assertTrue(activity.GoogleGamesIsAuthenticated());
		assertFalse(prefs().getBoolean("ConnectionDeclined", true));
	}

	@Test
	public void postedScoresReachTheBoard() {
		activity.GoogleGamesAuthenticate();
		ShadowCoreActivity.natives.clear();

		// The plain post reports nothing; only the callback variant does. The board then shows the
		// player's best, 40, not the later 25, as name, rank and score separated by semicolons
		// with a trailing one.
		activity.GoogleGamesPostScore("board.post", 40);
		activity.GoogleGamesPostScoreWithCallback("board.post", 25);
		activity.GoogleGamesGetLeaderboardScores("board.post");

		assertEquals(Arrays.asList("GoogleGamesScorePosted true board.post 25",
				"GoogleGamesLeaderboardScoresGot board.post;Player;1;40;"), ShadowCoreActivity.natives);
	}

	@Test
	public void signedOutCallsReportFailure() {
		// While signed out, the post reports false with leaderboard zero and score 0, and the
		// score query reports an empty string.
		activity.GoogleGamesPostScoreWithCallback("board.out", 5);
		activity.GoogleGamesGetLeaderboardScores("board.out");

		assertEquals(Arrays.asList("GoogleGamesScorePosted false zero 0", "GoogleGamesLeaderboardScoresGot "),
				ShadowCoreActivity.natives);
	}

	@Test
	public void leaderboardScoresGiveThePlayersBest() {
		activity.GoogleGamesAuthenticate();
		// 300 followed by 200 leaves 300 as the best, and a board with no posts gives an empty
		// string.
		activity.GoogleGamesPostScore("board.best", 300);
		activity.GoogleGamesPostScore("board.best", 200);
		ShadowCoreActivity.natives.clear();

		activity.GoogleGamesGetLeaderboardScores("board.best");
		activity.GoogleGamesGetLeaderboardScores("board.empty");

		assertEquals(Arrays.asList("GoogleGamesLeaderboardScoresGot board.best;Player;1;300;",
				"GoogleGamesLeaderboardScoresGot "), ShadowCoreActivity.natives);
	}

	@Test
	public void achievementIsUnlocked() {
		activity.GoogleGamesAuthenticate();

		activity.GoogleGamesPostAchievement("achievement.first_blood", 1);

		assertTrue(Games.Achievements.unlocked.contains("achievement.first_blood"));
	}

	@Test
	public void screensOpenForResult() {
		// Neither screen needs a signed-in player here. The expected request codes are 2 for
		// leaderboards and 1 for achievements.
		activity.GoogleGamesShowLeaderboards();
		assertEquals(2, shadowOf(activity).getNextStartedActivityForResult().requestCode);

		activity.GoogleGamesShowAchievements();
		assertEquals(1, shadowOf(activity).getNextStartedActivityForResult().requestCode);
	}

	private SharedPreferences prefs() {
		return activity.getSharedPreferences("gcGPSDeclined", 0);
	}
}
