import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class LoadModuleS400 extends LoadModule
{
    // Number of version bytes in an S400 load module
    static final int kVersionLength = 8;
    
    // Delay before the first block is sent
    private static final int kStartDelay = 5000;
    
    // Delay between blocks
    
    private static final int kBlockDelay = 50;
    
    private BufferedReader mReader;
    private ArtnetDloadMessage mDloadMsg;
    
    public LoadModuleS400(int iDevType, String iDevName, String iFileName)
    {
        super(iDevType, iDevName, iFileName); 
        
        mStartTimer = kStartDelay;
        mBlockTimer = kBlockDelay;
        
        mVersion = new byte[kVersionLength];
        mVersionLength = kVersionLength;
    }
    
    // Read the version from the second record of the image.  Images are only
    // valid if that record is a Motorola S3 record carrying the version
    // followed by the "ABCD" marker.
    
    @Override
    public boolean ValidateFile()
    {
        // Cleared first so a failed or unreadable image never keeps an earlier true result.
        mIsValid = false;
        
        // The reader is closed however the reading ends.
        try (BufferedReader in = CreateReader())
        {
            if (in == null)
                return mIsValid;
            
            // skip the header
            
            String record = in.readLine();
            
            // this should be the version
            
            record = in.readLine();
            
            // check for an S3 record
            
            if (record.startsWith("S3") && (record.length() >= 12+kVersionLength*2+4))
            {
                // snag the version
                   
                for (int i=0; i<kVersionLength; i++)
                    mVersion[i] = Integer.valueOf(record.substring(12+i*2, 14+i*2), 16).byteValue();
               
                // validate
                String valid = record.substring(12+kVersionLength*2, 12+kVersionLength*2+4);
                // In an S3 record the data starts at character 12, after "S3", two count digits
                // and eight address digits. Version byte i is the hex pair at 12+2i, so the eight
                // bytes fill 12–27 and the marker must be at 28–31.
                if (valid.equals("ABCD"))
                {
                    // Java bytes are signed, so the revision is shifted into 0..255: 0xC8 becomes
                    // 200, not -56. The other fields print signed, and the year is 2000 plus byte
                    // 3.
                    int thisRev = mVersion[2];
                    if (thisRev < 0) thisRev += 256;
                    
                    mVersionText = String.format("%d.%d    r%d  %02d/%02d/%d  %d:%02d", 
                            mVersion[0], mVersion[1], thisRev, mVersion[4], mVersion[5], 
                            2000+mVersion[3], mVersion[6], mVersion[7]);
                    mIsValid = true;
                }
                else
                    System.out.println("**Not a valid module**");
            }
            else
            {
                // Cleared so a non-S3 image shows no version left over from an earlier file.
                for (int i=0; i<kVersionLength; i++)
                    mVersion[i] = 0;
                mVersionText = "";
            }
        }
        catch (IOException e)
        {
            System.err.println("File error: " + mFileName);
        }
        return mIsValid;
    }

    /**
     * Tries the classpath first, then the file system. Returns null only when the file can't be
     * opened, so callers must check.
     */
    public BufferedReader CreateReader()
    {
        try
        {
            InputStream is = getClass().getResourceAsStream(mFileName);
            
            if (is == null)
            {
                System.out.println("Opened file: " + mFileName); 
                return new BufferedReader(new FileReader(mFileName));
            }
            else
            {
                System.out.println("Opened resource: " + mFileName); 
                return new BufferedReader(new InputStreamReader(is));
            }
        }
        catch (IOException e)
        {
            System.err.println("Can't open: " + mFileName);
        }
        
        return null;
        
    }
    
    @Override
    public void StartDownload(DatagramSocket iSocket)
    {
        if (mIsValid)
        {
            // The block message is built once and reset per block, so its sequence number keeps
            // rising across the whole download.
            mDloadMsg = new ArtnetDloadMessage(ArtnetDloadMessage.kArtnetModuleDloadOpcode, mDevType, mVersion);
            
            // Send a ArtNet firmware load start packet
            
            ArtnetDloadMessage msg = new ArtnetDloadMessage(ArtnetDloadMessage.kArtnetModuleInfoOpcode, mDevType, mVersion);
            
            try
            {
                // Sent to the broadcast address, so every device on that network receives it. The
                // address is resolved on each send.
                InetAddress addr = InetAddress.getByName(S400_Tools.mBroadcastAddress);
                msg.Send(iSocket, mDloadMsg.mSize, addr);
            }
            catch (UnknownHostException e)
            {
                System.out.println("Send: unknown host");
            }
            
            // get ready for the actual image load
            
            mReader = CreateReader();
            mDloadCount = 0;
        }
    }
    
    /**
     * Requires a prior StartDownload on a valid image, which creates the message and the reader.
     * Packs whole records into one packet and returns true once the S7 record has been packed.
     */
    @Override
    public boolean SendNextBlock(DatagramSocket iSocket)
    {
        // read and process the data
        
        boolean done = false;
        
        try
        {
            // process a block of lines
            
            int length = 0;
            int newSize = 0;
            boolean full = false;
            
            mDloadCount++;
            
            mDloadMsg.ResetMsg();
            // The reader is marked before each line so a record that won't fit can be pushed back
            // and read again as the first line of the next block. The mark holds for 256
            // characters, so records must stay within that.
            while (!done && !full)
            {
                // get the next line and check for buffer overflow
                
                mReader.mark(256);
                String record = mReader.readLine();
                
                // A file without an S7 record ends the image at its last line.
                if (record == null)
                {
                    done = true;
                    break;
                }
                
                int recLength = record.length();
                newSize = length + recLength; 
                // Only record text counts toward the limit. With 300-character records, three fit
                // (900); a fourth would reach 1200, so it is pushed back.
                if (newSize < ArtnetDloadMessage.kDataSize)
                {
                    // add it into the packet
                    
                    length += recLength;
                    mDloadMsg.AddString(record);
                    
                    // an S7 record ends the image
                    
                    if (record.startsWith("S7"))
                        done = true;
                }
                else
                {
                    // buffer full, revert and send it
                    
                    full = true;
                    mReader.reset();
                }
            }
            
            // Send the Artnet row of ascii-encoded S-records
        
            try 
            {
                InetAddress lIpAddr = InetAddress.getByName(S400_Tools.mBroadcastAddress);
                // The number is incremented before sending, so even the first block carries a
                // bumped number.
                mDloadMsg.IncrementSequenceNumber();
                mDloadMsg.Send(iSocket, mDloadMsg.mSize, lIpAddr);
            }
            catch (UnknownHostException e) 
            {
                System.out.println("Send: unknown host");
            }
        }
        catch  (IOException e)
        {
            System.err.println("SendNextBlock:  IO exception");
        }
        
        // close the reader if we are done
        
        if (done)
        {
            // The reader is closed once the S7 record is packed, so no further blocks can be read.
            try { mReader.close(); }
            catch (IOException e){ System.err.println("SendNextBlock: IO exception"); }            
        }
        
        return done;
    }
    
}
