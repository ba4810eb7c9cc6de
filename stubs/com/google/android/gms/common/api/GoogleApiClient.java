// Plain stand-in for Google Play services' API client: no sign-in service is reached. connect()
// signs in the device's one player at once and reports connected.
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Player;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(android.os.Bundle connectionHint);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final GoogleApiClient mClient = new GoogleApiClient();

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
			mClient.mCallbacks = callbacks;
		}

		public Builder addApi(Api<?> api) {
			return this;
		}

		public GoogleApiClient build() {
			return mClient;
		}
	}

	private ConnectionCallbacks mCallbacks;
	private Player mPlayer;

	public void connect() {
		mPlayer = new Player("Player", "player0");
		mCallbacks.onConnected(null);
	}

	public void disconnect() {
		mPlayer = null;
	}

	public boolean isConnected() {
		return mPlayer != null;
	}

	/** The signed-in player, or null; read by the Games stand-in. */
	public Player getPlayer() {
		return mPlayer;
	}
}
