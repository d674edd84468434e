package a_vcard.android.syncml.pim.vcard;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the a_vcard library's ContactStruct (android.syncml.pim.vcard port): a contact to be written as a vCard.
public class ContactStruct {
	public String name;
	final List<PhoneData> phoneList = new ArrayList<PhoneData>();

	static class PhoneData {
		int type;
		String data;
		String label;
		boolean isPrimary;
	}

	/** type is an Android phone type (0 custom with label, 1 home, 2 mobile, 3 work, 4 work fax, 5 home fax, 6 pager, 7 other). */
	public void addPhone(int type, String data, String label, boolean isPrimary) {
		PhoneData phone = new PhoneData();
		phone.type = type;
		phone.data = data;
		phone.label = label;
		phone.isPrimary = isPrimary;
		phoneList.add(phone);
	}
}
