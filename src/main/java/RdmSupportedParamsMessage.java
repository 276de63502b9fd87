public class RdmSupportedParamsMessage extends ArtnetRdmMessage {

	private static final long serialVersionUID = 8722711828907420349L;

	// maximum size of the parameter data
	private static final int kMaxMessageSize = 230;
	
	// packet size for the maximum parameter data
	private static final int kMaxSupportedParamsPacketSize = 253;
	
	//***********************************************
	// default constructor
	public RdmSupportedParamsMessage() {
		// 253 = 230 bytes of parameter data plus the 23 header bytes.
		super( kMaxSupportedParamsPacketSize );
	}	
	
	// 23 bytes precede the parameter data
	public RdmSupportedParamsMessage( int iParamSize) {
		super( iParamSize + kRdmPacketHdrSize );
	}
	
	//***********************************************
	// get supported Param at number of idx, each param is 2 bytes from offset 47
	public int GetSupportedParameter( byte iParamNumber ) {
		
		int pid = 0;
		
		// max elems
		if( iParamNumber*2 < this.GetParamLength() ) {
			
			// Parameter n sits at buffer offsets 47 + 2n (high byte) and 48 + 2n (low byte). For
			// example, a parameter length of 6 allows n = 0 to 2; anything beyond returns 0.
			pid = ((mMsgBuffer[kRdmDataIdx + 
				iParamNumber*2] & 0xFF) << 8);
					
			pid |= (mMsgBuffer[kRdmDataIdx + 
					iParamNumber*2 + 1] & 0xFF);
			
			return pid;
		}	
			
		return 0;
		
	}
	
	
}
