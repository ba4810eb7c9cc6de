// Plain stand-in for Google Play Games' buffer of leaderboard entries.
package com.google.android.gms.games.leaderboard;

import java.util.List;

public class LeaderboardScoreBuffer {
	private final List<LeaderboardScore> mScores;

	public LeaderboardScoreBuffer(List<LeaderboardScore> scores) {
		mScores = scores;
	}

	public int getCount() {
		return mScores.size();
	}

	public LeaderboardScore get(int position) {
		return mScores.get(position);
	}
}
