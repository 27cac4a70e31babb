// Stand-in for the AVOSCloud feedback SDK: FeedbackAgent opens the plain feedback screen (ThreadActivity).
package com.avos.avoscloud.feedback;

import android.content.Context;
import android.content.Intent;

public class FeedbackAgent {
	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void startDefaultThreadActivity() {
		context.startActivity(new Intent(context, ThreadActivity.class));
	}
}
