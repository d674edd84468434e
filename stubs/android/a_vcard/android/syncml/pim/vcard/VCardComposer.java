package a_vcard.android.syncml.pim.vcard;

// Stand-in for the a_vcard library's VCardComposer (android.syncml.pim.vcard port): writes a ContactStruct as vCard text.
public class VCardComposer {
	private static final String[] PHONE_TYPES = { null, "HOME", "CELL", "WORK", "WORK;FAX", "HOME;FAX", "PAGER", "VOICE" };

	/** version 1 writes vCard 2.1, version 2 vCard 3.0; lines end with CRLF. */
	public String createVCard(ContactStruct struct, int version) throws VCardException {
		if (version != 1 && version != 2) {
			throw new VCardException("version not match 2.1 or 3.0");
		}
		boolean v30 = version == 2;
		StringBuilder sb = new StringBuilder("BEGIN:VCARD\r\nVERSION:").append(v30 ? "3.0" : "2.1").append("\r\n");
		String name = struct.name == null ? "" : escape(struct.name);
		sb.append("N:").append(name).append(";;;;\r\nFN:").append(name).append("\r\n");
		for (ContactStruct.PhoneData phone : struct.phoneList) {
			String type = phone.type > 0 && phone.type < PHONE_TYPES.length ? PHONE_TYPES[phone.type]
					: "X-" + (phone.label == null ? "OTHER" : phone.label.replaceAll("[^A-Za-z0-9-]", ""));
			if (phone.isPrimary) {
				type += ";PREF";
			}
			sb.append("TEL;").append(v30 ? "TYPE=" + type.replace(';', ',') : type).append(':').append(phone.data).append("\r\n");
		}
		return sb.append("END:VCARD\r\n").toString();
	}

	private static String escape(String s) {
		return s.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\n", "\\n");
	}
}
