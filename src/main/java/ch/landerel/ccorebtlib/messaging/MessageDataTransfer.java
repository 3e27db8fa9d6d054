package ch.landerel.ccorebtlib.messaging;

import ch.landerel.ccorebtlib.entities.Car;

/**
 * A file transfer frame, together with the car it came from, since the frame has no header.
 */
public class MessageDataTransfer extends MessageProtocolDecodable {

    public final DataTransfer dataTransfer;
    public final Car car;

    public MessageDataTransfer(byte[] raw, Car car) {
        super(raw);
        this.dataTransfer = new DataTransfer(raw);
        this.car = car;
    }

    @Override
    public byte[] encoded() {
        return new byte[0];
    }

    public DataTransfer getDataTransfer() {
        return dataTransfer;
    }

    public Car getCar() {
        return car;
    }
}
