import java.util.TreeSet;

/**
 * This tracker class is used to keep record of the PIDs that have been retrieved from the
 * device, together with the retrieval status of each.
 */
public class RdmParamStateTracker 
{
//	********************************************************************************
//	*** Define class variables
//	********************************************************************************
	private TreeSet<RdmParameter> mParamList = new TreeSet<RdmParameter>();
	
	
//	********************************************************************************
//	*** Define methods
//	********************************************************************************
	public void AddPID(int iPID, byte iParamStatus)
	{
		RdmParameter newParam = new RdmParameter(iPID, iParamStatus);
		
		// Keeps one entry per PID: a repeat updates the stored status, and the new object is
		// discarded.
		if (!(PIDAlreadyExists(iPID)))
		{
			mParamList.add(newParam);
		}
		else
		{
			ChangeParamState(iPID, iParamStatus);
		}
	}
	
	/**
	 * This method returns true if a parameter with iPID is defined in mParamList.
	 */
    private boolean PIDAlreadyExists(int iPID)
    {
        for (RdmParameter param : mParamList)
       {
           if (param.GetPID() == iPID)
                return true;
        }

        return false;
    }
    
    public byte GetRetrievalStatus(int iPID)
    {
        for (RdmParameter param : mParamList)
       {
           if (param.GetPID() == iPID)
                return (param.GetRetrievalStatus());
        }

        // Untracked PIDs report 0x32, which a caller cannot tell apart from a stored 0x32.
        return RdmParameter.kParamStatusPIDNotFound;
    }
    
	private void ChangeParamState(int iPID, byte iNewState)
	{
		// No break, so every entry with this PID is updated; AddPID keeps that to one.
		for (RdmParameter param : mParamList)
		{
			if (param.GetPID() == iPID)
			{
				param.SetRetrievalStatus(iNewState);
			}
		}
	}
	
	/**
	 * This method removes all PID/Status fields that are currently stored.
	 */
	public void ResetTracker()
	{
		mParamList.clear();
	}

}
