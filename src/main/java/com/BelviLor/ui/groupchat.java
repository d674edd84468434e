package com.BelviLor.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.BelviLor.R;
import com.BelviLor.utils.Http_upload;
import com.BelviLor.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * A new group: its name, its members (picked in selcet_group_chat_friends, result 10) and an
 * optional picture. Done returns 20 with groupname (the name plus a hidden "^" suffix that keeps
 * it unique), usernumber ("a,b,"), username ("A;B;"), account (member count), thumbnailurl and
 * usericon (the picture, when one was chosen).
 */
public class groupchat extends Activity {
	/**
	 * Result tags for the picture upload log lines.
	 */
	protected static final String THIS_FILE = "groupchat";
	String username = "";
	String usernumber = "";
	int account = 0;
	Bitmap usericon = null;
	String thumbnailurl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupchat);
		findViewById(R.id.groupchat_members).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(groupchat.this, selcet_group_chat_friends.class);
				// The name is passed on as typed so far, untrimmed; the picker gets it before Done
				// has checked it.
				intent.putExtra("groupname", ((EditText) findViewById(R.id.groupchat_name)).getText().toString());
				intent.putExtra("operate", getString(R.string.xmpp_chat_group_str));
				startActivityForResult(intent, 10);
			}
		});
		findViewById(R.id.groupchat_icon).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(Intent.createChooser(intent, null), 11);
			}
		});
		findViewById(R.id.groupchat_done).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String name = ((EditText) findViewById(R.id.groupchat_name)).getText().toString().trim();
				// Done does nothing until there is a name and the picker has returned at least one
				// member.
				if (name.length() == 0 || account == 0)
					return;
				Bundle b = new Bundle();
				// The millisecond suffix keeps two groups with the same name apart, e.g. "Team"
				// becomes "Team^" followed by the current millis.
				b.putString("groupname", name + "^" + System.currentTimeMillis());
				b.putString("usernumber", usernumber);
				b.putString("username", username);
				b.putInt("account", account);
				b.putString("thumbnailurl", thumbnailurl);
				// Without a chosen picture the key is absent and readers of usericon get null.
				if (usericon != null)
					b.putParcelable("usericon", usericon);
				setResult(20, new Intent().putExtras(b));
				finish();
			}
		});
		findViewById(R.id.groupchat_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A finished pick replaces all three member fields; a cancelled pick keeps the earlier
		// ones.
		if (requestCode == 10 && resultCode == 10 && data != null) {
			username = data.getStringExtra("username");
			usernumber = data.getStringExtra("usernumber");
			account = data.getIntExtra("account", 0);
			((TextView) findViewById(R.id.groupchat_member_list)).setText(username);
		}
		if (requestCode == 11 && resultCode == RESULT_OK && data != null && data.getData() != null) {
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				// decodeStream gives null for data that is no image; the earlier picture and
				// thumbnailurl stay.
				if (bitmap == null)
					return;
				// Crops from the centre to 65 x 80 pixels.
				usericon = ThumbnailUtils.extractThumbnail(bitmap, 65, 80);
				((ImageView) findViewById(R.id.groupchat_icon)).setImageBitmap(usericon);
				// the picture goes to the file server, where the members fetch it from its url
				final File file = new File(getCacheDir(), "group" + System.currentTimeMillis() + ".jpg");
				// The millis in the name give each chosen picture its own cache file and URL.
				FileOutputStream out = new FileOutputStream(file);
				usericon.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
				// thumbnailurl is set before the upload ends, so Done can return it while the
				// upload is still running.
				thumbnailurl = getString(R.string.file_proxyaddress) + "/grouppicture/" + file.getName();
				// Network calls on the main thread throw on Android, so the upload runs on its own
				// thread.
				new Thread(new Runnable() {
					public void run() {
						try {
							Http_upload.UpLoadPicToServer(file.getPath(), groupchat.this, "/grouppicture/");
						} catch (Exception e) {
							Log.e(THIS_FILE, "upload", e);
						}
					}
				}).start();
			} catch (Exception e) {
				Log.e(THIS_FILE, "picture", e);
			}
		}
	}
}
