import java.util.TreeSet;

import javax.swing.DefaultListModel;

/**
 * This tracker class is used to store what PIDs a particular device supports/responds to.
 */
public class RdmPIDTracker 
{
//	********************************************************************************
//	*** Define class variables
//	********************************************************************************
	private TreeSet<RdmParameter> mPIDList = new TreeSet<RdmParameter>();
	RdmParameter mSelectedPID = null;
	
//	********************************************************************************
//	*** Define methods
//	********************************************************************************
	public void AddPID(RdmParameterMessage iMsg)
	{
		RdmParameter param = new RdmParameter(iMsg);
		
		// At most one entry per PID as judged by ArePIDsEqual; repeats are ignored and not logged.
		if (!(PIDAlreadyExists(param)))
		{
			mPIDList.add(param);
			byte[] uid = new byte[6];
			// Replaces the freshly allocated array; the returned UID must have at least 2 bytes.
			uid = iMsg.GetSourceUid();
            // Manufacturer id is the first two UID bytes, big-endian: 0x12, 0x34 gives 0x1234. The
            // 0xFF mask stops sign extension, which would turn byte 0x80 into 0xFFFFFF80.
            int manufId = (uid[0] & 0x000000FF) << 8;
            manufId |= (uid[1] & 0x000000FF);
			System.out.println(String.format("add PID 0x%04x for manuf 0x%04x", iMsg.GetRequestedPID(),manufId));
		}
	}
	
	/** This function will parse PIDTracker for any PIDs matching request iPID.
	 *   
	 *  This function returns null if no PID is found.
	 */
	public RdmParameter GetParameter(int iPID)
	{
		// Returns the first match in set order, or null when the PID is absent.
		for (RdmParameter param : mPIDList)
		{
			if (param.GetPID() == iPID)
			{
				return param;
			}			
		}
		return null;
	}
	
	/**
	 * This method returns true if this parameter is defined in mPIDList.
	 */
    public boolean PIDAlreadyExists(RdmParameter iParam)
    {
        for (RdmParameter param : mPIDList)
       {
           if (param.ArePIDsEqual(iParam))
                return true;
        }

        return false;
    }
    
	/**
	 * This method returns true if a parameter with iPID is defined in mPIDList.
	 */
    public boolean PIDAlreadyExists(int iPID)
    {
        for (RdmParameter param : mPIDList)
       {
           if (param.GetPID() == iPID)
                return true;
        }

        return false;
    }
    
	/**
	 * This method adds a select set of parameters in mPIDList to iListModel.  The select PIDs are
	 * 0x90 and those from 0x140 up, leaving out PIDs 0x1020, 0x1021 and 0x200 to 0x202.
	 */
	public void DisplayPartialList(DefaultListModel iListModel) 
	{
		int manufSpecIndex = 0;
		iListModel.clear();
		
		for (RdmParameter param : mPIDList)
		{
			if ((param.GetPID() != RDMMsgThread.kPIDSelfTestDescription) && 
				(param.GetPID() != RDMMsgThread.kPIDPerformSelfTest) && 
				(param.GetPID() != RDMMsgThread.kPIDSensorDefinition) && 
				(param.GetPID() != RDMMsgThread.kPIDSensorValue) && 
				(param.GetPID() != RDMMsgThread.kPIDRecordSensors) && 
				(((param.GetPID() >= 0x140) || (param.GetPID() == RDMMsgThread.kPIDFactoryDefaults))))
			{
				iListModel.addElement(param);
				// Find the first manufacturer specific parameter and mark its position
				if (param.IsManufacturerSpecific() && (manufSpecIndex == 0))
				{
					// The index is a position in the filtered model, not in mPIDList.
					manufSpecIndex = iListModel.getSize() - 1;
				}
			}
		}
		
		// If necessary, add the special delimiter parameter at front of the 1st manufacturer-specific entry
		if (manufSpecIndex > 0)
		{
			RdmParameter divider = new RdmParameter();
			iListModel.add(manufSpecIndex, divider);
		}
	}
		
	/**
	 * This method adds all parameters in mPIDList to iListModel.  This also adds a special
	 * 'delimiter' parameter which is used to drop a line in between the categories of
	 * RDM messages.
	 */
	public void DisplayList(DefaultListModel iListModel) 
	{
		int manufSpecIndex = 0;
		iListModel.clear();
		
		for (RdmParameter param : mPIDList)
		{
			iListModel.addElement(param);
			
			// Find the first manufacturer specific parameter and mark its position
			if (param.IsManufacturerSpecific() && (manufSpecIndex == 0))
			{
				manufSpecIndex = iListModel.getSize() - 1;
			}
		}
		
		// If necessary, add the special delimiter parameter at front of the 1st manufacturer-specific entry
		if (manufSpecIndex > 0)
		{
			RdmParameter divider = new RdmParameter();
			iListModel.add(manufSpecIndex, divider);
		}
	}
	
	public TreeSet<RdmParameter> GetPIDList()
	{
		// Returns the live set, so callers that change it change this tracker.
		return mPIDList;
	}
}
