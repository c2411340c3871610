// Stand-in for the GPUImage library: holds the picture of a GPUImageView, which shows it unfiltered.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.net.Uri;

public class GPUImage {
	public enum ScaleType {
		CENTER_INSIDE
	}

	public interface OnPictureSavedListener {
		public void onPictureSaved(Uri uri);
	}

	private GPUImageView view;
	private Bitmap image;

	GPUImage(GPUImageView view) {
		this.view = view;
	}

	void setImage(Bitmap image) {
		this.image = image;
	}

	/** The picture as set, before any filter. */
	public Bitmap getImage() {
		return image;
	}

	public void refreshView() {
		view.setImageBitmap(image);
	}
}
