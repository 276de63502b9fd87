/*
 * Swing window that shows the RDM sensors of one selected device: a sensor list with a refresh
 * button on the left, the chosen sensor's definition and recorded values on the right, and the
 * device's universe, DMX address, model and software version along the bottom. Unhide stores the
 * device in shared static state, fills the labels and asks the device to load its sensors into the
 * list model, and Hide clears that device again. Selecting or clicking a list row stores the
 * sensor and redraws the detail text, while Refresh queues definition and value requests on the
 * shared RDM message thread.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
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
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.swingx.JXMultiSplitPane;
import org.jdesktop.swingx.MultiSplitLayout;

public class RdmSensorDisplay extends JFrame implements ActionListener, ListSelectionListener {
	private static final long serialVersionUID = -2447559749782501873L;
	private static final int kWindowWidth = 570 ;
	private static final int kColDescr = 80 ;
	private static final int kColValue = 218 ;
	/**
	 * The list model, list, selected device and DMX label are static so the static UpdateList and
	 * UpdateDmxAddress can reach them without an instance; every window of this class therefore
	 * shares them, and building a second window replaces them.
	 */
	private static DefaultListModel mSensorListModel;
	private static JList mSensorList ;
	private JScrollPane mSensorListPane ;
	private JTextArea mSensorDefinitionText;
	private JTextArea mSensorValueText;
	private JPanel mDeviceIdPanel ;
	private static RdmDevice mSelectedDevice ;
	private RdmSensor mSelectedSensor ;
	private JXMultiSplitPane mSensorMultiPane ;
	private JLabel mDeviceUnivLabel ;
	private static JLabel mDeviceDmxAddrLabel ;
	private JLabel mDeviceModelDescrLabel ;
	private JLabel mDeviceSWVersionLabel ;
	private JButton mRefreshButton ;

	//========================================================================================
	public RdmSensorDisplay() {
		super(" RDM Sensor Info ") ;
		super.setResizable(false);
		
		CreateMainPanel() ;
		add(mSensorMultiPane) ;
		setResizable(true);
		pack() ;
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		// Clearing the shared device here makes UpdateList and UpdateDmxAddress do nothing until
		// Unhide supplies a device.
		mSelectedSensor = null ;
		mSelectedDevice = null ;
	} // end RdmSensorDisplay
	
	//========================================================================================
	private void CreateMainPanel() {
		// set pane layout
		String layoutDef = "(COLUMN "
					+ "(ROW "
					  + "(LEAF name=left weight=0.65) "
					  + "(LEAF name=right)) "
					+ "(LEAF name=bottom weight=0.2)"
	                + ")";		
		// Parses a column that holds a row of two leaves above a bottom leaf; the weights give the
		// left leaf a 0.65 share and the bottom leaf a 0.2 share of space as the pane resizes.
		MultiSplitLayout.Node complexRoot = MultiSplitLayout.parseModel(layoutDef) ;
		
		// build pane
		mSensorMultiPane = new JXMultiSplitPane() ;
		// The leaf names left, right and bottom must match the constraint strings that
		// CreateSensorPanel and CreateDeviceIdPanel pass when they add components, so that each
		// component lands in its leaf.
		mSensorMultiPane.getMultiSplitLayout().setModel(complexRoot);
		// Wraps the pane's existing border inside a titled border plus padding, so the existing
		// border is kept.
		mSensorMultiPane.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createCompoundBorder(
    	        BorderFactory.createTitledBorder("Sensors"),
    	        BorderFactory.createEmptyBorder(0, 5, 5, 5)),
    	        mSensorMultiPane.getBorder()));
		// Both builders add into mSensorMultiPane, so they must run after it is created above.
		CreateSensorPanel() ;
		CreateDeviceIdPanel() ;
	} // end CreateMainPanel
	
	//========================================================================================
	final int kListPanelWidth = 330 ;
	final int kListPanelHeight = 300 ;
	private void CreateSensorPanel() {
		JLabel numberLabel = new JLabel("Number") ;
		JLabel descrLabel = new JLabel("Description") ;
		JLabel valueLabel = new JLabel("Value") ;
		// build panel for list header
		JPanel listHeaderPanel = new JPanel() ;
		listHeaderPanel.setLayout(new BoxLayout(listHeaderPanel, BoxLayout.X_AXIS));
		// A 10-pixel maximum height stops the vertical BoxLayout of the list panel from stretching
		// the header row.
		listHeaderPanel.setMaximumSize(new Dimension(kWindowWidth,10)) ;
		listHeaderPanel.add(numberLabel) ;
		// The strut and glue spacing roughly lines the header labels up with the renderer's
		// number, description and value columns.
		listHeaderPanel.add(Box.createHorizontalStrut(37)) ;
		listHeaderPanel.add(descrLabel) ;
		listHeaderPanel.add(Box.createHorizontalGlue()) ;
		listHeaderPanel.add(valueLabel) ;
		listHeaderPanel.add(Box.createHorizontalStrut(10)) ;
		
		// build list
		mSensorListModel = new DefaultListModel() ;
		mSensorList = new JList(mSensorListModel) ;
		// Fixed cell sizes let the list skip asking the renderer for each row's size.
		mSensorList.setFixedCellWidth(125) ;
		mSensorList.setFixedCellHeight(18);
		mSensorList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mSensorList.setSelectedIndex(0);
		mSensorList.addListSelectionListener(this);
		mSensorList.setCellRenderer(new SensorListRenderer()) ;
		// A click on a row that is already selected fires no selection event, so this handler
		// redraws the details of the sensor last stored by valueChanged; locationToIndex gives -1
		// for an empty list, and in that case nothing is redrawn.
		mSensorList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent me) {
				int selectedIndex = mSensorList.locationToIndex(me.getPoint());
				if (selectedIndex >= 0) {
					ShowDetails();
				}
			}
		});
		mSensorListPane = new JScrollPane(mSensorList);
		
		// build panel for selected sensor details
		mSensorDefinitionText = new JTextArea();
		mSensorDefinitionText.setBorder(BorderFactory.createCompoundBorder(
	            BorderFactory.createCompoundBorder(
	            		BorderFactory.createTitledBorder("Definition"),
	                    BorderFactory.createEmptyBorder(0, 5, 0, 5)),
	                    mSensorDefinitionText.getBorder()));
		mSensorDefinitionText.setLineWrap(true);
		mSensorDefinitionText.setWrapStyleWord(true);
		mSensorDefinitionText.setText(" ");
		mSensorDefinitionText.setToolTipText("Detailed information on selected sensor");
		mSensorDefinitionText.setEditable(false);
		mSensorDefinitionText.setPreferredSize(new Dimension(200,300));
		// build panel for selected sensor values
		mSensorValueText = new JTextArea();
		mSensorValueText.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder("Values"),
				BorderFactory.createEmptyBorder(0, 5, 0, 5)),
				mSensorValueText.getBorder()));
		mSensorValueText.setLineWrap(true);
		mSensorValueText.setWrapStyleWord(true);
		mSensorValueText.setText(" ");
		mSensorValueText.setToolTipText("Value information for selected sensor");
		mSensorValueText.setEditable(false);
		// The value area stays hidden until ShowDetails finds a sensor whose record-support string
		// is not "no", and Hide hides it again.
		mSensorValueText.setVisible(false);
		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new BoxLayout(detailsPanel, BoxLayout.Y_AXIS));
		detailsPanel.add(mSensorDefinitionText) ;
		detailsPanel.add(mSensorValueText);
		
		// add refresh button
		mRefreshButton = new JButton("Refresh", LoadIcon("rsc/refresh.png"));
		mRefreshButton.addActionListener(this);
		mRefreshButton.setToolTipText("Refresh list of device sensors");
		JPanel detailButtonPanel = new JPanel();
		detailButtonPanel.setLayout(new BoxLayout(detailButtonPanel, BoxLayout.X_AXIS));
		detailButtonPanel.add(mRefreshButton);
		
		// build sensor list panel
		JPanel sensorListPanel = new JPanel();
		sensorListPanel.setLayout(new BoxLayout(sensorListPanel, BoxLayout.Y_AXIS));
		sensorListPanel.add(listHeaderPanel);
		sensorListPanel.add(mSensorListPane);
		sensorListPanel.add(Box.createVerticalStrut(5));
		sensorListPanel.add(detailButtonPanel);
		sensorListPanel.add(Box.createVerticalStrut(5));
		
		// just link all panels to multipane
		JScrollPane leftPane = new JScrollPane(sensorListPanel);
		JScrollPane rightPane = new JScrollPane(detailsPanel);
		// Each scroll pane goes into the multi-split leaf of the same name in the layout model.
		mSensorMultiPane.add(leftPane, "left");
		mSensorMultiPane.add(rightPane, "right");

	} // end CreateSensorPanel
	
	//========================================================================================
	private void CreateDeviceIdPanel() {
		mDeviceIdPanel = new JPanel();
		mDeviceIdPanel.setLayout(new BoxLayout(mDeviceIdPanel, BoxLayout.X_AXIS));
		mDeviceIdPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder("This Device") ,
				BorderFactory.createEmptyBorder(0, 5, 5, 5)),
				mDeviceIdPanel.getBorder()));
		// The width matches the list header's maximum width, kWindowWidth, so the bottom strip
		// asks for the same 570 pixels.
		Dimension lSize = new Dimension(kWindowWidth,50) ;
		mDeviceIdPanel.setPreferredSize(lSize) ;
		// Each label shows "none selected" until Unhide fills it from a device.
		mDeviceUnivLabel = new JLabel("none selected") ;
		mDeviceIdPanel.add(mDeviceUnivLabel) ;
		mDeviceIdPanel.add(Box.createHorizontalGlue()) ;
		mDeviceDmxAddrLabel = new JLabel("none selected") ;
		mDeviceIdPanel.add(mDeviceDmxAddrLabel) ;
		mDeviceIdPanel.add(Box.createHorizontalGlue()) ;
		mDeviceModelDescrLabel = new JLabel("none selected") ;
		mDeviceIdPanel.add(mDeviceModelDescrLabel);
		mDeviceIdPanel.add(Box.createHorizontalGlue()) ;
		mDeviceSWVersionLabel = new JLabel("none selected") ;
		mDeviceIdPanel.add(mDeviceSWVersionLabel);
		
		mSensorMultiPane.add(mDeviceIdPanel,"bottom") ;
	} // end CreateDeviceIdPanel
	
	//========================================================================================
	private ImageIcon LoadIcon(String iFile) {
    	// Looks the path up first as a classpath resource relative to this class; when that yields
    	// null, the same string is tried as a file path.
    	URL imgURL = getClass().getResource(iFile);
	    if (imgURL != null) {
	        return new ImageIcon(imgURL);
	    } else {  
	        return new ImageIcon(iFile);
	    }
	}
	
	//========================================================================================
	public static void UpdateDmxAddress() {
		// Refreshes only the DMX address label from the shared device, and does nothing while no
		// device is shown.
		if (mSelectedDevice != null) {
			mDeviceDmxAddrLabel.setText(String.format("DMX Addr:   %d",mSelectedDevice.GetDmxAddress()));
		}
	} // end UpdateDmxAddress
	
	//========================================================================================
    public void Hide() {
    	// Dropping the shared device first makes later static UpdateList and UpdateDmxAddress
    	// calls ignore the hidden window.
    	mSelectedDevice = null ;
    	mSensorValueText.setVisible(false) ;
    	setVisible(false) ;
    } // end Hide
    
  //========================================================================================
    public void Unhide(RdmDevice iDevice) {
		// A null device leaves the window and its labels unchanged.
		if (iDevice != null) {
			mSelectedDevice = iDevice ;

			if (RdmConfigDisplay.IsUnivAlpha()) {
				mDeviceUnivLabel.setText(String.format("Universe: %s", RdmConfigDisplay.GetAlphaUniverse(mSelectedDevice.GetUniverse())));
			} else {
				// Masking with 0xFF keeps the low eight bits, so a universe byte of -1 prints as
				// 255.
				mDeviceUnivLabel.setText(String.format("Universe: %d",mSelectedDevice.GetUniverse() & 0xFF));
			}
			mDeviceDmxAddrLabel.setText(String.format("DMX Addr:   %d",mSelectedDevice.GetDmxAddress()));
			mDeviceModelDescrLabel.setText(String.format("Model: %s",mSelectedDevice.GetDeviceModelDescr()));
			mDeviceSWVersionLabel.setText(String.format("SW Version: %s",mSelectedDevice.GetSWVersionLabel()));
			setVisible(true) ;
			// UpdateList runs after mSelectedDevice is set above, because it reads the shared
			// device to fill the list.
			UpdateList() ;
		}
    } // end Unhide
    
  //========================================================================================
    public static void UpdateList() {
    	if (mSelectedDevice != null) {
    		// The device writes its sensors into the shared model, and the JList shows whatever it
    		// puts there.
    		mSelectedDevice.DisplaySensorList(mSensorListModel) ;
    	}
    } // end UpdateList
    
    //========================================================================================
    private void ShowDetails() {
    	// Reads mSelectedSensor, which valueChanged sets before calling here, and formats its
    	// definition with one field per line.
    	String detailString = new String(String.format(
    			"%s\nType: %s\nUnit: %s\nPrefix: %s\nRange Min: %d\nRange Max: %d\nNormal Min: %d\nNormal Max: %d\nRecord Supported: %s",
    			mSelectedSensor.GetDescr(),
    			mSelectedSensor.GetTypeString(),
    			mSelectedSensor.GetUnitString(),
    			mSelectedSensor.GetPrefixString(),
    			mSelectedSensor.GetRangeMin(),
    			mSelectedSensor.GetRangeMax(),
    			mSelectedSensor.GetNormalMin(),
    			mSelectedSensor.GetNormalMax(),
    			mSelectedSensor.GetRecordSupportString()
    			));
		mSensorDefinitionText.setText(detailString);
		// Any record-support string other than exactly "no" shows the value area; "no" hides it.
		if (!mSelectedSensor.GetRecordSupportString().equals("no")) {
			// When shown, the value area gets the present, lowest, highest and recorded values;
			// when hidden, its old text is kept but not displayed.
			mSensorValueText.setVisible(true) ;
			String valueString = new String(String.format(
					"Present value: %d\nLowest detected: %d\nHighest detected: %d\nRecorded: %d",
					mSelectedSensor.GetCurrentValue(),
					mSelectedSensor.GetLowestValue(),
					mSelectedSensor.GetHighestValue(),
					mSelectedSensor.GetRecordedValue()
					));
			mSensorValueText.setText(valueString);
		} else {
			mSensorValueText.setVisible(false) ;
		}
    } // end ShowDetails
    
    //========================================================================================
    // event listener for list item selection
    @Override
	public void valueChanged(ListSelectionEvent e) {
		// Events fired while the selection is still changing are skipped, so the details are drawn
		// once for each completed selection.
		if (e.getValueIsAdjusting() == false) {
			if (e.getSource() == mSensorList) {
				RdmSensor select = (RdmSensor)mSensorList.getSelectedValue() ;
				// A null selection blanks only the definition text, and the value area keeps its
				// last state.
				if (select != null) {
					mSelectedSensor = select ;
					ShowDetails() ;					
				} else {
					mSensorDefinitionText.setText("");
				}
			}			
		}
	} // end valueChanged
    
    //========================================================================================
    @Override
	public void actionPerformed(ActionEvent e) {
		// Queues a sensor-definition request and then a sensor-value request for the shared
		// device, both with parameter byte 0; nothing on screen changes here, and the list changes
		// only when UpdateList next runs.
		if (e.getSource() == mRefreshButton) {
			// force RDM Thread to get the sensor list
			S400_Tools.myRDMThread.GetParameter(mSelectedDevice, RDMMsgThread.kPIDSensorDefinition, (byte)0) ;
			S400_Tools.myRDMThread.GetParameter(mSelectedDevice, RDMMsgThread.kPIDSensorValue, (byte)0) ;
		}		
	} // end actionPerformed
    
    //========================================================================================
    // list cell renderer showing each sensor's number, description and current value
    class SensorListRenderer extends JPanel implements ListCellRenderer {
    	private static final long serialVersionUID = 4233463172069935830L;
    	private JLabel mNumber;
    	private JLabel mDescr ;
    	private JLabel mCurValue ;
 
    	public SensorListRenderer() {
    		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    	}

    	@Override
		public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus) {
			  // Every list element must be an RdmSensor; one panel instance is reused for all
			  // cells, so its labels are rebuilt on each call.
			  RdmSensor sensor = (RdmSensor) value;
			  mNumber = new JLabel(String.valueOf(sensor.GetNumber()));
			  mDescr = new JLabel(sensor.GetDescr());
			  mCurValue = new JLabel(String.valueOf(sensor.GetCurrentValue()));
			  mDescr.setPreferredSize(new Dimension(138,mDescr.getPreferredSize().height));
			  mCurValue.setHorizontalAlignment(SwingConstants.CENTER);
			  // White is set first so that an unselected row does not keep the cyan left on this
			  // same panel by a selected row drawn earlier.
			  setBackground(Color.WHITE);
			  // Selected rows get bold 13-point labels made opaque with cyan backgrounds;
			  // unselected labels stay transparent over the white panel.
			  if (isSelected) {
					setBackground(Color.CYAN);
					mNumber.setFont(new Font("SansSerif", Font.BOLD, 13));
					mNumber.setOpaque(true);
	                mNumber.setBackground(Color.CYAN);
					mDescr.setFont(new Font("SansSerif", Font.BOLD, 13));
					mDescr.setOpaque(true);
					mDescr.setBackground(Color.CYAN);
					mCurValue.setFont(new Font("SansSerif", Font.BOLD, 13));
					mCurValue.setOpaque(true);
					mCurValue.setBackground(Color.CYAN);
				} else {
					mNumber.setFont(new Font("SansSerif", Font.PLAIN, 12));
					mDescr.setFont(new Font("SansSerif", Font.PLAIN, 12));
					mCurValue.setFont(new Font("SansSerif", Font.PLAIN, 12));
				}
			  // Removing the previous cell's labels before adding the new ones keeps the shared
			  // panel from piling up components row after row.
			  removeAll();
			  setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			  // The fixed 50-pixel widths for number and value, plus the 30-pixel strut and the
			  // 138-pixel description, form the columns that the list header is spaced to match.
			  mNumber.setPreferredSize(new Dimension(50,10));
			  mCurValue.setPreferredSize(new Dimension(50,10));
			  add(mNumber);
			  add(Box.createHorizontalStrut(30));
			  add(mDescr);
			  add(Box.createHorizontalGlue());
			  add(mCurValue) ;
			  return this;
    	} // end getListCellRendererComponent
    } // end class SensorListRenderer
    
} // end class RdmSensorDisplay
