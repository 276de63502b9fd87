/*
 * Holds one RDM parameter's description (PID, sizes, data type, command class, unit, prefix,
 * limits, text) and a retrieval status, copied out of an RdmParameterMessage or created empty for
 * a PID. The manufacturer ID, taken from the message's source UID, lets ArePIDsEqual tell apart
 * equal PIDs from different makers, while AreParamsEqual compares PIDs alone. compareTo puts PIDs
 * outside 0x8000–0xFFDF before those inside it, then orders by description text.
 */
import java.io.Serializable;

public class RdmParameter implements Serializable, Comparable<RdmParameter> {

    // =========================================================
    //  CONSTANTS

    private static final long serialVersionUID = 7847498240339985443L;

    public static final byte kCCGet = 0x01;
    public static final byte kCCSet = 0x02;
    public static final byte kCCGetSet = 0x03;

    /**
     * Marks an entry with no real command class; GetClassDescription shows it as a dashed line,
     * and only the no-argument constructor sets it.
     */
    private static final byte kCCBlank = 0x42;

    public static final byte kUnitsNone = 0x00;
    public static final byte kPrefixNone = 0x00;


    // =========================================================
    // Member variables
    private int mPID;
    private byte mPDLSize;
    private byte mDataType;
    private byte mCommandClass;
    private byte mUnit;
    private byte mPrefix;
    private long mMinValue;
    private long mMaxValue;
    private long mDefaultValue;
    private String mDescription;
    private int mManufacturerId;

    // Status related info
    public static final byte kParamStatusUnattempted = 0;
    public static final byte kParamStatusSuccess = 1;
    public static final byte kParamStatusFailed = 2;
    public static final byte kParamStatusPIDUnknown = 3;
    public static final byte kParamStatusPIDNotFound = 50;
    /**
     * Starts as kParamStatusUnattempted; only the two-argument constructor and SetRetrievalStatus
     * change it.
     */
    private byte mRetrievalStatus = 0;


    // =========================================================
    // Methods

    // -------------------------------
    //  Constructors
    public RdmParameter() {
        // Builds a PID-0 entry with the blank command class and a fixed dashed label instead of
        // data read from a message.
        mPID = 0;
        mPDLSize = 0;
        mDataType = 0;
        mCommandClass = kCCBlank;
        mUnit = 0;
        mPrefix = 0;
        mMinValue = 0L;
        mMaxValue = 0L;
        mDefaultValue = 0L;
        mDescription = new String("------------ Manufacturer-Specific ");
        mManufacturerId = 0;
    }
    public RdmParameter(int iPID) {
        mPID = iPID;
        mPDLSize = 0;
        mDataType = 0;
        mCommandClass = 0;
        mUnit = 0;
        mPrefix = 0;
        mMinValue = 0L;
        mMaxValue = 0L;
        mDefaultValue = 0L;
        // The description is empty rather than null, so compareTo sorts this entry by text (empty
        // sorts before any other text), not by PID.
        mDescription = new String();
        mManufacturerId = 0;
    }
    public RdmParameter(RdmParameterMessage iMsg) {
        mPID = iMsg.GetRequestedPID();
        mPDLSize = iMsg.GetPDLSize();
        mDataType = iMsg.GetDataType();
        mCommandClass = iMsg.GetCommandClass();
        mUnit = iMsg.GetUnit();
        mPrefix = iMsg.GetPrefix();
        mMinValue = iMsg.GetMinValue();
        mMaxValue = iMsg.GetMaxValue();
        mDefaultValue = iMsg.GetDefaultValue();
        // A message without description text yields null
        mDescription = (iMsg.GetDescription() != null) ? new String(iMsg.GetDescription()) : new String();

        // Manufacturer ID
        byte[] uid = new byte[6];
        uid = iMsg.GetSourceUid();
        // The manufacturer ID is the first two UID bytes, big-endian: bytes 0x12 0x34 give 0x1234
        // (4660). Masking with 0xff keeps bytes of 0x80 and above from sign-extending.
        mManufacturerId = (uid[0] & 0xff) << 8;
        mManufacturerId += (uid[1] & 0xff);
    }

    /**
     * Every other field keeps its Java default, so the description is null and compareTo orders
     * this entry by PID; the command class is 0, which GetClassDescription reports as the unknown
     * string.
     */
    public RdmParameter(int iPID, byte iRetrievalStatus) {
        mPID = iPID;
        mRetrievalStatus = iRetrievalStatus;
    }

    // -------------------------------
    //  Simple Accessors

    public int GetPID() {
        return mPID;
    }
    public byte GetPDLSize() {
        return mPDLSize;
    }
    public byte GetDataType() {
        return mDataType;
    }
    public byte GetUnit() {
        return mUnit;
    }
    public byte GetPrefix() {
        return mPrefix;
    }
    public int GetManufacturerId() {
        return mManufacturerId;
    }
    public byte GetCommandClass() {
        return mCommandClass;
    }
    public String GetClassDescription() {
        // Any value other than the four listed, such as the 0 set by the PID constructors, keeps
        // the unknown string from S400_Tools.
        String retStr = S400_Tools.kUnknownString;
        switch(mCommandClass) {
            case kCCGet: retStr = "Get only"; break;
            case kCCSet: retStr = "Set only"; break;
            case kCCGetSet: retStr = "Get & Set"; break;
            case kCCBlank: retStr = "-------------"; break;
        }
        return retStr;
    }
    public long GetMinValue() {
        return mMinValue;
    }
    public long GetMaxValue() {
        return mMaxValue;
    }
    public long GetDefaultValue() {
        return mDefaultValue;
    }
    public String GetDescription() {
        return mDescription;
    }
    public byte GetRetrievalStatus() {
        return mRetrievalStatus;
    }

    // Mutators
    public void SetRetrievalStatus(byte iStatus) {
        mRetrievalStatus = iStatus;
    }

    // -------------------------------
    //  Utility Methods

    //  IsManufacturerSpecific - returns true if current param is
    //      manufacturer-specific, and false otherwise.
    public boolean IsManufacturerSpecific() {
        // The range is inclusive: 0x8000 and 0xFFDF qualify, 0x7FFF and 0xFFE0 do not.
        if (mPID >= 0x8000 && mPID <= 0xffdf){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Matches on PID alone, so two makers' parameters with the same PID count as equal here;
     * ArePIDsEqual also checks the manufacturer.
     */
    public boolean AreParamsEqual(RdmParameter iParam) {
        if (iParam.GetPID() == mPID) {
            return true;
        } else {
            return false;
        }
    }

    // ArePIDsEqual
    //  - true if both the manufacturer id and the PID match
    public boolean ArePIDsEqual(RdmParameter iParam) {
        if (iParam.GetManufacturerId() == mManufacturerId &&
            iParam.GetPID() == GetPID()) {
            return true;
        } else {
            return false;
        }
    }

    // -------------------------------
    // Overrides
    //    (for Comparable<> interface)
    @Override
    public int compareTo(RdmParameter iParam) {
        // A negative result puts this object first.
        if (iParam.IsManufacturerSpecific() && !this.IsManufacturerSpecific()) {
            return -1;
        } else if (!iParam.IsManufacturerSpecific() && this.IsManufacturerSpecific()) {
            return 1;
        } else {
            if (this.mDescription != null) {
                // Case insenstive Alpha Sort
                if (iParam.GetDescription().compareToIgnoreCase(this.mDescription) < 0) {
                    return 1;
                } else if (iParam.GetDescription().compareToIgnoreCase(this.mDescription) > 0) {
                    return -1;
                } else {
                    return 0;
                }
            } else {
                // No description, sort by PID
                if (iParam.GetPID() > this.mPID) {
                    return 1;
                } else if (this.mPID > iParam.GetPID()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        }
    }
}
