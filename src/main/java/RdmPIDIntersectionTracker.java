import java.util.TreeSet;

import javax.swing.DefaultListModel;

/**
 * Long class name, but this will help create a list of PIDs that all have corresponding
 * PIDs across multiple categories of devices.  This is used in the RDM Multi-Device Display 
 * window.
 */
public class RdmPIDIntersectionTracker {
//	********************************************************************************
//	*** Define class variables
//	********************************************************************************
	private TreeSet<RdmParameter> mList = new TreeSet<RdmParameter>();
	/**
	 * Holds the categories fed through AddCategory; RemoveCategory rebuilds the intersection from
	 * it.
	 */
	RdmDeviceCategoryTracker mCatTracker = new RdmDeviceCategoryTracker();
	
	// True once the first category has seeded mList, so an empty intersection stays empty
	private boolean mIntersectionStarted = false;
	
//	********************************************************************************
//	*** Define methods
//	********************************************************************************
	public void ResetPIDIntersection()
	{
		mList.clear();
		mIntersectionStarted = false;
	}
	
	public void AddCategory(RdmDeviceCategory iCat)
	{
		mCatTracker.AddCategory(iCat);
			
		// The first category seeds the set, filtered by command class and PID. Later categories
		// can only remove entries, never add them, so the filter holds for the whole intersection.
		// For example, {X,Y,Z} followed by {Y,Z,W} leaves {Y,Z}.
		if (!mIntersectionStarted)
		{
			mIntersectionStarted = true;
			TreeSet<RdmParameter> newPIDList = iCat.GetPIDTracker().GetPIDList();
			for (RdmParameter thisPID : newPIDList)
			{
				// Only permit PIDs with command class 2 or 3, and never PIDs 2 or 3
				if ((thisPID.GetCommandClass() == RdmParameter.kCCSet) || (thisPID.GetCommandClass() == RdmParameter.kCCGetSet))
				{
					if ((thisPID.GetPID() != RDMMsgThread.kPIDDiscoveryMute) && (thisPID.GetPID() != RDMMsgThread.kPIDDiscoveryUnmute))
					{
						mList.add(thisPID);
					}
				}
			}
		}
		else
		{
			// Start with the original list
			TreeSet<RdmParameter> removeThese = new TreeSet<RdmParameter>();
			for (RdmParameter curParam : mList)
			{
				// Search through the PIDList of the new device, if we do not find a match,
				// the old PID is removed from the master list. Matches must be EXACT,
				// else the old parameter is thrown out.
				boolean foundParam = false;
				TreeSet<RdmParameter> newList = iCat.GetPIDTracker().GetPIDList();
				for (RdmParameter newParam : newList)
				{
					// A match uses AreParamsEqual, not just the PID or the set's ordering.
					if (curParam.AreParamsEqual(newParam))
					{
						// Found a matching PID
						foundParam = true;
						break;
					}
				}
				if (foundParam == false)
				{
					// Did not find a matching PID, put it on list to remove
					removeThese.add(curParam);
				}
			}
			
			// Remove any PIDs that did not match those in the new device
			for (RdmParameter delParam : removeThese)
			{
				mList.remove(delParam);
			}
		}
	}
	
	/**
	 * This method ends up just calling AddCategory for every category in iCatTracker.
	 */
	public void CreatePIDIntersection(RdmDeviceCategoryTracker iCatTracker)
	{
		// Must run first so the next AddCategory reseeds the list instead of intersecting with old
		// contents.
		ResetPIDIntersection();
		
		for (RdmDeviceCategory nextCat : iCatTracker.GetList())
		{
			AddCategory(nextCat);
		}
	}
	
	public void RemoveCategory(RdmDeviceCategory iCat)
	{
		// First, remove the category
		mCatTracker.RemoveCategory(iCat);

		// Now rebuild the intersection using any remaining device categories
		if (!mCatTracker.IsEmpty())
		{
			ResetPIDIntersection();
			
			// Add back in any remaining categories
			for (RdmDeviceCategory thisCat : mCatTracker.GetList())
			{
				AddCategory(thisCat);
			}
		}
		else
		{
			// No categories left, so empty out this list
			ResetPIDIntersection();
		}
	}
	
	/**
	 * This method returns true if this parameter is defined in mList.
	 */
    public boolean AlreadyOnList(RdmParameter iParam)
    {
        // Linear scan, because the match uses ArePIDsEqual rather than the TreeSet's ordering.
        for (RdmParameter param : mList)
       {
           if (param.ArePIDsEqual(iParam))
                return true;
        }

        return false;
    }
    
	/**
	 * This method returns true if a parameter with iPID is defined in mList.
	 */
    public boolean AlreadyOnList(int iPID)
    {
        for (RdmParameter param : mList)
       {
           if (param.GetPID() == iPID)
                return true;
        }

        return false;
    }
    
    public void Unhide(RdmDeviceCategoryTracker iCatTracker)
    {
    	CreatePIDIntersection(iCatTracker);
    }
    
	/**
	 * This method adds all parameters in mList to iListModel.  This also adds a special
	 * 'delimiter' parameter which is used to drop a line in between the categories of
	 * RDM messages.
	 */
	public void DisplayList(DefaultListModel iListModel) 
	{
		// Zero doubles as "not found", so a divider is only inserted when the index is above 0.
		int manufSpecIndex = 0;
		iListModel.clear();
		
		for (RdmParameter thisParam : mList)
		{
			iListModel.addElement(thisParam);
			
			// Find the first manufacturer specific parameter and mark its position
			if (thisParam.IsManufacturerSpecific() && (manufSpecIndex == 0))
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
	
}
