/*
 * Shows a window for running and querying RDM self tests on one device at a time. The constructor
 * builds a self-test panel (a list and two rows of buttons) and a device identity panel, then
 * stacks them. Unhide binds a device, fills the labels and refreshes the list, and Hide unbinds
 * it. Button presses and double clicks become GET or SET requests on S400_Tools.myRDMThread for
 * the bound device. Static fields and methods let other code refresh the list, the address label
 * and the running indicator without a reference to the window, so an instance must be built before
 * those methods are called.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class RdmSelfTestDisplay extends JFrame implements ActionListener, ListSelectionListener 
{
	/**
	 * Preferred width shared by the self-test and device panels, so both line up in the vertical
	 * main panel.
	 */
	private	static final int	kWindowWidth = 470;
	
	/**
	 * The list model, list, DMX label and running indicator are static so the static update
	 * methods can reach them; each is assigned when the constructor runs, and a later instance
	 * would replace them.
	 */
	private	static	DefaultListModel 	mSelfTestListModel;
	private static JList				mSelfTestList;
	private	JScrollPane					mSelfTestListPane;
	private	JPanel						mSelfTestPanel;
	
	private JPanel						mDeviceIdPanel;
	
	private JPanel						mMainPanel;
	
	/**
	 * Device the window is bound to: set by Unhide, cleared by Hide and the constructor, and
	 * passed to each request the buttons send.
	 */
	public static	RdmDevice				mSelectedDevice;
	/**
	 * Last non-null list selection; it keeps its old value when the selection is cleared.
	 */
	public static	RdmSelfTestDescription	mSelectedTest;
	private	JLabel 					mDeviceUnivLabel;
	private static	JLabel 					mDeviceDmxAddrLabel;
	private JLabel					mDeviceModelDescrLabel;
	private JLabel					mDeviceSWVersionLabel;
	
	private JButton				mRunAllButton;
	private JButton				mRunTestButton;
	private	JButton				mStopAllButton;
	private	JButton				mIsRunningButton;
	private	static	JTextArea			mIsRunningText;
	
	private	JButton				mRefreshButton;
	
	public RdmSelfTestDisplay ()
	{
		super ( " RDM Self Test Options " );

		// Both sub-panels must exist before CreateMainPanel adds them, and mMainPanel is created
		// just before that call for the same reason.
		CreateSelfTestPanel ();		
		CreateDeviceIdPanel ();		
		
		mMainPanel = new JPanel ();
		CreateMainPanel ();
		
		getContentPane().add ( mMainPanel ) ;
		
		setResizable ( true ) ;
		pack () ; 
	    // Closing the frame only hides it and does not go through Hide, so mSelectedDevice stays
	    // set after a window close.
	    setDefaultCloseOperation ( WindowConstants.HIDE_ON_CLOSE ) ;
	    
	    mSelectedTest = null;
	    mSelectedDevice = null;
	}
	
	private	void	CreateMainPanel ()
	{
		mMainPanel.setLayout ( new BoxLayout ( mMainPanel, BoxLayout.Y_AXIS ) );		
		
		mMainPanel.add ( mSelfTestPanel );
		mMainPanel.add ( Box.createVerticalStrut ( 7 ) );
		mMainPanel.add ( mDeviceIdPanel );
	}
	
	private	void	CreateSelfTestPanel ()
	{
		mSelfTestListModel = new DefaultListModel <RdmSelfTestDescription> ();
		
		mSelfTestList = new JList ( mSelfTestListModel );
		mSelfTestList.setFixedCellWidth ( 125 );
		mSelfTestList.setFixedCellHeight( 18 );
		mSelfTestList.setSelectionMode ( ListSelectionModel.SINGLE_SELECTION );
		// On the still-empty model this selects nothing, and the listener is added only
		// afterwards, so no selection event fires here.
		mSelfTestList.setSelectedIndex ( 0 );
		mSelfTestList.addListSelectionListener ( this );
		mSelfTestList.setVisibleRowCount ( 12 );
		mSelfTestList.setCellRenderer ( new SelfTestListRenderer () );
		mSelfTestList.addMouseListener ( new MouseAdapter ()
		{
			// a double click runs the selected self test
			@Override
			public void mouseClicked ( MouseEvent me )
			{
				if ( me.getClickCount () == 2 )
				{
					// The clicked row only decides whether anything runs; the test number sent
					// comes from mSelectedTest, which valueChanged sets from the selection.
					int lIndex = mSelfTestList.locationToIndex ( me.getPoint () );
					if ( lIndex >= 0 )
					{
						mRunTestButton.setEnabled ( true );
						S400_Tools.myRDMThread.SetParameter ( RdmSelfTestDisplay.mSelectedDevice, RDMMsgThread.kPIDPerformSelfTest, mSelectedTest.GetTestNumber () );
					}
				}
			}
		} );
		
		mSelfTestListPane = new JScrollPane ( mSelfTestList );
		
		mRunAllButton = new JButton( "Run All" );
		mRunAllButton.addActionListener(this);
		mRunAllButton.setToolTipText("Run all self tests on this device");

		mRunTestButton = new JButton( "Run Selected" );
		mRunTestButton.addActionListener(this);
		mRunTestButton.setToolTipText("Run selected self test on this device");
		// Stays disabled until valueChanged or a double click finds a test to run.
		mRunTestButton.setEnabled ( false );

		mRefreshButton = new JButton ( "Refresh", LoadIcon ( "rsc/refresh.png" ) );
		mRefreshButton.addActionListener ( this );
		mRefreshButton.setToolTipText ( "Refresh list of self tests for this device" );
		
		JPanel lTopButtonPanel = new JPanel ();
		lTopButtonPanel.setLayout ( new BoxLayout ( lTopButtonPanel, BoxLayout.X_AXIS ) );		
		lTopButtonPanel.add ( mRunAllButton );
		lTopButtonPanel.add ( Box.createHorizontalStrut ( 5 ) );
		lTopButtonPanel.add ( mRunTestButton );
		lTopButtonPanel.add ( Box.createHorizontalStrut ( 5 ) );
		lTopButtonPanel.add ( mRefreshButton );
		
		mStopAllButton = new JButton( "Stop All" );
		mStopAllButton.addActionListener(this);
		mStopAllButton.setToolTipText("Stop all self tests on this device");

		mIsRunningButton = new JButton ( "Is Test Running" );
		mIsRunningButton.addActionListener(this);
		mIsRunningButton.setToolTipText("Get whether any tests are currently running on this device");
		
		// Four spaces give the indicator a starting width, and the maximum size stops BoxLayout
		// from stretching it across the row.
		mIsRunningText = new JTextArea ( "    " );
		mIsRunningText.setMaximumSize( new Dimension ( 40, 25 ) );
		mIsRunningText.setToolTipText("Whether any self tests are currently running on this device");
		mIsRunningText.setEditable ( false );
		
		JPanel lBottomButtonPanel = new JPanel ();
		lBottomButtonPanel.setLayout ( new BoxLayout ( lBottomButtonPanel, BoxLayout.X_AXIS ) );
		lBottomButtonPanel.add ( mStopAllButton );
		lBottomButtonPanel.add ( Box.createHorizontalStrut ( 5 ) );
		lBottomButtonPanel.add ( mIsRunningButton );
		lBottomButtonPanel.add ( mIsRunningText );
		lBottomButtonPanel.add ( Box.createHorizontalStrut ( 50 ) );
		
		JPanel	lButtonPanel = new JPanel ();
		lButtonPanel.setLayout ( new BoxLayout ( lButtonPanel, BoxLayout.Y_AXIS ) );
		lButtonPanel.add ( Box.createVerticalStrut ( 5 ) );
		lButtonPanel.add ( lTopButtonPanel );
		lButtonPanel.add ( Box.createVerticalStrut ( 5 ) );
		lButtonPanel.add ( lBottomButtonPanel );
		
		mSelfTestPanel = new JPanel ();
		mSelfTestPanel.setLayout ( new BoxLayout ( mSelfTestPanel, BoxLayout.Y_AXIS ) );
		// The titled border with 5-pixel padding on the left, bottom and right is wrapped around
		// whatever border the panel already had.
		mSelfTestPanel.setBorder( BorderFactory.createCompoundBorder ( BorderFactory.createCompoundBorder
			( BorderFactory.createTitledBorder ( "Self Tests" ),
				BorderFactory.createEmptyBorder ( 0, 5, 5, 5 )), mSelfTestPanel.getBorder() ) );

		// Twelve visible rows of 18 pixels take 216 of the 310, leaving the rest for the button
		// rows and the border.
		Dimension lSize = new Dimension ( kWindowWidth, 310 );
		mSelfTestPanel.setPreferredSize( lSize );
		mSelfTestPanel.add ( mSelfTestListPane );
		mSelfTestPanel.add ( lButtonPanel );
	}
	
	private	void	CreateDeviceIdPanel ()
	{
		mDeviceIdPanel = new JPanel ();
		mDeviceIdPanel.setLayout ( new BoxLayout ( mDeviceIdPanel, BoxLayout.X_AXIS ) );

		mDeviceIdPanel.setBorder ( BorderFactory.createCompoundBorder ( BorderFactory.createCompoundBorder
			( BorderFactory.createTitledBorder ( "This Device" ),
				BorderFactory.createEmptyBorder ( 0, 5, 5, 5 )), mDeviceIdPanel.getBorder() ) );

		Dimension lSize = new Dimension ( kWindowWidth, 50 );
		mDeviceIdPanel.setPreferredSize( lSize );
		
		// Each label reads "none selected" until Unhide fills it; glue between the labels spreads
		// the four across the width.
		mDeviceUnivLabel = new JLabel ( "none selected" );
		mDeviceIdPanel.add ( mDeviceUnivLabel );
		mDeviceIdPanel.add ( Box.createHorizontalGlue () );
		mDeviceDmxAddrLabel = new JLabel ( "none selected" );
		mDeviceIdPanel.add ( mDeviceDmxAddrLabel );
		mDeviceIdPanel.add ( Box.createHorizontalGlue () );
		mDeviceModelDescrLabel = new JLabel ( "none selected" );
		mDeviceIdPanel.add ( mDeviceModelDescrLabel );
		mDeviceIdPanel.add ( Box.createHorizontalGlue () );
		mDeviceSWVersionLabel = new JLabel ( "none selected" );
		mDeviceIdPanel.add ( mDeviceSWVersionLabel );
		
	}
	
	/**
	 * Looks the name up as a classpath resource relative to this class first and, failing that,
	 * passes the same string to ImageIcon as a file path.
	 */
	private ImageIcon LoadIcon ( String iFile )
	{
		URL imgURL = getClass().getResource( iFile );
		if ( imgURL != null )
		{
		    return new ImageIcon ( imgURL );
		}
		return new ImageIcon ( iFile );
	}
	
	/**
	 * Does nothing while no device is bound; otherwise re-reads the address from the device, so
	 * address 17 shows as "DMX Addr:   17".
	 */
	public static void		UpdateDmxAddress ()
	{
		if ( mSelectedDevice != null )
		{
			mDeviceDmxAddrLabel.setText ( String.format("DMX Addr:   %d", mSelectedDevice.GetDmxAddress() ) );
		}
	}
	
	/**
	 * Clearing the device makes UpdateDmxAddress and UpdateSelfTestList do nothing until the next
	 * Unhide.
	 */
	public	void	Hide ()
	{
		mSelectedDevice = null;
		setVisible ( false );		
	}
	
	/**
	 * A null device leaves the window and its labels untouched; otherwise all labels are filled,
	 * the window is shown and the list is refreshed last.
	 */
	public	void	Unhide ( RdmDevice iDevice )
	{
		if ( iDevice != null )
		{
			mSelectedDevice = iDevice;
			
			if ( RdmConfigDisplay.IsUnivAlpha () )
			{
				// Alpha mode asks RdmConfigDisplay for a name for the universe; otherwise only the
				// low eight bits are printed, so a value of -1 shows as 255.
				mDeviceUnivLabel.setText ( String.format ( "Universe: %s", RdmConfigDisplay.GetAlphaUniverse( mSelectedDevice.GetUniverse() ) ) );
			}
			else
			{
				mDeviceUnivLabel.setText ( String.format ( "Universe: %d", mSelectedDevice.GetUniverse() & 0xFF ) );
			}
			
			mDeviceDmxAddrLabel.setText ( String.format ( "DMX Addr:   %d", mSelectedDevice.GetDmxAddress() ) );

			mDeviceModelDescrLabel.setText ( String.format("Model: %s", mSelectedDevice.GetDeviceModelDescr () ) );
			mDeviceSWVersionLabel.setText ( String.format("SW Version: %s", mSelectedDevice.GetSWVersionLabel () ) );
			// Clears the running indicator so an answer from a previously bound device is not
			// shown for this one.
			mIsRunningText.setText ( "" );
			
			setVisible ( true );
			UpdateSelfTestList ();
		}
	}
	
	/**
	 * Has the bound device refill the shared list model; does nothing when no device is bound.
	 */
	public	static	void	UpdateSelfTestList ()
	{
		if ( mSelectedDevice != null )
		{
			mSelectedDevice.DisplaySelfTestList( mSelfTestListModel );			
		}
	}
	
    @Override
    public void valueChanged ( ListSelectionEvent e )
    {
        // Only final selection events from the test list are handled, skipping the intermediate
        // ones fired while the selection is still changing.
        if (e.getValueIsAdjusting() == false && e.getSource() == mSelfTestList ) 
        {
            RdmSelfTestDescription select = ( RdmSelfTestDescription ) mSelfTestList.getSelectedValue ();
            if (select != null) 
            {
                mRunTestButton.setEnabled(true);
                mSelectedTest = select;
            }
            else
            {
                mRunTestButton.setEnabled(false);
            }
        }
    }
	
	/**
	 * Draws every row with this one panel, rebuilding its single label on each call; list items
	 * must be RdmSelfTestDescription, as the cast requires.
	 */
	class SelfTestListRenderer extends JPanel implements ListCellRenderer 
	{
		private JLabel mDescription;
				
		public SelfTestListRenderer ()
		{
			setLayout ( new BoxLayout ( this, BoxLayout.X_AXIS ) );
		}
		
		@Override
		public Component getListCellRendererComponent ( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus )
		{
			RdmSelfTestDescription ltest = ( RdmSelfTestDescription ) value;
			
			mDescription = new JLabel ( ltest.GetDescription () );
			// The background is reset to white first because the same panel draws every row, then
			// turned cyan for the selected one.
			setBackground ( Color.WHITE );
			
			if ( isSelected )
			{
				setBackground ( Color.CYAN );
			}
			// removeAll leaves only the new label; without it, labels from earlier rows would pile
			// up in the panel.
			this.removeAll ();
			add ( mDescription );
			return this;
		}	
	}
	
	/**
	 * Only replies for the perform-self-test parameter change the indicator. A NACK shows "Nack"
	 * and an ACK timer "AckT". Otherwise the first data byte decides: 0 shows "No", and any other
	 * value, such as 1, shows "Yes". A reply with no data shows "Err".
	 */
	public	static void	ShowResponse ( ArtnetRdmMessage iMsg )
	{
		if ( iMsg.GetParamID() == RDMMsgThread.kPIDPerformSelfTest )
		{
			if ( iMsg.GetResponseType() == RDMMsgThread.kResponseTypeNackReason )
			{
				mIsRunningText.setText ( "Nack" );
			}
			else if ( iMsg.GetResponseType() == RDMMsgThread.kResponseTypeAckTimer )
			{
				mIsRunningText.setText ( "AckT" );
			}
			else if ( iMsg.GetParamLength () > 0 )
			{
				byte lAnswer = iMsg.GetParamDataByte ();
				if ( lAnswer == 0 )
				{
					mIsRunningText.setText ( "No" );
				}
				else
				{
					mIsRunningText.setText ( "Yes" );
				}
			}
			else
			{
				mIsRunningText.setText ( "Err" );								
			}			
		}		
	}
        

	/**
	 * Each branch compares the event source with one button, so a press sends at most one request;
	 * only the running query checks that a device is bound.
	 */
	@Override
	public void actionPerformed ( ActionEvent e )
	{
		if ( e.getSource () == mRunAllButton )
		{
			// Run All sends test number 0xff for the perform-self-test parameter, while Stop All
			// below sends 0 for the same parameter.
			S400_Tools.myRDMThread.SetParameter ( mSelectedDevice, RDMMsgThread.kPIDPerformSelfTest, (byte) 0xff );
		}
		
		if ( e.getSource () == mRunTestButton )
		{
			S400_Tools.myRDMThread.SetParameter ( mSelectedDevice, RDMMsgThread.kPIDPerformSelfTest, mSelectedTest.GetTestNumber () );
		}
		
		if ( e.getSource () == mRefreshButton )
		{
			// Refresh asks for the self-test description parameter with data byte 1.
			S400_Tools.myRDMThread.GetParameter ( mSelectedDevice, RDMMsgThread.kPIDSelfTestDescription, (byte) 1 );
		}
		
		if ( e.getSource () == mStopAllButton )
		{
			S400_Tools.myRDMThread.SetParameter ( mSelectedDevice, RDMMsgThread.kPIDPerformSelfTest, (byte) 0 );
		}
		
		if ( e.getSource () == mIsRunningButton )
		{
			if ( mSelectedDevice != null )
			{
				// Unlike the other buttons this is a GET of the perform-self-test parameter, with
				// the thread first switched to its self-test response mode.
				S400_Tools.myRDMThread.SetShowResponse ( RDMMsgThread.kShowSelfTestResponse );
				S400_Tools.myRDMThread.GetParameter ( mSelectedDevice, RDMMsgThread.kPIDPerformSelfTest );				
			}
		}
	}
}
