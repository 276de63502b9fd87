/*
 * Builds a Swing window that lists an RDM device's DMX personalities and lets the user send a new
 * one to the device. Unhide() loads the device's labels and list, a list selection enables Select,
 * and Select sends the parameter through the shared RDM thread and marks a change as pending. The
 * reply comes back through the static methods: UpdatePersonality() compares the device's current
 * personality with the requested one and either starts a one-shot timer, whose event refreshes the
 * device table and hides the window, or hands off to PersonalitySetFail(). Static fields hold the
 * list, labels, timer and selected device, so these static entry points work without an instance
 * reference.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Acts as the listener for the Select and Cancel buttons, the change timer and the personality
 * list, so actionPerformed and valueChanged branch on the event source.
 */
public class RdmPersonalityDisplay extends JFrame implements ActionListener, ListSelectionListener
{
    /**
     * Shared width for the list header, the personality panel and the device panel, so the two
     * panels line up at 310 pixels.
     */
    private static final int kWindowWidth = 310;

    /**
     * Static so UpdateList() can refill it; each new instance replaces it, and the static methods
     * then act on the latest window's components.
     */
    private static DefaultListModel      mPersonalityListModel;
    private static JList                 mPersonalityList;  // DMX Personality List display
    private        JScrollPane           mPersonalityListPane;
    
    private JPanel mPersonalityPanel;   // personality list
    private JPanel mDeviceIdPanel;      // Universe and DMX address

    private JPanel mMainPanel;

    /**
     * Read by the static methods and by the list renderer; null means no device is shown, and
     * every static update checks for null first.
     */
    public static RdmDevice         mSelectedDevice;
    public static RdmDmxPersonality mSelectedPersonality;
    
    // device id fields
    private JLabel mDeviceUnivLabel;
    private static JLabel mDeviceDmxAddrLabel;
    private JLabel mDeviceModelDescrLabel;
    private JLabel mDeviceSWVersionLabel;

    // button fields
    private JButton mSelectButton;
    private JButton mCancelButton;
    
    /**
     * Set only when Select actually sends a change; UpdatePersonality() acts only while it is true
     * and clears it first, so each sent request is judged once.
     */
    static boolean mPersonalityChangeSent = false;
    
    /**
     * Personality number requested by the last Select; UpdatePersonality() compares the device's
     * reported personality against it.
     */
    static short   mUserPersonality = 0;
    
    /**
     * Red status line where PersonalitySetFail() writes the failure text; Unhide() clears it.
     */
    static JLabel mChangeStatus;
    
    /**
     * Fires actionPerformed once, about 1 ms after UpdatePersonality() starts it, so the table
     * refresh and hide run later on the Swing event thread instead of inside the caller.
     */
    static Timer mChangeEvent;
    
    public RdmPersonalityDisplay()
    {
        super(" DMX Personalities ");
        
        // One-shot timer, because setRepeats(false) follows; the instance itself is the listener.
        mChangeEvent = new Timer (1, this);
        mChangeEvent.setRepeats(false);

        // Must run before the content pane is filled, because it creates mMainPanel.
        CreateMainPanel();
        
        getContentPane().add( mMainPanel );
        setResizable( true );
        pack();
        
        // Closing from the title bar only hides the frame; unlike Hide(), it leaves
        // mSelectedDevice and the pending flag as they are.
        setDefaultCloseOperation(RdmPersonalityDisplay.HIDE_ON_CLOSE);
        
        mSelectedPersonality = null;
        mSelectedDevice = null;
    }
    
    /**
     * Create the main panel for the RDM personality window.
     */
    private void CreateMainPanel()
    {
        // Both sub-panels must exist before they are added to mMainPanel below.
        CreatePersonalityPanel();
        CreateDeviceIdPanel();
        
        mMainPanel = new JPanel();
        mMainPanel.setLayout( new BoxLayout( mMainPanel, BoxLayout.Y_AXIS ) );
        
        mMainPanel.add( mPersonalityPanel );
        mMainPanel.add( Box.createVerticalStrut( 7 ) );
        mMainPanel.add( mDeviceIdPanel    );
    }
    
    /**
     * Fill in the DMX personality panel.
     */
    private void CreatePersonalityPanel()
    {
        JPanel listHeaderPanel = new JPanel();
        listHeaderPanel.setLayout(new BoxLayout(listHeaderPanel, BoxLayout.X_AXIS));
        // Caps the header at 10 pixels high so BoxLayout does not stretch it vertically.
        listHeaderPanel.setMaximumSize(new Dimension(kWindowWidth, 10));
        listHeaderPanel.add(Box.createHorizontalStrut(5));
        listHeaderPanel.add( new JLabel("#") );
        listHeaderPanel.add( Box.createHorizontalStrut(20) );
        listHeaderPanel.add( new JLabel("Description") );
        listHeaderPanel.add( Box.createHorizontalGlue() );
        listHeaderPanel.add( new JLabel("Footprint") );
        
        mPersonalityListModel = new DefaultListModel();
        mPersonalityList = new JList( mPersonalityListModel );
        // Fixed cell sizes spare the list from measuring every row; 12 visible rows at 18 pixels
        // give a viewport about 216 pixels tall.
        mPersonalityList.setFixedCellWidth( 125 );
        mPersonalityList.setFixedCellHeight( 18 );
        mPersonalityList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        mPersonalityList.setSelectedIndex( 0 );
        // Selection changes go to valueChanged, which enables or disables Select.
        mPersonalityList.addListSelectionListener( this );
        mPersonalityList.setVisibleRowCount( 12 );
        // Each row shows number, description and footprint; see PersonalityListRenderer.
        mPersonalityList.setCellRenderer( new PersonalityListRenderer() );
        
        mPersonalityListPane = new JScrollPane( mPersonalityList );
        
        // create the select and cancel buttons
        mSelectButton = new JButton( "Select" );
        mSelectButton.addActionListener( this );
        mSelectButton.setToolTipText( "Activate the highlighted DMX personality for this device" );
        // Stays disabled until valueChanged sees a non-null selection, so actionPerformed never
        // reads a personality before one is chosen.
        mSelectButton.setEnabled( false );
        mCancelButton = new JButton( "Cancel" );
        mCancelButton.addActionListener( this );
        mCancelButton.setToolTipText( "Return without changing the DMX personality for this device" );
        
        JPanel topButtonPanel = new JPanel();
        topButtonPanel.setLayout( new BoxLayout( topButtonPanel, BoxLayout.X_AXIS ) );
        topButtonPanel.add( mSelectButton );
        topButtonPanel.add( Box.createHorizontalStrut( 5 ) );
        topButtonPanel.add( mCancelButton );
        
        mChangeStatus = new JLabel( "" );
        mChangeStatus.setPreferredSize( new Dimension( 20, 20 ) );
        mChangeStatus.setForeground( Color.RED );
        
        JPanel statusPanel = new JPanel();
        statusPanel.setLayout( new BoxLayout( statusPanel, BoxLayout.X_AXIS ) );
        statusPanel.add( mChangeStatus );
        
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout( new BoxLayout( buttonPanel,  BoxLayout.Y_AXIS ) );
        buttonPanel.add( Box.createVerticalStrut( 5 ) );
        buttonPanel.add( topButtonPanel           );
        buttonPanel.add( Box.createVerticalStrut( 5 ) );
        buttonPanel.add( statusPanel              );
        
        JLabel noteLabel = new JLabel("*indicates active DMX personality");
        Font thisFont = new Font("Default", Font.PLAIN, 12);
        noteLabel.setFont(thisFont);
        
        JPanel starPanel = new JPanel();
        starPanel.setLayout(new BoxLayout(starPanel, BoxLayout.X_AXIS ) );
        starPanel.add( Box.createHorizontalGlue() );
        starPanel.add( noteLabel );
        starPanel.add( Box.createHorizontalGlue() );
        
        // create and add the personality panel to the main panel
        mPersonalityPanel = new JPanel();
        mPersonalityPanel.setLayout( new BoxLayout( mPersonalityPanel, BoxLayout.Y_AXIS ) );
        // Titled border outside, then 5-pixel padding on left, bottom and right, with the panel's
        // previous border innermost.
        mPersonalityPanel.setBorder( 
            BorderFactory.createCompoundBorder( 
                BorderFactory.createCompoundBorder( 
                    BorderFactory.createTitledBorder( "Select DMX Personality" ),
                    BorderFactory.createEmptyBorder( 0, 5, 5, 5 ) ), 
                mPersonalityPanel.getBorder()) );
        
        mPersonalityPanel.setPreferredSize( new Dimension( kWindowWidth, 310 ) );
        mPersonalityPanel.add( listHeaderPanel );
        mPersonalityPanel.add( mPersonalityListPane );
        mPersonalityPanel.add( starPanel      );
        mPersonalityPanel.add( Box.createVerticalStrut( 5 ) );
        mPersonalityPanel.add( buttonPanel );
    }
    
    /**
     * Fill in the device identification panel.
     */
    private void CreateDeviceIdPanel()
    {
        // top row: universe and DMX address
        JPanel topGroup = new JPanel();
        topGroup.setLayout( new GridLayout() );
        mDeviceUnivLabel = new JLabel( "none selected" );
        topGroup.add( mDeviceUnivLabel );
        mDeviceDmxAddrLabel = new JLabel( "none selected" );
        topGroup.add( mDeviceDmxAddrLabel );

        JPanel bottomGroup = new JPanel();
        bottomGroup.setLayout( new GridLayout() );
        mDeviceModelDescrLabel = new JLabel( "none selected" );
        bottomGroup.add( mDeviceModelDescrLabel );
        mDeviceSWVersionLabel = new JLabel( "none selected" );
        bottomGroup.add( mDeviceSWVersionLabel );
        
        // create and add the device id panel to the main panel
        mDeviceIdPanel = new JPanel();
        // Two rows, each holding a GridLayout pair of labels: universe with DMX address, then
        // model with software version.
        mDeviceIdPanel.setLayout( new GridLayout( 2, 1 ) );
        mDeviceIdPanel.setBorder( 
            BorderFactory.createCompoundBorder( 
                BorderFactory.createCompoundBorder( 
                    BorderFactory.createTitledBorder( "This Device" ),
                    BorderFactory.createEmptyBorder( 0, 5, 5, 5 ) ), 
                mDeviceIdPanel.getBorder()) );
        mDeviceIdPanel.setPreferredSize(new Dimension(kWindowWidth, 62));
        mDeviceIdPanel.add( topGroup );
        mDeviceIdPanel.add( bottomGroup );
    }
    
    /**
     * Called from outside this class when a personality reply arrives; with no pending change or
     * no shown device it does nothing.
     */
    public static void UpdatePersonality()
    {
        if (mSelectedDevice != null && mPersonalityChangeSent)
        {
            mPersonalityChangeSent = false;
            
            // A match means the device took the change, so the timer closes the window; otherwise
            // reason 11 makes PersonalitySetFail() show "FAIL" through its greater-than-10 branch.
            if (mSelectedDevice.GetDeviceInfo().GetCurrentDmxPersonality() == mUserPersonality)
            {
                mChangeEvent.start();
            }
            else
            {
                // the device did not take the new personality: report a general failure
                PersonalitySetFail((short) 11);
            }
        }
    }
    
    /**
     * Show why a DMX personality change (PID 224) failed, based on the nack reason.
     */
    public static void PersonalitySetFail(short iReason)
    {
        // Maps a nack reason to status text and to the device's parameter retrieval status, then
        // clears the list selection.
        if (mSelectedDevice != null)
        {
            // These four reasons also print the reason to the console and show the generic "ERROR"
            // text.
            if ((iReason==0)||(iReason==1)||(iReason==5)||(iReason==8))
            {
                System.out.println("DMX personality change failed, nack reason: " + iReason);
                mChangeStatus.setText("ERROR");
                mSelectedDevice.SetParamRetrievalStatus(iReason, RDMMsgThread.kPIDDmxPersonality);
            }
            else
            {
                if (iReason == 2)
                {
                    mChangeStatus.setText("HW fault");
                    mSelectedDevice.SetParamRetrievalStatus(RDMMsgThread.kPIDDmxPersonality, RdmParameter.kParamStatusFailed);
                }
                else if (iReason == 3)
                {
                    mChangeStatus.setText("Proxy reject");
                    mSelectedDevice.SetParamRetrievalStatus(RDMMsgThread.kPIDDmxPersonality, RdmParameter.kParamStatusFailed);
                }
                else if (iReason == 4)
                {
                    mChangeStatus.setText("Write protected");
                    mSelectedDevice.SetParamRetrievalStatus(RDMMsgThread.kPIDDmxPersonality, RdmParameter.kParamStatusFailed);
                }
                else if (iReason == 6)
                {
                    mChangeStatus.setText("Personality out of range");
                    // The only branch that records kParamStatusSuccess instead of
                    // kParamStatusFailed.
                    mSelectedDevice.SetParamRetrievalStatus(RDMMsgThread.kPIDDmxPersonality, RdmParameter.kParamStatusSuccess);
                }
                else if ((iReason==7)||(iReason==10))
                {
                    mChangeStatus.setText("Buffer full");
                    mSelectedDevice.SetParamRetrievalStatus(RDMMsgThread.kPIDDmxPersonality, RdmParameter.kParamStatusFailed);
                }
                else if (iReason == 9)
                {
                    mChangeStatus.setText("Sub device out of range");
                    mSelectedDevice.SetParamRetrievalStatus(RDMMsgThread.kPIDDmxPersonality, RdmParameter.kParamStatusFailed);
                }
                else if (iReason > 10)
                {
                    mChangeStatus.setText("FAIL");
                    mSelectedDevice.SetParamRetrievalStatus(RDMMsgThread.kPIDDmxPersonality, RdmParameter.kParamStatusFailed);
                }
                else
                {
                    mSelectedDevice.SetParamRetrievalStatus(RDMMsgThread.kPIDDmxPersonality, RdmParameter.kParamStatusFailed);
                }
            }
            
            // Clearing the selection makes valueChanged see null and disable Select, so the user
            // must choose again before retrying.
            mPersonalityList.clearSelection();
        }
    }
    
    /**
     * Lets outside code refresh the address label after the device's DMX address changes, without
     * reloading the rest of the window.
     */
    public static void UpdateDmxAddress()
    {
        if (mSelectedDevice != null)
        {
            mDeviceDmxAddrLabel.setText( String.format("DMX Addr:   %d", mSelectedDevice.GetDmxAddress()) );
        }
    }
    
    /**
     * Hide the personality window.
     */
    public void Hide()
    {
        // hide the window and clear the selected device
        mSelectedDevice = null;
        // The list and labels keep their contents; the next Unhide() overwrites them.
        setVisible( false );
    }
    
    /**
     * Display the DMX personality window for a given device.
     * 
     * @param iDevice  RDM device to work with.
     */
    public void Unhide( RdmDevice iDevice )
    {
        // A null device leaves the window and its state untouched.
        if (iDevice != null)
        {
            // Drops any pending change from an earlier session so its late report is not applied
            // to this device, and its status text.
            mPersonalityChangeSent = false;
            mChangeStatus.setText("");
            // update the selected device
            mSelectedDevice = iDevice;

            // update the device ID fields
            if (RdmConfigDisplay.IsUnivAlpha()) {
                mDeviceUnivLabel.setText( String.format("Universe: %s", RdmConfigDisplay.GetAlphaUniverse( mSelectedDevice.GetUniverse() ) ) );
            }
            else {
                // Keeps only the low 8 bits, so a negative value such as -1 prints as 255.
                mDeviceUnivLabel.setText( String.format("Universe: %d", mSelectedDevice.GetUniverse() & 0xFF ) );
            }
            mDeviceDmxAddrLabel.setText( String.format("DMX Addr:   %d", mSelectedDevice.GetDmxAddress() ) );
            
            mDeviceModelDescrLabel.setText( String.format("Model: %s", mSelectedDevice.GetDeviceModelDescr() ) );
            mDeviceSWVersionLabel.setText( String.format("SW Version: %s", mSelectedDevice.GetSWVersionLabel() ) );

            // and show the window
            setVisible( true );
            
            // Fills the list after the window is shown, using the device just stored in
            // mSelectedDevice.
            UpdateList();
        }
    }
    
    /**
     * Hands the shared model to the device's info object, which fills it; with no device the
     * previous rows stay.
     */
    public static void UpdateList()
    {
        if (mSelectedDevice != null)
        {
            // update the personality list
            mSelectedDevice.GetDeviceInfo().DisplayPersonalityList( mPersonalityListModel );
        }
    }
    
    /**
     * Ignores events still adjusting and events from any other list, so each completed selection
     * is handled once.
     */
    @Override
    /**
     * Handle selection of an entry in the personality list.
     */
    public void valueChanged( ListSelectionEvent e )
    {
        // make sure this is a valid list selection for this window
        if ((e.getValueIsAdjusting() == false)&&(e.getSource()==mPersonalityList))
        {
            // The model holds RdmDmxPersonality objects, so the cast matches what the device info
            // adds to it.
            RdmDmxPersonality select = (RdmDmxPersonality)mPersonalityList.getSelectedValue();
            
            if (select != null)
            {
                // Keeps the last non-null choice; a later null selection only disables Select and
                // does not clear this field.
                mSelectedPersonality = select;
                mSelectButton.setEnabled(true);
            }
            else
            {
                mSelectButton.setEnabled(false);
            }
        }
    }
    
    /**
     * Handle button actions.
     */
    public void actionPerformed( ActionEvent e )
    {
        if (e.getSource()==mSelectButton)
        {
            if (mSelectedDevice != null)
            {
                // Recorded even when no change is sent, so UpdatePersonality() always compares
                // against the latest choice.
                mUserPersonality = mSelectedPersonality.GetPersonalityNumber();
                
                // Sends a message only when the chosen number differs from the device's current
                // one; choosing the active personality just closes the window.
                if (mSelectedDevice.GetDeviceInfo().GetCurrentDmxPersonality() != mSelectedPersonality.GetPersonalityNumber())
                {
                    mPersonalityChangeSent = true;
                    // The reply comes back later through UpdatePersonality() or
                    // PersonalitySetFail(); the window stays open until then.
                    S400_Tools.myRDMThread.SetParameter(mSelectedDevice, RDMMsgThread.kPIDDmxPersonality, mSelectedPersonality.GetPersonalityNumber());
                }
                else
                {
                    Hide();
                }
            }
        }
        else if (e.getSource()==mCancelButton)
        {
            // Dropping the pending flag makes any later reply to an already sent request be
            // ignored by UpdatePersonality().
            mPersonalityChangeSent = false;
            Hide();
        }
        else if (e.getSource()==mChangeEvent)
        {
            // Runs from the one-shot timer started by a confirmed change, refreshing the device
            // table before the window hides.
            RdmConfigDisplay.UpdateDeviceTable(true);
            Hide();
        }
    }
    
    /**
     * Renders one DMX personality per list row: number, description and footprint.
     */
    class PersonalityListRenderer extends JPanel implements ListCellRenderer {
        private JLabel mPersNum;
        private JLabel mSlotCount;
        private JLabel mDescription;
        
        public PersonalityListRenderer() {
            // define the main layout for this object
            setLayout( new BoxLayout( this, BoxLayout.X_AXIS ) );
        }

        /**
         * Returns the same panel for every row after rebuilding its labels, so the list paints
         * each row from this single component.
         */
        public Component getListCellRendererComponent(JList list, Object value , int index, boolean isSelected, boolean cellHasFocus)
        {
            // get the DMX personality for this cell
            RdmDmxPersonality thisPers = (RdmDmxPersonality)value;

            // create the three components for this cell
            if ((RdmPersonalityDisplay.mSelectedDevice != null) && (thisPers.GetPersonalityNumber()==RdmPersonalityDisplay.mSelectedDevice.GetDeviceInfo().GetCurrentDmxPersonality()) )
            {
                // The star marks the device's current personality; e.g. if the device reports 2,
                // the row for personality 2 reads "*2".
                mPersNum = new JLabel( String.format("*%d", thisPers.GetPersonalityNumber()) );
            }
            else
            {
                mPersNum = new JLabel( String.format("%d", thisPers.GetPersonalityNumber()) );
            }
            mPersNum.setPreferredSize( new Dimension(20, 20) );
            
            mDescription = new JLabel( thisPers.GetDescription() );
            mSlotCount = new JLabel( String.format("%d", thisPers.GetSlotCount()) );
            
            // determine the background color for this cell
            setBackground(Color.WHITE);
            // The selected row is painted cyan and every other row white.
            if ( isSelected ) {
                setBackground( Color.CYAN );
            } 

            // clear this component, add the three new components, and return the panel
            removeAll();
            // removeAll() runs first so labels from the previous row are not left on the shared
            // panel; the layout is then set again before the new components are added.
            setLayout( new BoxLayout( this, BoxLayout.X_AXIS ) );
            add( mPersNum     );
            add( Box.createHorizontalStrut( 10 ) );
            add( mDescription );
            add( Box.createHorizontalGlue()    );
            add( mSlotCount   );
            return this;
        }
    }
}
