/*
 * Stacks four full-size layers in a RelativeLayout: a background ImageView, a grid ImageView, an
 * AlmeTixView handwriting pad and an EditText for typed text. The show and use methods switch
 * which layers are visible, and most operations act only when their layer is VISIBLE. Image
 * loading, merging, capture and saving go through the shared RevisionImageHelper singleton.
 * Per-field work follows a fixed order: setFieldName derives the file paths, the saveField*Bitmap
 * calls write PNGs and remember their files, and getFieldBitmapByName merges whatever files exist,
 * saves the result and forgets the remembered files. Static settings are shared by every instance,
 * and some are read only while a view is being built.
 */
package com.almetix.iapprevision;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Editable;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.almetix.kinggridsign.AlmeTixView;
import com.almetix.kinggridsign.Point;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Children are added in the order background, grid, handwriting, text, so each later layer draws
 * over the earlier ones.
 */
public class iAppRevisionView extends RelativeLayout {
	/**
	 * 圆珠笔
	 */
	public static final int TYPE_BALLPEN = 0;
	/**
	 * 毛笔
	 */
	public static final int TYPE_BRUSHPEN = 1;
	/**
	 * 铅笔
	 */
	public static final int TYPE_PENCIL = 2;
	/**
	 * 水笔
	 */
	public static final int TYPE_WATERPEN = 3;
	private ImageView bgImageView;
	private AlmeTixView signView;
	private EditText wordEdit;
	private ImageView gridImageView;
	/**
	 * 印迹辅助
	 */
	private RevisionImageHelper imageHelper;
	public static final int MSG_WHAT_AUTOSAVECONTENT = 2015;
	private Context context;
	private String wordBitmapPath;//手写输入或者填充数据路径
	private String signBitmapPath;//手写印迹路径

	private String signatureBitmapPath;//数字签名路径
	private String finalHistoryBitmapPath;//历史
	private String finalFieldBitmapPath;//当前
	private String fieldName;//域别名

	private File wordFile;
	private File signFile;
	private File signatureFile;
	private File finalFieldFile;
	private File historyFile;
	private RelativeLayout.LayoutParams layoutParams;

	/**
	 * Holds the pen color while erasing; enterEarseMode stores it and cancelEarseMode restores it,
	 * and it stays 0 until an erase has begun.
	 */
	private int savedPenColor;//画笔颜色
	/**
	 * Refilled by getWordTotalLineText, and only while the editor is visible.
	 */
	private List<EditTextLineInfo> wordLines=null;//输入行信息列表
	/**
	 * Static, so it applies to every instance; initWordEditor reads it only during construction,
	 * while clearWord and setCommonText read it on each call.
	 */
	public static boolean isFullTextMode=false;//全文模式
	/**
	 * Each unit appends two characters in fillWordPlaceholders, so the default 500 yields 1000
	 * characters of placeholder text.
	 */
	public static int fullModeTextSize=500;//全文模式字数
	public static boolean isNeedHintText=true;//是否需要提示
	public static String hintText="请输入签批意见";//提示文字
	/**
	 * Passed to EditText.setGravity only outside full-text mode, and only when a view is
	 * constructed.
	 */
	public static int wordGravity=3;
	/**
	 * Filled with a default on the first stamp call when empty, then reused by every later stamp
	 * call until setStampText replaces it.
	 */
	private String stampText;
	public static boolean isRevisionImgCanZoom=true;
	/**
	 * Static; setBgIsWhite writes it for all instances, and every merge, crop and overlay call
	 * reads it.
	 */
	public static boolean isImageBgWhite=true;//图片背景是否是白色
	/**
	 * Applied to the background only inside showRevisionImage, so changing it affects the next
	 * call there.
	 */
	private ImageView.ScaleType imageScaleType = ImageView.ScaleType.CENTER;
	/**
	 * When true, getFieldBitmapByName skips building the merged image.
	 */
	private boolean onlyRead=false;
	/**
	 * setCopyRight compares the given code against this value.
	 */
	private static final String authorizationCode = "SxD/phFsuhBWZSmMVtSjKZmn/l/6gSAomW3Vgr9zelJqEARaFyUj6jnNsP/+v1uEBC3ypJ14QXLipWz5tnkK9czfJtUOqn80a09BqQ8nOboDgwtmjDA9vBJBN3DtMRQUAq5yczShlU8fmLTby8yFtvZRu2U+P9ZmWe7gHVvjQelSJ+xJxi1p8RdhBH/Oe7GFR+5O4YLHyeYB1AQeu/SOcEF5KG2ywX46Fpu61hfTihD0ZqPQpRvjd0vh4fOLfVI9Yu3VIXYZ90CozHFR3NQiGdlB6NjW97AjmiVwOmvtbDx3dhWNVXo8WJmWYdGMsgm9O7FbLW+FjhTVD9vebTbOrJTfrdsPAlQTqtH14OoIC4lyKEitJOTWQUXcrHwo+qKAqT1Gef0sMGxnpQTrqKWpvGpSfmiQIyge0LHgl4QboR0wftuLEkBWlLVmZhOwiSDyjvAUerr+e/2o5y15O1GlEO==";
	
	public iAppRevisionView(Context context) {
		super(context);
		// All three constructors build the same child layers through initViews.
		initViews(context);
	}

	public iAppRevisionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public iAppRevisionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public void cancelEarseMode() {
		// If no erase has started yet, savedPenColor is still 0, so the pen keeps color 0 after
		// this call.
		if (signView.getVisibility() == View.VISIBLE) {
			signView.setPenColor(savedPenColor);
		}
	}

	/**
	 * 取消周期保存签批的事件
	 */
	public void cancelRevisionHandler() {
		signView.cancelAutoSaveContent();
	}

	public void clearSign() {
		if (signView.getVisibility() == View.VISIBLE) {
			signView.clear();
		}
	}

	public void clearWord() {
		if (wordEdit.getVisibility() == View.VISIBLE) {
			// In full-text mode, clearing refills the placeholders instead of emptying the editor,
			// which keeps the fixed-length text that setCommonText overwrites.
			if (isFullTextMode){
				fillWordPlaceholders();
			}else{
				wordEdit.setText("");
			}
		}
	}
	
	/**
	 * 全文模式填充满空格
     */
	private void fillWordPlaceholders() {
		// Replaces the whole text with fullModeTextSize pairs of backspace and tab characters.
		wordEdit.setText("");
		wordEdit.setDrawingCacheEnabled(true);
		for(int i=0;i< fullModeTextSize;i++){
			wordEdit.append("\b\t");
		}
	}

	public void configSign(int color, float size, int type) {
		// The type is one of the TYPE_ constants above and is passed straight to the pad.
		signView.setPenColor(color);
		signView.setPenSize(size);
		signView.setPenType(type);
	}

	public void configWord(int color, float size, Typeface tf) {
		wordEdit.setTextColor(color);
		wordEdit.setTextSize(size);
		wordEdit.setTypeface(tf);
	}

	/**
	 * 重绘手写板点坐标
	 * @param wPoints
	 */
	public void drawHandwritePoints(LinkedList<Point> wPoints) {
		// Points are replayed only onto an empty pad, so existing strokes block the replay; each
		// point uses the pad's Y offset, and the pad is invalidated once after the loop.
		if (signView.isEmpty()){
			for (Point p : wPoints) {
				signView.redrawPoint(p, 1, true, signView.getY());
			}
			signView.invalidate();
		}
	}

	/**
	 * 进入橡皮擦擦模式
	 */
	public void enterEarseMode() {
		if (signView.getVisibility() == View.VISIBLE){
			// The eraser works by setting pen color 0; the non-zero check stops a later call from
			// overwriting the saved color with 0.
			if (signView.getPenColor() != 0) {
				savedPenColor = signView.getPenColor();
			}
			// Calling this twice without cancelling keeps the color saved by the first call.
			signView.setPenColor(0);
		} 
	}

	/**
	 * 获取所有手写点的列表
	 * 
	 * @return LinkedList<Point>
	 */
	public LinkedList<Point> exportHandwritePoints() {
		// Returns null rather than an empty list when nothing has been drawn.
		if (!signView.isEmpty()) {
			return signView.getWritePoints();
		}
		return null;
	}

	/**
	 * 获取手写点的坐标范围
	 * 
	 * @return
	 */
	public RectF exportSignValidArea() {
		// Returns null when the pad has no strokes.
		if (!signView.isEmpty()) {
			return signView.getCoordinatesRect();
		}
		return null;
	}
	/**
	 * 获取现场签批图片
     */
	public Bitmap getFieldBitmapByName(String fieldName) {
		// Builds the field image in layers: handwriting with typed text, then the previous final
		// image, then the digital signature, then history. Each missing file is skipped, and a
		// lone file becomes the result. At each step the newly loaded file is the first argument
		// to mergeBitmaps and the running result is the second.
		Bitmap reBitmap=null;
		// setFieldName must run first, because it sets this.fieldName and finalFieldFile. A
		// read-only view or a different name skips the build, but the file references below are
		// cleared either way.
		if (!onlyRead&&this.fieldName.equals(fieldName)){
			if (signFile!=null&&signFile.exists()){//手写签名图片
				if (wordFile!=null&&wordFile.exists()){//输入印迹图片
					//合并手写签名和输入印迹
					Bitmap sign = imageHelper.loadBitmap(signFile);//手写签名图片
					Bitmap word = imageHelper.loadBitmap(wordFile);//输入印迹图片
					reBitmap=imageHelper.mergeBitmaps(sign,word,isImageBgWhite,new float[]{0,0},new float[]{0,0});
				}else{//直接用手写签名图
					reBitmap=imageHelper.loadBitmap(signFile);
				}
			}else if (wordFile!=null&&wordFile.exists()){//只有输入印迹
				reBitmap=imageHelper.loadBitmap(wordFile);
			}
			/*添加现场图片*/
			if (finalFieldFile.exists()&&reBitmap!=null){
				Bitmap withHistory = imageHelper.loadBitmap(finalFieldFile);
				reBitmap=imageHelper.mergeBitmaps(withHistory,reBitmap,isImageBgWhite,new float[]{0,0},new float[]{0,0});
			}else if (finalFieldFile.exists()){
				reBitmap=imageHelper.loadBitmap(finalFieldFile);
			}
			//添加数字签名
			if (reBitmap!=null){
				if (signatureFile != null&&signatureFile.exists()){
					Bitmap withHistory = imageHelper.loadBitmap(signatureFile);
					reBitmap=imageHelper.mergeBitmaps(withHistory,reBitmap,isImageBgWhite,new float[]{0,0},new float[]{0,0});
				}
			}else{
				if (signatureFile != null&&signatureFile.exists()){
					reBitmap=imageHelper.loadBitmap(signatureFile);
				}
			}
			//添加历史
			if (reBitmap!=null){
				if (historyFile != null&&historyFile.exists()){
					Bitmap withHistory = imageHelper.loadBitmap(historyFile);
					reBitmap=imageHelper.mergeBitmaps(withHistory,reBitmap,isImageBgWhite,new float[]{0,0},new float[]{0,0});
				}
			}else{
				if (historyFile != null&&historyFile.exists()){
					reBitmap=imageHelper.loadBitmap(historyFile);
				}
			}
			// 保存现场
			if(reBitmap!=null){
				// Saving to finalFieldBitmapPath lets the next build include this result through
				// finalFieldFile.
				imageHelper.saveBitmap(finalFieldBitmapPath,reBitmap,CompressFormat.PNG, true);
			}
		}
		// Each saved layer is used for one build only; the files remain on disk, but another
		// saveField call is needed to include them again.
		signFile =null;
		wordFile =null;
		signatureFile = null;
		historyFile = null;
		return reBitmap;
	}

	public String getFieldName() {
		return fieldName;
	}

	/**
	 * 获取一张印章盖章图片，包含签批图片,时间文字(yyyy-MM-dd)
	 * 
	 * @param src
	 *            签批图片
	 * @param stampBitmap
	 *            印章图片
	 * @param areaBounds
	 *            盖章的位置范围
	 * @return 合并好的印章图片
	 */
	public Bitmap getStampCustomBitmap(Bitmap src, Bitmap stampBitmap, RectF areaBounds) {
		if (src != null) {
			// The default is a carriage return followed by today's date as yyyy-MM-dd, and an
			// existing stampText is kept as is.
			if(TextUtils.isEmpty(stampText)){
				stampText = "\r" + new SimpleDateFormat("yyyy-MM-dd")
						.format(new Date());
			}
			// Bounds are truncated to ints for the stamp size; for example, a width of 120.7 gives
			// 120.
			Bitmap time = imageHelper.createStampBitmap((int) areaBounds.width(),(int) areaBounds.height(), stampBitmap, stampText);
			return imageHelper.overlayBitmap(src,time, isImageBgWhite);
		}
		return null;
	}
	
	/**
	 * 获取盖章文字
	 * @return
	 */
	public String getStampText() {
		return stampText;
	}

	/**
	 * 获取签批图片和时间文字的合并图片
	 * 
	 * @param src
	 *            签批图片
	 * @param name
	 *            姓名
	 * @return 合并后的图片
	 */
	public Bitmap getStampTextBitmap(Bitmap src, String name) {
		if (src != null) {
			// The name is used only when stampText is empty; once set, later calls with a
			// different name still reuse the stored text.
			if(TextUtils.isEmpty(stampText)){
				stampText = name + "\r"
						+ new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			}
			
			return imageHelper.drawTextOnBitmap(src, stampText,isImageBgWhite);
		}
		return null;

	}

	/**
	 * 获取时间文字和盖章图片时间文字的间距
	 * 
	 * @return
	 */
	public int getTimeTextBottomSpace() {
		return imageHelper.getTimeTextBottomSpace();
	}

	/**
	 * 获取时间文字的高度
	 * 
	 * @return
	 */
	public int getTimeTextHeight() {
		return imageHelper.getTimeTextHeight();
	}

	/**
	 * 获取时间文字的间距
	 * 
	 * @return
	 */
	public int getTimeTextSpace() {
		return imageHelper.getTimeTextSpace();
	}

	/**
	 * 获取时间文字的宽度
	 * 
	 * @return
	 */
	public int getTimeTextWidth() {
		return imageHelper.getTimeTextWidth();
	}

	/**
	 * 获取时间文字的对齐方式
	 * 
	 * @return
	 */
	public Paint.Align getTime_textAlign() {
		return imageHelper.getTimeTextAlign();
	}

	/**
	 * 获取时间文字的颜色
	 * 
	 * @return
	 */
	public int getTime_textColor() {
		return imageHelper.getTimeTextColor();
	}

	/**
	 * 获取时间文字的大小
	 * 
	 * @return
	 */
	public int getTime_textSize() {
		return imageHelper.getTimeTextSize();
	}

	/**
	 * 获取手写输入的文字
	 * 
	 * @return 签批文字
	 */
	public String getWord() {
		// Returns an empty string, not null, when the editor is hidden.
		if (wordEdit.getVisibility() == View.VISIBLE) {
			return wordEdit.getText().toString();
		}
		return "";
	}
	/**
	 * 获取指定行的文本
	 * @param index
	 * @return
     */
	public EditTextLineInfo getWordLineText(int index) {
		if (wordEdit.getVisibility() == View.VISIBLE) {
			// The line list is rebuilt on every call, so it matches the editor's current text.
			getWordTotalLineText();
			if (wordLines != null&& wordLines.size()>0){
				return wordLines.get(index);
			}
		}
		return null;
	}

	/**
	 * 获取输入行的总行数
	 * 
	 * @return 总行数
	 */
	public int getWordTotalCount() {
		if (wordEdit.getVisibility() == View.VISIBLE) {
			return wordEdit.getLineCount();
		}
		return 0;
	}

	/**
	 * 获取所有的行文本
	 * 
	 * @return 所有行文本的列表
	 */
	public List<EditTextLineInfo> getWordTotalLineText() {
		// Walks the editor's layout line by line and records each line's text, width, height and
		// baseline. total_width holds the widest line seen so far, so only the last entry carries
		// the overall maximum; for example, widths 80, 120 and 90 give total widths 80, 120 and
		// 120.
		List<EditTextLineInfo> wordsList = new ArrayList<EditTextLineInfo>();
		EditTextLineInfo lineInfo = null;
		if (wordEdit.getVisibility() == View.VISIBLE) {
			// getLayout returns null until the EditText has been laid out, so this needs a
			// measured editor.
			Layout layout=wordEdit.getLayout();
			String string=layout.getText().toString();
			int len=getWordTotalCount();
			int maxlength=0;
			for (int i = 0; i < len; i++) {
				int start=layout.getLineStart(i);
				int end=layout.getLineEnd(i);
				// getLineEnd includes a line's trailing newline, so lineText can end with one.
				String lineText = string.substring(start, end);
				float lineWidth=layout.getLineWidth(i);
				float measureHeight=layout.getLineBottom(i) - layout.getLineTop(i);
				lineInfo=new EditTextLineInfo();
				lineInfo.setIndex(i);
				lineInfo.setText(lineText);
				lineInfo.setWidth(lineWidth);
				lineInfo.setHeight(measureHeight);
				lineInfo.setBaseline(layout.getLineBaseline(i));
				if (maxlength<lineWidth){
					// The cast drops the fraction, so a width of 99.6 is stored as 99.
					maxlength= (int) lineWidth;
				}
				lineInfo.setTotal_width(maxlength);
				lineInfo.setTotal_height(layout.getHeight());
				wordsList.add(lineInfo);
			}
			this.wordLines=wordsList;
		}
		return wordsList;
	}

	private void initViews(Context context) {
		// imageHelper must be fetched before initBackgroundImage uses it. The single layoutParams
		// object is shared by every child, and context is kept for the file paths and assets used
		// later.
		setPadding(0, 0, 0, 0);
		imageHelper = RevisionImageHelper.getInstance();
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.context = context;
		initBackgroundImage(context);
		initSignLayers(context);
		initWordEditor(context);
	}

	/**
	 * 初始化两个层，网格层和手写层
	 * @param context
	 */
	private void initSignLayers(Context context) {
		// The grid starts hidden under the pad. The pad starts visible but cannot draw until
		// setSignEnabled(true).
		gridImageView = new ImageView(context);
		addView(gridImageView, layoutParams);
		gridImageView.setVisibility(View.GONE);
		signView = new AlmeTixView(context);
		addView(signView, layoutParams);
		signView.setBackgroundColor(Color.TRANSPARENT);
		signView.setVisibility(View.VISIBLE);
		signView.setCanDraw(false);
	}
	/**
	 * 填充层
	 * @param context
	 */
	private void initBackgroundImage(Context context) {
		bgImageView = new ImageView(context);
		addView(bgImageView, layoutParams);
		imageHelper.attachImageView(bgImageView);
		bgImageView.setPadding(0, 0, 0, 0);
		bgImageView.setBackgroundColor(Color.TRANSPARENT);
		bgImageView.setVisibility(View.GONE);
	}

	/**
	 * 填充手写输入
	 * @param context
     */
	private void initWordEditor(Context context) {
		wordEdit = new EditText(context);
		addView(wordEdit, layoutParams);
		// In full-text mode, gravity and hint are not applied; the placeholders fill the editor
		// instead.
		if (isFullTextMode){
			fillWordPlaceholders();
		}else{
			wordEdit.setGravity(wordGravity);
			if (isNeedHintText){
				wordEdit.setHint(hintText);
			}
		}
		wordEdit.setBackgroundColor(Color.TRANSPARENT);
		// The editor stays hidden until showWordSign.
		wordEdit.setVisibility(View.GONE);
	}

	/**
	 * 判断是否是空的
	 * 
	 * @return 是否有除去背景的图片
	 */
	public boolean isEmpty() {
		// In full-text mode the placeholders make the text non-empty, so this returns false there
		// even with nothing typed.
		return signView.isEmpty() && TextUtils.isEmpty(wordEdit.getText().toString());
	}

	/**
	 * 恢复一步手写
	 */
	public void redoSign() {
		if (signView.getVisibility() == View.VISIBLE) {
			signView.redo();
		}
	}
	/**
	 * 保存历史回执
	 */
	public void saveFieldHistoryBimtap(String fieldName,Bitmap bitmap) {
		if (this.fieldName.equals(fieldName)){
			// Ignored for other field names; the recorded file is added on top in the next
			// getFieldBitmapByName.
			imageHelper.saveBitmap(finalHistoryBitmapPath,bitmap,CompressFormat.PNG, true);
			//保存本地
			historyFile=new File(finalHistoryBitmapPath);
		}
	}
	/**
	 * 保存签批印迹
	 */
	public void saveFieldSignBitmap(String fieldName,Bitmap bitmap) {
		if (this.fieldName.equals(fieldName)){
			// The recorded file becomes the handwriting layer in the next getFieldBitmapByName.
			imageHelper.saveBitmap(signBitmapPath,bitmap,CompressFormat.PNG, true);
			//保存本地
			signFile=new File(signBitmapPath);
		}
	}
	/**
	 * 保存数字签名印迹
	 */
	public void saveFieldSignatureBitmap(String fieldName, Bitmap bitmap) {
		if (this.fieldName.equals(fieldName)){
			// The recorded file is merged over the field image in the next build.
			imageHelper.saveBitmap(signatureBitmapPath,bitmap,CompressFormat.PNG, true);
			//保存本地
			signatureFile=new File(signatureBitmapPath);
		}
	}

	/**
	 * 保存手写印迹
	 */
	public void saveFieldWordBitmap(String fieldName,Bitmap bitmap) {
		if (this.fieldName.equals(fieldName)){
			// The recorded file is the typed-text layer, combined with handwriting when both
			// exist.
			imageHelper.saveBitmap(wordBitmapPath,bitmap,CompressFormat.PNG, true);
			//保存本地
			wordFile=new File(wordBitmapPath);
		}
	}
	/**
	 * 获取签批图片
	 */
	public Bitmap saveRevisionImage(String text,boolean isGaiZhang) {
		// Captures the view as currently drawn, so only visible layers appear in the result.
		Bitmap src = imageHelper.captureView(this);
			if (src != null) {
				return Bitmap.createBitmap(src);
			}
		return null;
	}
	/**
	 * 获取一张有效的签批图片+时间文字，该图片没有多余的空白区域
	 * 
	 * @param name
	 *            时间文字的内容
	 */
	public Bitmap saveRevisionValidImage(String name,boolean isGaiZhang) {
		
		// Captures the view, crops it to its valid area, and then recycles the full capture, which
		// is no longer needed.
		Bitmap src = imageHelper.captureView(this);
		if (src != null) {
			Bitmap valid = imageHelper.cropValidArea(src, isImageBgWhite);
			if(src!=null&&!src.isRecycled()){
				src.recycle();
			}
			if(valid!=null){
				Bitmap src2= null;
				if (isGaiZhang){
					if(TextUtils.isEmpty(stampText)){
						stampText = name + "\r"
								+ new SimpleDateFormat("yyyy-MM-dd").format(new Date());
					}
					// The stamp text is stored on first use, so the name matters only while
					// stampText is empty.
					src2 = imageHelper.drawTextOnBitmap(valid, stampText,isImageBgWhite);
				} else
				{
					// The copy is immutable and falls back to ARGB_8888 when the source has no
					// config; the cropped source is then recycled.
					src2= valid.copy(valid.getConfig() != null ? valid.getConfig() : Bitmap.Config.ARGB_8888, false);
					if(valid!=null&&!valid.isRecycled()){
						valid.recycle();
					}
				}
				return src2;
			}
			
		}
		return null;
	}

	/**
	 * 保存手写图片
	 *
	 * @return
	 */
	public Bitmap saveSign() {
		if ((signView.getVisibility() == View.VISIBLE) && !signView.isEmpty()) {
			// Exports the whole pad area, blank space included, unlike saveValidSign.
			return signView.exportToBitmapArea(new RectF(0, 0, signView
					.getWidth(), signView.getHeight()));
		}
		return null;
	}

	/**
	 * 盖章方法
	 * 
	 * @param stampBitmap 
	 *            印章图片
	 * @param areaRatioBounds
	 *            印章的相对位置百分比的范围
	 * @return 一张以原图片宽度为基准的盖章图片
	 */
	public Bitmap saveStampRevisionImage(Bitmap stampBitmap, RectF areaRatioBounds) {
		// A date-only default stamp text is used when none is set. The stamp is sized from the
		// rect's truncated width and height, and the rect's left and top go to mergeBitmaps as the
		// destination offsets, with a source offset of zero.
		Bitmap src = imageHelper.captureView(this);
		if (src != null) {
			if(TextUtils.isEmpty(stampText)){
				stampText = "\r" + new SimpleDateFormat("yyyy-MM-dd")
						.format(new Date());
			}
			Bitmap anotherPlanLogo = imageHelper.createStampBitmap((int) areaRatioBounds.width(),(int) areaRatioBounds.height(), stampBitmap, stampText);
			float[] srcScale=new float[]{0,0};
			float[] destScale=new float[]{areaRatioBounds.left,areaRatioBounds.top};
			return imageHelper.mergeBitmaps(src, anotherPlanLogo,isImageBgWhite,srcScale,destScale);
		}
		return null;
	}
	/**
	 * 盖章方法
	 * 
	 * @param name
	 *            盖章文字
	 * @param areaRatioRect
	 *            印章的相对位置百分比的范围
	 * @return 一张以原图片宽度为基准的盖章图片
	 */
	public Bitmap saveStampRevisionImage(String name,RectF areaRatioRect) {
		// Same as the image stamp variant, but the stamp is drawn from text alone, and the name
		// goes into the default stamp text.
		Bitmap src = imageHelper.captureView(this);
		if (src != null) {
			if(TextUtils.isEmpty(stampText)){
				stampText = name + "\r"
						+ new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			}
			Bitmap anotherPlanLogo = imageHelper.createTextStampBitmap((int) areaRatioRect.width(),(int) areaRatioRect.height(),
					stampText);
			float[] srcScale=new float[]{0,0};
			float[] destScale=new float[]{areaRatioRect.left,areaRatioRect.top};
			return imageHelper.mergeBitmaps(src, anotherPlanLogo,isImageBgWhite,srcScale,destScale);
		}
		return null;
	}


	/**
	 * 保存符合有效手写区域的手写签名图片
	 * 
	 * @return
	 */
	public Bitmap saveValidSign() {
		Bitmap src=null;
		if ((signView.getVisibility() == View.VISIBLE) && !signView.isEmpty()) {
			// Unlike saveSign, exports only the stroke area the pad reports.
			src=signView.exportToBitmapArea(signView.getAdjustiveCoordinatesRect(2));
		}
		return src;
	}

	/**
	 * 保存符合手写区域的输入文字图片
	 * 
	 * @return 输入文字图片
	 */
	public Bitmap saveValidWord() {
		Bitmap src=null;
		if ((wordEdit.getVisibility() == View.VISIBLE) &&!TextUtils.isEmpty(wordEdit.getText().toString())) {
			EditTextLineInfo
					currentLine=getWordLineText(getWordTotalCount()-1);
			src = imageHelper.drawLayout(wordEdit.getLayout(),(int)currentLine.getTotal_width());
		}
		return src;
	}
	/**
	 * 保存手写输入文件
	 *
	 * @return 输入文字图片
	 */
	public Bitmap saveWord() {
		if ((wordEdit.getVisibility() == View.VISIBLE) &&!TextUtils.isEmpty(wordEdit.getText().toString())) {
			// Hides the cursor so it is not captured; it is not turned back on here, and
			// showWordSign turns it on again.
			wordEdit.setCursorVisible(false);
			Bitmap src = imageHelper.captureView(wordEdit);
			if(src!=null) {
				//保存
				String filePath = context.getCacheDir() + File.separator + "temp.png";
				imageHelper.saveBitmap(filePath, src, CompressFormat.PNG, true);
				return imageHelper.loadBitmap(new File(filePath));
			}
		}
		return null;
	}
	/**
	 * 设置背景是否是白色
     */
	public void setBgIsWhite(boolean isWhite){
		// Writes the static field, so it changes the background setting for all instances.
		this.isImageBgWhite=isWhite;
	}

	/**
	 * 设置常用语输入
	 * 
	 * @param text
	 *            常用语文字
	 */
	public void setCommonText(String text) {
		if (isFullTextMode){
			int selectionId=wordEdit.getSelectionStart();
			Editable content=wordEdit.getText();
			// Full-text mode overwrites as many placeholder characters as the text has, starting
			// at the cursor, so the total length stays the same. For example, inserting 4
			// characters at position 10 replaces characters 10 to 13. The end index is capped at
			// the text length.
			content.delete(selectionId, Math.min(selectionId+text.length(), content.length()));
			content.insert(selectionId, text);
		}else{
			// Outside full-text mode, text always goes to the end, regardless of the cursor.
			wordEdit.append(text);
		}
	}

	/**
	 * 签批控件的版权信息，activity销毁的时候要回收
	 * 
	 * @param activity
	 */
	public void setCopyRight(Activity activity,String licencseCode) {
		// A code equal to the stored one shows a long toast and never reaches the pad.
		if (authorizationCode.equals(licencseCode)){
			Toast.makeText(activity,"授权码失效，请升级授权码！",Toast.LENGTH_LONG).show();
			return;
		}
		if (activity!=null){
			signView.setAuthorization(activity,activity,licencseCode,"4","","");
		}
	}

	/**
	 * 设置橡皮擦模式
	 * 
	 * @param isEarseMode
	 */
	public void setEarseMode(boolean isEarseMode) {
		// The pad's own erasure mode is separate from the color-0 eraser used by enterEarseMode.
		signView.setErasureMode(isEarseMode);
	}
	/**
	 * 设置域别名
     */
	public void setFieldName(String fieldName){
		// Builds five paths under the app files directory with the field name as prefix; a name of
		// "a" gives atempSignBitmap.png and so on. The previous final image is deleted, but file
		// references recorded for an earlier field are not reset.
		this.fieldName=fieldName;
		//设置域别名时删除现场
		signBitmapPath=context.getFilesDir()+File.separator+fieldName+ "tempSignBitmap.png";
		wordBitmapPath=context.getFilesDir()+File.separator+fieldName+ "tempWordBitmap.png";
		signatureBitmapPath=context.getFilesDir()+File.separator+fieldName+ "tempSignatureBitmap.png";
		finalFieldBitmapPath=context.getFilesDir()+File.separator+fieldName+ "finalFieldBitmap.png";
		finalHistoryBitmapPath=context.getFilesDir()+File.separator+fieldName+ "finalHistoryBitmap.png";
		finalFieldFile=new File(finalFieldBitmapPath);
		if (finalFieldFile.exists()){
			finalFieldFile.delete();
		}
	}
	
	/**
	 * 显示田字格
	 */
	public void setGridStyle(boolean isDisplay) {
		// Passing false leaves every visibility unchanged, and the grid image is loaded from
		// assets on each call.
		if (isDisplay) {
			gridImageView.setVisibility(View.VISIBLE);
			Bitmap matts =imageHelper.loadAssetBitmap(context,"almetix_matts.png");
			gridImageView.setImageBitmap(matts);
			bgImageView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 显示自定义格子
	 * @param isDisplay
	 * @param bmp
	 */
	public void setGridStyle(boolean isDisplay, Bitmap bmp) {
		if (isDisplay) {
			// Shows the caller's bitmap instead of the bundled grid; false changes nothing.
			gridImageView.setVisibility(View.VISIBLE);
			gridImageView.setImageBitmap(bmp);
			bgImageView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 设置周期保存的时间
	 * 
	 * @param autoSaveTime
	 *            周期时间
	 */
	public void setGridStyleAutoSaveTime(long autoSaveTime) {
		// Forwarded only while the pad is visible, which is true from construction until another
		// mode hides it.
		if ((signView.getVisibility() == View.VISIBLE)) {
			signView.setAutoSaveTime(autoSaveTime);
		}
	}

	/**
	 * 整个区域可以填写
	 * 
	 * @param isSaveAllGrid
	 *            是否填满
	 */
	public void setGridStyleSaveAllArea(boolean isSaveAllGrid) {
		if ((signView.getVisibility() == View.VISIBLE)) {
			// Forwarded only while the pad is visible, with null as the second argument.
			signView.isSaveAllAreaInGrid(isSaveAllGrid, null);
		}
	}

	/**
	 * 图片的放缩大小
	 * @param scaleType
     */
	public void setImageScaleType(ImageView.ScaleType scaleType) {
		// Takes effect at the next showRevisionImage.
		imageScaleType=scaleType;
	}

	public void setOnlyRead(boolean onlyRead){
		this.onlyRead=onlyRead;
		// Locks both input layers together; the flag also stops getFieldBitmapByName from building
		// an image.
		if (onlyRead){
			signView.lockView();
			wordEdit.setEnabled(false);
		}else{
			signView.unLockView();
			wordEdit.setEnabled(true);
		}
	}

	/**
	 * 设置周期保存签批的事件
	 */
	public void setRevisionHandler(Handler h) {
		// Sets the pad's adjustive value to the current pen size before enabling periodic saving
		// on the given Handler; cancelRevisionHandler stops it.
		signView.setAdjustiveValue(signView.getPenSize());
		signView.setCanAutoSaveContent(true, h);
	}

	/**
	 *  设置控件显示的大小
	 * @param size
	 */
	public void setShowSize(int size) {
		// getLayoutParams is null until this view has layout params, which it usually gets when
		// added to a parent, so call this only after that.
		ViewGroup.LayoutParams params = getLayoutParams();
		// Uses one size for both sides, giving a square view.
		params.height = params.width = size;
		setLayoutParams(params);
	}

	/**
	 * 设置控件显示的大小
	 * @param width
	 * @param height
     */
	public void setShowSize(int width, int height) {
		ViewGroup.LayoutParams params = getLayoutParams();
		params.width = width;
		params.height = height;
		setLayoutParams(params);
	}

	/**
	 * 设置手写输入handleview是否可以触摸
	 * 
	 * @param bln
	 *            默认false
	 */
	public void setSignEnabled(boolean bln) {
		// Enables or disables drawing on the pad.
		signView.setCanDraw(bln);
	}
	
	public void setSignSupportEbenMode(boolean isEben) {
		signView.setSupportEbenT7Mode(isEben);
	}
	/**
	 * 设置印章文字
	 * @param text
     */
	public void setStampText(String text) {
		stampText= text;		
	}

	/**
	 * 盖章文字与盖章图片的间距
	 * 
	 * @param bottom_space
	 */
	public void setStampTextBottomSpace(int bottom_space) {
		imageHelper.setTimeTextBottomSpace(bottom_space);
	}
	/**
	 * 设置时间文字的设置参数
	 * 
	 * @param textSize
	 *            字号
	 * @param textColor
	 *            颜色
	 * @param height
	 *            高度
	 * @param space
	 *            时间文字的间距
	 * @param bottom_space
	 *            盖章文字与盖章图片的间距
	 * @param align
	 *            文字位置
	 */
	public void setTimeTextInfo(int textSize, int textColor, int height, int space, int bottom_space,
			Paint.Align align) {
		imageHelper.setTimeTextInfo(textSize, textColor, height, space, bottom_space, align);
	}
	/**
	 * 显示一张只读的图片
	 * 
	 * @param revisionImage
	 *            签割起的图片
	 * @param isReadOnly
	 *            是否禁用图片控件
	 */
	public void showRevisionImage(Bitmap revisionImage, boolean isReadOnly) {
		// Switches to display mode by showing the background and hiding the editor, the pad and
		// any visible grid. A read-only call disables the image view, and nothing here re-enables
		// it.
		bgImageView.setVisibility(View.VISIBLE);
		bgImageView.setImageBitmap(revisionImage);
		bgImageView.setScaleType(imageScaleType);
		if (isReadOnly) {
			bgImageView.setEnabled(false);
		}
		wordEdit.setVisibility(View.GONE);
		signView.setVisibility(View.GONE);
		if ((gridImageView != null) && (gridImageView.getVisibility() == View.VISIBLE)) {
			gridImageView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 显示输入法键盘输入文字
	 */
	public void showWordSign() {
		// Switches to typing mode: only the editor stays visible, with its cursor back on.
		signView.setVisibility(View.GONE);
		wordEdit.setVisibility(View.VISIBLE);
		wordEdit.setCursorVisible(true);
		bgImageView.setVisibility(View.GONE);
		if ((gridImageView != null) && (gridImageView.getVisibility() == View.VISIBLE)) {
			gridImageView.setVisibility(View.GONE);
		}
	}

	public void useWordSign() {

	}

	/**
	 * 显示手写签名框
	 */
	public void useWriteSign() {
		// Shows the pad and hides the editor and background, but leaves the grid's visibility as
		// it is.
		signView.setVisibility(View.VISIBLE);
		wordEdit.setVisibility(View.GONE);
		bgImageView.setVisibility(View.GONE);
	}
	/**
	 * 撤销一步手写
	 */
	public void undoSign() {
		// Undoes a stroke only while the pad is visible.
		if (signView.getVisibility() == View.VISIBLE) {
			signView.undo();
		}
	}

}
