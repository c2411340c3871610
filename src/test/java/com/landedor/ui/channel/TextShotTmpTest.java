package com.landedor.ui.channel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.landedor.AppHost;
import com.landedor.ui.TextSteps;
import com.landedor.ui.itemfinal.QQGroupFinalActivity;
import com.landedor.ui.itemfinal.RijiFinalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextShotTmpTest {
	static void shot(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		FileOutputStream out = new FileOutputStream("/tmp/text-shots/" + name + ".png");
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	@Test
	public void shots() throws Exception {
		Activity q = TextSteps.channel(QianmingActivity.class, "qianming", "个性签名");
		TextSteps.untilShown(q, "你若安好，便是晴天。");
		shot(q, "qianming");
		Activity g = TextSteps.channel(QQGroupActivity.class, "fenzu", "QQ分组");
		TextSteps.untilShown(g, "我的他");
		shot(g, "groups");
		Activity r = TextSteps.channel(RijiActivity.class, "riji", "日记");
		TextSteps.untilShown(r, "雨天");
		shot(r, "riji");
		android.widget.ListView lv = TextSteps.list(r);
		View row = TextSteps.row(lv, "雨天");
		int p = lv.getPositionForView(row);
		lv.performItemClick(row, p, p);
		Activity d = AppHost.open(TextSteps.nextIntent(RijiFinalActivity.class));
		TextSteps.untilShown(d, "好看！");
		shot(d, "rijifinal");
	}
}
