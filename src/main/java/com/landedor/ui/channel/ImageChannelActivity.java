/*
 * Base channel screen for image posts. It keeps the camera photo file across a saved instance
 * state and builds the gallery pick intent. writeShaitu hands the decoded bitmap to a composer
 * activity by way of SendObjManager, keyed by actID.
 */
package com.landedor.ui.channel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.landedor.manager.SendObjManager;
import com.landedor.model.Item;
import com.landedor.utils.StorageUtils;

import java.io.File;

/**
 * Channel of image posts: a photo from the camera (mCurrentPhotoFile) or the gallery
 * (getPhotoPickIntent) is decoded into bitmap and handed to a composer by writeShaitu.
 */
public abstract class ImageChannelActivity<T extends Item> extends ChannelActivity<T> {

	protected Bitmap bitmap;

	protected File mCurrentPhotoFile;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Android can recreate the activity while the camera app is open, so the target file path
		// is stored in the bundle to be found again in onRestoreInstanceState.
		StorageUtils.savePhotoFile(outState, mCurrentPhotoFile);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mCurrentPhotoFile = StorageUtils.restorePhotoFile(savedInstanceState, mCurrentPhotoFile);
	}

	/**
	 * The bitmap goes to the composer under actID; it answers request 5 with the new post.
	 */
	protected void writeShaitu(Class writeActivity) {
		// The bitmap goes through SendObjManager rather than the intent, and the composer finds it
		// under the actID extra sent below.
		SendObjManager.getInstance().add(actID, bitmap);
		Intent intent = new Intent(this, writeActivity);
		intent.putExtra("actID", actID);
		intent.putExtra("type", type);
		intent.putExtra("typeName", typeName);
		startActivityForResult(intent, 5);
		animationForNew();
	}

	protected Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		return intent;
	}
}
