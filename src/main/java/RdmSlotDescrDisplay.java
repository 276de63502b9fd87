/*
 * Shows, read-only, the DMX slot descriptions of one RDM device above a panel that identifies that
 * device. Unhide stores the device in the static selection, fills the identity labels, shows the
 * frame and then calls UpdateSlotList, which passes the shared list model to the device to fill.
 * SlotListRenderer draws each entry. The list, its model, the address label and the selection are
 * static so other code can refresh them without an instance, which requires the constructor to
 * have built them first.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

public class RdmSlotDescrDisplay 
extends JFrame
{
   private static final int kWindowWidth = 350;
   
   /**
    * Shared with the device through UpdateSlotList; its elements must be RdmSlotDescription
    * objects because the renderer casts them.
    */
   private static DefaultListModel mSlotListModel;
   private static JList mSlotList;
   private JScrollPane mSlotListPane;
   private JPanel mSlotPanel;
   private JPanel mDeviceIdPanel;
   private JSplitPane mMainPanel;
   public static RdmDevice mSelectedDevice;
   private JLabel mDeviceUnivLabel;
   private static JLabel mDeviceDmxAddrLabel;
   private JLabel mDeviceModelDescrLabel;
   private JLabel mDeviceSWVersionLabel;

   
   public RdmSlotDescrDisplay()
   {
      super(" RDM DMX Slot Descriptions ");
      CreateMainPanel();
      getContentPane().add(mMainPanel);
      setResizable(true);
      pack();   
      setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
      mSelectedDevice = null;
   }
   
   final int kSlotPanelWidth = 350;
   final int kSlotPanelHeight = 310;

   private void CreateMainPanel()
   {
      CreateSlotPanel();
      CreateDeviceIdPanel();
      
      // Slot list on top and device identity below; the divider starts 350 pixels down, and when
      // the user drags it each side keeps a minimum size, 350x310 for the list and 350x100 for the
      // identity panel.
      mMainPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT, mSlotPanel, mDeviceIdPanel);
      mMainPanel.setDividerLocation(350);
      mMainPanel.setDividerSize(5);

      Dimension minimumSize = new Dimension(kSlotPanelWidth, kSlotPanelHeight);
      mSlotPanel.setMinimumSize(minimumSize);
      final int kDeviceInfoPanelHeight = 100;
      minimumSize = new Dimension(kSlotPanelWidth, kDeviceInfoPanelHeight);
      mDeviceIdPanel.setMinimumSize(minimumSize);
                     
      mMainPanel.setPreferredSize(new Dimension(kSlotPanelWidth, 425));
    }


   private void CreateSlotPanel()
   {
      mSlotListModel = new DefaultListModel();
      mSlotList = new JList(mSlotListModel);
      // Fixed 18-pixel rows with 12 visible ask for a viewport about 216 pixels high.
      mSlotList.setFixedCellWidth(125);
      mSlotList.setFixedCellHeight(18);
      mSlotList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      mSlotList.setSelectedIndex(0);
      mSlotList.setVisibleRowCount(12);
      mSlotList.setCellRenderer(new SlotListRenderer());
      // Disabled so the list only displays entries and the user cannot select a slot.
      mSlotList.setEnabled(false);
      
      mSlotListPane = new JScrollPane(mSlotList);
      
      mSlotPanel = new JPanel();
      mSlotPanel.setLayout(new BoxLayout(mSlotPanel, BoxLayout.Y_AXIS));
      mSlotPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("DMX Slot Descriptions"),BorderFactory.createEmptyBorder(0,5,5,5)), mSlotPanel.getBorder()));
      Dimension lSize = new Dimension(kSlotPanelWidth, kSlotPanelHeight);
      mSlotPanel.setPreferredSize(lSize);
      mSlotPanel.add(mSlotListPane);      
   }
  
   
   private void CreateDeviceIdPanel()
   {
      JPanel northGroup = new JPanel();
      northGroup.setLayout(new GridLayout());
      mDeviceUnivLabel =  new JLabel("none selected");
      northGroup.add(mDeviceUnivLabel);
      mDeviceDmxAddrLabel = new JLabel("none selected");
      northGroup.add(mDeviceDmxAddrLabel);

      JPanel southGroup = new JPanel();
      southGroup.setLayout(new GridLayout());
      mDeviceModelDescrLabel = new JLabel("none selected");
      southGroup.add(mDeviceModelDescrLabel);
      mDeviceSWVersionLabel = new JLabel("none selected");
      southGroup.add(mDeviceSWVersionLabel);

      mDeviceIdPanel = new JPanel();
      mDeviceIdPanel.setLayout(new GridLayout(2,1));
      mDeviceIdPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("This Device"),BorderFactory.createEmptyBorder(0,5,5,5)), mDeviceIdPanel.getBorder()));
      mDeviceIdPanel.setPreferredSize( new Dimension(kWindowWidth, 62) );
      mDeviceIdPanel.add(northGroup);
      mDeviceIdPanel.add(southGroup);    
   }
      

   public static void UpdateDmxAddress()
   {
      // Only the address label changes here; the slot list is refreshed separately through
      // UpdateSlotList.
      if (mSelectedDevice != null)
      {
         mDeviceDmxAddrLabel.setText(String.format("DMX Addr:   %d", mSelectedDevice.GetDmxAddress()));
      }
      //else no selected device
   }
   

   public void Hide()
   {
      // Clearing the selection makes later UpdateDmxAddress and UpdateSlotList calls do nothing
      // while the frame is hidden.
      mSelectedDevice = null;
      setVisible(false);
   }

   
   public void Unhide(RdmDevice iDevice)
   {
      if (iDevice != null)
      {
         mSelectedDevice = iDevice;
         if (RdmConfigDisplay.IsUnivAlpha())
         {
            mDeviceUnivLabel.setText(String.format("Universe: %s", RdmConfigDisplay.GetAlphaUniverse(mSelectedDevice.GetUniverse())));
         }
         else
         {
            // A numeric universe keeps only its low 8 bits, so 300 would read 44.
            mDeviceUnivLabel.setText(String.format("Universe: %d", mSelectedDevice.GetUniverse() & 0xFF));
         }
         mDeviceDmxAddrLabel.setText(String.format("DMX Addr:   %d", mSelectedDevice.GetDmxAddress()));
         mDeviceModelDescrLabel.setText(String.format("Model: %s", mSelectedDevice.GetDeviceModelDescr()));
         mDeviceSWVersionLabel.setText(String.format("SW Version: %s", mSelectedDevice.GetSWVersionLabel()));
         setVisible(true);
         // Filled after setVisible; the JList repaints as the model changes.
         UpdateSlotList();
      }
   }
   

   public static void UpdateSlotList()
   {
      if (mSelectedDevice != null)
      {
         mSelectedDevice.DisplaySlotDescrList(mSlotListModel);
      }
      //else no selected device
   }
   
   
   /**
    * Draws each slot as one row: a 35-pixel number column and a 200-pixel description column, with
    * 5- and 10-pixel gaps.
    */
   class SlotListRenderer 
   extends JPanel 
   implements ListCellRenderer
   {
      private JLabel mSlotNum;
      private JLabel mDescription;
      
      public SlotListRenderer()
      {
        setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
      }
         
      @Override
       public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
           // Casts without checking, so any other element type in the model throws
           // ClassCastException.
           RdmSlotDescription thisSlot = (RdmSlotDescription)value;
           mSlotNum = new JLabel(String.format("%d",thisSlot.GetSlotNumber()));
           mDescription = new JLabel(thisSlot.GetDescription()); 
            setBackground(Color.WHITE);
            // The same panel is reused for every row, so old labels are removed before new ones
            // are added; selection and focus are ignored and every row is white.
            removeAll();  
            setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
            mSlotNum.setPreferredSize(new Dimension(35,mSlotNum.getPreferredSize().height));
            mDescription.setPreferredSize(new Dimension(200,mDescription.getPreferredSize().height));
            add(Box.createHorizontalStrut(5));
            add(mSlotNum);
            add(Box.createHorizontalStrut(10));
            add(mDescription);
            add(Box.createHorizontalGlue());        
            return this;         
        }
    }
}
