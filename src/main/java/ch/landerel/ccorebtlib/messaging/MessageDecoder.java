package ch.landerel.ccorebtlib.messaging;

import ch.landerel.ccorebtlib.entities.Car;
import ch.landerel.ccorebtlib.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Decode the messages read from the vehicle.
 */
public class MessageDecoder {

    public Logger logger = Logger.Companion.getDefault();

    public MessageDecoder() { }

    /**
     * Message types which are decoded by {@link MessageDecoder}.
     *
     * @return List of {@link MessageType}
     * @see MessageType
     */
    static public List<MessageType> newProtocolTypes() {
        List<MessageType> r = new ArrayList<MessageType>();
        r.add(MessageType.REMOTE_FUNCTION_ANSWER);
        r.add(MessageType.VEHICLE_DATA_RESPONSE);
        r.add(MessageType.NOTIFICATION);
        r.add(MessageType.START_FILE_TRANSFER);
        r.add(MessageType.DATA_TRANSFER);
        return r;
    }

    /**
     * Check if the given byte array is coded with the protocol supported by
     * {@link MessageDecoder}
     * @param raw Byte array of the message
     * @return True if the message type is one of {@link #newProtocolTypes()}
     */
    static public boolean isNewProtocol(byte[] raw) {
        // Reads raw[0] unchecked, so the array must hold at least one byte.
        MessageType msgType = MessageType.fromInteger(raw[0]);
        return newProtocolTypes().contains(msgType);
    }

    static public List<MessageType> messagesWithLegacyHeader() {
        List<MessageType> r = new ArrayList<MessageType>();
        r.add(MessageType.OBS_INIT);
        return r;
    }

    /**
     * Decode a command answer into a specific {@link CommandResponse} object. For example the {@link
     * CommandLoginResponse} for a decoded login in command.
     *
     * @param message The message to decode containing the command answer
     * @return {@link CommandResponse}
     * @see CommandLoginResponse
     */
    public CommandResponse decodeCommandAnswer(MessageProtocol message) {
        // Returns null for anything other than a remote function answer, and for functions other
        // than LOGIN, LOGOUT and END_RES.
        if (!(message instanceof MessageRemoteFunctionAnswer)) {
            logger.warn("MessageDecoder","Unable to decode command answer: message is not a remote function answer.");
            return null;
        }
        MessageRemoteFunctionAnswer messageRemoteFunctionAnswer = (MessageRemoteFunctionAnswer)message;
        switch (messageRemoteFunctionAnswer.getFunction()) {
            case LOGIN:
                return new CommandLoginResponse(messageRemoteFunctionAnswer);
            case LOGOUT:
                return new CommandLogoutResponse(messageRemoteFunctionAnswer);
            case END_RES:
                return new CommandEndReservationResponse(messageRemoteFunctionAnswer);
            default:
                return null;
        }
    }

    /**
     * Decode a byte array into a {@link MessageProtocol} object by it's specific type
     * @param raw Raw message
     * @param selectedCar Car the message belongs to
     * @return {@link MessageProtocol} Decoded message
     */
    public MessageProtocolDecodable decodeMessage(byte[] raw, Car selectedCar) {
        int headerLength = MessageHeader.LENGTH;
        // Data transfer frames carry only the one-byte type, so one byte is enough; every other
        // type needs the full 16-byte header. raw[0] is read before the length check, so an empty
        // array is not allowed.
        if(MessageType.fromInteger(raw[0]) == MessageType.DATA_TRANSFER)
        {
            headerLength = 1;
        }
        if (raw.length < headerLength) {
            logger.warn("MessageDecoder", "Message is too short to decode: " + raw);
            return null;
        }

        MessageType type = MessageType.fromInteger(raw[0]);

        // Unsupported types come back as MessageRaw rather than null, so the caller keeps the
        // bytes.
        if (!newProtocolTypes().contains(type)) {
            logger.warn("MessageDecoder","Given message type " + type + " could not be decoded.");
            return new MessageRaw(raw);
        }

        switch (type) {
            case REMOTE_FUNCTION_ANSWER:
                logger.info("MessageDecoder","Got a remote function answer");
                return new MessageRemoteFunctionAnswer(raw);
            case VEHICLE_DATA_RESPONSE:
                logger.info("MessageDecoder","Got a vehicle data response");
                return new MessageVehicleDataResponse(raw);
            case NOTIFICATION:
                logger.info("MessageDecoder","Got a notification");
                return new MessageNotification(raw);
            case START_FILE_TRANSFER:
                logger.info("MessageDecoder","Got a start file transfer confirmation");
                return new StartFileTransferResponse(raw);
            case DATA_TRANSFER:
                logger.info("MessageDecoder","Got a data transfer frame");
                // Only data transfer frames need the selected car.
                return new MessageDataTransfer(raw, selectedCar);

        }

        // Reached only if newProtocolTypes lists a type this switch does not handle. Keep the two
        // in step.
        logger.fatal("MessageDecoder",
                "Unable to decode message type " + type + ". We should not come to here!");
        return null;
    }


}
