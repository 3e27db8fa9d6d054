/*
 * Holds the remote function answer that a decoded command response is built from, set once at
 * construction and exposed through the getter.
 */
package ch.landerel.ccorebtlib.messaging;

/**
 * Base of the decoded command answers.
 */
public class CommandResponse {

    private final MessageRemoteFunctionAnswer remoteFunctionAnswer;

    public CommandResponse(MessageRemoteFunctionAnswer remoteFunctionAnswer) {
        this.remoteFunctionAnswer = remoteFunctionAnswer;
    }

    public MessageRemoteFunctionAnswer getRemoteFunctionAnswer() {
        return remoteFunctionAnswer;
    }
}
