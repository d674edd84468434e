package com.BelviLor.QRcode.android.encode;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.BelviLor.R;
import com.BelviLor.ui.share_contact;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the user's own number as a QR code. The button picks a contact through share_contact in
 * its QR mode (extra "qrcode"="1", result 1002) and shows that contact's vCard as a QR code.
 */
public class qrcodesetting extends Activity {

	public static final int SELECT_CONTACT = 1002;
	static final int QRCODE_SIZE = 400;
	ImageView qrcode_image;
	TextView qrcode_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcodesetting);
		qrcode_image = (ImageView) findViewById(R.id.qrcode_image);
		qrcode_text = (TextView) findViewById(R.id.qrcode_text);

		SharedPreferences sp = getSharedPreferences(getString(R.string.pres_share_name), MODE_PRIVATE);
		String usernumber = sp.getString("username", "");
		qrcode_text.setText(usernumber);
		// No QR code is drawn until a username has been stored; the number text is set either way.
		if (usernumber.length() > 0)
			showQRcode(usernumber);

		Button qrcode_contact = (Button) findViewById(R.id.qrcode_contact);
		qrcode_contact.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(qrcodesetting.this, share_contact.class);
				intent.putExtra("qrcode", "1");
				startActivityForResult(intent, SELECT_CONTACT);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// share_contact answers with result code 1002, the same number as the request code. Any
		// other result, such as a cancel, leaves the current code and text on screen.
		if (requestCode == SELECT_CONTACT && resultCode == 1002 && data != null) {
			String vcardstring = data.getStringExtra("vcardstring");
			qrcode_text.setText(data.getStringExtra("username"));
			if (vcardstring != null && vcardstring.length() > 0)
				showQRcode(vcardstring);
		}
	}

	/** Draws text as a black-on-white QR code into the image view. */
	void showQRcode(String text) {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		// UTF-8 is set so that non-ASCII characters in a name or vCard survive encoding.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix matrix;
		try {
			// QRCODE_SIZE is only a request. The matrix can come back larger, so the loops below
			// use its own width and height.
			matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QRCODE_SIZE, QRCODE_SIZE, hints);
		} catch (WriterException e) {
			// When the text is too long for a QR code, the image is cleared so that the previous
			// code is not left showing.
			qrcode_image.setImageBitmap(null);
			return;
		}
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		// The pixels are row-major ARGB. Pixel (x=3, y=2) in a 400-wide matrix lands at index
		// 2*400+3 = 803.
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				pixels[y * width + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The stride equals width because the pixels array holds rows back to back with no
		// padding.
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		qrcode_image.setImageBitmap(bitmap);
	}
}
