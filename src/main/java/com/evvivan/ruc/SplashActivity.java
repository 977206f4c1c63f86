package com.evvivan.ruc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.evvivan.framework.utils.Logger;

public class SplashActivity extends Activity
{
	private Handler handler;
	private Runnable finishRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash_fragment);
		TextView copyright_text = (TextView) findViewById(R.id.splash_copyright_textt);
		copyright_text.setText("©" + getResources().getString(R.string.splash_copyright));
		handler = new Handler();
		finishRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				Intent intent = new Intent(SplashActivity.this, ParentActivity.class);
				SplashActivity.this.startActivity(intent);
				SplashActivity.this.finish();
				Logger.debug("test", "splash activity destroyed");

			}
		};

		// The Handler was created on the main thread, so the task runs there after 1000 ms.
		handler.postDelayed(finishRunnable, 1000);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		handler.removeCallbacks(finishRunnable);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Logger.debug("test", "splash activity onResume");

	}
}
