/*
 * Lists Shaitu posts with ShaituAdapter and opens ShaituFinalActivity for a tapped row. Besides
 * the write button, it handles results for request codes 0 and 1: the image from mCurrentPhotoFile
 * or from a picked content URI is decoded at reduced size into bitmap, and writeShaitu then hands
 * on to WriteShaituActivity. getPhotoPickIntent supplies the image picker intent for the base
 * class.
 */
package com.landedor.ui.channel;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.landedor.config.Configs;
import com.landedor.logic.MainService;
import com.landedor.model.Shaitu;
import com.landedor.model.Task;
import com.landedor.ui.adapter.item.ShaituAdapter;
import com.landedor.ui.itemfinal.ShaituFinalActivity;
import com.landedor.ui.single.LoginActivity;
import com.landedor.ui.write.WriteShaituActivity;
import com.landedor.ui.write.WriteShaituActivityNew;
import com.landedor.zipai.ui.R;

import java.io.FileNotFoundException;

public class ShaituActivity extends ImageChannelActivity<Shaitu> {

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, ShaituFinalActivity.class,
				Shaitu.class);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.list_user_ll_content:
			startFinalAct(ShaituFinalActivity.class, v);
			break;
		case R.id.title_ib_write:
			if (MainService.user != null) {
				Intent intent = new Intent(this, WriteShaituActivityNew.class);
				intent.putExtra("actID", actID);
				intent.putExtra("type", type);
				intent.putExtra("typeName", typeName);
				startActivityForResult(intent, 5);
				animationForNew();
			} else {
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivityForResult(intent, 7);
				animationForNew();
			}
			break;
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void refresh(Task task) {
		super.refresh(task);
		switch (task.getTaskType()) {
		case 0:
			getList(task, Configs.SHAITU_LIST_STORE, ShaituAdapter.class);
			break;
		case 1:
			getListMore(task);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				// photo taken with the camera
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first decode only reads the size into options, so the photo's height is
				// known before any pixels are loaded.
				options.inJustDecodeBounds = true;
				bitmap = BitmapFactory.decodeFile(
						mCurrentPhotoFile.getAbsolutePath(), options);
				options.inJustDecodeBounds = false;
				// Aims for a height near 600 pixels: a 2400-pixel photo gives 4, an 800-pixel one
				// gives 1 after truncation, and anything under 600 gives 0, which the next check
				// raises to 1.
				int scale = (int) (options.outHeight / 600f);
				if (scale <= 0) {
					scale = 1;
				}
				options.inSampleSize = scale;
				bitmap = BitmapFactory.decodeFile(
						mCurrentPhotoFile.getAbsolutePath(), options);
				 writeShaitu();
				break;
			case 1:
				// image picked from storage
				if (intent != null) {
					Uri originalUri = intent.getData();
					ContentResolver resolver = getContentResolver();
					try {
						BitmapFactory.Options opttions = new BitmapFactory.Options();
						opttions.inJustDecodeBounds = true;
						// Each decode opens its own stream from the resolver, because the bounds
						// pass consumes the first one.
						bitmap = BitmapFactory.decodeStream(
								resolver.openInputStream(originalUri), null,
								opttions);
						opttions.inJustDecodeBounds = false;
						int rate = (int) (opttions.outHeight / 600f);
						if (rate <= 0) {
							rate = 1;
						}
						opttions.inSampleSize = rate;
						bitmap = BitmapFactory.decodeStream(
								resolver.openInputStream(originalUri), null,
								opttions);
						 writeShaitu();
					} catch (FileNotFoundException e) {
						exception(e);
					}

				}
				break;
			}

		}
	}
	
	protected void writeShaitu() {
		// Chooses WriteShaituActivity as the editor for images from the camera or picker, while
		// the write button opens WriteShaituActivityNew.
		super.writeShaitu(WriteShaituActivity.class);
	}
	
	@Override
	protected Intent getPhotoPickIntent() {
		// ACTION_GET_CONTENT with CATEGORY_OPENABLE and an image MIME type limits the choice to
		// images that can be opened as a stream, which the code 1 branch relies on through
		// openInputStream.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);  
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		return intent;
	}
}
