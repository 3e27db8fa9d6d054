/*
 * Turns the first parameter byte of a remote function answer into an end-of-reservation result
 * code. The constructor hands the answer to the base class and then calls readResult, which reads
 * it back through getRemoteFunctionAnswer, so the base constructor must store it first. An
 * unmatched byte, or an empty parameter array, leaves result null, and callers of getResult must
 * handle that.
 */
package ch.landerel.ccorebtlib.messaging;

import ch.landerel.ccorebtlib.utils.Logger;

/**
 * Create the response of the end a reservation command. The
 * {@link CommandEndReservationResponse.Result} indicates the result
 * of the operation.
 */
public class CommandEndReservationResponse extends CommandResponse {

    /**
     * Null until readResult maps a known code; it stays null for empty or unknown input.
     */
    public CommandEndReservationResponse.Result result;

    public CommandEndReservationResponse(MessageRemoteFunctionAnswer remoteFunctionAnswer) {
        super(remoteFunctionAnswer);
        readResult();
    }

    /**
     * End a reservation result
     */
    public enum Result {
        /**
         * Each constant's value repeats its case in readResult, but the switch does not read it,
         * so a new constant also needs a matching case.
         */
        SUCCESS(0x00),
        KEY_NOT_IN_CAR(0x24),
        NO_RES_END_ENGINE_ON(0x25),
        NO_RES_END_NO_CHARGE_CABLE(0x26),
        ALREADY_ENDED(0x27),
        NO_RES_END_FUEL_CARD_1_MISSING(0x28),
        NO_RES_END_FUEL_CARD_2_MISSING(0x29),
        NO_RES_END_DURING_TRIP(0x2A),
        NO_RES_END_FUEL_CARD_3_MISSING(0x2B),
        NO_RES_END_BLOCKED_BY_OTHER_OPERATION(0x2D),
        RES_ALREADY_ENDED(0x2E);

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
     * @see CommandEndReservationResponse.Result
     */
    public CommandEndReservationResponse.Result getResult() {
        return result;
    }

    /** Read the result of the command */
    public final void readResult() {
        // The default logger may be absent, so every log call below is guarded by a null check and
        // the warning is dropped when there is no logger.
        Logger logger = Logger.Companion.getDefault();
        // Only the first parameter byte is read; any further bytes are ignored.
        if (getRemoteFunctionAnswer().getParameters().length < 1) {
            if (logger != null) {
                logger.warn("CommandEndReservationResponse","End res response has not enough data in body.");
            }
            return;
        }
        byte raw = getRemoteFunctionAnswer().getParameters()[0];

        CommandEndReservationResponse.Result result;

        // Masking with 0xFF makes the byte unsigned, so 0x2A compares as 42; codes not listed,
        // such as 0x2C or 0x01, fall to default.
        switch (raw & 0xFF) {
            case 0x00:
                result = CommandEndReservationResponse.Result.SUCCESS;
                break;
            case 0x24:
                result = CommandEndReservationResponse.Result.KEY_NOT_IN_CAR;
                break;
            case 0x25:
                result = CommandEndReservationResponse.Result.NO_RES_END_ENGINE_ON;
                break;
            case 0x26:
                result = CommandEndReservationResponse.Result.NO_RES_END_NO_CHARGE_CABLE;
                break;
            case 0x27:
                result = CommandEndReservationResponse.Result.ALREADY_ENDED;
                break;
            case 0x28:
                result = CommandEndReservationResponse.Result.NO_RES_END_FUEL_CARD_1_MISSING;
                break;
            case 0x29:
                result = CommandEndReservationResponse.Result.NO_RES_END_FUEL_CARD_2_MISSING;
                break;
            case 0x2A:
                result = CommandEndReservationResponse.Result.NO_RES_END_DURING_TRIP;
                break;
            case 0x2B:
                result = CommandEndReservationResponse.Result.NO_RES_END_FUEL_CARD_3_MISSING;
                break;
            case 0x2D:
                result = CommandEndReservationResponse.Result.NO_RES_END_BLOCKED_BY_OTHER_OPERATION;
                break;
            case 0x2E:
                result = CommandEndReservationResponse.Result.RES_ALREADY_ENDED;
                break;
            default:
                result = null;
                break;
        }

        // Assigned even when null, so calling readResult again overwrites any earlier result.
        this.result = result;
        if (result == null && logger != null) {
            // The raw byte is logged signed, so an unknown 0xF0 shows as -16.
            logger.warn("CommandEndReservationResponse","unknown end res response answer: " + raw);
        }
    }

}
