package a_vcard.android.syncml.pim.vcard;

// Stand-in for the a_vcard library's VCardException (android.syncml.pim.vcard port): a vCard cannot be written.
public class VCardException extends Exception {
	public VCardException(String message) {
		super(message);
	}
}
