/*
 * Base for the home screen's fragments, giving them typed view lookups, resource loading, toasts,
 * debug logging and activity launches that play slide animations. Layouts, drawables and colors
 * come from MainService.layoutContext first and fall back to the host activity's application
 * context if that throws. Methods going through getBaseActivity assume the fragment is attached to
 * a KJHomeBaseActivity. Subclasses must supply onClick, since the class declares
 * View.OnClickListener without implementing it.
 */
package com.landedor.kj.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landedor.kj.ui.base.KJHomeBaseActivity;
import com.landedor.logic.MainService;
import com.landedor.ui.single.FAQActivity;
import com.landedor.ui.single.MainActivity;
import com.landedor.ui.single.NewVersionActivity;
import com.landedor.utils.DebugUtils;
import com.landedor.zipai.ui.R;
import com.umeng.fb.UMFeedbackService;

public abstract class KJBaseFragment extends Fragment implements View.OnClickListener{

	/**
	 * Shared message codes; subclasses may redeclare them, as FavoriteFragment does with
	 * UPDATE_UI.
	 */
	public final static int UPDATE_FAILE_UI = 0x000001;
	public final static int UPDATE_UI = 0x000000;
	public final static int TOAST_ERR = 0x000002; // err: toast err
	public final static int TOAST_TIME_OUT = 0x000003; // err: toast time out
	
	public KJBaseFragment(){}
	
	/**
	 * Only set by the one-argument constructor. The platform re-creates fragments through the
	 * no-arg constructor, which leaves it null.
	 */
	protected Context context;
	public KJBaseFragment(Context context){
		this.context = context;
	}
	
	protected KJHomeBaseActivity getBaseActivity(){
		return (KJHomeBaseActivity)getActivity();
	}
	
	/**
	 * Replaces whatever fragment is in kj_home_container, commits, then calls showAbove on the
	 * host; the commit is scheduled rather than run at once.
	 */
	protected void changeFragment(Fragment fragment){
		// open set fragment
		FragmentTransaction tr = getActivity().getSupportFragmentManager().
	    beginTransaction();
        tr.replace(R.id.kj_home_container, fragment);
        tr.commit();
        getBaseActivity().showAbove();
	}
	
	protected View inflate(int layoutResID){
		View view = null;
		try{
			// Inflated with a null root, so layout parameters of the layout's root element are not
			// applied against any parent.
			view = LayoutInflater.from(MainService.layoutContext).inflate(layoutResID, null);
		}catch(Exception e){
			exception(e);
			// If the fallback also throws, the exception reaches the caller.
			view = LayoutInflater.from(getBaseActivity().getApplicationContext()).
					inflate(layoutResID, null);
		}
		return view;
	}
	
	protected Drawable getDrawable(int drawableID){
		Drawable drawable = null;
		try{
			drawable = MainService.layoutContext.getResources().getDrawable(drawableID);
		}catch(Exception e){
			exception(e);
			drawable = getBaseActivity().getApplicationContext().getResources().getDrawable(drawableID);
		}
		return drawable;
	}
	
	protected int getColor(int id){
		int color = 0;
		try{
			// The initial 0 is never returned; either lookup yields the color or an exception
			// escapes.
			color = MainService.layoutContext.getResources().getColor(id);
		}catch(Exception e){
			exception(e);
			color = getBaseActivity().getApplicationContext().getResources().getColor(id);
		}
		return color;
	}
	
	public void startActivityForNew(Intent intent){
		this.startActivity(intent);
		getBaseActivity().animationForNew();
	}
	
	protected void toast(String info) {
        if (getActivity() != null) {
			// Skipped when the fragment is detached, so callbacks that arrive after leaving the
			// screen do not fail here.
			Toast.makeText(getActivity(), info, 1000).show();
		}
    }

	protected void debug(String info){
		DebugUtils.debug(info);
	}
	
	protected void exception(Exception e){
		DebugUtils.exception(e);
	}
	
	protected void isNull(String title, Object obj){
		DebugUtils.isNull(title, obj);
	}
	
	protected void startNewVersionAct(){
		Intent intent = new Intent(getBaseActivity(), NewVersionActivity.class);
    	this.startActivity(intent);
    	getBaseActivity().animationForNew();
	}
	
	protected void startFAQAct(){
		Intent intent = new Intent(getBaseActivity(), FAQActivity.class);
    	this.startActivity(intent);
    	getBaseActivity().animationForNew();
	}
	
	protected void startAdviceAct(){
		// Opens the feedback screen from the Umeng SDK and applies the same slide-in transition.
		UMFeedbackService.openUmengFeedbackSDK(getBaseActivity());
		getBaseActivity().animationForNew();
	}
	
	/**
	 * change animation for new activity
	 */
	public void animationForNew(){
		// overridePendingTransition affects only the transition that was just started, so this
		// must follow the startActivity call.
		getBaseActivity().overridePendingTransition(R.anim.translatex100to0, R.anim.translatex0tof100);
	}
	
	/**
	 * change animation for back
	 */
	public void animationForOld(){
		getBaseActivity().overridePendingTransition(R.anim.translatexf100to0, R.anim.translatex0to100);
	}
	
	protected AlertDialog getAlertDialog(){
    	AlertDialog myDialog = new AlertDialog.Builder(getBaseActivity()).create();
    	myDialog.show();
    	ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
 		// show() runs before the window content is replaced, so callers get an already visible
 		// dialog showing the progress layout and must dismiss it themselves.
 		myDialog.getWindow().setContentView(inflate(R.layout.progress), lp);
 		return myDialog;
    }
	
	/**
	 * These helpers only cast findViewById; an id of another view type throws ClassCastException,
	 * and a missing id gives null.
	 */
	protected LinearLayout findLinearLayoutById(int linearLayoutID, View view){
		return (LinearLayout)view.findViewById(linearLayoutID);
	}
	
	protected Button findButtonById(int buttonID, View view){
		return (Button)view.findViewById(buttonID);
	}
	
	protected ImageView findImageViewById(int imageViewID, View view){
		return (ImageView)view.findViewById(imageViewID);
	}
	
	protected RelativeLayout findRelativeLayoutById(int id, View view){
		return (RelativeLayout)view.findViewById(id);
	}
	
	protected TextView findTextViewById(int id, View view){
		return (TextView)view.findViewById(id);
	}
	
	protected CheckBox findCheckBoxById(int id, View view){
		return (CheckBox)view.findViewById(id);
	}
	
	protected FrameLayout findFrameLayoutById(int id, View view){
		return (FrameLayout)view.findViewById(id);
	}
	
	protected ImageButton findImageButtonById(int id, View view){
		return (ImageButton)view.findViewById(id);
	}
	
	protected EditText findEditTextById(int id, View view){
		return (EditText)view.findViewById(id);
	}
	
	protected void setShow(View view, boolean isShow){
		// GONE rather than INVISIBLE, so a hidden view also frees its layout space.
		view.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}
	
	protected void backToHome(){
		Intent intent = new Intent(getBaseActivity(),MainActivity.class);
		// CLEAR_TOP finishes activities above an existing MainActivity in the task, and
		// animationForOld plays the backward slide.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(intent);
		animationForOld();
	}
	
	/**
	 * All result overloads end in the four-argument version; the animation defaults to true and
	 * the extras to none.
	 */
	protected void startActivityForResult(Class activityClass, int requestCode, boolean isAniamtion){
		startActivityForResult(activityClass, requestCode, null, isAniamtion);
	}
	
	protected void startActivityForResult(Class activityClass, int requestCode){
		startActivityForResult(activityClass, requestCode, true);
	}
	
	protected void startActivityForResult(Class activityClass, int requestCode, Bundle extras){
		startActivityForResult(activityClass, requestCode, extras, true);
	}
	
	protected void startActivityForResult(Class activityClass, int requestCode, Bundle extras, boolean isAniamtion){
		Intent intent = new Intent(getBaseActivity(), activityClass);
		// Null extras are simply not attached.
		if(null != extras)
			intent.putExtras(extras);
		this.startActivityForResult(intent, requestCode);
		if(isAniamtion)
			this.animationForNew();
	}
	
	/**
	 * Same chain for plain launches, ending in the three-argument version.
	 */
	protected void startActivity(Class activityClass, boolean isAniamtion){
		startActivity(activityClass,null, isAniamtion);
	}
	
	protected void startActivity(Class activityClass){
		startActivity(activityClass, true);
	}
	
	protected void startActivity(Class activityClass, Bundle extras){
		startActivity(activityClass, extras, true);
	}
	
	protected void startActivity(Class activityClass, Bundle extras, boolean isAniamtion){
		Intent intent = new Intent(getBaseActivity(), activityClass);
		if(null != extras)
			intent.putExtras(extras);
		this.startActivity(intent);
		if(isAniamtion)
			this.animationForNew();
	}
}
