/*
 * Builds a window that lists port universe assignments for four kinds of device, titled Front of
 * House, Rack Module/Break Out Boxes, Node and Super Node, each in a disabled JList inside its own
 * section, above a legend of colours and font styles. A refresh starts in GenerateListUpdate,
 * which fires a one-shot Swing timer; its event reaches actionPerformed and then UpdateList on the
 * event thread, where the tracker fills each list model with devices of one type and empty
 * sections are hidden. Each list has its own inner renderer panel that rebuilds a row of labels
 * for every cell it draws, styling the device name by live and saved state and each port by its
 * universe and status. Port text comes from GetUniverseString, which picks numbers or letters from
 * a static flag in S400_Configuration_Manager.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.TextAttribute;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;

public class S400PortStatusDisplay extends JFrame implements ActionListener 
{
	/**
	 * Width in pixels, used with kWindowHeight as the status panel's minimum size and as the main
	 * panel's preferred width.
	 */
	private static final int kWindowWidth = 500;
	/**
	 * Height in pixels. The main panel's preferred height adds a further 115 to it, giving 515.
	 */
	private static final int kWindowHeight = 400;
	
	/**
	 * Foreground for device names that are live and saved. It is public, so other code can use the
	 * same shade.
	 */
	public static final Color kColorDarkGreen = new Color(0,150,0);
	
    /**
     * Source of the device lists. It is set only at the end of the constructor and read only by
     * UpdateList.
     */
    private Configuration_Tracker mDeviceTracker;
    /**
     * Each model is filled by the tracker's DisplayListIf during UpdateList, and the matching
     * JList draws from it, so a model change shows up on the next repaint.
     */
    private DefaultListModel mRIListModel;
    private DefaultListModel mFOHListModel;
    private DefaultListModel mNodeListModel;
    private DefaultListModel mSNodeListModel;
    
    /**
     * The lists are built once in CreateStatusPanel and never replaced. UpdateList changes only
     * their models, row counts and the visibility of their sections.
     */
    private JList mRIList;
    private JList mFOHList;
    private JList mNodeList;
    private JList mSNodeList;
    private JScrollPane mRIListPane;
    private JScrollPane mFOHListPane;
    private JScrollPane mNodeListPane;
    private JScrollPane mSNodeListPane;
    /**
     * Each section panel holds a header row and a scroll pane. UpdateList hides a whole section
     * when its device type has no entries.
     */
    private JPanel mFOHPanel;
    private JPanel mRIPanel;
    private JPanel mNodePanel;
    private JPanel mSNodePanel;
    private JPanel mStatusPanel;
    private JPanel mMainPanel;
        
    // Constructor
    public S400PortStatusDisplay(Configuration_Tracker iTracker)
    {
    	// The frame title has a leading and a trailing space.
    	super(" S400 Port Status ");
    	
    	// Must run before the next line, because mMainPanel is still null until CreateMainPanel
    	// assigns it.
    	CreateMainPanel();
    	getContentPane().add(mMainPanel);
    	setResizable(true);
    	
    	// Sizes the frame to its content's preferred size, which comes mainly from the main
    	// panel's 500 x 515.
    	pack();
    	
    	// Closing the window only hides it, so the frame, its models and renderers stay alive for
    	// a later Unhide.
    	setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
    	
    	// UpdateList reads this field. Refreshes reach it only through the timer started by
    	// GenerateListUpdate, so no refresh may be started before construction finishes.
    	mDeviceTracker = iTracker;
    }
    
    /**
     * Needs CreateStatusPanel first, since it sizes and adds mStatusPanel, which only that method
     * creates.
     */
    private void CreateMainPanel()
    {
    	
        CreateStatusPanel();
        
        mMainPanel = new JPanel();
        Dimension minimumSize = new Dimension(kWindowWidth, kWindowHeight);
        mStatusPanel.setMinimumSize(minimumSize);
        // Extra height added below the window height: 400 + 100 + 15 gives a preferred height of
        // 515.
        int kDeviceInfoPanelHeight = 100;
        mMainPanel.setPreferredSize(new Dimension(kWindowWidth, kWindowHeight+kDeviceInfoPanelHeight+15));
        // Zero rows means any number of rows in one column. With a single child, the status panel
        // fills the whole main panel.
        mMainPanel.setLayout(new GridLayout(0, 1));
        mMainPanel.add(mStatusPanel);
    }
    
    /**
     * Builds four similar sections, each a header row over a disabled list in a scroll pane inside
     * a titled border, then a centred indicator key. All of them are stacked vertically in
     * mStatusPanel in that order.
     */
    private void CreateStatusPanel()
    {
        // The header columns are placed only by fixed struts and glue and are not tied to the
        // renderer's label widths. If the renderer's spacing changes, these struts need matching
        // changes.
        JPanel fohTitlePanel = new JPanel();
        fohTitlePanel.setLayout(new BoxLayout(fohTitlePanel, BoxLayout.X_AXIS));
        fohTitlePanel.add(Box.createHorizontalStrut(1));
        fohTitlePanel.add(new JLabel("name"));
        fohTitlePanel.add(Box.createHorizontalStrut(160));
        fohTitlePanel.add(new JLabel("inputs"));
        fohTitlePanel.add(Box.createHorizontalGlue());
        fohTitlePanel.add(new JLabel("outputs"));
        fohTitlePanel.add(Box.createHorizontalStrut(5));
    	
    	mFOHListModel = new DefaultListModel<>();
    	mFOHList = new JList(mFOHListModel);
    	// With fixed cell sizes, JList takes cell dimensions from these values instead of
    	// measuring each renderer output. Rows are therefore 18 pixels high whatever the renderer
    	// builds.
    	mFOHList.setFixedCellWidth(125);
    	mFOHList.setFixedCellHeight(18);
    	mFOHList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    	mFOHList.setSelectedIndex(0);
    	// This is only a starting value. UpdateList resets it to the device count plus one.
    	mFOHList.setVisibleRowCount(50);
    	// One renderer instance serves every cell in this list, and it rebuilds its content on
    	// each call.
    	mFOHList.setCellRenderer(new FOHListRenderer());
    	// A disabled list ignores mouse and keyboard input. The renderers never read isSelected in
    	// any case and always paint a white background.
    	mFOHList.setEnabled(false);
    	mFOHListPane = new JScrollPane(mFOHList);     
    	
    	mFOHPanel = new JPanel();
    	mFOHPanel.setLayout(new BoxLayout(mFOHPanel, BoxLayout.Y_AXIS));
        // The titled border is outermost, then 5 pixels of padding on the left, bottom and right,
        // then the panel's earlier border, if it had one, innermost.
        mFOHPanel.setBorder(
            BorderFactory.createCompoundBorder(
                BorderFactory.createCompoundBorder(
                    BorderFactory.createTitledBorder("Front of House"),
                    BorderFactory.createEmptyBorder(0,5,5,5)),
                    mFOHPanel.getBorder()));
        mFOHPanel.add(fohTitlePanel);
        mFOHPanel.add(mFOHListPane);
        
        
        JPanel riTitlePanel = new JPanel();
        riTitlePanel.setLayout(new BoxLayout(riTitlePanel, BoxLayout.X_AXIS));
        riTitlePanel.add(Box.createHorizontalStrut(1));
        riTitlePanel.add(new JLabel("name"));
        riTitlePanel.add(Box.createHorizontalStrut(160));
        riTitlePanel.add(new JLabel("inputs"));
        riTitlePanel.add(Box.createHorizontalGlue());
        // Two column headings in one label, spaced by hand to sit over the renderer's four
        // outputs. The renderer splits those outputs into two pairs with a 5-pixel gap.
        riTitlePanel.add(new JLabel("BO A         BO B   "));
        riTitlePanel.add(Box.createHorizontalStrut(5));
    	
    	mRIListModel = new DefaultListModel();
    	mRIList = new JList(mRIListModel);
    	mRIList.setFixedCellWidth(125);
    	mRIList.setFixedCellHeight(18);
    	mRIList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    	mRIList.setSelectedIndex(0);
    	mRIList.setVisibleRowCount(50);
    	mRIList.setCellRenderer(new RIListRenderer());
    	mRIList.setEnabled(false);
    	mRIListPane = new JScrollPane(mRIList);
    	
    	mRIPanel = new JPanel();
    	mRIPanel.setLayout(new BoxLayout(mRIPanel, BoxLayout.Y_AXIS));
        mRIPanel.setBorder(
            BorderFactory.createCompoundBorder(
                BorderFactory.createCompoundBorder(
                    BorderFactory.createTitledBorder("Rack Module/Break Out Boxes"),
                    BorderFactory.createEmptyBorder(0,5,5,5)),
                    mRIPanel.getBorder()));
        mRIPanel.add(riTitlePanel);
        mRIPanel.add(mRIListPane);
        
        // Nodes have only one port column, so this header has a name and an outputs heading and no
        // inputs heading.
        JPanel nodeTitlePanel = new JPanel();
        nodeTitlePanel.setLayout(new BoxLayout(nodeTitlePanel, BoxLayout.X_AXIS));
        nodeTitlePanel.add(Box.createHorizontalStrut(1));
        nodeTitlePanel.add(new JLabel("name"));
        nodeTitlePanel.add(Box.createHorizontalGlue());
        nodeTitlePanel.add(new JLabel("outputs"));
        nodeTitlePanel.add(Box.createHorizontalStrut(50));
    	
    	mNodeListModel = new DefaultListModel();
    	mNodeList = new JList(mNodeListModel);
    	mNodeList.setFixedCellWidth(125);
    	mNodeList.setFixedCellHeight(18);
    	mNodeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    	mNodeList.setSelectedIndex(0);
    	mNodeList.setVisibleRowCount(50);
    	mNodeList.setCellRenderer(new NodeListRenderer());
    	mNodeList.setEnabled(false);
    	mNodeListPane = new JScrollPane(mNodeList);
    	
    	mNodePanel = new JPanel();
    	mNodePanel.setLayout(new BoxLayout(mNodePanel, BoxLayout.Y_AXIS));
        mNodePanel.setBorder(
            BorderFactory.createCompoundBorder(
                BorderFactory.createCompoundBorder(
                    BorderFactory.createTitledBorder("Node"),
                    BorderFactory.createEmptyBorder(0,5,5,5)),
                    mNodePanel.getBorder()));
        mNodePanel.add(nodeTitlePanel);
        mNodePanel.add(mNodeListPane);
        
        
        JPanel sNodeTitlePanel = new JPanel();
        sNodeTitlePanel.setLayout(new BoxLayout(sNodeTitlePanel, BoxLayout.X_AXIS));
        sNodeTitlePanel.add(Box.createHorizontalStrut(1));
        sNodeTitlePanel.add(new JLabel("name"));
        sNodeTitlePanel.add(Box.createHorizontalGlue());
        sNodeTitlePanel.add(new JLabel("outputs"));
        sNodeTitlePanel.add(Box.createHorizontalStrut(50));
    	
    	mSNodeListModel = new DefaultListModel();
    	mSNodeList = new JList(mSNodeListModel);
    	mSNodeList.setFixedCellWidth(125);
    	// Twice the usual row height, because SNodeListRenderer stacks its sixteen ports in two
    	// rows of eight.
    	mSNodeList.setFixedCellHeight(36);
    	mSNodeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    	mSNodeList.setSelectedIndex(0);
    	mSNodeList.setVisibleRowCount(50);
    	mSNodeList.setCellRenderer(new SNodeListRenderer());
    	mSNodeList.setEnabled(false);
    	mSNodeListPane = new JScrollPane(mSNodeList);
    	
    	mSNodePanel = new JPanel();
    	mSNodePanel.setLayout(new BoxLayout(mSNodePanel, BoxLayout.Y_AXIS));
        mSNodePanel.setBorder(
            BorderFactory.createCompoundBorder(
                BorderFactory.createCompoundBorder(
                    BorderFactory.createTitledBorder("Super Node"),
                    BorderFactory.createEmptyBorder(0,5,5,5)),
                    mSNodePanel.getBorder()));
        mSNodePanel.add(sNodeTitlePanel);
        mSNodePanel.add(mSNodeListPane);
        
        /* explanation key */
        JPanel explanel1 = new JPanel();
        explanel1.setLayout(new BoxLayout(explanel1, BoxLayout.Y_AXIS));
        // JLabel renders text that starts with <html> as HTML. String.format here has no arguments
        // and returns the text unchanged, but a literal percent sign added to these strings would
        // be read as a format specifier.
        explanel1.add(new JLabel(String.format("<html><font color=\"green\">Green</font>: Online</html>")));
        // Matches the renderers: an offline device's name is red with strikethrough, and a live
        // one is dark green.
        explanel1.add(new JLabel(String.format("<html><font color=\"red\">&nbsp;<strike>&nbsp;&nbsp;Red&nbsp;</strike></font>: Offline</html>")));
    	
        JPanel explanel2 = new JPanel();
        explanel2.setLayout(new BoxLayout(explanel2, BoxLayout.Y_AXIS));
        // Matches the renderers' bold red "-x-" for an input with no universe whose status is
        // active or too many sources.
        explanel2.add(new JLabel(String.format("<html><font color=\"red\"><b>&nbsp;&nbsp;-x-&nbsp;&nbsp;</b></font>: Live input not assigned</html>"))); 
        // In the renderers, the inactive status gives a bold font and too many sources gives
        // italic. The colour itself comes from the device's status colour getters.
        explanel2.add(new JLabel(String.format("<html><font color=\"red\"><b>&nbsp;Red&nbsp;</b></font>: No source<br><font color=\"red\"><i>Red&nbsp;</i></font>: Too many sources</html>")));
    	
        JPanel explanel3 = new JPanel();
        explanel3.setLayout(new BoxLayout(explanel3, BoxLayout.Y_AXIS)); 
        // Blue is the name colour for a live device whose IsSaved returns false. Gray is the plain
        // "-x-" of an unassigned port that is not flagged.
        explanel3.add(new JLabel(String.format("<html><font color=\"blue\">Blue</font>: Not saved to current configuration</html>")));
        explanel3.add(new JLabel(String.format("<html><font color=\"gray\">Gray</font>: Idle input/output not assigned</html>")));
        
        JPanel explainPanel = new JPanel();
        explainPanel.setLayout(new BoxLayout(explainPanel, BoxLayout.X_AXIS));
        explainPanel.setBorder(
            BorderFactory.createCompoundBorder(
                BorderFactory.createCompoundBorder(
                    BorderFactory.createTitledBorder("Indicator Key"),
                    BorderFactory.createEmptyBorder(0,5,5,5)),
                explainPanel.getBorder()));
        explainPanel.add(explanel1);
        explainPanel.add(explanel2);
        explainPanel.add(explanel3);
        
        JPanel centeredKeyPanel = new JPanel();
        centeredKeyPanel.setLayout(new BoxLayout(centeredKeyPanel, BoxLayout.X_AXIS));
        // Glue on both sides centres the key panel horizontally in the row.
        centeredKeyPanel.add(Box.createHorizontalGlue());
        centeredKeyPanel.add(explainPanel);
        centeredKeyPanel.add(Box.createHorizontalGlue());
        
        mStatusPanel = new JPanel();
        mStatusPanel.setLayout(new BoxLayout(mStatusPanel, BoxLayout.Y_AXIS));
        // CreateMainPanel also sets this panel's minimum size to the same 500 x 400.
        mStatusPanel.setPreferredSize(new Dimension(500, 400));
        mStatusPanel.add(mFOHPanel);
        mStatusPanel.add(mRIPanel);
        mStatusPanel.add(mNodePanel);
        mStatusPanel.add(mSNodePanel);
        mStatusPanel.add(centeredKeyPanel);
    }
    
	/**
	 * Only hides the frame. Models and renderers stay intact and no refresh is scheduled.
	 */
	public void Hide() 
	{
        setVisible(false);
    }
	
	/**
	 * The refresh is queued before the window is shown. Because the timer event runs later on the
	 * event thread, the window can first appear with its old contents and then update.
	 */
	public void Unhide() 
	{
		this.GenerateListUpdate();
        setVisible(true);
    }
    
	/**
	 * Each call creates its own one-shot timer and so leads to exactly one UpdateList run. Several
	 * calls queue several refreshes. Swing timers deliver their events on the event dispatch
	 * thread, so the models are changed there even if this method is called from another thread.
	 */
	public void GenerateListUpdate()
	{
		// A 1 ms delay with this frame as listener defers the work to the event thread and does
		// not block the caller.
		Timer updateTimer = new Timer(1, this);
		// actionPerformed runs UpdateList only for this exact command string.
		updateTimer.setActionCommand("Update");
		// Fires once and then stops. The timer is kept in no field.
		updateTimer.setRepeats(false);
		updateTimer.start();
    }
    
	/**
	 * Repeats the same three steps for each device type: the tracker fills the model and returns
	 * how many entries it added, the visible row count is set from that number, and the section is
	 * shown only if the count is above zero.
	 */
	private void UpdateList()
	{
		// device type codes: 2 front of house, 1 rack interface, 3 node, 7 super node
		int numModules = mDeviceTracker.DisplayListIf(mFOHListModel, S400Device.kDeviceFOH);
		// One row more than the number of devices. With 18-pixel rows, 3 devices give a viewport
		// preferred height of 4 x 18 = 72 pixels; with the Super Node's 36-pixel rows the same
		// count gives 144.
		mFOHList.setVisibleRowCount(numModules+1);
		// BoxLayout leaves out invisible children, so a hidden section takes no space and the
		// remaining sections close up.
		mFOHPanel.setVisible(numModules > 0);
    	
    	numModules = mDeviceTracker.DisplayListIf(mRIListModel, S400Device.kDeviceRI);
    	mRIList.setVisibleRowCount(numModules+1);
    	mRIPanel.setVisible(numModules > 0);
    	
    	numModules = mDeviceTracker.DisplayListIf(mNodeListModel, S400Device.kDeviceNode);
    	mNodeList.setVisibleRowCount(numModules+1);
    	mNodePanel.setVisible(numModules > 0);
    	
    	numModules = mDeviceTracker.DisplayListIf(mSNodeListModel, S400Device.kDeviceSuperNode);
    	mSNodeList.setVisibleRowCount(numModules+1);
    	mSNodePanel.setVisible(numModules > 0);
    }
    
    /**
     * Lays out a front-of-house row as a 5-pixel strut, the 70-pixel name, a 10-pixel strut, ten
     * input labels of 25 pixels each, glue, and then two output labels. The same panel is returned
     * for every cell, so all of its state is rebuilt on each call.
     */
    class FOHListRenderer extends JPanel implements ListCellRenderer 
    {
    	private JLabel mName;
    	/**
    	 * The array sizes match the loop bounds below: ten inputs and two outputs. The fields hold
    	 * only the labels of the most recently drawn row.
    	 */
    	private JLabel[] mInputPort = new JLabel[10];
    	private JLabel[] mOutputPort = new JLabel[2];

        public FOHListRenderer() 
    	{
        	// The layout is set again on every render call, after removeAll.
        	setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        }

        @Override
        public Component getListCellRendererComponent(
        	JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus) 
        {
        	// Every model element must be an S400Device; any other type causes a
        	// ClassCastException here.
        	S400Device dev = (S400Device) value;
            
            // baseFont acts as a running value through the whole call. A branch that does not
            // assign it leaves the font from the previous step in place, for the next port as
            // well.
            Font baseFont = new Font("Default", Font.PLAIN, 12);
            // The attribute map is taken once per call. A strikethrough entry put into it stays
            // for the rest of that call, and only the strikethrough branches build fonts from it.
            Map attributes = baseFont.getAttributes();
            
            mName = new JLabel(dev.toString());
            mName.setPreferredSize(new Dimension(70, mName.getPreferredSize().height));
            // Offline device: the name is struck through and red, and the renderer carries an
            // offline tooltip.
            if(!dev.IsLive())
            {
        		attributes.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
            	baseFont = new Font(attributes);
            	mName.setForeground(Color.RED);
            	setToolTipText("Device offline");
            }
            else
            { 
            	// The tooltip has to be cleared for live devices because this panel is reused for
            	// every row. Without this, an offline row's tooltip would stay on later rows.
            	setToolTipText("");
            	if(!dev.IsSaved())
            	{
            		mName.setForeground(Color.BLUE);
            	}
            	else
            	{
            		mName.setForeground(kColorDarkGreen);
            	}
            }
            // The name font is strikethrough when the device is offline and plain otherwise.
            mName.setFont(baseFont);
            
            // The background is always white, whatever the selection or focus state.
            setBackground(Color.WHITE);
            
            // The panel is reused for every cell, so the previous row's components must be removed
            // or they would pile up across calls.
            this.removeAll();
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            this.add(Box.createHorizontalStrut(5));
            this.add(mName);
            this.add(Box.createHorizontalStrut(10));
            // The loop index is a byte because that is what is passed to the device's port
            // getters.
            for(byte i = 0; i < 10; i++)
            {
            	int thisUniv = dev.GetInputUniverse(i); 
            	if(thisUniv == ArtnetInfoMessage.kUniverseUnassigned)
            	{
            		mInputPort[i] = new JLabel("-x-");
            		// unassigned input with status 1 or 4 is a live input and is flagged
            		if(dev.GetInputPortStatus(i) == ArtnetInfoMessage.kPortStatusActive ||
        				dev.GetInputPortStatus(i) == ArtnetInfoMessage.kPortStatusTooManySources )
        			{
		            	// An unassigned input whose status is active or too many sources is bold
		            	// red. Any other unassigned input is plain light gray.
		            	baseFont = new Font("Default", Font.BOLD, 12);
		            	mInputPort[i].setForeground(Color.RED);
        			}
	            	else
	            	{
		            	baseFont = new Font("Default", Font.PLAIN, 12);
		            	mInputPort[i].setForeground(Color.LIGHT_GRAY);
	            	}
            	}
            	else
            	{
            		// Text depends on the alpha flag, for example "  7" or "H  ". Colour and font
            		// for assigned ports are set in the block below.
            		mInputPort[i] = new JLabel(GetUniverseString(thisUniv));
            	}
            	// Right-aligned text in a fixed 25-pixel preferred width keeps the port columns
            	// lined up from row to row.
            	mInputPort[i].setHorizontalAlignment(JLabel.RIGHT);
            	mInputPort[i].setPreferredSize(new Dimension(25, mInputPort[i].getPreferredSize().height));
            	// Styling by status applies only to assigned ports; unassigned ones were styled
            	// above.
            	if(thisUniv != ArtnetInfoMessage.kUniverseUnassigned)
            	{ 
            		if(!dev.IsLive())
            		{
            			// On an offline device every assigned port is red, and its font stays
            			// whatever baseFont already held.
            			mInputPort[i].setForeground(Color.RED);
            		}
                	else
                	{
                		// Inactive gives bold, too many sources gives italic, offline gives
                		// strikethrough, and any other status gives plain. For example, an active
                		// port comes out plain in the device's colour.
                		mInputPort[i].setForeground(dev.GetInputStatusColor(i));
                		if(dev.GetInputPortStatus(i) == ArtnetInfoMessage.kPortStatusInactive)
            			{
	                		baseFont = new Font("Default", Font.BOLD, 12);
            			}
	                	else if(dev.GetInputPortStatus(i) == ArtnetInfoMessage.kPortStatusTooManySources)
	            		{
	                		baseFont = new Font("Default", Font.ITALIC, 12);
	            		}
	                	else if(dev.GetInputPortStatus(i) == ArtnetInfoMessage.kPortStatusOffline)
	                	{
	                		attributes.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
			            	baseFont = new Font(attributes);
	                	}
	                	else
	                	{
			            	baseFont = new Font("Default", Font.PLAIN, 12);
	                	}
                	}
                }
            	// Applied to every input, unassigned ones included, so each label gets the font
            	// chosen in its own branch or the one carried over.
            	mInputPort[i].setFont(baseFont);
            	this.add(mInputPort[i]);
            }
            // Glue takes up the spare width, pushing the output labels to the right edge of the
            // cell.
            this.add(Box.createHorizontalGlue());
            for(byte i = 0; i < 2; i++)
            {
            	int thisUniv = dev.GetOutputUniverse(i); 
            	if(thisUniv == ArtnetInfoMessage.kUniverseUnassigned)
            	{
            		// Unlike inputs, unassigned outputs are always plain gray and never flagged
            		// red, whatever their status.
            		mOutputPort[i] = new JLabel("-x-");
	            	mOutputPort[i].setForeground(Color.LIGHT_GRAY);
            	}
            	else
            	{
            		mOutputPort[i] = new JLabel(GetUniverseString(thisUniv));
            	}
            	mOutputPort[i].setHorizontalAlignment(JLabel.RIGHT);
            	mOutputPort[i].setPreferredSize(new Dimension(25, mOutputPort[i].getPreferredSize().height));
            	if(thisUniv != ArtnetInfoMessage.kUniverseUnassigned)
            	{ 
                	if(!dev.IsLive())
                	{
                		mOutputPort[i].setForeground(Color.RED);
                	}
                	else
                	{
                		mOutputPort[i].setForeground(dev.GetOutputStatusColor(i));
	                	if(dev.GetOutputPortStatus(i) == ArtnetInfoMessage.kPortStatusInactive)
	            		{
	                		baseFont = new Font("Default", Font.BOLD, 12);
	            		}
	                	else if(dev.GetOutputPortStatus(i) == ArtnetInfoMessage.kPortStatusTooManySources)
	            		{
	                		baseFont = new Font("Default", Font.ITALIC, 12);
	            		}
	                	else if(dev.GetOutputPortStatus(i) == ArtnetInfoMessage.kPortStatusOffline)
	                	{
	                		attributes.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
			            	baseFont = new Font(attributes);
	                	}
	                	else
	                	{
			            	baseFont = new Font("Default", Font.PLAIN, 12);
	                	}
                	}
	                // Assigned outputs take the status font. Unassigned outputs get an explicit
	                // plain font in the other branch.
	                mOutputPort[i].setFont(baseFont);
            	}
            	else
            	{
	        		mOutputPort[i].setFont(new Font("Default", Font.PLAIN, 12));
            	}
            	this.add(mOutputPort[i]);
            }

            // JList paints the returned component as a stamp, so the same panel can be returned
            // for every cell.
            return this;
        }
    }
    
    /**
     * Like FOHListRenderer, but with two inputs after a 110-pixel strut and four outputs in two
     * pairs separated by 5 pixels, followed by a 2-pixel right margin.
     */
    class RIListRenderer extends JPanel implements ListCellRenderer 
    {
    	private JLabel mName;
    	/**
    	 * Two inputs and four outputs, matching the loop bounds below.
    	 */
    	private JLabel[] mInputPort = new JLabel[2];
    	private JLabel[] mOutputPort = new JLabel[4];

        public RIListRenderer() 
    	{
        	setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        }

        @Override
        public Component getListCellRendererComponent(
        	JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus) 
        {
        	S400Device dev = (S400Device) value;
            
            Font baseFont = new Font("Default", Font.PLAIN, 12);
            Map attributes = baseFont.getAttributes();
            
            mName = new JLabel(dev.toString());
        	mName.setFont(new Font("Default", Font.PLAIN, 12));
        	mName.setPreferredSize(new Dimension(70, mName.getPreferredSize().height));
        	
        	if(!dev.IsLive())
            {
        		attributes.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
            	baseFont = new Font(attributes);
            	mName.setForeground(Color.RED);
            	setToolTipText("Device offline");
            }
            else
            {
            	setToolTipText("");
            	if(!dev.IsSaved())
            	{
            		mName.setForeground(Color.BLUE);
            	}
            	else
            	{
            		mName.setForeground(kColorDarkGreen);
            	}
            }
            // Replaces the plain font set a few lines above, so the name ends up struck through
            // when the device is offline.
            mName.setFont(baseFont);
            
            setBackground(Color.WHITE);
            
            this.removeAll();
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            this.add(Box.createHorizontalStrut(5));
            this.add(mName);
            // A wider gap than the front-of-house row, because this row has only two inputs.
            this.add(Box.createHorizontalStrut(110));
            for(byte i = 0; i < 2; i++)
            {
            	int thisUniv = dev.GetInputUniverse(i); 
            	if(thisUniv == ArtnetInfoMessage.kUniverseUnassigned)
            	{
            		mInputPort[i] = new JLabel("-x-");
            		// unassigned input with status 1 or 4 is a live input and is flagged
            		if(dev.GetInputPortStatus(i) == ArtnetInfoMessage.kPortStatusActive ||
        				dev.GetInputPortStatus(i) == ArtnetInfoMessage.kPortStatusTooManySources )
        			{
		            	baseFont = new Font("Default", Font.BOLD, 12);
		            	mInputPort[i].setForeground(Color.RED);
        			}
	            	else
	            	{
		            	baseFont = new Font("Default", Font.PLAIN, 12);
		            	mInputPort[i].setForeground(Color.LIGHT_GRAY);
	            	}
            	}
            	else
            	{
            		mInputPort[i] = new JLabel(GetUniverseString(thisUniv));
            	}
            	mInputPort[i].setHorizontalAlignment(JLabel.RIGHT);
            	mInputPort[i].setPreferredSize(new Dimension(25, mInputPort[i].getPreferredSize().height));
            	if(thisUniv != ArtnetInfoMessage.kUniverseUnassigned)
            	{ 
            		if(!dev.IsLive())
            		{
            			mInputPort[i].setForeground(Color.RED);
            		}
                	else
                	{
                		mInputPort[i].setForeground(dev.GetInputStatusColor(i));
                		if(dev.GetInputPortStatus(i) == ArtnetInfoMessage.kPortStatusInactive)
            			{
	                		baseFont = new Font("Default", Font.BOLD, 12);
            			}
	                	else if(dev.GetInputPortStatus(i) == ArtnetInfoMessage.kPortStatusTooManySources)
	            		{
	                		baseFont = new Font("Default", Font.ITALIC, 12);
	            		}
	                	else if(dev.GetInputPortStatus(i) == ArtnetInfoMessage.kPortStatusOffline)
	                	{
	                		attributes.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
			            	baseFont = new Font(attributes);
	                	}
	                	else
	                	{
			            	baseFont = new Font("Default", Font.PLAIN, 12);
	                	}
                	}
            	}
            	mInputPort[i].setFont(baseFont);
            	this.add(mInputPort[i]);
            }
            this.add(Box.createHorizontalGlue());
            // Outputs 0 and 1 fall under the "BO A" heading and outputs 2 and 3 under "BO B".
            for(byte i = 0; i < 4; i++)
            {
            	int thisUniv = dev.GetOutputUniverse(i); 
            	if(thisUniv == ArtnetInfoMessage.kUniverseUnassigned)
            	{
            		mOutputPort[i] = new JLabel("-x-");
	            	mOutputPort[i].setForeground(Color.LIGHT_GRAY);
            	}
            	else
            	{
            		mOutputPort[i] = new JLabel(GetUniverseString(thisUniv));
            	}
            	mOutputPort[i].setHorizontalAlignment(JLabel.RIGHT);
            	mOutputPort[i].setPreferredSize(new Dimension(25, mOutputPort[i].getPreferredSize().height));
            	if(thisUniv != ArtnetInfoMessage.kUniverseUnassigned)
            	{ 
                	if(!dev.IsLive())
                	{
                		mOutputPort[i].setForeground(Color.RED);
                	}
                	else
                	{
                		mOutputPort[i].setForeground(dev.GetOutputStatusColor(i));
                		if(dev.GetOutputPortStatus(i) == ArtnetInfoMessage.kPortStatusInactive)
	            		{
	                		baseFont = new Font("Default", Font.BOLD, 12);
	            		}
	                	else if(dev.GetOutputPortStatus(i) == ArtnetInfoMessage.kPortStatusTooManySources)
	            		{
	                		baseFont = new Font("Default", Font.ITALIC, 12);
	            		}
	                	else if(dev.GetOutputPortStatus(i) == ArtnetInfoMessage.kPortStatusOffline)
	                	{
	                		attributes.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
			            	baseFont = new Font(attributes);
	                	}
	                	else
	                	{
			            	baseFont = new Font("Default", Font.PLAIN, 12);
	                	}
                	}
	                mOutputPort[i].setFont(baseFont);
            	}
            	else
            	{
	        		mOutputPort[i].setFont(new Font("Default", Font.PLAIN, 12));
            	}
            	this.add(mOutputPort[i]);
            	
            	// gap between break out box A and B outputs
            	if(i == 1)
            	{
                	this.add(Box.createHorizontalStrut(5));
            	}
            }
        	// Keeps the last output label 2 pixels from the cell's right edge.
        	this.add(Box.createHorizontalStrut(2));

            return this;
        }
    }
    
    /**
     * Shows a name, glue, and six port labels read from the device's input universe, input status
     * colour and input port status getters, shown under the "outputs" heading.
     */
    class NodeListRenderer extends JPanel implements ListCellRenderer 
    {
    	private JLabel mName;
    	/**
    	 * Sixteen slots are allocated, but only the first numOutputs, six, are filled and shown.
    	 */
    	private JLabel[] mOutputPort = new JLabel[16];

        public NodeListRenderer() 
    	{
        	setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        }

        @Override
        public Component getListCellRendererComponent(
        	JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus) 
        {
        	S400Device dev = (S400Device) value;
            
            Font baseFont = new Font("Default", Font.PLAIN, 12);
            Map attributes = baseFont.getAttributes();
            
            mName = new JLabel(dev.toString());
        	mName.setFont(new Font("Default", Font.PLAIN, 12));
        	mName.setPreferredSize(new Dimension(70, mName.getPreferredSize().height));
        	
        	if(!dev.IsLive())
            {
        		attributes.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
            	baseFont = new Font(attributes);
            	mName.setForeground(Color.RED);
            	setToolTipText("Device offline");
            }
            else
            { 
            	setToolTipText("");
            	if(!dev.IsSaved())
            	{
            		mName.setForeground(Color.BLUE);
            	}
            	else
            	{
            		mName.setForeground(kColorDarkGreen);
            	}
            }
            mName.setFont(baseFont);
            
            final byte numOutputs = 6;
            
            setBackground(Color.WHITE);
            
            this.removeAll();
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            this.add(Box.createHorizontalStrut(5));
            this.add(mName);
            // Glue placed straight after the name pushes all six port labels to the right edge.
            this.add(Box.createHorizontalGlue());
            for(byte i = 0; i < numOutputs; i++)
            {
            	int thisUniv = dev.GetInputUniverse(i); 
            	boolean isUnivAssigned = true;
            	// Any value at or above the node-specific constant counts as unassigned, not only
            	// an exact match. Such a port is shown as a gray "-x-".
            	if(thisUniv >= ArtnetInfoMessage.kNodeUniverseUnassigned)
            	{
            		isUnivAssigned = false;
            	}
            	if(!isUnivAssigned)
            	{
            		mOutputPort[i] = new JLabel("-x-");
	            	mOutputPort[i].setForeground(Color.LIGHT_GRAY);
            	}
            	else
            	{
            		mOutputPort[i] = new JLabel(GetUniverseString(thisUniv));
            	}
            	mOutputPort[i].setHorizontalAlignment(JLabel.RIGHT);
            	mOutputPort[i].setPreferredSize(new Dimension(25, mOutputPort[i].getPreferredSize().height));
            	if(isUnivAssigned)
            	{ 
            		if(!dev.IsLive())
                	{
                		mOutputPort[i].setForeground(Color.RED);
                	}
                	else
                	{
                		// Colour and font follow the same status rules as the other renderers, but
                		// read through the input getters with the port index.
                		mOutputPort[i].setForeground(dev.GetInputStatusColor(i));
                		if(dev.GetInputPortStatus(i) == ArtnetInfoMessage.kPortStatusInactive)
	            		{
	                		baseFont = new Font("Default", Font.BOLD, 12);
	            		}
	                	else if(dev.GetInputPortStatus(i) == ArtnetInfoMessage.kPortStatusTooManySources)
	            		{
	                		baseFont = new Font("Default", Font.ITALIC, 12);
	            		}
	                	else if(dev.GetInputPortStatus(i) == ArtnetInfoMessage.kPortStatusOffline)
	                	{
	                		attributes.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
			            	baseFont = new Font(attributes);
	                	}
	                	else
	                	{
			            	baseFont = new Font("Default", Font.PLAIN, 12);
	                	}
                	}
	                mOutputPort[i].setFont(baseFont);
            	}
            	else
            	{
	        		mOutputPort[i].setFont(new Font("Default", Font.PLAIN, 12));
            	}
            	this.add(mOutputPort[i]);
            }
        	this.add(Box.createHorizontalStrut(2));

            return this;
        }
    }
    
    /**
     * Lays out the name, a 270-pixel gap, and a grid of two rows of eight port labels, which fits
     * the list's 36-pixel cell height.
     */
    class SNodeListRenderer extends JPanel implements ListCellRenderer 
    {
    	private JLabel mName;
    	private JLabel[] mOutputPort = new JLabel[16];

        public SNodeListRenderer() 
    	{
        	setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        }

        @Override
        public Component getListCellRendererComponent(
        	JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus) 
        {
        	S400Device dev = (S400Device) value;
            
            Font baseFont = new Font("Default", Font.PLAIN, 12);
            Map attributes = baseFont.getAttributes();
            
            mName = new JLabel(dev.toString());
        	mName.setFont(new Font("Default", Font.PLAIN, 12));
        	mName.setPreferredSize(new Dimension(70, mName.getPreferredSize().height));
        	
        	if(!dev.IsLive())
            {
        		attributes.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
            	baseFont = new Font(attributes);
            	mName.setForeground(Color.RED);
            	setToolTipText("Device offline");
            }
            else
            {
            	setToolTipText("");
            	if(!dev.IsSaved())
            	{
            		mName.setForeground(Color.BLUE);
            	}
            	else
            	{
            		mName.setForeground(kColorDarkGreen);
            	}
            }
            mName.setFont(baseFont);
            
            // Sixteen ports: indices 0 to 9 read input universes, and 10 to 15 read output
            // universes 0 to 5.
            final byte numOutputs = 16;
            
            setBackground(Color.WHITE);
            
            this.removeAll();
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            this.add(Box.createHorizontalStrut(5));
            this.add(mName);
            
            // Two white row panels. Port labels 0 to 7 go on top and 8 to 15 below.
            JPanel topPanel = new JPanel();
            topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
            topPanel.setBackground(Color.WHITE);
            JPanel bottomPanel = new JPanel();
            bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));
            bottomPanel.setBackground(Color.WHITE);
            
            for(byte i = 0; i < numOutputs; i++)
            {
            	// ports 10 and up map onto the device's output universes
            	int thisUniv = 0;
            	if(i >= 10)
            	{
            		// For example, port 12 reads output universe 12 - 10 = 2.
            		thisUniv = dev.GetOutputUniverse((byte)(i-10));
            	}
            	else
            	{
            		thisUniv = dev.GetInputUniverse(i);
            	}
            	boolean isUnivAssigned = true;
            	// Here only an exact match with kUniverseUnassigned counts as unassigned, unlike
            	// the range test in NodeListRenderer.
            	if(thisUniv == ArtnetInfoMessage.kUniverseUnassigned)
            	{
            		isUnivAssigned = false;
            	}
            	if(!isUnivAssigned)
            	{
            		mOutputPort[i] = new JLabel("-x-");
	            	mOutputPort[i].setForeground(Color.LIGHT_GRAY);
            	}
            	else
            	{
            		mOutputPort[i] = new JLabel(GetUniverseString(thisUniv));
            	}
            	mOutputPort[i].setHorizontalAlignment(JLabel.RIGHT);
            	mOutputPort[i].setPreferredSize(new Dimension(25, mOutputPort[i].getPreferredSize().height));
            	if(isUnivAssigned)
            	{ 
            		if(!dev.IsLive())
                	{
                		mOutputPort[i].setForeground(Color.RED);
                	}
                	else
                	{
                		// For all sixteen ports, colour and font come from the input status
                		// getters with the same index i, the ports mapped onto outputs included.
                		mOutputPort[i].setForeground(dev.GetInputStatusColor(i));
                		if(dev.GetInputPortStatus(i) == ArtnetInfoMessage.kPortStatusInactive)
	            		{
	                		baseFont = new Font("Default", Font.BOLD, 12);
	            		}
	                	else if(dev.GetInputPortStatus(i) == ArtnetInfoMessage.kPortStatusTooManySources)
	            		{
	                		baseFont = new Font("Default", Font.ITALIC, 12);
	            		}
	                	else if(dev.GetInputPortStatus(i) == ArtnetInfoMessage.kPortStatusOffline)
	                	{
	                		attributes.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
			            	baseFont = new Font(attributes);
	                	}
	                	else
	                	{
			            	baseFont = new Font("Default", Font.PLAIN, 12);
	                	}
                	}
	                mOutputPort[i].setFont(baseFont);
            	}
            	else
            	{
	        		mOutputPort[i].setFont(new Font("Default", Font.PLAIN, 12));
            	}
            	
            	// The bottom row therefore holds input ports 8 and 9 followed by output universes
            	// 0 to 5.
            	if(i >= 8)
            	{
                	bottomPanel.add(mOutputPort[i]);
            	}
            	else
            	{
                	topPanel.add(mOutputPort[i]);
            	}
            }
            
            // Stacks the two rows vertically into a single grid beside the name.
            JPanel combinedPanel = new JPanel();
            combinedPanel.setLayout(new BoxLayout(combinedPanel, BoxLayout.Y_AXIS));
            combinedPanel.setBackground(Color.WHITE);
            combinedPanel.add(topPanel);
            combinedPanel.add(bottomPanel);
        
            // A fixed 270-pixel strut with no glue, so the grid's horizontal position depends only
            // on this width and the name's width.
            this.add(Box.createHorizontalStrut(270));
            this.add(combinedPanel);
            this.add(Box.createHorizontalStrut(2));

            return this;
        }
    }

    
    /**
     * Formats a universe for a 25-pixel port label. The static mDisplayUniversesAlpha flag is read
     * on each call, so a change shows on the next refresh.
     */
    private String GetUniverseString(int iUniverse)
    {
    	if(S400_Configuration_Manager.mDisplayUniversesAlpha)
    	{
	        return UniverseToAlpha(iUniverse);
    	}
    	else
    	{
        	// Right-justified to three characters, for example 7 becomes "  7" and 123 stays
        	// "123".
        	return String.format("%3d",iUniverse);
    	}
    }

    /**
     * Maps 0 to 25 onto a single letter, and larger values onto two letters as in spreadsheet
     * column names, padded to three characters. Letters stay within A to Z only for 0 through 701,
     * and negative values also take the single-letter branch.
     */
    private String UniverseToAlpha(int iUniverse)
    {
    	String univString;
    	
    	if(iUniverse < 26)
    	{
	        // 65 is the code of 'A', so 7 becomes "H" followed by two spaces.
	        univString = String.format("%c  ", iUniverse + 65);
    	}
    	else
    	{
    		// For example, 27 gives upper 27/26 - 1 = 0 and lower 27 % 26 = 1, which is "AB ". 26
    		// gives "AA ", and 701 gives upper 25 and lower 25, which is "ZZ ".
    		int upperChar = (iUniverse/26)-1;
    		int lowerChar = iUniverse%26;
	        univString = String.format("%c%c ", upperChar + 65, lowerChar + 65);
    	}
       	return univString;
    }
    
	@Override
	public void actionPerformed(ActionEvent iEvent) 
	{
        // The == compares references. It matches because the timer returns the string set by
        // setActionCommand, and both are the same "Update" literal, which Java interns. A command
        // string built at run time would not match. Any other command is ignored.
        if(iEvent.getActionCommand() == "Update")
        {
        	this.UpdateList();
        }
	}
}
