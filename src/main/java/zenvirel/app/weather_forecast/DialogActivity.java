package zenvirel.app.weather_forecast;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;

/**
 * The loading dialog that refresh() starts. It closes itself once MainActivity.loaded is set;
 * back cancels the load by setting MainActivity.paused.
 */
public class DialogActivity extends Activity {

	private final Handler handler = new Handler();

	private final Runnable closeWhenLoaded = new Runnable() {
		@Override
		public final void run() {
			if (MainActivity.loaded)
				finish();
			else
				handler.postDelayed(this, 500);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new ProgressBar(this));
		handler.postDelayed(closeWhenLoaded, 500);
	}

	@Override
	public void onBackPressed() {
		MainActivity.paused = true;
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(closeWhenLoaded);
		super.onDestroy();
	}
}
