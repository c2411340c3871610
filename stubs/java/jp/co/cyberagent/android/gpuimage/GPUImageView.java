// Stand-in for the GPUImage library: a view that shows its picture unfiltered and saves it as a JPEG.
package jp.co.cyberagent.android.gpuimage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class GPUImageView extends ImageView {
	private GPUImage gpuImage = new GPUImage(this);
	private GPUImageFilter filter;

	public GPUImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScaleType(GPUImage.ScaleType scaleType) {
		setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	}

	public GPUImage getGPUImage() {
		return gpuImage;
	}

	public void setFilter(GPUImageFilter filter) {
		this.filter = filter;
		requestRender();
	}

	public void requestRender() {
		invalidate();
	}

	public void setImage(Bitmap bitmap) {
		gpuImage.setImage(bitmap);
		gpuImage.refreshView();
	}

	/**
	 * Decodes the picture at full size on the calling thread, while GPUImage loads it in the
	 * background and scales it to fit.
	 */
	public void setImage(Uri uri) {
		Bitmap bitmap = null;
		try {
			// the content resolver opens file:// too
			InputStream in = getContext().getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
			Log.e("GPUImageView", "cannot read " + uri, e);
		}
		setImage(bitmap);
	}

	/** Saves the picture as folder/fileName (JPEG) and reports its file Uri, or null if it could not be saved. */
	public void saveToPictures(String folder, String fileName, GPUImage.OnPictureSavedListener listener) {
		// Unlike GPUImage, folder is not placed under the public Pictures directory, and saving
		// runs on the calling thread.
		File file = new File(folder, fileName);
		Uri uri = null;
		try {
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			gpuImage.getImage().compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			uri = Uri.fromFile(file);
		} catch (Exception e) {
			Log.e("GPUImageView", "cannot save " + file, e);
		}
		listener.onPictureSaved(uri);
	}
}
