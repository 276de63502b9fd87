/**
 * Builds a fixed 24-byte Art-Net RDM TOD control message: after the shared header, bytes 14 to 21
 * are zeroed, byte 22 holds kAtcFlush and byte 23 holds the port address.
 */
public class ArtnetRdmTodControl extends ArtnetMessage
{
  static final long serialVersionUID = 45065;

  private static final int kSpareIdx = 14;
  private static final int kSpareEndIdx = 21;
  private static final int kCommandIdx = 22;
  private static final int kAddressIdx = 23;
  private static final int kMsgSize = 24;
  private static final int kRdmTodCtrlOpCodeSwap = 0x8200;

  // RDM_TOD_CONTROL
  private static final int kAtcFlush = 1;
  

  public ArtnetRdmTodControl()
  {
    super(kRdmTodCtrlOpCodeSwap, kMsgSize);
  }

  public void Fill(int iUniverse)
  {
    int i;
    SetArtnetHeader(kRdmTodCtrlOpCodeSwap);

    for ( i=kSpareIdx;i<=kSpareEndIdx;i++) { mMsgBuffer[i] = 0; } // spare
    mMsgBuffer[kCommandIdx] = kAtcFlush;
    // Only the low 8 bits of iUniverse are sent.
    mMsgBuffer[kAddressIdx] = (byte)(iUniverse & 0xff); // port address
  }
};
