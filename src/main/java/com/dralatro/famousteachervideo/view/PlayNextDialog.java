/*
 * Full-screen dialog with a previous button and a play button; each runs an optional callback and
 * then dismisses the dialog. Builder collects the class text and listeners into its own
 * PlayNextController and copies them into the dialog's controller in createDialog. onCreate later
 * reads that controller to fill the views. Only the one-argument constructor creates the
 * controller that updateView reads.
 */
package com.dralatro.famousteachervideo.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatro.famousteachervideo.R;

public class PlayNextDialog extends AlertDialog implements View.OnClickListener{
	
	private PlayNextController controller;
	private TextView	classname;
	private ImageView 	prev;
	private ImageView	playNext;
	
	public PlayNextDialog(Context context) {
		super(context);
		// This controller is what Builder.createDialog fills through apply.
		controller  = new PlayNextController();
	}
	protected PlayNextDialog(Context context, int theme) {
		super(context, theme);
	}

	protected PlayNextDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable,cancelListener);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_playnext);
		// The size is set after setContentView so the dialog window fills the screen in both
		// directions.
		WindowManager.LayoutParams params  = getWindow().getAttributes();
		params.width  = WindowManager.LayoutParams.MATCH_PARENT;
		params.height  = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);
		classname = (TextView) findViewById(R.id.class_name_x);
		prev = (ImageView) findViewById(R.id.prev_x);
		// These listeners are replaced in updateView, so the empty onClick below never runs for
		// these buttons.
		prev.setOnClickListener(this);
		playNext = (ImageView) findViewById(R.id.play_x);
		playNext.setOnClickListener(this);
		updateView();
	}
	
	private void updateView(){
		// The class text is set only when non-null; otherwise the text from the layout stays.
		if(controller.getClassStr()!=null)classname.setText(controller.getClassStr());
		prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed whether or not a listener was registered.
				if(controller.getPrevListener()!=null)controller.getPrevListener().onClick();
				dismiss();
			}
		});
		playNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(controller.getPlayListener() !=null)controller.getPlayListener().onClick();
				dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		
	}
	
	
	public static class PlayNextController {
		protected String  classStr;
		protected String  prevStr;
		protected String title;
		protected PlayNextButtonListener playListener;
		protected PlayNextButtonListener prevListener;
		private Context  context;
		
		
		public String getClassStr() {
			return classStr;
		}


		public void setClassStr(String classStr) {
			this.classStr = classStr;
		}


		public String getPrevStr() {
			return prevStr;
		}


		public void setPrevStr(String prevStr) {
			this.prevStr = prevStr;
		}


		public PlayNextButtonListener getPlayListener() {
			return playListener;
		}


		public void setPlayListener(PlayNextButtonListener playListener) {
			this.playListener = playListener;
		}


		public PlayNextButtonListener getPrevListener() {
			return prevListener;
		}


		public void setPrevListener(PlayNextButtonListener prevListener) {
			this.prevListener = prevListener;
		}


		public Context getContext() {
			return context;
		}


		public void setContext(Context context) {
			this.context = context;
		}


		/**
		 * Only non-null fields are copied, so values already held by the target stay where this
		 * controller has none.
		 */
		public void apply(PlayNextController controller){
			if(classStr!=null)controller.setClassStr(classStr);
			if(prevStr!=null)controller.setPrevStr(prevStr);
			if(playListener!=null)controller.setPlayListener(playListener);
			if(prevListener!=null)controller.setPrevListener(prevListener);
			if(context !=null)controller.setContext(context);
		}
	}
	
	public static class Builder{
		private PlayNextController controller;
		private Context context;
		public Builder(Context context){
			controller = new PlayNextController();
			this.context = context;
		}
		public PlayNextDialog createDialog() {  
            final PlayNextDialog dialog = new PlayNextDialog(context);  
            // Values are copied before the dialog is shown. Its views are made in onCreate on
            // first show, so updateView sees them.
            controller.apply(dialog.controller);
            return dialog;  
		}
		/**
		 * str is stored as prevStr, which the dialog does not display.
		 */
		public Builder  setOnClickPrev(String str , PlayNextButtonListener listener){
			controller.setPrevListener(listener);
			controller.setPrevStr(str);
			return this;
		}
		
		/**
		 * str becomes classStr, which updateView shows in class_name_x.
		 */
		public Builder  setOnClickPlay(String str , PlayNextButtonListener listener){
			controller.setPlayListener(listener);
			controller.setClassStr(str);
			return this;
		}
	}
	
	public  interface PlayNextButtonListener{
		public void onClick();
	}

}
