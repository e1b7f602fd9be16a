/*
 * Builds and parses a message with seven configuration slots indexed 0 to 6. setSlot fills one
 * slot and grows payloadLength by 8 when that slot is valid. A slot is valid unless paused or
 * riggedSlots disables its type, and setSlot also adjusts value bits. write emits four leading
 * bytes, then an 8-byte record for each valid slot. read refills slots from a received message but
 * marks each slot it reads invalid.
 */
package app.gnss;

import java.nio.ByteBuffer;

public final class RtkOptions extends BinaryMessage {
    public byte type = 0;
    public byte level = 32;
    public byte status = -1;
    public byte slotCount = 1;
    public boolean enableFlag = true;
    public byte auxValue = 0;
    public boolean paused = false;
    public final UbxRawState[] slots = new UbxRawState[7];
    public boolean riggedSlots = true;

    public RtkOptions() {
        messageId = 62;
        payloadLength = 12;
        // Every slot starts invalid with default type, flags, code and value, so write emits no
        // records until setSlot marks some valid.
        for (int i = 0; i <= 6; i++) {
            UbxRawState s = new UbxRawState();
            s.type = -1;
            s.flags = 3;
            s.code = 3;
            s.value = 0x50001;
            s.valid = false;
            slots[i] = s;
        }
    }

    @Override
    public final void write(ByteBuffer buffer) {
        buffer.put(type);
        buffer.put(level);
        buffer.put(status);
        // slotCount is recomputed from the valid flags, overriding any value set earlier or read
        // from a message.
        slotCount = 0;
        for (int i = 0; i <= 6; i++) {
            if (slots[i].valid) slotCount++;
        }
        buffer.put(slotCount);
        for (int i = 0; i <= 6; i++) {
            UbxRawState s = slots[i];
            // Each record is type, flags, code, one reserved byte and a 4-byte value, which is 8
            // bytes and matches the +8 per valid slot in setSlot.
            if (s.valid) {
                buffer.put(s.type);
                buffer.put(s.flags);
                buffer.put(s.code);
                // Only slot 5 carries the aux value in its reserved byte
                buffer.put(i == 5 ? auxValue : (byte) 0);
                buffer.putInt(s.value);
            }
        }
    }

    @Override
    public final BinaryMessage read(ByteBuffer buffer) {
        if (buffer == null) return null;
        BinaryMessage.readHeader(buffer);
        type = buffer.get();
        level = buffer.get();
        status = buffer.get();
        slotCount = buffer.get();
        // Types are reset to -1 first, so a slot absent from the message keeps type -1 after the
        // read.
        for (int i = 0; i <= 6; i++) {
            UbxRawState s = slots[i];
            if (s != null) s.type = -1;
        }
        for (int i = 0; i < slotCount; i++) {
            byte idx = buffer.get();
            if (idx < 0 || idx > 6) continue;
            UbxRawState s = slots[idx];
            s.type = idx;
            s.flags = buffer.get();
            s.code = buffer.get();
            // The reserved byte is skipped, so auxValue is not restored by read.
            buffer.get();
            s.value = buffer.getInt();
            s.valid = false;
        }
        return this;
    }

    public final void setSlot(byte slotType, int mode, int id, int defaultValue, boolean boolArg) {
        // slotType must be 0 to 6, or indexing throws ArrayIndexOutOfBoundsException.
        UbxRawState s = slots[slotType];
        // Slots 1 and 4 are disabled while paused; slots 1, 2 and 4 are disabled while riggedSlots
        // is set. A disabled slot still stores its fields but is not written.
        boolean disabled = paused && slotType == 4
                || paused && slotType == 1
                || riggedSlots && (slotType == 1 || slotType == 4 || slotType == 2);
        s.valid = !disabled;
        s.type = slotType;
        s.flags = (byte) mode;
        s.code = (byte) id;
        // This mask clears the same bit that 0x40000 sets: 0x50001 becomes 0x10001.
        if (riggedSlots && slotType == 5) defaultValue &= 0xFFFBFFFF;
        if (paused) {
            if (slotType == 5) {
                // With paused, enableFlag set and slot 5 holding 0x10001, the bit gives 0x50001.
                // boolArg false then ORs 0x100000 at the next step, giving 0x150001.
                if (enableFlag && defaultValue != 0) defaultValue |= 0x40000;
                else defaultValue &= 0xFFFBFFFF;
            }
            if (slotType == 0 || slotType == 5) {
                defaultValue |= boolArg ? 0x200000 : 0x100000;
            } else if (slotType == 6) {
                defaultValue |= 0x100000;
            } else if (slotType == 3) {
                defaultValue |= boolArg ? 0x800000 : 0x100000;
            } else if (slotType == 2) {
                defaultValue |= boolArg ? 0x100000 : 0x200000;
            }
        }
        s.value = defaultValue;
        // Calling setSlot twice for one valid slot adds 16, because the increment does not check
        // whether the slot was already counted.
        if (s.valid) payloadLength += 8;
    }
}
