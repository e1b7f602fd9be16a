/*
 * Holds one decoded signal and derives display values from it. colorFor picks a color int from
 * quality and flags, signalCode turns signalType into a two-character code, and signalIndex maps
 * signalType back to a per-constellation index. Fields are filled by MeasurementSet.parse or
 * copyFrom; valid starts false and parse does not set it.
 */
package app.gnss;

public final class SignalMeasurement {
    public byte quality;
    public byte gnssId;
    public byte svId;
    public byte corrSource;
    public byte carrierId;
    public byte cno;
    public byte signalType;
    public short flags;
    public boolean valid = false;

    public SignalMeasurement() {
    }

    /**
     * Quality 2 and 3 return fixed colors and 4 returns the default. Quality 5 to 7 returns the
     * default, or a third color when highlighted. Any other quality returns a fallback color.
     */
    public final int colorFor(boolean highlightUsed) {
        int color = -16711681;
        // Mask 25 keeps bits 0, 3 and 4, and greater than 1 means bit 3 or 4 is set. So flags 9
        // highlight but flags 1 alone does not, and highlightUsed must also be true.
        boolean highlight = highlightUsed && (this.flags & 25) > (short) 1;
        String.format("gnss=%d sv=%d sig=%d %s cno=%d quality=%d corrSource=%d flags=%d\r\n", new Object[]{Byte.valueOf(this.gnssId), Byte.valueOf(this.svId), Byte.valueOf(this.carrierId), signalCode(), Byte.valueOf(this.cno), Byte.valueOf(this.quality), Byte.valueOf(this.corrSource), Short.valueOf(this.flags)});
        // The switch is on a signed byte, so negative qualities reach the default case.
        switch (this.quality) {
            case (byte) 2:
                return -65536;
            case (byte) 3:
                return -256;
            case (byte) 4:
                break;
            case (byte) 5:
            case (byte) 6:
            case (byte) 7:
                // Only qualities 5 to 7 can be highlighted; quality 4 breaks out with the default
                // color even when highlight is true.
                if (highlight) {
                    color = -16711936;
                }
                break;
            default:
                return -12303292;
        }
        return color;
    }

    /**
     * Covers signalType 1 to 68. Every other value, including the 0 that parse assigns to unmapped
     * carriers, returns an empty string. For example, 24 gives "5I" and 40 gives "2I".
     */
    public final String signalCode() {
        switch (this.signalType) {
            case (byte) 1:
                return "1C";
            case (byte) 2:
                return "1P";
            case (byte) 3:
                return "1W";
            case (byte) 4:
                return "1Y";
            case (byte) 5:
                return "1M";
            case (byte) 6:
                return "1N";
            case (byte) 7:
                return "1S";
            case (byte) 8:
                return "1L";
            case (byte) 9:
                return "1E";
            case (byte) 10:
                return "1A";
            case (byte) 11:
                return "1B";
            case (byte) 12:
                return "1X";
            case (byte) 13:
                return "1Z";
            case (byte) 14:
                return "2C";
            case (byte) 15:
                return "2D";
            case (byte) 16:
                return "2S";
            case (byte) 17:
                return "2L";
            case (byte) 18:
                return "2X";
            case (byte) 19:
                return "2P";
            case (byte) 20:
                return "2W";
            case (byte) 21:
                return "2Y";
            case (byte) 22:
                return "2M";
            case (byte) 23:
                return "2N";
            case (byte) 24:
                return "5I";
            case (byte) 25:
                return "5Q";
            case (byte) 26:
                return "5X";
            case (byte) 27:
                return "7I";
            case (byte) 28:
                return "7Q";
            case (byte) 29:
                return "7X";
            case (byte) 30:
                return "6A";
            case (byte) 31:
                return "6B";
            case (byte) 32:
                return "6C";
            case (byte) 33:
                return "6X";
            case (byte) 34:
                return "6Z";
            case (byte) 35:
                return "6S";
            case (byte) 36:
                return "6L";
            case (byte) 37:
                return "8I";
            case (byte) 38:
                return "8Q";
            case (byte) 39:
                return "8X";
            case (byte) 40:
                return "2I";
            case (byte) 41:
                return "2Q";
            case (byte) 42:
                return "6I";
            case (byte) 43:
                return "6Q";
            case (byte) 44:
                return "3I";
            case (byte) 45:
                return "3Q";
            case (byte) 46:
                return "3X";
            case (byte) 47:
                return "1I";
            case (byte) 48:
                return "1Q";
            case (byte) 49:
                return "5A";
            case (byte) 50:
                return "5B";
            case (byte) 51:
                return "5C";
            case (byte) 52:
                return "9A";
            case (byte) 53:
                return "9B";
            case (byte) 54:
                return "9C";
            case (byte) 55:
                return "9X";
            case (byte) 56:
                return "1D";
            case (byte) 57:
                return "5D";
            case (byte) 58:
                return "5P";
            case (byte) 59:
                return "5Z";
            case (byte) 60:
                return "6E";
            case (byte) 61:
                return "7D";
            case (byte) 62:
                return "7P";
            case (byte) 63:
                return "7Z";
            case (byte) 64:
                return "8D";
            case (byte) 65:
                return "8P";
            case (byte) 66:
                return "4A";
            case (byte) 67:
                return "4B";
            case (byte) 68:
                return "4X";
            default:
                return "";
        }
    }

    /**
     * For gnssId 0, 2, 5 and 6 this reverses the carrierId-to-signalType table in
     * MeasurementSet.parse; for example, gnssId 2 with signalType 25 returns 4. gnssId 3 uses its
     * own table: 40 returns 1, 27 returns 2, and 28 and 61 both return 3. Any unmatched type
     * returns 0.
     */
    public final byte signalIndex() {
        if (this.gnssId == (byte) 0) {
            if (this.signalType == (byte) 1) {
                // signalType 1 returns 0, the same as the no-match case, so a result of 0 alone
                // does not show whether a match was found.
                return (byte) 0;
            }
            if (this.signalType == (byte) 17) {
                return (byte) 3;
            }
            if (this.signalType == (byte) 16) {
                return (byte) 4;
            }
            if (this.signalType == (byte) 24) {
                return (byte) 6;
            }
            if (this.signalType == (byte) 25) {
                return (byte) 7;
            }
            return (byte) 0;
        } else if (this.gnssId == (byte) 6) {
            if (this.signalType == (byte) 1) {
                return (byte) 0;
            }
            if (this.signalType == (byte) 14) {
                return (byte) 2;
            }
            return (byte) 0;
        } else if (this.gnssId == (byte) 2) {
            if (this.signalType == (byte) 1) {
                return (byte) 0;
            }
            if (this.signalType == (byte) 11) {
                return (byte) 1;
            }
            if (this.signalType == (byte) 24) {
                return (byte) 3;
            }
            if (this.signalType == (byte) 25) {
                return (byte) 4;
            }
            if (this.signalType == (byte) 27) {
                return (byte) 5;
            }
            if (this.signalType == (byte) 28) {
                return (byte) 6;
            }
            return (byte) 0;
        } else if (this.gnssId == (byte) 5) {
            if (this.signalType == (byte) 1) {
                return (byte) 0;
            }
            if (this.signalType == (byte) 13) {
                return (byte) 1;
            }
            if (this.signalType == (byte) 16) {
                return (byte) 4;
            }
            if (this.signalType == (byte) 17) {
                return (byte) 5;
            }
            if (this.signalType == (byte) 24) {
                return (byte) 8;
            }
            if (this.signalType == (byte) 25) {
                return (byte) 9;
            }
            return (byte) 0;
        } else if (this.gnssId != (byte) 3) {
            return (byte) 0;
        } else {
            if (this.signalType == (byte) 47) {
                return (byte) 0;
            }
            if (this.signalType == (byte) 40) {
                return (byte) 1;
            }
            if (this.signalType == (byte) 27) {
                return (byte) 2;
            }
            if (this.signalType == (byte) 28) {
                return (byte) 3;
            }
            if (this.signalType == (byte) 61) {
                return (byte) 3;
            }
            if (this.signalType == (byte) 57) {
                return (byte) 8;
            }
            if (this.signalType == (byte) 58) {
                return (byte) 7;
            }
            if (this.signalType == (byte) 42) {
                return (byte) 9;
            }
            return (byte) 0;
        }
    }
}
