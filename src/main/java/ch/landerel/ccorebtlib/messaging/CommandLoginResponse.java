/*
 * Maps the first parameter byte of a remote function answer to a login result, read once in the
 * constructor through readResult. Unknown codes or an empty parameter array leave result null.
 */
package ch.landerel.ccorebtlib.messaging;

import ch.landerel.ccorebtlib.utils.Logger;

/**
 * Creates the response of the login command. The
 * {@link CommandLoginResponse.Result} indicates the result
 * of the operation.
 */
public class CommandLoginResponse extends CommandResponse {

    /**
     * Null when the code is unknown or no parameter byte was present.
     */
    public Result result;

    public CommandLoginResponse(MessageRemoteFunctionAnswer remoteFunctionAnswer) {
        super(remoteFunctionAnswer);
        this.readResult();
    }

    /**
     * Login result
     */
    public enum Result {
        /**
         * Codes are specific to login: 0x24 means ALREADY_LOGGED_IN here but maps to other
         * constants in the logout and end-reservation responses. Which class decodes a byte
         * depends on the answer's function, chosen in MessageDecoder.
         */
        SUCCESS(0x00),
        NO_LOGIN_IGNITION_ON(0x20),
        ALREADY_LOGGED_IN(0x24),
        NO_SUCCESS(0x25);

        public final int value;

        Result(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Get the result of the response
     * @return Result
     * @see CommandLoginResponse.Result
     */
    public Result getResult() {
        return result;
    }

    /** Read the result of the command */
    public final void readResult() {
        Logger logger = Logger.Companion.getDefault();
        if (getRemoteFunctionAnswer().getParameters().length < 1) {
            if (logger != null) {
                logger.warn("CommandLoginResponse","Login response has not enough data in body.");
            }
            return;
        }
        byte raw = getRemoteFunctionAnswer().getParameters()[0];
        Result result;

        // The byte is read unsigned; any code besides the four listed, e.g. 0x01, yields null and
        // a warning.
        switch (raw & 0xFF) {
            case 0x00:
                result = Result.SUCCESS;
                break;
            case 0x20:
                result = Result.NO_LOGIN_IGNITION_ON;
                break;
            case 0x24:
                result = Result.ALREADY_LOGGED_IN;
                break;
            case 0x25:
                result = Result.NO_SUCCESS;
                break;
            default:
                result = null;
                break;
        }

        this.result = result;
        if (result == null && logger != null) {
            logger.warn("CommandLoginResponse","unknown login response answer: " + raw);
        }
    }

}
