import java.util.TreeSet;

/**
 * Tracks discovered RDM devices in a TreeSet ordered by RdmDevice's own ordering, plus a count of
 * devices per universe indexed by the universe byte masked to 0..255.
 */
public class RdmDeviceTracker
{
	private TreeSet<RdmDevice> mDeviceList;
	RdmDevice				   mSelectedDevice;
	int [] 					   mDeviceCountPerUniv;
	public static final int    kNoChange = 0;
	public static final int    kNewEntry = 1;
	public static final int    kRevisedEntry =2;
	private int				   mStatusMsgDevice;

	private RdmDevice mLastRoundRobinDevice;
	private int mNumDevicesIdentifying = 0;

	//=================================================================
	public	RdmDeviceTracker() { 
		mDeviceList = new TreeSet<RdmDevice>();
		mSelectedDevice = null;
		mLastRoundRobinDevice = null;
		mStatusMsgDevice = 0;		
		mDeviceCountPerUniv = new int[RDMMsgThread.kMaxNumArtnetUniverses];

	}
	
	//=================================================================
	public void ResetTracker()
	{
		// One flag per universe so each universe's device count is reported as zero only once,
		// however many devices it holds.
		boolean [] univCleared = new boolean[RDMMsgThread.kMaxNumArtnetUniverses];
		for (RdmDevice thisDev : mDeviceList) {
			if (thisDev == null) continue;
			if (univCleared[thisDev.GetUniverse() & 0xFF]) continue;
						
			univCleared[thisDev.GetUniverse() & 0xFF] = true;
			
			S400_Tools.SetRdmDeviceCount(thisDev.GetUniverse(), 0, false);
		}
		
		// The list is cleared only after the loop above, because that loop needs the devices to
		// know which universes to zero.
		mDeviceList.clear();
		System.out.println("remove RDM devices");
		mSelectedDevice = null;
		
		for (int ix=0; ix < RDMMsgThread.kMaxNumArtnetUniverses; ix++) {
			mDeviceCountPerUniv[ix] = 0;
		}
	}
	
	//=================================================================
	protected TreeSet<RdmDevice> GetDeviceArray()
	{
		return mDeviceList;
	}
	
	//=================================================================
	protected int AddRdmDevice(byte iUniverse, byte[] iUid)
	{
		// The lookup is a linear scan by UID, not by the set's ordering, so a device that moved
		// universe is still found.
		RdmDevice dev = FindDeviceByUid(iUid);
		int result = kNoChange;
		
		if (dev == null) {
			RdmDevice newDev = new RdmDevice(iUniverse, iUid);
			mDeviceList.add(newDev);
			
			// Masking maps the signed byte to 0..255, so universe 0x80 counts at index 128 rather
			// than a negative index.
			mDeviceCountPerUniv[iUniverse & 0xFF]++;
			
			System.out.println("add device "+newDev+" ("+
					iUid[0]+
					iUid[1]+
					iUid[2]+
					iUid[3]+
					iUid[4]+
					iUid[5]+")");
			
			result = kNewEntry;
		} else {
			// A known UID seen on another universe moves one count from the old universe to the
			// new one; the old count never drops below zero.
			if (iUniverse != dev.GetUniverse()) {
				if (mDeviceCountPerUniv[dev.GetUniverse() & 0xFF] > 0) {
					mDeviceCountPerUniv[dev.GetUniverse() & 0xFF]--;
				}
				
				mDeviceCountPerUniv[iUniverse & 0xFF]++;
				
				dev.SetUniverse(iUniverse);
				result = kRevisedEntry;
			}
		}
		
		return result;
	}
	
	//=================================================================
	public int GetNumRDMDevices()
	{
		return (mDeviceList.size());
	}
	
	//=================================================================
	public int GetNumActiveRDMDevices()
	{
		int numActiveDevices = 0;
		
		for (int i=0; i < RDMMsgThread.kMaxNumArtnetUniverses; i++) {
			if (mDeviceCountPerUniv[i] > 0) {
				if (S400_Tools.IsRdmActive(i)) {
					numActiveDevices += mDeviceCountPerUniv[i];
				}
			}
		}
		
		return numActiveDevices;
	}
	
	/**
	 * The index is the position in sorted order; out-of-range indices and an empty list give null.
	 */
	public RdmDevice GetDeviceByIndex(int iIndex)
	{
		if((iIndex > -1) && (!mDeviceList.isEmpty()) && iIndex < mDeviceList.size()) {
			RdmDevice[] allDevices = new RdmDevice[mDeviceList.size()];
			allDevices = mDeviceList.toArray(allDevices);
			return allDevices[iIndex];
		}else{
			return null;
		}
	}
	
	/**
	 * Entries whose index is at or past the set size stay null; an empty list returns null instead
	 * of an array.
	 */
	public RdmDevice [] GetDevices(int [] iIndices)
	{
		if (!mDeviceList.isEmpty()) {
			RdmDevice [] theseDevices = new RdmDevice[iIndices.length];
			RdmDevice[] allDevices = new RdmDevice[mDeviceList.size()];
			allDevices = mDeviceList.toArray(allDevices);
			for (int ix=0; ix < iIndices.length; ix++) {
				if (iIndices[ix] < mDeviceList.size()) {
					theseDevices[ix] = allDevices[iIndices[ix]];
				}
				
			}
			
			return theseDevices;
		} else {
			return null;
		}
	}
	
	//=================================================================
	// Return the device whose UID matches the input UID, or null if
	// no device in the list has that UID
	//
	public RdmDevice FindDeviceByUid(byte[] iUid)
	{
		for (RdmDevice dev : mDeviceList) {
			if (AreUidsEqual(iUid, dev.GetUid())) {
				return dev;
			}
		}
		
		// no match found
		//
		return null;
	}

	//=================================================================
	boolean AreUidsEqual(byte[] iUid1, byte[] iUid2)
	{
		// Only the first 6 bytes are compared, so both arrays must hold at least 6.
		boolean uidsEqual = true;
		// a UID is 6 bytes long
		for (int i = 0; i < 6; i++) {
			if (iUid1[i] != iUid2[i]) {
				uidsEqual = false;
			}
		}
		
		return uidsEqual;
	}
	
	//=================================================================
	protected RdmDevice GetFirstDevice()
	{
		// TreeSet.first() and last() throw NoSuchElementException on an empty set.
		return mDeviceList.first();
	}
	
	//=================================================================
	protected RdmDevice GetLastDevice()
	{
		return mDeviceList.last();
	}
	
	//=================================================================
	public RdmDevice GetNextDevice(byte[] iUid)
	{
		for (RdmDevice dev : mDeviceList) {
			if(AreUidsEqual(iUid, dev.GetUid())) {
				RdmDevice devNext = mDeviceList.higher(dev);
				
				return devNext;
			}
		}
		
		return null;
	}

	//=================================================================
	public int GetDeviceCount(int iUniverse)
	{
		return mDeviceCountPerUniv[iUniverse & 0xFF];
	}
	
	//=================================================================
	public byte GetActiveRDMUnivCount()
	{
		// The count is held in a byte, so 128 to 255 universes come back negative.
		byte numUniverses = 0;
		
		for (int i=0; i < RDMMsgThread.kMaxNumArtnetUniverses; i++) {
			if (mDeviceCountPerUniv[i] > 0) {
				if (S400_Tools.IsRdmActive(i)) {
					numUniverses++;
				}
			}
		}
		
		return numUniverses;
	}

	//=================================================================
	public void GetActiveRdmUniverses(byte [] iUniverses)
	{
		byte numUniverses = 0;
		
		for (int i=0; i < RDMMsgThread.kMaxNumArtnetUniverses; i++) {
			if (mDeviceCountPerUniv[i] > 0) {
				if (S400_Tools.IsRdmActive(i)) {
					iUniverses[numUniverses] = (byte) i;
					numUniverses++;
				}
			}
		}
	}

	//=================================================================
	// Find the next device that needs to be polled for the given PID;
	// status messages (PID 48) are polled round-robin over the devices
	//
	public RdmDevice WhichDeviceNeedsParam(int iPID)
	{
		// index counts only devices on active universes, so mStatusMsgDevice is a position among
		// those devices.
		int index = 0;
		
		if(mDeviceList != null) {
			for (RdmDevice dev : mDeviceList) {
				// If the device's univ isn't an active RDM universe, don't even try to send it a msg
				//
				if (!S400_Tools.IsRdmActive(dev.GetUniverse())) continue;
					
				if(iPID == RDMMsgThread.kPIDStatusMsgs) {
					if(index == mStatusMsgDevice){
						mStatusMsgDevice++;

						return dev; //dev represents the RDM device that needs to be polled
					}else{
						index++;
					}					
				}else if (dev.DeviceNeedsParam(iPID)) {
					return dev;		//dev represents the RDM device that needs to be polled
				}
			}
			// When the position has run past the last device on an active universe, this call
			// returns null and resets it to 0; the next call starts from the first device.
			if(iPID == RDMMsgThread.kPIDStatusMsgs){
				mStatusMsgDevice = 0;
			}
		}else{
			return null;			//no list, return null
		}
		
		return null;			//all devices have been checked
	}
	
	public RdmDevice FindNextRoundRobinDevice()
	{
		if (mDeviceList == null || mDeviceList.isEmpty()) {
			return null;
		}
		
		// The first call returns the first device whether or not its universe is active, and
		// remembers it.
		if (mLastRoundRobinDevice == null) {
			mLastRoundRobinDevice = mDeviceList.first();
			return mLastRoundRobinDevice;
		}
		
		RdmDevice nextDev = null;
		
		// get the device that follows the last device in the list
		//
		if (!mDeviceList.isEmpty()) {
			// Later results are not stored; the caller must pass the chosen device to
			// SetLastRoundRobinDevice. higher() works even if that device has since been removed.
			nextDev = mDeviceList.higher(mLastRoundRobinDevice);
		}
		
		// try to find a higher numbered device entry that maps to an active RDM univ
		while (nextDev != null) {
			if (S400_Tools.IsRdmActive(nextDev.GetUniverse())) {
				return nextDev;
			}
			
			nextDev = mDeviceList.higher(nextDev);
		}
		
		// couldn't find a higher numbered device entry that maps to an active RDM univ
		//		restart with the first entry in the list
		//
		if (!mDeviceList.isEmpty()) {
			// The wrap-around scan can return the same device as last time when it is the only
			// active one.
			nextDev = mDeviceList.first();
		}
		
		// Try the first entry in the devlist
		while (nextDev != null) {
			if (S400_Tools.IsRdmActive(nextDev.GetUniverse())) {
				return nextDev;
			}
			
			nextDev = mDeviceList.higher(nextDev);
		}
		
		// No entries mapped to an active RDM univ :|
		//
		return null;
	}
	
	public RdmDevice GetLastRoundRobinDevice()
	{
		return mLastRoundRobinDevice;
	}
	
	public void SetLastRoundRobinDevice(RdmDevice iDevice)
	{
		mLastRoundRobinDevice = iDevice;
	}
	
	public boolean UniverseHasError(byte iUniverse)
	{
		for (RdmDevice dev : mDeviceList) {
			if(dev.GetUniverse() == iUniverse){
				if(dev.HasError()) return true;
			}
		}
		return false;
	}

	protected boolean IsADeviceIdentifying() 
	{
		if (mNumDevicesIdentifying > 0) {
			return true;
		} else {
			return false;
		}
		
	}
	
	protected void SetDeviceIdentifying(RdmDevice iDevice, byte iIsIdentifying) 
	{
		boolean isIdent = false;
		
		// Only 0x01 means identifying; every other value counts as not identifying.
		if (iIsIdentifying == RdmDevice.kStateIdentifying) isIdent = true;
		
		if (iDevice != null) {
			// The counter changes only on a real state change, so repeating the same state doesn't
			// count a device twice.
			if (iDevice.IsIdentifying() != isIdent) {
				if (isIdent) {
					mNumDevicesIdentifying++;
				} else {
					if (mNumDevicesIdentifying > 0 ) {
						mNumDevicesIdentifying--;
					}
				}
			}
			
			iDevice.SetIdentifyState(iIsIdentifying);
		}
		
	}
	
	public void RemoveDevice(RdmDevice iDevice) 
	{
		if (iDevice != null) {
			
			// The universe is read before removal so the right count is decremented.
			int devUniv = iDevice.GetUniverse() & 0xFF;
			
			// Removal finds the device through the set's ordering, not by UID.
			boolean removed = mDeviceList.remove(iDevice);
			
			if (removed == false) {
				System.out.println("device "+iDevice+" not found");
			} else {
				if (mDeviceCountPerUniv[devUniv] > 0 ) {
					mDeviceCountPerUniv[devUniv]--;
				}
				
				System.out.println("remove device "+iDevice);
			}
		} else {
			System.out.println("device "+iDevice+" does not exist");
		}
		
		
	}
	
	
}
