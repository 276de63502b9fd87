import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;

//******************************************************************************
//
//  Name: LoadModuleVirtuoso.java
//
//  Description:  Virtuoso Version of LoadModule.
//
//******************************************************************************

public class LoadModuleVirtuoso extends LoadModule {
   private static final int  kStartDelay = 15000;
   private static final int  kBlockDelay = 50;
   private static final int  kSuperNodeEraseDelay = 2000;
   private static final int  kSuperNodeBlockDelay = 1;
   static final int  kVersionLength = 8;
   private InputStream mInput;
   int    mFileSize;
   short  mTotalBlocks;
   short  mCurrentBlock;
   static final int kDataPerBlock = 1012;
   private byte   mNativeVersion[];
   private static final int   kNativeVersionLength = 4;
   
   static final byte kMsgVersions = 5;
   static final byte kMsgLoadModuleDownload = 8;
   
   public static final byte kDevTypeNode = 51;
   public static final byte kDevTypeSuperNode = 47;
  /**
   * A device named exactly "Super Node" gets the short erase and per-block delays. Every other
   * name gets the 15000 start delay and 50 per block.
   */
  public LoadModuleVirtuoso ( int iDevType , String iDevName , String iFileName ) {
    super ( iDevType, iDevName, iFileName );
    if ( iDevName.equals("Super Node") ) {
      mStartTimer = kSuperNodeEraseDelay;
      mBlockTimer = kSuperNodeBlockDelay;
    } else {
      mStartTimer = kStartDelay;
      mBlockTimer = kBlockDelay;
    }
    mNativeVersion = new byte[kNativeVersionLength];
    mVersion = new byte[kVersionLength];
    mVersionLength = kVersionLength;
  } // LoadModuleVirtuoso
  
 @Override
 public boolean ValidateFile ( ) {
   mIsValid = false;
   mInput = CreateReader();
   // if we get an open error, don't return any versions
   if (mInput == null) {
       return(mIsValid);
   }
   // The stream is closed however the reading ends.
   try (InputStream input = mInput) {
     byte hdr [] = new byte[2];
     //  If this is an s6 file, strip off the header.
     mInput.read(hdr);
     // The header must be 0xA0 (160) followed by 6.
     if ((hdr[0] != -96) || (hdr[1] != 6))  {
        System.out.println("**ValidateFile - invalid LM file: " + mFileName + " " + hdr[0] + " " 
              + hdr[1] );
       return false;
     }       
     mInput.read(mNativeVersion);
     // The third native version byte is an unsigned year offset from 1900. For example, 124 gives
     // 2024 and 128 gives 2028.
     int year = (mNativeVersion[2] & 0xff) + 1900;
     int time = mNativeVersion[3];
     // The time byte counts six-minute steps and must be read unsigned. Raw byte -111 becomes 145,
     // so 870 minutes, shown as 14:30.
     time = (time & 0xff);
     time *= 6;
     int hour = time / 60;
     int min = time % 60;
     // Node and super node text leaves out the message version prefix. The leading spaces keep the
     // date in the same column as the other layout.
     if ((mDevType == kDevTypeNode) || (mDevType == kDevTypeSuperNode)) {
       mVersionText = String.format(
            "                  %02d/%02d/%d  %d:%02d", mNativeVersion[0],  
       mNativeVersion[1], year, hour, min );
     } else {
         mVersionText = String.format(
            "%d.%d           %02d/%02d/%d  %d:%02d", kMsgVersions, 1, mNativeVersion[0],  
            mNativeVersion[1], year, hour, min );
     }
     
     mIsValid = true;
     // Eight-byte version layout: message version, 1, 0, years since 2000, the first two native
     // bytes, then hour and minute. 2024 at 14:30 stores 24, 14, 30.
     mVersion[0] = kMsgVersions;
     mVersion[1] = 1;
     mVersion[2] = 0;
     mVersion[3] = (byte)(year - 2000);
     mVersion[4] = mNativeVersion[0];
     mVersion[5] = mNativeVersion[1];
     mVersion[6] = (byte)hour;
     mVersion[7] = (byte)min;
   } catch ( IOException e ) {
        System.out.println("**ValidateFile - i/o exception" );
   }
   return mIsValid;
 } // ValidateFile
  
 /**
  * Looks for a class path resource first and falls back to the file system. Returns null if
  * neither opens, and the caller owns and must close the stream.
  */
 public InputStream CreateReader() {
    try {
         // Try to get the load module from a resource.
         URL fileURL = this.getClass().getResource ( mFileName );
         if ( fileURL == null ) {
            System.out.println( "Opened file: " + mFileName );
            return(new FileInputStream( mFileName));
         } else {
            System.out.println( "Opened resource: " + mFileName );
            return(fileURL.openStream());
         }
    } catch (IOException e) {
            System.err.println("Can't open: " + mFileName );
            return(null);
    }
  } // CreateReader
 
  @Override
  public void StartDownload ( DatagramSocket iSocket ) {
    // Does nothing unless ValidateFile accepted the file.
    if ( mIsValid ) {
       // send the version numbers
       VirtuosoMessage msg = new VirtuosoMessage();
       // Header: message type, 1, short 0, short -1, then the payload length. The payload is 6
       // bytes: the 2-byte device type plus the 4 native version bytes.
       msg.Add(kMsgVersions);
       msg.Add((byte)1);
       msg.Add((short)0);
       msg.Add((short)-1);
       // payload size
       msg.Add((short)6);
       // device type
       msg.Add((short)mDevType);
       for (int i = 0; i < kNativeVersionLength; i++) {
         msg.Add(mNativeVersion[i]);
       }
       Send(iSocket, msg.mBuffer, msg.mSize);
      
       // reopen the file and work out the block count
       try {
          // ValidateFile closed its stream, so this reopens at byte 0. The blocks therefore carry
          // the whole file, header and version bytes included.
          mInput = CreateReader();
          mFileSize = mInput.available();
          // Blocks hold 1012 data bytes each, the count rounded up. A 3000-byte file gives 3 blocks
          // of 1012, 1012 and 976; a 2024-byte file gives 2.
          mTotalBlocks =  (short)((mFileSize + kDataPerBlock - 1) / kDataPerBlock);
          mDloadCount =  mTotalBlocks;
          // Block numbers sent to the device start at 1.
          mCurrentBlock = 1;
       } catch ( IOException e ) {
          System.out.println("**StartDownload - i/o exception" );
          return;
       }
    }
   return;
  } // StartDownload

  @Override
  public boolean SendNextBlock ( DatagramSocket iSocket ) {
    // Each block carries the smaller of 1012 and the bytes still left in the file.
    short amountToSend = kDataPerBlock;
    if ( mFileSize < kDataPerBlock ) {
      amountToSend = (short)mFileSize;
    }
    // The remaining count drops before reading, so a block that hits an I/O error still counts as
    // sent.
    mFileSize -= amountToSend;
    VirtuosoMessage msg = new VirtuosoMessage();
    byte[] inData;
    try {

       // send the message
       msg.Add(kMsgLoadModuleDownload);
       msg.Add((byte)mDevType);
       msg.Add((short)0);
       msg.Add((short)-1);
       // The length covers the data plus the two shorts for block number and block total.
       msg.Add((short)(amountToSend + 4));
       msg.Add(mCurrentBlock++);
       msg.Add(mTotalBlocks);
       // A single read may return fewer bytes than asked for, so this keeps reading until the
       // block is full.
       while ( amountToSend > 0 ) {
          inData = new byte [amountToSend];
          int numBytes = mInput.read(inData,0,amountToSend);
          msg.Add(inData,numBytes);
          amountToSend -= numBytes;
       }
       Send ( iSocket, msg.mBuffer, msg.mSize );  
       // After the last block the stream reopened in StartDownload is closed.
       if ( mFileSize <= 0 )
          mInput.close();
    } catch ( IOException e ) {
        System.err.println("SendNextBlock:  IO exception" );
    }
    // Returns true once the last block has gone out.
    if ( mFileSize > 0 ) {
        return false;
    } else {
        return true;
    }  
  } // SendNextBlock
  
  public void Send ( DatagramSocket iSocket, byte[] iMsg , int iSize ) {
    try {
       // Pad the message size to an even number of bytes
       iSize += iSize % 2;
       DatagramPacket packet = new DatagramPacket(iMsg,
         iSize,
         InetAddress.getByName(S400_Tools.mBroadcastAddress),
         VirtuosoMessage.kDestPort);
       iSocket.send( packet);
    } catch (UnknownHostException e) {
      System.out.println("Send: unknown host" );
    }  catch (IOException e) {
        System.out.println("Send: LM I/O exception" );
    }
  } //Send
} // LoadModuleVirtuoso
