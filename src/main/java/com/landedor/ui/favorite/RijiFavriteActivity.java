/*
 * Concrete list screen for Riji items: it passes RijiFinalActivity and the Riji model to the base
 * setup, builds a RijiAdapter for the first page, and opens RijiFinalActivity when a row's content
 * area is clicked.
 */
package com.landedor.ui.favorite;

import android.os.Bundle;
import android.view.View;

import com.landedor.model.Riji;
import com.landedor.model.Task;
import com.landedor.ui.adapter.item.RijiAdapter;
import com.landedor.ui.itemfinal.RijiFinalActivity;
import com.landedor.zipai.ui.R;

public class RijiFavriteActivity extends FavriteActivity<Riji>{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, RijiFinalActivity.class, Riji.class);
    }

    @Override
    protected void getList(Task task) {
        getList(task, RijiAdapter.class);
    }
    
    @Override
    public void onClick(View v) {
        // Base handling runs first, so the content area is the only extra case handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.list_user_ll_content:
                startFinalAct(RijiFinalActivity.class, v);
                break;
            default:
                break;
        }
    }

}
