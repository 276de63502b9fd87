import java.net.InetAddress;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.DefaultListModel;

/**
 * Tracks every Art-Net and sACN universe being received and decides which ones conflict. Every
 * read or change of mUniverseList here happens inside synchronized(mUniverseList). Java monitors
 * are reentrant, so a method that calls another counting method while holding the lock does not
 * deadlock.
 */
public class Universe_Tracker
{
// The initial size of the list used to sort nd display universes.
private static final int kInitialDisplayListSize = 200; 

// List of universe information
private SortedSet<DmxUniverse> mUniverseList = new TreeSet<DmxUniverse>();

// The selected universe
DmxUniverse mSelectedUniverse;

// Array use for the universe list display
DmxUniverse[] mDisplayList = new DmxUniverse[kInitialDisplayListSize];
/**
 * Number of valid entries in mDisplayList. Slots beyond it can still hold references from earlier
 * builds.
 */
int mDisplayListSize;

// Variable used to determine if a new display list needs to be build
boolean mUpdateList = false;

// Current filter
int mCurrentFilter;

/********************************************************************************
/*																				*
/*		Constructor																*
/*																				*
/********************************************************************************/
public Universe_Tracker()
{
// No selection is set on creation
mSelectedUniverse = null;
}

/********************************************************************************
/*																				*
/*		GetArtnetSystemCount - Get the number of universes in this System.		*
/*																				*
/********************************************************************************/
public  int GetArtnetSystemCount(int iSystem)
{
// Start at zero
int count = 0;

// Sync thread data.
synchronized (mUniverseList)
	{
	// Tally systems
	Iterator<DmxUniverse> i = mUniverseList.iterator();
	while (i.hasNext())
		{
		DmxUniverse dmx = i.next();

		// Sum artnet nets
		if (dmx.mIsArtnet && dmx.mSystemOrPriority == iSystem)
			count++;	
		}
	}
	
return count;
}

/********************************************************************************
/*																				*
/*		GetsACNUniverseCount - Get the number of universes in this System.		*
/*																				*
/********************************************************************************/
public  int GetsACNUniverseCount(int iPriority)
{
// Start at zero
int count = 0;
	
// Priority 0 means every sACN entry not owned by another source. Priority 110 and the two
// priorities of the other sources are excluded, where source 0 owns 90, source 1 owns 80 and
// source 2 owns 70, as in IsPrioritySystemSpecific.
if (iPriority == 0)
	{
	int thisSys = S400_Tools.GetCurrentSource();
	int[] nonPriorities = new int[2];
	
	// For any source other than 0, 1 or 2 the array stays {0, 0}, so only 110 and priority 0 are
	// excluded.
	if (thisSys == 0)
		{
		nonPriorities[0] = 80;
		nonPriorities[1] = 70;
		}
	else if (thisSys == 1)
		{
		nonPriorities[0] = 90;
		nonPriorities[1] = 70;
		}
	else if (thisSys == 2)
		{
		nonPriorities[0] = 90;
		nonPriorities[1] = 80;
		}
	
	// Sync thread data.
	synchronized (mUniverseList)
		{
		// Tally universes
		Iterator<DmxUniverse> i = mUniverseList.iterator();
		while (i.hasNext())
			{
			DmxUniverse dmx = i.next();
	
			// sum sACN systems if not in another system and not the non-prioritized system (110)
			if (!dmx.mIsArtnet &&
				dmx.mSystemOrPriority != 110 &&
					dmx.mSystemOrPriority != nonPriorities[0] &&
					dmx.mSystemOrPriority != nonPriorities[1])
				count++;
			}
		}
	}
else
	{
	// Sync thread data.
	synchronized (mUniverseList)
		{
		// Tally priorities
		Iterator<DmxUniverse> i = mUniverseList.iterator();
		while (i.hasNext())
			{
			DmxUniverse dmx = i.next();
		
			// sum sACN systems if not in another system.
			if (!dmx.mIsArtnet && dmx.mSystemOrPriority == iPriority)
				count++;		
			}
		}
	}
return count;
}

/********************************************************************************
/*																				*
/*		GetArtnetSystemUnivCount - Get the number of times the universe is      *
/*		being sent on this system.												*
/*																				*
/********************************************************************************/
public  int GetArtnetSystemUnivCount(int iSystem, int iUniverse)
{
// Start at zero
int count = 0;

// Sync thread data.
synchronized (mUniverseList)
	{
	// Tally systems
	Iterator<DmxUniverse> i = mUniverseList.iterator();
	while (i.hasNext())
		{
		DmxUniverse dmx = i.next();
	
		// Sum artnet universes if there are
		if (dmx.mIsArtnet &&
				dmx.mSystemOrPriority == iSystem &&
					dmx.mUniverse == iUniverse)
			count++;	
		}
	}
		
return count;
}

/********************************************************************************
/*																				*
/*		GetPrioritySourceCount - Get the number of universes in this Priority.	*
/*																				*
/********************************************************************************/
public  int GetPrioritySourceCount(int iPriority, int iUniverse)
{
// Start at zero
int count = 0;

// Sync thread data.
synchronized (mUniverseList)
	{
	// Tally universes
	Iterator<DmxUniverse> i = mUniverseList.iterator();
	while (i.hasNext())
		{
		DmxUniverse thisUniv = i.next();

		// Count this universe if it is in the same priority and is unique
		if (!thisUniv.mIsArtnet &&
				thisUniv.mSystemOrPriority == iPriority &&
					thisUniv.mUniverse == iUniverse)
			count++;	
		}
	}
	
return count;
}

/********************************************************************************
/*																				*
/*		DoesSourceHaveConflict - return if source should be flagged as having   *
/*		a conflict.																*
/*																				*
/********************************************************************************/
public boolean DoesSourceHaveConflict(DmxUniverse iSourceData)
{
boolean hasConflict = false;

// In case user requests 2 or 3 merges, display count increases
if (GetSourceCount(iSourceData) > (S400_Tools.mMergeStatus + 1))
	hasConflict = true;

return hasConflict;
}

/********************************************************************************
/*																				*
/*		Obtains the source data count of the input parameter, source will be     *
/*		flagged as merging if 2 or more sources are sending data				*
/*																				*
/********************************************************************************/
private int GetSourceCount(DmxUniverse iSourceData)
{
int artCount = 0;
int sACNCount = 0;
int highPriority = 0;
boolean countArtnetToo = false;

// For an Art-Net source, count Art-Net senders of this universe on the current source, plus sACN
// senders at the universe's highest priority.
if (iSourceData.mIsArtnet)
	{
	// Find out what the highest priority is for this universe
	highPriority = GetHighestPriority(iSourceData.mUniverse);
	
	// Sync thread data.
	synchronized (mUniverseList)
		{
		// Tally universes
		Iterator<DmxUniverse> i = mUniverseList.iterator();
		while (i.hasNext())
			{
			DmxUniverse thisUniv = i.next();

			// Only universe that match click universe
			if (thisUniv.mIsArtnet &&
					thisUniv.mUniverse == iSourceData.mUniverse)
				{
				// Determine if this Artnet universe is playing on current source
				if (S400_Tools.IsCurrentSource(thisUniv.mSystemOrPriority))
					artCount++;
				}
			// Count sACN universes for current priority
			else if (!thisUniv.mIsArtnet &&
					thisUniv.mUniverse == iSourceData.mUniverse &&
						thisUniv.mSystemOrPriority == highPriority)
				sACNCount++;
			}
		}
	}
else
	{
	// Only merge Artnet universes if this priority is the highest sending data
	if (IsHighestPriority(iSourceData.mSystemOrPriority, iSourceData.mUniverse))
		countArtnetToo = true;
	
	// Sync thread data.
	synchronized (mUniverseList)
		{
		// Tally universes
		Iterator<DmxUniverse> i = mUniverseList.iterator();
		// For an sACN source, only senders at the same priority count. With sACN at 100 and 90 on
		// one universe, a 90 source counts only other 90 senders, while a 100 source also counts
		// Art-Net.
		while (i.hasNext())
			{
			DmxUniverse thisUniv = i.next();

			// Only universe that match click universe
			if (thisUniv.mIsArtnet &&
					countArtnetToo &&
						thisUniv.mUniverse == iSourceData.mUniverse)
				{
				// Determine if this Artnet universe is playing on current source
				if (S400_Tools.IsCurrentSource(thisUniv.mSystemOrPriority))
					artCount++;
				}
			// Count only universes of same priority
			else if (!thisUniv.mIsArtnet &&
					thisUniv.mUniverse == iSourceData.mUniverse &&
						thisUniv.mSystemOrPriority == iSourceData.mSystemOrPriority)
				sACNCount++;
			}
		}
	}

// DoesSourceHaveConflict compares this sum against mMergeStatus + 1.
return artCount + sACNCount;
}


/********************************************************************************
/*																				*
/*		GetHighestPriority - determine the highest priority sending data for    *
/*		this universe.															*
/*																				*
/********************************************************************************/
private int GetHighestPriority(int iUniverse)
{
// Starts at 0, so the result is 0 when no sACN sender has this universe, and only a priority above
// 0 can replace it.
int highestPriority = 0;

// Sync thread data.
synchronized (mUniverseList)
	{
	// Scan the list for the highest priority with a matching universe
	Iterator<DmxUniverse> i = mUniverseList.iterator();
	while (i.hasNext())
		{
		DmxUniverse thisUniv = i.next();

		// Only sACN universes that match 
		if (!thisUniv.mIsArtnet &&
				thisUniv.mUniverse == iUniverse &&
					thisUniv.mSystemOrPriority > highestPriority)
			{
			// Set new priority
			highestPriority = thisUniv.mSystemOrPriority;
			}
		}
	}
	
return highestPriority;
}

/********************************************************************************
/*																				*
/*		IsHighestPriority - determine if this is the highest priority.			*
/*																				*
/********************************************************************************/
private boolean IsHighestPriority(int iPriority, int iUniverse)
{
// Same scan as GetHighestPriority. With no matching sACN entry, only iPriority 0 counts as
// highest.
int highestPriority = 0;

// Sync thread data.
synchronized (mUniverseList)
	{
	// Scan the list for the highest priority with a matching universe
	Iterator<DmxUniverse> i = mUniverseList.iterator();
	while (i.hasNext())
		{
		DmxUniverse thisUniv = i.next();

		// Only sACN universes that match 
		if (!thisUniv.mIsArtnet &&
				thisUniv.mUniverse == iUniverse &&
					thisUniv.mSystemOrPriority > highestPriority)
			{
			// Set new priority
			highestPriority = thisUniv.mSystemOrPriority;
			}
		}
	}

// Return true if it is
if (highestPriority == iPriority)
	return true;
	
return false;
}

/********************************************************************************
/*																				*
/*		ConflictInSystem - return if there is a universe conflict in this       *
/*		system.																	*
/*																				*
/********************************************************************************/
public boolean ConflictInSystem(int iSystem)
{
// Sync thread data.
synchronized (mUniverseList)
	{
	// Find a system universe that has more senders than the user has specified
	Iterator<DmxUniverse> i = mUniverseList.iterator();
	while (i.hasNext())
		{
		DmxUniverse dmx = i.next();
		// Each matching entry triggers a full rescan, so this is quadratic in the list size. The
		// nested lock is reentrant.
		if (dmx.mIsArtnet &&
				dmx.mSystemOrPriority == iSystem &&
					GetArtnetSystemUnivCount(dmx.mSystemOrPriority, dmx.mUniverse) > S400_Tools.mMergeStatus + 1)
			return true;
		}
	}
return false;
}

/********************************************************************************
/*																				*
/*		ConflictInPriority - return if multiple device on same priority.		*
/*																				*
/********************************************************************************/
public boolean ConflictInPriority(int iPriority)
{
boolean hasConflict = false;

// Sync thread data.
synchronized (mUniverseList)
	{
	// Find a priority universe that has more senders than the user has specified
	Iterator<DmxUniverse> i = mUniverseList.iterator();
	while (i.hasNext())
		{
		DmxUniverse thisUniv = i.next();
		// Stops at the first universe whose sender count exceeds the limit.
		if (thisUniv.mSystemOrPriority == iPriority &&
				GetPrioritySourceCount(iPriority, thisUniv.mUniverse) > S400_Tools.mMergeStatus + 1)
			{
			hasConflict = true;
			break;
			}
		}
	}
return hasConflict;
}

/********************************************************************************
/*																				*
/*		ConflictInOthersACN - return if sACN universes have conflict outside    *
/*		of current System.														*
/*																				*
/********************************************************************************/
protected boolean ConflictInOthersACN()
{
// Sync thread data.
synchronized (mUniverseList)
	{
	// Find a priority universe that has more senders than the user has specified
	Iterator<DmxUniverse> i = mUniverseList.iterator();
	while (i.hasNext())
		{
		DmxUniverse dmx = i.next();
		// Skips the priorities that IsPrioritySystemSpecific reports: 110 always, and 90, 80 or 70
		// while their source is not the current one.
		if (!dmx.mIsArtnet &&
				!IsPrioritySystemSpecific(dmx.mSystemOrPriority) &&
					GetPrioritySourceCount(dmx.mSystemOrPriority, dmx.mUniverse) > S400_Tools.mMergeStatus + 1)
			return true;
		}
	}
return false;
}

/********************************************************************************
/*																				*
/*		IsPrioritySystemSpecific - return if this system is sharing this         *
/*		priority.																*
/*																				*
/********************************************************************************/
protected boolean IsPrioritySystemSpecific(int iPriority)
{
// If priority is not sACN, it is not in use
if (iPriority == 110)
	return true;
		
// sACN 90 is belonges to Ether 0
if (iPriority == 90 && !S400_Tools.IsCurrentSource(0))
	return true;
	
// sACN 80 is belonges to Ether 1		
if (iPriority == 80 && !S400_Tools.IsCurrentSource(1))
	return true;
	
// sACN 70 is belonges to Ether 2		
if (iPriority == 70 && !S400_Tools.IsCurrentSource(2))
	return true;

return false;
}

/********************************************************************************
/*																				*
/*		GetUnivCountBySource - universe count for this sourde.					*
/*																				*
/********************************************************************************/
public int GetUnivCountBySource(InetAddress iAddr)
{
// Get the inet address long
byte[] ipArray = iAddr.getAddress();
long ipLong = (long)(0xff & ipArray[0]) << (24);
ipLong |= (long)(0xff & ipArray[1]) << (16);
ipLong |= (long)(0xff & ipArray[2]) << (8);
ipLong |= (0xff & ipArray[3]);

// Start at zero
int count = 0;

// Sync thread data.
synchronized (mUniverseList)
	{
	// Tally systems
	Iterator<DmxUniverse> i = mUniverseList.iterator();
	while (i.hasNext())
		{
		DmxUniverse dmx = i.next();

		// Sum universes from this address
		if (dmx.mIPAddr == ipLong)
			count++;	
		}
	}
	
return count;
}

/********************************************************************************
/*																				*
/*		isPortActive - any universes on this port.								*
/*																				*
/********************************************************************************/
public boolean IsPortActive(InetAddress iAddr, int iPort)
{
// Get the inet address long
byte[] ipArray = iAddr.getAddress();
// Same packing as in GetUnivCountBySource.
long ipLong = (long)(0xff & ipArray[0]) << (24);
ipLong |= (long)(0xff & ipArray[1]) << (16);
ipLong |= (long)(0xff & ipArray[2]) << (8);
ipLong |= (0xff & ipArray[3]);

// Start at zero
int count = 0;

// Sync thread data.
synchronized (mUniverseList)
	{
	// Tally systems
	Iterator<DmxUniverse> i = mUniverseList.iterator();
	while (i.hasNext())
		{
		DmxUniverse dmx = i.next();

		// Sum universes from this address and port
		if (dmx.mIPAddr == ipLong &&
				dmx.mPhysicalOrPort == iPort)
			count++;	
		}
	}
	
if (count > 0)
	return true;

return false;
}

/****************************************************************************************************
/*																									*
/* 	Add data to the list of ArtDMX emmitters.														*
/*																									*
/****************************************************************************************************/
public boolean AddArtnetUniverse(int iLength, int iUniverse, int iSystem, long iIPAddr, int iPhysical)
{
// Get a new universe instance
DmxUniverse dmxIn = new DmxUniverse(iLength, iUniverse, iSystem, iIPAddr, iPhysical, true);

// Sync thread data.
synchronized (mUniverseList)
	{
	// Add the universe; false if an equal entry is already in the list
	boolean newEntry = mUniverseList.add(dmxIn);
	// The TreeSet found the duplicate through its ordering, but this search uses equals. Both must
	// agree, or no timeout is refreshed.
	if (!newEntry)
		{
		// Find the existing entry and refresh its timeout.
		Iterator<DmxUniverse> i = mUniverseList.iterator();
		while (i.hasNext())
			{
			DmxUniverse dmx = i.next();
			if (dmxIn.equals(dmx))
				{
				dmx.refreshTimeout();
				break;
				}
			}
		}
	// Update universe list so that it can be refreshed at next display time
	else
		mUpdateList = true;
	}
	
	
// Return true if we changed the currently selelcted universe	
return dmxIn.equals(mSelectedUniverse);
}

/****************************************************************************************************
/*																									*
/* 	Add data to the list of sACN universes.															*
/*																									*
/****************************************************************************************************/
public boolean AddsACNUniverse(int iLength, int iUniverse, int iPriority, long iIPAddr, int iPort)
{
// Get a new universe instance
DmxUniverse dmxIn = new DmxUniverse(iLength, iUniverse, iPriority, iIPAddr, iPort, false);

// Sync thread data.
synchronized (mUniverseList)
	{
	// Add the universe; false if an equal entry is already in the list
	boolean newEntry = mUniverseList.add(dmxIn);
	// Same as the Art-Net case: equals must agree with the set's ordering for the refresh to find
	// the entry.
	if (!newEntry)
		{
		// Find the existing entry and refresh its timeout.
		Iterator<DmxUniverse> i = mUniverseList.iterator();
		while (i.hasNext())
			{
			DmxUniverse dmx = i.next();
			if (dmxIn.equals(dmx))
				{
				dmx.refreshTimeout();
				break;
				}
			}
		}
	// Update universe list so that it can be refreshed at next display time
	else
		mUpdateList = true;
	}
	
// Return true if we changed the currently selelcted universe	
return dmxIn.equals(mSelectedUniverse);
}

/****************************************************************************************************
/*																									*
/* 	Check how many universes timeout during this universe check.									*
/*																									*
/****************************************************************************************************/
public boolean CheckUniverses()
{
// Removal waits for a second pass, because removing from mUniverseList while iterating it throws
// ConcurrentModificationException.
SortedSet<DmxUniverse> removeSet = new TreeSet<DmxUniverse>();

// Start with assuming no universes removed
boolean univRemoved = false;

// Sync thread data.
synchronized (mUniverseList)
	{
	// Tally all timed out universes
	Iterator<DmxUniverse> i = mUniverseList.iterator();
	// Aging takes two steps. A check clears the active flag, and an entry still inactive at the
	// next check is removed, so a silent universe lasts one to two check intervals.
	while (i.hasNext())
		{
		DmxUniverse dmx = i.next();

		// Sum inactive universes
		if (dmx.mUniverseIsActive)
			{
			// Default to no data flow. The universe is active when it gets a packet.
			dmx.mUniverseIsActive = false;
			}
		else	
			{
			// Make a list of universes to remove
			removeSet.add(dmx);
			// Removal shifts display indexes, so the list must be rebuilt.
			mUpdateList = true;
			univRemoved = true;
			}
		}

	// Remove timed out universes from active list
	Iterator<DmxUniverse> s = removeSet.iterator();
	while (s.hasNext())
		{
		DmxUniverse dmx = s.next();
		mUniverseList.remove(dmx);
		}
	}

// Return true we had any timeouts
	return univRemoved;
}

/********************************************************************************
/*																				*
/*		Get selected Universe													*
/*		   																		*
/********************************************************************************/
public int GetSelectedUniverse()
{
// -1 signals that nothing is selected.
if (mSelectedUniverse != null)
	return mSelectedUniverse.mUniverse;
else
	return -1;
}

/********************************************************************************
/*																				*
/*		Get selected Sytem														*
/*																				*
/********************************************************************************/
public int GetSelectedSystem()
{
if (mSelectedUniverse != null)
	return mSelectedUniverse.mSystemOrPriority;
else
	return -1;
}

/********************************************************************************
/*																				*
/*		Get Inet Address	            	    									*
/*																				*
/********************************************************************************/
public long GetSelectedInetLong()
{
// -1 cannot collide with a packed address, which lies between 0 and 4294967295.
if (mSelectedUniverse != null)
	return mSelectedUniverse.mIPAddr;
else
	return -1;
}

/********************************************************************************
/*																				*
/*		Get Physical port														*
/*																				*
/********************************************************************************/
public int GetSelectedPhysical()
{
if (mSelectedUniverse != null)
	return mSelectedUniverse.mPhysicalOrPort;
else
	return -1;
}

/********************************************************************************
/*																				*
/*		Get selected is Art													*
/*																				*
/********************************************************************************/
public boolean GetSelectedIsArtnet()
{
// With no selection this reports Art-Net.
if (mSelectedUniverse != null)
	return mSelectedUniverse.mIsArtnet;
else
	return true;
}

/********************************************************************************
/*																				*
/*		Get selected Length														*
/*																				*
/********************************************************************************/
public int GetSelectedLength()
{
if (mSelectedUniverse != null)
	return mSelectedUniverse.mLength;
else
	return 0;
}

/********************************************************************************
/*																				*
/*		Set the current item in the display list.								*
/*																				*
/********************************************************************************/
public void SetDisplayIndex(int iDisplayIndex)
{
// Indexes refer to the most recent DisplayList build. Anything outside it clears the selection.
if (iDisplayIndex >= 0 && iDisplayIndex < mDisplayListSize)
	mSelectedUniverse = mDisplayList[iDisplayIndex];
else
	mSelectedUniverse = null;
}

/********************************************************************************
/*																				*
/*		Refresh the list.			      										*
/*																				*
/********************************************************************************/
public void Refresh()
{
// Forces the next DisplayList call to rebuild even if nothing changed.
mUpdateList = true;
}

/********************************************************************************
/*																				*
/*		Display list			      											*
/*																				*
/********************************************************************************/
public void DisplayList(DefaultListModel iListModel, int iFilter)
{
// If there are no updates or filter changes do nothing
if (mUpdateList || mCurrentFilter != iFilter)
	{
	// Clear update flag
	mUpdateList = false;
	
	// Set current filter and clear selection if it changes
	if (mCurrentFilter != iFilter)
		{
		// Display indexes change with the filter, so the old selection would point at the wrong
		// row.
		mCurrentFilter = iFilter;
		
		// Set the new filter and clear current selection.
		mSelectedUniverse = null;
		}
	
	// Reset display list counters
	mDisplayListSize = 0;
	
	// Refresh the whole list
	iListModel.clear();
	
	// Sync thread data.
	synchronized (mUniverseList)
		{
		// Make sure the flat array can hold every universe in the list
		if (mDisplayList.length < mUniverseList.size())
			mDisplayList = new DmxUniverse[mUniverseList.size()];
		
		// Fill the list with the univerese list
		Iterator<DmxUniverse> i = mUniverseList.iterator();
		// The array grows to the list size and never shrinks. It starts at 200.
		while (i.hasNext())
			{
			// Filter 0 shows everything. Filter n shows entries whose system or priority equals n
			// - 1, so filter 1 shows system 0.
			DmxUniverse dmx = i.next();
			
			// Apply the filter; zero shows all
			if (iFilter == 0 || dmx.mSystemOrPriority == iFilter - 1)
				{
				// Add active universe to display list
				iListModel.addElement(dmx);
							
				// Place in a flat array for selection by display index.
				mDisplayList[mDisplayListSize++] = dmx;
				}
			}
		}
	}
}

} // End Universe_Tracker
