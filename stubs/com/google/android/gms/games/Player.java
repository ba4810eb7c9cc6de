// Plain stand-in for a Google Play Games player.
package com.google.android.gms.games;

public class Player {
	private final String mDisplayName;
	private final String mPlayerId;

	public Player(String displayName, String playerId) {
		mDisplayName = displayName;
		mPlayerId = playerId;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public String getPlayerId() {
		return mPlayerId;
	}
}
