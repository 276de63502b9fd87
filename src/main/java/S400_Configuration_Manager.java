/*
 * Runs the Swing window for configuring S400 devices over UDP. It lists front-of-house, module and
 * node devices that answer on the network or are added by hand, shows the selected device's name
 * and universe settings, and sends edits back. Replies arrive through the public Process methods,
 * which feed the shared Configuration_Tracker and refresh the three lists through
 * UpdateDisplayLists. Text edits go through ProcessTextChanges into the selected device's modified
 * info message, DisplayConfigs paints changed fields yellow, and Update copies the modified
 * message over the original and sends it. A 200 ms timer broadcasts status and info requests, and
 * Save/Load move the tracker's devices to and from .S400 files. The tracker, socket, selected
 * device and device lists are static, so the constructor must run before RefreshStatus or
 * mergeDevice is called.
 */
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

/**
 * The window is its own listener for buttons, text fields, the merge combo box, the heartbeat
 * timer, focus loss and list selection. actionPerformed and valueChanged therefore tell events
 * apart only by their source object or their action command.
 */
public class S400_Configuration_Manager extends JFrame implements
ActionListener, FocusListener, ListSelectionListener {
    
    private static final long serialVersionUID = 12L;
    
    /**
     * Swing timer period in milliseconds. A status request goes out every kHeartbeatStatusTimers
     * ticks, so 5 × 200 ms gives one request per second; info requests use the next constant.
     */
    private static final int kHeartbeatTimerDelay    = 200;
    private static final int kHeartbeatStatusTimers  = 5;
    private static final int kHeartbeatInfoTimers    = 15;   // about 3 seconds
    /**
     * Background colours that DisplayConfigs gives a field: yellow when the modified value differs
     * from the device's original value, white when the two match.
     */
    private static final Color kModifiedColor        = Color.YELLOW;
    private static final Color kDefaultColor         = Color.WHITE;
    /**
     * Shared display mode read by DisplayConfigs and EnterUniverse. True shows and parses
     * universes as letters (0 is A, 26 is AA); false uses three-digit numbers. The Alpha/Numeric
     * buttons and incoming setup replies both set it.
     */
    public static boolean mDisplayUniversesAlpha;
    
    // Live devices in the system
    private JButton mGetConfigurationsButton;
    
    /**
     * Each of the three lists is backed by a model that UpdateDisplayLists refills from the
     * tracker by device type. The list items are S400Device objects, drawn by ConfigListRenderer.
     */
    private DefaultListModel mFOH_ListModel;
    private JList mFOH_List;
    private JScrollPane mFOH_ListPane;
    
    private DefaultListModel mRI_ListModel;
    private JList mRI_List;
    private JScrollPane mRI_ListPane;
    
    private DefaultListModel mNode_ListModel;
    private JList mNode_List;
    private JScrollPane mNode_ListPane;
    
    private JComboBox mMergeList;
    /**
     * Set just before the combo box is changed from code. The action event that this change
     * produces is then swallowed instead of being broadcast as a new merge setting, and the
     * handler clears the flag again.
     */
    private boolean mIgnoreMergeEvent;
  
    /**
     * mListPanel holds the three device lists on the left, mConfigDisplayPanel holds the settings
     * editor, and mMainPanel joins the two.
     */
    private JPanel mListPanel;
    private JPanel mConfigDisplayPanel;
    private JPanel mMainPanel;
    
    /**
     * Editor sub-panels whose visibility valueChanged switches by device kind. FOH shows the
     * config, FOH input and FOH output panels. Modules show the config and RI output panels. Nodes
     * show either the node pair or the super-node pair.
     */
    private JPanel mFohInputPanel;
    private JPanel mFohOutputPanel;
    private JPanel mRiOutputPanel;
    private JPanel mConfigPanel;
    private JPanel mNodeConfigPanel;
    private JPanel mNodeOutputPanel;
    private JPanel mSuperNodeConfigPanel;
    private JPanel mSuperNodeOutputPanel;
    
    JRadioButton mSelectArtnetButton;
    JRadioButton mSelectsACNButton;
    JRadioButton mSelectBLOn;
    JRadioButton mSelectBLOff;
    /**
     * Holds the current Ethernet DMX format code (the Art-Net or sACN constant), not a true/false
     * value. It sets the input universe limit, 255 under Art-Net and 701 otherwise. Only
     * CreateConfigPanel and ProcessEthFormat change it, so it moves only when a setup reply is
     * processed.
     */
    byte mEthFormatIsArtnet;
    
    /**
     * DisplayConfigs enables this button while any field differs from the original values and
     * shows the reminder label with it. Update and Revert paths hide them again.
     */
    JButton mConfigUpdate;
    JLabel mUpdateReminderLabel;
    
    // variables used by Configuration_Manager
    static File loadFile;
    /**
     * loadFile and saveFile hold the last file loaded or saved. The file choosers open at
     * loadFile, and its absolute path is stored under LAST_OUTPUT_DIR.
     */
    static File saveFile;
    /**
     * User preference node whose LAST_OUTPUT_DIR entry holds the absolute path of the last
     * configuration file. An empty string means no file is offered at startup.
     */
    public Preferences mPrefs;

    private Font mButtonFont = new Font("Serif", Font.PLAIN, 20);

    private JPanel saveConfigurationPanel;
    private JPanel saveButtonPanel;
    /**
     * Shared text area. LoadConfiguration clears it and makes it read-only, and the Load Software
     * action changes its font.
     */
    static JTextArea text = new JTextArea(7, 25);

    static JScrollPane textScroll;
    /**
     * CreateConfigPanel replaces these buttons with labelled ones. The save button starts
     * disabled, and the list renderer enables both save and load as soon as any list row is drawn.
     */
    private JButton storeButton = new JButton("Store");
    private JButton mergeDialogButton;
    private JButton loadButton = new JButton("Load");
    static ArrayList<S400Device> mSavedDeviceList = new ArrayList<S400Device>();
    /**
     * Devices added by hand through the add buttons go into this list, and the remove buttons take
     * devices out of it. AddFakeModule searches it for the first unused generated address.
     */
    static ArrayList<S400Device> mWorkingDeviceList = new ArrayList<S400Device>();

    /**
     * Candidate addresses for hand-added modules. generateIPAddressSet rebuilds this list from
     * scratch on every add.
     */
    private ArrayList<InetAddress> IPAddressSet = new ArrayList<InetAddress>();

    // The following is a temp var. to track no of dev. in tab
    private int rack, node, foh;

    /**
     * Static labels showing the configuration's file name and its counts of FOH, module and node
     * devices.
     */
    static JLabel mCountRILabel, mCountFOHLabel, mCountNodeLabel, mFileNameLabel;

    private JButton mAddFOH;
    /**
     * Each remove button stays disabled until a row of its own list is selected, and is disabled
     * again after every removal.
     */
    public static JButton mRemoveFOH;
    
    private JButton mAddRI;
    public static JButton mRemoveRI;
    
    public static JButton mRemoveNode;
    private JButton mAddNode;
    
    JRadioButton mButtonNumeric;
    JRadioButton mButtonAlpha;
    
    private JPanel mFOHButtonPanel;
    private JPanel mRIButtonPanel;
    private JPanel mNodeButtonPanel;
       
    private InetAddress mGeneratedIPAddr;
    /**
     * Prefix for generated module addresses. generateIPAddressSet appends two octets of 0 to 255
     * each, giving 99.99.x.y.
     */
    private String IPstr = "99.99.";

    /**
     * Static message and socket used by the static mergeDevice, which cannot reach instance
     * fields. Both are set in the constructor, so mergeDevice must not run before one instance
     * exists.
     */
    private static ArtnetInfoMessage sSetInfoMsgMerge;
    private static DatagramSocket sSocketMerge;
    
    /**
     * Editable fields for the selected device, all created by InitTextFields with fixed sizes: 10
     * input universe/system pairs, 2 FOH outputs, a 2 × 2 module output grid, 6 node outputs and
     * 16 super-node outputs.
     */
    private TextFieldFocus mDeviceNameText;
    private TextFieldFocus mInputUniverseText[];
    private TextFieldFocus mInputSystemText[];
    private TextFieldFocus mOutputUniverseFohText[];
    private TextFieldFocus mOutputUniverseRiText[][];
    
    private TextFieldFocus mNodeNameText;
    private TextFieldFocus mSuperNodeNameText;
    private TextFieldFocus mOutputUniverseNodeText[];
    private TextFieldFocus mOutputUniverseSuperNodeText[];

    /**
     * Socket used by every send in this class. It is static so that RefreshStatus, which is static
     * too, can reach it.
     */
    private static DatagramSocket mSocket;

    /**
     * Timer and tick counters that drive ProcessTimer. Each counter counts 200 ms ticks and is
     * reset to zero when its request is sent.
     */
    private Timer mHeartbeatTimer;
    private int mStatusCheckInterval;
    private int mInfoCheckInterval;

    /**
     * While DisplayConfigs and Update run, mModifiedInfoMsg and mOriginalInfoMsg point at the
     * selected device's own messages. mSetInfoMsg is a reusable outgoing copy whose opcode is
     * forced to set-info before each send.
     */
    private ArtnetInfoMessage mModifiedInfoMsg;
    private ArtnetInfoMessage mOriginalInfoMsg;
    private static ArtnetInfoMessage mReqInfoMsg;
    private ArtnetInfoMessage mSetInfoMsg;
    /**
     * Outgoing setup message. ProcessSetupMsg copies each setup reply into it, so later alpha,
     * merge, format and backlight broadcasts carry the other fields as the devices last reported
     * them.
     */
    private ArtnetSetupMessage mSetupMsg;
    /**
     * Separate setup message, put into reset-to-defaults form once in the constructor. It is sent
     * by both Default and Default All.
     */
    private ArtnetSetupMessage mSetupMsgResetDefault;
    private ArtnetStatusMessage mStatusMsg;
    private ArtnetMessage mReqStatusMsg;
    
    public static Configuration_Tracker mDeviceTracker;
    
    /**
     * Device whose settings the editor shows and edits. It is null until a list row is chosen, and
     * every edit, display and button path checks for null first.
     */
    static S400Device mSelectedDevice;
    
    public static S400_Merge_Configuration mDeviceConfiguration;
    
    public static S400_Loader mLoader;
    
    /**
     * Guard flag for DisplayConfigs; the check at the start of that method uses it.
     */
    private boolean mIsInDisplayConfigs = false;

    InfoPanel mInfoPanel;
    
    // Construct
    public S400_Configuration_Manager(DatagramSocket iSocket, S400_Loader iLoader) {
        // The constructor builds the window, creates the message objects and the tracker, and
        // starts the heartbeat. It then offers to reload the last configuration and broadcasts an
        // info request so devices answer.
        super(" S400 Configuration Manager ");
        
        super.setResizable(false);
          
        // Created before CreateConfigPanel, because that method sets this label's tool tip and
        // places it in the device panel.
        mFileNameLabel = new JLabel("No Configuration Selected");
                

        CreateListPanel();
        
        // Besides building the editor, CreateConfigPanel sets mEthFormatIsArtnet to the Art-Net
        // code, and the setup message picks that value up below.
        CreateConfigPanel();

    	mMainPanel = new JPanel();
		mMainPanel.setLayout(new BorderLayout());
		mMainPanel.add(mListPanel, BorderLayout.WEST);
		mMainPanel.add(mConfigDisplayPanel, BorderLayout.CENTER);

        getContentPane().add(mMainPanel);
        
        pack();
        // Closing the window only hides it. Unhide shows it again with all lists and settings
        // kept.
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);       
     
        mModifiedInfoMsg = new ArtnetInfoMessage(ArtnetInfoMessage.kSetInfoOpcode);
        mReqInfoMsg      = new ArtnetInfoMessage(ArtnetInfoMessage.kReqInfoOpcode);
        mSetInfoMsg      = new ArtnetInfoMessage(ArtnetInfoMessage.kSetInfoOpcode);
        mSetupMsg = new ArtnetSetupMessage();
        mSetupMsg.SetEthFormat(mEthFormatIsArtnet);	// as the buttons show until a settings reply comes
        mStatusMsg   = new ArtnetStatusMessage(ArtnetStatusMessage.kStatusOpcode);
        mReqStatusMsg = new ArtnetStatusMessage(ArtnetStatusMessage.kReqStatusOpcode);        
       
        // Message to reset devices to defaults
        mSetupMsgResetDefault = new ArtnetSetupMessage();
        mSetupMsgResetDefault.ResetDefaults();
                       
        // The tracker and the merge dialog go into static fields, and the static RefreshStatus and
        // mergeDevice use the objects created here.
        mDeviceTracker = new Configuration_Tracker(iSocket);
        mDeviceConfiguration = new S400_Merge_Configuration();
 
        mSelectedDevice = null;

        // Fires every 200 ms into actionPerformed, which routes the tick to ProcessTimer.
        mHeartbeatTimer = new Timer(kHeartbeatTimerDelay, this);
        mHeartbeatTimer.start();
        mStatusCheckInterval = 0;

        // Save off references to the caller's socket and loader
        mSocket       = iSocket;
        mLoader       = iLoader;
        sSocketMerge   = iSocket;
        sSetInfoMsgMerge = new ArtnetInfoMessage(ArtnetInfoMessage.kSetInfoOpcode);
        
        mDisplayUniversesAlpha = false;
        mIgnoreMergeEvent = false;

        // Look for a previous loadFile.
        mPrefs = Preferences.userNodeForPackage(this.getClass());
        // The preference is read only after the tracker, the socket and the set-info message
        // exist. Accepting the prompt runs UpdateConfiguration, which needs all three.
        String lastOutputDir = mPrefs.get("LAST_OUTPUT_DIR", "");
        // An empty stored path means there is no previous file, or the user declined it last time,
        // so nothing is offered.
        if (lastOutputDir.length() > 0) {
            loadFile = new File(lastOutputDir);
            int n = JOptionPane.showConfirmDialog(this,
                    "Load previous configuration (" + loadFile.getName() + ")?",
                    "Confirm", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
                    LoadIcon("rsc/warning.png"));
            
            // Yes
            if (n == JOptionPane.YES_OPTION) {
                // Load the file
                mFileNameLabel.setText(" " + loadFile.getName());
                UpdateConfiguration();
            } else {
                // Forget about the previously saved loadFile.
                mPrefs.put("LAST_OUTPUT_DIR", "");
            }
        }
        
        try {
            // S400_Tools.mBroadcastAddress supplies the broadcast target. An unknown host only
            // prints a message, so the window still opens, with empty lists.
            InetAddress lIpAddr = InetAddress.getByName(S400_Tools.mBroadcastAddress);
            mReqInfoMsg.Send(mSocket, mReqInfoMsg.mMsgSize, lIpAddr);
            // Gives mGeneratedIPAddr a value in the generated range until generateIPAddressSet
            // overwrites it.
            mGeneratedIPAddr = InetAddress.getByName("99.99.255.255");  
        } catch (UnknownHostException ex) {
            System.out.println("Send: unknown host");
        }
        
   } 

    
    //***********************************************************
    // Create list panel
    //***********************************************************
    private void CreateListPanel() {
        // List of FOH modules
        mFOH_ListModel = new DefaultListModel();
        // All three lists use single selection with this window as the listener, fixed 125 × 18
        // pixel cells and a ConfigListRenderer.
        mFOH_List = new JList(mFOH_ListModel);
        mFOH_List.setFixedCellWidth(125);
        mFOH_List.setFixedCellHeight(18);
        mFOH_List.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // On an empty model this selects nothing, so no row is chosen until the user clicks one.
        mFOH_List.setSelectedIndex(0);
        mFOH_List.addListSelectionListener(this);
        mFOH_List.setVisibleRowCount(4);
        mFOH_List.setCellRenderer(new ConfigListRenderer());
        
        mFOH_ListPane = new JScrollPane(mFOH_List);

        JPanel fohPanel = new JPanel();
        fohPanel.setLayout(new BoxLayout(fohPanel, BoxLayout.Y_AXIS));

        mFOHButtonPanel = new JPanel();

        mAddFOH = new JButton(LoadIcon("rsc/add.png"));
        mRemoveFOH = new JButton(LoadIcon("rsc/remove.png"));
        mRemoveFOH.setEnabled(false);

        mAddFOH.addActionListener(this);
        mRemoveFOH.addActionListener(this);

        fohPanel.setLayout(new BoxLayout(fohPanel, BoxLayout.Y_AXIS));
        mFOHButtonPanel.setLayout(new FlowLayout());
        mFOHButtonPanel.add(mAddFOH);
        mFOHButtonPanel.add(mRemoveFOH);

        JPanel riLabelPanel = new JPanel();
        JPanel fohLabelPanel = new JPanel();
        JLabel rinameLabel = new JLabel("Name");
        JLabel ridmxLabel = new JLabel("DMX");
        JLabel ritrunkLabel =new JLabel("Trunk");
        JLabel fohnameLabel = new JLabel("Name");
        JLabel fohdmxLabel = new JLabel("DMX");

        // Column headings for the lists. Modules get five columns (name, gap, DMX, gap, trunk) and
        // FOH gets three (name, gap, DMX), matching the renderer's name, DMX count and breakout
        // text.
        riLabelPanel.setLayout(new GridLayout(0,5));
        fohLabelPanel.setLayout(new GridLayout(0,3));

        riLabelPanel.add(rinameLabel);
        riLabelPanel.add(Box.createHorizontalGlue());
        riLabelPanel.add(ridmxLabel);
        riLabelPanel.add(Box.createHorizontalGlue());
        riLabelPanel.add(ritrunkLabel);

        fohLabelPanel.add(fohnameLabel);
        fohLabelPanel.add(Box.createHorizontalGlue());
        fohLabelPanel.add(fohdmxLabel);

        fohPanel.add(fohLabelPanel);
        fohPanel.add(mFOH_ListPane);
        fohPanel.add(mFOHButtonPanel);
        // Titled border with 5-pixel padding, wrapped around whatever border the panel already
        // has. Every titled panel below uses the same pattern.
        fohPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(BorderFactory
            .createTitledBorder("Front of House"), BorderFactory.createEmptyBorder(5, 5, 5, 5)),
            fohPanel.getBorder()));

        
        
        // List of RI modules
        mRI_ListModel = new DefaultListModel();
        mRI_List = new JList(mRI_ListModel);
        mRI_List.setFixedCellWidth(125);
        mRI_List.setFixedCellHeight(18);
        mRI_List.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        mRI_List.setSelectedIndex(0);
        mRI_List.addListSelectionListener(this);
        // The module list shows 12 visible rows; the FOH and node lists show 4 each.
        mRI_List.setVisibleRowCount(12);
        mRI_List.setCellRenderer(new ConfigListRenderer());
        
        mRI_ListPane = new JScrollPane(mRI_List);

        JPanel riPanel = new JPanel();
        
        mRIButtonPanel = new JPanel();

        mAddRI = new JButton(LoadIcon("rsc/add.png"));
        mRemoveRI = new JButton(LoadIcon("rsc/remove.png"));
        mRemoveRI.setEnabled(false);

        mAddRI.addActionListener(this);
        mRemoveRI.addActionListener(this);

        JLabel questionRI = new JLabel(LoadIcon("rsc/Question.png"));
        // Tool tip legend for the colours that ConfigListRenderer gives each row.
        questionRI.setToolTipText(String.format("<html><font color=\"green\">Green: Online</font><br><font color=\"red\">Red: Offline</font><br><font color=\"blue\">Blue: Not Saved</font><br><font color=\"gray\">Gray: Not Assigned</font><br><font color=\"yellow\">Yellow: Update S/W</font></html>"));
        
        
        riPanel.setLayout(new BoxLayout(riPanel, BoxLayout.Y_AXIS));

        mRIButtonPanel.add(mAddRI);
        mRIButtonPanel.add(mRemoveRI);
        mRIButtonPanel.add(questionRI);
        

        riPanel.add(riLabelPanel);
        riPanel.add(mRI_ListPane);
        riPanel.add(mRIButtonPanel);
        riPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(BorderFactory
            .createTitledBorder("Modules"), BorderFactory.createEmptyBorder(5, 5, 5, 5)),
            riPanel.getBorder()));

        
        
        // List of node modules
        mNode_ListModel = new DefaultListModel();
        mNode_List      = new JList(mNode_ListModel);
        mNode_List.setFixedCellWidth(125);
        mNode_List.setFixedCellHeight(18);
        mNode_List.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        mNode_List.setSelectedIndex(0);
        mNode_List.addListSelectionListener(this);
        mNode_List.setVisibleRowCount(4);
        mNode_List.setCellRenderer(new ConfigListRenderer());
        
        mNode_ListPane = new JScrollPane(mNode_List);

        JPanel nodePanel = new JPanel();
        
        mNodeButtonPanel = new JPanel();

        mAddNode = new JButton(LoadIcon("rsc/add.png"));
        mRemoveNode = new JButton(LoadIcon("rsc/remove.png"));
        mRemoveNode.setEnabled(false);

        mAddNode.addActionListener(this);
        mRemoveNode.addActionListener(this);

        JLabel questionImage = new JLabel(LoadIcon("rsc/Question.png"));
        questionImage.setToolTipText(String.format("<html>If you do not see your nodes above, try<br>using the Load Software feature to the right.</html>"));

        nodePanel.setLayout(new BoxLayout(fohPanel, BoxLayout.Y_AXIS));
        mNodeButtonPanel.setLayout(new FlowLayout());
        // Stacks the node list and its buttons vertically. Unlike the FOH and module panels, this
        // panel has no heading row.
        nodePanel.setLayout(new BoxLayout(nodePanel, BoxLayout.Y_AXIS));

        mNodeButtonPanel.add(mAddNode);
        mNodeButtonPanel.add(mRemoveNode);
        mNodeButtonPanel.add(questionImage);

        nodePanel.add(mNode_ListPane);
        nodePanel.add(mNodeButtonPanel);
        nodePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(BorderFactory
            .createTitledBorder("Nodes"), BorderFactory.createEmptyBorder(5, 5, 5, 5)),
            nodePanel.getBorder()));

        //  refresh button
        mGetConfigurationsButton = new JButton("Refresh", LoadIcon("rsc/refresh.png"));
        // Refresh runs RefreshStatus, which clears the tracker and broadcasts a new info request.
        mGetConfigurationsButton.addActionListener(this);
        
        mListPanel = new JPanel();
        mListPanel.setLayout(new BoxLayout(mListPanel, BoxLayout.Y_AXIS));
        mListPanel.add(fohPanel);
        mListPanel.add(riPanel);
        mListPanel.add(nodePanel);
        mListPanel.add(mGetConfigurationsButton);        
    }
    
        
    
    //***********************************************************
    // LoadIcon
    //***********************************************************
    private ImageIcon LoadIcon(String iFile) {
        // Looks the icon up on the class path first, then falls back to treating the name as a
        // file path relative to the working directory.
        URL imgURL = getClass().getResource(iFile);
        if (imgURL != null) {
            return new ImageIcon(imgURL);
        }
        return new ImageIcon(iFile);
    }
        
        
    /**
     * Creates every editable field once, at startup. The same field objects are reused for
     * whichever device is selected, and DisplayConfigs rewrites their text and colours.
     */
    private void InitTextFields() {
        mDeviceNameText = new TextFieldFocus(10);
        // Editable fields send both Enter (an action event) and focus loss to this window. Either
        // one applies the typed text through ProcessTextChanges.
        mDeviceNameText.addActionListener(this);
        mDeviceNameText.addFocusListener(this);
        mDeviceNameText.setMaximumSize(mDeviceNameText.getPreferredSize());
        
        mInputUniverseText = new TextFieldFocus [10];
        mInputSystemText   = new TextFieldFocus [10];
        for (int i = 0; i < 10; i++) {
            mInputUniverseText [i] = new TextFieldFocus (3);
            mInputUniverseText [i].addActionListener(this);
            mInputUniverseText [i].addFocusListener(this);
            mInputUniverseText [i].setHorizontalAlignment(SwingConstants.CENTER);
            mInputUniverseText [i].setMaximumSize(mInputUniverseText [i].getPreferredSize());
            
            mInputSystemText [i] = new TextFieldFocus (1);
            mInputSystemText [i].addActionListener(this);
            mInputSystemText [i].addFocusListener(this);
            mInputSystemText [i].setHorizontalAlignment(SwingConstants.CENTER);
            mInputSystemText [i].setMaximumSize(mInputSystemText [i].getPreferredSize());
        }
        
        mOutputUniverseFohText = new TextFieldFocus  [2];
        for (int i = 0; i < 2; i ++) {
            mOutputUniverseFohText [i] = new TextFieldFocus (3);
            mOutputUniverseFohText [i].addActionListener(this);
            mOutputUniverseFohText [i].addFocusListener(this);
            mOutputUniverseFohText [i].setHorizontalAlignment(SwingConstants.CENTER);
            mOutputUniverseFohText [i].setMaximumSize(mOutputUniverseFohText [i].getPreferredSize());
        }
        
        mOutputUniverseRiText = new TextFieldFocus [2][2];
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 2; j++) {
                mOutputUniverseRiText [i][j] = new TextFieldFocus (3);
                mOutputUniverseRiText [i][j].addActionListener(this);
                mOutputUniverseRiText [i][j].addFocusListener(this);
                mOutputUniverseRiText [i][j].setHorizontalAlignment(SwingConstants.CENTER);
                mOutputUniverseRiText [i][j].setMaximumSize(mOutputUniverseRiText [i][j].getPreferredSize());
            }
        }
        
        // The node name is shown read-only and has no listeners; only super-node names can be
        // edited.
        mNodeNameText = new TextFieldFocus (6);
        mNodeNameText.setEditable(false);
        mNodeNameText.setMaximumSize(mNodeNameText.getPreferredSize());
        
        mOutputUniverseNodeText = new TextFieldFocus [6];
        for (int i = 0; i < 6; i++) {
            mOutputUniverseNodeText [i] = new TextFieldFocus (3);
            mOutputUniverseNodeText [i].addActionListener(this);
            mOutputUniverseNodeText [i].addFocusListener(this);
            mOutputUniverseNodeText [i].setHorizontalAlignment(SwingConstants.CENTER);
            mOutputUniverseNodeText [i].setMaximumSize(mOutputUniverseNodeText [i].getPreferredSize());
        }

        mSuperNodeNameText = new TextFieldFocus (6);
        mSuperNodeNameText.addActionListener(this);
        mSuperNodeNameText.addFocusListener(this);
        mSuperNodeNameText.setMaximumSize(mSuperNodeNameText.getPreferredSize());
        
        mOutputUniverseSuperNodeText = new TextFieldFocus [16];
        for (int i = 0; i < 16; i++) {
            mOutputUniverseSuperNodeText [i] = new TextFieldFocus (3);
            mOutputUniverseSuperNodeText [i].addActionListener(this);
            mOutputUniverseSuperNodeText [i].addFocusListener(this);
            mOutputUniverseSuperNodeText [i].setHorizontalAlignment(SwingConstants.CENTER);
            mOutputUniverseSuperNodeText [i].setMaximumSize(mOutputUniverseSuperNodeText [i].getPreferredSize());
        }
    }
       
    
    //***********************************************************
    // Create config panel
    //***********************************************************
    private void CreateConfigPanel() {
        
        // The text fields must exist before the panels below add them.
        InitTextFields();

        JPanel devConfig = new JPanel();
        devConfig.setLayout(new BoxLayout(devConfig, BoxLayout.Y_AXIS));
        devConfig.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(BorderFactory
            .createTitledBorder("Device Configuration"), BorderFactory.createEmptyBorder(5, 5, 5,
            5)), devConfig.getBorder()));
        
        devConfig.add(Box.createVerticalGlue());

        JPanel inPanel[] = new JPanel[10];
        JLabel inputuniLabel[] = new JLabel[2];
        

        // Each input pair puts a three-column universe field beside a one-column system-letter
        // field.
        for (int i = 0; i < 10; i++) {
            inPanel[i] = new JPanel ();
            inPanel[i].setLayout(new BoxLayout(inPanel[i], BoxLayout.X_AXIS)); 
            inPanel[i].add(mInputUniverseText [i]);
            inPanel[i].add(mInputSystemText [i]);
        }
            
        JPanel nameTextPanel = new JPanel();
        JLabel nameLabel = new JLabel(" Name");
        JPanel newinPanel[] = new JPanel[2];
        
        inputuniLabel [0] = new JLabel (" Inputs ");

        // Inputs 0 and 1 sit in the shared config row beside the name, so both FOH and modules
        // show them. Inputs 2 to 9 go to mFohInputPanel, which only FOH shows.
        newinPanel[0] = new JPanel();
        newinPanel[0].setLayout(new GridLayout(2, 0));
        
        newinPanel[0].add(inputuniLabel[0]);
       newinPanel[0].add(inPanel[0]);


        newinPanel[1] = new JPanel();
        newinPanel[1].setLayout(new GridLayout(2, 0));
        
        newinPanel[1].add(Box.createVerticalGlue());
        newinPanel[1].add(inPanel[1]);

        nameTextPanel.setLayout(new GridLayout(2, 0));
        nameTextPanel.add(nameLabel);
        nameTextPanel.add(mDeviceNameText);

 
        
        // Create entirety of configuration boxes for RI and FOH
        mConfigPanel = new JPanel();
        mConfigPanel.setLayout(new GridLayout (0, 4));
        
        mConfigPanel.add(nameTextPanel);
        mConfigPanel.add (Box.createHorizontalGlue());
        mConfigPanel.add(newinPanel[0]);
        mConfigPanel.add(newinPanel[1]);
        
        mConfigPanel.setVisible(false);
        
        devConfig.add(mConfigPanel);
        
        mNodeConfigPanel = new JPanel();
        mNodeConfigPanel.setLayout(new GridLayout(0,4));
        
        mNodeConfigPanel.add(mNodeNameText);
        mNodeConfigPanel.add(Box.createHorizontalGlue());
        mNodeConfigPanel.add(Box.createHorizontalGlue());
        mNodeConfigPanel.add(Box.createHorizontalGlue());
        mNodeConfigPanel.add(Box.createVerticalGlue());
        mNodeConfigPanel.add(Box.createVerticalGlue());
        mNodeConfigPanel.add(Box.createVerticalGlue());
        mNodeConfigPanel.add(Box.createVerticalGlue());
        
        // The node panels start visible and all the others hidden, so before any device is chosen
        // the editor shows the node layout.
        mNodeConfigPanel.setVisible(true);
        
        devConfig.add(mNodeConfigPanel);
        
        
        mSuperNodeConfigPanel = new JPanel();
        mSuperNodeConfigPanel.setLayout(new GridLayout(0,4));
        
        mSuperNodeConfigPanel.add(mSuperNodeNameText);
        mSuperNodeConfigPanel.add(Box.createHorizontalGlue());
        mSuperNodeConfigPanel.add(Box.createHorizontalGlue());
        mSuperNodeConfigPanel.add(Box.createHorizontalGlue());
        mSuperNodeConfigPanel.add(Box.createVerticalGlue());
        mSuperNodeConfigPanel.add(Box.createVerticalGlue());
        mSuperNodeConfigPanel.add(Box.createVerticalGlue());
        mSuperNodeConfigPanel.add(Box.createVerticalGlue());
        
        mSuperNodeConfigPanel.setVisible(false);
        
        devConfig.add(mSuperNodeConfigPanel);

        mFohInputPanel = new JPanel();
        mFohInputPanel.setLayout(new GridLayout(0, 4));
        mFohInputPanel.add(inPanel[2]);
        mFohInputPanel.add(inPanel[3]);
        mFohInputPanel.add(inPanel[4]);
        mFohInputPanel.add(inPanel[5]);
        mFohInputPanel.add(inPanel[6]);
        mFohInputPanel.add(inPanel[7]);
        mFohInputPanel.add(inPanel[8]);
        mFohInputPanel.add(inPanel[9]);
        mFohInputPanel.add(Box.createVerticalGlue());
        mFohInputPanel.setVisible(false);
        
        devConfig.add(mFohInputPanel);
        
        devConfig.add(Box.createVerticalGlue());
        
        mFohOutputPanel = new JPanel();
        // Three-column grid holding the two FOH output fields.
        mFohOutputPanel.setLayout(new GridLayout			(0, 3));
        mFohOutputPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(BorderFactory
            .createTitledBorder("Output"), BorderFactory.createEmptyBorder(5, 5, 5, 5)),
            mFohOutputPanel.getBorder()));
		 mFohOutputPanel.add(mOutputUniverseFohText [0]);
		 mFohOutputPanel.add(mOutputUniverseFohText [1]);
		 
		 mFohOutputPanel.setVisible(false);
		
		 devConfig.add(mFohOutputPanel);
		 devConfig.add(Box.createVerticalGlue());
		 
		 mRiOutputPanel = new JPanel();
		 mRiOutputPanel.setLayout(new BoxLayout(mRiOutputPanel, BoxLayout.Y_AXIS));
		 
		 mRiOutputPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(BorderFactory
		            .createTitledBorder("Output"), BorderFactory.createEmptyBorder(5, 5, 5, 5)),
		            mRiOutputPanel.getBorder()));

		JPanel rLabelPanel = new JPanel();
		rLabelPanel.setLayout(new BoxLayout(rLabelPanel, BoxLayout.X_AXIS));

		JLabel trunkA = new JLabel("Trunk A",
				SwingConstants.CENTER);
		JLabel trunkB = new JLabel("Trunk B",
				SwingConstants.CENTER);

		rLabelPanel.add(Box.createHorizontalGlue());
		rLabelPanel.add(trunkA);
		rLabelPanel.add(Box.createHorizontalGlue());
		rLabelPanel.add(Box.createHorizontalGlue());
		rLabelPanel.add(trunkB);
		rLabelPanel.add(Box.createHorizontalGlue());

		mRiOutputPanel.add(rLabelPanel);
		mRiOutputPanel.add(Box.createVerticalGlue());

		JPanel rOutPanel = new JPanel();
		rOutPanel.setLayout(new GridLayout(0, 4));
		
		 rOutPanel.add(Box.createHorizontalGlue());
		 // This BoxLayout replaces the grid set just above. The four module output fields run in
		 // one row, in the order [0][0], [0][1], [1][0], [1][1], under the Trunk A and Trunk B
		 // headings.
		 rOutPanel.setLayout(new BoxLayout(rOutPanel, BoxLayout.X_AXIS));
		 rOutPanel.add(mOutputUniverseRiText [0][0]);
		 rOutPanel.add(Box.createHorizontalGlue());
		 rOutPanel.add(mOutputUniverseRiText [0][1]);
		 rOutPanel.add(Box.createHorizontalGlue());
		 rOutPanel.add(mOutputUniverseRiText [1][0]);
		 rOutPanel.add(Box.createHorizontalGlue());
		 rOutPanel.add(mOutputUniverseRiText [1][1]);
		 rOutPanel.add(Box.createHorizontalGlue());
		
		 mRiOutputPanel.add(rOutPanel);
		
		 mRiOutputPanel.setVisible(false);
		
		 devConfig.add(mRiOutputPanel);
		 devConfig.add(Box.createVerticalGlue());
		 devConfig.add(Box.createVerticalGlue());
		 
		 mNodeOutputPanel = new JPanel();
		 // Six-column grid: an Output label with five blanks, then the six node output fields,
		 // then a row of blanks.
		 mNodeOutputPanel.setLayout(new GridLayout (0, 6));
		
		 mNodeOutputPanel.add(new JLabel ("Output"));
		 for (int i = 0; i < 5; i++) {
			 mNodeOutputPanel.add(new JLabel (" "));
		 }

		 for (int i = 0; i < 6; i++) {
			 mNodeOutputPanel.add(mOutputUniverseNodeText [i]);
		 }

		 for (int i =0; i < 6; i++) {
			 mNodeOutputPanel.add(new JLabel (" "));
		 }
		
		 mNodeOutputPanel.setVisible(true);
		
		 devConfig.add(mNodeOutputPanel);

		 // Eight columns put the 16 super-node output fields into two rows, between a heading row
		 // and a blank row.
		 byte numPortsPerLine = 8;
		 mSuperNodeOutputPanel = new JPanel();
		 mSuperNodeOutputPanel.setLayout(new GridLayout (0, numPortsPerLine));
		
		 mSuperNodeOutputPanel.add(new JLabel ("Output"));
		 for (int i = 0; i < numPortsPerLine-1; i++) {
			 mSuperNodeOutputPanel.add(new JLabel (" "));
		 }

		 for (int i = 0; i < 16; i++) {
			 mSuperNodeOutputPanel.add(mOutputUniverseSuperNodeText [i]);
		 }

		 for (int i =0; i < numPortsPerLine; i++) {
			 mSuperNodeOutputPanel.add(new JLabel (" "));
		 }
		
		 mSuperNodeOutputPanel.setVisible(false);
		
		 devConfig.add(mSuperNodeOutputPanel);


		 // configuration buttons
		 JPanel configButtons = new JPanel();
		 configButtons.setLayout(new GridLayout(0, 4));

		 JButton confInfo = new JButton("Info", LoadIcon("rsc/info.png"));
		 confInfo.addActionListener(this);
		 configButtons.add(confInfo);
		 
		 JButton confDefault = new JButton("Default", LoadIcon("rsc/clear_left.png"));
		 confDefault.addActionListener(this);
		 configButtons.add(confDefault);

		 JButton confRevert = new JButton("Revert", LoadIcon("rsc/revert.png"));
		 confRevert.addActionListener(this);
		 configButtons.add(confRevert);

		  // Starts disabled. DisplayConfigs enables it once any field differs from the device's
		  // original values.
		  mConfigUpdate = new JButton("Update", LoadIcon("rsc/update.png"));
		 mConfigUpdate.addActionListener(this);
		 configButtons.add(mConfigUpdate);
		 mConfigUpdate.setEnabled(false);
		 
		 devConfig.add(configButtons);

		  mUpdateReminderLabel = new JLabel(
					"NOTE: Changes will not be applied until Update "
							+ "is pressed");
		 mUpdateReminderLabel.setVisible(false);
		 JPanel reminderPanel = new JPanel();
		 reminderPanel.setLayout(new BoxLayout(reminderPanel, BoxLayout.X_AXIS));
		 reminderPanel.add(Box.createHorizontalGlue());
		 reminderPanel.add(mUpdateReminderLabel);
		 devConfig.add(reminderPanel);
		 devConfig.add(Box.createVerticalGlue());
		 devConfig.add(Box.createVerticalGlue());

		 saveConfigurationPanel = new JPanel();

		 saveButtonPanel = new JPanel();
		 saveButtonPanel.setLayout(new GridLayout(0, 3));

		 // Reassigns the buttons created with the field declarations. The store button starts
		 // disabled until the renderer draws a list row.
		 storeButton  = new JButton("Save Configuration", LoadIcon("rsc/save.png"));
		 loadButton   = new JButton("Load Configuration", LoadIcon("rsc/open.png"));
		 mergeDialogButton = new JButton("Assign Configuration", LoadIcon("rsc/Copy.png"));
		 

		 saveConfigurationPanel.setLayout(new BoxLayout(saveConfigurationPanel, BoxLayout.Y_AXIS));

		 storeButton.setEnabled(false);
		 storeButton.addActionListener(this);
		 loadButton.addActionListener(this);
		 mergeDialogButton.addActionListener(this);
		 
		 JPanel devPanel = new JPanel();
		 devPanel.setLayout(new BoxLayout (devPanel, BoxLayout.X_AXIS));
		 devPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(BorderFactory
		            .createEmptyBorder(5, 5, 5, 5), BorderFactory.createCompoundBorder(BorderFactory
		                    .createTitledBorder("Devices in Configuration"), BorderFactory.createEmptyBorder(5, 5, 5,
		                            5))), devPanel.getBorder()));

		 // Initial device counts shown in the count labels, all zero until a configuration is
		 // loaded.
		 rack = 0; foh = 0; node = 0; // initialize

		 mCountRILabel = new JLabel(String.format ("%4d", rack));
		 mCountRILabel.setToolTipText("Number of rack modules in file");
		 mCountFOHLabel = new JLabel(String.format ("%4d", foh));
		 mCountFOHLabel.setToolTipText("Number of front of house modules in file");
		 mCountNodeLabel = new JLabel(String.format ("%4d", node));
		 mCountNodeLabel.setToolTipText("Number nodes in file");
		 mFileNameLabel.setToolTipText("Selected File");
		 
		 // This grid replaces the BoxLayout set above: the file name fills the first row and the
		 // counts the second.
		 devPanel.setLayout(new GridLayout(2, 0));
		 JLabel labelRI = new JLabel(" MOD");
		 labelRI.setFont(mButtonFont);
		 JLabel labelFOH = new JLabel("FOH");
		 labelFOH.setFont(mButtonFont);
		 JLabel labelNode = new JLabel("NODE");
		 labelNode.setFont(mButtonFont);
		 JPanel fileNamePanel = new JPanel();

		 fileNamePanel.add(mFileNameLabel);

		 JPanel devCountPanel =new JPanel();
		 devCountPanel.setLayout(new GridLayout(0, 3));
		 devPanel.add(fileNamePanel);
		 devCountPanel.add(labelFOH);
		 devCountPanel.add(labelRI);
		 devCountPanel.add(labelNode);
		 devCountPanel.add(mCountFOHLabel);
		 devCountPanel.add(mCountRILabel);
		 devCountPanel.add(mCountNodeLabel);
		 devPanel.add(devCountPanel);

		 saveButtonPanel.add(storeButton);
		 saveButtonPanel.add(mergeDialogButton);
		 saveButtonPanel.add(loadButton);
		
		 saveConfigurationPanel.add(devPanel);
		 saveConfigurationPanel.add(saveButtonPanel);

		 saveConfigurationPanel.setVisible(true);

		 devConfig.add(saveConfigurationPanel);
		 
	        // input buttons
	        JPanel storedPanel = new JPanel();
	        storedPanel.setLayout(new GridLayout(0, 3));
	        storedPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(BorderFactory
	            .createTitledBorder("Stored Configuration"), BorderFactory.createEmptyBorder(5, 5, 5,
	            5)), storedPanel.getBorder()));
	       

	        storedPanel.add(Box.createVerticalGlue());
	        storedPanel.add(Box.createVerticalGlue());
	        storedPanel.add(Box.createVerticalGlue());

	      
	        JButton confClear = new JButton("Clear", LoadIcon("rsc/fileclose.png"));
	        confClear.addActionListener(this);
	        storedPanel.add(confClear);

	        JButton confLoad = new JButton("Load", LoadIcon("rsc/fileopen.png"));
	        confLoad.addActionListener(this);
	        storedPanel.add(confLoad);

	        JButton confStore = new JButton("Save", LoadIcon("rsc/filesave.png"));
	        confStore.addActionListener(this);
	        storedPanel.add(confStore);
	        
	        storedPanel.add(Box.createVerticalGlue());
	        storedPanel.add(Box.createVerticalGlue());
	        storedPanel.add(Box.createVerticalGlue());
	       
	        
	        
	        // Art-Net is the default until a setup reply reports another format. The constructor
	        // copies this value into mSetupMsg.
	        mEthFormatIsArtnet = ArtnetSetupMessage.kEthFormatArtnet;
	        mSelectArtnetButton = new JRadioButton("Art-Net");
	        mSelectArtnetButton.setSelected(true);
	        mSelectArtnetButton.addActionListener(this);
	        mSelectArtnetButton.setToolTipText("Select Art-Net Comm");
	        
			mSelectsACNButton = new JRadioButton("sACN");
			mSelectsACNButton.addActionListener(this);
			mSelectsACNButton.setToolTipText("Select sACN Comm");
			// Grouping makes the two format buttons mutually exclusive; each click still reaches
			// actionPerformed, which broadcasts the change.
			ButtonGroup groupEthComm = new ButtonGroup();
			groupEthComm.add(mSelectArtnetButton);
			groupEthComm.add(mSelectsACNButton);
			
			JPanel ethCommPanel = new JPanel();
			ethCommPanel.setLayout(new BoxLayout(ethCommPanel, BoxLayout.Y_AXIS));
			ethCommPanel.setBorder(BorderFactory.createTitledBorder("DMX To Ethernet"));
			ethCommPanel.add(mSelectArtnetButton);
			ethCommPanel.add(mSelectsACNButton);

			
	        mSelectBLOn = new JRadioButton("Backlight On");
	        mSelectBLOn.setSelected(true);
	        mSelectBLOn.addActionListener(this);
	        mSelectBLOn.setToolTipText("Turn RI/FOH display backlight on");

			mSelectBLOff = new JRadioButton("Backlight Off");
			mSelectBLOff.addActionListener(this);
			mSelectBLOff.setToolTipText("Turn RI/FOH display backlight off");
			ButtonGroup groupBL = new ButtonGroup();
			groupBL.add(mSelectBLOn);
			groupBL.add(mSelectBLOff);
			
			JPanel backlightSettingsPanel = new JPanel();
			backlightSettingsPanel.setLayout(new BoxLayout(backlightSettingsPanel, BoxLayout.Y_AXIS));
			backlightSettingsPanel.setBorder(BorderFactory.createTitledBorder("Display Backlight"));
			backlightSettingsPanel.add(mSelectBLOn);
			backlightSettingsPanel.add(mSelectBLOff);

	        
	        JPanel formatPanel = new JPanel();
	        formatPanel.setLayout(new BoxLayout(formatPanel, BoxLayout.Y_AXIS));
	        formatPanel.setBorder(BorderFactory.createTitledBorder("Universe Format"));
	        mButtonAlpha = new JRadioButton("Alpha");
	        mButtonAlpha.addActionListener(this);
	        formatPanel.add(mButtonAlpha);

	        mButtonNumeric = new JRadioButton("Numeric");	        
	        mButtonNumeric.addActionListener(this);
	        mButtonNumeric.setSelected(true);
	        formatPanel.add(mButtonNumeric);

	        ButtonGroup formatGroup = new ButtonGroup();
	        formatGroup.add(mButtonAlpha);
	        formatGroup.add(mButtonNumeric);

	        // DMX Merge panel
	        JPanel mergePanel = new JPanel();
	        mergePanel.setLayout(new BoxLayout(mergePanel, BoxLayout.Y_AXIS));
	        mergePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(BorderFactory
	            .createTitledBorder("DMX Merge"), BorderFactory.createEmptyBorder(5, 5, 5, 5)),
	            mergePanel.getBorder()));
	        
	        // The selected index is sent as the merge setting byte. 0 disables merging and 1 to 3
	        // mean 2-way to 4-way, and setup replies select the same index.
	        String[] mergeStrings = { "Disable", "2-Way", "3-Way", "4-Way" };
	        mMergeList = new JComboBox(mergeStrings);
	        mMergeList.setSelectedIndex(0);
	        mMergeList.addActionListener(this);
	        mergePanel.add(mMergeList);
	        
	    	JPanel sysButtons = new JPanel();
	        sysButtons.setLayout(new BoxLayout(sysButtons, BoxLayout.X_AXIS));
	        sysButtons.add(Box.createHorizontalGlue());
			sysButtons.add(new JLabel(" "));		
			JButton defaultAll = new JButton("Default All", LoadIcon("rsc/clear_left.png"));
			defaultAll.addActionListener(this);
			defaultAll.setAlignmentX(Component.RIGHT_ALIGNMENT);
			sysButtons.add(defaultAll);
			JButton loadSW = new JButton("Load Software", LoadIcon("rsc/reload_all_tabs.png"));
			loadSW.addActionListener(this);
			loadSW.setAlignmentX(Component.RIGHT_ALIGNMENT);
			sysButtons.add(loadSW);
			sysButtons.add(Box.createHorizontalStrut(3));

	        JPanel radioBoxesPanel = new JPanel();
	        radioBoxesPanel.setLayout(new GridLayout (0,4));
	        radioBoxesPanel.add(ethCommPanel);
	        radioBoxesPanel.add(formatPanel);
	        radioBoxesPanel.add(mergePanel);
	        radioBoxesPanel.add(backlightSettingsPanel);
	        
	        JPanel sysSettingsPanel = new JPanel();
	        sysSettingsPanel.setLayout(new BoxLayout(sysSettingsPanel, BoxLayout.Y_AXIS));
	        sysSettingsPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(BorderFactory
	            .createTitledBorder("System Settings"), BorderFactory.createEmptyBorder(0, 5, 5, 5)),
	            sysSettingsPanel.getBorder()));

	        sysSettingsPanel.add(radioBoxesPanel);
	        sysSettingsPanel.add(Box.createVerticalStrut(5));
	        sysSettingsPanel.add(sysButtons);
	        
	        JPanel southPanel = new JPanel();
	        southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.Y_AXIS));
	        southPanel.add(sysSettingsPanel);

	        
	        
	        // The settings editor fills the centre of the right-hand side, and the system settings
	        // sit below it.
	        mConfigDisplayPanel = new JPanel();
	        mConfigDisplayPanel.setLayout(new BorderLayout());
	        mConfigDisplayPanel.add(devConfig, BorderLayout.CENTER);
	        mConfigDisplayPanel.add(southPanel, BorderLayout.SOUTH);
          
    }

    //***********************************************************
    // Unhide
    //***********************************************************
    public void Unhide() {
        setVisible(true);
    }
        
    //***********************************************************
    // GetCountRI()
    //***********************************************************
    public int GetCountRI() {
        // Each count getter passes straight through to the tracker.
        return mDeviceTracker.GetCountRI();
    }

    
    //***********************************************************
    // GetCountFOH()
    //***********************************************************
    public int GetCountFOH() {
        return mDeviceTracker.GetCountFOH();
    }

    
    //***********************************************************
    // GetCountBO()
    //***********************************************************
    public int GetCountBO() {
        return mDeviceTracker.GetCountBO();
    }
    
    
    //***********************************************************
    // GetCountNode()
    //***********************************************************
    public int GetCountNode() {
        return mDeviceTracker.GetCountNode();
    }    
    

    //***********************************************************
    // ProcessInfoMsg()
    //***********************************************************
    public void ProcessInfoMsg( ArtnetMessage iMsg, InetAddress iIpAddr ) {
        
        // A fresh message object is filled on every call, so nothing handed to the tracker is
        // reused for a later reply.
        ArtnetInfoMessage lInfoMsg = new ArtnetInfoMessage();
        InetAddress lIpAddr = iIpAddr;
        int lOpcode = iMsg.GetOpcode();
        
        switch (lOpcode) {
        // info replies
        case ArtnetInfoMessage.kFOH_Opcode:
        // FOH and module info replies are handled alike: both are copied and added to the tracker
        // under the sender's address.
        case ArtnetInfoMessage.kRI_Opcode:
            lInfoMsg.Copy(iMsg);

            int result;
            result = mDeviceTracker.AddInfoMessage (lIpAddr, lInfoMsg); 

            // A new device redraws the lists. A revised entry redraws the lists and the editor
            // only when it belongs to the selected device, so edits in progress on that screen are
            // refreshed but other devices do not disturb it.
            if (result == Configuration_Tracker.kNewEntry) {
                UpdateDisplayLists();              
            } else {
                if (result == Configuration_Tracker.kRevisedEntry) {
                    S400Device device = mDeviceTracker.FindDeviceByIpAddr(lIpAddr);
                    if (device == mSelectedDevice) {
                        UpdateDisplayLists();
                        DisplayConfigs();
                    }

                }
            }
            break;
    
        // status reply
        case ArtnetStatusMessage.kStatusOpcode:             
            // Status replies go to ProcessStatusMsg with the same sender address.
            ProcessStatusMsg(iMsg, lIpAddr);
            break;
        // Any other opcode is ignored.
        default:
            break;
        }       
    }

    
    //***********************************************************
    // UpdateDisplayLists
    //***********************************************************
    private void UpdateDisplayLists () {
        // Refills each list model from the tracker, filtered by device type.
        mDeviceTracker.DisplayList(mFOH_ListModel, S400Device.kDeviceFOH);
        mDeviceTracker.DisplayList(mRI_ListModel,  S400Device.kDeviceRI);
        mDeviceTracker.DisplayList(mNode_ListModel,S400Device.kDeviceNode);
        // The merge dialog's live and saved lists are refreshed as well, so both windows show the
        // same devices.
        mDeviceConfiguration.UpdateLiveDisplayLists();     
        mDeviceConfiguration.UpdateSaveDisplayLists();
    }
    
    
    //***********************************************************
    // ProcessStatusMsg()
    //***********************************************************
    public void ProcessStatusMsg( ArtnetMessage iMsg, InetAddress iIpAddr ) {
        boolean isValid;
        mStatusMsg.Copy(iMsg);
        // AddStatus reports whether the device's status is valid; a false result asks for the
        // software update button to appear.
        isValid = mDeviceTracker.AddStatus(iIpAddr, mStatusMsg);

		boolean dontShowButtonYet = false;
		// After a super-node software download, an invalid status from a super node does not show
		// the button yet.
		if (S400_Tools.mSuperNodeDownloadPerformed == true) {
			if (mDeviceTracker.IsSuperNode(iIpAddr)) {
				dontShowButtonYet = true;
			}
		}

		// The button is shown only when it is hidden; this method never hides it, and
		// RefreshStatus does that.
		if ((isValid == false)
				&& (S400_Tools.mUpdateButton.isVisible() == false)
				&& (dontShowButtonYet == false)) {
			S400_Tools.mUpdateButton.setVisible(true);
		}
    }

 
    //***********************************************************
    // ProcessSetupMsg()
    //***********************************************************
    public void ProcessSetupMsg( ArtnetSetupMessage iMsg ) {
    	
        // Only the two known display codes change the mode. Any other value leaves the
        // Alpha/Numeric buttons and the editor as they were.
        int format = iMsg.GetDisplayAlpha();
       
    	if (format == ArtnetSetupMessage.kDisplayAlpha) {
        	mButtonAlpha.setSelected(true);
        	mButtonNumeric.setSelected(false);
        	mDisplayUniversesAlpha = true;      
        	DisplayConfigs();
        	// The RDM display is given the same format code that was received.
        	RdmConfigDisplay.ChangeUnivDisplay(format);
    	} else if (format == ArtnetSetupMessage.kDisplayNumeric){
        	mButtonAlpha.setSelected(false);
        	mButtonNumeric.setSelected(true);
        	mDisplayUniversesAlpha = false;
        	DisplayConfigs();
        	RdmConfigDisplay.ChangeUnivDisplay(format);
    	}		
        // The merge index is applied through SetMergeSelectedIndex only when it differs, so a
        // matching reply does not touch the combo box.
        if (iMsg.GetMergeSetting() != mMergeList.getSelectedIndex()) {
        	SetMergeSelectedIndex(iMsg.GetMergeSetting());
        }
    	ProcessEthFormat(iMsg);    	
		// Copied last, so the outgoing setup message now holds the reported fields, including
		// format, merge and master ID, for the next broadcast.
		mSetupMsg.Copy (iMsg);		
    }
    
    public void ProcessEthFormat(ArtnetMessage iMsg) {
    	
        // Acts only on setup replies. A format code that is neither Art-Net nor sACN leaves the
        // buttons and mEthFormatIsArtnet unchanged.
        int lOpcode = iMsg.GetOpcode();
        
        // setup reply
    	if (lOpcode == ArtnetSetupMessage.kSetupOpcode) {
    		ArtnetSetupMessage thisMsg = new ArtnetSetupMessage();
    		thisMsg.Copy(iMsg);
    		
    		if (thisMsg.GetEthFormat() != mEthFormatIsArtnet) {
    			if (thisMsg.GetEthFormat() == ArtnetSetupMessage.kEthFormatArtnet) {
    				mSelectArtnetButton.setSelected(true);
    				mSelectsACNButton.setSelected(false);
    				mEthFormatIsArtnet = thisMsg.GetEthFormat();
    			}
    			else if (thisMsg.GetEthFormat() == ArtnetSetupMessage.kEthFormatsACN) {
    				mSelectArtnetButton.setSelected(false);
    				mSelectsACNButton.setSelected(true);
    				mEthFormatIsArtnet = thisMsg.GetEthFormat();
    			}
    		}
    	}		
    }
        
    
    //***********************************************************
    // valueChanged()
    //***********************************************************
    public void valueChanged(ListSelectionEvent e) 
    {
        // Skips intermediate events while the selection is still changing, so only the final
        // selection is handled.
        if (e.getValueIsAdjusting()) {
            return;
        }
        
        if (e.getSource() == mFOH_List ) {
            S400Device select = (S400Device) mFOH_List.getSelectedValue();
            if (select != null) {
                // A new InfoPanel is built only when the selection moves to a different device;
                // reselecting the same device keeps the current window.
                if (mSelectedDevice != select) {
                    mSelectedDevice = select;
                    if (mInfoPanel != null) mInfoPanel.dispose();	// the earlier device's window
                    mInfoPanel = new InfoPanel(mSelectedDevice);
                }
                // Selecting in one list clears the other two, so at most one row is selected
                // across all three. If another list had a row selected, clearing it sends its own
                // event here with no selection, and that event hides the info window.
                mRI_List.clearSelection();
                mNode_List.clearSelection();
                DisplayConfigs();
                mConfigPanel.setVisible(true);
                mFohInputPanel.setVisible(true);
                mFohOutputPanel.setVisible(true);
                mRiOutputPanel.setVisible(false);
                mNodeConfigPanel.setVisible(false);
                mNodeOutputPanel.setVisible(false);
                mSuperNodeConfigPanel.setVisible(false);
                mSuperNodeOutputPanel.setVisible(false);
                mRemoveRI.setEnabled(false);
                mRemoveNode.setEnabled(false);
                mRemoveFOH.setEnabled(true);
            } else {
                if (mInfoPanel != null) {
                    mInfoPanel.setVisible(false);
                }
            }
        } else if (e.getSource() == mRI_List ) {
            S400Device select = (S400Device) mRI_List.getSelectedValue();
            if (select != null) {
                if (mSelectedDevice != select) {
                    mSelectedDevice = select;
                    if (mInfoPanel != null) mInfoPanel.dispose();	// the earlier device's window
                    mInfoPanel = new InfoPanel(mSelectedDevice);
                }
                mFOH_List.clearSelection();
                mNode_List.clearSelection();
                DisplayConfigs();
                mConfigPanel.setVisible(true);
                mFohInputPanel.setVisible(false);
                mFohOutputPanel.setVisible(false);
                mRiOutputPanel.setVisible(true);
                mNodeConfigPanel.setVisible(false);
                mNodeOutputPanel.setVisible(false);
                mSuperNodeConfigPanel.setVisible(false);
                mSuperNodeOutputPanel.setVisible(false);
                mRemoveFOH.setEnabled(false);
                mRemoveNode.setEnabled(false);
                mRemoveRI.setEnabled(true);
            } else {
                if (mInfoPanel != null) {
                    mInfoPanel.setVisible(false);
                }
            }
        } else if (e.getSource() == mNode_List ) {
            S400Device select = (S400Device) mNode_List.getSelectedValue();
            if (select != null) {
                if (mSelectedDevice != select) {
                    mSelectedDevice = select;
                    if (mInfoPanel != null) mInfoPanel.dispose();	// the earlier device's window
                    mInfoPanel = new InfoPanel(mSelectedDevice);
                }
                mRI_List.clearSelection();
                mFOH_List.clearSelection();
                DisplayConfigs();
                mConfigPanel.setVisible(false);
                mFohInputPanel.setVisible(false);
                mFohOutputPanel.setVisible(false);
                mRiOutputPanel.setVisible(false);

                // Super nodes get the 16-output panel and editable name; other nodes get the
                // 6-output panel.
                if (mSelectedDevice.IsSuperNode()) {
                	mSuperNodeConfigPanel.setVisible(true);
                    mSuperNodeOutputPanel.setVisible(true);
                    mNodeConfigPanel.setVisible(false);
                    mNodeOutputPanel.setVisible(false);
                } else {
                    mSuperNodeConfigPanel.setVisible(false);
                    mSuperNodeOutputPanel.setVisible(false);
                    mNodeConfigPanel.setVisible(true);
                    mNodeOutputPanel.setVisible(true);
                }

                mRemoveFOH.setEnabled(false);
                mRemoveRI.setEnabled(false);
                mRemoveNode.setEnabled(true);
            } else {
                if (mInfoPanel != null) {
                    mInfoPanel.setVisible(false);
                }
            }
        } 
    }
      
    
    //***********************************************************
    // getRackAddress()
    //***********************************************************
    public InetAddress GetRackAddress() {
        // Returns the address of the first row of the module list, or null when the list is
        // missing or empty. Row order is whatever the tracker gave the model.
        if ((mRI_List != null) && (mRI_List.getModel().getSize() > 0)) {
            S400Device thisRack  = (S400Device) mRI_List.getModel().getElementAt(0);
            if (thisRack != null) {
                return thisRack.GetIpAddr();
            }
            else {
                return null;
            }
        }
        else {
            return null;
        }
    }
    

    //***********************************************************
    // RefreshStatus()
    //***********************************************************
    public static void RefreshStatus() {
        // Clears the tracker first, so devices reappear only as their info replies come back
        // through ProcessInfoMsg. Because the method is static, it relies on the tracker, request
        // message and socket set in the constructor.
        mDeviceTracker.Reset_Configuration_Tracker();	
        // Hides the software update button; ProcessStatusMsg shows it again when a status reply is
        // invalid.
        S400_Tools.mUpdateButton.setVisible(false);	
        try {
            InetAddress lIpAddr = InetAddress.getByName(S400_Tools.mBroadcastAddress);
            mReqInfoMsg.Send(mSocket, mReqInfoMsg.mMsgSize, lIpAddr);
        } catch (UnknownHostException ex) {
            System.out.println("S400_Configuration: refresh status exception " + ex);
        }
    }
    

    //***********************************************************
    // SetMergeSelectedIndex()
    //***********************************************************
    public void SetMergeSelectedIndex(int iMergeSetting) {
    	// Raises the ignore flag before the programmatic change, so the combo box event it causes
    	// is not broadcast back to the devices.
    	mIgnoreMergeEvent = true;
    	mMergeList.setSelectedIndex(iMergeSetting);
    	// The shared merge status and the DMX monitor list are updated here directly, because the
    	// swallowed combo event will not update them.
    	S400_Tools.mMergeStatus = iMergeSetting;
    	S400_DMX_Monitor.RefreshList();
    }
    

    //***********************************************************
    // actionPerformed()
    //***********************************************************
	@Override
	public void actionPerformed(ActionEvent e) {
		// For radio buttons: Select Art-Net 
		if (e.getSource() == mSelectArtnetButton) {
			// The checks in this method are separate if statements, so one event runs every branch
			// whose test matches. Most events match exactly one source or command.
			ChangeEthFormat(ArtnetSetupMessage.kEthFormatArtnet);
		}
		// For radio buttons: Select sACN
		else if (e.getSource() == mSelectsACNButton) {
			ChangeEthFormat(ArtnetSetupMessage.kEthFormatsACN);
		}		
		// For radio buttons: Enable backlight
		if (e.getSource() == mSelectBLOn) {
			ChangeBacklightSetting(true);
		}
		// For radio buttons: Disable backlight
		else if (e.getSource() == mSelectBLOff) {
			ChangeBacklightSetting(false);
		}
		// For timer events
		if (e.getSource() == mHeartbeatTimer) {
			// Timer ticks also pass through ProcessTextChanges and the command checks below, but
			// match none of their sources or commands.
			ProcessTimer();
		}
		
		// Every action event goes through ProcessTextChanges. It returns unless a device is
		// selected and the event came from one of the editor's text fields; this is how pressing
		// Enter in a field takes effect.
		ProcessTextChanges (e);
		
		if (e.getSource() == mGetConfigurationsButton) {
			RefreshStatus();
		}
		
		// Button commands are the button labels set in CreateConfigPanel, so renaming a button
		// there changes what these checks match.
		if (e.getActionCommand() == "Info") {
		    if (mSelectedDevice != null) {
		        // Shows the info window that valueChanged built for the selected device.
		        mInfoPanel.setVisible(true);	
		    }
		}
		
		if (e.getActionCommand() == "Default") {
		    if (mSelectedDevice != null) {
		        Object[] yesNo = { "Yes", "No" };
		        int n = JOptionPane.showOptionDialog(this,
	                    "Reset device settings to defaults?", "Confirm",
	                    JOptionPane.YES_NO_OPTION,
	                    JOptionPane.WARNING_MESSAGE, LoadIcon("rsc/warning.png"),
	                    yesNo, yesNo[1]);

		        // Only Yes sends the reset. No, or closing the dialog, returns a value other than
		        // YES_OPTION and sends nothing.
		        if (n == JOptionPane.YES_OPTION) {
		            // send the reset-to-defaults message to the module
		            mSetupMsgResetDefault.Send(mSocket, mSetupMsg.mMsgSize, mSelectedDevice.GetIpAddr());
		            // And then reset the Alpha/numeric display to numeric by default.
		            RdmConfigDisplay.ChangeUnivDisplay(0);

		        }
		    }
		}
		
		if (e.getActionCommand() == "Revert") {
		    if (mSelectedDevice != null) {
		        // RestoreInfoMsg is called on the tracker without a device argument; afterwards
		        // the editor is redrawn from the selected device's messages.
		        mDeviceTracker.RestoreInfoMsg ();
		        DisplayConfigs();
		    }
		}

		if (e.getSource() == mConfigUpdate) {
			if (mSelectedDevice != null) {
				if (mSelectedDevice.IsStandardNode() == false) {
					// Devices for which IsStandardNode is true are not written. For them only the
					// reminder label and the button are reset below.
					mModifiedInfoMsg = mSelectedDevice.GetModifiedInfoMsg();
					// A live device leaves the tracker's sorted set while its name, the sort key, changes.
					boolean live = mSelectedDevice.IsLive ();
					if (live) mDeviceTracker.RemoveUpdatedDevice(mSelectedDevice);
					mSelectedDevice.SetOriginalInfoMsg(mModifiedInfoMsg);
					if (live) mDeviceTracker.AddUpdatedDevice(mSelectedDevice);

					// Only live devices are sent the set-info message; a device that is not live
					// changes only in memory.
					if (mSelectedDevice.IsLive ()) {
						mSetInfoMsg.Copy(mModifiedInfoMsg);
						mSetInfoMsg.SetOpcode(ArtnetInfoMessage.kSetInfoOpcode);
						mSetInfoMsg.Send(mSocket, mSetInfoMsg.mMsgSize,
								mSelectedDevice.GetIpAddr());
					}
					DisplayConfigs();
					UpdateDisplayLists();
					// UpdateDisplayLists has just refilled the models, so the device is selected
					// again in its own list and scrolled into view.
					if (mSelectedDevice.IsFOH()) {
						mFOH_List.setSelectedValue(mSelectedDevice, true);
					} else if (mSelectedDevice.IsRI()) {
						mRI_List.setSelectedValue(mSelectedDevice, true);
					} else {
						mNode_List.setSelectedValue(mSelectedDevice, true);
					}
				}
			}
			// The reminder and the button are cleared even when nothing was sent.
			mUpdateReminderLabel.setVisible(false);
			mConfigUpdate.setEnabled(false);

		}
		
        if (e.getActionCommand() == "Alpha") {
        	// If the master ID is still unset, set it here.
        	if (mSetupMsg.GetMasterID() == 0) {
        		mSetupMsg.SetMasterID(S400_Tools.GetSettingsMasterID());
        	}
            try {
                // Apart from the display flag, the setup message keeps the fields from the last
                // setup reply. The local mode switches at once, without waiting for a reply.
                mSetupMsg.SetDisplayAlpha(true);
                InetAddress lIpAddr = InetAddress.getByName(S400_Tools.mBroadcastAddress);
                mSetupMsg.Send(mSocket, mSetupMsg.mMsgSize, lIpAddr);
                mDisplayUniversesAlpha = true;
                DisplayConfigs();
                // The RDM display is given 1 here and 0 in the Numeric branch, while
                // ProcessSetupMsg passes the received format code instead.
                RdmConfigDisplay.ChangeUnivDisplay(1);

            } catch (UnknownHostException ex) {
                System.out.println("S400_Configuration: set alpha");
            }
        }
        

        if (e.getActionCommand() == "Numeric") {
        	// If the master ID is still unset, set it here.
        	if (mSetupMsg.GetMasterID() == 0) {
        		mSetupMsg.SetMasterID(S400_Tools.GetSettingsMasterID());
        	}
            try {
                mSetupMsg.SetDisplayAlpha(false);
                InetAddress lIpAddr = InetAddress.getByName(S400_Tools.mBroadcastAddress);
                mSetupMsg.Send(mSocket, mSetupMsg.mMsgSize, lIpAddr);
                mDisplayUniversesAlpha = false;
                DisplayConfigs();
                RdmConfigDisplay.ChangeUnivDisplay(0);

            } catch (UnknownHostException ex) {
                System.out.println("S400_Configuration: set numeric");
            }
        }
        
        if (e.getSource() == mMergeList){          	
        	if (mIgnoreMergeEvent == false) {
        	// If the master ID is still unset, set it here.
        	if (mSetupMsg.GetMasterID() == 0) {
        		mSetupMsg.SetMasterID(S400_Tools.GetSettingsMasterID());
        	}
            try {            	
				// The combo index is sent as the merge byte; for example, choosing 3-Way sends 2.
				mSetupMsg.SetMergeSetting((byte) mMergeList.getSelectedIndex());
				InetAddress lIpAddr = InetAddress
						.getByName(S400_Tools.mBroadcastAddress);
				mSetupMsg.Send(mSocket, mSetupMsg.mMsgSize, lIpAddr);
				S400_Tools.UpdateMergeLabel(mMergeList.getSelectedIndex());
				S400_DMX_Monitor.RefreshList();
                
            } catch (UnknownHostException ex) {
                System.out.println("S400_Configuration: set merge");
            }
         } else  {
        	 // Consumes the one ignored event and re-enables normal handling of the next user
        	 // choice.
        	 mIgnoreMergeEvent = false;
         }
        }
        
        if (e.getActionCommand() == "Default All") {
            Object[] options = { "Yes", "No" };
            // Default All broadcasts the reset to every device after confirmation. No is the
            // preselected option, so pressing Enter does not reset anything.
            int n = JOptionPane.showOptionDialog(this,
                    "RESET ENTIRE SYSTEM TO DEFAULTS?  ", "Confirm",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE, LoadIcon("rsc/bigWarning.png"),
                    options, options[1]);

            try {
                // YES_OPTION is 0, which matches the index of "Yes" in options. A closed dialog
                // returns -1.
                if (n == JOptionPane.YES_OPTION) {
                    mSetupMsgResetDefault.Send(mSocket, mSetupMsg.mMsgSize, InetAddress.getByName(S400_Tools.mBroadcastAddress));
                }
            } catch (UnknownHostException ex) {
                System.out.println("S400_Configuration: default all");
            }
        }
        
        if (e.getActionCommand() == "Load Software") {
            text.setFont(new Font("SansSerif", Font.PLAIN, 12));
            // Shows the software loader window passed in to the constructor.
            mLoader.Unhide();
        } 

        if (e.getSource() == storeButton) {
            StoreConfiguration();
        }

        if (e.getSource() == loadButton) {
            LoadConfiguration();
        } 
        
        if (e.getSource() == mRemoveFOH ) {
            if (mSelectedDevice != null ) {
                if( mSelectedDevice.IsFOH() ) {
                    // A device is taken out of the working list only if it matches this list's
                    // type. The lists are redrawn from the tracker either way and the remove
                    // button is disabled.
                    mWorkingDeviceList.remove(mSelectedDevice);
                }
            }
            UpdateDisplayLists();  
            mRemoveFOH.setEnabled(false);
        } 
       
        if (e.getSource() == mRemoveRI  ) {
            if (mSelectedDevice != null) {
                if (mSelectedDevice.IsRI() == true) {
                    mWorkingDeviceList.remove(mSelectedDevice);
                }
            }
            UpdateDisplayLists();  
            mRemoveRI.setEnabled(false);
        } 
        
        if ( e.getSource() == mRemoveNode )  {
            if (mSelectedDevice != null) {
                if (mSelectedDevice.IsAnyNode() == true) {
                    mWorkingDeviceList.remove(mSelectedDevice);
                }
            }
            UpdateDisplayLists();  
            mRemoveNode.setEnabled(false);
        } 
        
        if (e.getSource() == mAddFOH ) {
            // Adds one generated FOH device to the working list and redraws; the module button
            // does the same with the module type.
            AddFakeModule (S400Device.kDeviceFOH);
            UpdateDisplayLists();  
        } 
        
        if (e.getSource() == mAddRI ) {
            AddFakeModule (S400Device.kDeviceRI);
            UpdateDisplayLists();  
        } 

        if (e.getSource() == mAddNode  ) {
            AddFakeNode ();
            UpdateDisplayLists();  
        } 
        
        if (e.getSource() == mergeDialogButton ) {
            // Opens the merge dialog created in the constructor.
            mDeviceConfiguration.Unhide();
        } 
        
   }
	
	
    //***********************************************************
    // StoreConfiguration()
    //***********************************************************
	private void StoreConfiguration() {
        // Opens the save dialog at the last file. The chosen name is given a .S400 extension when
        // it lacks one.
        JFileChooser fj = new JFileChooser(loadFile);

        fj.setSelectedFile(loadFile);
        fj.setAcceptAllFileFilterUsed(false);
        fj.addChoosableFileFilter(new S400FileFilter());
        fj.setApproveButtonText("Save");
        fj.setDialogTitle("SAVE TO FILE");

        int status = fj.showDialog(this, "Save");
        if (status == JFileChooser.APPROVE_OPTION) {
            saveFile = fj.getSelectedFile();
            String filename = saveFile.getAbsolutePath();
            String ext = null;
            String s = saveFile.getName();

            // For example, setup gives no extension and becomes setup.S400. setup.s400 is kept as
            // typed, and setup.txt becomes setup.txt.S400.
            int i = s.lastIndexOf('.');
            if (i > 0 && i < s.length() - 1) {
                ext = s.substring(i + 1).toLowerCase();
            }

            if (ext != null) {
                if (!ext.equalsIgnoreCase("S400")) {
                    ext = ".S400";
                }
                else {
                    ext = "";
                }
            } else {
                ext = ".S400";
            }

            filename = filename.concat(ext);

            File file = new File(filename);
            // remove an existing target so it can be created fresh
            if (file.exists()) {
                file.delete();
            }

            loadFile = file;
            saveFile = file;

            boolean saved = false;
            try {
                // createNewFile returns false if the file exists again at this point; then nothing
                // is written and the error dialog appears.
                if (saveFile.createNewFile()) {
                    saved = mDeviceTracker.SaveS400DeviceToFile();
                }	
                // loadFile and saveFile both point at the final name before the tracker is asked
                // to save, and the label changes only on success.
                if (saved) mFileNameLabel.setText(" " + saveFile.getName());
            } catch (Exception ex) {
                System.out.println("Exception in Saving a file: create file");
               }

            // The path is remembered only after a successful save. Any failure, including an
            // exception, shows an error dialog.
            if (saved) mPrefs.put("LAST_OUTPUT_DIR", saveFile.getAbsolutePath ());
            else JOptionPane.showMessageDialog(this, "Could not save " + saveFile.getName(), "Save Configuration", JOptionPane.ERROR_MESSAGE);
         }
        // Lists are redrawn even when the dialog was cancelled, so the saved and unsaved row
        // colours are refreshed.
        UpdateDisplayLists();
	}
	
	
    //***********************************************************
    // LoadConfiguration()
    //***********************************************************
	private void LoadConfiguration() {
        // Clears the shared text area, then lets the user pick a .S400 file starting at the last
        // file's location.
        text.setEditable(false);
        text.setText("");
        JFileChooser fj = new JFileChooser(loadFile);
        fj.setAcceptAllFileFilterUsed(false);
        fj.addChoosableFileFilter(new S400FileFilter());
        fj.setDialogTitle("LOAD FROM FILE");

        int status = fj.showOpenDialog(this);
        if (status == JFileChooser.APPROVE_OPTION) {
            loadFile = fj.getSelectedFile();
            mFileNameLabel.setText(" " + loadFile.getName());
            // The path is stored before loading, so it is offered at the next start even if
            // reading it fails.
            mPrefs.put("LAST_OUTPUT_DIR", loadFile.getAbsolutePath ());
            UpdateConfiguration();
        }
	}
	
	
    //***********************************************************
    // UpdateConfiguration()
    //***********************************************************
	private void UpdateConfiguration() {
	    boolean conflict;
	    
        // A read failure shows an error, but the conflict check and the list refresh still run.
        if (!mDeviceTracker.LoadS400DeviceFromFile())
            JOptionPane.showMessageDialog(this, "Could not read " + loadFile.getName(), "Load Configuration", JOptionPane.ERROR_MESSAGE);
        // When the file differs from the live devices, updateLiveConfigStepbyStep runs and the
        // user is asked whether to send the result now. With no conflict, nothing is sent.
        conflict = mDeviceTracker.findConflict();

       if (conflict) {
            mDeviceTracker.updateLiveConfigStepbyStep();
            Object[] options = { "Yes", "No" };
            int answer = JOptionPane.showOptionDialog(this,
                    "Update system immediately?", "Update",
                    JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
                    null, options, options[0]);

            if (answer == JOptionPane.YES_OPTION) {

                SortedSet<S400Device> liveDevices = new TreeSet<S400Device>();
                liveDevices = mDeviceTracker.getmDeviceList();
                
                Iterator<S400Device> iter = liveDevices.iterator();
                while (iter.hasNext()) {
                    S400Device liveDevice = iter.next();

                    if (liveDevice != null) {
                        // Nodes are not taken out of and put back into the tracker's set around
                        // the change. Other devices are, as with the Update button.
                        if (liveDevice.IsAnyNode() == false) {
                            mDeviceTracker.RemoveUpdatedDevice(liveDevice);
                        }
                        mModifiedInfoMsg = liveDevice.GetModifiedInfoMsg();
                        liveDevice.SetOriginalInfoMsg(mModifiedInfoMsg);
                        
                        // The modified message becomes the device's original message and is sent
                        // to the device's own address with the set-info opcode.
                        mSetInfoMsg.Copy(mModifiedInfoMsg);
                        mSetInfoMsg.SetOpcode(ArtnetInfoMessage.kSetInfoOpcode);
                        mSetInfoMsg.Send(mSocket, mSetInfoMsg.mMsgSize,
                                liveDevice.GetIpAddr());  
                        
                        if (liveDevice.IsAnyNode() == false) {
                            mDeviceTracker.AddUpdatedDevice(liveDevice);
                            UpdateDisplayLists();
                            
                            // After each FOH or module device is sent, the lists are redrawn and
                            // that device is selected. Any device that is not FOH goes to the
                            // module list.
                            if (liveDevice.IsFOH()) {
                                mFOH_List.setSelectedValue(liveDevice, true);                 
                            } else {
                                mRI_List.setSelectedValue(liveDevice, true);    
                            }
                        }
                    }
                }
            } 
            // The editor is redrawn whether or not the user chose to send.
            DisplayConfigs();
        }
       UpdateDisplayLists();
	}
	
	
    //***********************************************************
    // AddFakeModule()
    //***********************************************************
   private void AddFakeModule(int iType) {
       // Adds one FOH or module device at the first generated address not already in the working
       // list; any type code other than FOH is treated as a module. Both of its messages get the
       // same name and all inputs set to 0xFFFF, so it starts with no changes. If all 65536
       // addresses are taken, nothing is added.
       S400Device device;
       int j, opcode;
       String name;
       
       byte[] aRaw;

       //generate a set of 65536 fake IP address
       generateIPAddressSet();
       // find 1st free IP address
       for (int i = 0; i < IPAddressSet.size(); i++) {
           // Each candidate address is compared with every device in the working list; the first
           // candidate with no match is used.
           boolean inUse = false; 
           Iterator<S400Device> iter = mWorkingDeviceList.iterator();
           while (iter.hasNext()) {
               S400Device d = iter.next();
               if (d.GetIpAddr().equals(IPAddressSet.get(i))){
                   inUse = true;
                   break;
               }
           }
           if (inUse == false) {
               if (iType == S400Device.kDeviceFOH) {
                   opcode = ArtnetInfoMessage.kFOH_Opcode;
                   name = "FOH";
               } else {
                   opcode = ArtnetInfoMessage.kRI_Opcode;
                   name = "RI";
               }
               
               ArtnetInfoMessage generatedMsg = new ArtnetInfoMessage(opcode);
               device = new S400Device(IPAddressSet.get(i), generatedMsg);

               // Set unique DeviceName for each module
               
               aRaw = IPAddressSet.get(i).getAddress();
               name = name.concat(Integer.toString(aRaw[3] + 1));
            
               device.GetOriginalInfoMsg().SetReplyDeviceName(name);
               device.GetModifiedInfoMsg().SetReplyDeviceName(name);
               
               for( j = 0; j < device.GetInputUniverseCount(); j++) {
                   // 0xFFFF (65535) is outside the 0 to 701 display range, so DisplayConfigs shows
                   // these inputs as -x-.
                   int value = 0xffff;
                   device.GetOriginalInfoMsg().SetInputUniverse(value, j);
                   device.GetModifiedInfoMsg().SetInputUniverse(value, j);
               }
               // Marked as having valid software, so the renderer does not colour the row as out
               // of date.
               device.SetSwValid(true);
               mWorkingDeviceList.add(device);
               return;
           }
       }
   }
         

	//***********************************************************
    // AddFakeNode()
    //***********************************************************
	
   public void AddFakeNode () {
       // Asks for a node kind and a thumb-wheel number, then adds a node at 10.66.x.y, where x.y
       // is 7000 plus the number split into two bytes. Cancelling the first dialog returns null,
       // whose equals call throws; the catch below prints a message and nothing is added.
       try {
           
           Object[] possibleValues = { "SNode", "Node+", "Node" };
           Object selectedValue = JOptionPane.showInputDialog(
                   this, "Choose one", "Input",
                   JOptionPane.INFORMATION_MESSAGE, null, possibleValues,
                   possibleValues[0]);
           
           if (!selectedValue.equals(2)) {
               boolean isANumber = false;
               int offset = 7000;
               int lower2byt = 7000;
               byte[] b = new byte[4];

               String response = JOptionPane.showInputDialog(this,
                       "Enter thumb wheel (Only Numbers)", "Node Input",
                       JOptionPane.QUESTION_MESSAGE);
               // parseInt accepts a leading minus sign, so -5 passes and gives 6995. Text that is
               // not a number, or a cancelled dialog, shows a message and adds nothing.
               try {
                   Integer.parseInt(response);
                   isANumber = true;
               } catch (Exception nfe) {
                   JOptionPane.showMessageDialog(this,
                           "Enter only Numbers");
                   isANumber = false;
               }
               
               if (isANumber) {
                   int thumbwheel = Integer.parseInt(response);
                   lower2byt = offset + thumbwheel;
                   b[0] = 10; 
                   b[1] = 66;
                   // Example: thumb wheel 5 gives 7005 = 0x1B5D, so b[2] is 27, b[3] is 93 and the
                   // address is 10.66.27.93.
                   b[2] = (byte) ((lower2byt & 0xff00) >> 8);
                   b[3] = (byte) (lower2byt & 0xff);

                   InetAddress ip = InetAddress.getByAddress(b);                  
                   String label = "Node";
                   // Node is the default label and type value; the chosen option overrides them
                   // below.
                   int deviceType = 10;
                   
                   // The info message is created with the FOH opcode and then given the type value
                   // for the chosen kind.
                   ArtnetInfoMessage generatedMsg = new ArtnetInfoMessage(ArtnetInfoMessage.kFOH_Opcode);
                   S400Device fakeNodeDevice = new S400Device(ip, generatedMsg);

                   if (selectedValue.equals(possibleValues[0])) {
                       label = "SNode";
                       deviceType = 12;
                   }
                   if (selectedValue.equals(possibleValues[1])) {
                           label = "Node+";
                           deviceType = 11;
                   }
                   
                   fakeNodeDevice.GetOriginalInfoMsg().SetReplyDevice(deviceType);
                   fakeNodeDevice.GetModifiedInfoMsg().SetReplyDevice(deviceType);
    
                   // The label is the kind plus the typed text, so SNode with 5 gives SNode5.
                   label = label.concat(response);                   
                   fakeNodeDevice.GetOriginalInfoMsg().SetReplyDeviceName(label);
                   fakeNodeDevice.GetModifiedInfoMsg().SetReplyDeviceName(label);
                   fakeNodeDevice.SetSwValid(true);
                   mWorkingDeviceList.add(fakeNodeDevice);
               }  

           }      
       } catch (Exception ex) {
           System.out.println("add fake node exception");
       }
  }
	
	
    //***********************************************************
    // mergeDevice().
    //***********************************************************
   public static void mergeDevice(S400Device liveDevice) {
        
        // Pushes one device's modified settings to the device, as the Update button does. Nodes
        // stay in the tracker's set; other devices are removed and re-added around the change.
        if (liveDevice != null) {
            if (liveDevice.IsAnyNode() == false) {
                mDeviceTracker.RemoveUpdatedDevice(liveDevice);
            }
          
            // The modified settings become the original ones, so the device shows as unchanged
            // afterwards.
            liveDevice.SetOriginalInfoMsg(liveDevice.GetModifiedInfoMsg());
                         
            sSetInfoMsgMerge.Copy(liveDevice.GetModifiedInfoMsg());
            sSetInfoMsgMerge.SetOpcode(ArtnetInfoMessage.kSetInfoOpcode);
            sSetInfoMsgMerge.Send(sSocketMerge, sSetInfoMsgMerge.mMsgSize,
                    liveDevice.GetIpAddr());
        
            if (liveDevice.IsAnyNode() == false) {
                 mDeviceTracker.AddUpdatedDevice(liveDevice);
            }
            
        }
    }

	
   //***********************************************************
   // generateIPAddressSet()
   //***********************************************************
	private void generateIPAddressSet() {
		try {

			IPAddressSet.clear();
			String s = "";

			String thirdOctet = "";
			String fourthOctet = "";

			for (int i = 0; i <= 255; i++) {
				for (int j = 0; j <= 255; j++) {
					thirdOctet = Integer.toString(i);
					fourthOctet = Integer.toString(j);
					s = IPstr.concat(thirdOctet).concat(".").concat(fourthOctet);
					mGeneratedIPAddr = InetAddress.getByName(s);
					IPAddressSet.add(mGeneratedIPAddr);

				}
			}
		} catch (UnknownHostException ex) {
			System.out.println("exception in generated fake IP address");
		}
	}

	//***********************************************************
	// ProcessTimer().
	//***********************************************************
	private void ProcessTimer () {
	
	    // restart resets the delay, so the next tick comes a full 200 ms after this one.
	    mHeartbeatTimer.restart();	
		    
	    mStatusCheckInterval++;
	
	    // Every 5 ticks, about once a second, status is checked and a new status request is
	    // broadcast.
	    if (mStatusCheckInterval == kHeartbeatStatusTimers) {
	        // UpdateStatus reports whether any device's state changed. Only then are the lists
	        // redrawn and S400_Tools.CheckDevices run.
	        boolean update = mDeviceTracker.UpdateStatus();
	
	        if (update) {
	            UpdateDisplayLists();
	            S400_Tools.CheckDevices();
	
	        }
	        try {
	            InetAddress addr = InetAddress.getByName(S400_Tools.mBroadcastAddress);
	            // Each request gets a new sequence number before it is broadcast.
	            mReqStatusMsg.IncrementSequenceNumber();
	            mReqStatusMsg.Send(mSocket, mReqStatusMsg.mMsgSize, addr);
	        } catch (UnknownHostException ex) {
	            System.out.println("ProcessTimer - request info failed");
	        }
	        mStatusCheckInterval = 0;
	    }
	
	    mInfoCheckInterval++;
	    // Every 15 ticks the info request is broadcast again, so new devices appear without
	    // pressing Refresh.
	    if (mInfoCheckInterval == kHeartbeatInfoTimers) {
	        try {
	            InetAddress addr = InetAddress.getByName(S400_Tools.mBroadcastAddress);
	            mReqInfoMsg.IncrementSequenceNumber();
	            mReqInfoMsg.Send(mSocket, mReqInfoMsg.mMsgSize, addr);
	        } catch (UnknownHostException ex) {
	            System.out.println("ProcessTimer - request info failed");
	        }
	        mInfoCheckInterval = 0;
	    }
	}

	
    //***********************************************************
    // ProcessTextChanges().
    //***********************************************************
	private void ProcessTextChanges (AWTEvent e) {
	    // Applies the text of whichever field raised the event to the selected device's modified
	    // message, then redraws. Each field returns after its own handling.
	    if (mSelectedDevice == null) return;

        // Inputs accept values up to 255 (IV in alpha) under Art-Net and up to 701 (ZZ) under any
        // other format; outputs always accept up to 701.
        int maxAlphaUniverseInd = (mEthFormatIsArtnet == ArtnetSetupMessage.kEthFormatArtnet)? 255 : 701;
        int maxAlphaUniverseOut = 701;
        
        //--------------- This specific ArtnetInfo message ------------------//        
        if (e.getSource() == mDeviceNameText) {
            // Names are stored as typed, with no length check here; DisplayConfigs then colours
            // the field.
            mSelectedDevice.GetModifiedInfoMsg().SetReplyDeviceName(mDeviceNameText.getText());
            DisplayConfigs();
            return;
        }
        
        if (e.getSource() == mSuperNodeNameText) {
        	mSelectedDevice.GetModifiedInfoMsg().SetReplyDeviceName(mSuperNodeNameText.getText());
            DisplayConfigs();
            return;
        }
        
        
        // Only the device's own number of inputs is searched, so any of the 10 fields beyond that
        // count is ignored.
        for (int i = 0; i < mSelectedDevice.GetInputUniverseCount(); i++) {
            if (e.getSource() == mInputUniverseText [i]) {
                int value = EnterUniverse(mInputUniverseText [i].getText ());
                if (mSelectedDevice.IsFOH()) {
                    // FOH inputs accept -1 up to the limit, and 0xAAAA (ETH) only on inputs 0 and
                    // 1. Under Art-Net, 300 is rejected and DisplayConfigs puts the old value
                    // back; unreadable text parses to -1, is stored, and shows as -x-.
                    if (((-1 <= value) && (value <= maxAlphaUniverseInd)) || (value == 0xAAAA && ((i==0) || (i==1)) ) ) { 
                        mSelectedDevice.GetModifiedInfoMsg().SetInputUniverse(value, i);
                    }
                }
                else if (mSelectedDevice.IsRI())
                {
                    // Modules accept -1 up to the limit but not ETH.
                    if ((-1 <= value) && (value <= maxAlphaUniverseInd)) { 
                        mSelectedDevice.GetModifiedInfoMsg().SetInputUniverse(value, i);
                    }
                }
                DisplayConfigs();
                return;
            }
            if (e.getSource() == mInputSystemText [i]) {
                String text = mInputSystemText[i].getText();
                Byte sys;
                // Empty text and A both mean system 0. Only the first character counts, so Bx
                // reads as 1.
                if (text.length () == 0) {
                    sys = 0;
                } else if (text.charAt(0) == 'A' || text.charAt(0) == 'a') {
                    sys = 0;
                } else if (text.charAt(0) == 'B' || text.charAt(0) == 'b') {
                    sys = 1;
                } else if (text.charAt(0) == 'C' || text.charAt(0) == 'c') {
                    sys = 2;
                } else if (text.charAt(0) == '*') {
                    sys = 3;
                } else {
                    sys = -1;
                }
                
                if (mSelectedDevice.IsFOH()) {
                    // FOH accepts only the four known codes 0 to 3.
                    if ((0 <= sys) && (sys <= 3)) {
                        mSelectedDevice.GetModifiedInfoMsg().SetInputSystem(sys, i);
                    }
                }
                else if (mSelectedDevice.IsRI())
                {
                    // RI inputs also accept -1, which SystemLetter() renders as "?". FOH inputs accept
                    // only 0 to 3, so an unknown letter leaves the stored value unchanged there.
                    if ((-1 <= sys) && (sys <= 255)) { 
                        mSelectedDevice.GetModifiedInfoMsg().SetInputSystem(sys, i);
                    }
                }
                DisplayConfigs();
                return;
            }
        }
        
        
        //--------------- Output universes ----------------//
        if (mSelectedDevice.IsFOH()) {
            for (int i = 0; i < 2; i++) {
                if (e.getSource() == mOutputUniverseFohText [i]) {
                    int lUniverse = EnterUniverse(mOutputUniverseFohText [i].getText());
                    // Outputs accept -1 to 701 under any format; FOH outputs use row 0 of the
                    // output table.
                    if ((-1 <= lUniverse) && (lUniverse <= maxAlphaUniverseOut)) {
                        mSelectedDevice.GetModifiedInfoMsg().SetOutputUniverse(lUniverse, 0, i);
                    }
                    DisplayConfigs();
                    return;
                }
            }
        } else if (mSelectedDevice.IsRI()) {
            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < 2; j++) {
                    if (e.getSource() == mOutputUniverseRiText [i][j]) {
                        int lUniverse = EnterUniverse(mOutputUniverseRiText [i][j].getText());
                        if ((-1 <= lUniverse) && (lUniverse <= maxAlphaUniverseOut)) { 
                            // Module outputs use both indices of the 2 × 2 output table.
                            mSelectedDevice.GetModifiedInfoMsg().SetOutputUniverse(lUniverse, i, j);
                        }
                        DisplayConfigs();
                        return;
                    }
                }
            }
        }
                
        if (mSelectedDevice.IsAnyNode()) {
            if (mSelectedDevice.IsSuperNode()) {
                for (int i = 0; i < 16; i++) {
                    if (e.getSource() == mOutputUniverseSuperNodeText [i]) {
                        int lUniverse = EnterUniverse(mOutputUniverseSuperNodeText [i].getText());
                        if ((-1 <= lUniverse) && (lUniverse <= maxAlphaUniverseOut)) { 
                            // Node output fields are stored in the message's input-universe slots,
                            // index for index, and DisplayConfigs reads them back the same way.
                            mSelectedDevice.GetModifiedInfoMsg().SetInputUniverse(lUniverse, i);
                        }
                        DisplayConfigs();
                        return;
                    }
                }                
            } else {
                for (int i = 0; i < 6; i++) {
                    if (e.getSource() == mOutputUniverseNodeText [i]) {
                        int lUniverse = EnterUniverse(mOutputUniverseNodeText [i].getText());
                        if ((-1 <= lUniverse) && (lUniverse <= maxAlphaUniverseOut)) { 
                            mSelectedDevice.GetModifiedInfoMsg().SetInputUniverse(lUniverse, i);
                        }
                        DisplayConfigs();
                        return;
                    }
                }
            }
       }
    }
	
    
    //***********************************************************
    // focusGained()
    //***********************************************************
    @Override
    public void focusGained(FocusEvent e) {
    }

    
    //***********************************************************
    // focusLost()
    //***********************************************************
    @Override
    public void focusLost(FocusEvent e) {
        // Leaving a field applies its text the same way pressing Enter does.
        ProcessTextChanges(e);
    }
        

    //***********************************************************
    // DisplayConfigs()
    //***********************************************************
    private void DisplayConfigs() {
        // Repaints the editor from the selected device. Each field shows the modified value, white
        // when it equals the original and yellow when it differs, and the Update button and
        // reminder follow from those comparisons.
        int     lInt;
        String  lString;
        
        if (mSelectedDevice == null) return;
        // A call that arrives while another is still running returns without redrawing and clears
        // the flag; the outer call clears it again when it finishes.
        if (mIsInDisplayConfigs == true) {
            mIsInDisplayConfigs = false;
            return;
        }
        
        mIsInDisplayConfigs = true;
        
        mModifiedInfoMsg = mSelectedDevice.GetModifiedInfoMsg();
        mOriginalInfoMsg = mSelectedDevice.GetOriginalInfoMsg();

        // Same limits as in ProcessTextChanges, so a value the editor accepts is also displayed
        // rather than shown as -x-.
        int maxAlphaUniverseInd = (mEthFormatIsArtnet == ArtnetSetupMessage.kEthFormatArtnet)? 255 : 701;
        int maxAlphaUniverseOut = 701;
        
        // boolean flags we'll set/reset when running through our values, to store the results of whether anything has been modified or not.
        boolean somethingChanged = false;
        boolean changesReverted = false;
        
        //--------------- This specific ArtnetInfo message ------------------//
        if (mSelectedDevice.IsAnyNode()) {
            if (mSelectedDevice.IsSuperNode()) {
	            lString = mModifiedInfoMsg.GetReplyDeviceName();            
	            if (lString.equals(mOriginalInfoMsg.GetReplyDeviceName())) {
	                mSuperNodeNameText.setBackground(kDefaultColor);
	                changesReverted = true;
	            } else {
	                mSuperNodeNameText.setBackground(kModifiedColor);
	                somethingChanged = true;
	            }
	            mSuperNodeNameText.setText(lString);
	            for (int i = 0; i < 16; i++) {
	                lInt = mModifiedInfoMsg.GetInputUniverse(i);
	                if (lInt == mOriginalInfoMsg.GetInputUniverse(i)) {
	                    mOutputUniverseSuperNodeText [i].setBackground(kDefaultColor);
	                    changesReverted = true;
	                } else {
	                    mOutputUniverseSuperNodeText [i].setBackground(kModifiedColor);
	                    somethingChanged = true;
	                }
	                // Values from 0 to 701 are shown as letters in alpha mode (26 is AA) or as
	                // three digits (7 is 007). -1, 0xFFFF and any other value show -x-.
	                if ((0 <= lInt) && (lInt <= maxAlphaUniverseOut)) {
	                    if (mDisplayUniversesAlpha) {
	                        lString = AlphaUniverse(lInt);
	                    } else {
	                        lString = String.format("%03d", lInt);
	                    }
	                } else {
	                    lString = "-x-";
	                }                
	                mOutputUniverseSuperNodeText [i].setText(lString); 
                }	            
           } else {
	            // The read-only node name is not compared with the original, so it never affects
	            // the Update button.
	            lString = mModifiedInfoMsg.GetReplyDeviceName();            
	            mNodeNameText.setText(lString);
	            for (int i = 0; i < 6; i++) {
	                lInt = mModifiedInfoMsg.GetInputUniverse(i);
	                if (lInt == mOriginalInfoMsg.GetInputUniverse(i)) {
	                    mOutputUniverseNodeText [i].setBackground(kDefaultColor);
	                    changesReverted = true;
	                } else {
	                    mOutputUniverseNodeText [i].setBackground(kModifiedColor);
	                    somethingChanged = true;
	                }
	                if ((0 <= lInt) && (lInt <= maxAlphaUniverseOut)) {
	                    if (mDisplayUniversesAlpha) {
	                        lString = AlphaUniverse(lInt);
	                    } else {
	                        lString = String.format("%03d", lInt);
	                    }
	                } else {
	                    lString = "-x-";
	                }                
	                mOutputUniverseNodeText [i].setText(lString); 
	            }	            
            }
        } else {
            lString = mModifiedInfoMsg.GetReplyDeviceName();        
            if (lString.equals(mOriginalInfoMsg.GetReplyDeviceName())) {
                mDeviceNameText.setBackground(kDefaultColor);
                changesReverted = true;
            } else {
                mDeviceNameText.setBackground(kModifiedColor);
                somethingChanged = true;
            }
            mDeviceNameText.setText(lString);
             
            //--------------- Input universes ----------------//
            for (int i = 0; i < mSelectedDevice.GetInputUniverseCount(); i++) {
                lInt = mModifiedInfoMsg.GetInputUniverse(i);
                if (lInt == mOriginalInfoMsg.GetInputUniverse(i)) {
                    mInputUniverseText [i].setBackground(kDefaultColor);
                    changesReverted = true;
                } else {
                    mInputUniverseText [i].setBackground(kModifiedColor);
                    somethingChanged = true;
                }       
                
                // A green 2-pixel border marks inputs that the DMX monitor reports active for this
                // device's address and port; otherwise the name field's border is copied.
                if (S400_DMX_Monitor.mUniverseDB.IsPortActive(mSelectedDevice.GetIpAddr(), i)) {
                    mInputUniverseText[i].setBorder(BorderFactory.createLineBorder(Color.green, 2));
                } else {
                  mInputUniverseText[i].setBorder(mDeviceNameText.getBorder());
                }
                if ((0 <= lInt) && (lInt <= maxAlphaUniverseInd)) {
                    if (mDisplayUniversesAlpha) {
                        lString = AlphaUniverse(lInt);
                    } else {
                        lString = String.format("%03d", lInt);
                    }
                } else if (lInt == 0xAAAA && (mSelectedDevice.IsFOH()) && ((i == 0) || (i == 1))) {
                    lString = "ETH";
                } else {
                    lString = "-x-";
                }
                mInputUniverseText [i].setText(lString);
                if (mModifiedInfoMsg.GetInputSystem(i) == mOriginalInfoMsg.GetInputSystem(i)) {
                    mInputSystemText [i].setBackground(kDefaultColor);
                    changesReverted = true;
                } else {
                    mInputSystemText [i].setBackground(kModifiedColor);
                    somethingChanged = true;
                }
                // The system code is shown as its letter, the reverse of the parsing in
                // ProcessTextChanges.
                mInputSystemText [i].setText(SystemLetter(mModifiedInfoMsg.GetInputSystem(i)));
            }
            if (mSelectedDevice.IsFOH()) {
                //--------------- FOH Output universes ----------------//
                for (int i = 0; i < 2; i++) {
                    lInt = mModifiedInfoMsg.GetOutputUniverse(0, i);
                    if (lInt == mOriginalInfoMsg.GetOutputUniverse(0, i)) {
                        mOutputUniverseFohText [i].setBackground(kDefaultColor);
                        changesReverted = true;
                    } else {
                        mOutputUniverseFohText [i].setBackground(kModifiedColor);
                        somethingChanged = true;
                    }
                    if ((0 <= lInt) && (lInt <= maxAlphaUniverseOut)) {
                        if (mDisplayUniversesAlpha) {
                            lString = AlphaUniverse(lInt);
                        } else {
                            lString = String.format("%03d", lInt);
                        }
                    } else {
                        lString = "-x-";
                    }
                    mOutputUniverseFohText [i].setText(lString);
                }
            } else if (mSelectedDevice.IsRI()) {
                //--------------- RI Output universes ----------------//
                lString = "";
                // Input fields beyond the module's own count are blanked and whitened, so values
                // from a previously shown device do not stay on screen.
                for (int i = mSelectedDevice.GetInputUniverseCount();
                    i < 10; i++) {
                    mInputUniverseText [i].setBackground(Color.WHITE);
                    mInputUniverseText [i].setText(lString);
                    mInputSystemText [i].setBackground(Color.WHITE);
                    mInputSystemText [i].setText(lString);
                }
                for (int i = 0; i < 2; i++) {
                    for (int j = 0; j < 2; j++) {
                        lInt = mModifiedInfoMsg.GetOutputUniverse(i, j);
                        if (lInt == mOriginalInfoMsg.GetOutputUniverse(i, j)) {
                            mOutputUniverseRiText [i][j].setBackground(kDefaultColor);
                            changesReverted = true;
                        } else {
                            mOutputUniverseRiText [i][j].setBackground(kModifiedColor);
                            somethingChanged = true;
                        }
                        if ((0 <= lInt) && (lInt <= maxAlphaUniverseOut)) {
                            if (mDisplayUniversesAlpha) {
                                lString = AlphaUniverse(lInt);
                            } else {
                                lString = String.format("%03d", lInt);
                            }
                        } else {
                            lString = "-x-";
                        }
                        mOutputUniverseRiText [i][j].setText(lString);
                    }
                }
            }
        }
        
        // Any differing field enables Update and shows the reminder. They are switched off only
        // when no field differs and at least one matched, so an enabled button stays on until a
        // redraw finds no differences.
        if (somethingChanged) {
            if (!mConfigUpdate.isEnabled()) {
                // if we've never enabled this before, turn on a warning that changes need to be sent to the device for them to take effect.
                mUpdateReminderLabel.setVisible(true);
                mConfigUpdate.setEnabled(true);
            }
        } else if (changesReverted) {
            mUpdateReminderLabel.setVisible(false);
            mConfigUpdate.setEnabled(false);
        }
        
        mIsInDisplayConfigs = false;

    }
    
    //***********************************************************
    // EnterUniverse()
    //***********************************************************

    private int     EnterUniverse(String iString) {
        // Turns typed text into a universe number for the current display mode. Text it cannot
        // read gives -1, and ETH gives 0xAAAA.
        int lInt = 0;
        String lString = iString.toUpperCase();
        if (mDisplayUniversesAlpha) {
            boolean lAlphaFlag = true;
            int lLength = lString.length();
            for (int i = 0; i < lLength; i++) {
                char lChar = lString.charAt(i);
                if (!Character.isLetter(lChar)) {
                    lAlphaFlag = false; // probably a == ETH
                }
            }
            if (lAlphaFlag) { // a normal alpha string
                lLength = lString.length();
                if (lLength == 1) {
                    // Text is upper-cased first, so a and A are the same. One letter gives A = 0
                    // through Z = 25.
                    lInt = lString.charAt(0) - Character.valueOf('A');
                } else if (lLength == 2) {
                    // Two letters give (first + 1) × 26 + second, so AA is 26, AZ is 51 and ZZ is
                    // 26 × 26 + 25 = 701, the output limit.
                    lInt = lString.charAt(0) - Character.valueOf('A') + 1;
                    lInt *= 26;
                    lInt += lString.charAt(1) - Character.valueOf('A');
                } else {
                    // Three or more letters are invalid except ETH. An empty string also ends up
                    // here and gives -1.
                    if (lString.equals("ETH")) {
                        lInt = 0xaaaa;
                    } else {
                        lInt = -1; // invalid string
                    }
                }
            } else {
                // Any character that is not a letter makes alpha text invalid, so A1 gives -1.
                if (lString.equals("ETH")) {
                    lInt = 0xaaaa;
                } else {
                    lInt = -1; // invalid string
                }
            }
        } else { // require numbers
            boolean lDigitFlag = true;
            int lLength = lString.length();
            // Empty text is invalid in numeric mode and gives -1.
            if (lLength == 0) {
                lDigitFlag = false;
            }
            for (int i = 0; i < lLength; i++) {
                char lChar = lString.charAt(i);
                if (!Character.isDigit(lChar)) {
                    lDigitFlag = false; // probably a == ETH
                }
            }
            if (lDigitFlag) { // a normal numeric string
                // An all-digit string is parsed directly, so 042 gives 42. A digit string beyond
                // int range makes parseInt throw NumberFormatException, which this method does not
                // catch.
                lInt = Integer.parseInt(lString);
            } else {
                if (lString.equals("ETH")) {
                    lInt = 0xaaaa;
                } else {
                    lInt = -1; // invalid string
                }
            }
        }
        return lInt;
    }
    
    //***********************************************************
    // AlphaUniverse()
    //***********************************************************
    private String AlphaUniverse (int iUniverse) {
        // The reverse of EnterUniverse's alpha parsing. The last letter comes from value mod 26,
        // and a value of 26 or more adds a leading letter for value / 26 - 1. Examples: 0 is A, 25
        // is Z, 26 is AA, 255 is IV and 701 is ZZ. Callers pass only 0 to 701, which keeps the
        // result to two letters.
        int lUnivChar0 = (iUniverse          ) % 26;
        int lUnivChar1 = (iUniverse          ) / 26;
        lUnivChar0 += Character.valueOf('A');
        String lString = "";
        if (lUnivChar1 > 0) {
            lUnivChar1 -= 1;
            lUnivChar1 += Character.valueOf('A');
            lString = lString + String.format("%c", lUnivChar1);
        }
        lString = lString + String.format("%c", lUnivChar0);
        return lString;
    }
    

    //***********************************************************
    // SystemLetter()
    //***********************************************************
    private String SystemLetter (int iSystem) {
        String lString;
        // Maps the system codes 0 to 3 back to a, b, c and *; -1 and any other value show ?.
        switch (iSystem) {
            case 0: lString = String.format("a"); break;
            case 1: lString = String.format("b"); break;
            case 2: lString = String.format("c"); break;
            case 3: lString = String.format("*"); break;
            default: lString = String.format("?"); break;
        }
        return lString;
    }
    
    /**
     * Draws each list row as the device name coloured by state. FOH and module rows then add the
     * count of active DMX universes, and module rows add the active breakouts.
     */
    class ConfigListRenderer extends JPanel
    implements ListCellRenderer { 

        private static final long serialVersionUID = 18L;
        
        private JLabel mName = new JLabel ();
        private JLabel mDmx;
        private JLabel mBO = new JLabel ();
        
        public ConfigListRenderer() {
            mDmx = new JLabel ();
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            
        }

        public Component getListCellRendererComponent(
            JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus) {
            
            S400Device dev = (S400Device) value;

            Color darkGreen = new Color(0, 150, 0);
            Color darkYellow = new Color(238, 205, 0);

            // New labels are made on every call and the panel's children are removed and added
            // again, so one renderer instance serves every row of its list.
            mName = new JLabel(dev.toString());
            // Drawing any row enables the save and load buttons.
            storeButton.setEnabled(true);
            loadButton.setEnabled(true);
            mName.setBackground(list.getBackground());
            
            // States are checked in priority order: out-of-date software (dark yellow), not saved
            // (blue), fake (gray), offline (red), otherwise online (dark green). A device with old
            // software is yellow even if it is also offline.
            if (!(dev.GetSwValid())) {
            	mName.setForeground(darkYellow);
            	setToolTipText("Software out of date");
            } else if (!(dev.IsSaved())) {
                mName.setForeground(Color.BLUE);
                setToolTipText("Not saved in config");
            } else if (dev.IsFake()) {
                mName.setForeground(Color.gray);
                setToolTipText("Not merged to real device");
            } else if (!dev.IsLive()) {
                mName.setForeground(Color.red);
                setToolTipText("Device offline");
            } else {
                mName.setForeground(darkGreen);
                setToolTipText("Device online");
            }

            setBackground(Color.white);

            // The selected row gets a bold 14-point name on a light gray background; other rows
            // use plain 12-point text.
            if (isSelected) {
                mName.setFont(new Font("SansSerif", Font.BOLD, 14));
                mName.setOpaque(true);
                mName.setBackground(Color.LIGHT_GRAY);
            } else {
                mName.setFont(new Font("SansSerif", Font.PLAIN, 12));
            }
            removeAll();
            add (mName);
            this.add(Box.createHorizontalGlue());

            // Node rows end after the name, with no DMX count or breakout text.
            if (dev.IsAnyNode()) {
                return this;
            }
            // The DMX monitor's count of active universes whose source is this device's address.
            mDmx = new JLabel(String.format("%d", S400_DMX_Monitor.mUniverseDB.GetUnivCountBySource(dev.GetIpAddr()) ));
            mDmx.setToolTipText("Active DMX universes");
            add(mDmx);
            this.add(Box.createHorizontalGlue());

            // Breakout text is two spaces followed by A or a dot for breakout 0 and B or a dot for
            // breakout 1; for example, only breakout 1 active gives two spaces then .B.
            if (dev.IsRI()) {
                String boString = "  ";
                if (dev.BreakoutActive(0)) {
                    boString += "A";
                } else {
                    boString += ".";
                }
                if (dev.BreakoutActive(1)) {
                    boString += "B";
                } else {
                    boString += ".";
                }
                
                mBO = new JLabel(boString);
                mBO.setBackground(list.getBackground());

                mBO.setToolTipText("Active breakouts");
                add (mBO);
            }

            return this;

        }
    }
    
    //*************************************************************************************************
    // Classes used in configuration manager
    //*************************************************************************************************
    
    
    class S400FileFilter extends FileFilter {

        /**
         * Directories are always accepted so the user can navigate; files need an S400 extension,
         * and a null file is rejected.
         */
        public boolean accept(File f) {
            if (f != null) {
                if (f.isDirectory()) {
                    return true;
                }
                String extension = getExtension(f);
                if (extension != null) {
                    // The extension is compared without regard to case, so show.s400 and show.S400
                    // both pass.
                    return (extension.equalsIgnoreCase("S400"));
                }
            }
            return false;
        }

        String getExtension(File f) {
            String ext = null;
            String s = f.getName();
            int i = s.lastIndexOf('.');

            // A dot at the start or end of the name gives no extension, so a file named just
            // .S400, or one ending in a dot, is rejected.
            if (i > 0 && i < s.length() - 1) {
                ext = s.substring(i + 1).toLowerCase();
            }
            return ext;
        }

        public String getDescription() {
            return ".S400";
        }
    }
    
    
    //***********************************************************
    // ChangeEthFormat().
    //***********************************************************
    public void ChangeEthFormat (byte iIsArtnet) {
    	// If the master ID is still unset, set it here.
    	if (mSetupMsg.GetMasterID() == 0) {
    		mSetupMsg.SetMasterID(S400_Tools.GetSettingsMasterID());
    	}
        try {
            // Broadcasts the chosen format. mEthFormatIsArtnet, and with it the input limit,
            // change only when a setup reply reaches ProcessEthFormat.
            mSetupMsg.SetEthFormat(iIsArtnet);
            InetAddress lIpAddr = InetAddress.getByName(S400_Tools.mBroadcastAddress);
            mSetupMsg.Send(mSocket, mSetupMsg.mMsgSize, lIpAddr);   
            // The redraw still uses the format held in mEthFormatIsArtnet.
            DisplayConfigs();
        } catch (UnknownHostException ex) {
            System.out.println("S400_Configuration: set alpha");
        }
    }
    
    
    //***********************************************************
    // ChangeBacklightSetting().
    //***********************************************************
    public void ChangeBacklightSetting (boolean iTurnOn) {
    	// Turns the on/off choice into the global backlight code and broadcasts it in the shared
    	// setup message.
    	byte backlightSetting = ArtnetSetupMessage.kBacklightSettingGlobalOn;
    	if (iTurnOn == false) {
    		backlightSetting = ArtnetSetupMessage.kBacklightSettingGlobalOff;
    	}
        try {
            // The backlight field carries on or off only for this one broadcast, so later alpha,
            // merge or format broadcasts do not repeat it.
            mSetupMsg.SetBacklight(backlightSetting);
            InetAddress lIpAddr = InetAddress.getByName(S400_Tools.mBroadcastAddress);
            mSetupMsg.Send(mSocket, mSetupMsg.mMsgSize, lIpAddr);  
            // Reset the backlight field after the broadcast.
            mSetupMsg.SetBacklight(ArtnetSetupMessage.kBacklightSettingGlobalNoChange);
         } catch (UnknownHostException ex) {
            System.out.println("S400_Configuration: set backlight");
        }
    }
 }
