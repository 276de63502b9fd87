import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.DefaultListModel;

/* Tracker for all DMX Personality objects added from a single RDM device.
 * The trick is to make sure we have all the personalities and no duplicates.
 */

public class RdmPersonalityTracker
{
    /**
     * Default upper bound. SetMaxNumPersonalities can only set it below 20, and AddPersonality
     * raises it when more distinct personalities arrive.
     */
    private final static int kMaxNumPersonalities = 20;  // can be reset if found to be greater
    
    /**
     * Ordered by RdmDmxPersonality's own comparison. AddPersonality also rejects a second entry
     * with the same personality number.
     */
    private TreeSet<RdmDmxPersonality> mPersonalityList;
    RdmDmxPersonality mSelectedPersonality;
    private int mMaxNumPersonalities = kMaxNumPersonalities;
    
    public RdmPersonalityTracker()
    {
        mPersonalityList = new TreeSet<RdmDmxPersonality>();
        mSelectedPersonality = null;
        mMaxNumPersonalities = kMaxNumPersonalities;
    }
    
    /* Remove all stored DMX Personality info.
     */
    public void ResetTracker()
    {
        mPersonalityList.clear();
        System.out.println("remove DMX personalities");
        // The personality limit is left as it is.
        mSelectedPersonality = null;
    }
    
    /*
     * Set the maximum number of personalities that can be found for this device.
     */
    public void SetMaxNumPersonalities( int iMaxPersonalities )
    {
        // Values of 20 or more are ignored. For example, after a call with 5, a call with 25
        // leaves the limit at 5.
        if ( iMaxPersonalities < kMaxNumPersonalities )
        {
            mMaxNumPersonalities = iMaxPersonalities;
        }
    }
    
    /*
     * Get the maximum number of personalities that can be found for this device.
     */
    public int GetMaxNumPersonalities()
    {
        return mMaxNumPersonalities;
    }
    
    /*
     * Add the new Personality object (from a DMX_PERSONALITY Artnet/RDM message)
     *   if it's not already in the list.
     */
    public void AddPersonality( ArtnetRdmMessage iMsg )
    {
        // convert to the descriptor for the parameter
        RdmDmxPersonality thisPersonality = new RdmDmxPersonality( iMsg );
        
        // Duplicates are judged by personality number only, so a repeated message with a different
        // description is dropped.
        if (PersonalityAlreadyExists( thisPersonality ) == false)
        {
            mPersonalityList.add( thisPersonality );
            // sanity check
            if ( mPersonalityList.size() > mMaxNumPersonalities )
            {
                // reset the list size based upon what we've found in the device
                mMaxNumPersonalities = mPersonalityList.size();
            }
            System.out.println("add DMX personality " + thisPersonality.GetPersonalityNumber());
        }
    }
    
    /*
     * Return the number of personalities added to the list.
     */
    public int GetNumPersonalitiesAdded()
    {
        return (mPersonalityList.size());
    }
    
    /*
     * Get the description for the personality of the given number.
     */
    public String GetPersonalityDescription( short iPersNum )
    {
        String pDescr = new String("unknown");
        
        // check to make sure this is in range
        if ( iPersNum <= GetNumPersonalitiesAdded() + 1 )
        {
            RdmDmxPersonality thisPers = GetDmxPersonality( iPersNum );
       
            if (thisPers != null)
            {
                pDescr = thisPers.GetDescription();
            }
        }
        return pDescr;
    }
    
    /*
     * Determine if the given DMX personality object already exists in the list (based upon the personality number).
     */
    private boolean PersonalityAlreadyExists( RdmDmxPersonality iPersonality )
    {
        for( RdmDmxPersonality thisPersonality : mPersonalityList)
        {
            if (thisPersonality.GetPersonalityNumber() == iPersonality.GetPersonalityNumber())
            { return true; }
        }
        return false;
    }
    
    /*
     * Get the stored DMX Personality that is associated with the given personality number.
     */
    private RdmDmxPersonality GetDmxPersonality( short iPersNum )
    {
        // look for a DMX Personality in our list with this personality number.
        for( RdmDmxPersonality thisPersonality : mPersonalityList)
        {
            if (thisPersonality.GetPersonalityNumber() == iPersNum)
            { return thisPersonality; }
        }
        return null;
    }
    
    public void DisplayList( DefaultListModel iListModel )
    {
        // Cleared first, so the model holds exactly the tracker's entries in set order.
        iListModel.clear();
        
        // display the personality descriptions
        for( RdmDmxPersonality thisPersonality : mPersonalityList) {
            iListModel.addElement( thisPersonality );
        }
    }
}
