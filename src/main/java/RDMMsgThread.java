/*
 * Drives RDM requests over Art-Net on a UDP socket. A background thread sends one request at a
 * time and waits for its reply, while Swing timers handle reply timeouts, discovery, delayed
 * ACK_TIMER replies and round-robin queued-message polling. Callers stage requests in
 * mMessagesToSend, and CheckUIDAndSend, SendFromQueue and FindAndSendNext release them one by one
 * into the mTXBox mailbox. On the way, all-zero-UID template entries are resolved to the next
 * device that needs the parameter, and placeholder entries are acted on locally. run() transmits
 * the mailbox head and blocks on mRXBox until PostResponse delivers a reply or
 * ProcessResponseTimeout posts an expired item; ProcessPacket then stores the reply's data, stages
 * follow-ups and releases the next entry, so each reply drives the next send.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.Timer;

/**
 * Extends Thread for the blocking send-and-wait loop in run(), and receives the firings of its own
 * Swing timers through actionPerformed.
 */
public class RDMMsgThread extends Thread implements ActionListener {

  /**
   * Universe numbers run 0 to 255; the loops over universes and the per-universe arrays use this
   * bound.
   */
  public static final int    kMaxNumArtnetUniverses = 256;
  /**
   * Capacity of the staging array mMessagesToSend; IncrementMsgEndIdx decides what happens when it
   * fills.
   */
  private static final int   kMaxMsgsQueued = 4000;
  /**
   * Milliseconds run() waits for a directed reply before mResponseExpected fires
   * ProcessResponseTimeout. Broadcasts start this timer too, and staged entries are held back
   * while it runs.
   */
  private static final int   kResponsePeriod = 1000;
  /**
   * Repeat delay of mIncrDiscTimer. Discovery re-arms the timer with restart() and the
   * kDiscoveryDelay initial delay on each firing while incremental discovery is enabled, so in
   * practice requests go out about every 10 s.
   */
  private static final int   kIncrDiscPeriod = 5000;
  /**
   * Period of the round-robin timer, which stages a QUEUED_MESSAGE request for at most one device
   * per firing.
   */
  private static final int   kQueuedMsgQueryPeriod = 1000;
  /**
   * Initial delay before the first incremental request once RDM universes are found, and before
   * each later one.
   */
  private static final int   kDiscoveryDelay = 10000;
  /**
   * Retries allowed after the first transmission. ProcessResponseTimeout gives up when mMsgRetries
   * passes 5, so a silent but tracked device receives the same request six times in all, about 6 s
   * at kResponsePeriod.
   */
  private static final int   kMaxMsgRetries = 5;
  
  // RDM command classes
  private static final byte  kCCDiscCmd = 0x10;
  private static final byte  kCCGetCmd = 0x20;
  private static final byte  kCCGetCmdResponse = 0x21;
  private static final byte  kCCSetCmd = 0x30;
  private static final byte  kCCSetCmdResponse = 0x31;
  /**
   * Command class of staged local-action entries. FindAndSendNext acts on them when they become
   * the next entry instead of sending them.
   */
  private static final byte  kCCPlaceholder = (byte)0x80;
  
  // Types of RDM responses
  private static final byte  kResponseTypeAck = 0x00;
  public static final byte   kResponseTypeAckTimer = 0x01;
  public static final byte   kResponseTypeNackReason = 0x02;
  /**
   * ACK_OVERFLOW replies are processed like ACK, then the same PID is requested again for the rest
   * of the data.
   */
  private static final byte  kResponseTypeAckOverflow = 0x03;
  
  // Parameter IDs
  public static final int     kPIDDiscoveryMute = 0x0002;
  public static final int     kPIDDiscoveryUnmute = 0x0003;
  public static final int     kPIDProxiedDevices = 0x0010;
  public static final int     kPIDProxiedDeviceCount = 0x0011;
  public static final int     kPIDCommsStatus = 0x0015;
  public static final int     kPIDQueuedMsg = 0x0020;
  public static final int     kPIDStatusMsgs = 0x0030;
  public static final int     kPIDStatusIdDescription = 0x0031;
  public static final int     kPIDClearStatusID = 0x0032;
  public static final int     kPIDSubDeviceStatusReportThreshold = 0x0033;
  public static final int     kPIDSupportedParameters = 0x0050;
  public static final int     kPIDParameterDescription = 0x0051;
  public static final int     kPIDDeviceInfo = 0x0060;
  public static final int     kPIDProductDetailIdList = 0x0070;
  public static final int     kPIDDeviceModelDescription = 0x0080;
  public static final int     kPIDManufacturerLabel = 0x0081;
  public static final int     kPIDDeviceLabel = 0x0082;
  public static final int     kPIDFactoryDefaults = 0x0090;
  public static final int     kPIDLanguageCapabilities = 0x00A0;
  public static final int     kPIDLanguage = 0x00B0;
  public static final int     kPIDSoftwareVersionLabel = 0x00C0;
  public static final int     kPIDBootSoftwareVersionId = 0x00C1;
  public static final int     kPIDBootSoftwareVersionLabel = 0x00C2;
  public static final int     kPIDDmxPersonality = 0x00E0;
  public static final int     kPIDDmxPersonalityDescription = 0x00E1;
  public static final int     kPIDDmxStartAddress = 0x00F0;
  public static final int     kPIDSlotInfo = 0x0120;
  public static final int     kPIDSlotDescription = 0x0121;
  public static final int     kPIDDefaultSlotValue = 0x0122;
  public static final int     kPIDDMXBlockAddress = 0x0140;
  public static final int     kPIDDMXFailMode = 0x0141;
  public static final int     kPIDDMXStartupMode = 0x0142;
  public static final int     kPIDSensorDefinition = 0x0200;
  public static final int     kPIDSensorValue = 0x0201;
  public static final int     kPIDRecordSensors = 0x0202;
  public static final int     kPIDDimmerInfo = 0x0340;
  public static final int     kPIDMaximumLevel = 0x0341;
  public static final int     kPIDMinimumLevel = 0x0342;
  public static final int     kPIDCurve = 0x0343;
  public static final int     kPIDCurveDescription = 0x0344;
  public static final int     kPIDOutputResponseTime = 0x0345;
  public static final int     kPIDOutputResponseTimeDescr = 0x0346;
  public static final int     kPIDModulationFrequency = 0x0347;
  public static final int     kPIDModulationFrequencyDescr = 0x0348;
  public static final int     kPIDDeviceHours = 0x0400;
  public static final int     kPIDLampHours = 0x0401;
  public static final int     kPIDLampStrikes = 0x0402;
  public static final int     kPIDLampState = 0x0403;
  public static final int     kPIDLampOnMode = 0x0404;
  public static final int     kPIDDevicePowerCycles = 0x0405;
  public static final int     kPIDBurnIn = 0x0440;
  public static final int     kPIDDisplayInvert = 0x0500;
  public static final int     kPIDDisplayLevel = 0x0501;
  public static final int     kPIDPanInvert = 0x0600;
  public static final int     kPIDTiltInvert = 0x0601;
  public static final int     kPIDPanTiltSwap = 0x0602;
  public static final int     kPIDRealTimeClock = 0x0603;
  public static final int     kPIDLockPin = 0x0640;
  public static final int     kPIDLockState = 0x0641;
  public static final int     kPIDLockStateDescription = 0x0642;
  public static final int     kPIDIdentifyDevice = 0x1000;
  public static final int     kPIDResetDevice = 0x1001;
  public static final int     kPIDPowerState = 0x1010;
  public static final int     kPIDPerformSelfTest = 0x1020;
  public static final int     kPIDSelfTestDescription = 0x1021;
  public static final int     kPIDCapturePreset = 0x1030;
  public static final int     kPIDPresetPlayback = 0x1031;
  public static final int     kPIDIdentifyMode = 0x1040;
  public static final int     kPIDPresetInfo = 0x1041;
  public static final int     kPIDPresetStatus = 0x1042;
  public static final int     kPIDPresetMergeMode = 0x1043;
  public static final int     kPIDPowerOnSelfTest = 0x1044;
  /**
   * Placeholder PIDs used only inside the staging array. At kPIDUpdateMultiDeviceStatus,
   * FindAndSendNext shows the collected multi-device results; at kPIDFinishedAcquiringData, it
   * enables the send button when nothing follows. Both lie in the range IsPIDManufSpecific
   * accepts.
   */
  public static final int     kPIDUpdateMultiDeviceStatus = 0xE924;
  public static final int     kPIDFinishedAcquiringData = 0xE925;
  
  // Status types
  public static final byte    kStatusNone = 0x00;
  public static final byte    kStatusAdvisory = 0x02;
  public static final byte    kStatusWarning = 0x03;
  public static final byte    kStatusError = 0x04;
  
  /**
   * Each cleared status type is its base type plus 0x10; for example, advisory 0x02 becomes 0x12.
   */
  public static final byte    kStatusAdvisoryCleared = 0x12;
  public static final byte    kStatusWarningCleared = 0x13;
  public static final byte    kStatusErrorCleared = 0x14;
  
  // Data types
  public static final byte    kDSNotDefined = 0x00;
  public static final byte    kDSBitField = 0x01;
  public static final byte    kDSAscii = 0x02;
  public static final byte    kDSUnsignedByte = 0x03;
  public static final byte    kDSSignedByte = 0x04;
  public static final byte    kDSUnsignedWord = 0x05;
  public static final byte    kDSSignedWord = 0x06;
  public static final byte    kDSUnsignedLongWord = 0x07;
  public static final byte    kDSSignedLongWord = 0x08;
  
  // Slot definitions
  private static final int     kSDIntensity = 0x0001;
  private static final int     kSDIntensityMaster = 0x0002;
  private static final int     kSDPan = 0x0101;
  private static final int     kSDTilt = 0x0102;
  private static final int     kSDColorWheel = 0x0201;
  private static final int     kSDColorSubCyan = 0x0202;
  private static final int     kSDColorSubYellow = 0x0203;
  private static final int     kSDColorSubMagenta = 0x0204;
  private static final int     kSDColorAddRed = 0x0205;
  private static final int     kSDColorAddGreen = 0x0206;
  private static final int     kSDColorAddBlue = 0x0207;
  private static final int     kSDColorCorrection = 0x0208;
  private static final int     kSDColorScroll = 0x0209;
  private static final int     kSDColorSemaphore = 0x0210;
  private static final int     kSDStaticGoboWheel = 0x0301;
  private static final int     kSDRotoGoboWheel = 0x0302;
  private static final int     kSDPrismWheel = 0x0303;
  private static final int     kSDEffectsWheel = 0x0304;
  private static final int     kSDBeamSizeIris = 0x0401;
  private static final int     kSDEdge = 0x0402;
  private static final int     kSDFrost = 0x0403;
  private static final int     kSDStrobe = 0x0404;
  private static final int     kSDZoom = 0x0405;
  private static final int     kSDFramingShutter = 0x0406;
  private static final int     kSDFramingShutterRotate = 0x0407;
  private static final int     kSDDouser = 0x0408;
  private static final int     kSDBarnDoor = 0x0409;
  private static final int     kSDLampControl = 0x0501;
  private static final int     kSDFixtureControl = 0x0502;
  private static final int     kSDFixtureSpeed = 0x0503;
  private static final int     kSDMacro = 0x0504;
  private static final int     kSDPowerControl = 0x0505;
  private static final int     kSDFanControl = 0x0506;
  private static final int     kSDHeaterControl = 0x0507;
  private static final int     kSDUndefined = 0xFFFF;
  
  public static final int     kWaitOnMessageDelay = 250;
  
  /**
   * Requests released for transmission. run() peeks at the head and removes it only once the
   * request is answered, needs no reply, or is abandoned, so a retry resends the same item.
   */
  private Mailbox             mTXBox;
  /**
   * Receives replies posted by PostResponse and expired items posted by ProcessResponseTimeout.
   * run() blocks on it after each directed send, and TransmitRDMMessage clears it first so that a
   * leftover item is not taken as the new request's answer.
   */
  private Mailbox             mRXBox;
  private DatagramSocket      mSocket;
  /**
   * Values for mShowResponse that choose which display gets the next reply; 0 means no display
   * gets it.
   */
  public static final byte    kShowResponse = 1;
  public static final byte    kShowCustomResponse = 2;
  public static final byte    kShowSelfTestResponse = 3;
  
  /**
   * Set once some universe has RDM active; firings of the incremental-discovery timer send
   * requests only while it is true.
   */
  private boolean             mRdmActivated;
  /**
   * Becomes true when the incremental-discovery timer fires with RDM active; ProcessTODData stages
   * info requests for new devices only while it holds.
   */
  private boolean             mIncrDiscActive;
  private boolean[]           mQueuedResponseRxd; 
  /**
   * Copy of the last transmitted request. Replies are matched against its destination UID, and the
   * timeout, NACK and follow-up logic read its PID and data.
   */
  private ArtnetRdmMessage    mLastSentMsg;
  /**
   * Staging array. Entries from mNextMessageIdx up to mMessagesEnd wait to be released one at a
   * time; earlier slots keep already released entries until ClearMsgBuffer empties the array. An
   * all-zero destination UID marks a template for every device that needs the PID.
   */
  private ArtnetRdmMessage[]  mMessagesToSend;
  private int                 mMessagesEnd;
  private int                 mNextMessageIdx;
  /**
   * True from RediscoverAndRefresh until the last staged mute is answered or abandoned. While it
   * is set, an acknowledged unmute is not followed by a fresh mute.
   */
  private boolean             mRediscovering = false;
  /**
   * UID of the device whose queued messages are being drained. ProcessPacket keeps asking it for
   * QUEUED_MESSAGE until a reply reports a message count of 0, then zeroes this array.
   */
  private byte[]              mQueuedMsgsUid;
  /**
   * The static timers are replaced by each new instance and report to that instance; all of them
   * fire on the Swing event thread.
   */
  static Timer                mResponseExpected;
  static Timer                mIncrDiscTimer;
  /**
   * Used as a single-shot timer: it is started with the delay from an ACK_TIMER reply and stopped
   * at each firing.
   */
  static Timer                mAckTimer;
  /**
   * Source UID of the ACK_TIMER reply that started mAckTimer.
   */
  private byte[]              mAckTimerUid;
  /**
   * True while a QUEUED_MESSAGE request sent at mAckTimer's firing awaits an answer; a reply from
   * mAckTimerUid or a timeout on that device clears it.
   */
  private boolean             mAckTimerQdMsgSent = false;
  /**
   * Number of timeouts for the current request; any matching reply resets it, and so does giving
   * up.
   */
  private int                 mMsgRetries;
  private byte                mShowResponse;
  /**
   * Response types of replies whose PID equals mTrackMsgResults, in arrival order.
   */
  private byte[]              mMultiDeviceResults;
  /**
   * PID of the SET last sent to a device list, or 0 while no results are being collected.
   */
  private int                 mTrackMsgResults = 0;
  private int                 mMultiDeviceResultsIdx = 0;
  /**
   * Set on the event thread by MarkDeviceForRemoval and consumed by run() at the top of its loop,
   * so the device list changes between transmissions.
   */
  RdmDevice                   mRemoveThisDevice;
  /**
   * True while a round-robin QUEUED_MESSAGE request is staged but not yet transmitted; it keeps
   * the round-robin timer from staging another one.
   */
  private boolean             mRoundRobinQueued = false;
  static Timer                mQdRoundRobinTimer;
  
  /**
   * PID of the first template that QueueConfigListPIDs stages; passing it to FindAndSendNext
   * matches that entry.
   */
  private static final int    kFirstBasicPID = kPIDDeviceInfo;
                
    
  /**
   * Creates both mailboxes, the empty staging array and the four timers, all stopped. Nothing is
   * sent until the thread runs and a caller stages or posts a request.
   */
  public RDMMsgThread(DatagramSocket iSocket) {
    mSocket = iSocket;
    mTXBox = new Mailbox();
    mRXBox = new Mailbox();
    mRdmActivated = false;
    mIncrDiscActive = false;
    mQueuedResponseRxd = new boolean[kMaxNumArtnetUniverses];
    mLastSentMsg = new ArtnetRdmMessage();
    mMessagesToSend = new ArtnetRdmMessage[kMaxMsgsQueued];
    mMessagesEnd = 0;
    mNextMessageIdx = 0;
    for (int i = 0; i < kMaxNumArtnetUniverses; i++) {
      mQueuedResponseRxd[i] = true;
    }
    mIncrDiscTimer = new Timer(kIncrDiscPeriod, this);
    mIncrDiscTimer.stop();
    mResponseExpected = new Timer(kResponsePeriod, this);
    mResponseExpected.stop();
    mAckTimer = new Timer(10, this);  // initial delay will be changed when timer is used
    mAckTimer.stop();
    mQdRoundRobinTimer = new Timer(kQueuedMsgQueryPeriod, this);
    mQdRoundRobinTimer.stop();
    mMsgRetries = 0;
    mQueuedMsgsUid = new byte[6];
    mAckTimerUid = new byte[6];
    for (int i = 0; i < 6; i++) {
      mQueuedMsgsUid[i] = 0;
      mAckTimerUid[i] = 0;
    }
    mShowResponse = 0;
    mMultiDeviceResults = new byte[1024];
  }
  

  /**
   * Hands a reply to run(), which may be blocked on mRXBox; ProcessResponseTimeout also uses it to
   * post expired items.
   */
  void PostResponse(MailboxItem iItem) {
    mRXBox.Post(iItem);
  }
  
  
  /**
   * Returns true only for a directed request to a tracked device that went out, which tells run()
   * to wait for a reply. Broadcasts go out but return false. A request to an untracked device or
   * to an all-zero UID is popped here and not sent.
   */
  boolean TransmitRDMMessage(ArtnetRdmMessage iMsg) {
     
    boolean                   waitForResponse = false;
    byte[]                    uid = new byte[6];
    
    uid = iMsg.GetDestinationUid();
    boolean uidBad = IsUIDAllZeros( uid );
    
    if ( !uidBad  ) {
      boolean uidBroadcast = IsUIDBroadcast( uid );
      RdmDevice dev = null;
      if ( !uidBroadcast ) {
        // Broadcasts skip the tracker lookup, so dev stays null for them.
        dev = RdmConfigDisplay.mDeviceTracker.FindDeviceByUid( uid );
      }
      
      if ( ( dev == null) && !uidBroadcast ) {
        mTXBox.Pop();
        if ( uidBad && ( iMsg.GetCommandClass() != kCCPlaceholder) ) {
          System.out.println(String.format("Rdm Send: invalid UID 0x%02X%02X%02X%02X%02X%02X, PID 0x%04X", 
              uid[0], uid[1], uid[2], uid[3], uid[4], uid[5], iMsg.GetParamID()));
        }
      }
      else {
        // Recorded before sending, so that a fast reply and the timeout handler both compare
        // against this request.
        mLastSentMsg.Copy(iMsg);
        
        // Once the round-robin request to the last round-robin device is transmitted, the
        // round-robin timer may stage the next one.
        if ( (iMsg.GetParamID() == kPIDQueuedMsg) && ( dev.equals(RdmConfigDisplay.mDeviceTracker.GetLastRoundRobinDevice()) ) ) {
          mRoundRobinQueued = false;
        }
        
        try {
          // Drops anything left in the reply box, such as the expired item posted after a
          // broadcast's timer fired, so run() waits only for this request's outcome.
          mRXBox.Clear();
          // for now, always send to broadcast IP address
          InetAddress    addr = InetAddress.getByName(S400_Tools.mBroadcastAddress); 
          iMsg.Send(mSocket, iMsg.mMsgSize, addr);
          // Restarted for broadcasts too; SendFromQueue and FindAndSendNext hold back staged
          // entries until the timer stops or fires.
          mResponseExpected.restart();
          if ( !uidBroadcast ) {
            waitForResponse = true;
          }
        }
        catch ( UnknownHostException e) {
          System.out.println("Rdm Send: unknown host");
        }
      }
    }
    else {
      mTXBox.Pop();
      if ( uidBad && ( iMsg.GetCommandClass() != kCCPlaceholder) ) {
        System.out.println(String.format("Rdm Send: invalid UID 0x%02X%02X%02X%02X%02X%02X, PID 0x%04X", 
            uid[0], uid[1], uid[2], uid[3], uid[4], uid[5], iMsg.GetParamID()));
      }
    }
    
    return waitForResponse;
  }
  
  /**
   * Loops forever, handling one request at a time; a directed request blocks this thread until a
   * reply or an expired item arrives in mRXBox.
   */
  public void run() {
    
    while ( true ) {
        
      // A removal marked on the event thread is applied here, before the next transmission.
      if ( mRemoveThisDevice != null ) {
        RemoveDeviceFromRDMNetwork( mRemoveThisDevice );
        mRemoveThisDevice = null;
      }
      
      // Peeks without removing, so a request left at the head after a timeout or a mismatched
      // reply is sent again.
      MailboxItem   txItem = mTXBox.PendNoRemove();
       
      if ( TransmitRDMMessage(txItem.mRDMMessage) ) {
        
        MailboxItem    rxItem = mRXBox.Pend();
        
        if ( !rxItem.IsTimerExpired() && (rxItem.mRDMMessage != null) ) {
          // A false result means the reply came from another UID. The request stays at the head
          // and is transmitted again on the next pass. The reply is handled while holding this
          // thread's lock, so a response timeout on the event thread waits for it.
          synchronized ( this ) {
            if( ProcessPacket(rxItem.mRDMMessage) ) {
              mTXBox.Pop();
            }
          }
        }
        else if ( rxItem.IsTimerExpired() ) {
          // On a timeout the head is popped only if ProcessResponseTimeout gave up before posting
          // the expired item; otherwise the loop sends the same request again.
          System.out.println( String.format("RDM rx timer expired 0x%04X", txItem.mRDMMessage.GetParamID()) );
        }
        else if ( rxItem.mRDMMessage == null ) {
          System.out.println("RDM null message rxd");
        }
        else {
          System.out.println("RDM rx: unknown error");
        }
      }
      else {
        // No reply is awaited, so the head is removed here and the loop continues with the next
        // item.
        mTXBox.Pop();
      }
    }
  }
  
  /**
   * Compares all six bytes; both arrays must hold at least six bytes.
   */
  boolean AreUidsEqual(byte[] iUid1, byte[] iUid2) {
    boolean     uidsEqual = true;
    
    for (int i = 0; i < 6; i++) {
      if (iUid1[i] != iUid2[i]) {uidsEqual = false;}
    }
    
    return uidsEqual;
  }
  
  /**
   * An all-zero UID marks a template request. In mQueuedMsgsUid it means no device is
   * tracked.
   */
  private boolean IsUIDAllZeros(byte[] iUid) {
    for (byte i = 0; i < 6; i++) {
      if (iUid[i] != 0) return false;
    }
    return true;
  }
  
  /**
   * Checks only bytes 2 to 5, so the all-FF address and a manufacturer-wide address such as
   * 0x5052FFFFFFFF both count as broadcast.
   */
  private boolean IsUIDBroadcast(byte[] iUid) {
    for (byte i = 2; i < 6; i++) {
      if (iUid[i] != (byte)0xFF) return false;
    }
    return true;
  }

  /**
   * Scans the whole staged range from index 0, including entries already released, for a request
   * with the same PID and no parameter data. A null device never matches.
   */
  private boolean IsInQueue(RdmDevice iDevice, int iPID) {
    if ( iDevice != null ) {
      for ( int i = 0; i < mMessagesEnd; i++ ) {
        if ( (mMessagesToSend[i].GetParamID() == iPID) && (mMessagesToSend[i].GetParamLength() == 0) &&
              mMessagesToSend[i].GetDestinationUid().equals( iDevice.GetUid() ) ) {
          return true;
        }
      }
    }
    else {
      return false;
    }
    return false;
  }
  
  /**
   * Same scan, but the entry must carry exactly one data byte equal to iData.
   */
  private boolean IsInQueue(RdmDevice iDevice, int iPID, byte iData) {
    if ( iDevice != null ) {
      for ( int i = 0; i < mMessagesEnd; i++ ) {
        if ( (mMessagesToSend[i].GetParamID() == iPID) && (mMessagesToSend[i].GetParamLength() == 1) &&
              mMessagesToSend[i].GetDestinationUid().equals( iDevice.GetUid() ) && (mMessagesToSend[i].GetParamDataByte() == iData) ) {
          return true;
        }
      }
    }
    else {
      return false;
    }
    return false;
  }
  
  /**
   * Same scan with iDataLength data bytes; with a length of 0 no data is compared.
   */
  private boolean IsInQueue(RdmDevice iDevice, int iPID, byte iDataLength, byte[] iData) {
    if ( iDevice != null ) {
      for ( int i = 0; i < mMessagesEnd; i++ ) {
        if ( (mMessagesToSend[i].GetParamID() == iPID) && (mMessagesToSend[i].GetParamLength() == iDataLength) &&
              mMessagesToSend[i].GetDestinationUid().equals( iDevice.GetUid() ) && ( (iDataLength == 0) ||
              ( (iDataLength > 0) && mMessagesToSend[i].GetParamDataBytes(iDataLength).equals(iData) ) ) ) {
          return true;
        }
      }
    }
    else {
      return false;
    }
    return false;
  }
  
  
  /**
   * Stages a GET without data for one device unless an equal entry is already staged. Nothing is
   * sent until CheckUIDAndSend or a reply releases the queue. A device on an inactive universe is
   * ignored silently.
   */
  protected void QueueGetCmd(RdmDevice iDevice, int iPID) {
    if ( (iDevice != null) && S400_Tools.IsRdmActive(iDevice.GetUniverse()) ) {
      if ( !IsInQueue(iDevice, iPID) ) {
        mMessagesToSend[mMessagesEnd] = new ArtnetRdmMessage( 23 );
        mMessagesToSend[mMessagesEnd].Fill( iDevice.GetUniverse(), iDevice.GetUid(), kCCGetCmd, iPID );
        IncrementMsgEndIdx();
      }
      else {
        System.out.println( String.format("PID 0x%04x already in queue", iPID) );
      }
    }
  }
  
  /**
   * One-data-byte form, used for numbered items such as personalities, sensors and self-tests.
   */
  protected void QueueGetCmd(RdmDevice iDevice, int iPID, byte iData) {
    if ( (iDevice != null) && S400_Tools.IsRdmActive(iDevice.GetUniverse()) ) {
      if ( !IsInQueue(iDevice, iPID, iData) ) {
        mMessagesToSend[mMessagesEnd] = new ArtnetRdmMessage( 24 );
        mMessagesToSend[mMessagesEnd].Fill( iDevice.GetUniverse(), iDevice.GetUid(), kCCGetCmd, iPID, iData);
        IncrementMsgEndIdx();
      }
      else {
        System.out.println( String.format("PID 0x%04x already in queue", iPID) );
      } 
    }
  }
  
  /**
   * Form with iDataLength data bytes, used for two-byte values such as slot numbers, status IDs
   * and PIDs.
   */
  protected void QueueGetCmd(RdmDevice iDevice, int iPID, byte iDataLength, byte[] iData) {
    if ( (iDevice != null) && S400_Tools.IsRdmActive(iDevice.GetUniverse()) ) {
      if ( !IsInQueue(iDevice, iPID, iDataLength, iData) ) {
        mMessagesToSend[mMessagesEnd] = new ArtnetRdmMessage( 23 + iDataLength );
        mMessagesToSend[mMessagesEnd].Fill( iDevice.GetUniverse(), iDevice.GetUid(), kCCGetCmd, iPID, iDataLength, iData);
        IncrementMsgEndIdx();
      }
      else {
        System.out.println( String.format("PID 0x%04x already in queue", iPID) );
      }
    }
  }
  
  
  /**
   * Stages a template GET with an all-zero UID. FindAndSendNext later sends it to each device that
   * still needs iPID, one device per reply, and moves past it once no device does.
   */
  private void QueueGetAllCmd(byte iUniverse, int iPID) {    
    if ( S400_Tools.IsRdmActive(iUniverse) ) {
      byte[]    uid = new byte[6];
      
      for ( int i = 0; i < 6; i++ ) {
        uid[i] = 0;
      }
      
      mMessagesToSend[mMessagesEnd] = new ArtnetRdmMessage( 23 );
      mMessagesToSend[mMessagesEnd].Fill( iUniverse, uid, kCCGetCmd, iPID);
      IncrementMsgEndIdx();
    }
  }
  
  
  /**
   * Template with one data byte, which is copied into each resolved request unless the
   * personality-description rule in FindAndSendNext picks the number.
   */
  private void QueueGetAllCmd(byte iUniverse, int iPID, byte iData) {
    if ( S400_Tools.IsRdmActive(iUniverse) ) {
      byte[]    uid = new byte[6];
      
      for ( int i = 0; i < 6; i++ ) {
        uid[i] = 0;
      }
      
      mMessagesToSend[mMessagesEnd] = new ArtnetRdmMessage( 24 );
      mMessagesToSend[mMessagesEnd].Fill( iUniverse, uid, kCCGetCmd, iPID, iData);
      IncrementMsgEndIdx();
    }
  }
  
  /**
   * Stages one SET per device, then a placeholder addressed to the first device that shows the
   * collected results when reached, so iList must not be empty. mTrackMsgResults is set first so
   * that every reply with this PID is recorded.
   */
  protected void SendSetCmdForSelectedDevices(List<RdmDevice> iList, int iPID) {
    if ( iList != null ) {
      mTrackMsgResults = iPID;
      for (RdmDevice thisDevice : iList) {
        mMessagesToSend[mMessagesEnd] = new ArtnetRdmMessage( 24 );
        mMessagesToSend[mMessagesEnd].Fill( thisDevice.GetUniverse(), thisDevice.GetUid(), kCCSetCmd, iPID );
        IncrementMsgEndIdx();
      }
      InsertQueuePlaceholder(iList.get(0), kPIDUpdateMultiDeviceStatus);
      CheckUIDAndSend();
    }
  }
  
  /**
   * The SETs are staged, and the placeholder after them shows the collected results when the
   * staging array reaches it. It is addressed to the first device, so the list must not be empty.
   */
  protected void SendSetCmdForSelectedDevices(List<RdmDevice> iList, int iPID, byte iDataLength, int iData) {
    if ( iList != null ) {
      mTrackMsgResults = iPID;
      for (RdmDevice thisDevice : iList) {
        mMessagesToSend[mMessagesEnd] = new ArtnetRdmMessage( 24 + iDataLength );
        mMessagesToSend[mMessagesEnd].Fill( thisDevice.GetUniverse(), thisDevice.GetUid(), kCCSetCmd, iPID, iDataLength, iData );
        IncrementMsgEndIdx();
      }
      InsertQueuePlaceholder(iList.get(0), kPIDUpdateMultiDeviceStatus);
      CheckUIDAndSend();
    }
  }
  
  
  /**
   * The GetParameter and SetParameter forms bypass the staging array and post straight to mTXBox,
   * behind anything already there. A null device or an inactive universe sends nothing.
   */
  protected void GetParameter(RdmDevice iDevice, int iPID) {
    if (iDevice != null) {   
      ArtnetRdmMessage  rdmMsg = new ArtnetRdmMessage( 24 );
      rdmMsg.Fill( iDevice.GetUniverse(), iDevice.GetUid(), kCCGetCmd, iPID );
      SendMessage(rdmMsg);
    }
  }
  
  protected void SetParameter(RdmDevice iDevice, int iPID) {
    if (iDevice != null) {   
      ArtnetRdmMessage  rdmMsg = new ArtnetRdmMessage( 24 );
      rdmMsg.Fill( iDevice.GetUniverse(), iDevice.GetUid(), kCCSetCmd, iPID );
      SendMessage(rdmMsg);
    }
  }
  

  protected void GetParameter(RdmDevice iDevice, int iPID, byte iData) {
    if (iDevice != null) {  
      ArtnetRdmMessage  rdmMsg = new ArtnetRdmMessage( 25 );
      rdmMsg.Fill( iDevice.GetUniverse(), iDevice.GetUid(), kCCGetCmd, iPID, iData );
      SendMessage(rdmMsg);
    }
  }
  
  protected void SetParameter(RdmDevice iDevice, int iPID, byte iData) {
    if (iDevice != null) {  
      ArtnetRdmMessage  rdmMsg = new ArtnetRdmMessage( 25 );
      rdmMsg.Fill( iDevice.GetUniverse(), iDevice.GetUid(), kCCSetCmd, iPID, iData );
      SendMessage(rdmMsg);
    }
  }
  
  
  protected void GetParameter(RdmDevice iDevice, int iPID, byte iDataLength, byte[] iData) {
    if (iDevice != null) {    
      ArtnetRdmMessage  rdmMsg = new ArtnetRdmMessage( 24 + iDataLength );
      rdmMsg.Fill( iDevice.GetUniverse(), iDevice.GetUid(), kCCGetCmd, iPID, iDataLength, iData );
      SendMessage(rdmMsg);
    }
  }
  
  protected void GetParameter(RdmDevice iDevice, int iPID, byte iDataLength, int iData) {
    if (iDevice != null) {    
      ArtnetRdmMessage  rdmMsg = new ArtnetRdmMessage( 24 + iDataLength );
      rdmMsg.Fill( iDevice.GetUniverse(), iDevice.GetUid(), kCCGetCmd, iPID, iDataLength, iData );
      SendMessage(rdmMsg);
    }
  }
  
  protected void SetParameter(RdmDevice iDevice, int iPID, byte iDataLength, int iData) {
    if (iDevice != null) {   
      ArtnetRdmMessage  rdmMsg = new ArtnetRdmMessage( 24 + iDataLength );
      rdmMsg.Fill( iDevice.GetUniverse(), iDevice.GetUid(), kCCSetCmd, iPID, iDataLength, iData );
      SendMessage(rdmMsg);
    }
  }
  
  
  /**
   * Asks for the identify state; ProcessPacket passes the reply's byte to SetDeviceIdentifying.
   */
  protected void SendGetIdentify(RdmDevice iDevice) {
    if (iDevice != null) {   
      ArtnetRdmMessage  rdmMsg = new ArtnetRdmMessage( 25 );
      rdmMsg.Fill( iDevice.GetUniverse(), iDevice.GetUid(), kCCGetCmd, kPIDIdentifyDevice);
      SendMessage(rdmMsg);
    }
  }
  
  /**
   * iStartStop is sent as the single data byte; ProcessPacket reports a refused SET in a dialog.
   */
  protected void SendSetIdentify(RdmDevice iDevice, byte iStartStop) {  
    if (iDevice != null) {    
      ArtnetRdmMessage  rdmMsg = new ArtnetRdmMessage( 25 );
      rdmMsg.Fill( iDevice.GetUniverse(), iDevice.GetUid(), kCCSetCmd, kPIDIdentifyDevice, (byte)1, iStartStop );
      SendMessage(rdmMsg);
    }
  }
  
  /**
   * Turns identify off on every device of the universe through the all-FF UID; returns false
   * without sending when the universe has no active RDM.
   */
  protected boolean BroadcastStopIdentifying(int iUniverse) {
    if ( S400_Tools.IsRdmActive(iUniverse) ) {
      byte[]    destUid = new byte[6];
      
      for ( byte j = 0; j < 6; j++ ) {
        destUid[j] = (byte)0xFF;
      }
      ArtnetRdmMessage  rdmMsg = new ArtnetRdmMessage( 25 );
      rdmMsg.Fill( (byte)iUniverse, destUid, kCCSetCmd, kPIDIdentifyDevice, (byte)1, 0 );
      SendMessage(rdmMsg);
      
      return true;
    }
    return false;
  }
  

  /**
   * Posts one message for each universe from 0 to 255; SendMessage drops those for universes
   * without active RDM.
   */
  protected void BroadcastReNEWModuleMsg(int iPID) {
    
    byte[]    destUid = new byte[6];
  
    destUid[0] = (byte)0x50;  // 'PR' manufacturer ID addresses the ReNEW modules
    destUid[1] = (byte)0x52;
    
    for ( byte j = 2; j < 6; j++ ) {
      destUid[j] = (byte)0xFF;
    }
    
    for ( int i = 0; i < kMaxNumArtnetUniverses; i++ ) {
      ArtnetRdmMessage  rdmMsg = new ArtnetRdmMessage( 25 );
      rdmMsg.Fill( (byte)i, destUid, kCCSetCmd, iPID);
      SendMessage(rdmMsg);
    }
   
  }
  
  protected void BroadcastReNEWModuleMsg(int iPID, byte iDataLength, byte[] iData) {
      
    byte[]    destUid = new byte[6];
    
    destUid[0] = (byte)0x50;  // 'PR' manufacturer ID addresses the ReNEW modules
    destUid[1] = (byte)0x52;
  
    for ( byte j = 2; j < 6; j++ ) {
      destUid[j] = (byte)0xFF;
    }
      
    for ( int i = 0; i < kMaxNumArtnetUniverses; i++ ) {
      ArtnetRdmMessage  rdmMsg = new ArtnetRdmMessage( 25 );
      rdmMsg.Fill( (byte)i, destUid, kCCSetCmd, iPID, iDataLength, iData);
      SendMessage(rdmMsg);
    }
  }

  /**
   * Stages a local-action entry carrying the device's UID. Because the UID is not all zeros,
   * FindAndSendNext acts on it as soon as it becomes the next entry, whatever PID the last reply
   * had.
   */
  public void InsertQueuePlaceholder(RdmDevice iDevice, int iPID) {
    if (iDevice != null) { 
      mMessagesToSend[mMessagesEnd] = new ArtnetRdmMessage( 23 );
      mMessagesToSend[mMessagesEnd].Fill( iDevice.GetUniverse(), iDevice.GetUid(), kCCPlaceholder, iPID );
      IncrementMsgEndIdx();
    }
  }
  
  
  /**
   * Always stages STATUS_MESSAGES, and stages each other basic GET only when the device still
   * lacks that parameter, or all of them when iIgnoreNeed is true. The queue is started even when
   * the universe is inactive and nothing was staged.
   */
  public void QueueGetBasicParameters(RdmDevice iDevice, boolean iIgnoreNeed) {

    if ( iDevice != null ) {
      if ( S400_Tools.IsRdmActive(iDevice.GetUniverse())) {
        QueueGetCmd( iDevice, kPIDStatusMsgs, (byte)2 );
        if ( iIgnoreNeed || iDevice.DeviceNeedsParam(kPIDDeviceInfo) ) {
          QueueGetCmd( iDevice, kPIDDeviceInfo );
        }
        if ( iIgnoreNeed || iDevice.DeviceNeedsParam(kPIDSoftwareVersionLabel) ) {
          QueueGetCmd( iDevice, kPIDSoftwareVersionLabel );
        }
        if ( iIgnoreNeed || iDevice.DeviceNeedsParam(kPIDDeviceModelDescription) ) {
          QueueGetCmd( iDevice, kPIDDeviceModelDescription );
        }
        if ( iIgnoreNeed || iDevice.DeviceNeedsParam(kPIDManufacturerLabel) ) {
          QueueGetCmd( iDevice, kPIDManufacturerLabel );
        }
        // Lowest personality number still without a description, or 0 when none is missing.
        byte personalityNeeded = NeedPersonalityDescription(iDevice);
        if ( iIgnoreNeed || (personalityNeeded > 0) ) {
          QueueGetCmd( iDevice, kPIDDmxPersonalityDescription, personalityNeeded );
        }
        if ( iIgnoreNeed || iDevice.DeviceNeedsParam(kPIDSupportedParameters) ) {
          QueueGetCmd( iDevice, kPIDSupportedParameters );
        }
        if ( iIgnoreNeed || iDevice.DeviceNeedsParam(kPIDIdentifyDevice) ) {
          QueueGetCmd( iDevice, kPIDIdentifyDevice );
        }
      }
      CheckUIDAndSend();
    }
  }
  
  
  /**
   * Stages the seven template GETs of QueueConfigListPIDs for each active universe, for example 21
   * entries for three universes, then starts releasing them with kFirstBasicPID as the PID sought.
   */
  public void QueueBasicInfoAllActiveUnivs() {
    byte[]            lUniverses = new byte[kMaxNumArtnetUniverses];
    byte              numUniverses = RdmConfigDisplay.mDeviceTracker.GetActiveRDMUnivCount();
    short             univIndex = 0;
    
    RdmConfigDisplay.mDeviceTracker.GetActiveRdmUniverses(lUniverses);
    
    while ( numUniverses > 0 ) {
      QueueConfigListPIDs(lUniverses[univIndex]);
      numUniverses--;
      univIndex++;
    }
    
    // univIndex stays 0 when no universe is active, and in that case nothing is released.
    if ( univIndex > 0 ) FindAndSendNext(kFirstBasicPID);
    
  }
  
  
  /**
   * DEVICE_INFO comes first so that FindAndSendNext(kFirstBasicPID) matches the head of a freshly
   * cleared queue. Each template is passed over once WhichDeviceNeedsParam finds no device for its
   * PID.
   */
  public void QueueConfigListPIDs(byte iUniverse) {
    QueueGetAllCmd(iUniverse, kPIDDeviceInfo);
    QueueGetAllCmd(iUniverse, kPIDSoftwareVersionLabel);
    QueueGetAllCmd(iUniverse, kPIDDeviceModelDescription);
    QueueGetAllCmd(iUniverse, kPIDManufacturerLabel);
    QueueGetAllCmd(iUniverse, kPIDDmxPersonalityDescription, (byte)1);
    QueueGetAllCmd(iUniverse, kPIDStatusMsgs, (byte)2);
    QueueGetAllCmd(iUniverse, kPIDSupportedParameters);
  }

  /**
   * Stages a SET broadcast to every device of one manufacturer on the universe. The 16-bit
   * manufacturer ID fills bytes 0 and 1, high byte first, and bytes 2 to 5 are 0xFF; for example,
   * 0x5052 gives 0x5052FFFFFFFF.
   */
  public void QueueBroadcastCmd(int iManufacturer, byte iUniverse, int iPID) {
    if ( S400_Tools.IsRdmActive(iUniverse) ) {
      byte[]    destUid = new byte[6];
    
      destUid[0] = (byte)( ( iManufacturer & 0xFF00 ) >> 8 );
      destUid[1] = (byte)( iManufacturer & 0xFF );
      
      for ( int i = 2; i < 6; i++ ) {
        destUid[i] = (byte)0xFF;
      }
    
      mMessagesToSend[mMessagesEnd] = new ArtnetRdmMessage( 23 );
      mMessagesToSend[mMessagesEnd].Fill( iUniverse, destUid, kCCSetCmd, iPID );
      IncrementMsgEndIdx();
    }
  }
  
  
  public void QueueBroadcastCmd(int iManufacturer, byte iUniverse, int iPID, byte iData) {
    if ( S400_Tools.IsRdmActive(iUniverse) ) {
      byte[]    destUid = new byte[6];
    
      destUid[0] = (byte)( ( iManufacturer & 0xFF00 ) >> 8 );
      destUid[1] = (byte)( iManufacturer & 0xFF );
      
      for ( int i = 2; i < 6; i++ ) {
        destUid[i] = (byte)0xFF;
      }
    
      mMessagesToSend[mMessagesEnd] = new ArtnetRdmMessage( 24 );
      mMessagesToSend[mMessagesEnd].Fill( iUniverse, destUid, kCCSetCmd, iPID, iData );
      IncrementMsgEndIdx();
    }
  }
  
  /**
   * The int data is sent as two bytes, high byte first: 0x1234 becomes 0x12, 0x34, and bits above
   * 16 are dropped.
   */
  public void QueueBroadcastCmd(int iManufacturer, byte iUniverse, int iPID, int iData) {
    if ( S400_Tools.IsRdmActive(iUniverse) ) {
      byte[]    destUid = new byte[6];
    
      destUid[0] = (byte)( ( iManufacturer & 0xFF00 ) >> 8 );
      destUid[1] = (byte)( iManufacturer & 0xFF );
      
      for ( int i = 2; i < 6; i++ ) {
        destUid[i] = (byte)0xFF;
      }
      
      byte      data[] = new byte[2];
      data[0] = (byte)( (iData & 0xFF00) >> 8);
      data[1] = (byte)(iData & 0xFF);
        
      mMessagesToSend[mMessagesEnd] = new ArtnetRdmMessage( 25 );
      mMessagesToSend[mMessagesEnd].Fill( iUniverse, destUid, kCCSetCmd, iPID, (byte)0x02, data );
      IncrementMsgEndIdx();
    }
  }

  /**
   * Wraps the message in a mailbox item and posts it; null messages and messages for universes
   * without active RDM are dropped.
   */
  private void SendMessage(ArtnetRdmMessage iMsg) {
    if ( (iMsg != null) && S400_Tools.IsRdmActive(iMsg.GetUniverse()) ) {
      MailboxItem item = new MailboxItem(true);
      item.Copy(iMsg);
      mTXBox.Post(item);
    }
  }
  
  /**
   * Releases the next staged entry as it stands, without resolving templates or placeholders, and
   * only while no response is awaited.
   */
  private void SendFromQueue() {
    if ( !mResponseExpected.isRunning() ) {
      if ( MoreToSend() ) {
        SendMessage( mMessagesToSend[mNextMessageIdx] );
        mNextMessageIdx++;
      }
    }
  }
  
  /**
   * Also empties the staging array whenever nothing is left, so the indexes restart at 0 for the
   * next batch; a caller that only tests the result still triggers this reset.
   */
  private boolean MoreToSend() {
    if ( ( mMessagesEnd > 0 ) && ( mNextMessageIdx < mMessagesEnd ) 
         && ( mMessagesToSend[mNextMessageIdx] != null ) ) {
      return true;
    }
    else {
      ClearMsgBuffer();
      return false;
    }
  }
  
  /**
   * Keeps mMessagesEnd inside the array. At capacity it stays at kMaxMsgsQueued - 1, so each
   * further staged request overwrites that last slot.
   */
  private void IncrementMsgEndIdx() {
    if (mMessagesEnd < kMaxMsgsQueued - 1 ) {
      mMessagesEnd++;
    }
    else {
      mMessagesEnd = kMaxMsgsQueued - 1;
      System.out.println("Rdm message buffer full");
    }
  }

  /**
   * Releases the entry at mNextMessageIdx and recurses with 0 to skip entries that cannot be sent.
   * iPID is the PID sought for templates and for zero-UID placeholders; 0 means the entry's own
   * PID. Nothing happens while a response is awaited. A template is resolved to the next device
   * needing the PID and stays current until none does; a directed entry is sent only if its device
   * is still tracked.
   */
  private void FindAndSendNext(int iPID) {
    if (mMessagesToSend[mNextMessageIdx] != null) {
      if ( !mResponseExpected.isRunning() ) {
        byte[]                uid = new byte[6];
        uid = mMessagesToSend[mNextMessageIdx].GetDestinationUid();
        if ( iPID == 0 ) {
          iPID = mMessagesToSend[mNextMessageIdx].GetParamID();
        }
        
        // A placeholder with a real UID is acted on at once; one with an all-zero UID only when
        // the PID sought is its own.
        if ( (mMessagesToSend[mNextMessageIdx].GetCommandClass() == kCCPlaceholder) && 
            ( !IsUIDAllZeros(uid) || (iPID == mMessagesToSend[mNextMessageIdx].GetParamID()) ) ) {
          
          if ( mMessagesToSend[mNextMessageIdx].GetParamID() == kPIDUpdateMultiDeviceStatus ) {
            ShowMultiDeviceCommResult();   
          }
          else if ( mMessagesToSend[mNextMessageIdx].GetParamID() == kPIDFinishedAcquiringData ) {
            // The send button is enabled only when this placeholder is the last staged entry.
            if ( ( mMessagesEnd > 0 ) && ( mNextMessageIdx+1 < mMessagesEnd ) 
                 && ( mMessagesToSend[mNextMessageIdx] != null ) ) {
            }
            else {
              // no more messages to send
              RdmConfigDisplay.EnableSendButton();
            }
          }
          
          // Acting on a placeholder sends nothing, so the following entry is tried straight away.
          if ( MoreToSend() ) {
            mNextMessageIdx++;
            FindAndSendNext(0);
          }
        }
        else if ( IsUIDAllZeros(uid) ) {
          // queued request for all devices: send it to the next device that needs the parameter
          RdmDevice   nextNeeded = RdmConfigDisplay.mDeviceTracker.WhichDeviceNeedsParam( iPID );
          
          if ( nextNeeded != null ) {
            // The resolved GET copies the template's data: none, one byte, or length bytes.
            byte      length = mMessagesToSend[mNextMessageIdx].GetParamLength();
            if ( length == 0 ) {
              GetParameter( nextNeeded, iPID );
            }
            else if ( length == 1 ) {
              if ( iPID == kPIDDmxPersonalityDescription ) {
                boolean  uidsMatch = true;
                byte[]   lastUID = new byte[6];
                byte[]   newUID = new byte[6];
                lastUID = mLastSentMsg.GetDestinationUid();
                newUID = nextNeeded.GetUid();
                for ( byte i = 0; i < 6; i++ ) {
                  if ( lastUID[i] != newUID[i] ) {
                    uidsMatch = false;
                  }
                }
                // A repeated personality-description request to the same device asks for the lowest
                // number not yet stored. Example: personalities 1 and 3 of 3 stored give a request
                // for 2. While the personality count is not known, it asks for one past the
                // personalities already stored.
                if ( (mLastSentMsg.GetParamID() == kPIDDmxPersonalityDescription) && uidsMatch ) {
                  byte  nextPersNum = NeedPersonalityDescription(nextNeeded);
                  if ( nextPersNum == 0 ) {
                    nextPersNum = (byte)(nextNeeded.GetDeviceInfo().GetNumPersonalitiesAdded() + 1);
                  }
                  GetParameter( nextNeeded, iPID, nextPersNum );
                }
                else {
                  // The first request to a device uses the template's own byte, which is 1 when
                  // staged by QueueConfigListPIDs.
                  GetParameter( nextNeeded, iPID, mMessagesToSend[mNextMessageIdx].GetParamDataByte() );
                }
              }
              else {
                GetParameter( nextNeeded, iPID, mMessagesToSend[mNextMessageIdx].GetParamDataByte() );
              }
            }
            else if ( length > 1 ) {
              GetParameter( nextNeeded, iPID, length, mMessagesToSend[mNextMessageIdx].GetParamDataBytes(length) );
            }
          }
          else if ( MoreToSend() ) {
            mNextMessageIdx++;
            FindAndSendNext(0);
          }
        }
        else {
          // make sure this device exists
          RdmDevice dev = RdmConfigDisplay.mDeviceTracker.FindDeviceByUid(uid);
          if ( dev != null) {
            SendMessage( mMessagesToSend[mNextMessageIdx] );
            mNextMessageIdx++;
          }
          else if ( MoreToSend() ) {
            mNextMessageIdx++;
            FindAndSendNext(0);
          }
        }
      }
    }
    else {
      // A null entry at the read index means the batch is done, so the array is reset.
      ClearMsgBuffer();
    }
  }
 
  
  /**
   * Entry point after new requests are queued. A directed entry is released through SendFromQueue.
   * Before that, results collected for a multi-device command are shown if the tracked PID differs
   * from this entry's PID. Template and placeholder entries go to FindAndSendNext.
   */
  public void CheckUIDAndSend() {
    if ( mMessagesToSend[mNextMessageIdx] != null ) {
      if ( !IsUIDAllZeros(mMessagesToSend[mNextMessageIdx].GetDestinationUid())
           && (mMessagesToSend[mNextMessageIdx].GetCommandClass() != kCCPlaceholder) ) {
        if ( mTrackMsgResults != mMessagesToSend[mNextMessageIdx].GetParamID() ) {
          ShowMultiDeviceCommResult();
        }
        SendFromQueue();
      }
      else {
        FindAndSendNext(0);
      }
    }
  }
  
  
  /**
   * With iFullDiscovery, sends one TOD control message per active universe. Otherwise, when
   * incremental discovery is enabled, sends TOD requests that list the active universes in batches
   * of at most ArtnetRdmTodRequest.kMaxNumAddresses. In both cases it also arms or stops
   * mIncrDiscTimer.
   */
  public void Discovery(boolean iFullDiscovery) {
    int[]   lUniv = new int[kMaxNumArtnetUniverses];
    int     index = 0;
    int     univIndex = 0;
    int     msgIndex = 0;
    int[]   msgUnivs = new int[ArtnetRdmTodRequest.kMaxNumAddresses];
    
    // An incremental call with incremental discovery disabled only stops the timer.
    if (iFullDiscovery || S400_Tools.mIncrementalDiscoveryEnabled ) {
      for (int i = 0; i < kMaxNumArtnetUniverses; i++) {
        if ( S400_Tools.IsRdmActive(i) ) {
          lUniv[index++] = i;
        }
      }
      
      // The first call that finds active universes marks RDM as active and, when enabled, arms the
      // timer so the first incremental request goes out kDiscoveryDelay later.
      if ( (index != 0) && !mRdmActivated ) {
        // RDM universes found, start incremental discovery if enabled
        mRdmActivated = true;
        if (S400_Tools.mIncrementalDiscoveryEnabled) {
          mIncrDiscTimer.setInitialDelay(kDiscoveryDelay);
          mIncrDiscTimer.restart();
        }
        else {
          mIncrDiscTimer.stop();
          mIncrDiscActive = false;
        }
      }
      else {
        // Later calls re-arm the timer with the full delay each time. When discovery is disabled
        // the timer stops, and mRdmActivated clears if no universe is active any longer, so a
        // later call can start the timer again.
        if (S400_Tools.mIncrementalDiscoveryEnabled) {
          // check again after delay
          mIncrDiscTimer.setInitialDelay(kDiscoveryDelay);
          mIncrDiscTimer.restart();
        }
        else if ( !S400_Tools.mIncrementalDiscoveryEnabled || (index == 0) && mRdmActivated) { 
          // incremental discovery disabled, or no RDM universes present
          if ( (index == 0) && mRdmActivated ) {
            mRdmActivated = false;
          }
          mIncrDiscTimer.stop();
          mIncrDiscActive = false;
        }
      }
      
      // index counts the universes not yet sent, and univIndex is the first of them in lUniv. Each
      // incremental pass takes up to L universes, L being kMaxNumAddresses: with L+3 active, the
      // first pass sends L and the second 3. Each full pass sends one universe.
      while ( index > 0 ) {
        if ( !iFullDiscovery ) {
          if ( index > ArtnetRdmTodRequest.kMaxNumAddresses ) {
            index = index - ArtnetRdmTodRequest.kMaxNumAddresses;
            msgIndex = ArtnetRdmTodRequest.kMaxNumAddresses;
          }
          else {
            msgIndex = index;
            index = 0;         
          }
          
          for ( int i = 0; i < msgIndex; i++ ) {
            msgUnivs[i] = lUniv[i + univIndex];
          }
        }
        else if ( index >= 1 ) {
          index--;
        }
    
        try {
          InetAddress addr = InetAddress.getByName( S400_Tools.mBroadcastAddress );
          
          if ( iFullDiscovery ) {
            ArtnetRdmTodControl     lMsg = new ArtnetRdmTodControl();   
            lMsg.Fill( lUniv[univIndex] );
            lMsg.Send(mSocket, lMsg.mMsgSize, addr);
          }
          else {
            ArtnetRdmTodRequest     lMsg = new ArtnetRdmTodRequest();
            lMsg.Fill( msgIndex, msgUnivs );
            lMsg.Send(mSocket, lMsg.mMsgSize, addr);
          }
        }
        catch ( UnknownHostException e ) {
          System.out.println("Send RDM Disc: unknown host");
        }
        
        if (iFullDiscovery) {
          univIndex++;
        }
        else {
          univIndex += ArtnetRdmTodRequest.kMaxNumAddresses;
        }
      }
    }
    else {
      // Incremental Discovery disabled and not full devices discovery
      mIncrDiscTimer.stop();
      mIncrDiscActive = false;
    }
  }

  
  /**
   * Sends one round of incremental TOD requests for all active universes, whatever the enabled
   * setting, with the same timer handling and batching as Discovery.
   */
  public void SingleIncrDiscovery() {
    int[]   lUniv = new int[kMaxNumArtnetUniverses];
    int     index = 0;
    int     univIndex = 0;
    int     msgIndex = 0;
    int[]   msgUnivs = new int[ArtnetRdmTodRequest.kMaxNumAddresses];
    
    for (int i = 0; i < kMaxNumArtnetUniverses; i++) {
      if ( S400_Tools.IsRdmActive(i) ) {
        lUniv[index++] = i;
      }
    }
    
    if ( (index != 0) && !mRdmActivated ) {
      // RDM universes found, start incremental discovery if enabled
      mRdmActivated = true;
      if (S400_Tools.mIncrementalDiscoveryEnabled) {
        mIncrDiscTimer.setInitialDelay(kDiscoveryDelay);
        mIncrDiscTimer.restart();
      }
      else {
        mIncrDiscTimer.stop();
        mIncrDiscActive = false;
      }
    }
    else {
      if (S400_Tools.mIncrementalDiscoveryEnabled) {
        // check again after delay
        mIncrDiscTimer.setInitialDelay(kDiscoveryDelay);
        mIncrDiscTimer.restart();
      }
      else if ( !S400_Tools.mIncrementalDiscoveryEnabled || (index == 0) && mRdmActivated) { 
        // incremental discovery disabled, or no RDM universes present
        if ( (index == 0) && mRdmActivated ) {
          mRdmActivated = false;
        }
        mIncrDiscTimer.stop();
        mIncrDiscActive = false;
      }
    }
    
    while ( index > 0 ) {
      if ( index > ArtnetRdmTodRequest.kMaxNumAddresses ) {
        index = index - ArtnetRdmTodRequest.kMaxNumAddresses;
        msgIndex = ArtnetRdmTodRequest.kMaxNumAddresses;
      }
      else {
        msgIndex = index;
        index = 0;         
      }
      
      for ( int i = 0; i < msgIndex; i++ ) {
        msgUnivs[i] = lUniv[i + univIndex];
      }
  
      try {
        InetAddress addr = InetAddress.getByName( S400_Tools.mBroadcastAddress );
        
        ArtnetRdmTodRequest     lMsg = new ArtnetRdmTodRequest();
        lMsg.Fill( msgIndex, msgUnivs );
        lMsg.Send(mSocket, lMsg.mMsgSize, addr);
      }
      catch ( UnknownHostException e ) {
        System.out.println("Send RDM Disc: unknown host");
      }
      univIndex += ArtnetRdmTodRequest.kMaxNumAddresses;
    }
  }
  
  
  /**
   * Starts over: forgets every device and category, stops incremental discovery and sends full
   * discovery. Discovery arms the timer again if incremental discovery is enabled.
   */
  public void StartDiscovery() {
    mRdmActivated = false;
    mIncrDiscTimer.stop();
    mIncrDiscActive = false;
    RdmConfigDisplay.ResetDeviceTracker();
    RdmConfigDisplay.mDeviceCatTracker.ResetTracker();
    Discovery(true);
  }
  
  
  /**
   * Stages an unmute broadcast per active universe, then, for each tracked device, a mute followed
   * by GETs for model description, DMX start address and status messages, and releases the first
   * entry. Incremental discovery stays stopped until the last mute is answered or abandoned.
   */
  public void RediscoverAndRefresh() {
    byte[]  uid = new byte[6];
    int     numDevices = 0;
    int[]   lUniv = new int[kMaxNumArtnetUniverses];
    int     index = 0;
    
    mIncrDiscTimer.stop();
    mIncrDiscActive = false;
    
    for ( int i = 0; i < kMaxNumArtnetUniverses; i++ ) {
      if ( S400_Tools.IsRdmActive(i) ) {
        lUniv[index++] = i;
      }
      // numDevices totals the tracked devices over all 256 universes and bounds the device walk
      // below.
      numDevices += RdmConfigDisplay.mDeviceTracker.GetDeviceCount(i);
    }
    
    for (int i = 0; i < 6; i++ ) {
      uid[i] = (byte)0xFF;
    }
    
    for (int i = 0; i < index; i++) {
      QueueUnmuteMessage( (byte)(lUniv[i] & 0xFF), uid );
    }
    
    for ( int i = 0; i < 6; i++ ) {
      uid[i] = 0;
    }
    RdmDevice   dev = RdmConfigDisplay.mDeviceTracker.GetFirstDevice();
    
    for ( int i = 0; i < numDevices; i++ ) {
      
      if ( (dev != null) && S400_Tools.IsRdmActive(dev.GetUniverse()) ) {        
        QueueMuteMessage(dev.GetUniverse(), dev.GetUid());
        
        mMessagesToSend[mMessagesEnd] = new ArtnetRdmMessage( 23 );
        mMessagesToSend[mMessagesEnd].Fill( dev.GetUniverse(), dev.GetUid(), kCCGetCmd, kPIDDeviceModelDescription );
        IncrementMsgEndIdx();        
        
        mMessagesToSend[mMessagesEnd] = new ArtnetRdmMessage( 23 );
        mMessagesToSend[mMessagesEnd].Fill( dev.GetUniverse(), dev.GetUid(), kCCGetCmd, kPIDDmxStartAddress );
        IncrementMsgEndIdx();
        
        mMessagesToSend[mMessagesEnd] = new ArtnetRdmMessage( 24 );
        mMessagesToSend[mMessagesEnd].Fill( dev.GetUniverse(), dev.GetUid(), kCCGetCmd, kPIDStatusMsgs, (byte)2 );
        IncrementMsgEndIdx();
      }
      
      // The walk ends early at the tracker's last device, because i is forced to numDevices.
      if ( (dev != null) && (dev != RdmConfigDisplay.mDeviceTracker.GetLastDevice()) ) {
        dev = RdmConfigDisplay.mDeviceTracker.GetNextDevice(dev.GetUid());
      }
      else {
        i = numDevices;
      }
    }
    
    mRediscovering = true;
    SendFromQueue();  
  }

  
  /**
   * Discovery-class unmute; outside rediscovery, ProcessPacket answers its ACK by staging a new
   * mute for the device.
   */
  private void QueueUnmuteMessage(byte iUniverse, byte[] iUID) {
    if ( S400_Tools.IsRdmActive(iUniverse) ) {
      mMessagesToSend[mMessagesEnd] = new ArtnetRdmMessage( 23 );
      mMessagesToSend[mMessagesEnd].Fill( iUniverse, iUID, kCCDiscCmd, kPIDDiscoveryUnmute );
      IncrementMsgEndIdx();
    }
  }

  
  /**
   * A mute that is never answered marks the device for removal in InvalidateParameterAndDevice.
   */
  private void QueueMuteMessage(byte iUniverse, byte[] iUID) {
    if ( S400_Tools.IsRdmActive(iUniverse) ) {
      mMessagesToSend[mMessagesEnd] = new ArtnetRdmMessage( 23 );
      mMessagesToSend[mMessagesEnd].Fill( iUniverse, iUID, kCCDiscCmd, kPIDDiscoveryMute );
      IncrementMsgEndIdx();
    }
  }

  
  /**
   * Records the device in mQueuedMsgsUid, so ProcessPacket keeps polling it until its reported
   * message count falls to 0, stages the first request and starts the queue.
   */
  public void QueueGetQueuedMsgs(RdmDevice iDevice) {
    if ( (iDevice != null) && S400_Tools.IsRdmActive(iDevice.GetUniverse()) ) {
      byte[]    uid = new byte[6];
      uid = iDevice.GetUid();
      for (int i = 0; i < 6; i++) {
        mQueuedMsgsUid[i] = uid[i];
      }
      QueueGetCmd( iDevice, kPIDQueuedMsg, (byte)2);
    }
    CheckUIDAndSend();
  }
  
  
  /**
   * Adds each UID of a table-of-devices reply to the tracker. A response code of 0 carries UIDs,
   * 255 is only logged, and any other code is ignored.
   */
  public void ProcessTODData(ArtnetRdmTodData iMsg) {    
    
    if ( iMsg != null ) {
      byte  lUniverse = iMsg.GetUniverse();
      int   oldDeviceCount = RdmConfigDisplay.mDeviceTracker.GetDeviceCount(lUniverse);
      
      if ( iMsg.GetCmdResponse() == 0 ) {
        for ( int j = 0; j < iMsg.GetUidCount(); j++ ) {
          byte[]  uid = new byte[6];
          uid = iMsg.GetUidFromArray(j);       
          int addResult = RdmConfigDisplay.AddRdmDevice(lUniverse, uid);
          // Only new entries enable the info button. The first device in the tracker also starts
          // round-robin queued-message polling when status monitoring is on.
          if ( addResult == RdmDeviceTracker.kNewEntry ) {
            S400_Tools.SetRdmInfoButtonEnabled(true);
            if ( ( RdmConfigDisplay.mDeviceTracker.GetNumRDMDevices() == 1 ) 
                 && RdmConfigDisplay.IsStatusMonitoringEnabled() ) {
              // first device on network, start requesting Queued Messages
              StartQueuedMsgTimer();
            }
          }
        }
        // The count display and the table are refreshed only when this universe's device count
        // changed.
        if (oldDeviceCount != RdmConfigDisplay.mDeviceTracker.GetDeviceCount(lUniverse)) {
          S400_Tools.SetRdmDeviceCount(lUniverse, RdmConfigDisplay.mDeviceTracker.GetDeviceCount(lUniverse), 
              RdmConfigDisplay.mDeviceTracker.UniverseHasError(lUniverse));
          RdmConfigDisplay.UpdateDeviceTable(false);
        }
        // if devices have been added, get info
        // only required if incremental discovery is active
        if ( (iMsg.GetUidCount() != 0) && mIncrDiscActive ) {
          if ( RdmConfigDisplay.mDeviceTracker.WhichDeviceNeedsParam(kPIDDeviceInfo) != null ) {
            QueueConfigListPIDs(lUniverse);
            FindAndSendNext(kFirstBasicPID);
          }
        }
      }
      else if ( iMsg.GetCmdResponse() == 255 ) {
        System.out.println( String.format("RDM: TOD not available on universe %d", lUniverse) );
      }
    }
  }
  
  
  /**
   * Handles one reply and returns false only when its source UID differs from the last
   * destination; null replies and replies for inactive universes count as finished and do nothing.
   * A matching reply stops the response timer and updates the device row and queued-message count,
   * then branches on response type. ACK and ACK_OVERFLOW store data by PID and stage follow-ups;
   * ACK_TIMER arms mAckTimer and releases nothing; NACK records the refusal. The ACK and NACK
   * branches release the next staged entry.
   */
  public boolean ProcessPacket(ArtnetRdmMessage iMsg) {
    if ( iMsg != null ) {
      boolean   msgFinished = true; 
      if ( S400_Tools.IsRdmActive(iMsg.GetUniverse()) ) {
        byte[]  newUid = new byte[6];
        byte[]  lastUid = new byte[6];
        
        newUid = iMsg.GetSourceUid();
        lastUid = mLastSentMsg.GetDestinationUid();
        
        if ( AreUidsEqual(newUid, lastUid) ) {
          mResponseExpected.stop();
          mMsgRetries = 0;
          if ( mAckTimerQdMsgSent && AreUidsEqual(newUid, mAckTimerUid) ) {
            mAckTimerQdMsgSent = false;
          }
          
          // Collects results for the tracked multi-device SET; the 1024 bound is the size of
          // mMultiDeviceResults.
          if ( ( mTrackMsgResults == iMsg.GetParamID() ) && ( mMultiDeviceResultsIdx < 1024 ) ) {
            mMultiDeviceResults[mMultiDeviceResultsIdx++] = iMsg.GetResponseType();
          }
          
          RdmDevice     dev;
          dev = RdmConfigDisplay.mDeviceTracker.FindDeviceByUid(newUid);
          if ( dev != null ) {
            RdmConfigDisplay.UpdateTableRow(dev);
            byte      queuedMsgCount = iMsg.GetMessageCount();
            // While a device's queued messages are being drained, a count of 0 ends the drain and
            // any other count stages another QUEUED_MESSAGE request.
            if ( !IsUIDAllZeros(mQueuedMsgsUid) && AreUidsEqual(mQueuedMsgsUid, newUid) ) {
              if ( queuedMsgCount == 0 ) {
                for ( int i = 0; i < 6; i++ ) {
                  mQueuedMsgsUid[i] = 0;
                }
              }
              else {
                QueueGetCmd( dev, kPIDQueuedMsg, (byte)2 );
              }
            }
            RdmConfigDisplay.UpdateMessageCount(dev, queuedMsgCount);
            
            if ( (iMsg.GetResponseType() == kResponseTypeAck) || (iMsg.GetResponseType() == kResponseTypeAckOverflow) ) {
              
              if ( !DoesThisPIDNeedMultipleRetrievals(iMsg.GetParamID()) ) {
                dev.SetParamRetrievalStatus( iMsg.GetParamID(), RdmParameter.kParamStatusSuccess );
              }
              
              // A manufacturer-specific PID not yet known for this device triggers a
              // PARAMETER_DESCRIPTION request, with the PID sent as two bytes, high byte first.
              if ( iMsg.IsManufacturerSpecific() ) {
                int paramID = iMsg.GetParamID();
                
                if ( !RdmConfigDisplay.mDeviceCatTracker.PIDAlreadyExists(dev, iMsg.GetParamID()) ) {
                  byte[]      data = new byte[2];
                  data[0] = (byte)( (paramID & 0xFF00) >> 8);
                  data[1] = (byte)(paramID & 0xFF);
                  QueueGetCmd( dev, kPIDParameterDescription, (byte)2, data );    
                }
              }
              
              // Rediscovery ends when the next staged entry is no longer a mute; incremental
              // discovery then restarts at once, with no initial delay.
              if ( iMsg.GetParamID() == kPIDDiscoveryMute ) {
                if ( mRediscovering ) {
                  if ( (mMessagesToSend[mNextMessageIdx] == null) ||
                    ( (mMessagesToSend[mNextMessageIdx] != null) 
                        && (mMessagesToSend[mNextMessageIdx].GetParamID() != kPIDDiscoveryMute) ) ) {
                    // end of re-discovery of devices, restart incremental discovery
                    mIncrDiscTimer.setInitialDelay(0);
                    mIncrDiscTimer.restart();
                    mRediscovering = false;
                  }
                }
              }
              else if ( iMsg.GetParamID() == kPIDDiscoveryUnmute ) {
                if ( !mRediscovering ) {
                  // mute the device again
                  QueueMuteMessage( dev.GetUniverse(), dev.GetUid() );
                }
              }
              else if ( iMsg.GetParamID() == kPIDStatusMsgs ) {
                int                 pktLength = (iMsg.GetRdmPacketLength() & 0xFFFF);
                RdmStatusMessage    statusMsg = new RdmStatusMessage( pktLength );
                statusMsg.Copy(iMsg);
                // An empty status reply has nothing to report and changes nothing.
                if ( statusMsg.GetParamLength() != 0 ) {
                  dev.AddStatusPackets(statusMsg);
                  RdmConfigDisplay.UpdateStatusList();
                  if ( dev.HasError() ) {
                    S400_Tools.SetRdmDeviceCount( dev.GetUniverse(),
                        RdmConfigDisplay.mDeviceTracker.GetDeviceCount( dev.GetUniverse() ),
                        RdmConfigDisplay.mDeviceTracker.UniverseHasError( dev.GetUniverse() ) );
                  }
                  
                  // The ID bytes are taken in pairs, one STATUS_ID_DESCRIPTION request per pair,
                  // so six bytes stage three requests.
                  if ( dev.HasManufSpecificStatus() ) {
                    int     numIds = dev.GetNumManufSpecificIdsNeeded();
                    byte[]  msgIDs = new byte[numIds*2];
                    msgIDs = dev.GetManufSpecificStatusIds();
                    for (int i = 0; i < msgIDs.length; i+=2) {
                      byte[]    thisID = new byte[2];
                      thisID[0] = msgIDs[i];
                      thisID[1] = msgIDs[i+1];
                      QueueGetCmd( dev, kPIDStatusIdDescription, (byte)2, thisID );
                    }
                    if (msgIDs.length > 0) {
                      CheckUIDAndSend();
                    }
                  }
                  
                  RdmConfigDisplay.RefreshRDMDeviceTable(true);
                }
              }
              else if ( iMsg.GetParamID() == kPIDStatusIdDescription ) {
                // The reply carries only the label, so the status ID comes from the request and is
                // read as unsigned 16 bits.
                if ( mLastSentMsg.GetParamID() == kPIDStatusIdDescription ) {
                  int    msgID = (mLastSentMsg.GetParamDataShort() & 0xFFFF);
                  RdmStatusPacket   pkt = dev.GetStatusPacketNoDescr(msgID);
                  while ( pkt != null ) {
                    String    labelString = new String ( iMsg.GetLabelString() );
                    CharSequence charSeq = "%";
                    // Labels with % markers are filled in per packet from that packet's own data:
                    // the first marker from data value 1, a second one from value 2. Plain labels
                    // are stored once for the whole ID.
                    if ( labelString.contains( charSeq ) ) {
                      labelString = ReplaceMessageMarker(pkt, labelString, (byte)1 );
                      
                      if ( labelString.contains( charSeq ) ) {
                        labelString = ReplaceMessageMarker(pkt, labelString, (byte)2 );
                      }
                      dev.SetStatusIdDescription(pkt, labelString);
                    }
                    else {
                      dev.SetStatusIdDescription(msgID, labelString);
                    }
                    pkt = dev.GetStatusPacketNoDescr(msgID);
                  }
                  RdmConfigDisplay.UpdateStatusList();
                }
              }
              else if ( iMsg.GetParamID() == kPIDSupportedParameters ) {
                if ( !RdmConfigDisplay.mDeviceCatTracker.PIDAlreadyExists(dev, iMsg.GetParamID()) ) {
                  RdmConfigDisplay.mDeviceCatTracker.AddBasicPID(dev, kPIDSupportedParameters);
                }
                RdmSupportedParamsMessage supportMsg = new RdmSupportedParamsMessage(iMsg.GetParamLength());
                supportMsg.Copy(iMsg);
                // Each supported PID takes two bytes, so a 12-byte reply lists six PIDs; zero
                // entries are skipped.
                for ( byte i = 0; i < (supportMsg.GetParamLength()/2); i++) {
                  int pid = supportMsg.GetSupportedParameter(i);
                  if ( pid > 0 ) {
                    if ( !RdmConfigDisplay.mDeviceCatTracker.CategoryAlreadyExists(dev) ) {
                      RdmConfigDisplay.mDeviceCatTracker.AddCategory(dev);
                    }
                    if ( !RdmConfigDisplay.mDeviceCatTracker.PIDAlreadyExists(dev, pid) ) {
                      // Standard PIDs are added directly. Manufacturer-specific ones need their
                      // description first, requested here with the PID split into two bytes, for
                      // example 0x8123 as 0x81, 0x23.
                      if ( !IsPIDManufSpecific(pid) ) {
                        RdmConfigDisplay.mDeviceCatTracker.AddBasicPID(dev, pid);
                        RdmMessageDisplay.UpdateParameterList();
                      }
                      else {
                        byte[]      data = new byte[2];
                        data[0] = (byte)( (pid & 0xFF00) >> 8);
                        data[1] = (byte)(pid & 0xFF);
                        QueueGetCmd( dev, kPIDParameterDescription, (byte)2, data );
                      }
                    }
                  }
                }
                // Common PIDs still missing from the category tracker are then marked unknown for
                // this device.
                AreCommonPIDsSupported(dev);
              }
              else if ( iMsg.GetParamID() == kPIDParameterDescription ) {
                            
                if ( !RdmConfigDisplay.mDeviceCatTracker.PIDAlreadyExists(dev, iMsg.GetParamID()) ) {
                  RdmConfigDisplay.mDeviceCatTracker.AddBasicPID(dev, kPIDParameterDescription);
                }
                
                RdmParameterMessage parameterMsg = new RdmParameterMessage(iMsg.GetParamLength());
                parameterMsg.Copy(iMsg);
                
                if ( !RdmConfigDisplay.mDeviceCatTracker.CategoryAlreadyExists(dev) ) {
                  RdmConfigDisplay.mDeviceCatTracker.AddCategory(dev);
                }
                
                RdmConfigDisplay.mDeviceCatTracker.AddPID(dev,parameterMsg);     
                
                RdmMessageDisplay.UpdateParameterList();
                // The advanced display is refreshed with the entry just stored, looked up by
                // manufacturer and by the PID the description belongs to.
                RdmAdvancedDisplay.FillParameterDetails(RdmConfigDisplay.mDeviceCatTracker.GetParameter(
                    dev.GetManufacturerId(), parameterMsg.GetRequestedPID()) );
              }        
              else if ( iMsg.GetParamID() == kPIDDeviceInfo ) {
                RdmDeviceInfo devInfo = new RdmDeviceInfo();
                devInfo.Copy(iMsg);
                // Stored only when changed; a new current personality that has no description yet
                // triggers a request for it.
                if ( !dev.GetDeviceInfo().equals(devInfo) ) {
                  short          oldPersonality = dev.GetDeviceInfo().GetCurrentDmxPersonality();
                  dev.SetDeviceInfo(iMsg);
                  RdmConfigDisplay.mDeviceCatTracker.AddCategory(devInfo);
                  RdmDeviceInfo updatedInfo = dev.GetDeviceInfo();
                  if ( oldPersonality != updatedInfo.GetCurrentDmxPersonality() ) {
                    RdmPersonalityDisplay.UpdatePersonality();
                    if ( updatedInfo.GetDmxPersonalityDescr(updatedInfo.GetCurrentDmxPersonality()) == null ) {
                      QueueGetCmd( dev, kPIDDmxPersonalityDescription, (byte)dev.GetDeviceInfo().GetCurrentDmxPersonality() );
                    }
                  }
                  RdmConfigDisplay.RefreshRDMDeviceTable(true);
                }
              }
              else if ( (iMsg.GetParamID() == kPIDDeviceModelDescription) 
                  || (iMsg.GetParamID() == kPIDManufacturerLabel) 
                  || (iMsg.GetParamID() == kPIDSoftwareVersionLabel) ) {
                // The three label PIDs share one read of up to kMaxLabelSize characters; only the
                // target field differs.
                char[]    label = new char[ArtnetRdmMessage.kMaxLabelSize];
                label = iMsg.GetParamDataChars(ArtnetRdmMessage.kMaxLabelSize);
                String    labelString = new String(label);
                if ( iMsg.GetParamID() == kPIDDeviceModelDescription ) {
                  dev.SetDeviceModelDescr( labelString );
                }
                else if ( iMsg.GetParamID() == kPIDManufacturerLabel ) {       
                  dev.SetManufacturer( labelString );
                }
                else if ( iMsg.GetParamID() == kPIDSoftwareVersionLabel ) {
                  dev.SetSWVersionLabel( labelString );
                }
                RdmConfigDisplay.UpdateDeviceTable(true);
              }
              else if ( iMsg.GetParamID() == kPIDFactoryDefaults ) {
                // A GET reply stores the byte. An acknowledged SET re-reads every basic parameter,
                // since iIgnoreNeed is true.
                if ( iMsg.GetCommandClass() == kCCGetCmdResponse ) {
                  byte    factoryDefaults = iMsg.GetParamDataByte();  
                  dev.SetFactoryDefaults(factoryDefaults);
                }
                else if ( iMsg.GetCommandClass() == kCCSetCmdResponse ) {
                  QueueGetBasicParameters(dev, true);
                }
              }
              else if ( iMsg.GetParamID() == kPIDDmxPersonality ) {
                // After an acknowledged personality change DEVICE_INFO is read again, since the
                // current personality is taken from it.
                if ( iMsg.GetCommandClass() == kCCSetCmdResponse ) {
                  QueueGetCmd(dev, kPIDDeviceInfo);
                }
                else if ( iMsg.GetCommandClass() == kCCGetCmdResponse ) {
                  RdmConfigDisplay.RefreshRDMDeviceTable(true);
                }
              }
              else if ( iMsg.GetParamID() == kPIDDmxPersonalityDescription ) {
                RdmDeviceInfo devInfo = dev.GetDeviceInfo();
                devInfo.AddPersonality(iMsg);
                
                RdmConfigDisplay.UpdateDeviceTable(true);
                RdmPersonalityDisplay.UpdateList();
              }
              else if ( iMsg.GetParamID() == kPIDSensorDefinition ) {
                dev.AddSensor(iMsg);
                // Sensors are walked in order: each reply for sensor n stages n+1 until the last
                // one, so with a count of 3 the replies for 0 and 1 stage requests for 1 and 2.
                if ( iMsg.GetParamDataByte() < (dev.GetDeviceInfo().GetSensorCount() -1) ) {
                  QueueGetCmd( dev, kPIDSensorDefinition, (byte)(iMsg.GetParamDataByte()+1) );
                }          
                RdmSensorDisplay.UpdateList();
              }
              else if ( iMsg.GetParamID() == kPIDSensorValue ) {
                dev.AddSensor(iMsg);
                if ( iMsg.GetParamDataByte() < (dev.GetDeviceInfo().GetSensorCount() -1) ) {
                  QueueGetCmd( dev, kPIDSensorValue, (byte)(iMsg.GetParamDataByte()+1) );
                }          
                RdmSensorDisplay.UpdateList();
              }
              else if ( iMsg.GetParamID() == kPIDDmxStartAddress ) {
                // A GET reply updates every display that shows the address, but only when the
                // address changed; an acknowledged SET is confirmed by a fresh GET.
                if ( iMsg.GetCommandClass() == kCCGetCmdResponse ) {
                  short addr = iMsg.GetParamDataShort();
                  if ( dev.GetDmxAddress() != addr ) {
                    dev.SetDmxAddress(addr);
                    RdmMessageDisplay.UpdateDmxAddress();
                    RdmSetAddress.UpdateDmxAddress();
                    RdmPersonalityDisplay.UpdateDmxAddress();
                    RdmSlotDescrDisplay.UpdateDmxAddress();
                    RdmSelfTestDisplay.UpdateDmxAddress();
                    RdmSensorDisplay.UpdateDmxAddress();
                    RdmConfigDisplay.RefreshRDMDeviceTable(true);
                  }
                }
                else if ( iMsg.GetCommandClass() == kCCSetCmdResponse ) {
                  QueueGetCmd(dev, kPIDDmxStartAddress);
                }
              }
              else if ( iMsg.GetParamID() == kPIDIdentifyDevice ) {
                if (iMsg.GetCommandClass() == kCCGetCmdResponse) {
                  byte id = iMsg.GetParamDataByte();
                  RdmConfigDisplay.SetDeviceIdentifying(dev, id);
                }
                else if ( iMsg.GetCommandClass() == kCCSetCmdResponse ) {
                  // nothing to do for a set response
                }
              }
              else if ( iMsg.GetParamID() == kPIDSlotDescription ) {
                // Slot descriptions are walked one slot at a time from the requested number, with
                // each byte masked to unsigned: 0x00 0xFF is slot 255, so the next request is 0x01
                // 0x00. The walk ends when the device refuses a slot, because the NACK branch
                // stages no successor.
                byte[]  slotNum = new byte[2];
                slotNum = mLastSentMsg.GetParamDataBytes(2);
                short shortSlot = (short)( ((slotNum[0] & 0xFF) << 8) + (slotNum[1] & 0xFF) );
                shortSlot++;
                slotNum[0] = (byte)( (shortSlot & 0xFF00) >> 8 );
                slotNum[1] = (byte)(shortSlot & 0xFF);
                QueueGetCmd( dev, kPIDSlotDescription, (byte)2, slotNum );
                dev.AddSlotDescr(iMsg);
                RdmSlotDescrDisplay.UpdateSlotList();
              }
              else if ( iMsg.GetParamID() == kPIDSelfTestDescription ) {
                // Self-test descriptions are walked the same way, asking for the number one past
                // the replied one.
                QueueGetCmd( dev, kPIDSelfTestDescription, (byte)(iMsg.GetParamDataByte()+1) );
                dev.AddSelfTests(iMsg);
                RdmSelfTestDisplay.UpdateSelfTestList();
              }
              
              
              // Only the PID is requested again, without the original parameter data.
              if ( iMsg.GetResponseType() == kResponseTypeAckOverflow ) {
                // overflow, re-send request
                GetParameter( dev, iMsg.GetParamID() );
              }
              else {
                // successfully retrieved parameter data, keep going   
                
                if ( mShowResponse != 0 ) {
                  if ( mShowResponse == kShowResponse ) {
                    RdmMessageDisplay.ShowResponse(iMsg);
                  }
                  else if ( mShowResponse == kShowCustomResponse ) {
                    RdmAdvancedDisplay.ShowResponse(iMsg);
                  }
                  else if ( mShowResponse == kShowSelfTestResponse ) {
                    RdmSelfTestDisplay.ShowResponse(iMsg);
                  }
                  // One-shot: cleared after showing, so later replies are not shown.
                  mShowResponse = 0;
                }
              }
              
              FindAndSendNext(iMsg.GetParamID());    
            }
            else if ( iMsg.GetResponseType() == kResponseTypeAckTimer ) {
              // device will send response later
              // set parameter status to 'delayed'
              dev.SetParamRetrievalStatus( iMsg.GetParamID(), (byte)2 );
              
              // start timer to request queued messages once the response is ready
              if ( !mAckTimer.isRunning() ) {
                // The reply gives the wait in 100 ms units, which are scaled to milliseconds: 15
                // becomes 1500. Only one delayed reply is tracked at a time, because a second one
                // arriving while the timer runs does not re-arm it.
                int time = iMsg.GetParamDataShort() & 0xFFFF;
                time = time * 100;
                mAckTimerUid = iMsg.GetSourceUid();
                mAckTimer.setInitialDelay(time);
                mAckTimer.start();
              }
              
              // mShowResponse is not cleared here, so the next acknowledged or refused reply is
              // shown as well.
              if ( mShowResponse != 0 ) {
                if ( mShowResponse == kShowResponse ) {
                  RdmMessageDisplay.ShowResponse(iMsg);
                }
                else if ( mShowResponse == kShowCustomResponse ) {
                  RdmAdvancedDisplay.ShowResponse(iMsg);
                }
                else if ( mShowResponse == kShowSelfTestResponse ) {
                  RdmSelfTestDisplay.ShowResponse(iMsg);
                }
              }
            }
            else if ( iMsg.GetResponseType() == kResponseTypeNackReason ) {
              
              short nackReason = iMsg.GetParamDataShort();
              if ( iMsg.GetParamID() == kPIDIdentifyDevice ) {
                
                // Only a refused SET is reported in a dialog. Any refusal marks identify as
                // failed, and a hardware fault also refreshes the button states.
                if ( iMsg.GetCommandClass() == kCCSetCmdResponse ) {
                  JOptionPane.showMessageDialog( null, 
                      new StringBuilder().append( dev.GetDeviceModelDescr() ).append(" identify failed: ").append( iMsg.GetNackReasonDescription() ).append(
                      ".\n").toString(), "Identify Device Failed", JOptionPane.ERROR_MESSAGE );
                }
                
                RdmConfigDisplay.SetDeviceIdentifying(dev, RdmDevice.kStateError);
                if ( nackReason == ArtnetRdmMessage.kNackReasonHardwareFault ) {
                  RdmConfigDisplay.RefreshButtonStates( 1, false );
                }
              }
              else if ( iMsg.GetParamID() == kPIDDmxPersonality ) {
                RdmPersonalityDisplay.PersonalitySetFail(nackReason);

                if ( (iMsg.GetCommandClass() == kCCSetCmdResponse) 
                    && (nackReason == ArtnetRdmMessage.kNackReasonDataOutOfRange) ) {
                  // When the request answered was a personality description, the maximum number of
                  // personalities is lowered in the same way as in the branch below.
                  if ( mLastSentMsg.GetParamID() == kPIDDmxPersonalityDescription ) {
                    byte    thisPers = mLastSentMsg.GetParamDataByte();
                    if ( (thisPers > 0) && ( dev.mDeviceInfo.GetMaxNumPersonalities() > thisPers ) ) {
                      dev.mDeviceInfo.SetMaxNumPersonalities(thisPers-1);
                    }
                  }
                }
              }
              else if ( iMsg.GetParamID() == kPIDDmxPersonalityDescription ) {
                // A refused description shows the device has fewer personalities than assumed:
                // asking for 5 with a maximum of 8 lowers the maximum to 4.
                if ( (nackReason == ArtnetRdmMessage.kNackReasonDataOutOfRange) 
                    && (mLastSentMsg.GetParamID() == kPIDDmxPersonalityDescription) ) {
                  byte    thisPers = mLastSentMsg.GetParamDataByte();
                  if ( (thisPers > 0) && ( dev.mDeviceInfo.GetMaxNumPersonalities() > thisPers ) ) {
                    dev.mDeviceInfo.SetMaxNumPersonalities(thisPers-1);
                  }
                }
              }
              else if ( iMsg.GetParamID() == kPIDDmxStartAddress ) {
                // When the address display does not handle the refusal, a dialog names the model
                // and the requested address, rebuilt from the request's two bytes.
                if ( !RdmSetAddress.DmxAddressSetFail(nackReason) ) {
                  String modelName = RdmConfigDisplay.mDeviceTracker.FindDeviceByUid(mLastSentMsg.GetDestinationUid()).GetDeviceModelDescr();
                  byte[]    addrBytes = mLastSentMsg.GetParamDataBytes(2);
                  int       dmxAddr = (addrBytes[0] << 8) + addrBytes[1];
                  // A low byte of 0x80 or more reads as negative, so 256 is added back: 0x01 0x90
                  // gives 256 + 256 - 112 = 400.
                  if ( addrBytes[1] < 0 ) {
                    dmxAddr = (addrBytes[0] << 8) + 256 + addrBytes[1];
                  }
                  JOptionPane.showMessageDialog( null, 
                      new StringBuilder().append("Setting the ").append( modelName ).append(" DMX address to ").append( dmxAddr ).append(" failed: ").append( 
                      iMsg.GetNackReasonDescription() ).append(".\n").toString(), "Set DMX Address Failed", JOptionPane.ERROR_MESSAGE );
                  dev.SetParamRetrievalStatus( nackReason, iMsg.GetParamID() );
                }
              }
              else {
                dev.SetParamRetrievalStatus( nackReason, iMsg.GetParamID() );
              }
              
              if ( mShowResponse != 0 ) {
                if ( mShowResponse == kShowResponse ) {
                  RdmMessageDisplay.ShowResponse(iMsg);
                }
                else if ( mShowResponse == kShowCustomResponse ) {
                  RdmAdvancedDisplay.ShowResponse(iMsg);
                }
                else if ( mShowResponse == kShowSelfTestResponse ) {
                  RdmSelfTestDisplay.ShowResponse(iMsg);
                }
                mShowResponse = 0;
              }
              
              // After a refusal the queue resumes through CheckUIDAndSend.
              CheckUIDAndSend();
            }     
          }
          else {
            // A reply from a device that is not in the tracker is not processed, but the queue
            // still moves on.
            FindAndSendNext(iMsg.GetParamID());
          }
        }
        else {
          String  msg = new String(String.format("RDM UID mismatch on PID 0x%04X: expected 0x%02X%02X%02X%02X%02X%02X, rxd 0x%02X%02X%02X%02X%02X%02X", 
              iMsg.GetParamID(), lastUid[0], lastUid[1], lastUid[2], lastUid[3], lastUid[4], lastUid[5], 
              newUid[0], newUid[1], newUid[2], newUid[3], newUid[4], newUid[5]) );
          System.out.println(msg);
          msgFinished = false;
        }
      }
      return msgFinished;
    }
    else {
      return true;
    }
  }
  
  /**
   * PIDs answered one item per reply, here only personality descriptions, are not marked as
   * retrieved by a single ACK.
   */
  private boolean DoesThisPIDNeedMultipleRetrievals(int iPID) {
    if (iPID == kPIDDmxPersonalityDescription) {
      return true;
    }
    else {
      return false;
    }
  }
  
  /**
   * Marks each of ten commonly used PIDs as unknown for the device when the category tracker has
   * no entry for it; it runs after SUPPORTED_PARAMETERS has been processed.
   */
  private void AreCommonPIDsSupported(RdmDevice iDevice) {
    if (!RdmConfigDisplay.mDeviceCatTracker.PIDAlreadyExists(iDevice,kPIDQueuedMsg)) {
      iDevice.SetParamRetrievalStatus( kPIDQueuedMsg, RdmParameter.kParamStatusPIDUnknown );
    }
    if (!RdmConfigDisplay.mDeviceCatTracker.PIDAlreadyExists(iDevice,kPIDStatusMsgs)) {
      iDevice.SetParamRetrievalStatus( kPIDStatusMsgs, RdmParameter.kParamStatusPIDUnknown );
    }
    if (!RdmConfigDisplay.mDeviceCatTracker.PIDAlreadyExists(iDevice,kPIDDeviceModelDescription)) {
      iDevice.SetParamRetrievalStatus( kPIDDeviceModelDescription, RdmParameter.kParamStatusPIDUnknown );
    }
    if (!RdmConfigDisplay.mDeviceCatTracker.PIDAlreadyExists(iDevice,kPIDManufacturerLabel)) {
      iDevice.SetParamRetrievalStatus( kPIDManufacturerLabel, RdmParameter.kParamStatusPIDUnknown );
    }
    if (!RdmConfigDisplay.mDeviceCatTracker.PIDAlreadyExists(iDevice,kPIDDmxPersonality)) {
      iDevice.SetParamRetrievalStatus( kPIDDmxPersonality, RdmParameter.kParamStatusPIDUnknown );
    }
    if (!RdmConfigDisplay.mDeviceCatTracker.PIDAlreadyExists(iDevice,kPIDDmxPersonalityDescription)) {
      iDevice.SetParamRetrievalStatus( kPIDDmxPersonalityDescription, RdmParameter.kParamStatusPIDUnknown );
    }
    if (!RdmConfigDisplay.mDeviceCatTracker.PIDAlreadyExists(iDevice,kPIDSlotInfo)) {
      iDevice.SetParamRetrievalStatus( kPIDSlotInfo, RdmParameter.kParamStatusPIDUnknown );
    }
    if (!RdmConfigDisplay.mDeviceCatTracker.PIDAlreadyExists(iDevice,kPIDSlotDescription)) {
      iDevice.SetParamRetrievalStatus( kPIDSlotDescription, RdmParameter.kParamStatusPIDUnknown );
    }
    if (!RdmConfigDisplay.mDeviceCatTracker.PIDAlreadyExists(iDevice,kPIDPerformSelfTest)) {
      iDevice.SetParamRetrievalStatus( kPIDPerformSelfTest, RdmParameter.kParamStatusPIDUnknown );
    }
    if (!RdmConfigDisplay.mDeviceCatTracker.PIDAlreadyExists(iDevice,kPIDSelfTestDescription)) {
      iDevice.SetParamRetrievalStatus( kPIDSelfTestDescription, RdmParameter.kParamStatusPIDUnknown );
    }
  }
  
  /**
   * Nulls only the used range, then restarts both indexes at 0, so IsInQueue, which scans from 0,
   * again sees only new entries.
   */
  private void ClearMsgBuffer() {
    for (int i = 0; i < mMessagesEnd; i++) {
      mMessagesToSend[i] = null;
    }
    mMessagesEnd = 0;
    mNextMessageIdx = 0;
  }
  
  
  /**
   * Targets the last request's destination and leaves the change to the device list to run().
   */
  private void MarkDeviceForRemoval() {
    RdmDevice   dev = RdmConfigDisplay.mDeviceTracker.FindDeviceByUid( mLastSentMsg.GetDestinationUid() );
    
    if ( dev != null ) {
      // remove this device on next loop iteration, not here
      mRemoveThisDevice = dev;
    }
  }
  
  
  /**
   * Closes child windows first when the device being removed is among the selected rows, then
   * removes it and refreshes the count and the table.
   */
  private void RemoveDeviceFromRDMNetwork(RdmDevice iDevice) {  
    if ( iDevice != null ) {
      if (RdmConfigDisplay.mRdmDeviceTable.getSelectedRowCount() > 0) {
        List<RdmDevice> selDevList = Arrays.asList( RdmConfigDisplay.GetSelectedDevices() );
        for (RdmDevice selDev : selDevList) {
          if ( iDevice.equals(selDev) ) {
            RdmConfigDisplay.HideYourChildren();
            break;
          }
        }
      }
      
      RdmConfigDisplay.RemoveDevice( iDevice );
      S400_Tools.SetRdmDeviceCount( iDevice.GetUniverse(),
        RdmConfigDisplay.mDeviceTracker.GetDeviceCount( iDevice.GetUniverse() ),
        RdmConfigDisplay.mDeviceTracker.UniverseHasError( iDevice.GetUniverse() ) );
      RdmConfigDisplay.UpdateDeviceTable(false);
    }
  }
  
  /**
   * Called after giving up on the last request. An unanswered status probe (STATUS_MESSAGES with
   * data 0, sent by ProcessResponseTimeout) or an unanswered mute removes the device; for any
   * other PID the parameter is only marked invalid on the device.
   */
  private void InvalidateParameterAndDevice() {
    if ( ( mLastSentMsg.GetParamID() == kPIDStatusMsgs ) && ( mLastSentMsg.GetParamDataByte() == 0 ) ) {
      MarkDeviceForRemoval();
    }
    else if ( mLastSentMsg.GetParamID() == kPIDDiscoveryMute ) {
      MarkDeviceForRemoval();
      // A failed mute can be the last one of a rediscovery, so the same end check as for an
      // acknowledged mute applies.
      if ( mRediscovering ) {
        if ( (mMessagesToSend[mNextMessageIdx] == null) ||
            ( (mMessagesToSend[mNextMessageIdx] != null) 
                && (mMessagesToSend[mNextMessageIdx].GetParamID() != kPIDDiscoveryMute) ) ) {
          // end of re-discovery of devices, restart incremental discovery
          mIncrDiscTimer.setInitialDelay(0);
          mIncrDiscTimer.restart();
          mRediscovering = false;
        }
      }
    }
    else {
      RdmDevice   dev = RdmConfigDisplay.mDeviceTracker.FindDeviceByUid( mLastSentMsg.GetDestinationUid() );
      if ( dev != null ) {
        dev.InvalidateParameter( mLastSentMsg.GetParamID() );
      }
    }
  }
  
  /**
   * Codes without a name here come back as their decimal value; for example, 0x0601 gives "1537".
   */
  public static String  GetSlotLabel(int iSlot) {
    
    if ( iSlot == kSDIntensity ) {
      return "Intensity";
    }
    else if ( iSlot == kSDIntensityMaster ) {
      return "Intensity Master";
    }
    else if ( iSlot == kSDPan ) {
      return "Pan";
    }
    else if ( iSlot == kSDTilt ) {
      return "Tilt";
    }
    else if ( iSlot == kSDColorWheel ) {
      return "Color Wheel";
    }
    else if ( iSlot == kSDColorSubCyan ) {
      return "Cyan";
    }
    else if ( iSlot == kSDColorSubYellow ) {
      return "Yellow";
    }
    else if ( iSlot == kSDColorSubMagenta ) {
      return "Magenta";
    }
    else if ( iSlot == kSDColorAddRed ) {
      return "Add Red";
    }
    else if ( iSlot == kSDColorAddGreen ) {
      return "Add Green";
    }
    else if ( iSlot == kSDColorAddBlue ) {
      return "Add Blue";
    }
    else if ( iSlot == kSDColorCorrection ) {
      return "Color Correction";
    }
    else if ( iSlot == kSDColorScroll ) {
      return "Color Scroll";
    }
    else if ( iSlot == kSDColorSemaphore ) {
      return "Color Semaphore";
    }
    else if ( iSlot == kSDStaticGoboWheel ) {
      return "Static Gobo Wheel";
    }
    else if ( iSlot == kSDRotoGoboWheel ) {
      return "Rotating Gobo Wheel";
    }
    else if ( iSlot == kSDPrismWheel ) {
      return "Prism Wheel";
    }
    else if ( iSlot == kSDEffectsWheel ) {
      return "Effects Wheel";
    }
    else if ( iSlot == kSDBeamSizeIris ) {
      return "Iris";
    }
    else if ( iSlot == kSDEdge ) {
      return "Edge";
    }
    else if ( iSlot == kSDFrost ) {
      return "Frost";
    }
    else if ( iSlot == kSDStrobe ) {
      return "Strobe";
    }
    else if ( iSlot == kSDZoom ) {
      return "Zoom";
    }
    else if ( iSlot == kSDFramingShutter ) {
      return "Shutter";
    }
    else if ( iSlot == kSDFramingShutterRotate ) {
      return "Rotating Shutter";
    }
    else if ( iSlot == kSDDouser ) {
      return "Douser";
    }
    else if ( iSlot == kSDBarnDoor ) {
      return "Barn Door";
    }
    else if ( iSlot == kSDLampControl ) {
      return "Lamp Control";
    }
    else if ( iSlot == kSDFixtureControl ) {
      return "Fixture Control";
    }
    else if ( iSlot == kSDFixtureSpeed ) {
      return "Fixture Speed";
    }
    else if ( iSlot == kSDMacro ) {
      return "Macro";
    }
    else if ( iSlot == kSDPowerControl ) {
      return "Power Control";
    }
    else if ( iSlot == kSDFanControl ) {
      return "Fan Control";
    }
    else if ( iSlot == kSDHeaterControl ) {
      return "Heater Control";
    }
    else if ( iSlot == kSDUndefined ) {
      return "Undefined";
    }
    else {
      return String.valueOf(iSlot);
    }
  }
  
  
  /**
   * Takes one of the kShow values; the next ACK or NACK goes to that display, after which the
   * value resets to 0.
   */
  public void SetShowResponse(byte iShow) {
    mShowResponse = iShow;
  }
  
  
  /**
   * Returns the first personality number from 1 whose stored description is
   * S400_Tools.kUnknownString, or 0 when that number exceeds the device's personality count. With
   * a count of 2 and both descriptions stored, the first unknown number is 3, so the result is 0.
   */
  private byte NeedPersonalityDescription(RdmDevice iDevice) {
    byte    persNeeded = 0;
    
    if ( iDevice != null ) {
      for (byte i = 1; i <= 255; i++ ) {
        String    label = new String ( iDevice.GetPersonalityDescription(i) );
        if ( label.equals(S400_Tools.kUnknownString) ) {
          persNeeded = i;
          break;
        }
      }
      if ( persNeeded > iDevice.GetDeviceInfo().GetDmxPersonalityCount() ) {
        persNeeded = 0;
      }
      
      return persNeeded;
    }
    else {
      return persNeeded;
    }
  }
  
  /**
   * Both bounds are inclusive: 0x8000 and 0xFFDF count, while 0x7FFF and 0xFFE0 do not.
   */
  public static boolean IsPIDManufSpecific( int iPID ) {
    if ( (iPID >= 0x8000) && (iPID <= 0xFFDF) ) {
      return true;
    }
    else {
      return false;
    }
  }
  
  
  /**
   * Replaces the first %d, %x or %L, chosen by the character after the first %, with the packet's
   * data value number iData. %d gives decimal, %x gives %#X hex (255 gives 0XFF), and %L gives a
   * slot label (0x0101 gives Pan). Any other character leaves the label unchanged. A null packet
   * or label gives a single space.
   */
  private String ReplaceMessageMarker(RdmStatusPacket iPacket, String iLabel, byte iData) {
    if ( (iPacket != null) && (iLabel != null) ) {
      int   first = iLabel.indexOf( "%" );
      char  markerType = iLabel.charAt(first+1);
      
      if ( markerType == 'd' ) {
        String    dSeq = "%d";
        int       msgData = iPacket.GetData(iData);
        iLabel = iLabel.replaceFirst( dSeq, String.valueOf(msgData) );
      }
      else if ( markerType == 'x' ) {
        String    dSeq = "%x";
        int       msgData = iPacket.GetData(iData);
        String    hexString = new String( String.format("%#X", msgData) );
        iLabel = iLabel.replaceFirst( dSeq, hexString );
      }
      else if ( markerType == 'L' ) {
        String    dSeq = "%L";
        int       msgData = iPacket.GetData(iData);
        String    slotString = new String( GetSlotLabel(msgData) );
        iLabel = iLabel.replaceFirst( dSeq, slotString );
      }
      
      return iLabel;
    }
    else {
      return " ";
    }
  }
  
  
  /**
   * Codes not listed give S400_Tools.kUnknownString.
   */
  public static String GetDataTypeDescription(byte iType) {
    
    switch (iType) 
    {
      case kDSNotDefined:           return "Not defined";
      case kDSBitField:             return "Bit field";
      case kDSAscii:                return "ASCII";
      case kDSUnsignedByte:         return "Unsigned byte";
      case kDSSignedByte:           return "Signed byte";
      case kDSUnsignedWord:         return "Unsigned word";
      case kDSSignedWord:           return "Signed word";
      case kDSUnsignedLongWord:     return "Unsigned long word";
      case kDSSignedLongWord:       return "Signed long word";
      default:                      return S400_Tools.kUnknownString;
    }
  }
  
  
  /**
   * The mask reads the byte as unsigned, so codes 0x80 to 0xFF, which are negative as Java bytes,
   * all count as manufacturer-specific; codes 29 to 127 are unknown.
   */
  public static String GetUnitDescription(byte iUnit) {
    
    if ((iUnit & 0xFF) >= 0x80) {
      return "Manuf-specific";
    }
    else {
      switch (iUnit)
      {
        case 0:   return "None";
        case 1:   return "\ufffdC";
        case 2:   return "V (DC)";
        case 3:   return "V (AC peak)";
        case 4:   return "V (AC RMS)";
        case 5:   return "A (DC)";
        case 6:   return "A (AC peak)";
        case 7:   return "A (AC RMS)";
        case 8:   return "Hz";
        case 9:   return "Ohm";
        case 10:  return "W";
        case 11:  return "kg";
        case 12:  return "m";
        case 13:  return "m\ufffd";
        case 14:  return "m\ufffd";
        case 15:  return "kg/m\ufffd";
        case 16:  return "m/s";
        case 17:  return "m/s\ufffd";
        case 18:  return "N";
        case 19:  return "J";
        case 20:  return "Pa";
        case 21:  return "s";
        case 22:  return "\ufffd";
        case 23:  return "sr";
        case 24:  return "cd";
        case 25:  return "lm";
        case 26:  return "lx";
        case 27:  return "IRE";
        case 28:  return "B";
        default:  return S400_Tools.kUnknownString;
      }
    }
  }
  
  /**
   * Codes 1 to 10 are the smaller prefixes and 17 to 26 the larger ones; 11 to 16 and any other
   * code give kUnknownString.
   */
  public static String GetPrefixDescription(byte iPrefix) {
    
    switch (iPrefix)
    {
      case 0:   return "None";
      case 1:   return "d";
      case 2:   return "c";
      case 3:   return "m";
      case 4:   return "\ufffd";
      case 5:   return "n";
      case 6:   return "p";
      case 7:   return "f";
      case 8:   return "a";
      case 9:   return "z";
      case 10:  return "y";
      case 17:  return "da";
      case 18:  return "h";
      case 19:  return "k";
      case 20:  return "M";
      case 21:  return "G";
      case 22:  return "T";
      case 23:  return "P";
      case 24:  return "E";
      case 25:  return "Z";
      case 26:  return "Y";
      default:  return S400_Tools.kUnknownString;
    }
    
  }

  /**
   * Shows results only when a PID was tracked, then always resets, so the next multi-device SET
   * starts from an empty list.
   */
  private void ShowMultiDeviceCommResult() {
    if ( mTrackMsgResults > 0 ) {
      RdmMultiDeviceDisplay.ShowResult(mTrackMsgResults, mMultiDeviceResults, mMultiDeviceResultsIdx);
    }
    mTrackMsgResults = 0;
    mMultiDeviceResultsIdx = 0;
  }
  
  
  /**
   * Picks the next round-robin device, skipping those on inactive universes and stopping the
   * search when it comes back to the device it started from. Does nothing while an earlier
   * round-robin request is still waiting to be transmitted.
   */
  private void QueueNextRoundRobinRequest() {
    if ( !mRoundRobinQueued ) {
      RdmDevice bookmarkDevice = RdmConfigDisplay.mDeviceTracker.FindNextRoundRobinDevice();
      RdmDevice nextDevice = bookmarkDevice;
      
      while ( (nextDevice != null) && !S400_Tools.IsRdmActive(nextDevice.GetUniverse()) ) {
        nextDevice = RdmConfigDisplay.mDeviceTracker.FindNextRoundRobinDevice();
        if ( (nextDevice != null) && nextDevice.equals(bookmarkDevice) ) break;
      }
      
      if ( (nextDevice != null) && S400_Tools.IsRdmActive(nextDevice.GetUniverse()) ) {
        RdmConfigDisplay.mDeviceTracker.SetLastRoundRobinDevice(nextDevice);
        mRoundRobinQueued = true;
        QueueGetQueuedMsgs(nextDevice);
      }
    }
  }
  
  
  /**
   * Runs on the Swing event thread when mResponseExpected fires, never at the same time as run()
   * handles a reply. It chooses between another retry and giving up, then wakes run() with an
   * expired item. A missing device, or one on an inactive universe, is given up at once. A present
   * device is retried until mMsgRetries exceeds kMaxMsgRetries.
   */
  private synchronized void ProcessResponseTimeout() {
    
    // Stopped first so that the repeating Swing timer does not fire again while this decision is
    // made.
    mResponseExpected.stop();
    
    if ( (mLastSentMsg != null) && !mLastSentMsg.IsBroadcastMsg() ) {
      byte[] uid = new byte[6];
      uid = mLastSentMsg.GetDestinationUid();
      
      // A timeout on mAckTimer's QUEUED_MESSAGE request also ends that wait.
      if ( mAckTimerQdMsgSent && AreUidsEqual(uid, mAckTimerUid) ) {
        mAckTimerQdMsgSent = false;
      }     
      
      // see if this device is still on the network
      RdmDevice dev = RdmConfigDisplay.mDeviceTracker.FindDeviceByUid(uid);
      if ( (dev != null) && S400_Tools.IsRdmActive(dev.GetUniverse()) ) {
        mMsgRetries++;
      }
      else {
        // this is not a broadcast message, and device is no longer on the network
        mTXBox.Pop();
        mMsgRetries = 0;
        InvalidateParameterAndDevice();
        // With mMsgRetries reset, the give-up block below is skipped and the queue moves on here.
        if ( MoreToSend() ) {
          FindAndSendNext(0);
        }
      }
      
      // Reached on the sixth timeout for a tracked device, when the request is abandoned.
      if ( mMsgRetries > kMaxMsgRetries ) {    
        // failed
        if ( mLastSentMsg.GetParamID() == kPIDDiscoveryUnmute ) {
          // device's no longer on network, remove from list
          MarkDeviceForRemoval();
        }
        else if ( (mLastSentMsg.GetParamID() != kPIDStatusMsgs)
                  || (mLastSentMsg.GetParamDataByte() != 0) ) {
          
          // Any other PID gets a logged failure and a STATUS_MESSAGES probe with data 0; if that
          // probe also goes unanswered, InvalidateParameterAndDevice removes the device.
          System.out.println( String.format("RDM: Response not received for PID 0x%04X from 0x%02X%02X%02X%02X%02X%02X", 
            mLastSentMsg.GetParamID(), uid[0], uid[1], uid[2], uid[3], uid[4], uid[5]) );
          GetParameter( dev, kPIDStatusMsgs, (byte)0x00 );
        }
        
        // Interrupted description walks are staged again from the same number so they resume
        // later.
        if ( mLastSentMsg.GetParamID() == kPIDSelfTestDescription ) {
          QueueGetCmd( RdmConfigDisplay.mDeviceTracker.FindDeviceByUid( mLastSentMsg.GetDestinationUid() ), 
              kPIDSelfTestDescription, mLastSentMsg.GetParamDataByte() );
        }
        else if ( mLastSentMsg.GetParamID() == kPIDDmxPersonalityDescription ) {
          QueueGetCmd( RdmConfigDisplay.mDeviceTracker.FindDeviceByUid( mLastSentMsg.GetDestinationUid() ), 
              kPIDDmxPersonalityDescription, mLastSentMsg.GetParamDataByte() );
        }
        else if ( mLastSentMsg.GetParamID() == kPIDSlotDescription ) {
          QueueGetCmd( RdmConfigDisplay.mDeviceTracker.FindDeviceByUid( mLastSentMsg.GetDestinationUid() ), 
              kPIDSlotDescription, (byte)2, mLastSentMsg.GetParamDataBytes(2) );
        }
        // Abandoning pops the head so that run() does not resend it.
        mTXBox.Pop();
        mMsgRetries = 0;
        InvalidateParameterAndDevice();
        if ( MoreToSend() ) {
          FindAndSendNext(0);
        }
      }
    }
    else {
      // no response required from broadcast, set this to allow sending next message
      mMsgRetries = 0;
      if ( MoreToSend() ) {
        FindAndSendNext(0);
      }
    }

    // Posted last, after the head has been popped or kept, so run() wakes only once the next step
    // is settled.
    MailboxItem   expItem = new MailboxItem(true);
    this.PostResponse(expItem);
  }
  
  
  /**
   * Static so that callers without the instance can start polling; it acts on the timer created by
   * the most recently constructed instance.
   */
  public static void StartQueuedMsgTimer() {
    if ( !mQdRoundRobinTimer.isRunning() ) {
      mQdRoundRobinTimer.start();
    }
  }
  
  public static void StopQueuedMsgTimer() {
    if ( mQdRoundRobinTimer.isRunning() ) {
      mQdRoundRobinTimer.stop();
    }
  }
  
  /**
   * Dispatches the four timers by event source; every branch runs on the Swing event thread.
   */
  public void actionPerformed(ActionEvent iEvent) {
    if (iEvent.getSource() == mResponseExpected) {
      ProcessResponseTimeout();
    }
    else if (iEvent.getSource() == mIncrDiscTimer) {
      // While RDM is active, each firing sends an incremental round, and Discovery re-arms the
      // timer.
      if (mRdmActivated) {
        mIncrDiscActive = true;
        Discovery(false);
      }
      else {
        // device discovery no longer needed
        mIncrDiscTimer.stop();
        mIncrDiscActive = false;
      }
    }
    else if ( iEvent.getSource() == mAckTimer ) {
      // Stopped at once, so each ACK_TIMER reply yields one firing. The first firing asks the
      // delayed device for QUEUED_MESSAGE directly; a firing that finds that request still
      // unanswered resumes the staged queue instead.
      mAckTimer.stop();
      if ( mAckTimerQdMsgSent ) {
        CheckUIDAndSend();
        mAckTimerQdMsgSent = false;
      }
      else {
        mAckTimerQdMsgSent = true;
        this.GetParameter( RdmConfigDisplay.mDeviceTracker.FindDeviceByUid( mAckTimerUid ), kPIDQueuedMsg, (byte)2);
      }
    }
    else if ( iEvent.getSource() == mQdRoundRobinTimer ) {
      QueueNextRoundRobinRequest();
      // Re-armed after each attempt, so round-robin requests are staged at least
      // kQueuedMsgQueryPeriod apart.
      mQdRoundRobinTimer.restart();
    }
  }
  
}
