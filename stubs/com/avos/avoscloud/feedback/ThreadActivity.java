// Stand-in for the AVOSCloud feedback SDK: a plain feedback screen built in code; a sent message is kept by
// the backend stand-in (StubBackend.get().feedback()).
package com.avos.avoscloud.feedback;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.avos.avoscloud.StubBackend;

public class ThreadActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText edit = new EditText(this);
		edit.setHint("请输入您的意见");
		Button send = new Button(this);
		send.setText("发送");
		// Sent text is only kept locally, while the real feedback thread sends it to the server
		// and shows replies.
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = edit.getText().toString().trim();
				if (text.length() > 0) {
					StubBackend.get().feedback().add(text);
					edit.setText("");
					Toast.makeText(ThreadActivity.this, "已发送", Toast.LENGTH_SHORT).show();
				}
			}
		});
		layout.addView(edit);
		layout.addView(send);
		setContentView(layout);
	}
}
