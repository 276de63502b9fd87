/**
 * Reads a DMX personality description reply: byte 47 holds the personality number, parameter bytes
 * 1 and 2 the slot count, and the label text after its first three characters the description. The
 * default size of 59 is the 35-byte maximum parameter data plus 24.
 */
public class RdmPersonalityDescrMessage extends ArtnetRdmMessage {

    // =========================================================
	//  CONSTANTS

	private static final long serialVersionUID = 2044716329039595653L;

    private static final int kMinPersonalityMsgSize = 3;
    public static final int kMaxPersonalityMsgSize = 35;

    private static final int kPersonalityNumberIdx = 47;

    // =========================================================
	// Methods

    //------------------------------
    // Constructor
    public RdmPersonalityDescrMessage() {
        super(59);
    }
    public RdmPersonalityDescrMessage(int iPDLSize) {
        super(iPDLSize + 24);
    }

    //------------------------------
    // Methods
    public byte GetPersonalityNumber() {
        return mMsgBuffer[kPersonalityNumberIdx];
    }

    public short GetDmxPersSlotCount() {
        byte[] persData = new byte[kMaxPersonalityMsgSize];
        persData = GetParamDataBytes(kMaxPersonalityMsgSize);
        // Big-endian slot count: bytes 0x02 0x00 give 512.
        return (short) (((persData[1] & 0xff) << 8) + (persData[2] & 0xff));
    }

    public String GetPersonalityDescription() {
        String descr = (String) GetLabelString().subSequence(3, (GetLabelString().length()));
        // Drops leading and trailing spaces and control characters from the name.
        descr = descr.trim();
        return descr;
    }
}
