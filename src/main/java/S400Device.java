import java.awt.Color;
import java.io.Serializable;
import java.net.InetAddress;
import java.util.Iterator;

/**
 * Devices are ordered and labelled by the reply device name in the original info message.
 */
public class S400Device implements Serializable, Comparable<S400Device> {
	
	static final long serialVersionUID = 40962L;
	
	// number of status checks without a status message before considering a device inactive
	private static final int kStatusTimeout = 3;
	
    // IP address of the device
    private InetAddress mIpAddr;
    // flag indicating if the devive s/w is accepted as latest or if it needs to be updated
    private boolean mSwValid;
    // most recent node information
    private ArtnetInfoMessage mOriginalInfoMsg;
    // updated node information if the device s/w needs to be updated
    private ArtnetInfoMessage mModifiedInfoMsg;
    // most recent node status
    private ArtnetStatusMessage mStatusMsg;
    // count of status checks since the last status message was received
    private int mStatusInactive;
    // set until the first status message has been processed
    private boolean mInitialStatus;
    
    /**
     * Values returned by GetModuleType. 0 means none of these.
     */
    public static final int kDeviceRI = 1;
    public static final int kDeviceFOH = 2;
    public static final int kDeviceNode = 3;
    public static final int kDeviceSuperNode = 7;
    public static final int kDeviceMask = 3;

    /**
     * The original and modified info messages are held in separate objects, so RestoreInfoMsg can
     * reset the modified one from the original.
     */
    public S400Device(InetAddress iAddr, ArtnetInfoMessage iMsg) {
	mIpAddr = iAddr;
	mSwValid = false;
	mOriginalInfoMsg = new ArtnetInfoMessage();
	mOriginalInfoMsg.Copy(iMsg);
	mModifiedInfoMsg = new ArtnetInfoMessage();
	mModifiedInfoMsg.Copy(iMsg);
	mStatusMsg = new ArtnetStatusMessage(ArtnetStatusMessage.kStatusOpcode);
	mStatusInactive = 0;
	mInitialStatus = true;
    }

    /** method to get the device's original info message
     * @return ArtnetInfoMessage - original info message
     */
    public ArtnetInfoMessage GetOriginalInfoMsg() {
	return mOriginalInfoMsg;
    }

    /** method to set the device's original info message
     * @return void
     */
    public void SetOriginalInfoMsg(ArtnetInfoMessage iMsg) {
	mOriginalInfoMsg.Copy(iMsg);
    }
    
    /** method to get the device's modified info message
     * @return ArtnetInfoMessage - current info message (could've been updated with software)
     */
    public ArtnetInfoMessage GetModifiedInfoMsg() {
	return mModifiedInfoMsg;
    }

    /** method to set the device's modified info message
     * @return void
     */
    public void SetModifiedInfoMsg(ArtnetInfoMessage iMsg) {
	mModifiedInfoMsg.Copy(iMsg);
    }

    /** method to restore the device's info information
     * @return void
     */
    public void RestoreInfoMsg() {
	mModifiedInfoMsg.Copy(mOriginalInfoMsg);
    }

    /** method to get the device's current status message
     * @return ArtnetStatusMessage - current status message
     */
    public ArtnetStatusMessage GetStatusMsg() {
	return mStatusMsg;
    }

    /** method to set the device's current status
     * @return boolean - flag indicating if the s/w version is valid
     */
    public boolean SetStatusMsg(ArtnetMessage iMsg) {
	// Resets the inactivity counter. Software versions are checked only on the first status
	// message, and later calls return that first result unless SetSwValid changes it.
	mStatusMsg.Copy(iMsg);
	mStatusInactive = 0;
	if (mInitialStatus) {
	    mSwValid = ValidateSwVersions(mStatusMsg);
	    mInitialStatus = false;
	}
	return mSwValid;
    }

    /** method to get the ip address of the device
     * @return InetAddress - device ip address
     */
    public InetAddress GetIpAddr() {
	return mIpAddr;
    }
    
    public boolean IsFake() {
    	byte aRaw[] = mIpAddr.getAddress();
    	
    	// A device counts as fake when its address starts with 99.99.
    	if (aRaw[0]==99 && aRaw[1]==99)
    		return true;
    	else
    		return false;
    }
    
    public boolean IsLive() {
    	return S400_Configuration_Manager.mDeviceTracker.IsLive(this);
    }
    
    // returns if this device is stored in the list of saved devices
    public boolean IsSaved() {
    
    	S400Device d;
    	
    	Iterator<S400Device> iter = S400_Configuration_Manager.mSavedDeviceList.iterator();
    	
    	while (iter.hasNext()) {
    		
    		d = iter.next();
    		
    		if( this.mIpAddr.equals( d.GetIpAddr() ) ) {
    			
    			return true;
    			
    		}
    		
    	}
    	
    	return false;
    	
    }
    
    /** method to determine if the device software version is valid or not
     * @return boolean - flag indicating if the version is valid or not
     */
    public boolean GetSwValid() {
	return mSwValid;
    }
    
    // sets if s/w valid
    public void SetSwValid(boolean iValid) {
	mSwValid = iValid;
    }

    // method to check if status messages from device are not being received
    public boolean IsInactive() {
	// Each call counts as one check. With a timeout of 3, the fourth call without a SetStatusMsg
	// in between returns true, and every call after that does too.
	if (++mStatusInactive > kStatusTimeout)
	    return true;
	else
	    return false;
    }
    
    public int GetModuleType() {
    	// RI and FOH are tested before the node kinds. Standard and Plus nodes both map to
    	// kDeviceNode.
    	if (IsRI())
    		return kDeviceRI;
    	else if (IsFOH())
    		return kDeviceFOH;
    	else if (IsNodeOrPlus())
    		return kDeviceNode;
    	else if (IsSuperNode())
    		return kDeviceSuperNode;
    	else
    		return 0;    	
    }
        
    public int GetInputUniverseCount() {	
    	if( this.IsRI() )
    		return ArtnetInfoMessage.kRI_InputUniverseCnt;
    	else if( this.IsFOH() )
    		return ArtnetInfoMessage.kFOH_InputUniverseCnt;
    	else
    		return 0;
    		
    }   
    
    // gets the number of breakouts connected 
    public int NumBreakouts() {
    	
    	// only for RI
    	if( !this.IsRI() )
    		return 0;
    	
    	int count = 0;
    	
    	// check breakout 1 & 2 - type 1 means lcd breakout
    	if( this.mStatusMsg.GetDeviceType(1)==ArtnetStatusMessage.kDevType_BO )
    		count++;
    	if( this.mStatusMsg.GetDeviceType(2)==ArtnetStatusMessage.kDevType_BO )
    		count++;
    		
    	return count;
    	
    }
    
    // checks if a breakout is active
    public boolean BreakoutActive( int iPort ) {
    
    	// only for RI
    	if( !this.IsRI() )
    		return false;
    	
    	// Ports are zero-based here. Port 0 reads device type 1, matching the breakouts counted in
    	// NumBreakouts.
    	if( this.mStatusMsg.GetDeviceType(iPort+1)==ArtnetStatusMessage.kDevType_BO )
    		return true;
    	else
    		return false;
    	
    }
    
    /** method to determine if device is FOH
     * @return boolean
     */
    public boolean IsFOH() {
    	// FOH and RI both report reply device 0 and are told apart by opcode.
    	if (mOriginalInfoMsg.GetReplyDevice() == 0 &&
    			mOriginalInfoMsg.GetOpcode() == ArtnetInfoMessage.kFOH_Opcode)
    	    return true;
    	else
    	    return false;
    }

    /** method to determine is device is RI
     * @return boolean
     */
    public boolean IsRI() {
	if (mOriginalInfoMsg.GetReplyDevice() == 0 &&
			mOriginalInfoMsg.GetOpcode() == ArtnetInfoMessage.kRI_Opcode)
	    return true;
	else
	    return false;
    }

    /** method to determine is device is a Node (Plus or SuperNode)
     * @return boolean
     */
    public boolean IsAnyNode() {
	if (mOriginalInfoMsg.GetReplyDevice() == 10 ||
		mOriginalInfoMsg.GetReplyDevice() == 11 ||
		mOriginalInfoMsg.GetReplyDevice() == 12)
	    return true;
	else
	    return false;
    }
    
    /** method to determine is device is a Node or Node Plus
     * @return boolean
     */
    public boolean IsNodeOrPlus() {
	if (mOriginalInfoMsg.GetReplyDevice() == 10 ||
		mOriginalInfoMsg.GetReplyDevice() == 11)
	    return true;
	else
	    return false;
    }

    /** method to determine is device is a standard Node
     * @return boolean
     */
    public boolean IsStandardNode() {
	if (mOriginalInfoMsg.GetReplyDevice() == 10)
	    return true;
	else
	    return false;
    }

    /** method to determine is device is a SuperNode
     * @return boolean
     */
    public boolean IsSuperNode() {
	if (mOriginalInfoMsg.GetReplyDevice() == 12)
	    return true;
	else
	    return false;
    }

    /** method to validate the s/w version loaded on each node
     * @return boolean
     */
    private boolean ValidateSwVersions(ArtnetStatusMessage iStatusMsg) {
	// SuperNode is tested first because IsNodeOrPlus does not include reply device 12.
	if (IsSuperNode()) {
	    return S400_Loader.IsVersionValid(LoadModuleVirtuoso.kDevTypeSuperNode, iStatusMsg.GetVersionInfo(0));
	}
	else if (IsNodeOrPlus()) {
	    return S400_Loader.IsVersionValid(LoadModuleVirtuoso.kDevTypeNode, iStatusMsg.GetVersionInfo(0));
	}
	else {
	    boolean bResult = true;
	    // Checks devices 0 to 4 and skips negative device types. Stops at the first invalid
	    // version. If every device is skipped, the result is true.
	    for (int dev = 0; dev <= 4; ++dev) {
		if (iStatusMsg.GetDeviceType(dev) >= 0 &&
		    ! S400_Loader.IsVersionValid(iStatusMsg.GetDeviceType(dev), iStatusMsg.GetVersionInfo(dev))) {
		    bResult = false;
		    break;
		}
	    }
	    return bResult;
	}
    }

    public int GetInputUniverse( byte iPortNum ) {
	return mOriginalInfoMsg.GetInputUniverse(iPortNum);	
    }

    public int GetInputPortStatus( byte iPortNum ) {
		return mOriginalInfoMsg.GetInputPortStatus( iPortNum );
	    }

    public Color GetInputStatusColor( byte iPortNum ) {
	Color univColor =  Color.BLACK;
	byte portStatus = mOriginalInfoMsg.GetInputPortStatus(iPortNum);

	// 1 shows dark green, 2 to 4 show red, and any other status stays black.
	switch (portStatus){
	case ArtnetInfoMessage.kPortStatusActive:
	    // set color to green if all is good
	    univColor = S400PortStatusDisplay.kColorDarkGreen;
	    break;
	case ArtnetInfoMessage.kPortStatusInactive:
	case ArtnetInfoMessage.kPortStatusOffline:
	case ArtnetInfoMessage.kPortStatusTooManySources:
	    // set color to red if all is not so good
	    univColor = Color.RED;
	    break;
  	}
	return univColor;
    }
    
    public int GetOutputUniverse( byte iPortNum ) {
	return mOriginalInfoMsg.GetOutputUniverse( iPortNum );
    }

    public int GetOutputPortStatus( byte iPortNum ) {
	return mOriginalInfoMsg.GetOutputPortStatus( iPortNum );
    }

    public Color GetOutputStatusColor( byte iPortNum ) {
	Color univColor = Color.BLACK;
	byte portStatus = mOriginalInfoMsg.GetOutputPortStatus(iPortNum);	

	switch (portStatus){
	case ArtnetInfoMessage.kPortStatusActive:
	    // set color to green if all is good
	    univColor = S400PortStatusDisplay.kColorDarkGreen;
	    break;
	case ArtnetInfoMessage.kPortStatusInactive:
	case ArtnetInfoMessage.kPortStatusOffline:
	case ArtnetInfoMessage.kPortStatusTooManySources:
	    // set color to red if all is not so good
	    univColor = Color.RED;
	    break;
  	}	
	return univColor;
    }

    public boolean equals( S400Device o ) {
    	// Devices are equal when their IP addresses are equal. Null gives false.
    	if (o == null) return false;
    	return o.GetIpAddr().equals( mIpAddr );
    }

    @Override
    public int compareTo( S400Device o ) {

        // Sorts by device name.
        int c = mOriginalInfoMsg.GetReplyDeviceName().compareTo(o.GetOriginalInfoMsg().GetReplyDeviceName());        
    	boolean sameIp = o.GetIpAddr().equals( mIpAddr );

    	// same name but different device: keep both in sorted sets
    	if( c==0 && !sameIp ) {
   		 // With the same name but a different IP, orders by IP address so a sorted set keeps
   		 // both devices. The same name with the same IP returns 0.
    		 return mIpAddr.getHostAddress().compareTo(o.GetIpAddr().getHostAddress());
    	}
    	else {
    		return c;
    	}
    	
    }
    
    @Override
    public String toString() {
    	return this.mOriginalInfoMsg.GetReplyDeviceName();
    }

}
