// Stand-in for the OneSignal push SDK, which can't be had here: the called members only; no push.
package com.onesignal;

import android.content.Context;

public class OneSignal {

	public static Builder startInit(Context context) {
		return new Builder();
	}

	public static class Builder {
		public void init() {
		}
	}
}
