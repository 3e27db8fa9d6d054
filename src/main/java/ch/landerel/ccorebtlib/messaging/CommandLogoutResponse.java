/*
 * Maps the first parameter byte of a remote function answer to a logout result. The constructor
 * stores the answer through the base class before readResult reads it back, so that call order
 * matters. Only eight codes are recognised; anything else, or a missing parameter byte, leaves
 * result null.
 */
package ch.landerel.ccorebtlib.messaging;

import ch.landerel.ccorebtlib.utils.Logger;

/**
 * Creates the response of the logout command. The
 * {@link CommandLogoutResponse.Result} indicates the result of the operation.
 */
public class CommandLogoutResponse extends CommandResponse {

    /**
     * Stays null for unknown codes or an empty parameter array; getResult returns it unchanged.
     */
    public CommandLogoutResponse.Result result;

    public CommandLogoutResponse(MessageRemoteFunctionAnswer remoteFunctionAnswer) {
        super(remoteFunctionAnswer);
        readResult();
    }

    /**
     * Logout result
     */
    public enum Result {
        /**
         * The codes have gaps; 0x27 to 0x29 and 0x2B have no constant, so they decode to null.
         */
        SUCCESS(0x00),
        ALREADY_LOGGED_OUT(0x24),
        NO_LOGOUT_ENGINE_ON(0x25),
        LOCK_WITH_KEY(0x26),
        NO_LOGOUT_KEY_NOT_IN_CAR(0x2A),
        NO_LOGOUT_NO_CHARGE_CABLE(0x2C),
        NO_LOGOUT_BLOCKED_BY_OTHER_OPERATION(0x2D),
        NO_LOGOUT_RESERVATION_WOULD_END(0x2F);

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
     * @see CommandLogoutResponse.Result
     */
    public Result getResult() {
        return result;
    }

    /** Read the result of the command */
    public final void readResult() {
        Logger logger = Logger.Companion.getDefault();
        // An empty parameter array logs a warning when a logger exists and returns before result
        // is assigned.
        if (getRemoteFunctionAnswer().getParameters().length < 1) {
            if (logger != null) {
                logger.warn("CommandLogoutResponse","Logout response has not enough data in body.");
            }
            return;
        }
        byte raw = getRemoteFunctionAnswer().getParameters()[0];

        CommandLogoutResponse.Result result;

        // Masking with 0xFF reads the byte unsigned, so 0x2F compares as 47.
        switch (raw & 0xFF) {
            case 0x00:
                result = CommandLogoutResponse.Result.SUCCESS;
                break;
            case 0x24:
                result = CommandLogoutResponse.Result.ALREADY_LOGGED_OUT;
                break;
            case 0x25:
                result = CommandLogoutResponse.Result.NO_LOGOUT_ENGINE_ON;
                break;
            case 0x26:
                result = CommandLogoutResponse.Result.LOCK_WITH_KEY;
                break;
            case 0x2A:
                result = CommandLogoutResponse.Result.NO_LOGOUT_KEY_NOT_IN_CAR;
                break;
            case 0x2C:
                result = CommandLogoutResponse.Result.NO_LOGOUT_NO_CHARGE_CABLE;
                break;
            case 0x2D:
                result = CommandLogoutResponse.Result.NO_LOGOUT_BLOCKED_BY_OTHER_OPERATION;
                break;
            case 0x2F:
                result = CommandLogoutResponse.Result.NO_LOGOUT_RESERVATION_WOULD_END;
                break;
            default:
                result = null;
                break;
        }

        this.result = result;
        if (result == null && logger != null) {
            // The warning prints the signed byte, so 0xFF appears as -1.
            logger.warn("CommandLogoutResponse","unknown logout response answer: " + raw);
        }
    }

}
