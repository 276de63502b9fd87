/*
 * Keeps one RdmSensor per sensor number in a TreeSet, so iteration follows RdmSensor's natural
 * ordering. AddSensor either inserts a new sensor built from a reply message or updates the
 * matching one in place, and DisplayList copies the current set into a Swing list model.
 */
import java.util.TreeSet;

import javax.swing.DefaultListModel;

public class RdmSensorTracker {

	private TreeSet<RdmSensor> mSensorList ;
	
	//========================================================================================
	public RdmSensorTracker() {
	  mSensorList = new TreeSet<RdmSensor>() ;
	} // end RdmSensorTracker
	
	//========================================================================================
	public void AddSensor(ArtnetRdmMessage iSensorMsg) {
	  RdmSensor newSensor = new RdmSensor(iSensorMsg);
	  // For a known number the freshly built sensor is dropped, and the stored entry whose number
	  // equals the message's GetParamDataByte() takes the new info.
	  if (SensorAlreadyExists(newSensor.GetNumber())) {
		  for (RdmSensor sensor :mSensorList) {
			  if (sensor.GetNumber() == iSensorMsg.GetParamDataByte()) {
				  sensor.SetSensorInfo(iSensorMsg);
			  }
		  }
	  } else {
		  mSensorList.add(newSensor);
		  System.out.println(String.format("add sensor %d", newSensor.GetNumber()));
	  }
	} // end AddSensor
	
	//========================================================================================
	public RdmSensor GetSensor(byte iSensorNumber) {
	  // This is a linear scan, and it returns null when no sensor has that number.
	  for(RdmSensor sensor :mSensorList) {
		  if ( sensor.GetNumber() == iSensorNumber)
			  return sensor;
	  }
	  return null ;
	} // end GetSensor
	
	//========================================================================================
	public boolean SensorAlreadyExists(byte iSensorNumber) {
		for (RdmSensor sensor :mSensorList) {
			if (sensor.AreSensorNumbersEqual(iSensorNumber)) {
				return true;
			}
		}
		return false;
	} // end SensorAlreadyExists
	
	//========================================================================================
	public void DisplayList(DefaultListModel iListModel) {
		// Clearing first makes the model hold exactly the set's sensors, in set order.
		iListModel.clear() ;
		for (RdmSensor sensor :mSensorList) {
			iListModel.addElement(sensor);
		}
	} // end DisplayList
	
} // end class RdmSensorTracker
