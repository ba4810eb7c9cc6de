// Plain stand-in for Google Play Games' answer to a score submission.
package com.google.android.gms.games.leaderboard;

public final class ScoreSubmissionData {
	public static final class Result {
		public final long rawScore;

		public Result(long rawScore) {
			this.rawScore = rawScore;
		}
	}

	private final String mLeaderboardId;
	private final Result mResult;

	public ScoreSubmissionData(String leaderboardId, long rawScore) {
		mLeaderboardId = leaderboardId;
		mResult = new Result(rawScore);
	}

	public String getLeaderboardId() {
		return mLeaderboardId;
	}

	/** The submitted score, for every time span. */
	public Result getScoreResult(int timeSpan) {
		return mResult;
	}
}
