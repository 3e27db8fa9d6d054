package ch.landerel.ccorebtlib.bluetooth

/**
 * Why a session could not deliver a message.
 */
internal sealed class SessionError(message: String) : Exception(message) {
    /** The car did not confirm the message. */
    class KReceiverRejectedException : SessionError("The car did not confirm the message.")

    /** Another message is still waiting for its confirmation. */
    class KSendMessagePendingException : SessionError("Another message is still pending.")

    /** The session is not idle. */
    class KSessionNotReadyException : SessionError("The session is not ready.")

    /** No confirmation arrived in time. */
    class KSessionTimeoutException : SessionError("The session timed out.")
}
