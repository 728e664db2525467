/*
 * Runs PixelArt.createPixelArt on a background thread, shows a horizontal progress dialog and
 * passes the resulting status to a listener. convert stores the parameters and starts the task.
 * The Progress wrapper lets the worker reach publishProgress, and the published values then update
 * the dialog on the UI thread.
 */
package com.lormebex.pixelartgeneratorformcpf;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public class PixelArtAsync extends AsyncTask<Integer, Integer, Integer> {
	private String imagePath;
	private double scale;
	private int orientation;
	private int thickness;
	private int[] blockPacks;
	private String creationPath;
	private Context context;
	private PixelArtAsyncTaskListener listener;
	private ProgressDialog dialog;
	private Progress progress;

	public PixelArtAsync(Context context, ProgressDialog dialog, PixelArtAsyncTaskListener listener) {
		this.listener = listener;
		this.context = context;
		this.dialog = dialog;
		progress = new Progress(this);
	}
	
	/**
	 * Returns false without starting when either path is null; an AsyncTask runs only once, so
	 * each conversion needs a new instance.
	 */
	public boolean convert(String imagePath, double scale, int orientation, int thickness, int[] blockPacks, String creationPath) {
		boolean started = false;
		if (imagePath != null && creationPath != null) {
			this.imagePath = imagePath;
			this.scale = scale;
			this.orientation = orientation;
			this.thickness = thickness;
			this.blockPacks = blockPacks;
			this.creationPath = creationPath;
			execute(0);
			started = true;
		}
		return started;
	}
	
	@Override
	protected void onPreExecute() {
		if (dialog != null) {
			// The maximum of 1000 matches the per-mille values that PixelArt publishes. The style
			// only takes effect when set before the dialog is shown.
			dialog.setMax(1000);
			dialog.setIndeterminate(false);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.show();
		}
		super.onPreExecute();
	}
	
	@Override
	protected Integer doInBackground(Integer... params) {
		return PixelArt.createPixelArt(imagePath, scale, orientation, thickness, blockPacks, creationPath, progress);
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		// Updates are dropped when there is no dialog or the dialog is indeterminate.
		if (dialog != null && !dialog.isIndeterminate()) {
            dialog.setProgress(progress[0]);
        }
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (dialog != null)
			dialog.dismiss();
		if (listener != null) {
			// The status is one of PixelArt's STATUS_ constants.
			listener.onTaskComplete(this, result);
		}
		super.onPostExecute(result);
	}
	
	/**
	 * publishProgress is protected in AsyncTask, so this inner class passes the values from
	 * PixelArt through to it.
	 */
	public class Progress {
		private PixelArtAsync async;
		
		public Progress(PixelArtAsync async) {
			this.async = async;
		}
		
		public void publish(int val) {
			async.publishProgress(val);
		}
	}

}
