// Plain stand-in for Google Play Games' leaderboards service: each board keeps every player's
// best score in memory and ranks them by score. Calls on a client that is not signed in fail.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Leaderboards {
	public interface LoadPlayerScoreResult extends com.google.android.gms.common.api.Result {
		LeaderboardScore getScore();
	}

	public interface LoadScoresResult extends com.google.android.gms.common.api.Result {
		LeaderboardScoreBuffer getScores();
	}

	public interface SubmitScoreResult extends com.google.android.gms.common.api.Result {
		ScoreSubmissionData getScoreData();
	}

	private static final class Answer implements LoadPlayerScoreResult, LoadScoresResult, SubmitScoreResult {
		Status status = new Status(0);
		LeaderboardScore score;
		LeaderboardScoreBuffer scores;
		ScoreSubmissionData scoreData;

		Answer(GoogleApiClient apiClient) {
			if (!apiClient.isConnected())
				status = new Status(4); // SIGN_IN_REQUIRED
		}

		public Status getStatus() { return status; }
		public LeaderboardScore getScore() { return score; }
		public LeaderboardScoreBuffer getScores() { return scores; }
		public ScoreSubmissionData getScoreData() { return scoreData; }
	}

	// leaderboard id -> player id -> best score of that player
	private final Map<String, Map<String, LeaderboardScore>> mBoards = new HashMap<String, Map<String, LeaderboardScore>>();

	public void submitScore(GoogleApiClient apiClient, String leaderboardId, long score) {
		submitScoreImmediate(apiClient, leaderboardId, score);
	}

	public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient apiClient, String leaderboardId, long score) {
		Answer answer = new Answer(apiClient);
		Player player = apiClient.getPlayer();
		if (player != null) {
			if (!mBoards.containsKey(leaderboardId))
				mBoards.put(leaderboardId, new LinkedHashMap<String, LeaderboardScore>());
			LeaderboardScore best = mBoards.get(leaderboardId).get(player.getPlayerId());
			if (best == null || score > best.getRawScore())
				mBoards.get(leaderboardId).put(player.getPlayerId(), new LeaderboardScore(player, 0, score));
			answer.scoreData = new ScoreSubmissionData(leaderboardId, score);
		}
		return new PendingResult<SubmitScoreResult>(answer);
	}

	/**
	 * Span and collection are ignored, so every call sees one all-time board, unlike Play Games,
	 * which keeps separate daily, weekly and all-time rankings.
	 */
	public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient apiClient, String leaderboardId, int span, int leaderboardCollection) {
		Answer answer = new Answer(apiClient);
		if (apiClient.isConnected()) {
			for (LeaderboardScore score : ranked(leaderboardId)) {
				if (score.getScoreHolder().getPlayerId().equals(apiClient.getPlayer().getPlayerId()))
					answer.score = score;
			}
		}
		return new PendingResult<LoadPlayerScoreResult>(answer);
	}

	public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient apiClient, String leaderboardId, int span, int leaderboardCollection, int maxResults) {
		Answer answer = new Answer(apiClient);
		if (apiClient.isConnected()) {
			List<LeaderboardScore> ranked = ranked(leaderboardId);
			answer.scores = new LeaderboardScoreBuffer(ranked.subList(0, Math.min(maxResults, ranked.size())));
		}
		return new PendingResult<LoadScoresResult>(answer);
	}

	public Intent getAllLeaderboardsIntent(GoogleApiClient apiClient) {
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
	}

	// Highest score first, ranks counted from 1.
	private List<LeaderboardScore> ranked(String leaderboardId) {
		List<LeaderboardScore> scores = new ArrayList<LeaderboardScore>();
		if (mBoards.containsKey(leaderboardId))
			scores.addAll(mBoards.get(leaderboardId).values());
		scores.sort((a, b) -> Long.compare(b.getRawScore(), a.getRawScore()));
		List<LeaderboardScore> ranked = new ArrayList<LeaderboardScore>();
		for (LeaderboardScore score : scores)
			ranked.add(new LeaderboardScore(score.getScoreHolder(), ranked.size() + 1, score.getRawScore()));
		return ranked;
	}
}
