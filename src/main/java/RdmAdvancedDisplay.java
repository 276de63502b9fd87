import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class RdmAdvancedDisplay extends JFrame implements ActionListener, WindowListener, FocusListener
{
	/**
	 * RDMAdvancedDisplay - an instance of this class is used to send
	 * custom GET and SET messages to a selected RDM device, show the
	 * response, and broadcast SET commands to a universe.
	 */

	private static final long serialVersionUID = -8008303198422917995L;

	/** Class constants */
	private static byte kBytesTypeGet = 1;
	private static byte kBytesTypeSet = 2;

	/** Instance variables */
	private JPanel mMainPanel;
	private JPanel mCustomMsgPanel;
	private JPanel mBroadcastPanel;
	private static RdmDetailsDisplay mRdmDetailsDisplay;
	public static RdmDevice mSelectedDevice;
	private static RdmParameter mChosenParameter;
	// Custom message panel
	private TextFieldFocus mMsgPIDTextEntry;
	private static int mEnteredPIDData;
	private JButton mPIDDetailsButton;
	private static JButton mGetButton;
	private static JButton mSetButton;
	private static TextFieldFocus mGetBytesTextEntry;
	private static TextFieldFocus mSetBytesTextEntry;
	private static TextFieldFocus mGetTextEntry;
	private static TextFieldFocus mSetTextEntry;
	private static TextFieldFocus mGetHexTextEntry;
	private static TextFieldFocus mSetHexTextEntry;
	private static JTextArea mResponseText;
	private boolean mGETDataEntered;
	private boolean mSETDataEntered;
	private int mGETSendData;
	private int mSETSendData;
	private int mNumGETBytes;
	private static int mNumSETBytes;
	// Broadcast panel
	private TextFieldFocus mUniverseTextEntry;
	private JLabel mUnivAlphaLabel;
	private JRadioButton[] mBroadcastTypeButton;
	private JPanel mManufIDEntryPanel;
	private TextFieldFocus mManufTextEntry;
	private TextFieldFocus mBroadcastPIDTextEntry;
	private TextFieldFocus mNumBytesTextEntry;
	private TextFieldFocus mDataTextEntry;
	private TextFieldFocus mDataHexTextEntry;
	private JButton mSendButton;
	private int mUniverse;
	private boolean mUniverseEntered;
	private int mDefaultActiveUniv;
	private boolean mManufacturerEntered;
	private int mManufacturerData;
	private boolean mBroadcastPIDEntered;
	private int mBroadcastPIDData;
	private boolean mBroadcastDataEntered;
	private int mBroadcastSendData;
	private static int mBroadcastNumBytes;

	class HexDocument extends PlainDocument
	{
		/**
		 * Text field document object for use with 
		 * hex entry fields. Allow only digits 0-9
		 * and uppercase A-F to be entered in text field.
		 */

		private static final long serialVersionUID = -4282415369588161176L;

		/**
		 * Lower-case input is accepted and stored upper-case, and other characters are dropped
		 * from the inserted text, not rejected as a whole. For example, pasting "a1g" inserts
		 * "A1".
		 */
		public void insertString(int offs, String text, AttributeSet attributes) throws BadLocationException
	    {  
			char[] source = text.toUpperCase().toCharArray();
			char[] result = new char[source.length];

	    	int j = 0;
	        for (int i = 0; i < result.length; i++)
	        {
	        	if (Character.isDigit(source[i]) || (source[i] >= 'A' && source[i] <= 'F'))
	        		result[j++] = source[i];
	        	else
	        	{
	        		System.out.println("RDM Advanced: Invalid text entry, hex only");
	        	}
	        }
	        
	        super.insertString(offs, new String(result, 0, j), attributes);
	    }
	}

	class DecDocument extends PlainDocument
	{
		/**
		 * Text field document object for use with 
		 * decimal entry fields. Allow only digits 0-9
		 * to be entered in text field.
		 */

		private static final long serialVersionUID = 142020422202910164L;

		/**
		 * Only digits are kept, so a minus sign cannot be typed and entered decimal values are
		 * never negative.
		 */
		public void insertString(int offs, String text, AttributeSet attributes) throws BadLocationException
	    {  
			char[] source = text.toCharArray();
			char[] result = new char[source.length];

	    	int j = 0;
	        for (int i = 0; i < result.length; i++)
	        {
	        	if (Character.isDigit(source[i]))
	        		result[j++] = source[i];
	        	else
	        	{
	        		System.out.println("RDM Advanced: Invalid text entry, decimal only");
	        	}
	        }
	        
	        super.insertString(offs, new String(result, 0, j), attributes);
	    }
	}

	class AlphaDocument extends PlainDocument
	{
		/**
		 * Text field document object for use with 
		 * advanced control universe field when alphanumeric
		 * universe entry is enabled. Allow only uppercase A-Z
		 * to be entered in text field.
		 */

		private static final long serialVersionUID = 2594506526878094310L;

		/**
		 * Only letters are kept, upper-cased. For example, typing "a1" inserts "A".
		 */
		public void insertString(int offs, String text, AttributeSet attributes) throws BadLocationException
	    {  
			char[] source = text.toUpperCase().toCharArray();
			char[] result = new char[source.length];

	    	int j = 0;
	        for (int i = 0; i < result.length; i++)
	        {
	        	if ((source[i] >= 'A' && source[i] <= 'Z'))
	        		result[j++] = source[i];
	        	else
	        	{
	        		System.out.println("RDM Advanced: Invalid text entry, alpha only");
	        	}
	        }
	        
	        super.insertString(offs, new String(result, 0, j), attributes);
	    }
	}

	public RdmAdvancedDisplay()
	{
		/**
		 * RDMAdvancedDisplay constructor.
		 * 
		 * Set window title, create and define dimensions of
		 * the main panel and its component panels, and instantiate
		 * all instance variables.
		 */

		super(" Advanced RDM Send Options ");
		super.setResizable(false);

		// Both sub-panels must exist before CreateMainPanel adds them to the main panel.
		CreateCustomMsgPanel();
		CreateBroadcastPanel();

		mMainPanel = new JPanel();
		Dimension lSize = new Dimension(690, 200);
		mMainPanel.setPreferredSize(lSize);
		CreateMainPanel();
		getContentPane().add(mMainPanel);
		pack();

		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		addWindowListener(this);
		
		mRdmDetailsDisplay = new RdmDetailsDisplay();
		mSelectedDevice = null;
		mEnteredPIDData = 0;
		mSETDataEntered = false;
		mGETDataEntered = false;
		mGETSendData = 0;
		mSETSendData = 0;
		mSelectedDevice = null;
		// 256 is outside 0 to 255. It stays so until Unhide picks an active universe or one is
		// entered.
		mUniverse = 256;
		mDefaultActiveUniv = 0;
		mUniverseEntered = false;
		// Starts as the broadcast-to-all manufacturer value, matching the radio button selected by
		// default.
		mManufacturerData = 0xFFFF;
	}

	private void CreateMainPanel()
	{
		/**
		 * CreateMainPanel - creates the main panel of RDM
		 * Advanced Control display. The main panel consists
		 * of 2 panels:
		 * 
		 * mCustomMsgPanel - panel where custom messages may be
		 * 					 sent to the selected RDM device
		 * mBroadcastPanel - panel where custom broadcast messages 
		 * 					 may be sent to all devices or to the
		 * 					 devices of one manufacturer
		 */

		mMainPanel.setLayout(new BoxLayout(mMainPanel, BoxLayout.X_AXIS));
		mMainPanel.add(mCustomMsgPanel);
		mMainPanel.add(mBroadcastPanel);
	}

	private void CreateCustomMsgPanel()
	{
		/**
		 * CreateCustomMsgPanel - create panel of components used
		 * for PID entry and GET/SET commands.
		 */

		// PID entry components and panel

		JLabel pidField = new JLabel("PID:  0x");
		pidField.setToolTipText("Enter parameter ID to be sent to selected device");

		mMsgPIDTextEntry = new TextFieldFocus(4);
		mMsgPIDTextEntry.addActionListener(this);
		mMsgPIDTextEntry.addFocusListener(this);
		mMsgPIDTextEntry.setToolTipText("Enter parameter ID to be sent to selected device");
		mMsgPIDTextEntry.setMaximumSize(mMsgPIDTextEntry.getPreferredSize());
		mMsgPIDTextEntry.setDocument(new HexDocument());

		mPIDDetailsButton = new JButton("PID Details");
		mPIDDetailsButton.addActionListener(this);
		mPIDDetailsButton.setToolTipText("Show details for this parameter ID");

		JPanel pidPanel = new JPanel();
		pidPanel.setLayout(new BoxLayout(pidPanel,BoxLayout.X_AXIS));
		pidPanel.add(pidField);
		pidPanel.add(mMsgPIDTextEntry);
		pidPanel.add(Box.createHorizontalStrut(5));
		pidPanel.add(mPIDDetailsButton);

		// Headers for number of bytes and data entry components

		JLabel numBytesLabel = new JLabel("# Bytes");
		numBytesLabel.setToolTipText("Enter number of data bytes for msg");
		numBytesLabel.setHorizontalAlignment((int)Component.CENTER_ALIGNMENT);

		JLabel dataLabel = new JLabel("Data (dec)");
		dataLabel.setToolTipText("Enter message data in decimal format");

		JLabel dataHexLabel = new JLabel("Data (hex)");
		dataHexLabel.setToolTipText("Enter message data in hex format");

		JPanel textBoxLabelPanel = new JPanel();
		textBoxLabelPanel.setLayout(new GridLayout(0,4));
		textBoxLabelPanel.setAlignmentX(0.5f);
		textBoxLabelPanel.add(numBytesLabel);
		textBoxLabelPanel.add(dataLabel);
		textBoxLabelPanel.add(dataHexLabel);

		// Text box entry fields for GET and SET custom commands

		mGetButton = new JButton("Get");
		mGetButton.addActionListener(this);
		mGetButton.setToolTipText("Send GET command for this PID to selected device");
		mSetButton = new JButton("Set");
		mSetButton.addActionListener(this);
		mSetButton.setToolTipText("Send SET command for this PID to selected device");
		mGetBytesTextEntry = new TextFieldFocus(1);
		mGetBytesTextEntry.setToolTipText("Enter number of data bytes for GET msg");
		mGetBytesTextEntry.addActionListener(this);
		mGetBytesTextEntry.addFocusListener(this);
		mGetBytesTextEntry.setMaximumSize(mGetBytesTextEntry.getPreferredSize());
		mGetBytesTextEntry.setDocument(new DecDocument());
		mSetBytesTextEntry = new TextFieldFocus(1);
		mSetBytesTextEntry.setToolTipText("Enter number of data bytes for SET msg");
		mSetBytesTextEntry.addActionListener(this);
		mSetBytesTextEntry.addFocusListener(this);
		mSetBytesTextEntry.setMaximumSize(mSetBytesTextEntry.getPreferredSize());
		mSetBytesTextEntry.setDocument(new DecDocument());
		mGetTextEntry = new TextFieldFocus(10);
		mGetTextEntry.setToolTipText("Enter data in decimal format to be sent in GET msg");
		mGetTextEntry.addActionListener(this);
		mGetTextEntry.addFocusListener(this);
		mGetTextEntry.setMaximumSize(mGetTextEntry.getPreferredSize());
		mGetTextEntry.setDocument(new DecDocument());
		mSetTextEntry = new TextFieldFocus(10);
		mSetTextEntry.setToolTipText("Enter data in decimal format to be sent in SET msg");
		mSetTextEntry.addActionListener(this);
		mSetTextEntry.addFocusListener(this);
		mSetTextEntry.setMaximumSize(mSetTextEntry.getPreferredSize());
		mSetTextEntry.setDocument(new DecDocument());
		mGetHexTextEntry = new TextFieldFocus(8);
		mGetHexTextEntry.setToolTipText("Enter data in hex format to be sent in GET msg");
		mGetHexTextEntry.addActionListener(this);
		mGetHexTextEntry.addFocusListener(this);
		mGetHexTextEntry.setMaximumSize(mGetHexTextEntry.getPreferredSize());
		mGetHexTextEntry.setDocument(new HexDocument());
		mSetHexTextEntry = new TextFieldFocus(8);
		mSetHexTextEntry.setToolTipText("Enter data in hex format to be sent in SET msg");
		mSetHexTextEntry.addActionListener(this);
		mSetHexTextEntry.addFocusListener(this);
		mSetHexTextEntry.setMaximumSize(mSetHexTextEntry.getPreferredSize());
		mSetHexTextEntry.setDocument(new HexDocument());

		JPanel textEntryPanel = new JPanel();
		textEntryPanel.setLayout(new GridLayout(0,4));
		textEntryPanel.add(mGetBytesTextEntry);
		textEntryPanel.add(mGetTextEntry);
		textEntryPanel.add(mGetHexTextEntry);
		textEntryPanel.add(mGetButton);
		textEntryPanel.add(mSetBytesTextEntry);
		textEntryPanel.add(mSetTextEntry);
		textEntryPanel.add(mSetHexTextEntry);
		textEntryPanel.add(mSetButton);

		// Response box (text area for hex/string output of 
		// response data or descriptive strings)

		mResponseText = new JTextArea();
		Dimension lSize = new Dimension(200,100);
		mResponseText.setPreferredSize(lSize);
		mResponseText.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder("Response (hex)"), 
				BorderFactory.createEmptyBorder(0, 5, 0, 5)), mResponseText.getBorder()));
		mResponseText.setLineWrap(true);
		mResponseText.setWrapStyleWord(true);
		mResponseText.setText(" ");
		mResponseText.setEditable(false);

		// Custom message panel, with sub-panels inserted.

		mCustomMsgPanel = new JPanel();
		mCustomMsgPanel.setLayout(new BoxLayout(mCustomMsgPanel, BoxLayout.Y_AXIS));
		mCustomMsgPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(
						BorderFactory.createTitledBorder("Create Custom Message"), 
						BorderFactory.createEmptyBorder(0, 5, 5, 5)), mCustomMsgPanel.getBorder()));
		lSize = new Dimension(300,100);
		mCustomMsgPanel.setPreferredSize(lSize);
		mCustomMsgPanel.add(pidPanel);
		mCustomMsgPanel.add(Box.createVerticalStrut(5));
		mCustomMsgPanel.add(textBoxLabelPanel);
		mCustomMsgPanel.add(textEntryPanel);
		mCustomMsgPanel.add(Box.createVerticalStrut(5));
		mCustomMsgPanel.add(mResponseText);
	}

	private void CreateBroadcastPanel()
	{
		/**
		 * CreateBroadcastPanel - create panel of components used
		 * to specify existing universe, broadcast type, and to
		 * create the broadcast message and SET broadcast commands.
		 */

		// Universe entry components and panel

		JLabel universeLabel = new JLabel("Broadcast Universe #");
		universeLabel.setToolTipText("Enter universe for broadcast message");

		mUniverseTextEntry = new TextFieldFocus(3);
		mUniverseTextEntry.addActionListener(this);
		mUniverseTextEntry.addFocusListener(this);
		mUniverseTextEntry.setMaximumSize(mUniverseTextEntry.getPreferredSize());
		mUniverseTextEntry.setDocument(new DecDocument());
		mUniverseTextEntry.setToolTipText("Enter universe for broadcast message");
		mUnivAlphaLabel = new JLabel("(alpha)");
		mUnivAlphaLabel.setVisible(false);

		JPanel univEntryPanel = new JPanel();
		univEntryPanel.setLayout(new BoxLayout(univEntryPanel, BoxLayout.X_AXIS));
		univEntryPanel.add(universeLabel);
		univEntryPanel.add(mUniverseTextEntry);
		univEntryPanel.add(Box.createHorizontalStrut(5));
		univEntryPanel.add(mUnivAlphaLabel);

		// Radio buttons to select broadcast type (ALL DEVICES or SPECIFIC MANUFACTURER)
		// and an entry panel for specifying the desired manufacturer

		ButtonGroup broadcastGroup = new ButtonGroup();
		mBroadcastTypeButton = new JRadioButton[2];
		mBroadcastTypeButton[0] = new JRadioButton("Broadcast To All");
		mBroadcastTypeButton[0].addActionListener(this);
		mBroadcastTypeButton[0].setToolTipText("Select broadcast all message type");
		mBroadcastTypeButton[0].setSelected(true);
		broadcastGroup.add(mBroadcastTypeButton[0]);
		mBroadcastTypeButton[1] = new JRadioButton("Manufacturer Broadcast");
		mBroadcastTypeButton[1].addActionListener(this);
		mBroadcastTypeButton[1].setToolTipText("Select manufacturer broadcast message type");
		broadcastGroup.add(mBroadcastTypeButton[1]);

		JPanel radioButtonPanel = new JPanel();
		radioButtonPanel.setLayout(new BoxLayout(radioButtonPanel, BoxLayout.Y_AXIS));
		Dimension lSize = new Dimension(100,20);
		radioButtonPanel.setPreferredSize(lSize);
		radioButtonPanel.add(mBroadcastTypeButton[0]);
		radioButtonPanel.add(mBroadcastTypeButton[1]);

		JLabel manufField = new JLabel("Manufacturer ID:  0x");
		manufField.setToolTipText("Enter ESTA-assigned manufacturer ID for broadcasting");

		mManufTextEntry = new TextFieldFocus(4);
		mManufTextEntry.setToolTipText("Enter ESTA-assigned manufacturer ID for broadcasting");
		mManufTextEntry.addActionListener(this);
		mManufTextEntry.addFocusListener(this);
		mManufTextEntry.setMaximumSize(mManufTextEntry.getPreferredSize());
		mManufTextEntry.setDocument(new HexDocument());

		mManufIDEntryPanel = new JPanel();
		mManufIDEntryPanel.setLayout(new BoxLayout(mManufIDEntryPanel, BoxLayout.X_AXIS));
		lSize = new Dimension(100,25);
		mManufIDEntryPanel.setPreferredSize(lSize);
		mManufIDEntryPanel.add(manufField);
		mManufIDEntryPanel.add(mManufTextEntry);
		mManufIDEntryPanel.setVisible(false);

		// Broadcast type panel, with sub-panels placed at fixed positions.

		JPanel broadcastTypePanel = new JPanel();
		// With a null layout, the children are placed by setBounds below. The manufacturer panel
		// is offset 21 right and 35 down so it sits under the radio buttons, and it starts hidden.
		broadcastTypePanel.setLayout(null);
		lSize = new Dimension(100,85);
		broadcastTypePanel.setPreferredSize(lSize);
		Insets lInsets = broadcastTypePanel.getInsets();
		lSize = new Dimension(180,45);
		broadcastTypePanel.add(radioButtonPanel);
		int lXLoc = lInsets.left;
		int lYLoc = lInsets.top;
		int lWidth = lSize.width;
		int lHeight = lSize.height;
		radioButtonPanel.setBounds(lXLoc, lYLoc, lWidth, lHeight);
		lSize = new Dimension(180,46);
		broadcastTypePanel.add(mManufIDEntryPanel);
		lXLoc = lInsets.left + 21;
		lYLoc = lInsets.top + 35;
		lWidth = lSize.width;
		lHeight = lSize.height;
		mManufIDEntryPanel.setBounds(lXLoc, lYLoc, lWidth, lHeight);

		// Headers for PID, number of bytes and data entry components

		JLabel pidLabel = new JLabel("PID (hex)");
		pidLabel.setToolTipText("Enter parameter ID to broadcast");
		JLabel numBytesLabel = new JLabel("# Bytes");
		numBytesLabel.setToolTipText("Enter number of data bytes in broadcast msg");
		JLabel dataLabel = new JLabel("Data (dec)");
		dataLabel.setToolTipText("Enter data in decimal format to be sent in broadcast msg");
		JLabel dataHexLabel = new JLabel("Data (hex)");
		dataHexLabel.setToolTipText("Enter data in hex format to be sent in broadcast msg");

		JPanel textBoxLabelPanel = new JPanel();
		textBoxLabelPanel.setLayout(new GridLayout(0,5));
		lSize = new Dimension(450,25);
		textBoxLabelPanel.setPreferredSize(lSize);
		textBoxLabelPanel.add(pidLabel);
		textBoxLabelPanel.add(numBytesLabel);
		textBoxLabelPanel.add(dataLabel);
		textBoxLabelPanel.add(dataHexLabel);

		// Text box entry fields for RDM broadcast PID and SET data bytes

		mSendButton = new JButton("Send");
		mSendButton.addActionListener(this);
		mSendButton.setToolTipText("<html>Broadcast SET command for this PID; at minimum, universe and<br>broadcast type must be specified before a message can be sent</html>");

		mBroadcastPIDTextEntry = new TextFieldFocus(4);
		mBroadcastPIDTextEntry.setToolTipText("Enter parameter ID to broadcast");
		mBroadcastPIDTextEntry.addActionListener(this);
		mBroadcastPIDTextEntry.addFocusListener(this);
		mBroadcastPIDTextEntry.setMaximumSize(mBroadcastPIDTextEntry.getPreferredSize());
		mBroadcastPIDTextEntry.setDocument(new HexDocument());
		mNumBytesTextEntry = new TextFieldFocus(1);
		mNumBytesTextEntry.setToolTipText("Enter number of data bytes in broadcast msg");
		mNumBytesTextEntry.addActionListener(this);
		mNumBytesTextEntry.addFocusListener(this);
		mNumBytesTextEntry.setMaximumSize(mNumBytesTextEntry.getPreferredSize());
		mNumBytesTextEntry.setDocument(new DecDocument());
		mDataTextEntry = new TextFieldFocus(10);
		mDataTextEntry.setToolTipText("Enter data in decimal format to be sent in broadcast msg");
		mDataTextEntry.addActionListener(this);
		mDataTextEntry.addFocusListener(this);
		mDataTextEntry.setMaximumSize(mDataTextEntry.getPreferredSize());
		mDataTextEntry.setDocument(new DecDocument());
		mDataHexTextEntry = new TextFieldFocus(8);
		mDataHexTextEntry.setToolTipText("Enter data in hex format to be sent in broadcast msg");
		mDataHexTextEntry.addActionListener(this);
		mDataHexTextEntry.addFocusListener(this);
		mDataHexTextEntry.setMaximumSize(mDataHexTextEntry.getPreferredSize());
		mDataHexTextEntry.setDocument(new HexDocument());

		JPanel textEntryPanel = new JPanel();
		textEntryPanel.setLayout(new GridLayout(0,5));
		textEntryPanel.add(mBroadcastPIDTextEntry);
		textEntryPanel.add(mNumBytesTextEntry);
		textEntryPanel.add(mDataTextEntry);
		textEntryPanel.add(mDataHexTextEntry);
		textEntryPanel.add(mSendButton);

		// Put parent broadcast panel together, inserting 
		// sub-panels in proper order.

		mBroadcastPanel = new JPanel();
		mBroadcastPanel.setLayout(new BoxLayout(mBroadcastPanel, BoxLayout.Y_AXIS));
		lSize = new Dimension(370,20);
		mBroadcastPanel.setPreferredSize(lSize);
		mBroadcastPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(
						BorderFactory.createTitledBorder("Broadcast SET Command"), 
						BorderFactory.createEmptyBorder(0, 5, 5, 5)), mBroadcastPanel.getBorder()));
		mBroadcastPanel.add(Box.createVerticalStrut(5));
		mBroadcastPanel.add(univEntryPanel);
		mBroadcastPanel.add(Box.createVerticalStrut(8));
		mBroadcastPanel.add(broadcastTypePanel);
		mBroadcastPanel.add(Box.createVerticalStrut(3));
		mBroadcastPanel.add(textBoxLabelPanel);
		mBroadcastPanel.add(textEntryPanel);
	}

	/**
	 * Static, like the fields it reads, so it acts on the single shared state of whichever display
	 * instance set those fields.
	 */
	public static void FillParameterDetails(RdmParameter iParameter)
	{
		/**
		 * FillParameterDetails - store the passed parameter object as
		 * the chosen parameter if it matches the entered PID, and update
		 * the RDM details subwindow if it is visible.
		 * 
		 * @param iParameter - RDM parameter object
		 */

		if (mSelectedDevice != null) 
		{
			// A device must be selected for this to work.
			
			if (mEnteredPIDData == iParameter.GetPID())
			{
				mChosenParameter = iParameter;

				// The details window is only refreshed while it is shown. When hidden, it picks up
				// mChosenParameter the next time the PID Details button opens it.
				if (mRdmDetailsDisplay.isVisible()) 
				{
					mRdmDetailsDisplay.UpdateDetails(mChosenParameter);
				}
			}
		}
	}

	/**
	 * Clears the universe entry, so the next Unhide starts from a fresh default universe. The device
	 * stays: the focus-lost handler of a text field still runs after the window is hidden.
	 */
	public void Hide()
	{
		mRdmDetailsDisplay.setVisible(false);
		mUnivAlphaLabel.setVisible(false);
		mUniverseTextEntry.setText("");
		mUniverseEntered = false;
		setVisible(false);
	}

	public void Unhide(RdmDevice iDevice)
	{
		/**
		 * Unhide - shows the RDM Advanced Control window.
		 * 
		 * @param iDevice - RdmDevice object corresponding to the 
		 * 				    selected device.
		 */

		if (iDevice != null)
		{
		
			// Every GET/SET field is emptied and its flag and byte count cleared, so data entered
			// for a previous device is not sent to this one.
			mSelectedDevice = iDevice;

			// Reset default messages, colors, editability

			mResponseText.setText("");
			mSETDataEntered = false;
			mGETDataEntered = false;
			mGetButton.setEnabled(true);
			mGetBytesTextEntry.setEnabled(true);
			mGetTextEntry.setEnabled(true);
			mGetHexTextEntry.setEnabled(true);
			mSetButton.setEnabled(true);
			mSetBytesTextEntry.setEnabled(true);
			mSetTextEntry.setEnabled(true);
			mSetHexTextEntry.setEnabled(true);

			mGetBytesTextEntry.setText("");
			mSetBytesTextEntry.setText("");
			mGetTextEntry.setText("");
			mSetTextEntry.setText("");
			mGetHexTextEntry.setText("");
			mSetHexTextEntry.setText("");
			mNumGETBytes = 0;
			mNumSETBytes = 0;
			
			// Set default universe for broadcast (first RDM-active universe)
			
			mDefaultActiveUniv = 0;
			mUniverse = 0;
			boolean hasActiveUniverse = false;
			// Stops at the first RDM-active universe: setting u to 256 ends the loop. If none is
			// active, mUniverse stays 0 and the field is left empty.
			for (int u = 0; u < 256; u++)
			{
				if (S400_Tools.IsRdmActive(u))
				{
					mUniverse = u;
					mDefaultActiveUniv = u;
					u = 256;
					hasActiveUniverse = true;
				}
			}
			
			// Fill default universe textbox content
			
			if (RdmConfigDisplay.IsUnivAlpha())
			{
				mUnivAlphaLabel.setVisible(true);	
				// Swapping the document both empties the field and matches the input filter to the
				// current universe view. It must come before setText, or the new empty document
				// would discard the default text.
				mUniverseTextEntry.setDocument(new AlphaDocument());
				if (hasActiveUniverse)
				{
					mUniverseTextEntry.setText(RdmConfigDisplay.GetAlphaUniverse(mDefaultActiveUniv));
					mUniverseEntered = true;
				}
			}
			else
			{
				mUnivAlphaLabel.setVisible(false);	
				mUniverseTextEntry.setDocument(new DecDocument());
				if (hasActiveUniverse)
				{
					mUniverseTextEntry.setText(String.valueOf(mDefaultActiveUniv));
					mUniverseEntered = true;
				}
			}

			setVisible(true);
		}
	}

	/**
	 * Static, so it writes to the shared response area and reads the shared entered PID and chosen
	 * parameter.
	 */
	public static void ShowResponse(ArtnetRdmMessage iMsg)
	{
		/**
		 * ShowResponse - displays server response on Advanced RDM window.
		 * 
		 * @param iMsg - Message object containing message details received
		 * 				 from server in response to Advanced RDM command.
		 */
		// The RDM thread hands the reply to the event thread: setting the text from the RDM
		// thread can deadlock with a repaint. Each reply is a message of its own.
		if (!SwingUtilities.isEventDispatchThread())
		{
			SwingUtilities.invokeLater(() -> ShowResponse(iMsg));
			return;
		}

		if (mEnteredPIDData == iMsg.GetParamID())
		{
			if (iMsg.GetResponseType() == RDMMsgThread.kResponseTypeNackReason)
			{
				String nackReason = new String("Nack: ") ;
				nackReason = nackReason.concat(iMsg.GetNackReasonDescription());
				mResponseText.setText(nackReason);
			}
			else if (iMsg.GetResponseType() == RDMMsgThread.kResponseTypeAckTimer)
			{
				int time100ms = iMsg.GetParamDataShort();
				// The timer value is in units of 100 ms and is scaled by appending "00" to the
				// text. For example, 5 shows as "Ack timer: 500ms" and 12 as "Ack timer: 1200ms".
				mResponseText.setText(String.format("Ack timer: %d00ms",time100ms));
			}
			else if (mEnteredPIDData == RDMMsgThread.kPIDSelfTestDescription)
			{
				String descr = iMsg.GetSelfTestDescription();
				mResponseText.setText(String.format("Test #%d: %s", iMsg.GetParamDataByte(), descr));
			}
			else if ((mChosenParameter != null) && (mChosenParameter.GetDataType() == RDMMsgThread.kDSAscii))
			{
				mResponseText.setText(iMsg.GetLabelString());
			}
			else
			{
				int dataLength = iMsg.GetParamLength();
				
				String stringData = new String();
				// A zero or negative parameter length means the reply carried no data, so only
				// "Acknowledged" is shown.
				if (dataLength <= 0)
					mResponseText.setText("Acknowledged");

				else if (dataLength > 1)
				{
					byte[] data = new byte[dataLength];
					data = iMsg.GetParamDataBytes(dataLength);
					for (int i = 0; i < dataLength; i++)
					{		
						// Masking with 0xff keeps each byte at two hex digits. For example, bytes
						// 0x0A and 0xFF print as "0A FF ". Without the mask, a negative byte would
						// be formatted as FFFFFFFF.
						stringData = stringData.concat(String.format("%02X ", (data[i]&0xff)));
					}
					mResponseText.setText(stringData);
				}
				else
				{
					
					// Display hex representation of a single byte (dataLength == 1)
				
					Integer dataByte = (int)(iMsg.GetParamDataByte());
					// A single byte is shown without zero padding, so 5 shows as "5", not "05".
					mResponseText.setText(Integer.toHexString(dataByte).toUpperCase());
				}
			}
		}
	}

	private int EnterNumBytes(String iText)
	{
		/**
		 * EnterNumBytes - converts the entered text in the broadcast
		 * number of bytes data field, limits it to 255,
		 * and returns it to the calling method.
		 * 
		 * @param iText - String object containing entered text.
		 * 
		 * @return entered number of bytes, 255 if larger,
		 * 		   0 if the text is not a number.
		 */
		
		try
		{
			// Text that does not parse, including an empty field or one too large for an int,
			// gives 0 bytes. Values over 255 are clamped, and the broadcast field is rewritten to
			// "255".
			Integer inputData = new Integer(iText);
			if (inputData <= 255)
				return inputData;
			else
			{
				System.out.println("Maximum number of data bytes is 255");
				mNumBytesTextEntry.setText("255");
				return 255;
			}
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	private int EnterNumBytes(String iText, byte iBytesType)
	{
		/**
		 * EnterNumBytes - converts the entered text in the Get or Set
		 * number of bytes data field, limits it to 255,
		 * and returns it to the calling method.
		 * 
		 * @param iText - String object containing entered text.
		 * @param iBytesType - value for Get or Set data fields for 
		 * 					   custom message number of bytes field.
		 * @return entered number of bytes, 255 if larger,
		 * 		   0 if the text is not a number.
		 */
		
		try
		{
			Integer inputData = new Integer(iText);
			if (inputData <= 255)
				return inputData;
			else
			{
				System.out.println("Maximum number of data bytes is 255");
				// iBytesType picks which custom field is rewritten when the count is clamped to
				// 255. Any other value clamps without rewriting a field.
				if (iBytesType == kBytesTypeGet)
					mGetBytesTextEntry.setText("255");
				else if (iBytesType == kBytesTypeSet)
					mSetBytesTextEntry.setText("255");
				return 255;
			}
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	private int EnterGetData(String iText) 
	{
		/**
		 * EnterGetData -- converts the entered text in the Get decimal data
		 * field to a java Integer and sets the Get data entered flag.
		 * If an error, set the data entered flag off.
		 * 
		 * @param iText - String object containing entered text.
		 * Returns value of integer data that was input (wrong data returns 0).
		 */

		try
		{
			// On success the GET data flag is set. On failure, for example empty text or a value
			// past Integer.MAX_VALUE, the flag is cleared and 0 is returned, which callers copy
			// into the other data field as "0".
			Integer javaInputData = new Integer(iText); 
			mGETDataEntered = true;
			return javaInputData;
		}
		catch (NumberFormatException e)
		{
			mGETDataEntered = false;
			return 0;
		}
	}

	private int EnterSetData(String iText, boolean iBroadcast)
	{
		/**
		 * EnterSetData -- converts the entered text in the Set decimal data
		 * field to a java Integer and sets the Set data entered flag.
		 * It will also handle broadcast SET data entry; if an 
		 * error, set the data entered flag off.
		 * 
		 * @param iText - String object containing entered text.
		 * @return value of integer data that was input (wrong data returns 0).
		 */

		try
		{
			// iBroadcast picks which flag records the result: the broadcast data flag or the
			// custom SET data flag.
			Integer javaInputData = new Integer(iText);
			if (iBroadcast)
				mBroadcastDataEntered = true;
			else
				mSETDataEntered = true;
			return javaInputData;
		}
		catch (NumberFormatException e)
		{
			if (iBroadcast)
				mBroadcastDataEntered = false;
			else
				mSETDataEntered = false;
			return 0;
		}
	}

	private int EnterGetHexData(String iText)
	{
		/**
		 * EnterGetHexData -- converts the entered text in the hexadecimal
		 * Get data field to a java Integer and sets the data-entered flag.
		 * If an error, set the data entered flag off.
		 * 
		 * @param iText - String object containing entered text.
		 * Returns value of integer data that was input (wrong data returns 0).
		 */

		try
		{
			// Hex text above 7FFFFFFF does not fit an int and fails to parse, so "FFFFFFFF" gives
			// 0 with the flag cleared.
			int inputData = Integer.parseInt(iText, 16);
			mGETDataEntered = true;
			return inputData;
		}
		catch (NumberFormatException e)
		{
			mGETDataEntered = false;
			return 0;
		}
	}

	private int EnterSetHexData(String iText, boolean iBroadcast)
	{
		/**
		 * EnterSetHexData -- converts the entered text in the hexadecimal
		 * Set data field to a java Integer and sets the data-entered flag.
		 * It will also handle broadcast SET data entry; if an error,
		 * set the data entered flag off.
		 * 
		 * @param iText - String object containing entered text.
		 * @return value of integer data that was input (wrong data returns 0).
		 */

		try
		{
			int inputData = Integer.parseInt(iText, 16);
			if (iBroadcast)
				mBroadcastDataEntered = true;
			else
				mSETDataEntered = true;
			return inputData;
		}
		catch (NumberFormatException e)
		{
			if (iBroadcast)
				mBroadcastDataEntered = false;
			else
				mSETDataEntered = false;
			return 0;
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		/**
		 * actionPerformed required override of the ActionListener abstract
		 * method. This method receives events from the RDM Advanced Control
		 * screen components that are appropriate for this method and routes
		 * them to their corresponding processing methods.
		 * 
		 * @param e - component action object
		 */

		if (e.getSource() == mPIDDetailsButton)
		{
			mEnteredPIDData = EnterPIDData(mMsgPIDTextEntry.getText().toUpperCase(), false);
			if (mEnteredPIDData == 0xFFFF)
				mMsgPIDTextEntry.setText("FFFF");
			// mChosenParameter may still be null here if the PID was unknown and its details reply
			// has not arrived yet.
			mRdmDetailsDisplay.Unhide(mChosenParameter);
		}

		if (e.getSource() == mMsgPIDTextEntry)
		{
			mEnteredPIDData = EnterPIDData(mMsgPIDTextEntry.getText().toUpperCase(), false);
			if (mEnteredPIDData == 0xFFFF)
				mMsgPIDTextEntry.setText("FFFF");
		}

		if (e.getSource() == mGetBytesTextEntry)
		{
			mNumGETBytes = EnterNumBytes(mGetBytesTextEntry.getText(), kBytesTypeGet);
		}

		if (e.getSource() == mSetBytesTextEntry)
		{
			mNumSETBytes = EnterNumBytes(mSetBytesTextEntry.getText(), kBytesTypeSet);
		}

		if (e.getSource() == mGetTextEntry)
		{
			mGETSendData = EnterGetData(mGetTextEntry.getText());
			// Keeps the hex field in step with the decimal one. For example, 255 becomes "FF".
			mGetHexTextEntry.setText(Integer.toHexString(mGETSendData).toUpperCase());
		}

		if (e.getSource() == mSetTextEntry)
		{
			mSETSendData = EnterSetData(mSetTextEntry.getText(), false);
			mSetHexTextEntry.setText(Integer.toHexString(mSETSendData).toUpperCase());
		}

		if (e.getSource() == mGetHexTextEntry)
		{
			mGetHexTextEntry.setText(mGetHexTextEntry.getText().toUpperCase());
			mGETSendData = EnterGetHexData(mGetHexTextEntry.getText());
			// Keeps the decimal field in step with the hex one. For example, "FF" becomes "255".
			mGetTextEntry.setText(String.valueOf(mGETSendData));
		}

		if (e.getSource() == mSetHexTextEntry)
		{
			mSetHexTextEntry.setText(mSetHexTextEntry.getText().toUpperCase());
			mSETSendData = EnterSetHexData(mSetHexTextEntry.getText(), false);
			mSetTextEntry.setText(String.valueOf(mSETSendData));
		}

		if (e.getSource() == mGetButton)
		{
			S400_Tools.myRDMThread.SetShowResponse(RDMMsgThread.kShowCustomResponse);
			// Without valid entered data, a GET with no data is sent. With one byte, only the low
			// 8 bits of the value are sent. With more bytes, the byte count and the full int are
			// passed. Data without a byte count sends nothing and asks for the count.
			if (mGETDataEntered != true)
				S400_Tools.myRDMThread.GetParameter(mSelectedDevice, mEnteredPIDData);
			else if (mNumGETBytes == 1)
				S400_Tools.myRDMThread.GetParameter(mSelectedDevice, mEnteredPIDData, (byte)(mGETSendData&0xFF));
			else if (mNumGETBytes > 1)
				S400_Tools.myRDMThread.GetParameter(mSelectedDevice, mEnteredPIDData, (byte) mNumGETBytes, mGETSendData);
			else
				mResponseText.setText("Enter # Bytes for the data");
		}

		if (e.getSource() == mSetButton)
		{
			S400_Tools.myRDMThread.SetShowResponse(RDMMsgThread.kShowCustomResponse);
			// Same choice as for GET: no data, the low 8 bits for one byte, or the byte count plus
			// the int for more; data without a count asks for it.
			if (mSETDataEntered != true)
				S400_Tools.myRDMThread.SetParameter(mSelectedDevice, mEnteredPIDData);
			else if (mNumSETBytes == 1)
				S400_Tools.myRDMThread.SetParameter(mSelectedDevice, mEnteredPIDData, (byte) (mSETSendData&0xFF));
			else if (mNumSETBytes > 1)
				S400_Tools.myRDMThread.SetParameter(mSelectedDevice, mEnteredPIDData, (byte)mNumSETBytes, mSETSendData);
			else
				mResponseText.setText("Enter # Bytes for the data");
		}

		if (e.getSource() == mUniverseTextEntry)
		{
			mUniverse = EnterUniverseData(mUniverseTextEntry.getText());
		}

		if (e.getSource() == mBroadcastTypeButton[0])
		{
			mManufIDEntryPanel.setVisible(false);
			if (mUniverseEntered)
				mSendButton.setEnabled(true);
			// 0xFFFF is the manufacturer value used for "broadcast to all". A valid manufacturer
			// ID is kept within 0x0001 to 0x7FFF, so it never equals 0xFFFF.
			mManufacturerData = 0xFFFF;
		}

		if (e.getSource() == mBroadcastTypeButton[1])
		{
			mManufIDEntryPanel.setVisible(true);
			// Re-reads the manufacturer field, so an ID typed before switching type is used, and
			// Send is enabled only if both an ID and a universe are present.
			mManufacturerData = EnterManufData(mManufTextEntry.getText());
			if (mManufacturerEntered && mUniverseEntered)
				mSendButton.setEnabled(true);
			else
				mSendButton.setEnabled(false);
		}

		if (e.getSource() == mManufTextEntry)
		{
			mManufacturerData = EnterManufData(mManufTextEntry.getText());
		}

		if (e.getSource() == mBroadcastPIDTextEntry)
		{
			mBroadcastPIDData = EnterPIDData(mBroadcastPIDTextEntry.getText(), true);
		}

		if (e.getSource() == mNumBytesTextEntry) 
		{
			mBroadcastNumBytes = EnterNumBytes(mNumBytesTextEntry.getText());
			// A byte count below 1 drops any entered broadcast data and empties both data fields,
			// so Send queues the command without data.
			if (mBroadcastNumBytes < 1)
			{
				mBroadcastDataEntered = false;
				mDataHexTextEntry.setText("");
				mDataTextEntry.setText("");
			} 			
		}

		if (e.getSource() == mDataTextEntry)
		{
			mBroadcastSendData = EnterSetData(mDataTextEntry.getText(), true);
			mDataHexTextEntry.setText(Integer.toHexString(mBroadcastSendData).toUpperCase());
		}

		if (e.getSource() == mDataHexTextEntry)
		{
			mDataHexTextEntry.setText(mDataHexTextEntry.getText().toUpperCase());
			mBroadcastSendData = EnterSetHexData(mDataHexTextEntry.getText(), true);
			mDataTextEntry.setText(String.valueOf(mBroadcastSendData));
		}

		// Send does nothing until a broadcast PID has parsed. Universe and broadcast type only
		// control whether the button is enabled.
		if ((e.getSource() == mSendButton) && mBroadcastPIDEntered)
		{
			// A broadcast with no valid data, or with a byte count of 0, is queued without a data
			// payload.
			if (!mBroadcastDataEntered || (mBroadcastNumBytes == 0))
				S400_Tools.myRDMThread.QueueBroadcastCmd(mManufacturerData,(byte) mUniverse, mBroadcastPIDData);
			else
			{
				if (mBroadcastNumBytes == 1)
					S400_Tools.myRDMThread.QueueBroadcastCmd(mManufacturerData,(byte) mUniverse, mBroadcastPIDData, (byte) mBroadcastSendData);
				else if (mBroadcastNumBytes > 1)
					S400_Tools.myRDMThread.QueueBroadcastCmd(mManufacturerData,(byte) mUniverse, mBroadcastPIDData, mBroadcastSendData);
			}
			// Runs after whichever queue call above was made.
			S400_Tools.myRDMThread.CheckUIDAndSend();
		}
	}

	private int EnterPIDData(String iText, boolean iBroadcast)
	{
		/**
		 * EnterPIDData - accepts the entered text in PID hex 
		 * data field, limits it to 0xFFFF, and checks the RDM
		 * Configuration Console tables to see if the PID is already
		 * known for the selected device. If so, that parameter becomes
		 * the chosen parameter; if not, the chosen parameter is cleared
		 * and a GET of PID 81 for the entered PID is sent to the device.
		 * 
		 * @param iText - String object containing entered text.
		 * @return entered PID, 0xFFFF if larger, 0 if the text
		 * 		   is not a hex number.
		 */

		try
		{
			int inputData = Integer.parseInt(iText, 16);
			// Larger PIDs are clamped to 0xFFFF. The custom-panel callers then rewrite the field
			// to "FFFF"; the broadcast caller does not rewrite its field.
			if (inputData > 0xFFFF)
			{
				System.out.println("PID maximum value is 0xFFFF");
				inputData = 0xFFFF;
			}
			// A PID already known for the selected device becomes the chosen parameter at once.
			// Otherwise the chosen parameter is cleared and a two-byte GET of PID 81 carrying the
			// entered PID is sent, whose reply later arrives through FillParameterDetails.
			// mSelectedDevice is used here for both the custom and the broadcast PID field.
			if (RdmConfigDisplay.mDeviceCatTracker.PIDAlreadyExists(mSelectedDevice, inputData))
				mChosenParameter = RdmConfigDisplay.mDeviceCatTracker.GetParameter(mSelectedDevice.GetManufacturerId(), inputData);
			else 
			{
				mChosenParameter = null;
				S400_Tools.myRDMThread.GetParameter(mSelectedDevice, RDMMsgThread.kPIDParameterDescription, (byte) 2, inputData);
			}
			if (iBroadcast)
				mBroadcastPIDEntered = true;
			return inputData;
		}
		catch (NumberFormatException e)
		{
			// Text that does not parse, including an empty field, returns PID 0. Only the
			// broadcast path records this in a flag, which later blocks Send.
			if (iBroadcast)
				mBroadcastPIDEntered = false;
			return 0;
		}
	}

	private int EnterUniverseData(String iText)
	{
		/**
		 * EnterUniverseData - accepts the entered text in universe 
		 * decimal or alphanumeric data field, validates it is less 
		 * than 256 or IV (depending on selected universe view), 
		 * confirms that the universe selected has RDM enabled.
		 * 
		 * @param iText - String object containing entered text.
		 * @return integer universe value; returned even if not valid, 
		 * 			but appropriate error messages are output to user
		 * 			from this method.
		 */

		if (iText.length() > 0)
		{
			// The universe counts as entered, and Send may be enabled, as soon as the text is
			// non-empty, before the value below is checked.
			mUniverseEntered = true;
			// Send needs a universe plus either broadcast-to-all or an entered manufacturer ID.
			if (mBroadcastTypeButton[0].isSelected() || mManufacturerEntered)
				mSendButton.setEnabled(true);
			if (RdmConfigDisplay.IsUnivAlpha())
			{
				// Three or more letters would always go past 255, so they are clamped to "IV"
				// without being counted.
				if (iText.length() < 3)
				{
					// Letters count as base 26: A..Z, then AA..ZZ
					int universe = 0;
					// Letters count in base 26 with A as 0. A single letter gives 0 to 25, and two
					// letters give (first + 1) * 26 + second. So "AA" is 26, and "IV" is (8 + 1) *
					// 26 + 21 = 255, the highest universe. "ZZ" gives 701 and is clamped to IV.
					universe += iText.charAt(0) - 65;
					if (iText.length() > 1)
					{
						universe = (universe + 1) * 26;
						universe += iText.charAt(1) - 65;
					}
					// Past 255 the field is rewritten to "IV" and 255 is returned without checking
					// whether that universe is RDM-active.
					if (universe > 255)
					{
						mUniverseTextEntry.setText("IV");
						System.out.println("IV is highest valid universe value");
						return 255;
					}
					else if (!S400_Tools.IsRdmActive(universe))
					{
						mUniverseTextEntry.setText(RdmConfigDisplay.GetAlphaUniverse(mDefaultActiveUniv));
						System.out.println(String.format("Universe %s not currently selected for RDM", RdmConfigDisplay.GetAlphaUniverse(universe)));
						return mDefaultActiveUniv;
					}
					else return universe;
				}
				else 
				{
					mUniverseTextEntry.setText("IV");
					System.out.println("IV is highest valid universe value");
					return 255;
				}
			}
			else
			{
				try
				{
					Integer javaInputData = new Integer(iText);
					if (javaInputData > 255)
					{
						mUniverseTextEntry.setText(String.valueOf(255));
						System.out.println(String.format("Max universe value is 255"));
						javaInputData = Integer.valueOf(255);
					}
					else if (!S400_Tools.IsRdmActive(javaInputData))
					{
						mUniverseTextEntry.setText(String.valueOf(mDefaultActiveUniv));
						System.out.println(String.format("Universe %d not currently selected for RDM", javaInputData));
						javaInputData = Integer.valueOf(mDefaultActiveUniv);
					}
					return javaInputData;
				}
				catch (NumberFormatException e)
				{
					// With decimal view, text that does not parse, such as a number too large for
					// an int, returns universe 0.
					return 0;
				}
			}
		}
		else
		{
			// An empty universe field always disables Send, whatever the broadcast type.
			mSendButton.setEnabled(false);
			mUniverseEntered = false;
			return 0;
		}
	}

	private int EnterManufData(String iText)
	{
		/**
		 * EnterManufData - accepts the entered text in manufacturer
		 * ID hex data field and limits it to the range
		 * 0x0001 to 0x7FFF.
		 * 
		 * @param iText - String object containing entered text.
		 * @return integer manufacturer ID value; returned even if 
		 * 			not valid, but appropriate error messages are 
		 * 			output to user from this method.
		 */

		if (iText.length() > 0)
		{
			try
			{
				int inputData = Integer.parseInt(iText, 16);
				// Any parsed hex value counts as entered and enables Send, even when it is clamped
				// below. For example, "8000" becomes 0x7FFF, and "0" becomes 0x0001.
				mManufacturerEntered = true;
				mSendButton.setEnabled(true);
				if ((inputData > 0x7FFF) || (inputData < 0x0001))
				{
					if (inputData > 0x7FFF)
					{
						System.out.println("Manufacturer ID maximum value is 0x7FFF");
						mManufTextEntry.setText("7FFF");
						return 0x7FFF;
					}
					else
					{
						System.out.println("Manufacturer ID minimum value is 0x0001");
						mManufTextEntry.setText("0001");
						return 0x0001;	
					}
				}
				return inputData;
			}
			catch (NumberFormatException e)
			{
				// Unparsable text falls back to the broadcast-to-all value and disables Send.
				mManufacturerEntered = false;
				mManufacturerData = 0xFFFF;
				mSendButton.setEnabled(false);
				return 0;
			}
		}
		else
		{
			// An empty field clears the entered flag but leaves the Send button state as it was.
			mManufacturerEntered = false;
			return 0;
		}
	}

	class StatusListRenderer extends JPanel implements ListCellRenderer
	{
		private static final long serialVersionUID = 5892690986020359555L;
		
		private JLabel mSubDevice;
		private JLabel mMsgId;
		private JLabel mData1;
		private JLabel mData2;

		public StatusListRenderer() {
			setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
		}

		public Component getListCellRendererComponent(JList list,
				Object value, int index, boolean isSelected, boolean cellHasFocus) {
			RdmStatusPacket pkt = (RdmStatusPacket)value;
			
			// Feed the renderer
			
			mSubDevice = new JLabel(String.format("%d", pkt.GetSubDevice()));
			int msgID = pkt.GetMsgId();
			mMsgId = new JLabel(String.format("0x%04x", msgID));
			mData1 = new JLabel(String.format("%d", pkt.GetData(1)));
			mData2 = new JLabel(String.format("%d", pkt.GetData(2)));
			setBackground(Color.WHITE);
			if (isSelected) {
				setBackground(Color.CYAN);
				mSubDevice.setFont(new Font("SansSerif", Font.BOLD, 13));
				mSubDevice.setOpaque(true);
				mSubDevice.setBackground(Color.CYAN);
				mMsgId.setFont(new Font("SansSerif", Font.BOLD, 13));
				mMsgId.setOpaque(true);
				mMsgId.setBackground(Color.CYAN);
				mData1.setFont(new Font("SansSerif", Font.BOLD, 13));
				mData1.setOpaque(true);
				mData1.setBackground(Color.CYAN);
				mData2.setFont(new Font("SansSerif", Font.BOLD, 13));
				mData2.setOpaque(true);
				mData2.setBackground(Color.CYAN);
			} else {
				mSubDevice.setFont(new Font("SansSerif", Font.PLAIN, 12));
				mMsgId.setFont(new Font("SansSerif", Font.PLAIN, 12));
				mData1.setFont(new Font("SansSerif", Font.PLAIN, 12));
				mData2.setFont(new Font("SansSerif", Font.PLAIN, 12));
			}
			
			// Choose the text color by status type
			Color fore = new Color(0);
			byte severity = pkt.GetStatusType();
	        // Each status type gets its own text color. Any type not listed shows in yellow.
	        if (severity == RDMMsgThread.kStatusAdvisory) 
	        	fore = Color.MAGENTA;
	        else if (severity == RDMMsgThread.kStatusWarning) 
	        	fore = Color.ORANGE;
	        else if (severity == RDMMsgThread.kStatusError) 
	        	fore = Color.RED;
	        else if (severity == RDMMsgThread.kStatusAdvisoryCleared)
	        	fore = Color.BLACK;
	        else if (severity == RDMMsgThread.kStatusWarningCleared)
	        	fore = Color.BLUE;
	        else if (severity == RDMMsgThread.kStatusErrorCleared)
	        	fore = Color.GREEN;
	        else
	        	fore = Color.YELLOW;
			mSubDevice.setForeground(fore);
			mMsgId.setForeground(fore);
			mData1.setForeground(fore);
			mData2.setForeground(fore);
			
			// Insert the components
			
			this.removeAll();
			setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
			add(mSubDevice);
			add(Box.createHorizontalGlue());
			add(mMsgId);
			add(Box.createHorizontalGlue());
			add(mData1);
			add(Box.createHorizontalGlue());
			add(mData2);
			
			return this;
		}
	}
	
	class MessageListRenderer extends JPanel implements ListCellRenderer {
		private JLabel mShortDescr;
		private JLabel mPID;
		private JLabel mClass;

		public MessageListRenderer() {
			setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
		}

		public Component getListCellRendererComponent(
				JList list,
				Object value,
				int index,
				boolean isSelected,
				boolean cellHasFocus) {
			RdmParameter parameter = (RdmParameter)value;
			
			// Feed the renderer
			int msgID = parameter.GetPID();
			mShortDescr = new JLabel(parameter.GetDescription());
			mPID = new JLabel(String.format("0x%04x", msgID));
			mClass = new JLabel(parameter.GetClassDescription());
			setBackground(Color.WHITE);
			if (isSelected) {
				setBackground(Color.CYAN);
				mShortDescr.setFont(new Font("SansSerif", Font.BOLD, 13));
				mShortDescr.setOpaque(true);
				mShortDescr.setBackground(Color.CYAN);
				mPID.setFont(new Font("SansSerif", Font.BOLD, 13));
				mPID.setOpaque(true);
				mPID.setBackground(Color.CYAN);
				mClass.setFont(new Font("SansSerif", Font.BOLD, 13));
				mClass.setOpaque(true);
				mClass.setBackground(Color.CYAN);
			} else {
				mShortDescr.setFont(new Font("SansSerif", Font.PLAIN, 12));
				mPID.setFont(new Font("SansSerif", Font.PLAIN, 12));
				mClass.setFont(new Font("SansSerif", Font.PLAIN, 12));
			}

			// Insert the components
			
			this.removeAll();
			// A null layout with fixed x offsets 2, 163 and 225 keeps the three columns aligned in
			// every row, whatever the width of each text.
			setLayout(null);
			Insets lInsets = getInsets();
			add(mShortDescr);
			Dimension lSize = mShortDescr.getPreferredSize();
			int lXLoc = lInsets.left + 2;
			int lYLoc = lInsets.top;
			int lWidth = lSize.width;
			int lHeight = lSize.height;
			mShortDescr.setBounds(lXLoc, lYLoc, lWidth, lHeight);
			add(mPID);
			lSize = mPID.getPreferredSize();
			lXLoc = lInsets.left + 163;
			lYLoc = lInsets.top;
			lWidth = lSize.width;
			lHeight = lSize.height;
			mPID.setBounds(lXLoc, lYLoc, lWidth, lHeight);
			add(mClass);
			lSize = mClass.getPreferredSize();
			lXLoc = lInsets.left + 225;
			lYLoc = lInsets.top;
			lWidth = lSize.width;
			lHeight = lSize.height;
			mClass.setBounds(lXLoc, lYLoc, lWidth, lHeight);
			return this;
		}
	}

	public void windowActivated(WindowEvent e) {}
	public void windowClosed(WindowEvent e) {}
	/**
	 * Closing the window runs the same reset as Hide.
	 */
	public void windowClosing(WindowEvent e) {
		Hide();
	}
	public void windowDeactivated(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}
	public void windowOpened(WindowEvent e) {}

	public void focusGained(FocusEvent e) {}

	/**
	 * Each branch here must match the same branch in actionPerformed, so that leaving a field and
	 * pressing Enter in it give the same result. Buttons and radio buttons are handled only in
	 * actionPerformed.
	 */
	public void focusLost(FocusEvent e) {

		/**
		 * focusLost runs the same validity checking on each text field
		 * as pressing Enter in it, so that entered data is accepted
		 * when the field loses focus.
		 * 
		 * @param e - component focus event
		 */

		if (e.getSource() == mMsgPIDTextEntry)
		{
			mEnteredPIDData = EnterPIDData(mMsgPIDTextEntry.getText().toUpperCase(), false);
			if (mEnteredPIDData == 0xFFFF)
				mMsgPIDTextEntry.setText("FFFF");
		}

		if (e.getSource() == mGetBytesTextEntry)
		{
			mNumGETBytes = EnterNumBytes(mGetBytesTextEntry.getText(), kBytesTypeGet);
		}

		if (e.getSource() == mSetBytesTextEntry)
		{
			mNumSETBytes = EnterNumBytes(mSetBytesTextEntry.getText(), kBytesTypeSet);
		}

		if (e.getSource() == mGetTextEntry)
		{
			mGETSendData = EnterGetData(mGetTextEntry.getText());
			mGetHexTextEntry.setText(Integer.toHexString(mGETSendData).toUpperCase());
		}

		if (e.getSource() == mSetTextEntry)
		{
			mSETSendData = EnterSetData(mSetTextEntry.getText(), false);
			mSetHexTextEntry.setText(Integer.toHexString(mSETSendData).toUpperCase());
		}

		if (e.getSource() == mGetHexTextEntry)
		{
			mGetHexTextEntry.setText(mGetHexTextEntry.getText().toUpperCase());
			mGETSendData = EnterGetHexData(mGetHexTextEntry.getText());
			mGetTextEntry.setText(String.valueOf(mGETSendData));
		}

		if (e.getSource() == mSetHexTextEntry)
		{
			mSetHexTextEntry.setText(mSetHexTextEntry.getText().toUpperCase());
			mSETSendData = EnterSetHexData(mSetHexTextEntry.getText(), false);
			mSetTextEntry.setText(String.valueOf(mSETSendData));
		}

		if (e.getSource() == mUniverseTextEntry)
		{
			mUniverse = EnterUniverseData(mUniverseTextEntry.getText());
		}

		if (e.getSource() == mManufTextEntry)
		{
			mManufacturerData = EnterManufData(mManufTextEntry.getText());
		}

		if (e.getSource() == mBroadcastPIDTextEntry)
		{
			mBroadcastPIDData = EnterPIDData(mBroadcastPIDTextEntry.getText(), true);
		}

		if (e.getSource() == mNumBytesTextEntry) 
		{
			mBroadcastNumBytes = EnterNumBytes(mNumBytesTextEntry.getText());
			if (mBroadcastNumBytes < 1)
			{
				mBroadcastDataEntered = false;
				mDataHexTextEntry.setText("");
				mDataTextEntry.setText("");
			} 			
		}

		if (e.getSource() == mDataTextEntry)
		{
			mBroadcastSendData = EnterSetData(mDataTextEntry.getText(), true);
			mDataHexTextEntry.setText(Integer.toHexString(mBroadcastSendData).toUpperCase());
		}

		if (e.getSource() == mDataHexTextEntry)
		{
			mDataHexTextEntry.setText(mDataHexTextEntry.getText().toUpperCase());
			mBroadcastSendData = EnterSetHexData(mDataHexTextEntry.getText(), true);
			mDataTextEntry.setText(String.valueOf(mBroadcastSendData));
		}
	}
}
