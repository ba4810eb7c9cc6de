// Plain stand-in for a Google Play Games leaderboard entry.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

/**
 * A concrete class holding values given to its constructor, unlike Play Games, where
 * LeaderboardScore is an interface whose data the service supplies.
 */
public class LeaderboardScore {
	private final Player mHolder;
	private final long mRank;
	private final long mRawScore;

	public LeaderboardScore(Player holder, long rank, long rawScore) {
		mHolder = holder;
		mRank = rank;
		mRawScore = rawScore;
	}

	public Player getScoreHolder() {
		return mHolder;
	}

	public long getRank() {
		return mRank;
	}

	public long getRawScore() {
		return mRawScore;
	}
}
