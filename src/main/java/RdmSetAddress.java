/*
 * Lets the user type a new DMX start address for one RDM device, sends it, and then shows whether
 * the device accepted it. Unhide loads a device into the static selection and fills the identity
 * labels. The SET button or Enter calls ProcessNewDmxAddress, which records the requested value,
 * raises mAddressChangeSent and hands the request to the RDM thread. The reply comes back through
 * the static UpdateDmxAddress or DmxAddressSetFail, which either compare the device's address with
 * that recorded value or show a NAK reason. On success a one-shot timer fires actionPerformed,
 * which hides the frame; the static methods use labels built by the constructor, so one instance
 * must exist before they are called.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class RdmSetAddress 
extends JFrame
implements ActionListener, KeyListener
{
   private static final int kWindowWidth = 300;
   
   private JPanel mSetAddressPanel;
   private JPanel mDeviceIdPanel;
   private JPanel mMainPanel;
   /**
    * Static so the reply handlers can reach it without an instance; it is null whenever the frame
    * is hidden, which makes UpdateDmxAddress do nothing.
    */
   public static RdmDevice mSelectedDevice;   // device whose address being set
   private JLabel mDeviceUnivLabel;
   private static JLabel mDeviceDmxAddrLabel;
   private JLabel mDeviceModelDescrLabel;
   private JLabel mDeviceSWVersionLabel;
   private JButton mSetAddressButton;
   private static JTextField mAddressDataEntry;
   static JLabel mAddressChangeStatus;

   static boolean mAddressChangeSent = false;      // true when message sent; cleared when response received
   /**
    * Compared with the device's reported address when the reply arrives; it only means something
    * while mAddressChangeSent is true.
    */
   static Integer mUserAddress = 0;  // the address entered by the user and sent to the device
   /**
    * One-shot timer whose only job is to hide the frame from the event thread after a successful
    * change.
    */
   static Timer mAddressEvent;
   
   
   class DecDocument 
   extends PlainDocument 
   {  // only accept decimal values in text field

      private static final long serialVersionUID = 5129274077526891843L;

   @Override
   public void insertString(int offs, String str, AttributeSet a) 
   throws BadLocationException 
   {

      // Copies only digit characters into result, with j counting the ones kept, so "1a2" inserts
      // "12" at offs and logs one message for the 'a'; typed keys and pasted text both pass
      // through here.
      char[] source = str.toCharArray();
      char[] result = new char[source.length];
      int j = 0;

      for (int i = 0; i < result.length; i++) 
      {
        if (Character.isDigit(source[i]))
        {
          result[j++] = source[i];
        } 
        else 
        {
          System.out.println("RDM Send: Invalid text entry, decimal only");
        }
      }
      super.insertString(offs, new String(result, 0, j), a);
    }
 }

   

   public RdmSetAddress()
   {
      super(" Set DMX Address ");
      // This frame is the timer's listener, so its firing reaches actionPerformed with the timer
      // as source, and setRepeats(false) makes each start() hide the frame once.
      mAddressEvent = new Timer(1, this);
      mAddressEvent.setRepeats(false);
      CreateMainPanel();
      getContentPane().add(mMainPanel);
      pack();   
      setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);      
      // Starts with no device, so static updates do nothing until Unhide is called.
      mSelectedDevice = null;
   }
   

   final int kSlotPanelWidth = 300;
   
   final int kSetAddrPanelHeight = 95;


   private void CreateMainPanel()
   {
      CreateSetAddressPanel();
      CreateDeviceIdPanel();  
      mMainPanel = new JPanel();
      // Stacks the address entry panel above the device identity panel with a 4-pixel gap between
      // them.
      mMainPanel.setLayout(new BoxLayout(mMainPanel, BoxLayout.Y_AXIS));
      mMainPanel.add(mSetAddressPanel);
     mMainPanel.add(Box.createVerticalStrut(4));
      mMainPanel.add(mDeviceIdPanel);
      }

   
   private void CreateSetAddressPanel()
   {
      // Status line for failure text; a successful change blanks it again.
      mAddressChangeStatus = new JLabel("");
      mAddressChangeStatus.setPreferredSize(new Dimension(20,20));
      mAddressChangeStatus.setForeground(Color.RED);
      
      mAddressDataEntry = new JTextField(10);
      // Enter in the field fires an action event whose source is the field, which actionPerformed
      // matches to nothing; Enter is handled through keyPressed instead, so each request is
      // processed once.
      mAddressDataEntry.addActionListener(this);
      mAddressDataEntry.addKeyListener(this);
      mAddressDataEntry.setMaximumSize(new Dimension(40,20));
      // With the filtering document installed, getText only ever holds digits, so parseInt can
      // fail only when the number is too large for an int.
      mAddressDataEntry.setDocument(new DecDocument());
      mAddressDataEntry.setToolTipText("Enter new DMX address for the selected device");
      
      mSetAddressButton = new JButton("SET");
      mSetAddressButton.addActionListener(this);
      mSetAddressButton.setToolTipText("Set the DMX address for this device");
      
      JPanel textEntryPanel = new JPanel();
      textEntryPanel.setLayout(new BoxLayout(textEntryPanel, BoxLayout.X_AXIS));
      textEntryPanel.add(Box.createHorizontalStrut(20));
      textEntryPanel.add(Box.createHorizontalGlue());
      textEntryPanel.add(mAddressDataEntry);
      textEntryPanel.add(Box.createHorizontalStrut(5));
      textEntryPanel.add(mSetAddressButton);
      textEntryPanel.add(Box.createHorizontalGlue());
      textEntryPanel.add(Box.createHorizontalStrut(20));
      
      mSetAddressPanel = new JPanel();
      mSetAddressPanel.setLayout(new BoxLayout(mSetAddressPanel, BoxLayout.Y_AXIS));
      // Titled border around 5-pixel padding on the left, bottom and right, wrapped around
      // whatever border the panel already had.
      mSetAddressPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Set DMX Address"),BorderFactory.createEmptyBorder(0,5,5,5)), mSetAddressPanel.getBorder()));
      mSetAddressPanel.setPreferredSize( new Dimension(kWindowWidth, kSetAddrPanelHeight) );
      mSetAddressPanel.add(textEntryPanel);
      mSetAddressPanel.add(Box.createVerticalStrut(5));
      mSetAddressPanel.add(textEntryPanel);
      mSetAddressPanel.add(Box.createVerticalStrut(5));
      mSetAddressPanel.add(mAddressChangeStatus);   
      mSetAddressPanel.add(Box.createVerticalGlue());      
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
      // Two rows: universe and DMX address on top, model and software version below.
      mDeviceIdPanel.setLayout(new GridLayout(2,1));
      mDeviceIdPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("This Device"),BorderFactory.createEmptyBorder(0,5,5,5)), mDeviceIdPanel.getBorder()));
      mDeviceIdPanel.setPreferredSize( new Dimension(kWindowWidth, 62) );
      mDeviceIdPanel.add(northGroup);
      mDeviceIdPanel.add(southGroup);    
   }


   public static void UpdateDmxAddress()
   {
      if (mSelectedDevice != null)
      {
         // Only a reply to this frame's own request is checked; other address updates just refresh
         // the label.
         if (mAddressChangeSent)
         {
            mAddressChangeSent = false;
            // On a match the status is blanked and the timer started, so the frame hides itself
            // shortly after through actionPerformed.
            if (mSelectedDevice.GetDmxAddress() ==  mUserAddress)
            {  // address change successful
               mAddressChangeStatus.setText("");
               mAddressEvent.start();
            }
            else
            {  // sanity check, shouldn't happen
               // Reason 11 falls into the "above 10" branch, so the status reads "FAIL".
               DmxAddressSetFail((short)11);  // non-zero nack
            }
         }
         // Refreshed in both outcomes, so the label shows what the device reports rather than what
         // was requested.
         mDeviceDmxAddrLabel.setText(String.format("DMX Addr:   %d", mSelectedDevice.GetDmxAddress()));
      }
      //else no selected device
   }

   public static boolean DmxAddressSetFail(short iReason)
   {  // device NAKed set address(s)
      // returns true if RDM parameter status was set
      boolean statusSet = false;
      // Reasons 0, 1, 5 and 8 share a generic "ERROR" and are logged; each other reason from 2 to
      // 10 has its own text; anything above 10 reads "FAIL"; a negative reason leaves the previous
      // status text in place.
      if ((iReason == 0) || (iReason == 1) || (iReason == 5) || (iReason == 8))
      {
         System.out.println("DMX address change failed, nack reason: "+iReason);
         mAddressChangeStatus.setText("ERROR");
      }
      else if (iReason == 2)   mAddressChangeStatus.setText("HW fault");
      else if (iReason == 3)   mAddressChangeStatus.setText("Proxy reject");
      else if (iReason == 4)   mAddressChangeStatus.setText("Write protected");
      else if (iReason == 6)   mAddressChangeStatus.setText("Address out of range");
      else if ((iReason == 7) || (iReason == 10)) 
                               mAddressChangeStatus.setText("Buffer full");
      else if (iReason == 9)   mAddressChangeStatus.setText("Sub device out of range");
      else if (iReason > 10)   mAddressChangeStatus.setText("FAIL");
      
      // The reason is stored on the device under the DMX start address parameter only while a
      // device is selected, and the return value tells the caller whether that happened.
      if (mSelectedDevice != null)
      {
         statusSet = true;
         mSelectedDevice.SetParamRetrievalStatus(iReason,RDMMsgThread.kPIDDmxStartAddress);
      }
      // Selecting the field text lets the user type a corrected address straight over the rejected
      // one.
      mAddressDataEntry.selectAll();
      return(statusSet);
   }
   
   
   public void Hide()
   {
      // Clearing the selection first means replies that arrive later find no device and leave the
      // hidden frame alone.
      mSelectedDevice = null;      
      setVisible(false);
   }

   
   public void Unhide(RdmDevice iDevice)
   {
      if (iDevice != null)
      {
         // Clears any status left over from the previous device.
         mAddressChangeStatus.setText("");
         mSelectedDevice = iDevice;
         // The universe is shown either as the name from RdmConfigDisplay or as a number kept to
         // its low 8 bits, so 300 would read 44.
         if (RdmConfigDisplay.IsUnivAlpha())
         {
            mDeviceUnivLabel.setText(String.format("Universe: %s", RdmConfigDisplay.GetAlphaUniverse(mSelectedDevice.GetUniverse())));
         }
         else
         {
            mDeviceUnivLabel.setText(String.format("Universe: %d", mSelectedDevice.GetUniverse() & 0xFF));
         }
         mDeviceDmxAddrLabel.setText(String.format("DMX Addr:   %d", mSelectedDevice.GetDmxAddress()));
         mDeviceModelDescrLabel.setText(String.format("Model: %s", mSelectedDevice.GetDeviceModelDescr()));
         mDeviceSWVersionLabel.setText(String.format("SW Version: %s", mSelectedDevice.GetSWVersionLabel()));
         setVisible(true);
         // Selects the whole entry so the first keystroke replaces the old text.
         mAddressDataEntry.selectAll();
      }
   }
   
   
   /**
    * An empty field does nothing. An address equal to the device's current one just closes the
    * frame without sending anything; one outside 1 to 512 shows "Address out of range".
    */
   void ProcessNewDmxAddress()
   {  // user clicked SET button or hit <CR>
      if (mSelectedDevice != null)
      {
         // Each attempt starts with a blank status.
         mAddressChangeStatus.setText("");
         String addrText = mAddressDataEntry.getText();
         if (!addrText.isEmpty())
         {
            Integer enteredAddr;
            try
            {
               enteredAddr = Integer.parseInt(addrText);
            }
            catch (NumberFormatException e)
            {  // more digits than an int holds
               enteredAddr = 0;
            }
            if ((enteredAddr < 1) || (enteredAddr > 512))
            {  // two bytes would carry only the low 16 bits: 66000 would set 464
               mAddressChangeStatus.setText("Address out of range");
            }
            else if (enteredAddr != mSelectedDevice.GetDmxAddress())
            {  // send address change to device
               // The flag and mUserAddress are set before the send, so a reply that arrives at
               // once is already matched against this request.
               mAddressChangeSent = true;
               mUserAddress = enteredAddr;
               S400_Tools.myRDMThread.SetParameter(mSelectedDevice, RDMMsgThread.kPIDDmxStartAddress, (byte)2, mUserAddress);
            }
            else if (enteredAddr == mSelectedDevice.GetDmxAddress())
            {
               Hide();
            }
         }
         //else user didn't enter anything
      }
   }
   
   
   @Override
   public void actionPerformed(ActionEvent e) 
   { // handles button push events
      // Only the button and the timer are handled; action events from the text field match neither
      // source and are dropped.
      if (e.getSource() == mSetAddressButton)
      {
         ProcessNewDmxAddress();
      }
      else if (e.getSource() == mAddressEvent)
      {
         Hide();
      }
   }


   @Override
   public void keyPressed(KeyEvent e) 
   {  // handles <return> key
      // Enter in the address field takes the same path as the SET button.
      if (e.getKeyCode() == KeyEvent.VK_ENTER)
      {
         ProcessNewDmxAddress();
      }
   }

   @Override
   public void keyReleased(KeyEvent e){}


   @Override
   public void keyTyped(KeyEvent e) {}
}
