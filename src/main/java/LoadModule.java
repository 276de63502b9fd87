/*
 * Base for firmware load modules: the constructor stores device type, name and file name and marks
 * the file invalid. The validate, start and block-sending methods are defaults that subclasses
 * override.
 */
import java.net.DatagramSocket;

public class LoadModule
{
    
    public int mStartTimer;
    public int mBlockTimer;
    
    public String mVersionText;
    public String mDevName;
    
    public int mDloadCount;
    
    public byte mVersion[];
    public int mVersionLength;
    
    int mDevType;
    String mFileName;
    boolean mIsValid;
    
    public LoadModule(int iDevType, String iDevName, String iFileName)
    {
        mDevType  = iDevType;
        mDevName  = iDevName; 
        mFileName = iFileName;
        mIsValid  = false;
    }
    
    boolean ValidateFile()
    {
        return false;
    }
    
    public void StartDownload(DatagramSocket iSocket)
    {
        // empty
    }
    
    public boolean SendNextBlock(DatagramSocket iSocket)
    {
        return true;
    }

}
