import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.DefaultListModel;

/**
 * Keeps one RdmDeviceCategory per distinct category, each with its own PID tracker. Every lookup
 * here matches through AreCategoriesEqual with a linear scan rather than through the set's
 * ordering.
 */
public class RdmDeviceCategoryTracker 
{
	/**
	 * A TreeSet with no comparator needs RdmDeviceCategory to implement Comparable, or add throws
	 * ClassCastException.
	 */
	private TreeSet<RdmDeviceCategory> mDeviceCategoryList;
	
	
	public RdmDeviceCategoryTracker() 
	{
		super();
		
		mDeviceCategoryList = new TreeSet<RdmDeviceCategory>();
	}
	
	
	public void AddCategory(RdmDeviceInfo iMsg)
	{
		RdmDeviceCategory category;
		
		category = new RdmDeviceCategory(iMsg);
		
		// if this isn't a category we already know we have, add it to the list
		if (!CategoryAlreadyExists(category))
		{
			// The set holds this same object, so required PIDs added after insertion are visible
			// through the set.
			mDeviceCategoryList.add(category);
			System.out.println(String.format("add dev category for manuf 0x%04x, dev model %d, sw ID %d", 
				iMsg.GetManufacturerId(), iMsg.GetModelID(), iMsg.GetSWVersionId()));
				
			// also, add the required basic PIDs to each category
			category.AddRequiredPIDs();
		}
		
		return;
	}
	
	public void AddCategory(RdmDevice iDevice)
	{
		RdmDeviceCategory category;
		
		category = new RdmDeviceCategory(iDevice.GetDeviceInfo());
		
		// if this isn't a category we already know we have, add it to the list
		if (!CategoryAlreadyExists(category))
		{
			// also, add the required basic PIDs for this new category
			category.AddRequiredPIDs();

			// PIDs are added before insertion here, unlike the RdmDeviceInfo overload; both end
			// with the same category in the set.
			mDeviceCategoryList.add(category);
			System.out.println(String.format("add dev category for manuf 0x%04x, dev model %d, sw ID %d",
				iDevice.GetDeviceInfo().GetManufacturerId(), iDevice.GetDeviceInfo().GetModelID(),
				iDevice.GetDeviceInfo().GetSWVersionId()));
		}
		
		return;
	}
	
	/**
	 * Returns true only when the category was new. Required PIDs are not added here, so the caller
	 * must add them if needed.
	 */
	public boolean AddCategory(RdmDeviceCategory iCat)
	{		
		// if this isn't a category we already know we have, add it to the list
		if (!CategoryAlreadyExists(iCat))
		{
			mDeviceCategoryList.add(iCat);
			return (true);
		}
		
		return (false);
	}
		
	
	public void RemoveCategory(RdmDeviceCategory iCat)
	{
		
		if (CategoryAlreadyExists(iCat))
		{
			// The existence check uses AreCategoriesEqual, but TreeSet.remove matches by the set's
			// ordering.
			mDeviceCategoryList.remove(iCat);
		}
			
		return;
	}

	
	public void ResetTracker()
	{
		if (!mDeviceCategoryList.isEmpty())
		{
			mDeviceCategoryList.clear();
		}

		return;
	}	

	
	public boolean IsEmpty()
	{
		return (mDeviceCategoryList.isEmpty());
	}
	
	
	public int GetNumCategories()
	{
		return (mDeviceCategoryList.size());
	}
	
	
	public RdmDeviceCategory GetFirstCategory()
	{
		// TreeSet.first throws NoSuchElementException on an empty set, so an empty tracker returns
		// null instead.
		if (!mDeviceCategoryList.isEmpty())
			return (mDeviceCategoryList.first());
		else
			return (null);
	}
	

	/**
	 * Returns the live set, not a copy, so changes made by the caller change this tracker.
	 */
	public TreeSet<RdmDeviceCategory> GetList()
	{
		return (mDeviceCategoryList);
	}
	
    
    /**
     * Returns the stored instance, not the probe, so PIDs added to the result persist. Returns
     * null when no category matches.
     */
    public RdmDeviceCategory GetCategory(RdmDevice iDevice)
    {
    	RdmDeviceCategory devCat;
    	RdmDeviceCategory cat;
    	
		// create a dummy category so we can compare it with items in the tree
		devCat = new RdmDeviceCategory(iDevice.GetDeviceInfo());
		
		// see if we can find the category, and return it
	    for (Iterator<RdmDeviceCategory> iter = mDeviceCategoryList.iterator(); iter.hasNext();) 
	    {
	    	cat = iter.next();
	    	if (cat.AreCategoriesEqual(devCat))
	    		return(cat);
	    }

		return (null);
    }
    
    
    public void AddPID(RdmDevice iDevice, RdmParameterMessage iMsg)
    {
		RdmDeviceCategory devCat;
		
		// get the category that this PID will be stored in
		devCat = GetCategory(iDevice);
		
		// A device whose category was never added is silently ignored.
		if (devCat != null)
		{
			// now, add the PID in the tracker tied to this category
			devCat.mPIDTracker.AddPID(iMsg);
		}
    }
    

    public void AddBasicPID(RdmDevice iDevice, int iPID)
    {
		RdmDeviceCategory devCat;
		
		// get the category that this PID will be stored in
		devCat = GetCategory(iDevice);

		if (devCat != null)
		{
			// now, add the PID in the tracker tied to this category
			devCat.AddBasicPID(iPID);
		}
	}
	
    /**
     * Matches on manufacturer id only. The first category in set order that holds the PID wins,
     * and null is returned when none does.
     */
    public RdmParameter GetParameter(int iManufId, int iPID)
    {
    	RdmDeviceCategory cat;
    	
	    for (Iterator<RdmDeviceCategory> iter = mDeviceCategoryList.iterator(); iter.hasNext();) 
	    {
	    	cat = iter.next();
	    	if (cat.GetManufacturerId() == iManufId)
	    	{
				// see if the category has this parameter. If so, return it
		    	if (cat.mPIDTracker.PIDAlreadyExists(iPID))
		    		return (cat.mPIDTracker.GetParameter(iPID));
	    	}
	    }
		
		return (null);
	}

	
    public boolean PIDAlreadyExists(RdmDevice iDevice, int iPID)
    {
		RdmDeviceCategory devCat;

		// get the category that this PID will be stored in
		devCat = GetCategory(iDevice);
		
		// now, see if the PID exists in the tracker tied to this category
		if ((devCat != null) && (devCat.mPIDTracker.PIDAlreadyExists(iPID)))
			return (true);
		else
			return (false);
	}
    
    
    public boolean CategoryAlreadyExists(RdmDeviceCategory iCat)
	{	
		RdmDeviceCategory cat;

	    for (Iterator<RdmDeviceCategory> iter = mDeviceCategoryList.iterator(); iter.hasNext();) 
	    {
	    	cat = iter.next();
	    	if (cat.AreCategoriesEqual(iCat))
	    		return (true);
	    }
		
		return (false);
	}
	
	
    public boolean CategoryAlreadyExists(RdmDevice iDevice)
	{	
		RdmDeviceCategory devCat;
		RdmDeviceCategory cat;

    	// create a category using the device info so we can 
		// do a category-level comparison
		devCat = new RdmDeviceCategory(iDevice.GetDeviceInfo());
		
	    for (Iterator<RdmDeviceCategory> iter = mDeviceCategoryList.iterator(); iter.hasNext();) 
	    {
	    	cat = iter.next();
	    	if (cat.AreCategoriesEqual(devCat))
	    		return (true);
	    }
		
	    return (false);
	}
	
	public void DisplayPartialList(RdmDevice iDevice, DefaultListModel iListModel)
	{	
		// Every matching category appends to the list model, which is not cleared here.
		for (RdmDeviceCategory cat : mDeviceCategoryList) 
		{	   
			if (cat.AreCategoriesEqual(iDevice))
			{
				cat.mPIDTracker.DisplayPartialList(iListModel);
			}
		}
	}
	

	public void DisplayList(RdmDevice iDevice, DefaultListModel iListModel)
	{	
		for (RdmDeviceCategory cat : mDeviceCategoryList) 
		{	   
			if (cat.AreCategoriesEqual(iDevice))
			{
				cat.mPIDTracker.DisplayList(iListModel);
			}
		}
	}
	
}
