import java.io.Serializable;
import java.util.Objects;

/**
 * Holds one RDM self-test description: the test number and its text.
 */
public class RdmSelfTestDescription implements Serializable, Comparable<RdmSelfTestDescription>
{
    private static final long serialVersionUID = 4993011345063890642L;

    public final static int kMaxDescrSize = 33;
    
    private byte   mTestNumber;
    private String mDescription;
    
    /**
     * Create an "empty" RdmSelfTestDescription object.
     */
    public RdmSelfTestDescription()
    {
        // Empty object: test number 0 and an empty description.
        mTestNumber     = 0;
        mDescription = new String();
    }
    
    /**
     * Create a RdmSelfTestDescription object given an ArtnetRdmMessage containing the necessary data.
     * 
     * @param iMsg ArtnetRdmMessage containing the necessary data.
     */
    public RdmSelfTestDescription( ArtnetRdmMessage iMsg )
    {
        Fill( iMsg );
    }
    
    /**
     * Fill this RdmSelfTestDescription object up using the data from this ArtnetRdmMessage.
     * 
     * @param iMsg ArtnetRdmMessage to taken the data from.
     */
    public void Fill( ArtnetRdmMessage iMsg )
    {
        // The first parameter data byte is the test number; the text comes from the message's own
        // accessor.
        mTestNumber = iMsg.GetParamDataByte();
        
        mDescription = iMsg.GetSelfTestDescription();
    }
    
    /**
     * Get the self-test number.
     * 
     * @return The self-test number.
     */
    public byte GetTestNumber()
    {
        return mTestNumber;
    }
    
    /**
     * Get the text description for this self-test.
     * 
     * @return The text description for this self-test.
     */
    public String GetDescription()
    {
        return mDescription;
    }

    /**
     * Determine if the test number and text description are the same for the other specified description.
     * 
     * @param iDescr The description to compare to.
     * @return True - These two self-test descriptions (iDescr and this one) are the same, false otherwise.
     */
    public boolean AreDescriptionsEqual( RdmSelfTestDescription iDescr )
    {
        // Objects.equals treats two null descriptions as equal and does not throw when only one is
        // null.
        if ((iDescr.GetTestNumber() == GetTestNumber())&&
            Objects.equals(iDescr.GetDescription(), GetDescription()))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Orders by test number, then by description, both ascending. Bytes compare signed, so
     * (byte)200, which is -56, sorts before test 0. A null description throws NullPointerException
     * here, unlike AreDescriptionsEqual.
     */
    public int compareTo( RdmSelfTestDescription iDescr )
    {
        if (iDescr.GetTestNumber()==GetTestNumber())
        {
            // The arguments are swapped and the results negated, so the text order stays
            // ascending.
            if (iDescr.GetDescription().compareTo(GetDescription()) < 0)
            {
                return 1;
            }
            else if (iDescr.GetDescription().compareTo(GetDescription()) > 0)
            {
                return -1;
            }
            else return 0;
        }
        else if (iDescr.GetTestNumber() > GetTestNumber())
        { return -1; }
        else
        { return 1; }
    }
}
