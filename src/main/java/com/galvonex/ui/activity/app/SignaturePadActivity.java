/*
 * Lets the user draw a signature with one of three pen colours and two stroke widths, then hands
 * the drawing back to the calling screen as the path of a PNG file. onCreate reads an optional
 * Parameter from the "parameter" extra and builds the views through initView. It then applies the
 * requested pen and colour over initView's defaults. One click listener routes every button, and
 * colorIndex is shared between selectPenColor and the pen buttons so the preview image keeps the
 * chosen colour's level when its drawable is swapped. OK returns RESULT_OK with the path in
 * "bitmap_file", and back returns RESULT_CANCELED.
 */
package com.galvonex.ui.activity.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;

public class SignaturePadActivity extends SwipeBackActivity{
	
	private ImageView backView;
	private FrameLayout hintLayout;
	private TextView okView;
	private ImageView colorView1;
	private ImageView colorView2;
	private ImageView colorView3;
	private ImageView pen1View;
	private ImageView pen2View;
	private ImageView clearView;
	private SignaturePad signaturePad;
	private ImageView penStyleView;
	
	/**
	 * Null when the activity is started without a "parameter" extra; initView's defaults then stay
	 * in force (thin pen, colour 1) and the saved bitmap is opaque.
	 */
	private Parameter parameter;
	
	/**
	 * Shared by every clickable view registered in initView; it dispatches on the view id, and ids
	 * without a case are ignored.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_clear:
				signaturePad.clear();
				break;
			case R.id.iv_back:
				setResult(Activity.RESULT_CANCELED);
				finish();
				break;
			case R.id.fl_hint:
				hintLayout.setVisibility(View.GONE);
				break;
			case R.id.tv_ok:
				// write the signature to a temp PNG off the main thread, then return its path
				Observable.create(new ObservableOnSubscribe<String>() {
					@Override
					public void subscribe(ObservableEmitter<String> emitter) throws Exception {
						Bitmap bitmap;
						// A null parameter counts as an opaque background, so getSignatureBitmap
						// is used.
						if (parameter != null && parameter.bgTransparent) {
							bitmap = signaturePad.getTransparentSignatureBitmap();
						}else {
							bitmap = signaturePad.getSignatureBitmap();
						}
						// The file is created before the bitmap is checked, so a null bitmap
						// leaves an empty file whose path is still emitted and returned as the
						// result.
						File file = File.createTempFile("signaturePad", "tmp");
						file.deleteOnExit();	
						FileOutputStream out = new FileOutputStream(file);
						try {
							if (bitmap != null) {
								bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
								out.flush();
							}
						} finally {
							// Closing in finally releases the stream even when compress throws;
							// the exception then reaches the error consumer and no path is
							// emitted.
							out.close();
						}
						emitter.onNext(file.getAbsolutePath());
						emitter.onComplete();
					}
				}).subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new Consumer() {
							@Override
							public void accept(Object o) throws Exception {
								String file = (String) o;
								Intent data = new Intent();
								data.putExtra("bitmap_file", file);
								setResult(Activity.RESULT_OK, data);
								finish();
							}
						}, new Consumer<Throwable>() {
							@Override
							public void accept(Throwable throwable) throws Exception {
								// Saving failed; keep the screen open so OK can be tapped again.
							}
						});
				break;
			case R.id.iv_color1:
				selectPenColor(1);
				break;
			case R.id.iv_color2:
				selectPenColor(2);
				break;
			case R.id.iv_color3:
				selectPenColor(3);
				break;
			case R.id.iv_pen1:
				// The thin pen draws strokes between 3 and 7 wide, and the thick pen between 6 and
				// 14. After the drawable is swapped the current colorIndex is applied again as its
				// level; for example, with colour 3 chosen, tapping pen 2 shows style 2 at level
				// 3.
				signaturePad.setMinWidth(3);
				signaturePad.setMaxWidth(7);
				pen1View.setActivated(true);
				pen2View.setActivated(false);
				penStyleView.setImageResource(R.drawable.signature_pad_pen_style1);
				penStyleView.setImageLevel(colorIndex);
				break;
			case R.id.iv_pen2:
				signaturePad.setMinWidth(6);
				signaturePad.setMaxWidth(14);
				pen1View.setActivated(false);
				pen2View.setActivated(true);
				penStyleView.setImageResource(R.drawable.signature_pad_pen_style2);
				penStyleView.setImageLevel(colorIndex);
				break;
			default:
				break;
			}
			
		}
	};
	/**
	 * Set only by selectPenColor, which stores the raw index. Any value other than 2 or 3 (for
	 * example 0 from a default Parameter) activates colour 1 but still leaves that raw value here
	 * as the image level.
	 */
	private int colorIndex = 1;
	
	/**
	 * Must run after setContentView because it looks up views by id. selectPenColor(1) comes after
	 * the lookups because it uses penStyleView and signaturePad.
	 */
	private void initView() {
		backView = (ImageView)findViewById(R.id.iv_back);
		hintLayout = (FrameLayout)findViewById(R.id.fl_hint);
		okView = (TextView)findViewById(R.id.tv_ok);
		colorView1 = (ImageView)findViewById(R.id.iv_color1);
		colorView2 = (ImageView)findViewById(R.id.iv_color2);
		colorView3 = (ImageView)findViewById(R.id.iv_color3);
		pen1View = (ImageView)findViewById(R.id.iv_pen1);
		pen2View = (ImageView)findViewById(R.id.iv_pen2);
		clearView = (ImageView)findViewById(R.id.iv_clear);
		signaturePad = (SignaturePad)findViewById(R.id.signature_pad);
		penStyleView = (ImageView)findViewById(R.id.iv_pen_style);
		
		backView.setOnClickListener(clickListener);
		hintLayout.setOnClickListener(clickListener);
		okView.setOnClickListener(clickListener);
		colorView1.setOnClickListener(clickListener);
		colorView2.setOnClickListener(clickListener);
		colorView3.setOnClickListener(clickListener);
		pen1View.setOnClickListener(clickListener);
		pen2View.setOnClickListener(clickListener);
		clearView.setOnClickListener(clickListener);
		
		pen1View.setActivated(true);
		pen2View.setActivated(false);
		clearView.setActivated(false);
		selectPenColor(1);
		
		// OK stays disabled until something is drawn. onSigned enables it and activates clear, and
		// onClear reverses both.
		okView.setEnabled(false);
		signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
			
			@Override
			public void onClear() {
				okView.setEnabled(false);
				clearView.setActivated(false);
			}
			
			@Override
			public void onSigned() {
				okView.setEnabled(true);
				clearView.setActivated(true);
			}
			
			@Override
			public void onStartSigning() {
			}
		});
	}
	
	/**
	 * Clears all three colour buttons first so exactly one ends up activated, then sets the
	 * matching preview level and pen colour from resources.
	 */
	private void selectPenColor(int index) {
		colorIndex = index;
		colorView1.setActivated(false);
		colorView2.setActivated(false);
		colorView3.setActivated(false);
		if (index==2) {
			colorView2.setActivated(true);
			penStyleView.setImageLevel(colorIndex);
			signaturePad.setPenColor(getResources().getColor(R.color.signature_pad_pen_color2));
		}else if (index==3) {
			colorView3.setActivated(true);
			penStyleView.setImageLevel(colorIndex);
			signaturePad.setPenColor(getResources().getColor(R.color.signature_pad_pen_color3));
		}else{
			colorView1.setActivated(true);
			penStyleView.setImageLevel(colorIndex);
			signaturePad.setPenColor(getResources().getColor(R.color.signature_pad_pen_color1));
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_signaturepad_layout);
		
		Intent intent = getIntent();
		// The intent is checked before the extra is read; without one, parameter stays null and
		// only initView's defaults apply.
		if (intent != null) {
			parameter = (Parameter) intent.getSerializableExtra("parameter");
		}
		
		initView();
		// Runs after initView so these values override its defaults. A pen of 2 selects the thick
		// pen and any other value selects the thin one; selectPenColor comes last so the level
		// applies to the drawable just set.
		if (parameter != null) {
			if (parameter.pen == 2) {
				signaturePad.setMinWidth(6);
				signaturePad.setMaxWidth(14);
				pen1View.setActivated(false);
				pen2View.setActivated(true);
				penStyleView.setImageResource(R.drawable.signature_pad_pen_style2);
			}else {
				signaturePad.setMinWidth(3);
				signaturePad.setMaxWidth(7);
				pen1View.setActivated(true);
				pen2View.setActivated(false);
				penStyleView.setImageResource(R.drawable.signature_pad_pen_style1);
			}
			selectPenColor(parameter.color);
		}
	}
	
	/**
	 * Serializable so it can travel as the "parameter" extra. Unset fields are 0 and false, which
	 * map to the thin pen, colour 1 and an opaque background.
	 */
	public static class Parameter implements Serializable{
		
		public int color;
		public int pen;
		
		public boolean bgTransparent;
	}
}
