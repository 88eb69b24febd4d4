/*
 * Represents each two-letter value representation as one shared instance that stores both letters
 * packed in an int. Lookups by characters, by packed int or by a two-character string all go
 * through the same switch and return the matching constant, or null for an unknown code.
 * Serialization writes only the packed int, and readResolve swaps in the matching constant, so
 * comparing by identity stays valid after deserialization.
 */
package com.zennerel.dicom.validations;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;

public final class ValueRepresentation implements Serializable {

    public static final ValueRepresentation AE = new ValueRepresentation('A', 'E');
    public static final ValueRepresentation AS = new ValueRepresentation('A', 'S');
    public static final ValueRepresentation AT = new ValueRepresentation('A', 'T');
    public static final ValueRepresentation CS = new ValueRepresentation('C', 'S');
    public static final ValueRepresentation DA = new ValueRepresentation('D', 'A');
    public static final ValueRepresentation DS = new ValueRepresentation('D', 'S');
    public static final ValueRepresentation DT = new ValueRepresentation('D', 'T');
    public static final ValueRepresentation FD = new ValueRepresentation('F', 'D');
    public static final ValueRepresentation FL = new ValueRepresentation('F', 'L');
    public static final ValueRepresentation IS = new ValueRepresentation('I', 'S');
    public static final ValueRepresentation LO = new ValueRepresentation('L', 'O');
    public static final ValueRepresentation LT = new ValueRepresentation('L', 'T');
    public static final ValueRepresentation OB = new ValueRepresentation('O', 'B');
    public static final ValueRepresentation OF = new ValueRepresentation('O', 'F');
    public static final ValueRepresentation OW = new ValueRepresentation('O', 'W');
    public static final ValueRepresentation PN = new ValueRepresentation('P', 'N');
    public static final ValueRepresentation SH = new ValueRepresentation('S', 'H');
    public static final ValueRepresentation SL = new ValueRepresentation('S', 'L');
    public static final ValueRepresentation SQ = new ValueRepresentation('S', 'Q');
    public static final ValueRepresentation SS = new ValueRepresentation('S', 'S');
    public static final ValueRepresentation ST = new ValueRepresentation('S', 'T');
    public static final ValueRepresentation TM = new ValueRepresentation('T', 'M');
    public static final ValueRepresentation UI = new ValueRepresentation('U', 'I');
    public static final ValueRepresentation UL = new ValueRepresentation('U', 'L');
    public static final ValueRepresentation UN = new ValueRepresentation('U', 'N');
    public static final ValueRepresentation US = new ValueRepresentation('U', 'S');
    public static final ValueRepresentation UT = new ValueRepresentation('U', 'T');

    // serialization ID
    static final long serialVersionUID = -3258091289770041524L;

    /**
     * The first character sits in the high 16 bits and the second in the low 16, e.g. 'A','E'
     * gives 0x410045.
     */
    private int m_vr;

    public char getChar1() {
        // Shifting down and casting to char keeps bits 16 to 31, which hold the first character.
        return (char) (m_vr >> 16);
    }

    public char getChar2() {
        // The cast drops the high half and leaves the second character.
        return (char) m_vr;
    }

    public static ValueRepresentation getValueRepresentation(char char1, char char2) {
        return getValueRepresentation(convertCharacters(char1, char2));
    }

    public static ValueRepresentation getValueRepresentation(int vr) {
        // Each case is a constant's packed code, so a lookup returns the shared instance. Matching
        // is case-sensitive, so "ae" packs to 0x610065 and yields null.
        switch (vr) {
        case 0x410045:
            return AE;
        case 0x410053:
            return AS;
        case 0x410054:
            return AT;
        case 0x430053:
            return CS;
        case 0x440041:
            return DA;
        case 0x440053:
            return DS;
        case 0x440054:
            return DT;
        case 0x460044:
            return FD;
        case 0x46004C:
            return FL;
        case 0x490053:
            return IS;
        case 0x4C004F:
            return LO;
        case 0x4C0054:
            return LT;
        case 0x4F0042:
            return OB;
        case 0x4F0046:
            return OF;
        case 0x4F0057:
            return OW;
        case 0x50004E:
            return PN;
        case 0x530048:
            return SH;
        case 0x53004C:
            return SL;
        case 0x530051:
            return SQ;
        case 0x530053:
            return SS;
        case 0x530054:
            return ST;
        case 0x54004D:
            return TM;
        case 0x550049:
            return UI;
        case 0x55004C:
            return UL;
        case 0x55004E:
            return UN;
        case 0x550053:
            return US;
        case 0x550054:
            return UT;
        default:
            return null;
        }
    }

    public static ValueRepresentation getValueRepresentation(String vr) {
        // Null, or any length other than two, yields null rather than an exception.
        if (vr != null && vr.length() == 2) {
            return getValueRepresentation(convertCharacters(vr.charAt(0), vr.charAt(1)));
        }
        return null;
    }

    public int intValue() {
        return m_vr;
    }

    public String toString() {
        // The leading empty string forces string concatenation, since char + char alone would add
        // the two codes as ints.
        return "" + getChar1() + getChar2();
    }

    /**
     * Private, so new instances come only from the constants here and from deserialization, which
     * readResolve replaces.
     */
    private ValueRepresentation(char char1, char char2) {
        m_vr = convertCharacters(char1, char2);
    }

    private static int convertCharacters(char char1, char char2) {
        // The mask confines char2 to the low half of the int.
        return (char1 << 16) | (char2 & 0x0000FFFF);
    }

    // serialization methods
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Reads back the packed int that writeObject wrote; the stream holds that int and nothing
        // else.
        m_vr = in.readInt();
    }

    private Object readResolve() throws ObjectStreamException {
        // A code outside the switch makes deserialization fail with InvalidObjectException instead
        // of producing an unshared instance.
        ValueRepresentation vr = getValueRepresentation(m_vr);
        if (vr == null) {
            throw new InvalidObjectException("Unknown VR");
        }
        return vr;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeInt(m_vr);
    }
}
