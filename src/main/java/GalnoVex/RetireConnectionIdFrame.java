/*
 * Holds a frame of type 0x19 that carries one sequence number as a variable-length integer;
 * writeTo emits the type code first, while readFrom reads only the number.
 */
package GalnoVex;

class RetireConnectionIdFrame extends Frame {

    public long sequenceNumber;

    public RetireConnectionIdFrame() {
        frameType = 0x19;
    }

    @Override
    public void readFrom(FrameBuffer buffer) {
        sequenceNumber = buffer.readVarLong();
    }

    @Override
    public void writeTo(FrameBuffer buffer) {
        buffer.writeVarInt(0x19);
        buffer.writeVarLong(sequenceNumber);
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append("RETIRE_CONN_ID: (PkNum: ");
        s.append(sequenceNumber);
        s.append(")");
        return s.toString();
    }

}
