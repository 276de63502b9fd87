/**
 * Gives typed access to the parameter-description fields of an RDM message held in the inherited
 * buffer mMsgBuffer. Fields sit at fixed offsets from 47: a 2-byte PID, single bytes for PDL size,
 * data type, command class, unit and prefix, three 4-byte big-endian values for minimum, maximum
 * and default, and description text from offset 67. Setters write straight into the buffer and
 * getters decode it on each call, which is why RdmParameter copies values out once.
 */
public class RdmParameterMessage extends ArtnetRdmMessage {

    // =========================================================
	//  CONSTANTS

	private static final long serialVersionUID = -2557468315085697381L;

	/**
	 * Offsets 47 through 66 hold the 20 fixed bytes, so a parameter length of exactly 20 means no
	 * description; 52 leaves room for up to 32 description bytes.
	 */
	public static final int kMinParamDataSize = 20;
	public static final int kMaxParamDataSize = 52;

	// Max packet size
	private static final int kMaxParamMsgPacketSize = 75;

	// Indices of Data
	private static final int kRequestedPIDIdx = 47;
	private static final int kPDLSizeIdx = 49;
	private static final int kDataTypeIdx = 50;
	private static final int kCommandClassIdx = 51;
	private static final int kUnitIdx = 53;
	private static final int kPrefixIdx = 54;
	private static final int kMinValueIdx = 55;
	private static final int kMaxValueIdx = 59;
	private static final int kDefaultValueIdx = 63;
	private static final int kDescriptionIdx = 67;


    // =========================================================
    // Methods


    // -------------------------------
    //  Constructors
    public RdmParameterMessage() {
        super(kMaxParamMsgPacketSize);
    }
    public RdmParameterMessage(int iParamLength) {
        // Sizes the buffer as the RDM header plus iParamLength bytes of parameter data.
        super(kRdmPacketHdrSize + iParamLength);
    }

    // -------------------------------
    //  Accessors

    public void SetManufacturerUid(int iManufId) {
        // Puts the manufacturer ID in the first two source-UID bytes and zeroes the other four,
        // the layout RdmParameter reads back: 0x1234 becomes 12 34 00 00 00 00.
        byte[] uid = new byte[6];
        uid[0] = (byte) ((iManufId & 0xff00) >> 8);
        uid[1] = (byte) (iManufId & 0xff);
        for (int i=2; i<6; i++) {
            uid[i] = 0;
        }
        SetSourceUid(uid);
    }

    public int GetRequestedPID() {
        // Bytes 0x80 0x01 read back as PID 0x8001.
        int reqPID = (0xff & mMsgBuffer[kRequestedPIDIdx]) << 8;
        reqPID |=  (0xff & mMsgBuffer[kRequestedPIDIdx + 1]);
        return reqPID;
    }
    public void SetRequestedPID(int iPID) {
        mMsgBuffer[kRequestedPIDIdx] = (byte) ((iPID & 0xff00) >> 8);
        mMsgBuffer[kRequestedPIDIdx + 1] = (byte) (iPID & 0xff);
    }

    public byte GetPDLSize() {
        return mMsgBuffer[kPDLSizeIdx];
    }
    public void SetPDLSize(byte iSize) {
        mMsgBuffer[kPDLSizeIdx] = iSize;
    }
    public byte GetDataType() {
        return mMsgBuffer[kDataTypeIdx];
    }
    public void SetDataType(byte iType) {
        mMsgBuffer[kDataTypeIdx] = iType;
    }
    @Override
    public byte GetCommandClass() {
        return mMsgBuffer[kCommandClassIdx];
    }
    public void SetCommandClass(byte iClass) {
        mMsgBuffer[kCommandClassIdx] = iClass;
    }

    public byte GetUnit() {
        return mMsgBuffer[kUnitIdx];
    }
    public void SetUnit(byte iUnit) {
        mMsgBuffer[kUnitIdx] = iUnit;
    }
    public byte GetPrefix() {
        return mMsgBuffer[kPrefixIdx];
    }
    public void SetPrefix(byte iPrefix) {
        mMsgBuffer[kPrefixIdx] = iPrefix;
    }

    public long GetMinValue() {
        // Reads a signed 32-bit big-endian value: the shifted top byte is an int, so a top byte of
        // 0x80 or more gives a negative long, e.g. FF FF FF FE reads as -2.
        long value = (0xff & mMsgBuffer[kMinValueIdx]) << 24;
        value |=  (0xff & mMsgBuffer[kMinValueIdx + 1]) << 16;
        value |=  (0xff & mMsgBuffer[kMinValueIdx + 2]) << 8;
        value |=  (0xff & mMsgBuffer[kMinValueIdx + 3]);
        return value;
    }
    public void SetMinValue(long iValue) {
        // Writes the low 32 bits big-endian and drops higher bits: 1000 (0x3E8) becomes 00 00 03
        // E8.
        mMsgBuffer[kMinValueIdx] = (byte) ((iValue & 0xff000000) >> 24);
        mMsgBuffer[kMinValueIdx + 1] = (byte) ((iValue & 0xff0000) >> 16);
        mMsgBuffer[kMinValueIdx + 2] = (byte) ((iValue & 0xff00) >> 8);
        mMsgBuffer[kMinValueIdx + 3] = (byte) (iValue & 0xff);
    }

    public long GetMaxValue() {
        // Decoded the same signed way as GetMinValue.
        long value = (0xff & mMsgBuffer[kMaxValueIdx]) << 24;
        value |=  (0xff & mMsgBuffer[kMaxValueIdx + 1]) << 16;
        value |=  (0xff & mMsgBuffer[kMaxValueIdx + 2]) << 8;
        value |=  (0xff & mMsgBuffer[kMaxValueIdx + 3]);
        return value;
    }
    public void SetMaxValue(long iValue) {
        mMsgBuffer[kMaxValueIdx] = (byte) ((iValue & 0xff000000) >> 24);
        mMsgBuffer[kMaxValueIdx + 1] = (byte) ((iValue & 0xff0000) >> 16);
        mMsgBuffer[kMaxValueIdx + 2] = (byte) ((iValue & 0xff00) >> 8);
        mMsgBuffer[kMaxValueIdx + 3] = (byte) (iValue & 0xff);
    }

    public long GetDefaultValue() {
        // Decoded the same signed way as GetMinValue.
        long value = (0xff & mMsgBuffer[kDefaultValueIdx]) << 24;
        value |=  (0xff & mMsgBuffer[kDefaultValueIdx + 1]) << 16;
        value |=  (0xff & mMsgBuffer[kDefaultValueIdx + 2]) << 8;
        value |=  (0xff & mMsgBuffer[kDefaultValueIdx + 3]);
        return value;

    }
    public void SetDefaultValue(long iValue) {
        mMsgBuffer[kDefaultValueIdx] = (byte) ((iValue & 0xff000000) >> 24);
        mMsgBuffer[kDefaultValueIdx + 1] = (byte) ((iValue & 0xff0000) >> 16);
        mMsgBuffer[kDefaultValueIdx + 2] = (byte) ((iValue & 0xff00) >> 8);
        mMsgBuffer[kDefaultValueIdx + 3] = (byte) (iValue & 0xff);
    }

    public String GetDescription() {
        String description = null;
        // Text length is the parameter length minus the 20 fixed bytes: a length of 28 yields the
        // 8 bytes at offsets 67 to 74, and 20 or less returns null.
        int descrLength = GetParamLength() - kMinParamDataSize;
        if (descrLength > 0) {
            char[] descr = new char[descrLength];
            for (int i=0; i<descrLength; i++) {
                descr[i] = (char) mMsgBuffer[kDescriptionIdx + i];
            }
            description = new String(descr);
        }
        return description;
    }
    public void SetDescription(String iDescr) {
        // Each character is stored as its low byte and the parameter length is not changed here,
        // so GetDescription returns only as many characters as that length covers.
        for (int i=0; i<iDescr.length(); i++) {
            mMsgBuffer[kDescriptionIdx + i] = (byte) iDescr.charAt(i);
        }
    }

    public void SetToDefaults() {
        // The PID, command class and description bytes keep their current values.
        SetPDLSize((byte)0);
        SetDataType((byte)0);
        SetUnit((byte)0);
        SetPrefix((byte)0);
        SetMinValue(0);
        SetMaxValue(0);
        SetDefaultValue(0);
    }
}
