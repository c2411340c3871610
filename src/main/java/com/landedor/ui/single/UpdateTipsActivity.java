/*
 * First-run tips shown after an install or upgrade. Six image-only pages are placed in an
 * AdapterViewFlipper, and each finger-up event advances one page. A tap on the last page opens
 * MainActivity and finishes this one.
 */
package com.landedor.ui.single;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterViewFlipper;

import com.landedor.model.Task;
import com.landedor.model.UpdateTip;
import com.landedor.ui.adapter.item.UpdateTipsAdapter;
import com.landedor.ui.base.BaseActivity;
import com.landedor.zipai.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * First-run tips after an install or upgrade. Each tap shows the next page; a tap on the last one
 * opens the main screen.
 */
public class UpdateTipsActivity extends BaseActivity {

	private AdapterViewFlipper tipsAvf;
	private List<UpdateTip> updateTips = new ArrayList<UpdateTip>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_tips);

		// Image-only pages: -1 hides the text image.
		int[] images = { R.drawable.update_tips_image1, R.drawable.update_tips_image2,
				R.drawable.update_tips_image3, R.drawable.update_tips_image4,
				R.drawable.update_tips_image5, R.drawable.update_tips_image6 };
		for (int i = 0; i < images.length; i++) {
			updateTips.add(new UpdateTip(-1, images[i]));
		}

		tipsAvf = (AdapterViewFlipper) findViewById(R.id.update_tips);
		tipsAvf.setAdapter(new UpdateTipsAdapter(this, updateTips));
		tipsAvf.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					nextTip();
				}
				// Returning true claims the whole gesture, so only this listener handles touches
				// on the flipper.
				return true;
			}
		});
	}

	private void nextTip() {
		// With six tips, taps on pages 0 to 4 show the next page, and a tap on page 5 opens the
		// main screen.
		if (tipsAvf.getDisplayedChild() < updateTips.size() - 1) {
			tipsAvf.showNext();
		} else {
			gotoMainAct();
		}
	}

	private void gotoMainAct() {
		startActivity(new Intent(this, MainActivity.class));
		animationForNew();
		// Finishing stops Back from returning to the tips.
		finish();
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * This page starts no tasks.
	 */
	@Override
	public void refresh(Task task) {
	}
}
