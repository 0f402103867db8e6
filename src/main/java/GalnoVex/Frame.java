package GalnoVex;

/**
 * A QUIC frame: its type, and how it is written to and read from a FrameBuffer.
 */
abstract class Frame {

    int frameType;

    public abstract void readFrom(FrameBuffer buffer);

    public abstract void writeTo(FrameBuffer buffer);

}
