// Stand-in of the RongCloud IM SDK for this project.
package io.rong.imlib;

public class RongIMClient {
	public abstract static class ConnectCallback {
		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);

		public abstract void onTokenIncorrect();
	}

	/** Told of the connection's changes, e.g. that the user signed in on another device. */
	public interface ConnectionStatusListener {
		enum ConnectionStatus {
			CONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT
		}

		void onChanged(ConnectionStatus status);
	}

	/** The stand-in has no IM server to fail, so it reports no error codes. */
	public enum ErrorCode {
	}
}
