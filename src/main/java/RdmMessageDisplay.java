/*
 * Builds and drives a Swing window that shows one selected RDM device, lists its parameters, and
 * sends GET and SET requests for the chosen parameter through the shared RDM thread. Unhide stores
 * the device in the static mSelectedDevice, fills the identity labels and loads the parameter
 * list. valueChanged then stores mSelectedParameter and enables the GET, SET and Details controls
 * by command class. Typed numbers are parsed only when a field loses focus, and actionPerformed
 * later sends them. Replies come back through the static ShowResponse, which moves onto the event
 * thread before writing the Response area or the SET label.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * One window plays four listener roles, so each handler tells its sources apart by comparing
 * e.getSource() with the stored components. Several fields are static so the static methods below
 * can reach them. They are bound by the constructor, so constructing a second instance rebinds
 * them to the newest window.
 */
public class RdmMessageDisplay extends JFrame
						implements	ActionListener,
									ListSelectionListener,
									WindowListener,
									FocusListener
{

	// size constants
	private static final int kWindowWidth = 570;

	// class objects
	private RdmAdvancedDisplay			mRdmAdvancedDisplay;

	// message list objects
	private static DefaultListModel<RdmParameter>	mPIDListModel;
	/**
	 * Static so UpdateParameterList and the renderer's selection logic share one list, whose model
	 * is filled from outside by the device category tracker.
	 */
	private static JList<RdmParameter>			mPIDList;
	private JScrollPane					mPIDListPane;
	/**
	 * Index of the previous selection, kept so valueChanged can tell whether the user moved up or
	 * down when a separator row gets selected.
	 */
	private int							mPIDListSelectionIndex;

	// panels
	private JPanel						mDeviceIdPanel;
	private JPanel						mDeviceMsgsPanel;
	private JPanel						mMainPanel;
	
	// data entry
	public static RdmDevice mSelectedDevice;
	/**
	 * Read by ShowResponse to match each reply's PID, and by the GET, SET and Details actions. It
	 * is null until a row has been selected.
	 */
	public static RdmParameter mSelectedParameter;
	private TextFieldFocus				mGETDataEntry;
	private TextFieldFocus				mSETDataEntry;
	/**
	 * Shows the outcome of the last SET. actionPerformed clears it before a SET is sent, and
	 * ShowResponse fills it when a reply with command class 0x31 arrives.
	 */
	private static JLabel				mSETResponse;
	/**
	 * Parsed SET value. -1 means nothing usable has been entered, and the SET action checks for
	 * that before sending data.
	 */
	private int							mSETData;
	/**
	 * Parsed GET data. It is only sent while mGETDataEntered is true.
	 */
	private int							mGETData;
	/**
	 * True only after the GET field has parsed to a number. Every path that clears or disables the
	 * GET field also sets this back to false, so stale data is not sent with a later GET.
	 */
	private boolean						mGETDataEntered;

	// sub-windows and their buttons
	private RdmDetailsDisplay			mRdmDetailsDisplay;
	private RdmSensorDisplay			mRdmSensorDisplay;
	private JButton						mSensorButton;
	private JButton						mAdvancedButton;

	// labels
	// - DeviceIdPanel
	private JLabel						mDeviceUnivLabel;
	private JLabel						mDeviceDMXFootprintLabel;
	private JLabel						mDeviceDMXPersonalityLabel;
	private JLabel						mDeviceSWVersionLabel;
	private JLabel						mDeviceModelDescrLabel;
	private JLabel						mDeviceModelIDLabel;
	private JLabel						mDeviceRDMVersionLabel;
	private JLabel						mDeviceCategoryLabel;
	private JLabel						mDeviceSubDevCountLabel;
	private JLabel						mDeviceSensorCountLabel;
	private JLabel						mDeviceManufacturerLabel;
	private static JLabel						mDeviceDMXAddrLabel;

	// check Boxes
	private static JCheckBox					mShowAllBox;

	// push buttons
	private JButton						mGETButton;
	private JButton						mSETButton;
	private JButton						mDetailsButton;
	
	// Display for GET command response
	private static JTextArea					mGETResponseText;
	
	// decimal in text field
	class DecDocument extends PlainDocument {
		private static final long serialVersionUID = 5129274077526891843L;
		
	    /**
	     * Filters each insert down to its digits before passing it on, so a pasted "12a3" stores
	     * "123" and prints one message for the rejected character. No sign or separator can ever
	     * enter the field, which is why both parsers only ever see non-negative digit strings or
	     * an empty field.
	     */
	    public void insertString(int offset, String text, AttributeSet attributes)
	    		throws BadLocationException {
	    	char source[] = text.toCharArray();
	    	char result[] = new char[source.length];
	    	
	    	int j = 0;
	    	
	    	for( int i = 0; i < result.length; i++) {
	    		if( Character.isDigit( source[i]) ) {
	    		    	result[j++] = source[i];
	    		} else {
	    		    System.out.println("RDM Send: Invalid text entry, decimal only");
	    		}
	    	}
	    	
	        super.insertString(offset, new String(result, 0, j), attributes);
	    }
	}

	/**
	 * Both sub-panels must be built before CreateMainPanel, which adds them, and mMainPanel must
	 * exist first because CreateMainPanel lays it out. pack() sizes the frame from the panels'
	 * preferred sizes, so those sizes determine the window size.
	 */
	public RdmMessageDisplay()
	{
		// call parent constructor
		super( " RDM Device Messages " );
		
		// set window properties
		super.setResizable( false );

		// create panels
		CreateDeviceIdPanel();
		CreateDeviceMsgsPanel();
		
		// create main panel and add subpanels
		mMainPanel = new JPanel();
		CreateMainPanel();

		// add the main panel to the content pane and setup window
		getContentPane().add( mMainPanel );
		setResizable( true );
		pack();
		// With HIDE_ON_CLOSE the frame survives closing. The windowClosing handler also runs Hide,
		// which clears the device and hides the sub-windows.
		setDefaultCloseOperation( HIDE_ON_CLOSE );
		addWindowListener( this );

		// create the other windows
		mRdmAdvancedDisplay = new RdmAdvancedDisplay();
		mRdmDetailsDisplay = new RdmDetailsDisplay();
		mRdmSensorDisplay = new RdmSensorDisplay();

		// initialize instance members
		mSelectedParameter = null;
		mSelectedDevice = null;
		mPIDListSelectionIndex = 0;
		mGETDataEntered = false;
		mGETData = 0;
		// The GET value starts at 0 with its flag off, while the SET value uses -1, because a SET
		// needs a separate marker for "no entry".
		mSETData = -1;	// nothing entered yet
	}
	
	/**
	 * Stacks the identity panel over the messages panel with 7-pixel gaps. It depends on both
	 * panels already existing.
	 */
	private void CreateMainPanel()
	{
		// organize panel components
		mMainPanel.setLayout( new BoxLayout( mMainPanel, BoxLayout.Y_AXIS ) );
		mMainPanel.add( mDeviceIdPanel );
		mMainPanel.add( Box.createVerticalStrut( 7 ) );
		mMainPanel.add( mDeviceMsgsPanel );
		mMainPanel.add( Box.createVerticalStrut( 7 ) );
	}

	/**
	 * Builds the parameter list with its header, the Show All and Details row, the GET panel with
	 * its Response area, the SET panel, and the Sensor and Advanced buttons. It then places the
	 * list and the command column side by side in mDeviceMsgsPanel.
	 */
	private void CreateDeviceMsgsPanel()
	{
		// create list headers
		JLabel nameLabel = new JLabel("Name");
		JLabel classLabel = new JLabel("Class");
		nameLabel.setPreferredSize(new Dimension(165,10));
		JPanel listHeaderPanel = new JPanel();
		listHeaderPanel.setLayout(new BoxLayout(listHeaderPanel, BoxLayout.X_AXIS));
		listHeaderPanel.add(nameLabel);
		listHeaderPanel.add(Box.createHorizontalGlue());
		listHeaderPanel.add(classLabel);
		listHeaderPanel.add(Box.createHorizontalGlue());


		// Create message panel
		mPIDListModel = new DefaultListModel<RdmParameter>();
		mPIDList = new JList<RdmParameter>( mPIDListModel );
    	mPIDList.setFixedCellWidth( 125 );
    	mPIDList.setFixedCellHeight( 18 );
    	mPIDList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
    	// The model is still empty here, so this selects nothing. The list stays unselected until
    	// the tracker fills it and the user picks a row.
    	mPIDList.setSelectedIndex( 0 );
    	mPIDList.addListSelectionListener( this );
    	mPIDList.setVisibleRowCount( 12 );
    	mPIDList.setCellRenderer( new MessageListRenderer() );
    	// A double-click sends an immediate GET for the clicked row, bypassing the GET button and
    	// any typed GET data. Rows whose description starts with "-" act as separators and are
    	// ignored.
    	mPIDList.addMouseListener( new MouseAdapter() {
    		public void mouseClicked( MouseEvent me ) {
    			// ignore disabled items (eg: horizontal lines)
    			if (mPIDList.getSelectedValue() != null ) {
	    			if( !mPIDList.getSelectedValue().GetDescription().startsWith( "-" )) {
	    				// Two clicks fire this handler twice, first with count 1 and then with
	    				// count 2. Only the second click sends a GET, and by then valueChanged has
	    				// already stored mSelectedParameter for the clicked row.
	    				if( me.getClickCount() == 2 ) {
	    	    			int selectedIndex = mPIDList.locationToIndex( me.getPoint() );
	    	    			// verify that a list item was clicked
	    	    			if( selectedIndex >= 0 ) {
	    	    				// command class 1 = GET, 3 = GET/SET
	    	    				if(( mSelectedParameter.GetCommandClass() == 1 ) ||
	    	    						( mSelectedParameter.GetCommandClass() == 3 )) {
	    	    					// The request is queued and then CheckUIDAndSend is called,
	    	    					// unlike the GET button, which goes through GetParameter.
	    	    					S400_Tools.myRDMThread.SetShowResponse( RDMMsgThread.kShowResponse );
	    	    					S400_Tools.myRDMThread.QueueGetCmd(mSelectedDevice, mSelectedParameter.GetPID());
	    	    					S400_Tools.myRDMThread.CheckUIDAndSend();
	    	    				}
	    	    			}
	    	    		}
	    			}
    			}
    		}
        });
    	

		// assemble scrollPane for pidList
		mPIDListPane = new JScrollPane( mPIDList );
		
		// create check box for updating pid list
		mShowAllBox = new JCheckBox( "Show All" );
		// Toggling the box reloads the list and shows or hides the GET data field. See
		// actionPerformed.
		mShowAllBox.addActionListener( this );
		mShowAllBox.setEnabled( true );
		mShowAllBox.setToolTipText( "Show all available PIDs or hide infrequently used PIDs" );
	
		// create details button
		mDetailsButton = new JButton( "Details" );
		mDetailsButton.addActionListener( this );
		mDetailsButton.setToolTipText( "Open separate window containing details of selected parameter" );
		// Stays disabled until valueChanged sees a real row, because the Details window needs
		// mSelectedParameter.
		mDetailsButton.setEnabled( false );
		
		JPanel detailButtonPanel = new JPanel();
		detailButtonPanel.setLayout( new BoxLayout( detailButtonPanel, BoxLayout.X_AXIS ) );
		detailButtonPanel.add( mShowAllBox );
		detailButtonPanel.add( mDetailsButton );
	
		// assemble panel into box
		JPanel msgListPanel = new JPanel();
		msgListPanel.setLayout( new BoxLayout( msgListPanel, BoxLayout.Y_AXIS ) );
		// The preferred width of 475 exceeds kWindowWidth minus the command column. BoxLayout
		// shares out whatever width is left in mDeviceMsgsPanel.
		Dimension lSize = new Dimension( 475, 200 );
		msgListPanel.setPreferredSize( lSize );
		Insets lInsets = msgListPanel.getInsets();
		msgListPanel.add( listHeaderPanel );
		msgListPanel.add( mPIDListPane );
		msgListPanel.add( Box.createVerticalStrut( 5 ) );
		msgListPanel.add( detailButtonPanel );

		//
		// create panel for GET message
		//
		mGETButton = new JButton( "GET" );
		mGETButton.addActionListener( this );
		mGETButton.setToolTipText( "Send GET command for selected PID" );
		lSize = new Dimension( 60, 25 );
		mGETButton.setPreferredSize( lSize );
		mGETButton.setEnabled( false );
	
		mGETDataEntry = new TextFieldFocus( 6 );
		mGETDataEntry.addActionListener( this );
		mGETDataEntry.addFocusListener( this );
		lSize = new Dimension( 60, 20 );
		mGETDataEntry.setMaximumSize( lSize );
		mGETDataEntry.setPreferredSize( lSize );
		// Each field gets its own DecDocument instance, because a Swing document holds one field's
		// text.
		mGETDataEntry.setDocument( new DecDocument() );
		mGETDataEntry.setToolTipText( "Enter data for GET message" );
		mGETDataEntry.setEnabled( false );
		// Hidden until Show All is ticked. See actionPerformed.
		mGETDataEntry.setVisible( false );

		// Shared by GET replies and, for a moment, SET replies. ShowResponse writes every reply
		// here first and then moves a SET reply to mSETResponse.
		mGETResponseText = new JTextArea();
		mGETResponseText.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createCompoundBorder( BorderFactory.createTitledBorder( "Response" ), BorderFactory.createEmptyBorder( 0, 5, 0, 5 ) ), mGETResponseText.getBorder() ) );

		lSize = new Dimension( 60, 20 );
		mGETResponseText.setPreferredSize( lSize );
		mGETResponseText.setLineWrap( true );
		mGETResponseText.setWrapStyleWord( true );
		mGETResponseText.setText( " " );
		mGETResponseText.setToolTipText( "Reponse to GET message" );
		mGETResponseText.setEditable( false );
		
		// absolute positioning for GET button and data entry
		JPanel getEntryPanel = new JPanel();
		// A null layout means nothing moves the children, so each one needs the explicit setBounds
		// below. Without it they stay at zero size and do not appear.
		getEntryPanel.setLayout( null );
		lSize = new Dimension( 70, 100 );
		getEntryPanel.setPreferredSize( lSize );
		lInsets = getEntryPanel.getInsets();

		getEntryPanel.add( mGETButton );
		lSize = mGETButton.getPreferredSize();
		// The button sits 5 pixels in and 15 pixels down, and is 25 pixels tall from its preferred
		// size, so it ends at 40. The field placed at 47 below it leaves a 7-pixel gap.
		int lXLoc = lInsets.left + 5;
		int lYLoc = lInsets.top + 15;
		int lWidth = lSize.width;
		int lHeight = lSize.height;
		mGETButton.setBounds( lXLoc, lYLoc, lWidth, lHeight );
		getEntryPanel.add( mGETDataEntry );
		lSize = mGETDataEntry.getPreferredSize();
		lXLoc = lInsets.left + 0;
		lYLoc = lInsets.top + 47;
		lWidth = lSize.width;
		lHeight = lSize.height;
		mGETDataEntry.setBounds( lXLoc, lYLoc, lWidth, lHeight );

		// create GET command panel and add content to panel
		JPanel getPanel = new JPanel();
		getPanel.setLayout( new BoxLayout( getPanel, BoxLayout.X_AXIS ) );
		lSize = new Dimension( 60, 100 );
		getPanel.setPreferredSize( lSize );
		getPanel.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createCompoundBorder( BorderFactory.createTitledBorder( "GET Parameter" ), BorderFactory.createEmptyBorder( 0, 5, 5, 5 ) ), getPanel.getBorder() ) );
		getPanel.add( getEntryPanel );
		getPanel.add( Box.createHorizontalStrut( 5 ) );
		getPanel.add( mGETResponseText );

		//
		// create panel for SET message
		//
		mSETDataEntry = new TextFieldFocus( 10 );
		mSETDataEntry.addActionListener( this );
		mSETDataEntry.addFocusListener( this );
		lSize = new Dimension( 160, 20 );
		mSETDataEntry.setMaximumSize( lSize );
		mSETDataEntry.setDocument( new DecDocument() );
		mSETDataEntry.setToolTipText( "Enter data for SET message" );
	
		mSETButton = new JButton( "SET" );
		mSETButton.addActionListener( this );
		mSETButton.setToolTipText( "Send SET command for selected PID" );
		mSETButton.setEnabled( false );
	
		// Starts empty and is filled only by the SET action or by a SET reply.
		mSETResponse = new JLabel( "" );
		mSETResponse.setToolTipText( "Response to SET command" );
	
		// create panel for entering proposed value for SET
		JPanel setPanel = new JPanel();
		setPanel.setLayout( new BoxLayout( setPanel, BoxLayout.X_AXIS ) );
		lSize = new Dimension( 310, 80 );
		setPanel.setPreferredSize( lSize );
		setPanel.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createCompoundBorder( BorderFactory.createTitledBorder( "SET Parameter" ), BorderFactory.createEmptyBorder( 0, 5, 5, 5 ) ), setPanel.getBorder() ) );
		setPanel.add( mSETDataEntry );
		setPanel.add( Box.createHorizontalStrut( 5 ) );
		setPanel.add( mSETButton );
		setPanel.add( Box.createHorizontalStrut( 5 ) );
		setPanel.add( mSETResponse );
	
		// buttons for sensor and advanced windows
		mSensorButton = new JButton( "Sensor Info" );
		// Unhide enables or disables this button according to the device's sensor count.
		mSensorButton.addActionListener( this );
	
		mAdvancedButton = new JButton( "Advanced Comm" );
		mAdvancedButton.addActionListener( this );
		mAdvancedButton.setToolTipText( "Open advanced communications window" );

		JPanel advPanel = new JPanel();
		advPanel.setLayout( new BoxLayout( advPanel, BoxLayout.X_AXIS ) );
		advPanel.add( mSensorButton );
		advPanel.add( Box.createHorizontalStrut( 5 ) );
		advPanel.add( mAdvancedButton );
	
		// add GET and SET components to vertical box
		JPanel commPanel = new JPanel();
		commPanel.setLayout( new BoxLayout( commPanel, BoxLayout.Y_AXIS ) );
		lSize = new Dimension( 300, 20 );
		commPanel.setPreferredSize( lSize );
		commPanel.add( getPanel );
		commPanel.add( Box.createVerticalStrut( 7 ) );
		commPanel.add( setPanel );
		commPanel.add( Box.createVerticalStrut( 8 ) );
		commPanel.add( advPanel );

		// organize panel components
		mDeviceMsgsPanel = new JPanel();
		mDeviceMsgsPanel.setLayout( new BoxLayout( mDeviceMsgsPanel, BoxLayout.X_AXIS ) );
		// Both top-level panels use kWindowWidth, so the identity block and the messages block
		// line up when pack() sizes the frame.
		lSize = new Dimension( kWindowWidth, 280 );
		mDeviceMsgsPanel.setPreferredSize( lSize );
		mDeviceMsgsPanel.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createCompoundBorder( BorderFactory.createTitledBorder( "Send Messages" ), BorderFactory.createEmptyBorder( 0, 5, 5, 5 ) ), mDeviceMsgsPanel.getBorder() ) );
		mDeviceMsgsPanel.add( msgListPanel );
		mDeviceMsgsPanel.add( Box.createHorizontalStrut( 10 ) );
		mDeviceMsgsPanel.add( commPanel );
	}

	/**
	 * Vertical gap between rows in the four label columns. It keeps each title beside its value,
	 * provided both columns add the same struts.
	 */
	final private int kDevInfoVertialSpacing = 4;
    /**
     * Builds two title columns and two value columns. The value labels start as "no device" until
     * RefreshButtonStates fills them. Each value column must keep the same row order and struts as
     * its title column, or the titles will not line up with their values.
     */
    private void CreateDeviceIdPanel() {
    	
		// create label columns for device info
		JPanel leftLabelCol = new JPanel();
		leftLabelCol.setLayout( new BoxLayout( leftLabelCol, BoxLayout.Y_AXIS ) );
		JLabel titleLabel;
			titleLabel = new JLabel( "Universe:" );
			titleLabel.setForeground( Color.GRAY );
			leftLabelCol.add( titleLabel );
			leftLabelCol.add( Box.createVerticalStrut( kDevInfoVertialSpacing ) );
			titleLabel = new JLabel( "DMX Addr:" );
			titleLabel.setForeground( Color.GRAY );
			leftLabelCol.add( titleLabel );
			leftLabelCol.add( Box.createVerticalStrut( kDevInfoVertialSpacing ) );
			titleLabel = new JLabel( "DMX Footprint:" );
			titleLabel.setForeground( Color.GRAY );
			leftLabelCol.add( titleLabel );
			leftLabelCol.add( Box.createVerticalStrut( kDevInfoVertialSpacing ) );
			titleLabel = new JLabel( "DMX Personality:" );
			titleLabel.setForeground( Color.GRAY );
			leftLabelCol.add( titleLabel );
			leftLabelCol.add( Box.createVerticalStrut( kDevInfoVertialSpacing ) );
			titleLabel = new JLabel( "SW Version:" );
			titleLabel.setForeground( Color.GRAY );
			leftLabelCol.add( titleLabel );

		JPanel rightLabelCol = new JPanel();
		rightLabelCol.setLayout( new BoxLayout( rightLabelCol, BoxLayout.Y_AXIS ) );
			titleLabel = new JLabel( "Manufacturer:" );
			titleLabel.setForeground( Color.GRAY );
			rightLabelCol.add( titleLabel );
			rightLabelCol.add( Box.createVerticalStrut( kDevInfoVertialSpacing ) );
			titleLabel = new JLabel( "Model:" );
			titleLabel.setForeground( Color.GRAY );
			rightLabelCol.add( titleLabel );
			rightLabelCol.add( Box.createVerticalStrut( kDevInfoVertialSpacing ) );
			titleLabel = new JLabel( "Product Category:" );
			titleLabel.setForeground( Color.GRAY );
			rightLabelCol.add( titleLabel );
			rightLabelCol.add( Box.createVerticalStrut( kDevInfoVertialSpacing ) );
			titleLabel = new JLabel( "RDM Version:" );
			titleLabel.setForeground( Color.GRAY );
			rightLabelCol.add( titleLabel );
			rightLabelCol.add( Box.createVerticalStrut( kDevInfoVertialSpacing ) );
			titleLabel = new JLabel("Sub Device Count:" );
			titleLabel.setForeground( Color.GRAY );
			rightLabelCol.add( titleLabel );
		
		// create value columns for device info
		JPanel leftValueCol = new JPanel();
		leftValueCol.setLayout( new BoxLayout( leftValueCol, BoxLayout.Y_AXIS ) );
		mDeviceUnivLabel = new JLabel( "no device" );			// 1
		leftValueCol.add( mDeviceUnivLabel );
		leftValueCol.add( Box.createVerticalStrut( kDevInfoVertialSpacing ) );
		mDeviceDMXAddrLabel = new JLabel( "no device" );		// 2
		leftValueCol.add( mDeviceDMXAddrLabel );
		leftValueCol.add( Box.createVerticalStrut( kDevInfoVertialSpacing ) );
		mDeviceDMXFootprintLabel = new JLabel( "no device" );	// 3
		leftValueCol.add( mDeviceDMXFootprintLabel );
		leftValueCol.add( Box.createVerticalStrut( kDevInfoVertialSpacing ) );
		mDeviceDMXPersonalityLabel = new JLabel( "no device" ); // 4
		leftValueCol.add( mDeviceDMXPersonalityLabel );
		leftValueCol.add( Box.createVerticalStrut( kDevInfoVertialSpacing ) );
		mDeviceSWVersionLabel = new JLabel( "no device" );		// 5
		leftValueCol.add( mDeviceSWVersionLabel );
		// Created and filled by RefreshButtonStates but not added to any column, so its text never
		// appears. The sensor count label below is handled the same way.
		mDeviceModelIDLabel = new JLabel( "no device" );
		JPanel rightValueCol = new JPanel();
		rightValueCol.setLayout( new BoxLayout( rightValueCol, BoxLayout.Y_AXIS ) );
		mDeviceManufacturerLabel = new JLabel( "no device" );	// 6
		rightValueCol.add( mDeviceManufacturerLabel );
		rightValueCol.add( Box.createVerticalStrut( kDevInfoVertialSpacing ) );
		mDeviceModelDescrLabel = new JLabel( "no device" );		// 7
		rightValueCol.add( mDeviceModelDescrLabel );
		rightValueCol.add( Box.createVerticalStrut( kDevInfoVertialSpacing ) );
		mDeviceCategoryLabel = new JLabel( "no device" );		// 8
		rightValueCol.add( mDeviceCategoryLabel );
		rightValueCol.add( Box.createVerticalStrut( kDevInfoVertialSpacing ) );
		mDeviceRDMVersionLabel = new JLabel( "no device" );		// 9
		rightValueCol.add( mDeviceRDMVersionLabel );
		rightValueCol.add( Box.createVerticalStrut( kDevInfoVertialSpacing ) );
		mDeviceSubDevCountLabel = new JLabel( "no device" );	// 10
		rightValueCol.add( mDeviceSubDevCountLabel );
		mDeviceSensorCountLabel = new JLabel( "no device" );
		
		// create and organize panel components
		mDeviceIdPanel = new JPanel(); //get this device info
		// Horizontal glue after the left pair pushes the right pair toward the far edge, and the
		// 10-pixel strut guarantees a minimum gap.
		mDeviceIdPanel.setLayout( new BoxLayout( mDeviceIdPanel, BoxLayout.X_AXIS ) );
		mDeviceIdPanel.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createCompoundBorder( BorderFactory.createTitledBorder( "This Device" ), BorderFactory.createEmptyBorder( 0, 5, 5, 5 ) ), mDeviceIdPanel.getBorder() ) );
		Dimension lSize = new Dimension( kWindowWidth, 130 );
		mDeviceIdPanel.setPreferredSize( lSize );
		mDeviceIdPanel.add( leftLabelCol );
		mDeviceIdPanel.add( Box.createHorizontalStrut( 5 ) );
		mDeviceIdPanel.add( leftValueCol );

		// width between columns
		mDeviceIdPanel.add( Box.createHorizontalStrut(  10 ));
		mDeviceIdPanel.add( Box.createHorizontalGlue()	   );

		// add right column to panel
		mDeviceIdPanel.add( rightLabelCol );
		mDeviceIdPanel.add( Box.createHorizontalStrut( 5 ) );
		mDeviceIdPanel.add( rightValueCol );
    }

    /**
     * Despite its name, this fills the identity labels from mSelectedDevice and changes no
     * buttons. It does nothing when no device is selected, so the labels keep their previous text.
     */
    public void RefreshButtonStates(){
        
        RdmDeviceInfo devInfo;
        
		// if a valid device was provided
		if ( mSelectedDevice != null ) {
		    // formulate universe and DMX address strings
			if( RdmConfigDisplay.IsUnivAlpha() ) {
				// The universe shows as a letter code or as a number, depending on a setting in
				// RdmConfigDisplay.
				mDeviceUnivLabel.setText( String.format( "%s", RdmConfigDisplay.GetAlphaUniverse( mSelectedDevice.GetUniverse() )  ) );
			} else {
				// Only the low 8 bits are shown, so a universe value of 0x101 displays as 1.
				mDeviceUnivLabel.setText( String.format( "%d", mSelectedDevice.GetUniverse() & 0xFF ) );
			}
			mDeviceDMXAddrLabel.setText( String.format( "%d", mSelectedDevice.GetDmxAddress()) );
			mDeviceModelDescrLabel.setText( String.format( "%s", mSelectedDevice.GetDeviceModelDescr()) );
			mDeviceSWVersionLabel.setText( String.format( "%s", mSelectedDevice.GetSWVersionLabel() ) );

	        // Get a handle on this device's data
	        devInfo = new RdmDeviceInfo();
	        // The RdmDeviceInfo built just above is replaced here, so every value below comes from
	        // the device's own info object.
	        devInfo = mSelectedDevice.GetDeviceInfo();
			
			// Footprints up to 512 show the device info values, and footprints above 512 show the
			// unknown text.
			if( devInfo.GetDmxFootprint() <= 512) {
				mDeviceRDMVersionLabel.setText( String.format( "0x%X", devInfo.GetProtocolVersion() ) );
				mDeviceModelIDLabel.setText( String.valueOf( devInfo.GetModelID() ));
				mDeviceCategoryLabel.setText( mSelectedDevice.GetDeviceType() );
				mDeviceSWVersionLabel.setText( String.valueOf( devInfo.GetSWVersionId() ));
				mDeviceDMXFootprintLabel.setText( String.valueOf( devInfo.GetDmxFootprint() ) );	
				// The personality's description is used when one is known. Otherwise the label
				// shows its position, for example "#2 of 5".
				if( devInfo.GetDmxPersonalityDescr( devInfo.GetCurrentDmxPersonality()) != null ){
					mDeviceDMXPersonalityLabel.setText( devInfo.GetDmxPersonalityDescr( devInfo.GetCurrentDmxPersonality()));
				} else {
					mDeviceDMXPersonalityLabel.setText( String.format( "#%d of %d", devInfo.GetCurrentDmxPersonality(), devInfo.GetDmxPersonalityCount()  ));
				}	
				mDeviceSubDevCountLabel.setText( String.valueOf( devInfo.GetSubDeviceCount() ));
				mDeviceSensorCountLabel.setText( String.valueOf( devInfo.GetSensorCount() ));
			} else if(devInfo.GetDmxFootprint() > 512) {
				mDeviceRDMVersionLabel.setText(S400_Tools.kUnknownString);// 9
				mDeviceModelIDLabel.setText(S400_Tools.kUnknownString);
				mDeviceCategoryLabel.setText(S400_Tools.kUnknownString);// 8
				mDeviceSWVersionLabel.setText(S400_Tools.kUnknownString);// 5
				mDeviceDMXFootprintLabel.setText(S400_Tools.kUnknownString);// 3
				mDeviceDMXPersonalityLabel.setText(S400_Tools.kUnknownString);// 4
				mDeviceSubDevCountLabel.setText(S400_Tools.kUnknownString);// 10
				mDeviceSensorCountLabel.setText(S400_Tools.kUnknownString);
			}
			
			// These two writes come after the footprint branches. The manufacturer always shows,
			// and the SW version label always ends up with GetSWVersionLabel, replacing the
			// numeric id written for small footprints.
			mDeviceManufacturerLabel.setText( mSelectedDevice.GetManufacturer() );// 6
			mDeviceManufacturerLabel.setVisible( true );
			mDeviceSWVersionLabel.setText( mSelectedDevice.GetSWVersionLabel() );// 5
			mDeviceSWVersionLabel.setVisible(true);

		}
    }
	
	/**
	 * Static so other windows can refresh the address after changing it without holding this
	 * instance. It does nothing while no device is selected.
	 */
	public static void UpdateDmxAddress()
	{
		// if a valid device was provided
		if ( mSelectedDevice != null ) {
	        mDeviceDMXAddrLabel.setText( String.format( "%d", mSelectedDevice.GetDmxAddress()) );
		}
	}

	// public method to hide the display and its sub-windows
	public void Hide()
	{
		// Clearing the device first turns UpdateDmxAddress and UpdateParameterList into no-ops
		// while the window is hidden.
		mSelectedDevice = null;
		mRdmAdvancedDisplay.Hide();
		mRdmDetailsDisplay.setVisible( false );
		mRdmSensorDisplay.Hide();
		setVisible( false );
	}
	
	// public method to display window
	public void Unhide( RdmDevice iDevice )
	{
		// A null device is ignored, leaving the window in whatever state it was.
		if( iDevice != null )
		{
			mSelectedDevice = iDevice;
			mRdmDetailsDisplay.setVisible( false );
			
			RefreshButtonStates();
			mGETResponseText.setText( "" );
			
			// enable sensor button if sensors are present
			if( mSelectedDevice.GetDeviceInfo().GetSensorCount() > 0 ) {
				// The sensor button follows the device's sensor count: any count above zero
				// enables it, and zero disables it with an explanatory tooltip.
				mSensorButton.setToolTipText( "Open sensor information window" );
				mSensorButton.setEnabled( true );
			}
			else {
				mSensorButton.setToolTipText( "This device does not include sensor support" );
				mSensorButton.setEnabled( false );
			}
			
			// unhide the window
			setVisible( true );
			
			// The list reloads after the window is shown, and again each time the window is
			// unhidden, so a newly chosen device replaces the previous device's parameters.
			UpdateParameterList();
		}
	}
	
	/**
	 * The model is filled by the category tracker: the full list when Show All is ticked,
	 * otherwise the partial list. Nothing changes while no device is selected.
	 */
	public static void UpdateParameterList(){
		if( mSelectedDevice != null) {	
			// Reads the static checkbox, which is why the box, the list and the model are static
			// fields.
			if( mShowAllBox.isSelected() ) {
				RdmConfigDisplay.mDeviceCatTracker.DisplayList( mSelectedDevice, mPIDListModel );
			} else {
				RdmConfigDisplay.mDeviceCatTracker.DisplayPartialList( mSelectedDevice, mPIDListModel );
			}
		}
	}
	
	// method to handle parameter list selection changes
	public void valueChanged( ListSelectionEvent e )
	{
		// if the mouse button was released then the item is selected
		if( e.getValueIsAdjusting() == false )
		{
			// Events that arrive while the selection is still adjusting are skipped, so this runs
			// once per finished selection.
			if( e.getSource() == mPIDList )
			{
				RdmParameter select = mPIDList.getSelectedValue();
				if( select != null ) {
					// skip separator lines in the direction of movement
					if( select.GetDescription().startsWith( "-" )){
						// Moving up skips over the separator upwards, and any other move skips
						// downwards. For example, going from row 4 to a separator at row 3 selects
						// row 2. setSelectedIndex fires a new selection event, so this method runs
						// again for the neighbouring row before the current call continues.
						if( mPIDListSelectionIndex > mPIDList.getSelectedIndex() ) {
							mPIDList.setSelectedIndex( mPIDList.getSelectedIndex() - 1 );
						} else {
							mPIDList.setSelectedIndex( mPIDList.getSelectedIndex() + 1 );
						}
						select = mPIDList.getSelectedValue();
					}
					
					// From here on this is the parameter that GET, SET, Details and ShowResponse
					// work with.
					mSelectedParameter = select;
					
					// enable GET or SET based on command class (1 = GET, 2 = SET, 3 = GET/SET)
					if( mSelectedParameter.GetCommandClass() == 1) {
						// Class 1 allows only GET. The GET data field is enabled only when the
						// parameter takes data (PDL size above zero), and any stale GET entry is
						// cleared so it cannot be sent.
						mGETButton.setEnabled(true);
						if (mSelectedParameter.GetPDLSize() > 0) {
							mGETDataEntry.setEnabled(true);
						} else {							
							mGETDataEntered = false;
							mGETDataEntry.setText("");
							mGETDataEntry.setEnabled(false);
						}
						mSETButton.setEnabled(false);
						mSETDataEntry.setEnabled(false);
					}
					else if(mSelectedParameter.GetCommandClass() == 2){
						// Class 2 allows only SET, so the GET side is cleared and disabled.
						mGETButton.setEnabled(false);
						mGETDataEntered = false;
						mGETDataEntry.setText("");
						mGETDataEntry.setEnabled(false);
						mSETButton.setEnabled(true);
						mSETDataEntry.setEnabled(true);
					}
					else if(mSelectedParameter.GetCommandClass() == 3){
						mGETButton.setEnabled(true);
						if (mSelectedParameter.GetPDLSize() > 0) {
							mGETDataEntry.setEnabled(true);
						} else {
							mGETDataEntered = false;
							mGETDataEntry.setText("");
							mGETDataEntry.setEnabled(false);
						}
						mSETButton.setEnabled(true);
						mSETDataEntry.setEnabled(true);
					}
					
					// enable details button
					mDetailsButton.setEnabled(true);
	    	
				}
				else {
					// No row is selected, for example after the list is reloaded, so every command
					// control is disabled and any GET entry is dropped.
					mGETButton.setEnabled(false);
					mSETButton.setEnabled(false);
					mGETDataEntered = false;
					mGETDataEntry.setText("");
					mGETDataEntry.setEnabled(false);
					mSETDataEntry.setEnabled(false);
					mDetailsButton.setEnabled(false);
				}
				
				// update selection index
				mPIDListSelectionIndex = mPIDList.getSelectedIndex();
			}
		}
	}
	
	// method to handle response messages
	public static void ShowResponse( ArtnetRdmMessage iMsg ) 
	{
		// The RDM thread hands the reply to the event thread: setting the text from the RDM
		// thread can deadlock with a repaint. Each reply is a message of its own.
		if( !SwingUtilities.isEventDispatchThread() ) {
			// The call returns at once after queuing. The queued call passes the
			// isEventDispatchThread test and runs the body below.
			SwingUtilities.invokeLater( () -> ShowResponse( iMsg ) );
			return;
		}
		
		// A reply whose PID differs from the selected parameter's is dropped, so replies for rows
		// the user has since left are not shown.
		if( mSelectedParameter.GetPID() == iMsg.GetParamID() )
		{ 
			// The reply type decides the text: a NACK shows its reason, an ACK timer shows its
			// wait, and any other type is treated as an ACK with data.
			if ( iMsg.GetResponseType() == RDMMsgThread.kResponseTypeNackReason){	
				// display 'Nack'
				String nackReason = new String("Nack: ");
				nackReason = nackReason.concat(iMsg.GetNackReasonDescription());
				mGETResponseText.setText( nackReason);
			}
			else if( iMsg.GetResponseType() == RDMMsgThread.kResponseTypeAckTimer){
				// display ack timer
				int time100ms = ( iMsg.GetParamDataShort() & 0x0000FFFF );
				// The value counts units of 100 ms, and "%d00" appends two zeros, so a value of 5
				// displays as "Ack timer: 500ms".
				mGETResponseText.setText( String.format( "Ack timer: %d00ms", time100ms ) );
			}
			else {
				// response type must be ack
				if( mSelectedParameter.GetDataType() == RDMMsgThread.kDSAscii )
				{
					// display the response string
					mGETResponseText.setText( iMsg.GetLabelString() );
				}
				else 
				{
					int dataLength = iMsg.GetParamLength();
					// A zero or negative length means the ACK carried no data. Exactly one byte
					// goes through GetParamDataByte, and anything longer is assembled below.
					if ( dataLength <= 0 ){
						// display 'Acknowledged'
						mGETResponseText.setText("Acknowledged");
					}
					else if ( dataLength > 1 ) {
						// display the param data - long and byte data types are considered big endian
						long value = 0;
						// This array is replaced by the one GetParamDataBytes returns. The loop
						// runs over that array's length.
						byte[] data = new byte[dataLength];
						data = iMsg.GetParamDataBytes( dataLength );
						for ( int i=0; i<data.length; i++ ) {
							// The first byte is the most significant. For example, bytes 0x01 and
							// 0x2C give 1 << 8 plus 44, which is 300.
							value += (((long) (data[i] & 0xFF)) << (8 * (data.length - i - 1)));
						}
						mGETResponseText.setText( String.valueOf(value) );
					}
					else {
						// dataLength == 1
						Integer dataByte = (int)iMsg.GetParamDataByte();
						// display the param data
						mGETResponseText.setText( String.valueOf(dataByte) );
		        	
					}
	        	}
			}
			// a SET reply goes to the label beside the SET button
			if( iMsg.GetCommandClass() == 0x31 ) {
				// If the Response area ended up empty, the SET label still reports "Acknowledged".
				// The area is then cleared so the SET reply is not also shown as a GET result.
				mSETResponse.setText( mGETResponseText.getText().isEmpty() ? "Acknowledged" : mGETResponseText.getText() );
				mGETResponseText.setText( "" );
			}
		}
	}

	/**
	 * A separate if statement checks each source, and at most one matches a given event. Enter
	 * pressed in a data field also arrives here but matches none of them, so typed values are
	 * picked up only in focusLost.
	 */
	public void actionPerformed( ActionEvent e )
	{
		// check box: display all parameters
		if( e.getSource() == mShowAllBox ) 
		{
			// The list reloads first. Reloading can clear the selection, in which case
			// valueChanged disables the controls before the field is adjusted below.
			UpdateParameterList();
			
			// The GET data field is shown only while Show All is ticked. Unticking hides it and
			// drops any entered value, so a GET sent later goes without data.
			if( mShowAllBox.isSelected() ) {
				if(mPIDList.getSelectedValue() != null ) {
					mGETDataEntry.setEnabled( true );
				}
				else {
					mGETDataEntered = false;
					mGETDataEntry.setText("");
					mGETDataEntry.setEnabled( false );
				}
				mGETDataEntry.setVisible( true );
			}
			else {
				mGETDataEntered = false;
				mGETDataEntry.setText("");
				mGETDataEntry.setVisible( false );				
			}
		}
		
		// button: details
		if( e.getSource() == mDetailsButton )
		{
			// Enabled only once valueChanged has stored a parameter, so the Details window always
			// gets a non-null one.
			mRdmDetailsDisplay.Unhide( mSelectedParameter );
		}
		
		// button: GET
		if( e.getSource() == mGETButton )
		{
			// clear response text area
			mGETResponseText.setText("");
			
			// The Response area is cleared before sending, so a reply that arrives appears in an
			// empty area.
			if( mSelectedParameter != null )
			{
				// send get
				S400_Tools.myRDMThread.SetShowResponse( RDMMsgThread.kShowResponse );					
				// The typed value goes out at the parameter's PDL size only when focusLost parsed
				// it successfully. Otherwise a plain GET is sent.
				if (mGETDataEntered) {
					S400_Tools.myRDMThread.GetParameter(mSelectedDevice, 
							mSelectedParameter.GetPID(), mSelectedParameter.GetPDLSize(), mGETData );
				}
				else {
					S400_Tools.myRDMThread.GetParameter( mSelectedDevice, mSelectedParameter.GetPID() );
				}
			}
			// The GET entry is used for one send: after each press the flag and the field are
			// reset, so the next GET needs new input.
			mGETDataEntered = false;
			mGETDataEntry.setText("");
		}
		
		// button: SET
		if( e.getSource() == mSETButton )
		{
			// clear response text area
			mGETResponseText.setText("");
			// The GET entry is dropped on SET too. The SET field and mSETData stay as they are, so
			// the same value can be sent again.
			mGETDataEntry.setText("");
			mGETDataEntered = false;
			mSETResponse.setText("");
			S400_Tools.myRDMThread.SetShowResponse( RDMMsgThread.kShowResponse );
			
			// A PDL size of 0 sends the SET without data, and sizes 1 and 2 send mSETData at that
			// size, once a number has been entered. Any other size sends nothing.
			if( mSelectedParameter != null )
			{
				// send set command for no data
				if( mSelectedParameter.GetPDLSize() == 0 ) {
					S400_Tools.myRDMThread.SetParameter( mSelectedDevice, mSelectedParameter.GetPID() );
				}
				else if( mSETData < 0 ) {
					mSETResponse.setText( "Enter a number" );
				}
				else if(( mSelectedParameter.GetPDLSize() == 1 ) ||
						( mSelectedParameter.GetPDLSize() == 2 )) {
					S400_Tools.myRDMThread.SetParameter( mSelectedDevice, mSelectedParameter.GetPID(), mSelectedParameter.GetPDLSize(), mSETData );					
				}
			}
		}
		
		// button: sensor info
		if( e.getSource() == mSensorButton )
		{
			// The sensor definition and sensor value are requested with byte 0 before the sensor
			// window opens.
			S400_Tools.myRDMThread.GetParameter( mSelectedDevice, RDMMsgThread.kPIDSensorDefinition, (byte)0);
			S400_Tools.myRDMThread.GetParameter( mSelectedDevice, RDMMsgThread.kPIDSensorValue, (byte)0);
			mRdmSensorDisplay.Unhide( mSelectedDevice );
		}
		
		// button: advanced
		if( e.getSource() == mAdvancedButton )
		{
			mRdmAdvancedDisplay.Unhide( mSelectedDevice );
		}
	}

	// method to update "get" data attribute
	private int EnterGETData( String iText )
	{
		// Called from focusLost. The flag is set only on success, so a GET with data is never sent
		// after a failed parse.
		try
		{
			// DecDocument lets only digits in, so parsing fails only for an empty field or a value
			// above Integer.MAX_VALUE, such as "3000000000". Both cases return 0 and clear
			// mGETDataEntered, so GET goes without data.
			Integer javaInputData = new Integer( iText );
			// Setting the flag here, after parsing succeeds, means a value of 0 typed as "0" still
			// counts as entered, unlike the 0 returned on failure.
			mGETDataEntered = true;
			return javaInputData.intValue();
		}
		catch( NumberFormatException e )
		{
			System.out.println("GET format exception");
			mGETDataEntered = false;
			return 0;
		}
	}
	
	// method to update "set" data attribute
	private int EnterSETData( String iText )
	{
		try
		{
			// An empty or out-of-range entry yields -1 (DecDocument lets no minus sign in), and a
			// later SET with PDL size 1 or 2 then sends nothing.
			Integer javaInputData = new Integer( iText );
			// Any value from 0 up to Integer.MAX_VALUE passes through unchanged. The PDL size
			// check happens in the SET action.
			return javaInputData.intValue();
		}
		catch( NumberFormatException e )
		{
			System.out.println("SET format exception msg disp");
			return -1;
		}
	}
	
	/**
	 * Fixed width of the name column in each list row. It is close to the 165-pixel width of the
	 * "Name" header so the columns line up.
	 */
	final int kRDMMsgDisplayPIDWidth = 180;
	/**
	 * Paints every list row. The panel is reused for each cell, so every call rebuilds its
	 * children from the current parameter.
	 */
	class MessageListRenderer
				extends JPanel
				implements ListCellRenderer
	{
		private JLabel mShortDescr;
		private JLabel mClass;
		
		public MessageListRenderer()
		{
			setLayout( new BoxLayout( this, BoxLayout.X_AXIS ) );
		}
		
		/**
		 * New labels are made on every call, and only rows whose description starts with "--" are
		 * kept out of the cyan bold selection style.
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus )
		{
			RdmParameter parameter = (RdmParameter)value;
			
			mShortDescr = new JLabel( parameter.GetDescription() );
			mClass = new JLabel( parameter.GetClassDescription() );
			setBackground(Color.WHITE);
			// selection
			if( isSelected && !mShortDescr.getText().startsWith( "--" ))
			{
				setBackground(Color.CYAN);
				mShortDescr.setFont(new Font("SansSerif", Font.BOLD, 13));
				mShortDescr.setOpaque( true );
				mShortDescr.setBackground(Color.CYAN);
				mClass.setFont(new Font("SansSerif", Font.BOLD, 13));
				mClass.setOpaque( true );
				mClass.setBackground(Color.CYAN);
			}
			else
			{
				mShortDescr.setFont(new Font("SansSerif", Font.PLAIN, 12));
				mClass.setFont(new Font("SansSerif", Font.PLAIN, 12));
			}
			// The previous cell's labels are removed first. Without this, each repaint would keep
			// adding labels to the shared panel.
			removeAll();
			setLayout( new BoxLayout( this, BoxLayout.X_AXIS ) );
			mShortDescr.setPreferredSize( new Dimension( kRDMMsgDisplayPIDWidth, 10) );
			add(mShortDescr);
			add(Box.createHorizontalGlue());
			add(mClass);
			add(Box.createHorizontalGlue());
			return this;
		}
	}

	// method that intercepts on-close button to hide display instead of exiting
	public void windowActivated( WindowEvent e ){}
	public void windowClosed( WindowEvent e ){}
	/**
	 * Routing the close button through Hide also hides the sub-windows and clears the device,
	 * which HIDE_ON_CLOSE alone would not do.
	 */
	public void windowClosing( WindowEvent e )
	{
		Hide();
	}
	public void windowDeactivated( WindowEvent e ){}
	public void windowDeiconified( WindowEvent e ){}
	public void windowIconified( WindowEvent e ){}
	public void windowOpened( WindowEvent e ){}
	
	// method for when component gains/loses focus
	public void focusGained( FocusEvent e ){}
	/**
	 * The typed text becomes mGETData or mSETData only here, so the stored value follows the field
	 * only when the field loses focus.
	 */
	public void focusLost( FocusEvent e )
	{
		// An empty or unparsable GET field sets mGETData to 0 and turns the flag off.
		if( e.getSource() == mGETDataEntry )
		{
			mGETData = EnterGETData( mGETDataEntry.getText() );
		}
	
		// An empty SET field sets mSETData back to -1, so the SET action asks for a number.
		if( e.getSource() == mSETDataEntry )
		{
			mSETData = EnterSETData( mSETDataEntry.getText() );
		}
	}
	
}
