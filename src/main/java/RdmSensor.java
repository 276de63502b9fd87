/*
 * Models one sensor as a pair of messages: its definition and its most recently received values.
 * Whichever message arrives first is parsed, and the other is built empty, sized for its kind and
 * given the same sensor number, so GetNumber and the getters work before both have arrived. Later
 * messages go through SetSensorInfo, which copies each into the matching half by parameter ID.
 * Definition getters turn type, unit, prefix and recording codes into text, and sensors are
 * ordered by sensor number.
 */
import java.io.Serializable;

public class RdmSensor implements Serializable, Comparable <RdmSensor>
{
	private static final long serialVersionUID = 3101738017752867916L;
	
	/**
	 * Sensor type codes matched by GetTypeString; every code from kSensManufSpec upward is
	 * reported as manufacturer-specific.
	 */
	public	static final int	kSensTemperature = 0x00;
	public	static final int	kSensVoltage = 0x01;
	public	static final int	kSensCurrent = 0x02;
	public	static final int	kSensFrequency = 0x03;
	public	static final int	kSensResistance = 0x04;
	public	static final int	kSensPower = 0x05;
	public	static final int	kSensMass = 0x06;
	public	static final int	kSensLength = 0x07;
	public	static final int	kSensArea = 0x08;
	public	static final int	kSensVolume = 0x09;
	
	public	static final int	kSensDensity = 0x0a;
	public	static final int	kSensVelocity = 0x0b;
	public	static final int	kSensAcceleration = 0x0c;
	public	static final int	kSensForce = 0x0d;
	public	static final int	kSensEnergy = 0x0e;
	public	static final int	kSensPressure = 0x0f;
	public	static final int	kSensTime = 0x10;
	public	static final int	kSensAngle = 0x11;
	public	static final int	kSensPositionX = 0x12;
	public	static final int	kSensPositionY = 0x13;
	
	public	static final int	kSensPositionZ = 0x14;
	public	static final int	kSensAngularVel = 0x15;
	public	static final int	kSensLuminousInt = 0x16;
	public	static final int	kSensLuminousFlux = 0x17;
	public	static final int	kSensIlluminance = 0x18;
	public	static final int	kSensChromRed = 0x19;
	public	static final int	kSensChromGreen = 0x1a;
	public	static final int	kSensChromBlue = 0x1b;
	public	static final int	kSensContacts = 0x1c;
	public	static final int	kSensMemory = 0x1d;
	
	public	static final int	kSensItems = 0x1e;
	public	static final int	kSensHumidity = 0x1f;
	public	static final int	kSensCounter16b = 0x20;
	
	public	static final int	kSensOther = 0x7f;
	public	static final int	kSensManufSpec = 0x80;
	

	RdmSensorMessage		mDefinitionMsg;
	RdmSensorMessage		mValueMsg;  // keeps track of most recently received values
	
	public RdmSensor ( ArtnetRdmMessage iMsg )
	{
		// 0x0200 is the sensor definition parameter, anything else is taken as a sensor value
		if ( iMsg.GetParamID() == RDMMsgThread.kPIDSensorDefinition )
		{
			mDefinitionMsg = new RdmSensorMessage ( iMsg );
			// The empty value message takes the definition's sensor number so the two halves
			// agree.
			mValueMsg = new RdmSensorMessage ( RdmSensorMessage.kSensorValueSize, mDefinitionMsg.GetNumber () );
		}
		else
		{
			mValueMsg = new RdmSensorMessage ( iMsg );
			// The empty definition likewise takes the number from the value message, and the
			// definition getters read this empty message until SetSensorInfo copies a real
			// definition in.
			mDefinitionMsg = new RdmSensorMessage ( RdmSensorMessage.kMaxSensorDefinitionPacketSize, mValueMsg.GetNumber () );
		}
	}
	
	/**
	 * Routes by parameter ID in the same way as the constructor, overwriting either the stored
	 * definition or the latest values.
	 */
	public	void	SetSensorInfo ( ArtnetRdmMessage iMsg )
	{
		if ( iMsg.GetParamID() == RDMMsgThread.kPIDSensorDefinition )
		{
			mDefinitionMsg.Copy ( iMsg );
		}
		else
		{
			mValueMsg.Copy ( iMsg );			
		}
	}
	
	public	byte	GetNumber ()
	{
		return mDefinitionMsg.GetNumber ();
	}
	
	public	String	GetTypeString ()
	{
		// Masking to the low eight bits means a type held as a negative byte, such as 0x85, still
		// reads as 133 and falls in the manufacturer-specific range; codes 0x21 to 0x7e have no
		// case and give the unknown string.
		int lType = mDefinitionMsg.GetType () & 0x00ff;
		if ( lType >= kSensManufSpec )
		{
			return "Manufacturer-specific";
		}
		switch ( lType )
		{
	        case kSensTemperature:
	            return "Temperature";
	        case kSensVoltage:
	            return "Voltage";
	        case kSensCurrent:
	            return "Current";
	        case kSensFrequency:
	            return "Frequency";
	        case kSensResistance:
	            return "Resistance";
	        case kSensPower:
	            return "Power";
	        case kSensMass:
	            return "Mass";
	        case kSensLength:
	            return "Length";
	        case kSensArea:
	            return "Area";
	        case kSensVolume:
	            return "Volume";
	            
	        case kSensDensity:
	            return "Density";
	        case kSensVelocity:
	            return "Velocity";
	        case kSensAcceleration:
	            return "Acceleration";
	        case kSensForce:
	            return "Force";
	        case kSensEnergy:
	            return "Energy";
	        case kSensPressure:
	            return "Pressure";
	        case kSensTime:
	            return "Time";
	        case kSensAngle:
	            return "Angle";
	        case kSensPositionX:
	            return "Position X";
	        case kSensPositionY:
	            return "Position Y";
	            
	        case kSensPositionZ:
	            return "Position Z";
	        case kSensAngularVel:
	            return "Angular velocity";
	        case kSensLuminousInt:
	            return "Luminous intensity";
	        case kSensLuminousFlux:
	            return "Luminous flux";
	        case kSensIlluminance:
	            return "Illuminance";
	        case kSensChromRed:
	            return "Chrominance red";
	        case kSensChromGreen:
	            return "Chrominance green";
	        case kSensChromBlue:
	            return "Chrominance blue";
	        case kSensContacts:
	            return "Contact";
	        case kSensMemory:
	            return "Memory";
	            
	        case kSensItems:
	            return "Item";
	        case kSensHumidity:
	            return "Humidity";
	        case kSensCounter16b:
	            return "Counter 16 bit";

	        case kSensOther:
	            return "Other";
		}
		return S400_Tools.kUnknownString;		
	}

	public	String	GetUnitString ()
	{
		return RDMMsgThread.GetUnitDescription ( mDefinitionMsg.GetUnit () );
	}
	
	public	String	GetPrefixString ()
	{
		return RDMMsgThread.GetPrefixDescription ( mDefinitionMsg.GetPrefix () );
	}
	
	public	short	GetRangeMin ()
	{
		return mDefinitionMsg.GetRangeMin ();
	}
	
	public 	short	GetRangeMax ()
	{
		return mDefinitionMsg.GetRangeMax ();
	}
	
	public	short	GetNormalMin ()
	{
		return mDefinitionMsg.GetNormalMin ();
	}
	
	public	short	GetNormalMax ()
	{
		return mDefinitionMsg.GetNormalMax ();
	}
	
	public	String	GetRecordSupportString ()
	{
		// A support value above 1, such as 2, reads as "low/high"; exactly 1 reads as "yes"; 0 or
		// anything lower reads as "no".
		if ( mDefinitionMsg.GetRecordedValueSupport () > 1 )
		{
			return "low/high";
		}
		else if ( mDefinitionMsg.GetRecordedValueSupport () == 1 )
		{
			return "yes";
		}
		return "no";
	}
	
	public	String	GetDescr ()
	{
		return mDefinitionMsg.GetDescription ();
	}
	
	/**
	 * Present, lowest, highest and recorded values come from the value message, which is the
	 * constructor's empty one until a value reply is copied in.
	 */
	public	short	GetCurrentValue ()
	{
		return mValueMsg.GetPresentValue ();
	}
	
	public	short	GetLowestValue ()
	{
		return mValueMsg.GetLowestValue ();
	}
	
	public	short	GetHighestValue ()
	{
		return mValueMsg.GetHighestValue ();		
	}
	
	public	short	GetRecordedValue ()
	{
		return mValueMsg.GetRecordedValue ();		
	}
	
	/**
	 * Compares against the definition's number, which the constructor also sets when the sensor
	 * was created from a value message.
	 */
	public	boolean	AreSensorNumbersEqual ( byte iSensorNr )
	{
		if ( GetNumber () == iSensorNr )
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Orders by sensor number as signed bytes, so numbers from 0x80 up are negative and sort
	 * before sensor 0; equal numbers give 0, which makes a sorted set treat them as the same
	 * sensor.
	 */
	@Override
	public int compareTo ( RdmSensor iSensor )
	{
		if ( iSensor.GetNumber () < GetNumber () )
		{
			return 1;			
		}
		else if ( iSensor.GetNumber () > GetNumber () )
		{
			return -1;						
		}
		return 0;
	}
}
