package ch.landerel.ccorebtlib.messaging;

import ch.landerel.ccorebtlib.utils.Logger;

import java.util.Arrays;

/**
 * A notification from the car.
 *
 * <ul>
 *     <li>Bytes 0 - 15: Header</li>
 *     <li>Byte 16: Type of the notification, a {@link MessageType} value</li>
 *     <li>Bytes 17 - end: Payload</li>
 * </ul>
 */
public class MessageNotification extends MessageProtocolDecodable {

    public Notification notification;

    public MessageNotification(byte[] raw) {
        super(raw);
        if (raw.length < 17) {
            Logger logger = Logger.Companion.getDefault();
            if (logger != null) {
                logger.error("MessageNotification", "raw data too short for a notification");
            }
            return;
        }
        this.notification = new Notification(MessageType.fromInteger(raw[16]), Arrays.copyOfRange(raw, 17, raw.length));
    }

    @Override
    public byte[] encoded() {
        return new byte[0];
    }

    public Notification getNotification() {
        return notification;
    }
}
