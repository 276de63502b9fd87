import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * This class only contains the UI elements for showing what PIDs and messages can be sent to
 * multiple devices.  The actual PIDs that appear in the list are determined by a separate class 
 * instance.  This class instance also tells the RDMMsgThread class to send the messages that
 * are chosen on this display.
 */
public class RdmMultiDeviceDisplay extends JFrame implements
		ActionListener,
		ListSelectionListener,
		WindowListener,
		FocusListener
{
//	********************************************************************************
//	*** Define class constants
//	********************************************************************************
	private static final int kWindowWidth = 310;
	
	public static final int kMaxNumMultiDevices = 1024;
	
//	********************************************************************************
//	*** Define class variables
//	********************************************************************************
	
	private static DefaultListModel mPIDListModel;
	private static JList mPIDList;
	private JScrollPane mPIDListPane;

	private JPanel mDeviceMsgsPanel;
	private JPanel mMainPanel;
	
	private RdmDetailsDisplay mRdmDetailsDisplay;
	
	public static RdmParameter mSelectedParameter;
	
	private TextFieldFocus mSETDataEntry;
    /**
     * Static so the static ShowResult can write to it; a later instance replaces the label
     * ShowResult writes to, and the same goes for the other static fields.
     */
    private static JLabel mMsgResult;
	private int mSETData;

	private JButton mDetailsButton;
	private JButton mSendButton;
	
	private static RdmPIDIntersectionTracker mPIDIntersectionTracker;
	private RdmDeviceCategoryTracker mCatTracker;
	
	private JLabel mNumSelectedDevsLabel;
	
//	********************************************************************************
//	*** Define internal classes
//	********************************************************************************

    // To allow only decimal numbers to be entered in the SETDataEntry fields
    class DecDocument extends PlainDocument {
   		private static final long serialVersionUID = 5129274077526891843L;

   		/**
   		 * Keeps only digit characters and drops the rest, so a paste of "12a3" inserts "123". If
   		 * nothing valid remains, an empty string is inserted. No minus sign can be entered, so the
   		 * field never holds a negative number.
   		 */
   		public void insertString(int offs, String text, AttributeSet attributes) throws BadLocationException {
            char[] source = text.toCharArray();  
            char[] result = new char[source.length];  
            int j = 0;  
            for (int i = 0; i < result.length; i++) {  
               if (Character.isDigit(source[i])) { 
                  result[j++] = source[i];  
               }
               else {
                  System.out.println("RDM Send: Invalid text entry, decimal only");  
               }  
            }  
            // Only the first j entries of result were filled; the rest of the array is unused.
            super.insertString(offs, new String(result, 0, j), attributes);
         } 
    }
    
//	********************************************************************************
//	*** Define constructor
//	********************************************************************************
	public RdmMultiDeviceDisplay()
    {
        super(" Multi-Device Control ");
        super.setResizable(false);
        
		// Create mDeviceMsgsPanel
        CreateDeviceMsgsPanel();
        
        // Add the panels to mMainPanel
        mMainPanel = new JPanel();
        CreateMainPanel();
        
		getContentPane().add(mMainPanel);
		
		setResizable(true);
		pack();
					
	    // The frame is hidden, not disposed, so the list and entry field survive; windowClosing
	    // also hides the details window through Hide.
	    setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
	    addWindowListener(this);
	    
	    mRdmDetailsDisplay = new RdmDetailsDisplay();
	    		    
	    mSelectedParameter = null;
	    mSETData = 0;
	    
	    // Create and initialize the intersection and category trackers
	    mPIDIntersectionTracker = new RdmPIDIntersectionTracker();
	    mCatTracker = new RdmDeviceCategoryTracker();
	}
	
//	********************************************************************************
//	*** Define other methods
//	********************************************************************************
	private void CreateMainPanel()
	{
		mMainPanel.setLayout(new BoxLayout(mMainPanel, BoxLayout.Y_AXIS));
		mMainPanel.add(mDeviceMsgsPanel);
	}
	
	/**
	 * Lay out the Device Msgs panel.
	 */
	private final int kWindowHeight = 320;
	private void CreateDeviceMsgsPanel()
	{
		JLabel nameLabel = new JLabel("Available Messages");
		nameLabel.setPreferredSize(new Dimension(165, 20));
		mNumSelectedDevsLabel = new JLabel("");
		mNumSelectedDevsLabel.setToolTipText("Number of RDM devices presently selected in list");
		mNumSelectedDevsLabel.setForeground(Color.GRAY);
		
		JPanel listHeaderPanel = new JPanel();
		listHeaderPanel.setLayout(new BoxLayout(listHeaderPanel, BoxLayout.X_AXIS));
		listHeaderPanel.add(nameLabel);
		listHeaderPanel.add(Box.createHorizontalGlue());
		listHeaderPanel.add(mNumSelectedDevsLabel);
		
		mPIDListModel = new DefaultListModel();
    	mPIDList = new JList(mPIDListModel);
    	mPIDList.setFixedCellWidth(125);
    	mPIDList.setFixedCellHeight(18);
    	mPIDList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    	// The model is still empty here, so nothing is selected. The listener is attached
    	// afterwards, so no selection event fires during construction.
    	mPIDList.setSelectedIndex(0);
        mPIDList.addListSelectionListener(this);
        mPIDList.setVisibleRowCount(12);
		mPIDList.setCellRenderer(new PIDListRenderer());
        
		mPIDListPane = new JScrollPane(mPIDList);
		// kWindowHeight is a final instance field with an initializer, so it already holds 320
		// when the constructor calls this method.
		mPIDListPane.setPreferredSize(new Dimension(kWindowWidth, kWindowHeight));
		
		mSETDataEntry = new TextFieldFocus(10);
		mSETDataEntry.addActionListener(this);
		mSETDataEntry.addFocusListener(this);
		mSETDataEntry.setMaximumSize(new Dimension(150,20));
		// Replacing the document is what puts the digit filter in front of every insert into this
		// field.
		mSETDataEntry.setDocument(new DecDocument());
		mSETDataEntry.setToolTipText("Enter data for message to be sent");
				
		mSendButton = new JButton("Send");
		mSendButton.addActionListener(this);
		mSendButton.setToolTipText("Send the chosen PID to all selected RDM devices");
		// Stays disabled until valueChanged sees a non-null selection, so Send always has an
		// mSelectedParameter.
		mSendButton.setEnabled(false);
		
		JPanel topSendPanel = new JPanel();
		topSendPanel.setLayout(new BoxLayout(topSendPanel, BoxLayout.X_AXIS));
		topSendPanel.add(new JLabel("Msg Data:"));
		topSendPanel.add(Box.createHorizontalStrut(5));
		topSendPanel.add(mSETDataEntry);
		topSendPanel.add(Box.createHorizontalGlue());
		topSendPanel.add(mSendButton);
		
		mMsgResult = new JLabel("");
		mMsgResult.setToolTipText("Result of sent message");
		mMsgResult.setPreferredSize(new Dimension(200,20));
		
		// Load icon for RdmDetailsDisplay button
		Icon questionMark = LoadIcon("rsc/Question.png");

		// Constructor with argument making icon a button
		mDetailsButton = new JButton(questionMark);
		mDetailsButton.setContentAreaFilled(false);
		mDetailsButton.setBorderPainted(false);
		mDetailsButton.addActionListener(this);
		mDetailsButton.setPreferredSize(new Dimension(30,30));
		mDetailsButton.setToolTipText("Advanced information about the selected RDM message");
		mDetailsButton.setEnabled(false);
		
		JPanel bottomSendPanel = new JPanel();
		bottomSendPanel.setLayout(new BoxLayout(bottomSendPanel, BoxLayout.X_AXIS));
		bottomSendPanel.add(Box.createHorizontalStrut(5));
		bottomSendPanel.add(mMsgResult);
		bottomSendPanel.add(Box.createHorizontalGlue());
		bottomSendPanel.add(mDetailsButton);
		
		JPanel setPanel = new JPanel();
		setPanel.setLayout(new BoxLayout(setPanel, BoxLayout.Y_AXIS));
        setPanel.setBorder(BorderFactory.createCompoundBorder(
        					BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Send to selected devices"), 
        							BorderFactory.createEmptyBorder(0, 5, 5, 5)), setPanel.getBorder()
        					));
        setPanel.add(topSendPanel);
        setPanel.add(Box.createVerticalStrut(4));
        setPanel.add(bottomSendPanel);
			
		JPanel msgListPanel = new JPanel();
		msgListPanel.setLayout(new BoxLayout(msgListPanel, BoxLayout.Y_AXIS));
		msgListPanel.add(listHeaderPanel);
		msgListPanel.add(mPIDListPane);
		msgListPanel.add(setPanel);
	
		mDeviceMsgsPanel = new JPanel();
		mDeviceMsgsPanel.setLayout(new BoxLayout(mDeviceMsgsPanel, BoxLayout.X_AXIS));
		mDeviceMsgsPanel.add(msgListPanel);
	}
	
	/**
	 * This method returns an ImageIcon, loaded from the class resources if found there,
	 * otherwise from the plain file path.
	 */
	private ImageIcon LoadIcon(String iFile)
	{
		// The path is resolved relative to this class's package unless it starts with "/".
		URL imgURL = this.getClass().getResource(iFile);
		if (imgURL != null) {
			return new ImageIcon(imgURL);
		} else {
			// Falls back to a path relative to the working directory. A missing file gives an icon
			// with no image rather than an exception.
			return new ImageIcon(iFile);   // Try it as an un-packaged file anyway
		}
	}
	
	public void RefreshButtonStates()
	{
		
	}
	
	/**
	 * This method makes the RDM Multi-Device Display go away.  This also results
	 * in the DetailsDisplay being hidden (or going away) as well.
	 */
	public void Hide()
	{
		// Hides the details window first so it never stays open on its own.
		mRdmDetailsDisplay.setVisible(false);
		setVisible(false);
	}
	
	/**
	 * This method makes the RDM Multi-Device Display visible.
	 */
	public void Unhide(RdmDeviceCategoryTracker iTracker, int iNumSelectedDevs)
	{
		// The text and mSETData are reset together, so Send sends the 0 the field shows.
		mSETDataEntry.setText("0");
		mSETData = 0;
		// The intersection must be rebuilt before UpdateList copies it into the list model.
		CreateCommonPIDList(iTracker);
		RefreshButtonStates();
		mNumSelectedDevsLabel.setText(String.format("%d devices selected", iNumSelectedDevs));
		setVisible(true);
		// Clearing the model drops any selection; if one existed, valueChanged then disables both
		// buttons.
		UpdateList();
	}
	
	public void CreateCommonPIDList(RdmDeviceCategoryTracker iTracker)
	{
		// Keeps the caller's tracker object itself, so later changes the caller makes to it are
		// seen here.
		mCatTracker = iTracker;
		mPIDIntersectionTracker.CreatePIDIntersection(mCatTracker);
	}	
	
	public void UpdateList()
	{
		mPIDIntersectionTracker.DisplayList(mPIDListModel);
	}
	
	public void valueChanged(ListSelectionEvent e)
	{
		// Ignores the intermediate events while a selection is being dragged and handles only the
		// final one.
		if (!e.getValueIsAdjusting())
		{
			if (e.getSource() == mPIDList)
			{
				// Clear results and update the model when a new selection is made
				mMsgResult.setText("");
				RdmParameter select = (RdmParameter) mPIDList.getSelectedValue();
				if (select != null)
				{
					mSelectedParameter = select;
					mDetailsButton.setEnabled(true);
					mSendButton.setEnabled(true);
				}
				else
				{
					// mSelectedParameter is left as it was, so ShowResult and the details button
					// still refer to the last chosen entry.
					mDetailsButton.setEnabled(false);
					mSendButton.setEnabled(false);
				}
			}
		}
	}

	
	/**
	 * iResults must hold at least iResultsCount entries. A value of 2 counts as a failure and
	 * anything else as a success. For example, {0, 2, 0} with count 3 shows "2 out of 3 messages
	 * succeeded". With count 0, ackCount equals the count, so "All messages succeeded" is shown.
	 */
	public static void ShowResult(int iPID, byte[] iResults, int iResultsCount)
	{
		if (mSelectedParameter != null)
		{
			// See if the PID that comes back matches the recently selected parameter
			if (mSelectedParameter.GetPID() == iPID)
			{
				// Sketchy error checking, every result other than 2 is counted as a success
				int ackCount = 0;
				for (int i=0;i<iResultsCount;i++)
				{
					if (iResults[i] != RDMMsgThread.kResponseTypeNackReason)
					{
						ackCount++;
					}
				}
				if (ackCount < iResultsCount)
				{
					mMsgResult.setText(String.format("%d out of %d messages succeeded", ackCount, iResultsCount));
				}
				else
				{
					mMsgResult.setText("All messages succeeded");
				}
			}
			else
			{
				// Received this PID, but it did not match selected PID
				System.out.println(String.format("Multi-dev send problem, expected 0x%04X rxd 0x%04X", mSelectedParameter.GetPID(), iPID)); 
			}
		}
	}

	/**
	 * Override ActionListener call for when Buttons are pressed.  This sends the message
	 * that is presently highlighted in the 'available messages' list.
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Enter in the data field also arrives here but matches neither branch, so data is only
		// taken when the field loses focus.
		if (e.getSource() == mSendButton)
		{
			mMsgResult.setText("");
			// With no device rows selected, pressing Send hides this window instead of sending.
			if (RdmConfigDisplay.mRdmDeviceTable.getSelectedRowCount() > 0)
			{
				List<RdmDevice> selDevices;  
				selDevices = Arrays.asList(RdmConfigDisplay.GetSelectedDevices());
				
				// A PDL size of 0 selects the form without data; otherwise the last value
				// committed from the entry field is sent, if it was a number.
				if (mSelectedParameter.GetPDLSize() == 0)
				{
					// Send requests with no data to all selected devices
					S400_Tools.myRDMThread.SendSetCmdForSelectedDevices(selDevices, mSelectedParameter.GetPID());
				}
				else if (mSETData < 0)
				{
					mMsgResult.setText("Enter a number");
				}
				else
				{
					// Send requests with data to all selected devices
					S400_Tools.myRDMThread.SendSetCmdForSelectedDevices(selDevices, mSelectedParameter.GetPID(), mSelectedParameter.GetPDLSize(), mSETData);
				}
			}
			else
			{
				Hide();
			}
		}
		else if (e.getSource() == mDetailsButton)
		{
			// May pass the last chosen parameter even if the list currently has no selection.
			mRdmDetailsDisplay.Unhide(mSelectedParameter);
		}
	}
	
	/* Converting String to decimal format (data entered by user) through Integer object
	*/
	private int EnterSETData(String iText)
	{
		try
		{
			// Only digits can reach here. An empty field, or a value above 2147483647 such as
			// "99999999999", throws and yields -1, which Send refuses.
			Integer javaInputData = new Integer(iText);
			return(javaInputData.intValue());
		}
		catch(NumberFormatException e)
		{
			System.out.println("Enter SET format exception");
			return(-1);
		}
	}
	
	/**
	 * Used to format the lines in the Multi-Device Messages list box.  A parameter whose
	 * description starts with "--" is drawn as the header line of the manufacturer-specific
	 * messages.
	 */
	final int kRDMMsgDisplayPIDWidth = 180;
	/**
	 * A single renderer instance paints every row, so each call must reset the background and the
	 * child label.
	 */
	class PIDListRenderer extends JPanel implements ListCellRenderer
	{
		private JLabel mShortDescr;
		
		public PIDListRenderer()
		{
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		}
		
		public Component getListCellRendererComponent(JList list, Object value,
				                                      int index, 
				                                      boolean isSelected, 
				                                      boolean cellHasFocus)
		{		
			RdmParameter parameter = (RdmParameter)value;
			mShortDescr = new JLabel(parameter.GetDescription());
			
			// Reset first, because the previous row drawn may have been a selected one.
			setBackground(Color.WHITE);
			
			// Highlight and go bold on the selected message, unless it is the header line
			if (isSelected && !mShortDescr.getText().startsWith("--"))
			{
				setBackground(Color.CYAN);
				mShortDescr.setFont(new Font("SansSerif", Font.BOLD, 13));
				mShortDescr.setOpaque(true);
				mShortDescr.setBackground(Color.CYAN);
			}
			else
			{
				mShortDescr.setFont(new Font("SansSerif", Font.PLAIN, 12));
				
				// Create the header line for the manufacturer-specific messages
				if (mShortDescr.getText().startsWith("--"))
				{
					mShortDescr.setText("------------ Manufacturer-Specific ------------");
				}
			}
			// Removes the label from the previously painted row before adding the new one.
			removeAll();
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			add(mShortDescr);
			add(Box.createHorizontalGlue());
					
			return this;
		}
	}
	
	/**
	 * Override FocusListener methods
	 */
	public void focusGained(FocusEvent e) {}
	public void focusLost(FocusEvent e)
	{
		if (e.getSource() == mSETDataEntry)
		{
			// This is the only place mSETData is updated from the entry field.
			mSETData = EnterSETData(mSETDataEntry.getText());
		}
	}
	
	/**
	 * Override WindowListener methods.  Closing the window also hides the DetailsDisplay.
	 */
	public void windowActivated(WindowEvent e) {
	}
	public void windowClosed(WindowEvent e) {
	}
	public void windowClosing(WindowEvent e) {
		Hide();
	}
	public void windowDeactivated(WindowEvent e) {
	}
	public void windowDeiconified(WindowEvent e) {
	}
	public void windowIconified(WindowEvent e) {
	}
	public void windowOpened(WindowEvent e) {
	}

}
