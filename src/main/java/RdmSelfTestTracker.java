/*
 * Keeps the self tests reported for a device in a TreeSet, so they iterate in
 * RdmSelfTestDescription's natural order, and copies them into a Swing list model on request.
 * AddSelfTest skips a test whose number is already held.
 */
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.DefaultListModel;

public class RdmSelfTestTracker 
{
	private TreeSet <RdmSelfTestDescription> 	mSelfTestList;
	RdmSelfTestDescription 						mSelectedTest;
    
    public RdmSelfTestTracker() 
    {
        mSelfTestList = new TreeSet <RdmSelfTestDescription> (); 
        mSelectedTest = null;
    }
    
    public void ResetTracker()
    {
    	mSelfTestList.clear();
    	System.out.println ( "remove self tests" );
    	mSelectedTest = null;
    }
    
    public void AddSelfTest ( ArtnetRdmMessage iMsg )
    {
    	RdmSelfTestDescription lSelfTest = new RdmSelfTestDescription ( iMsg ); 
    	if ( !SelfTestAlreadyExists ( lSelfTest ) )
    	{
    		mSelfTestList.add ( lSelfTest );
    		System.out.println ( "add self test " + lSelfTest.GetTestNumber () );
    	}
    }
    
    public	int	GetTestCount ()
    {
    	return mSelfTestList.size ();
    }
    
    /**
     * A linear scan by test number, so a description that repeats a number already held is dropped
     * even if the set's ordering would count it as new.
     */
    private	boolean	SelfTestAlreadyExists ( RdmSelfTestDescription iTest )
    {
		Iterator <RdmSelfTestDescription> lIterator = mSelfTestList.iterator ();
		while ( lIterator.hasNext() )
        {
			RdmSelfTestDescription lTest = lIterator.next ();
			if ( lTest.GetTestNumber () == iTest.GetTestNumber () )
			{
				return true;
			}
		}
		return false;    	
    }
    
	public	void	DisplayList ( DefaultListModel iListModel )
	{
		// The model is cleared first, so it ends up holding exactly the tracked tests in set
		// order.
		iListModel.clear ();
		Iterator<RdmSelfTestDescription> lIterator = mSelfTestList.iterator();
		while ( lIterator.hasNext() )
		{
			RdmSelfTestDescription lTest = lIterator.next();
			iListModel.addElement ( lTest );
		}
	}
}
