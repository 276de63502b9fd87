/*
 * Models a device category as inherited device info fields plus a tracker of parameter-message
 * entries built for it. A category is created by copying an RdmDeviceInfo. AddRequiredPIDs and
 * AddBasicPID then fill its RdmPIDTracker with RdmParameterMessage objects, each stamped with the
 * category's manufacturer id and given a requested PID, description, command class and, for some
 * PIDs, data type, PDL size and value limits. Categories match each other, or an RdmDevice, when
 * manufacturer, model and software version ids all agree, and compareTo orders categories by those
 * same three ids. The tracker is the only state added beyond the inherited info, and GetPIDTracker
 * hands that same object to callers.
 */
import java.io.Serializable;

/**
 * Identity for matching and ordering comes only from three inherited ids, never from what the
 * tracker holds.
 */
public class RdmDeviceCategory extends RdmDeviceInfo implements Serializable, Comparable<RdmDeviceCategory> {

    /**
     * Fixed so serialized categories stay readable while the class changes; altering it makes
     * previously serialized instances fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -2193117016697408015L;

    /**
     * Each category gets its own tracker when it is constructed. It is not transient, so it is
     * written out along with the category when serialized.
     */
    RdmPIDTracker mPIDTracker = new RdmPIDTracker();

    /**
     * Field initializers run before this body, so mPIDTracker already exists when Copy fills the
     * inherited fields from iMsg.
     */
    public RdmDeviceCategory(RdmDeviceInfo iMsg) {
        this.Copy(iMsg);
    }

    /**
     * Adds six entries in a fixed order: the DMX start address entry built by AddBasicPID(240),
     * then hand-built entries for PIDs 2, 3, 96, 192 and 4096, none of which has a branch in
     * AddBasicPID. Nothing here checks what the tracker already holds, so each call passes all six
     * entries to AddPID again.
     */
    public void AddRequiredPIDs() {
        // This entry gets the 240 branch's limits from AddBasicPID: minimum 1, default 1 and
        // maximum 512.
        this.AddBasicPID(240);
        RdmParameterMessage paramMsg = new RdmParameterMessage();
        // The 52 written before SetToDefaults does not survive: the block ends by setting 34. Each
        // hand-built length below is the description's character count plus 20, the same rule
        // AddBasicPID computes. "Discovery mute" has 14 characters, giving 34.
        paramMsg.SetParamLength((byte) 52);
        paramMsg.SetToDefaults();
        // Every entry is stamped with the manufacturer id read from this category's inherited info
        // at the time of the call.
        paramMsg.SetManufacturerUid(this.GetManufacturerId());
        paramMsg.SetRequestedPID(2);
        paramMsg.SetCommandClass((byte) 2);
        paramMsg.SetDescription("Discovery mute");
        paramMsg.SetParamLength((byte) 34);
        mPIDTracker.AddPID(paramMsg);
        
        // A new message object is created for each entry instead of reusing the previous one, so
        // these setters never act on an object already handed to AddPID.
        paramMsg = new RdmParameterMessage();
        paramMsg.SetToDefaults();
        paramMsg.SetManufacturerUid(this.GetManufacturerId());
        paramMsg.SetRequestedPID(3);
        paramMsg.SetCommandClass((byte) 2);
        paramMsg.SetDescription("Discovery unmute");
        // "Discovery unmute" has 16 characters: 16 + 20 = 36.
        paramMsg.SetParamLength((byte) 36);
        mPIDTracker.AddPID(paramMsg);
        
        paramMsg = new RdmParameterMessage();
        paramMsg.SetToDefaults();
        paramMsg.SetManufacturerUid(this.GetManufacturerId());
        paramMsg.SetRequestedPID(96);
        paramMsg.SetCommandClass((byte) 1);
        paramMsg.SetDescription("Device info");
        // "Device info" has 11 characters: 11 + 20 = 31.
        paramMsg.SetParamLength((byte) 31);
        mPIDTracker.AddPID(paramMsg);
        
        paramMsg = new RdmParameterMessage();
        paramMsg.SetToDefaults();
        paramMsg.SetManufacturerUid(this.GetManufacturerId());
        paramMsg.SetRequestedPID(192);
        paramMsg.SetCommandClass((byte) 1);
        paramMsg.SetDescription("Software version label");
        paramMsg.SetDataType((byte) 2);
        // "Software version label" has 22 characters: 22 + 20 = 42.
        paramMsg.SetParamLength((byte) 42);
        mPIDTracker.AddPID(paramMsg);
        
        paramMsg = new RdmParameterMessage();
        paramMsg.SetToDefaults();
        paramMsg.SetManufacturerUid(this.GetManufacturerId());
        paramMsg.SetRequestedPID(4096);
        // The only hand-built entry with command class 3 and with limits: a one-byte PDL size and
        // a maximum of 1. Its 15-character description gives a length of 35.
        paramMsg.SetCommandClass((byte) 3);
        paramMsg.SetDescription("Identify device");
        paramMsg.SetDataType((byte) 3);
        paramMsg.SetParamLength((byte) 35);
        paramMsg.SetPDLSize((byte) 1);
        paramMsg.SetMaxValue(1L);
        mPIDTracker.AddPID(paramMsg);
    }

    /**
     * Builds exactly one entry for iPID and adds it to the tracker. A chain of equality tests
     * picks the command class and description and, for some PIDs, data type, PDL size and minimum,
     * default and maximum values. Setters a branch does not call leave whatever SetToDefaults
     * gave. Any PID with no branch, including negatives and the five PIDs that AddRequiredPIDs
     * builds by hand, falls to the final else.
     */
    public void AddBasicPID(int iPID) {
        RdmParameterMessage paramMsg = new RdmParameterMessage();
        // This 52 equals the largest length the final computation can produce (32 + 20). That
        // computation overwrites it before AddPID.
        paramMsg.SetParamLength((byte) 52);
        paramMsg.SetToDefaults();
        paramMsg.SetManufacturerUid(this.GetManufacturerId());
        paramMsg.SetRequestedPID(iPID);
        // Tests run top to bottom and stop at the first match. No PID value appears in two
        // branches, so reordering them changes only how many comparisons run before a match.
        if (iPID == 16) {
            paramMsg.SetCommandClass((byte) 1);
            paramMsg.SetDescription("Proxied devices");
        } else if (iPID == 17) {
            paramMsg.SetCommandClass((byte) 1);
            paramMsg.SetDescription("Proxied device count");
        } else if (iPID == 21) {
            paramMsg.SetCommandClass((byte) 3);
            paramMsg.SetDescription("Comms status");
        } 
        
        else if (iPID == 32) {
            paramMsg.SetCommandClass((byte) 1);
            paramMsg.SetDescription("Queued message");
            paramMsg.SetDataType((byte) 3);
            paramMsg.SetPDLSize((byte) 1);
            // PID 32 is one of four branches, with 176, 240 and 4097, that set the minimum and the
            // default to the same value. The range here is 1 to 20.
            paramMsg.SetMinValue(1L);
            paramMsg.SetDefaultValue(1L);
            paramMsg.SetMaxValue(20L);
        } else if (iPID == 48) {
            paramMsg.SetCommandClass((byte) 1);
            paramMsg.SetDescription("Status messages");
            paramMsg.SetDataType((byte) 3);
            paramMsg.SetPDLSize((byte) 1);
            // Branches that set only a maximum, like this one, leave the minimum and default as
            // SetToDefaults left them.
            paramMsg.SetMaxValue(20L);
        } 
        
        else if (iPID == 49) {
            paramMsg.SetCommandClass((byte) 1);
            paramMsg.SetDescription("Status ID description");
            paramMsg.SetDataType((byte) 2);
            paramMsg.SetPDLSize((byte) 2);
            paramMsg.SetMaxValue(65535L);
        } else if (iPID == 50) {
            paramMsg.SetCommandClass((byte) 2);
            paramMsg.SetDescription("Clear status ID");
        } else if (iPID == 51) {
            paramMsg.SetCommandClass((byte) 2);
            paramMsg.SetDescription("Sub device status report threshold");
            paramMsg.SetDataType((byte) 3);
            paramMsg.SetPDLSize((byte) 1);
            paramMsg.SetMaxValue(255L);
        } 
        
        else if (iPID == 80) {
            paramMsg.SetCommandClass((byte) 1);
            paramMsg.SetDescription("Supported parameters");
        } else if (iPID == 81) {
            paramMsg.SetCommandClass((byte) 1);
            paramMsg.SetDescription("Parameter description");
            paramMsg.SetDataType((byte) 2);
            paramMsg.SetPDLSize((byte) 2);
            paramMsg.SetMaxValue(65535L);
        } 
        
        else if (iPID == 112) {
            paramMsg.SetCommandClass((byte) 1);
            paramMsg.SetDescription("Product detail ID list");
        } else if (iPID == 128) {
            paramMsg.SetCommandClass((byte) 1);
            paramMsg.SetDescription("Device model description");
            paramMsg.SetDataType((byte) 2);
        } else if (iPID == 129) {
            paramMsg.SetCommandClass((byte) 1);
            paramMsg.SetDescription("Manufacturer label");
            paramMsg.SetDataType((byte) 2);
        } else if (iPID == 130) {
            paramMsg.SetCommandClass((byte) 3);
            paramMsg.SetDescription("Device label");
            paramMsg.SetDataType((byte) 2);
            // The only branch with a 32-byte PDL size. It matches the 32 at which the length
            // computation below caps the description.
            paramMsg.SetPDLSize((byte) 32);
        } else if (iPID == 144) {
            paramMsg.SetCommandClass((byte) 3);
            paramMsg.SetDescription("Factory defaults");
        } 
        
        else if (iPID == 160) {
            paramMsg.SetCommandClass((byte) 1);
            paramMsg.SetDescription("Language capabilities");
        } else if (iPID == 176) {
            paramMsg.SetCommandClass((byte) 3);
            paramMsg.SetDescription("Language");
            paramMsg.SetDataType((byte) 2);
            paramMsg.SetPDLSize((byte) 2);
            paramMsg.SetMinValue(16705L);
            paramMsg.SetDefaultValue(16705L);
            // The minimum, default and maximum are stored exactly as given. Callers reading these
            // limits get these numbers unchanged.
            paramMsg.SetMaxValue(31349L);
        }
        
        else if (iPID == 193) {
            paramMsg.SetCommandClass((byte) 1);
            paramMsg.SetDescription("Boot software version ID");
        } else if (iPID == 194) {
            paramMsg.SetCommandClass((byte) 1);
            paramMsg.SetDescription("Boot software version label");
        } 
        
        else if (iPID == 224) {
            paramMsg.SetCommandClass((byte) 3);
            paramMsg.SetDescription("DMX personality");
            paramMsg.SetPDLSize((byte) 1);
        } else if (iPID == 225) {
            paramMsg.SetCommandClass((byte) 1);
            paramMsg.SetDescription("DMX personality description");
            paramMsg.SetPDLSize((byte) 1);
            paramMsg.SetMaxValue(255L);
        } else if (iPID == 240) {
            paramMsg.SetCommandClass((byte) 3);
            paramMsg.SetDescription("DMX start address");
            // This is the branch AddRequiredPIDs relies on for its first entry.
            paramMsg.SetDataType((byte) 5);
            paramMsg.SetPDLSize((byte) 2);
            paramMsg.SetMinValue(1L);
            paramMsg.SetDefaultValue(1L);
            paramMsg.SetMaxValue(512L);
        } 
        
        else if (iPID == 288) {
            paramMsg.SetCommandClass((byte) 1);
            paramMsg.SetDescription("Slot info");
        } else if (iPID == 289) {
            paramMsg.SetCommandClass((byte) 1);
            paramMsg.SetDescription("Slot description");
            paramMsg.SetDataType((byte) 2);
            paramMsg.SetPDLSize((byte) 2);
            paramMsg.SetMaxValue(65535L);
        } else if (iPID == 290) {
            paramMsg.SetCommandClass((byte) 1);
            paramMsg.SetDescription("Default slot value");
        } 
        
        else if (iPID == 320) {
            paramMsg.SetCommandClass((byte) 3);
            paramMsg.SetDescription("DMX block address");
            paramMsg.SetPDLSize((byte) 4);
        } else if (iPID == 321) {
            paramMsg.SetCommandClass((byte) 3);
            paramMsg.SetDescription("DMX fail mode");
            paramMsg.SetPDLSize((byte) 7);
        } else if (iPID == 322) {
            paramMsg.SetCommandClass((byte) 3);
            paramMsg.SetDescription("DMX startup mode");
            paramMsg.SetPDLSize((byte) 7);
        }
        
        else if (iPID == 512) {
            paramMsg.SetCommandClass((byte) 1);
            paramMsg.SetDescription("Sensor definition");
            paramMsg.SetPDLSize((byte) 1);
            paramMsg.SetMaxValue(255L);
        } else if (iPID == 513) {
            paramMsg.SetCommandClass((byte) 3);
            paramMsg.SetDescription("Sensor value");
            paramMsg.SetPDLSize((byte) 1);
            paramMsg.SetMaxValue(255L);
        } else if (iPID == 514) {
            paramMsg.SetCommandClass((byte) 3);
            paramMsg.SetDescription("Record sensors");
            paramMsg.SetDataType((byte) 3);
            paramMsg.SetPDLSize((byte) 1);
            paramMsg.SetMaxValue(255L);
        }
        
        else if (iPID == 832) {
            paramMsg.SetCommandClass((byte) 1);
            paramMsg.SetDescription("Dimmer info");
            paramMsg.SetPDLSize((byte) 11);
        } else if (iPID == 833) {
            paramMsg.SetCommandClass((byte) 3);
            paramMsg.SetDescription("Maximum level");
            paramMsg.SetDataType((byte) 5);
            paramMsg.SetPDLSize((byte) 2);
        } else if (iPID == 834) {
            paramMsg.SetCommandClass((byte) 3);
            paramMsg.SetDescription("Minimum level");
            paramMsg.SetPDLSize((byte) 5);
        } else if (iPID == 835) {
            paramMsg.SetCommandClass((byte) 3);
            paramMsg.SetDescription("Curve");
            paramMsg.SetPDLSize((byte) 2);
        }
        
        else if (iPID == 836) {
            paramMsg.SetCommandClass((byte) 1);
            paramMsg.SetDescription("Curve description");
            paramMsg.SetPDLSize((byte) 33);
        } else if (iPID == 837) {
            paramMsg.SetCommandClass((byte) 3);
            paramMsg.SetDescription("Output response time");
            paramMsg.SetPDLSize((byte) 2);
        } else if (iPID == 838) {
            paramMsg.SetCommandClass((byte) 1);
            paramMsg.SetDescription("Output response time descr");
            paramMsg.SetPDLSize((byte) 33);
        } else if (iPID == 839) {
            paramMsg.SetCommandClass((byte) 3);
            paramMsg.SetDescription("Modulation frequency");
            paramMsg.SetPDLSize((byte) 2);
        } else if (iPID == 840) {
            paramMsg.SetCommandClass((byte) 3);
            paramMsg.SetDescription("Modulation frequency descr");
            paramMsg.SetPDLSize((byte) 37);
        }
        
        else if (iPID == 1024) {
            paramMsg.SetCommandClass((byte) 3);
            paramMsg.SetDescription("Device hours");
            paramMsg.SetDataType((byte) 7);
            paramMsg.SetPDLSize((byte) 4);
            // PIDs 1024 through 1029 all get command class 3 and a one-byte or four-byte PDL size.
            // The order of the setter calls differs between branches but each sets its own field.
            paramMsg.SetMaxValue(-1L);
        } else if (iPID == 1025) {
            paramMsg.SetCommandClass((byte) 3);
            paramMsg.SetDataType((byte) 7);
            paramMsg.SetDescription("Lamp hours");
            paramMsg.SetPDLSize((byte) 4);
            paramMsg.SetMaxValue(-1L);
        } else if (iPID == 1026) {
            paramMsg.SetCommandClass((byte) 3);
            paramMsg.SetDataType((byte) 7);
            paramMsg.SetDescription("Lamp strikes");
            paramMsg.SetPDLSize((byte) 4);
            paramMsg.SetMaxValue(-1L);
        } else if (iPID == 1027) {
            paramMsg.SetCommandClass((byte) 3);
            paramMsg.SetDataType((byte) 3);
            paramMsg.SetDescription("Lamp state");
            paramMsg.SetPDLSize((byte) 1);
            paramMsg.SetMaxValue(255L);
        } else if (iPID == 1028) {
            paramMsg.SetCommandClass((byte) 3);
            paramMsg.SetDescription("Lamp on mode");
            paramMsg.SetDataType((byte) 3);
            paramMsg.SetPDLSize((byte) 1);
            paramMsg.SetMaxValue(255L);
        } else if (iPID == 1029) {
            paramMsg.SetCommandClass((byte) 3);
            paramMsg.SetDescription("Device power cycles");
            paramMsg.SetDataType((byte) 7);
            paramMsg.SetPDLSize((byte) 4);
            paramMsg.SetMaxValue(-1L);
        } 
        
        else if (iPID == 1088) {
            paramMsg.SetCommandClass((byte) 3);
            paramMsg.SetDescription("Burn in");
            paramMsg.SetDataType((byte) 3);
            paramMsg.SetPDLSize((byte) 1);
            paramMsg.SetMaxValue(255L);
        } 
        
        else if (iPID == 1280) {
            paramMsg.SetCommandClass((byte) 3);
            paramMsg.SetDescription("Display invert");
            paramMsg.SetDataType((byte) 3);
            paramMsg.SetPDLSize((byte) 1);
            paramMsg.SetMaxValue(2L);
        } else if (iPID == 1281) {
            paramMsg.SetCommandClass((byte) 3);
            paramMsg.SetDescription("Display level");
            paramMsg.SetDataType((byte) 3);
            paramMsg.SetPDLSize((byte) 1);
            paramMsg.SetMaxValue(255L);
        } 
        
        else if (iPID == 1536) {
            paramMsg.SetCommandClass((byte) 3);
            paramMsg.SetDescription("Pan invert");
            paramMsg.SetDataType((byte) 3);
            paramMsg.SetPDLSize((byte) 1);
            paramMsg.SetMaxValue(1L);
        } else if (iPID == 1537) {
            paramMsg.SetCommandClass((byte) 3);
            paramMsg.SetDescription("Tilt invert");
            paramMsg.SetDataType((byte) 3);
            paramMsg.SetPDLSize((byte) 1);
            paramMsg.SetMaxValue(1L);
        } else if (iPID == 1538) {
            paramMsg.SetCommandClass((byte) 3);
            paramMsg.SetDescription("Pan/Tilt swap");
            paramMsg.SetDataType((byte) 3);
            paramMsg.SetPDLSize((byte) 1);
            paramMsg.SetMaxValue(1L);
        } else if (iPID == 1539) {
            paramMsg.SetCommandClass((byte) 3);
            paramMsg.SetDescription("Real time clock");
            paramMsg.SetPDLSize((byte) 7);
            // The maximum is stored as this long value as written. Nothing here checks it against
            // the minimum.
            paramMsg.SetMaxValue(-62433L);
        } 
        
        else if (iPID == 1600) {
            paramMsg.SetCommandClass((byte) 3);
            paramMsg.SetDescription("Lock pin");
            paramMsg.SetPDLSize((byte) 4);
            paramMsg.SetMaxValue(-1L);
        } else if (iPID == 1601) {
            paramMsg.SetCommandClass((byte) 3);
            paramMsg.SetDescription("Lock state");
            paramMsg.SetPDLSize((byte) 3);
        } else if (iPID == 1602) {
            paramMsg.SetCommandClass((byte) 1);
            paramMsg.SetDescription("Lock state description");
            paramMsg.SetPDLSize((byte) 33);
            paramMsg.SetMinValue(1L);
            paramMsg.SetMaxValue(255L);
        } 
        
        else if (iPID == 4097) {
            paramMsg.SetCommandClass((byte) 2);
            paramMsg.SetDescription("Reset device");
            paramMsg.SetDataType((byte) 3);
            paramMsg.SetPDLSize((byte) 1);
            paramMsg.SetMinValue(1L);
            paramMsg.SetDefaultValue(1L);
            paramMsg.SetMaxValue(255L);
        } else if (iPID == 4112) {
            paramMsg.SetCommandClass((byte) 3);
            paramMsg.SetDescription("Power state");
            paramMsg.SetDataType((byte) 3);
            paramMsg.SetPDLSize((byte) 1);
            paramMsg.SetMaxValue(255L);
        } 
        
        else if (iPID == 4128) {
            paramMsg.SetCommandClass((byte) 3);
            paramMsg.SetDescription("Perform self test");
            paramMsg.SetDataType((byte) 3);
            paramMsg.SetPDLSize((byte) 1);
            paramMsg.SetMaxValue(255L);
        } else if (iPID == 4129) {
            paramMsg.SetCommandClass((byte) 1);
            paramMsg.SetDescription("Self test description");
            paramMsg.SetDataType((byte) 2);
            paramMsg.SetPDLSize((byte) 1);
            paramMsg.SetMaxValue(255L);
        } 
        
        else if (iPID == 4144) {
            paramMsg.SetCommandClass((byte) 2);
            paramMsg.SetDescription("Capture preset");
            paramMsg.SetPDLSize((byte) 8);
            paramMsg.SetMaxValue(-1L);
        } else if (iPID == 4145) {
            paramMsg.SetCommandClass((byte) 3);
            paramMsg.SetDescription("Preset playback");
            paramMsg.SetPDLSize((byte) 3);
            paramMsg.SetMaxValue(16777215L);
        } 
        
        else if (iPID == 4160) {
            paramMsg.SetCommandClass((byte) 3);
            paramMsg.SetDescription("Identify mode");
            paramMsg.SetDataType((byte) 3);
            paramMsg.SetPDLSize((byte) 1);
            paramMsg.SetMaxValue(255L);
        } else if (iPID == 4161) {
            paramMsg.SetCommandClass((byte) 1);
            paramMsg.SetDescription("Preset info");
            paramMsg.SetPDLSize((byte) 20);
        } else if (iPID == 4162) {
            paramMsg.SetCommandClass((byte) 3);
            paramMsg.SetDescription("Preset status");
            paramMsg.SetPDLSize((byte) 9);
        } else if (iPID == 4163) {
            paramMsg.SetCommandClass((byte) 3);
            paramMsg.SetDescription("Preset merge mode");
            paramMsg.SetDataType((byte) 3);
            paramMsg.SetPDLSize((byte) 1);
            paramMsg.SetMaxValue(255L);
        } else if (iPID == 4164) {
            paramMsg.SetCommandClass((byte) 3);
            paramMsg.SetDescription("Power on self test");
            paramMsg.SetDataType((byte) 3);
            paramMsg.SetPDLSize((byte) 1);
            paramMsg.SetMaxValue(1L);
        } else {
            paramMsg.SetCommandClass((byte) 1);
            paramMsg.SetDescription("Unknown PID");
        }
        
        // Parameter length: description length (capped at 32) plus 20
        byte descrLength = (byte) (paramMsg.GetDescription().indexOf(0) &  0xFF);
        if (descrLength > 32) {
            descrLength = 32;
        }
        
        // This runs after every branch, so each PID, known or not, gets its length by the same
        // rule, and it replaces the 52 set at the start.
        paramMsg.SetParamLength((byte)(descrLength + 20));
        // Called once, after all fields are set, so no later setter in this method changes the
        // entry once it is added.
        mPIDTracker.AddPID(paramMsg);
    }
    
    
    /**
     * True only when manufacturer, model and software version ids all match by ==. The braceless
     * nested ifs attach the single return true to the innermost test, so any mismatch falls
     * through to return false. A null iCat throws NullPointerException on the first comparison.
     */
    public boolean AreCategoriesEqual(RdmDeviceCategory iCat) {
        if (this.GetManufacturerId() == iCat.GetManufacturerId())
            if (this.GetModelID() == iCat.GetModelID())
                if (this.GetSWVersionId() == iCat.GetSWVersionId())
                    return true;
        return false;
    }

    /**
     * Applies the same three tests to the device's info, so a device can be checked against a
     * category without building a category from it. GetDeviceInfo is called afresh for each id. A
     * null iDevice, or a null info it returns, throws NullPointerException.
     */
    public boolean AreCategoriesEqual(RdmDevice iDevice) {
        if (this.GetManufacturerId() == iDevice.GetDeviceInfo().GetManufacturerId())
            if (this.GetModelID() == iDevice.GetDeviceInfo().GetModelID())
                if (this.GetSWVersionId() == iDevice.GetDeviceInfo().GetSWVersionId())
                    return true;
        return false;
    }
    
    /**
     * Returns 0 when AreCategoriesEqual finds the three ids equal; otherwise orders by manufacturer
     * id, then model id, then software version id.
     */
    public int compareTo(RdmDeviceCategory iCat) {
        // Calls the argument's AreCategoriesEqual with this category, so equal ids give 0 before
        // any ordering is tried. A null iCat throws NullPointerException here.
        if (iCat.AreCategoriesEqual(this))
            return 0;
        // The manufacturer id decides first: ids 5 and 7 give a negative result whatever the model
        // ids are. Integer.compare and Long.compare avoid the overflow that subtracting ids could
        // cause.
        if (this.GetManufacturerId() != iCat.GetManufacturerId())
            return Integer.compare(this.GetManufacturerId(), iCat.GetManufacturerId());
        if (this.GetModelID() != iCat.GetModelID())
            return Integer.compare(this.GetModelID(), iCat.GetModelID());
        // Reached only when manufacturer and model ids match. Because ordering uses only these
        // ids, a TreeSet or TreeMap of categories keeps one entry per id triple, whatever each
        // tracker holds.
        return Long.compare(this.GetSWVersionId(), iCat.GetSWVersionId());
    }
    
    /**
     * Returns the category's own tracker object, not a copy. Entries a caller adds through it
     * change this category's tracker.
     */
    public RdmPIDTracker GetPIDTracker() {
        return mPIDTracker;
    }
}
