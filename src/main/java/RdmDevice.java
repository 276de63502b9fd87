/*
 * Models one device found on a node port: its six-byte UID, the port (universe), the data taken
 * from mandatory responses, and trackers for status messages, self-tests, slots and sensors. Each
 * setter for a retrieved parameter also records that PID's retrieval outcome in
 * mParamStateTracker. DeviceNeedsParam and IsPIDUnknown read that tracker back to decide what is
 * still worth asking the device for. InvalidateParameter clears a value and marks its PID failed
 * so that it can be fetched again. Devices are ordered and compared by UID alone, and the Display
 * methods hand a Swing list model to the matching tracker to fill.
 */
import java.io.Serializable;

import javax.swing.DefaultListModel;

/**
 * Serializable so that whole devices, trackers included, can be stored, and Comparable so that
 * device lists can be sorted by UID.
 */
public class RdmDevice implements Serializable, Comparable<RdmDevice>
{
	static final long serialVersionUID = 40963L;

	// Declaring device types
	private static final int kPC_NotDeclared = 0;
	private static final int kPC_Fixture = 1;
	private static final int kPC_Accessory = 2;
	private static final int kPC_Projector = 3;
	private static final int kPC_Atmospheric = 4;
	private static final int kPC_Dimmer = 5;
	private static final int kPC_Power = 6;
	private static final int kPC_Scenic = 7;
	private static final int kPC_Data = 8;
	private static final int kPC_AV = 9;
	private static final int kPC_Monitor = 10;
	/**
	 * The codes jump from 10 to 112, 113 and 127. All of them fit in a signed byte, so the switch
	 * on type[0] in GetDeviceType can match them directly.
	 */
	private static final int kPC_Control = 112;
	private static final int kPC_Test = 113;
	private static final int kPC_Other = 127;

	protected static final byte kStateNotIdentifying = 0;  // a declaration of the device's identifying state
	protected static final byte kStateIdentifying = 1;
	protected static final byte kStateUnknown = 2;
	/**
	 * Both mIdentifyState and mAtFactoryDefaults use these states, and both start at kStateUnknown
	 * until a response sets them.
	 */
	protected static final byte kStateError = 3;

	public static final byte kMaxNackCount = 8;
	
	// Info known about every RDM device
	private byte mUniverse;		// a declaration of the port on the node to which the device is attached
	/**
	 * Always six bytes; the constructor and SetUidAndUniverse copy into this array rather than
	 * replacing it, so the array object stays the same for the life of the device.
	 */
	private byte[] mUid = new byte[6];
	/**
	 * Only stored and returned here; nothing in this class updates it from messages.
	 */
	private byte mMessageCount;
	/**
	 * Holds the text from the most recent GetDeviceType call; it reads "None" until that method
	 * runs.
	 */
	private String mDeviceTypeDescr;
	
	// Info known about all RDM devices, gathered from mandatory messages

	protected int mManufacturerId;	// taken from the first two bytes of the UID
	protected String mManufacturer;	// The manufacturer friendly name
	protected RdmDeviceInfo mDeviceInfo;
	protected String mSWVersionLabel;
	private byte mIdentifyState;	// state of the device's identifying message		
	private byte mAtFactoryDefaults;
	protected String mDeviceModelDescr;

	// Info known about RDM devices, gathered from mandatory messages - collections of data

	private RdmStatusTracker mStatusTracker;
	private RdmSelfTestTracker mSelfTestTracker; 
	private RdmSlotTracker mSlotTracker;
	private RdmSensorTracker mSensorTracker;
	
	// Track which parameters the device requires updating of

	private RdmParamStateTracker mParamStateTracker;
	
	public RdmDevice(byte iUniverse, byte[] iUid)
	{

		// The caller's array must hold at least six bytes, or the copy loop throws
		// ArrayIndexOutOfBoundsException.
		int i = 0;

		for(i = 0; i < 6; i++)
			mUid[i] = iUid[i];

		// The manufacturer ID is the first two UID bytes read big-endian; the & 0xFF masks stop
		// sign extension. For example, bytes 0x80 and 0x01 give 0x8001 rather than a negative
		// value.
		mManufacturerId = ((iUid[0] & 0x000000FF) << 8);
		mManufacturerId |= (iUid[1] & 0x000000FF);

		// other vars
		mUniverse = iUniverse;	// universe is a port on the node.
		mMessageCount = 0;
		mDeviceTypeDescr = new String("None");

		// info from mandatory responses
		mDeviceInfo = new RdmDeviceInfo();
		mManufacturer = new String(S400_Tools.kUnknownString);
		mSWVersionLabel = new String(S400_Tools.kUnknownString);
		mIdentifyState = kStateUnknown;  
		mAtFactoryDefaults = kStateUnknown;
		mDeviceModelDescr = new String(S400_Tools.kUnknownString);

		// info from non-mandatory responses - these trackers begin as empty.
		mStatusTracker = new RdmStatusTracker();
		mSelfTestTracker = new RdmSelfTestTracker();
		mSensorTracker = new RdmSensorTracker();
		mSlotTracker = new RdmSlotTracker();

		// keeps track of the active and supported states of each param.
		mParamStateTracker = new RdmParamStateTracker();
	}

	/**
	 * Returns the internal array itself, so a caller that writes into it changes this device's UID
	 * and its ordering.
	 */
	public byte[] GetUid()
	{
		return mUid;
	}

	public byte GetUniverse()
	{
		return mUniverse;
	}

	public void SetUniverse(byte iUniverse)
	{
		mUniverse = iUniverse;
	}

	// the first six bytes hold the UID, the seventh holds the universe.
	public void SetUidAndUniverse(byte[] iUid)
	{
		for (int i = 0; i < 6; i++)
			mUid[i] = iUid[i];

		mUniverse = iUid[6];
	}

	public String GetDeviceType()
	{
		// The two-byte array created here is replaced at once by the array that mDeviceInfo
		// returns; type[0] is the category, type[1] the subtype.
		byte[] type = new byte[2];

		type = mDeviceInfo.GetDeviceType();	// Returns the short coded as two bytes in an array for simplicity

		// The category byte is tested as unsigned before the switch, because the switch compares
		// signed bytes. For example, category 0x85 is -123 as a byte but 133 here, so it returns
		// "Manufacturer specific".
		if (((type[0] & 0xFF) >= 0x80) && ((type[0] & 0xFF) <= 0xDF))
		{
			mDeviceTypeDescr = "Manufacturer specific";
			return mDeviceTypeDescr;
		}

		// Each case sets the category name, then appends a subtype suffix where type[1] matches.
		// For example, {0x05, 0x02} gives "Dimmer: AC fluorescent", while {0x05, 0x0A} gives plain
		// "Dimmer".
		switch (type[0])
		{
		case kPC_NotDeclared:
			mDeviceTypeDescr = "Undeclared";
			break;
		case kPC_Fixture:
			mDeviceTypeDescr = "Fixture";
			if (type[1] == 0x01)
				mDeviceTypeDescr = mDeviceTypeDescr.concat(": fixed");
			else if (type[1] == 0x02)
				mDeviceTypeDescr = mDeviceTypeDescr.concat(": moving yoke");
			else if (type[1] == 0x03)
				mDeviceTypeDescr = mDeviceTypeDescr.concat(": moving mirror");
			else if (type[1] == 0xFF)
				mDeviceTypeDescr = mDeviceTypeDescr.concat(": other");
			break;
		case kPC_Accessory:
			mDeviceTypeDescr = "Accessory";
			if (type[1] == 0x01)
				mDeviceTypeDescr = mDeviceTypeDescr.concat(": color");
			else if (type[1] == 0x02)
				mDeviceTypeDescr = mDeviceTypeDescr.concat(": yoke");
			else if (type[1] == 0x03)
				mDeviceTypeDescr = mDeviceTypeDescr.concat(": mirror");
			else if (type[1] == 0x04)
				mDeviceTypeDescr = mDeviceTypeDescr.concat(": effect");
			else if (type[1] == 0x05)
				mDeviceTypeDescr = mDeviceTypeDescr.concat(": beam");
			else if (type[1] == 0xFF)
				mDeviceTypeDescr = mDeviceTypeDescr.concat(": other");
			break;
		case kPC_Projector:
			mDeviceTypeDescr = "Projector";
			if (type[1] == 0x01)
				mDeviceTypeDescr = mDeviceTypeDescr.concat(": fixed");
			else if (type[1] == 0x02)
				mDeviceTypeDescr = mDeviceTypeDescr.concat(": moving yoke");
			else if (type[1] == 0x03)
				mDeviceTypeDescr = mDeviceTypeDescr.concat(": moving mirror");
			else if (type[1] == 0xFF)
				mDeviceTypeDescr = mDeviceTypeDescr.concat(": other");
			break;
		case kPC_Atmospheric:
			mDeviceTypeDescr = "Atmospheric";
			if (type[1] == 0x01)
				mDeviceTypeDescr = mDeviceTypeDescr.concat(": effect");
			else if (type[1] == 0x02)
				mDeviceTypeDescr = mDeviceTypeDescr.concat(": pyro");
			else if (type[1] == 0xFF)
				mDeviceTypeDescr = mDeviceTypeDescr.concat(": other");
			break;
		case kPC_Dimmer:
			mDeviceTypeDescr = "Dimmer";
			if (type[1] == 0x01)
				mDeviceTypeDescr = mDeviceTypeDescr.concat(": AC incandescent");
			else if (type[1] == 0x02)
				mDeviceTypeDescr = mDeviceTypeDescr.concat(": AC fluorescent");
			else if (type[1] == 0x03)
				mDeviceTypeDescr = mDeviceTypeDescr.concat(": AC cold cathode");
			else if (type[1] == 0x04)
				mDeviceTypeDescr = mDeviceTypeDescr.concat(": AC nondim");
			else if (type[1] == 0x05)
				mDeviceTypeDescr = mDeviceTypeDescr.concat(": AC ELV");
			else if (type[1] == 0x06)
				mDeviceTypeDescr = mDeviceTypeDescr.concat(": AC other");
			else if (type[1] == 0x07)
				mDeviceTypeDescr = mDeviceTypeDescr.concat(": DC level");
			else if (type[1] == 0x08)
				mDeviceTypeDescr = mDeviceTypeDescr.concat(": DC PWM");
			else if (type[1] == 0x09)
				mDeviceTypeDescr = mDeviceTypeDescr.concat(": CS LED");
			else if (type[1] == 0xFF)
				mDeviceTypeDescr = mDeviceTypeDescr.concat(": other");
			break;
		case kPC_Power:
			mDeviceTypeDescr = "Power";
			if (type[1] == 0x01)
				mDeviceTypeDescr = mDeviceTypeDescr.concat(": control");
			else if (type[1] == 0x02)
				mDeviceTypeDescr = mDeviceTypeDescr.concat(": source");
			else if (type[1] == 0xFF)
				mDeviceTypeDescr = mDeviceTypeDescr.concat(": other");
			break;
		case kPC_Scenic:
			mDeviceTypeDescr = "Scenic";
			if (type[1] == 0x01)
				mDeviceTypeDescr = mDeviceTypeDescr.concat(": drive");
			else if (type[1] == 0xFF)
				mDeviceTypeDescr = mDeviceTypeDescr.concat(": other");
			break;
		case kPC_Data:
			mDeviceTypeDescr = "Data";
			if (type[1] == 0x01)
				mDeviceTypeDescr = mDeviceTypeDescr.concat(": distribution");
			else if (type[1] == 0x02)
				mDeviceTypeDescr = mDeviceTypeDescr.concat(": conversion");
			else if (type[1] == 0xFF)
				mDeviceTypeDescr = mDeviceTypeDescr.concat(": other");
			break;
		case kPC_AV:
			mDeviceTypeDescr = "AV";
			if (type[1] == 0x01)
				mDeviceTypeDescr = mDeviceTypeDescr.concat(": audio");
			else if (type[1] == 0x02)
				mDeviceTypeDescr = mDeviceTypeDescr.concat(": video");
			else if (type[1] == 0xFF)
				mDeviceTypeDescr = mDeviceTypeDescr.concat(": other");
			break;
		case kPC_Monitor:
			mDeviceTypeDescr = "Monitor";
			if (type[1] == 0x01)
				mDeviceTypeDescr = mDeviceTypeDescr.concat(": AC line power");
			else if (type[1] == 0x02)
				mDeviceTypeDescr = mDeviceTypeDescr.concat(": DC power");
			else if (type[1] == 0x03)
				mDeviceTypeDescr = mDeviceTypeDescr.concat(": environmental");
			else if (type[1] == 0xFF)
				mDeviceTypeDescr = mDeviceTypeDescr.concat(": other");
			break;
		case kPC_Control:
			mDeviceTypeDescr = "Control";
			if (type[1] == 0x01)
				mDeviceTypeDescr = mDeviceTypeDescr.concat(": controller");
			else if (type[1] == 0x02)
				mDeviceTypeDescr = mDeviceTypeDescr.concat(": backup device");
			else if (type[1] == 0xFF)
				mDeviceTypeDescr = mDeviceTypeDescr.concat(": other");
			break;
		case kPC_Test:
			mDeviceTypeDescr = "Test";
			if (type[1] == 0x01)
				mDeviceTypeDescr = mDeviceTypeDescr.concat(": equipment");
			else if (type[1] == 0xFF)
				mDeviceTypeDescr = mDeviceTypeDescr.concat(": other");
			break;
		case kPC_Other:
			mDeviceTypeDescr = "Other";
			break;
		// Unlisted categories land here, such as 11, and also 0xE0 through 0xFF, which are
		// negative as bytes and so match no case.
		default:
			mDeviceTypeDescr = "None";
			break;
		}

		return mDeviceTypeDescr;
	}

	public short GetDmxAddress()
	{
		return mDeviceInfo.GetDmxStartAddress();
	}

	public void SetDmxAddress(short iAddress)
	{
		mDeviceInfo.SetDmxStartAddress(iAddress);
	}

	public byte GetMessageCount()
	{
		return mMessageCount;
	}

	public void SetMessageCount(byte iCount)
	{
		mMessageCount = iCount;
	}

	/**
	 * The null check guards the status tracker, which the constructor always creates but which
	 * could be null after deserialization.
	 */
	public boolean HasError()
	{
		if(mStatusTracker != null)
			if(mStatusTracker.HasError())
				return true;

		return false;
	}

	public int GetManufacturerId()
	{
		return mManufacturerId;
	}

	public String GetManufacturer()
	{
		return mManufacturer;
	}

	/**
	 * trim() throws NullPointerException on a null label. The PID is recorded as a success even
	 * when the label is the unknown placeholder, as it is when InvalidateParameter calls this.
	 */
	public void SetManufacturer(String iManuf)
	{
		mManufacturer = iManuf;
		mManufacturer = mManufacturer.trim();

		mParamStateTracker.AddPID(RDMMsgThread.kPIDManufacturerLabel, RdmParameter.kParamStatusSuccess);
	}

	public RdmDeviceInfo GetDeviceInfo()
	{
		return mDeviceInfo;
	}

	/**
	 * The personality maximum is taken from the new personality count only after Copy, so it
	 * matches the latest message. DeviceNeedsParam later compares it with the number of
	 * personalities added.
	 */
	public void SetDeviceInfo(ArtnetMessage iMsg)
	{
		mDeviceInfo.Copy(iMsg);

		mParamStateTracker.AddPID(RDMMsgThread.kPIDDeviceInfo, RdmParameter.kParamStatusSuccess);

		mDeviceInfo.SetMaxNumPersonalities(mDeviceInfo.GetDmxPersonalityCount());
	}

	public short GetRdmProtocolVersion()
	{
		return mDeviceInfo.GetProtocolVersion(); 
	}

	public String GetSWVersionLabel()
	{
		return mSWVersionLabel;
	}

	public void SetSWVersionLabel(String iVerLabel)
	{
		mSWVersionLabel = iVerLabel;
		mSWVersionLabel = mSWVersionLabel.trim();

		mParamStateTracker.AddPID(RDMMsgThread.kPIDSoftwareVersionLabel, RdmParameter.kParamStatusSuccess);
	}

	public String GetPersonalityDescription(byte iPersNum)
	{
		return mDeviceInfo.GetDmxPersonalityDescr(iPersNum);
	}

	public byte GetIdentifyState()
	{
		return mIdentifyState;
	}

	protected boolean IsIdentifying()
	{
		if(mIdentifyState == kStateIdentifying)
			return true;

		return false;
	}

	/**
	 * kStateUnknown marks the identify PID failed, and any other state marks it successful; the
	 * state itself is stored after the tracker is updated.
	 */
	protected void SetIdentifyState(byte iState)
	{
		if(iState == RdmDevice.kStateUnknown)
			mParamStateTracker.AddPID(RDMMsgThread.kPIDIdentifyDevice, RdmParameter.kParamStatusFailed);
		else
			mParamStateTracker.AddPID(RDMMsgThread.kPIDIdentifyDevice, RdmParameter.kParamStatusSuccess);

		mIdentifyState = iState;
	}

	public byte GetFactoryDefaults()
	{
		return mAtFactoryDefaults;
	}

	/**
	 * Unlike the string setters, this stores the value as given and records success whatever the
	 * value is.
	 */
	public void SetFactoryDefaults(byte iValue)
	{
		mAtFactoryDefaults = iValue;

		mParamStateTracker.AddPID(RDMMsgThread.kPIDFactoryDefaults, RdmParameter.kParamStatusSuccess);
	}

	public String GetDeviceModelDescr()
	{
		return mDeviceModelDescr;
	}

	public void SetDeviceModelDescr(String iDescr)
	{
		mDeviceModelDescr = iDescr;
		mDeviceModelDescr = mDeviceModelDescr.trim();

		mParamStateTracker.AddPID(RDMMsgThread.kPIDDeviceModelDescription, RdmParameter.kParamStatusSuccess);
	}

	/**
	 * The two overloads differ only in argument order: this one takes a retrieval status directly,
	 * and the other takes a NACK reason and maps it to a status.
	 */
	public void SetParamRetrievalStatus(int iPID, byte iRetrievalStatus)
	{
		mParamStateTracker.AddPID(iPID, iRetrievalStatus);
	}

	public void SetParamRetrievalStatus(short iNackReason, int iPID)
	{
		// An unknown-PID NACK marks the PID as unknown, and on the supported-parameters PID it
		// also marks eight dependent PIDs unknown. Any other NACK reason marks only the given PID
		// as failed.
		if(iNackReason == ArtnetRdmMessage.kNackReasonUnknownPID)
		{
			SetParamRetrievalStatus(iPID, RdmParameter.kParamStatusPIDUnknown);

			// no NACK on PID 80: mark the related parameters as well
			if (iPID == RDMMsgThread.kPIDSupportedParameters && iNackReason == ArtnetRdmMessage.kNackReasonUnknownPID)
			{
				SetParamRetrievalStatus(RDMMsgThread.kPIDSoftwareVersionLabel, RdmParameter.kParamStatusPIDUnknown);
				SetParamRetrievalStatus(RDMMsgThread.kPIDDeviceModelDescription, RdmParameter.kParamStatusPIDUnknown);
				SetParamRetrievalStatus(RDMMsgThread.kPIDManufacturerLabel, RdmParameter.kParamStatusPIDUnknown);
				SetParamRetrievalStatus(RDMMsgThread.kPIDDmxPersonalityDescription, RdmParameter.kParamStatusPIDUnknown);
				SetParamRetrievalStatus(RDMMsgThread.kPIDStatusMsgs, RdmParameter.kParamStatusPIDUnknown);
				SetParamRetrievalStatus(RDMMsgThread.kPIDQueuedMsg, RdmParameter.kParamStatusPIDUnknown);
				SetParamRetrievalStatus(RDMMsgThread.kPIDSensorValue, RdmParameter.kParamStatusPIDUnknown);
				SetParamRetrievalStatus(RDMMsgThread.kPIDSensorDefinition, RdmParameter.kParamStatusPIDUnknown);
			}
		}
		else
			SetParamRetrievalStatus(iPID, RdmParameter.kParamStatusFailed);
	}



	public boolean IsPIDUnknown(int iPID)
	{
		// True only for kParamStatusPIDUnknown; a failed or unattempted PID returns false.
		if(GetPIDStatus(iPID) == RdmParameter.kParamStatusPIDUnknown)
			return true;

		return false;
	}

	/**
	 * These methods pass straight through to the trackers, which own the collected packets and
	 * their list display.
	 */
	public void AddStatusPackets(RdmStatusMessage iMsg)
	{
		mStatusTracker.AddStatusPackets(iMsg);
	}

	public void DisplayStatusList(DefaultListModel iListModel)
	{
		mStatusTracker.DisplayList(iListModel);
	}

	public void DisplayStatusList(DefaultListModel iListModel, boolean iClearPreviousList)
	{
		mStatusTracker.DisplayList(iListModel, iClearPreviousList);
	}

	public void ClearStatusMessages()
	{
		mStatusTracker.ResetStatusMessageTracker();
	}

	public int GetNumStatusMsgs()
	{
		return mStatusTracker.GetPacketCount();
	}

	public String GetLastStatusDescr()
	{
		return mStatusTracker.GetLastMessageDescr();
	}

	/**
	 * The lookup and both SetStatusIdDescription overloads let a caller fill in descriptions for
	 * status IDs after the packets have arrived.
	 */
	public RdmStatusPacket GetStatusPacketNoDescr(int iMsgId)
	{
		return mStatusTracker.GetPacketNoDescr(iMsgId);
	}

	public void SetStatusIdDescription(int iMsgId, String iLabel)
	{
		mStatusTracker.SetDescription(iMsgId, iLabel);
	}

	public void SetStatusIdDescription(RdmStatusPacket iPacket, String iLabel)
	{
		mStatusTracker.SetDescription(iPacket, iLabel);
	}
	
	public void AddSelfTests(ArtnetRdmMessage iMsg)
	{
		mSelfTestTracker.AddSelfTest(iMsg);
	}

	public void DisplaySelfTestList(DefaultListModel iListModel)
	{
		mSelfTestTracker.DisplayList(iListModel);
	}

	public void AddSlotDescr(ArtnetRdmMessage iMsg)
	{
		mSlotTracker.AddSlot(iMsg);
	}

	public void DisplaySlotDescrList(DefaultListModel iListModel)
	{
		mSlotTracker.DisplayList(iListModel);
	}

	public void AddSensor(ArtnetRdmMessage iMsg)
	{
		mSensorTracker.AddSensor(iMsg);
	}

	public void DisplaySensorList(DefaultListModel iListModel)
	{
		mSensorTracker.DisplayList(iListModel);
	}

	// resets a parameter's value and marks it so that it can be forced to resample.
	public void InvalidateParameter(int iPID)
	{
		// Zeroes the device info fields, but sets the DMX footprint to kDeviceInfoNotReceived so
		// that a cleared record can be told apart from a real zero footprint.
		if (iPID == RDMMsgThread.kPIDDeviceInfo)
		{
			// should erase the whole device info
			mDeviceInfo.SetProtocolVersion((short) 0);
			mDeviceInfo.SetModelID((short) 0);
			mDeviceInfo.SetDeviceType((short) 0);
			mDeviceInfo.SetSWVersion(0L);
			mDeviceInfo.SetDmxFootprint((short) RdmDeviceInfo.kDeviceInfoNotReceived);
			mDeviceInfo.SetDmxPersonality((short) 0);
			mDeviceInfo.SetDmxStartAddress((short) 0);
			mDeviceInfo.SetSubDeviceCount((short) 0);
			mDeviceInfo.SetSensorCount((byte)0);
		}

		else if (iPID == RDMMsgThread.kPIDManufacturerLabel)
			SetManufacturer(S400_Tools.kUnknownString);

		else if (iPID == RDMMsgThread.kPIDSoftwareVersionLabel)
			SetSWVersionLabel(S400_Tools.kUnknownString);

		else if (iPID == RDMMsgThread.kPIDDeviceModelDescription)
			SetDeviceModelDescr(S400_Tools.kUnknownString);

		else if (iPID == RDMMsgThread.kPIDIdentifyDevice)
			SetIdentifyState(kStateUnknown);

		else if (iPID == RDMMsgThread.kPIDFactoryDefaults)
			SetFactoryDefaults(kStateUnknown);

		// This runs for every PID, including ones with no value branch above, so any PID can be
		// marked failed and fetched again.
		mParamStateTracker.AddPID(iPID, RdmParameter.kParamStatusFailed);
	}

	// provides device param state info to other classes
	public byte GetPIDStatus(int iPID)
	{
		return mParamStateTracker.GetRetrievalStatus(iPID);
	}

	// determines whether this device still needs the given param gathered.
	public boolean DeviceNeedsParam(int iPID)
	{
		// A PID is still needed when it is unattempted or marked PIDNotFound. Personality
		// descriptions are also limited by count: with a maximum of 3, two added returns true and
		// three added returns false.
		if ((GetPIDStatus(iPID) == RdmParameter.kParamStatusUnattempted)	|| (GetPIDStatus(iPID) == RdmParameter.kParamStatusPIDNotFound))	
		{
			if (iPID == RDMMsgThread.kPIDDmxPersonalityDescription)
			{
				if (mDeviceInfo.GetNumPersonalitiesAdded() < mDeviceInfo.GetMaxNumPersonalities())
					return true;

				return false;
			}

			return true;
		}

		return false;
	}

	/**
	 * Two devices are equal when all six UID bytes match; the universe and every other field are
	 * ignored.
	 */
	public boolean equals(RdmDevice o)
	{
		if(o == null)
			return false;

		return AreUidsEqual(o.GetUid(),mUid);
	}

	@Override
	public int compareTo(RdmDevice o) 
	{
		// The new array is discarded when oUid is reassigned to the other device's own UID array.
		byte[] oUid = new byte[6];
		oUid = o.GetUid();

		if(AreUidsEqual(mUid, oUid))
			return 0;

		// The first differing byte, from index 0, decides the order, with bytes compared as Java
		// signed values. The final return 0 is reached only if the loop finds no difference, which
		// the equality check above already covers.
		for(int i = 0; i < 6; i++)
		{
			if(mUid[i] > oUid[i])
				return 1;

			if(mUid[i] < oUid[i])
				return -1;
		}

		return 0;
	}

	private boolean AreUidsEqual(byte[] iUid1, byte[]iUid2)
	{
		// The loop checks all six bytes with no early exit, and both arrays must have at least six
		// elements.
		boolean uidsEqual = true;

		for(int i = 0; i < 6; i++)
			if(iUid1[i] != iUid2[i])
				uidsEqual = false;

		return uidsEqual;
	}

	// status messages
	public boolean HasManufSpecificStatus()
	{
		if(mStatusTracker.HasManufSpecificStatus())
			return true;

		return false;
	}
	
	public int GetNumManufSpecificIdsNeeded()
	{
		return mStatusTracker.GetNumManufSpecificIdsNeeded();
	}
	
	public byte[] GetManufSpecificStatusIds()
	{
		return mStatusTracker.GetManufSpecificIds();
	}
}
