/*
 * Collects one device's slot descriptions without repeating a slot number, keeps them sorted by
 * RdmSlotDescription.compareTo, and copies them into a Swing list model for display.
 */
import java.util.TreeSet;

import javax.swing.DefaultListModel;

public class RdmSlotTracker
{
   private TreeSet<RdmSlotDescription> mSlotList;
   RdmSlotDescription mSelectedSlot;


   public RdmSlotTracker ()
   {
      mSlotList = new TreeSet<RdmSlotDescription>(); 
      mSelectedSlot = null;
   }

   
   public void ResetTracker()
   {
      mSlotList.clear();
      System.out.println("remove slots");
      mSelectedSlot = null;
   }

   
   public void AddSlot(ArtnetRdmMessage iMsg)
   {
      RdmSlotDescription thisSlot = new RdmSlotDescription(iMsg);
      // Duplicates are judged by slot number alone, so a later message for a slot already held is
      // dropped even if its text differs; the scan is linear in the slot count.
      if (!SlotAlreadyExists(thisSlot))
      {
         mSlotList.add(thisSlot);
         System.out.println("add slot " + thisSlot.GetSlotNumber());
      }
   }


   public int GetSlotCount()
   {
      return(mSlotList.size());
   }


   private boolean SlotAlreadyExists(RdmSlotDescription iSlot)
   {
      boolean existingSlot = false;
      for (RdmSlotDescription thisSlot : mSlotList)
      {
         if (thisSlot.GetSlotNumber() == iSlot.GetSlotNumber())
         {
            existingSlot = true;
            break;
         }
      }
      return(existingSlot);
   }
   

   public void DisplayList(DefaultListModel iListModel)
   {
      // Clearing first makes the model mirror the tracker exactly, in ascending slot order.
      iListModel.clear();
      for (RdmSlotDescription thisSlot : mSlotList)
      {
         iListModel.addElement(thisSlot);
      }
   }
 }
