/*
 * Holds one DMX slot description, a 16-bit slot number and its text, read from an RDM message and
 * ordered by slot number and then by text, so a TreeSet keeps slots in ascending order.
 */
import java.io.Serializable;
import java.util.Objects;

public class RdmSlotDescription
implements Serializable, Comparable<RdmSlotDescription>
{

  private static final long serialVersionUID = -1537490952475630704L;
  
  public static final int kMaxDescrSize = 34;  // slot descriptions have 2-octet Slot number prepended
  public static final byte kNumBytesSlotNumber = 2;
  public static final byte kDescriptionIdx = 2;  // index to Description byte in mMsgBuffer

   private short mSlotNumber;
   private String mDescription;
   
   public RdmSlotDescription()
   {
      mSlotNumber = 0;
      mDescription = new String();
   }
   
      
   public RdmSlotDescription(ArtnetRdmMessage iMsg)
   {
      Fill(iMsg);
   }
   

   public void Fill(ArtnetRdmMessage iMsg)
   {  // extract desired data from msg packet and save in this class
      byte[] slotNum = new byte[RdmSlotDescription.kMaxDescrSize];
      slotNum = iMsg.GetParamDataBytes(kMaxDescrSize);
      // Big-endian slot number from the first two parameter bytes: 0x01, 0x02 gives 258, and
      // values from 0x8000 up become negative once cast to short.
      mSlotNumber = (short)(((slotNum[0] & 0xFF)<<8) + (slotNum[1] & 0xFF));
      mDescription = iMsg.GetSlotDescription();
   }
   

   public short GetSlotNumber()
   {  
      return mSlotNumber;
   }
   
   
   public String GetDescription()
   {
      return mDescription;
   }

   
   public boolean AreDescriptionsEqual(RdmSlotDescription iDescr)
   {
      boolean equal = false;
      // Objects.equals treats two null descriptions as equal instead of throwing.
      if ((iDescr.GetSlotNumber() == GetSlotNumber()) && Objects.equals(iDescr.GetDescription(), this.GetDescription()))
      {
         equal = true;
      }
      return(equal);
   }   


   @Override
   public int compareTo(RdmSlotDescription iDescr)
   {
      // Equal slot numbers fall back to the text, compared from the other side with the signs
      // flipped so the result is plain ascending order: "Dimmer" comes before "Pan" on the same
      // slot.
      if (iDescr.GetSlotNumber() == GetSlotNumber())
      {
         if (iDescr.GetDescription().compareTo(GetDescription()) < 0)
            return(1);
         else if (iDescr.GetDescription().compareTo(GetDescription()) > 0)
            return(-1);
         else 
            return(0);
      }
      else
      {
         if (iDescr.GetSlotNumber() > GetSlotNumber())
            return(-1);
         else
            return(1);
      }
   }   
}
