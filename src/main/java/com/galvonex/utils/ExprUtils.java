/*
 * Turns bracketed emoji codes inside text into inline images. A regex finds candidate codes,
 * emojiCodeMap decides which ones are real codes, and each hit is covered by a CenteredImageSpan
 * that draws a square drawable over it. Two routes lead to the same worker, addSmileySpans.
 * buildSmileyText and toSpannable build a fresh SpannableString from a raw String. refreshSmileys,
 * addSmileys and replaceExpressions first strip existing CenteredImageSpans from a caller's
 * Spannable and then add new ones. Every table is filled from string and drawable resources while
 * the class initializes, and the methods here resolve codes only through emojiCodeMap.
 */
package com.galvonex.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;

import com.melvenix.android.util.CenteredImageSpan;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.app.context.AppResources;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Has only static members, and every table is built in static initializers. The first use of the
 * class therefore runs every ResourceUtils.getString2 call below. If any of those calls throws,
 * class initialization fails with ExceptionInInitializerError, and the class stays unusable for
 * the rest of the process.
 */
public class ExprUtils {
	//Emoji code map with all emojis
	public static HashMap<String, Integer> emojiCodeMap = createFullEmojiMap();
	//Emoji code map with a reduced emoji set
	public static HashMap<String, Integer> compactEmojiCodeMap = createCompactEmojiMap();
	/** Icons of the quick expressions (reactions), by their code. */
	public static HashMap<String, Integer> exprIcons = emojiCodeMap;
	
	//matches emoji codes like [xxx], '+' is allowed inside the brackets
	private static Pattern emojiPattern = Pattern.compile("\\[[\\+\\w]{1,10}?\\]", 2);
	
	/**
	 * Display strings of the codes, index-aligned with emojiResIds: entry i here and entry i there
	 * describe the same emoji. Any insert, removal or reorder in one array must therefore be made
	 * at the same index in the other. Both arrays hold 111 entries in the same order, and that
	 * order is not numeric: the emj_108, emj_109 and emj_110 strings sit between emj_63 and
	 * emj_64. For codes that have two spellings in emojiCodeMap, only one spelling is listed, for
	 * example emj_1_hehe2 and not emj_1_hehe.
	 */
	public static String[] emojiNames = new String[] {
			ResourceUtils.getString2(AppResources.StringIds.emj_1_hehe2),
			ResourceUtils.getString2(AppResources.StringIds.emj_2_xixi),
			ResourceUtils.getString2(AppResources.StringIds.emj_3_haha),
			ResourceUtils.getString2(AppResources.StringIds.emj_4_keai),
			ResourceUtils.getString2(AppResources.StringIds.emj_5_aini),
			ResourceUtils.getString2(AppResources.StringIds.emj_6_qinqin),
			ResourceUtils.getString2(AppResources.StringIds.emj_7_taikaixin),
			ResourceUtils.getString2(AppResources.StringIds.emj_8_guzhang),
			ResourceUtils.getString2(AppResources.StringIds.emj_9_xiaokule),
			ResourceUtils.getString2(AppResources.StringIds.emj_10_huaixiao),
			ResourceUtils.getString2(AppResources.StringIds.emj_11_jizhi),
			ResourceUtils.getString2(AppResources.StringIds.emj_12_wulian),
			ResourceUtils.getString2(AppResources.StringIds.emj_13_touxiao),
			ResourceUtils.getString2(AppResources.StringIds.emj_14_zuoguilian),
			ResourceUtils.getString2(AppResources.StringIds.emj_15_haixiu),
			ResourceUtils.getString2(AppResources.StringIds.emj_16_ku),
			ResourceUtils.getString2(AppResources.StringIds.emj_17_huaxin),
			ResourceUtils.getString2(AppResources.StringIds.emj_18_qian),
			ResourceUtils.getString2(AppResources.StringIds.emj_19_fendou),
			ResourceUtils.getString2(AppResources.StringIds.emj_20_chijing),
			ResourceUtils.getString2(AppResources.StringIds.emj_21_fanbaiyan),
			ResourceUtils.getString2(AppResources.StringIds.emj_22_chanzui),
			ResourceUtils.getString2(AppResources.StringIds.emj_23_landelini),
			ResourceUtils.getString2(AppResources.StringIds.emj_24_sikao),
			ResourceUtils.getString2(AppResources.StringIds.emj_25_biequ),
			ResourceUtils.getString2(AppResources.StringIds.emj_26_faleng),
			ResourceUtils.getString2(AppResources.StringIds.emj_27_kewang),
			ResourceUtils.getString2(AppResources.StringIds.emj_28_xingfen),
			ResourceUtils.getString2(AppResources.StringIds.emj_29_xu),
			ResourceUtils.getString2(AppResources.StringIds.emj_30_yiwen),
			ResourceUtils.getString2(AppResources.StringIds.emj_31_han),
			ResourceUtils.getString2(AppResources.StringIds.emj_32_kun),
			ResourceUtils.getString2(AppResources.StringIds.emj_33_dahaqi),
			ResourceUtils.getString2(AppResources.StringIds.emj_34_shuijiao),
			ResourceUtils.getString2(AppResources.StringIds.emj_35_heng),
			ResourceUtils.getString2(AppResources.StringIds.emj_36_bizui),
			ResourceUtils.getString2(AppResources.StringIds.emj_37_bishi),
			ResourceUtils.getString2(AppResources.StringIds.emj_38_weiqu),
			ResourceUtils.getString2(AppResources.StringIds.emj_39_wabishi),
			ResourceUtils.getString2(AppResources.StringIds.emj_40_shengbing),
			ResourceUtils.getString2(AppResources.StringIds.emj_41_yun),
			ResourceUtils.getString2(AppResources.StringIds.emj_42_tu),
			ResourceUtils.getString2(AppResources.StringIds.emj_43_shiwang),
			ResourceUtils.getString2(AppResources.StringIds.emj_44_kelian),
			ResourceUtils.getString2(AppResources.StringIds.emj_45_lei),
			ResourceUtils.getString2(AppResources.StringIds.emj_46_shuai),
			ResourceUtils.getString2(AppResources.StringIds.emj_47_kulutou),
			ResourceUtils.getString2(AppResources.StringIds.emj_48_zhuakuang),
			ResourceUtils.getString2(AppResources.StringIds.emj_49_numa),
			ResourceUtils.getString2(AppResources.StringIds.emj_50_nu),
			ResourceUtils.getString2(AppResources.StringIds.emj_51_gangaxiao),
			ResourceUtils.getString2(AppResources.StringIds.emj_52_zuohengheng),
			ResourceUtils.getString2(AppResources.StringIds.emj_53_youhengheng),
			ResourceUtils.getString2(AppResources.StringIds.emj_54_doge),
			ResourceUtils.getString2(AppResources.StringIds.emj_55_maimeng),
			ResourceUtils.getString2(AppResources.StringIds.emj_56_bukaixin),
			ResourceUtils.getString2(AppResources.StringIds.emj_57_daku),
			ResourceUtils.getString2(AppResources.StringIds.emj_58_zhoumei),
			ResourceUtils.getString2(AppResources.StringIds.emj_59_jingkong),
			ResourceUtils.getString2(AppResources.StringIds.emj_60_zaijian),
			ResourceUtils.getString2(AppResources.StringIds.emj_61_piezui),
			ResourceUtils.getString2(AppResources.StringIds.emj_62_heiha),
			ResourceUtils.getString2(AppResources.StringIds.emj_63_chigua),
			ResourceUtils.getString2(AppResources.StringIds.emj_108_shoudao),
			ResourceUtils.getString2(AppResources.StringIds.emj_109_liekai),
			ResourceUtils.getString2(AppResources.StringIds.emj_110_dalian),
			ResourceUtils.getString2(AppResources.StringIds.emj_64_wenhao),
			ResourceUtils.getString2(AppResources.StringIds.emj_65_ding),
			ResourceUtils.getString2(AppResources.StringIds.emj_66_666),
			ResourceUtils.getString2(AppResources.StringIds.emj_67_good),
			ResourceUtils.getString2(AppResources.StringIds.emj_68_ruo),
			ResourceUtils.getString2(AppResources.StringIds.emj_69_huanying),
			ResourceUtils.getString2(AppResources.StringIds.emj_70_lai),
			ResourceUtils.getString2(AppResources.StringIds.emj_71_ok),
			ResourceUtils.getString2(AppResources.StringIds.emj_72_buyao),
			ResourceUtils.getString2(AppResources.StringIds.emj_73_ye),
			ResourceUtils.getString2(AppResources.StringIds.emj_74_woshou),
			ResourceUtils.getString2(AppResources.StringIds.emj_75_ainiyo),
			ResourceUtils.getString2(AppResources.StringIds.emj_76_chajin),
			ResourceUtils.getString2(AppResources.StringIds.emj_77_baoquan),
			ResourceUtils.getString2(AppResources.StringIds.emj_78_quantou),
			ResourceUtils.getString2(AppResources.StringIds.emj_79_jiayou),
			ResourceUtils.getString2(AppResources.StringIds.emj_80_qifu),
			ResourceUtils.getString2(AppResources.StringIds.emj_81_rose),
			ResourceUtils.getString2(AppResources.StringIds.emj_82_diaoxie),
			ResourceUtils.getString2(AppResources.StringIds.emj_83_xin),
			ResourceUtils.getString2(AppResources.StringIds.emj_84_shangxin),
			ResourceUtils.getString2(AppResources.StringIds.emj_85_zhong),
			ResourceUtils.getString2(AppResources.StringIds.emj_86_taiyang),
			ResourceUtils.getString2(AppResources.StringIds.emj_87_yueliang),
			ResourceUtils.getString2(AppResources.StringIds.emj_88_dangao),
			ResourceUtils.getString2(AppResources.StringIds.emj_89_liwu),
			ResourceUtils.getString2(AppResources.StringIds.emj_90_ganbei),
			ResourceUtils.getString2(AppResources.StringIds.emj_91_kafei),
			ResourceUtils.getString2(AppResources.StringIds.emj_92_zhutou),
			ResourceUtils.getString2(AppResources.StringIds.emj_93_huatong),
			ResourceUtils.getString2(AppResources.StringIds.emj_94_lazhu),
			ResourceUtils.getString2(AppResources.StringIds.emj_95_shandian),
			ResourceUtils.getString2(AppResources.StringIds.emj_96_baobao),
			ResourceUtils.getString2(AppResources.StringIds.emj_97_chifan),
			ResourceUtils.getString2(AppResources.StringIds.emj_98_zuqiu),
			ResourceUtils.getString2(AppResources.StringIds.emj_99_yusan),
			ResourceUtils.getString2(AppResources.StringIds.emj_100_bangbangtang),
			ResourceUtils.getString2(AppResources.StringIds.emj_101_qiqiu),
			ResourceUtils.getString2(AppResources.StringIds.emj_102_shafa),
			ResourceUtils.getString2(AppResources.StringIds.emj_103_feiji),
			ResourceUtils.getString2(AppResources.StringIds.emj_104_zuichun),
			ResourceUtils.getString2(AppResources.StringIds.emj_105_zhadan),
			ResourceUtils.getString2(AppResources.StringIds.emj_106_bianbian),
			ResourceUtils.getString2(AppResources.StringIds.emj_107_qingzhu),
			ResourceUtils.getString2(AppResources.StringIds.emj_111_plus1)
			};
	
	
	/**
	 * Drawable ids in the same order as emojiNames, ending with smile_plus_1, so emojiResIds[i] is
	 * the image for emojiNames[i]. Unlike emojiCodeMap there are no alias entries, and each
	 * drawable appears once. The arrays and the maps are built independently: editing a map does
	 * not update these arrays, and editing the arrays does not update the maps.
	 */
	public static int[] emojiResIds = { AppResources.DrawableIds.smile_hehe, AppResources.DrawableIds.smile_xixi, AppResources.DrawableIds.smile_haha,
			AppResources.DrawableIds.smile_keai, AppResources.DrawableIds.smile_aini, AppResources.DrawableIds.smile_qinqin, AppResources.DrawableIds.smile_taikaixin,
			AppResources.DrawableIds.smile_guzhang, AppResources.DrawableIds.smile_xiaokule, AppResources.DrawableIds.smile_huaixiao, AppResources.DrawableIds.smile_jizhi,
			AppResources.DrawableIds.smile_wulian, AppResources.DrawableIds.smile_touxiao, AppResources.DrawableIds.smile_zuoguilian, AppResources.DrawableIds.smile_haixiu,
			AppResources.DrawableIds.smile_ku, AppResources.DrawableIds.smile_huaxin, AppResources.DrawableIds.smile_qian, AppResources.DrawableIds.smile_fendou,
			AppResources.DrawableIds.smile_chijing, AppResources.DrawableIds.smile_fanbaiyan, AppResources.DrawableIds.smile_chanzui, AppResources.DrawableIds.smile_landelini,
			AppResources.DrawableIds.smile_sikao, AppResources.DrawableIds.smile_biequ, AppResources.DrawableIds.smile_faleng, AppResources.DrawableIds.smile_kewang,
			AppResources.DrawableIds.smile_xingfen, AppResources.DrawableIds.smile_xu, AppResources.DrawableIds.smile_yiwen, AppResources.DrawableIds.smile_han,
			AppResources.DrawableIds.smile_kun, AppResources.DrawableIds.smile_dahaqi, AppResources.DrawableIds.smile_shuijiao, AppResources.DrawableIds.smile_heng,
			AppResources.DrawableIds.smile_bizui, AppResources.DrawableIds.smile_bishi, AppResources.DrawableIds.smile_weiqu, AppResources.DrawableIds.smile_wabishi,
			AppResources.DrawableIds.smile_shengbing, AppResources.DrawableIds.smile_yun, AppResources.DrawableIds.smile_tu, AppResources.DrawableIds.smile_shiwang,
			AppResources.DrawableIds.smile_kelian, AppResources.DrawableIds.smile_lei, AppResources.DrawableIds.smile_shuai, AppResources.DrawableIds.smile_kulutou,
			AppResources.DrawableIds.smile_zhuakuang, AppResources.DrawableIds.smile_numa, AppResources.DrawableIds.smile_nu, AppResources.DrawableIds.smile_gangaxiao,
			AppResources.DrawableIds.smile_zuohengheng, AppResources.DrawableIds.smile_youhengheng, AppResources.DrawableIds.smile_doge, AppResources.DrawableIds.smile_maimeng,
			AppResources.DrawableIds.smile_bukaixin, AppResources.DrawableIds.smile_daku, AppResources.DrawableIds.smile_zhoumei, AppResources.DrawableIds.smile_jingkong,
			AppResources.DrawableIds.smile_zaijian, AppResources.DrawableIds.smile_piezui, AppResources.DrawableIds.smile_heiha, AppResources.DrawableIds.smile_chigua,
			AppResources.DrawableIds.smile_shoudao, AppResources.DrawableIds.smile_liekai, AppResources.DrawableIds.smile_dalian,
			AppResources.DrawableIds.smile_wenhao, AppResources.DrawableIds.smile_ding, AppResources.DrawableIds.smile_666, AppResources.DrawableIds.smile_good,
			AppResources.DrawableIds.smile_ruo, AppResources.DrawableIds.smile_huanying, AppResources.DrawableIds.smile_lai, AppResources.DrawableIds.smile_ok,
			AppResources.DrawableIds.smile_buyao, AppResources.DrawableIds.smile_ye, AppResources.DrawableIds.smile_woshou, AppResources.DrawableIds.smile_ainiyo,
			AppResources.DrawableIds.smile_chajin, AppResources.DrawableIds.smile_baoquan, AppResources.DrawableIds.smile_quantou, AppResources.DrawableIds.smile_jiayou,
			AppResources.DrawableIds.smile_qifu, AppResources.DrawableIds.smile_rose, AppResources.DrawableIds.smile_diaoxie, AppResources.DrawableIds.smile_xin,
			AppResources.DrawableIds.smile_shangxin, AppResources.DrawableIds.smile_zhong, AppResources.DrawableIds.smile_taiyang, AppResources.DrawableIds.smile_yueliang,
			AppResources.DrawableIds.smile_dangao, AppResources.DrawableIds.smile_liwu, AppResources.DrawableIds.smile_ganbei, AppResources.DrawableIds.smile_kafei,
			AppResources.DrawableIds.smile_zhutou, AppResources.DrawableIds.smile_huatong, AppResources.DrawableIds.smile_lazhu, AppResources.DrawableIds.smile_shandian,
			AppResources.DrawableIds.smile_baobao, AppResources.DrawableIds.smile_chifan, AppResources.DrawableIds.smile_zuqiu, AppResources.DrawableIds.smile_yusan,
			AppResources.DrawableIds.smile_bangbangtang, AppResources.DrawableIds.smile_qiqiu, AppResources.DrawableIds.smile_shafa, AppResources.DrawableIds.smile_feiji,
			AppResources.DrawableIds.smile_zuichun, AppResources.DrawableIds.smile_zhadan, AppResources.DrawableIds.smile_bianbian, AppResources.DrawableIds.smile_qingzhu,
			AppResources.DrawableIds.smile_plus_1
	
	};
	
	/**
	 * Renders codes into an existing Spannable at the default size from message_content_fs, with
	 * no horizontal padding. A null pattern falls back to the class pattern. The whole-text flag
	 * from refreshSmileys is dropped; call refreshSmileys directly when that flag is needed.
	 */
	public static void addSmileys(Context context, Spannable spannable, Pattern emojiPattern){
		// Zero for both size and margin. Any size of zero or below makes addSmileySpans read the
		// dimension resource instead.
		refreshSmileys(context, spannable, emojiPattern, 0, 0);
	}
	
	/**
	 * Worker behind every public entry point. It only adds spans, so a caller that runs it twice
	 * on the same text must clear the old spans first, as refreshSmileys does. It returns true
	 * when the recognised codes together cover every character of the text, and that includes
	 * empty text, where 0 equals 0.
	 */
	private static boolean addSmileySpans(Context context, Spannable spannable, Pattern emojiPattern, int drawSpanSize, int margin){
		// The Matcher reads the Spannable as a CharSequence, so match offsets are indices into the
		// same text the spans are set on. Spans already on the text do not affect matching.
		Matcher matcher = emojiPattern.matcher(spannable);
		
		// A size of zero or below means "use the default"; a positive value is taken as the edge
		// length in pixels. Example: 0 or -5 read the resource, while 48 gives a 48 by 48 box.
		if(drawSpanSize <=0 ){
			// getDimensionPixelSize converts the dimension to whole pixels for the current display
			// metrics, so the icon edge follows the same dimension resource as the message text
			// size.
			drawSpanSize = context.getResources().getDimensionPixelSize(AppResources.DimenIds.message_content_fs);
		}
		// Sum of the lengths of the codes that received a span. Matches from find() never overlap,
		// so this can never exceed spannable.length().
		int length = 0;

		// Each find() resumes after the previous match. Unknown codes are skipped but still
		// consumed, so the scan does not look for a match inside them again.
		while (matcher.find()) {
			// group() returns the whole match, brackets included, for example "[ab]". That is the
			// form the map keys must take to be found.
			String match = matcher.group();
			
			// Exact, case-sensitive lookup despite the case-insensitive pattern, so "[Ab]" and
			// "[ab]" are different keys. Text that fits the pattern but is not a key gets no span
			// and does not count toward length.
			Integer drawableRes = emojiCodeMap.get(match);
			// A null value means the code is not in emojiCodeMap, and such text stays as plain
			// characters.
			if (drawableRes != null) {
				// Resources.getDrawable throws Resources.NotFoundException when the id does not
				// resolve. refreshSmileys lets that exception propagate, while buildSmileyText
				// catches it.
				Drawable smileyDrawable =  context.getResources().getDrawable(drawableRes);
				// The bounds decide the drawn size. A Drawable starts with empty bounds, so
				// without this line the image would take up no space. The box is square, with
				// drawSpanSize on each side.
				smileyDrawable.setBounds(0, 0, drawSpanSize, drawSpanSize);
				// ALIGN_BASELINE is passed as the vertical alignment mode; how the image is
				// actually positioned from it is decided inside CenteredImageSpan.
				CenteredImageSpan span = new CenteredImageSpan(smileyDrawable, DynamicDrawableSpan.ALIGN_BASELINE);
				// margin is forwarded unchanged. The public entry points that have no margin
				// parameter pass 0.
				span.setHorizontalPadding(margin);
				// Here start + match.length() equals matcher.end(), because group() is the whole
				// match. Example: in "ab[x]c", with "[x]" as a key, start is 2 and end is 5.
				int start = matcher.start();
				int end = start + match.length();
				// SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of the code outside the
				// span, so editing right next to an image does not stretch it over the new
				// characters. The underlying text still holds the code characters, and those are
				// what the length check below counts.
				spannable.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Tracing the example "ab[x]c": length becomes 3 while the text has 6 characters,
				// so the result is false. For "[x][y]" with both codes as keys, 3 + 3 equals 6 and
				// the result is true.
				length += match.length();
			}
		}
		//true when the whole text consists of emoji codes
		return (length == spannable.length());
	}
	
	/**
	 * Another name for buildSmileyText, with the same result.
	 */
	public static SpannableString toSpannable(Context context, String source) {
		return buildSmileyText(context, source);
	}

	/**
	 * Builds a new SpannableString from a raw String. Null becomes empty text, trailing newlines
	 * are dropped, and then every recognised code gets an image span at the default size with no
	 * padding. Any exception during span creation is printed and swallowed, so the caller still
	 * gets text back, possibly carrying only the spans set before the failure. The whole-text flag
	 * from addSmileySpans is discarded.
	 */
	public static SpannableString buildSmileyText(Context context, String source) {
		
		// Null is treated as empty text, which yields an empty SpannableString instead of an
		// exception.
		if(source == null){
			source = "";
		}
        // StringBuffer.replace changes the buffer in place and returns it, so the reassignment in
        // the loop keeps the same object.
        StringBuffer buf = new StringBuffer(source);
        // Only '\n' is stripped, and only at the end: "hi\n\n" becomes "hi", "hi\r\n" becomes
        // "hi\r", and newlines in the middle stay. Each pass builds a new String for the check, so
        // the cost grows with the number of trailing newlines.
        while (buf.toString().endsWith("\n")) {
		    int length = buf.length();
			// Deletes the last character, which is the '\n' just tested.
			buf = buf.replace(length - 1, length, "");
		}

		// A fresh SpannableString has no spans, so unlike refreshSmileys there is nothing to clear
		// before adding.
		SpannableString spanString = new SpannableString(buf.toString());
		
		// Same expression and flag as the static emojiPattern, compiled anew on each call.
		// CASE_INSENSITIVE does not widen what matches, because the character class already holds
		// both cases, and the map lookup that follows stays exact.
		Pattern emojiPattern = Pattern.compile("\\[[\\+\\w]{1,10}?\\]",
				Pattern.CASE_INSENSITIVE);
		// The catch covers the resource lookups and span setting inside addSmileySpans. Spans set
		// before a failure stay on spanString.
		try {
			// Zero size and zero margin select the default icon edge and no padding. The boolean
			// result is not used here.
			addSmileySpans(context, spanString, emojiPattern, 0, 0);
		} catch (Exception e) {
			// The exception is only printed; nothing is rethrown or otherwise reported to the
			// caller.
			e.printStackTrace();
		}

		// Returned even when the catch ran, so callers cannot tell from the result whether spans
		// were added.
		return spanString;
	}
	
	/**
	 * Same arguments and same result as refreshSmileys; this is a second public name for that
	 * call.
	 */
	public static boolean replaceExpressions(Context context, Spannable spannable, Pattern emojiPattern,
			int drawSpanSize, int margin) {
		return refreshSmileys(context, spannable, emojiPattern, drawSpanSize, margin);
	}

	/**
	 * Re-renders codes in a Spannable owned by the caller. It removes all CenteredImageSpans
	 * first, then addSmileySpans adds fresh ones with the given size and margin. A null spannable
	 * returns false without doing anything. Otherwise the result is true when the recognised codes
	 * cover the whole text. Unlike buildSmileyText, it does not catch exceptions from resource
	 * lookups.
	 */
	public static boolean refreshSmileys(Context context, Spannable spannable, Pattern emojiPattern,
			int drawSpanSize, int margin) {

		// Stays false on the null path.
		boolean isAllSpan = false;
		// A null Spannable is allowed. It simply returns false, with no lookup or resource access.
		if (spannable != null) {
			CenteredImageSpan[] arrayOfCenteredImageSpan;
			// Collects every CenteredImageSpan over the whole range, including spans set by other
			// code, not only those this class added. Clearing first keeps repeated calls from
			// stacking several images over the same code, and it drops images for codes that have
			// since been edited away.
			if ((arrayOfCenteredImageSpan = spannable
					.getSpans(0, spannable.length(),
							CenteredImageSpan.class)) != null) {

				// Removing spans inside this loop does not disturb it, because the loop walks the
				// array returned by getSpans, not the live span list.
				for (CenteredImageSpan emotionSpan : arrayOfCenteredImageSpan) {
					if (emotionSpan != null) {
						spannable.removeSpan(emotionSpan);
					}
				}
			}
			// The parameter shadows the static field of the same name, which is why the fallback
			// is written as ExprUtils.emojiPattern.
			if(emojiPattern == null){
				// A Pattern is immutable and each call builds its own Matcher from it, so one
				// shared instance serves every call.
				emojiPattern = ExprUtils.emojiPattern;
			}
			// Runs after the clearing step, so the returned flag reflects only the spans added
			// now.
			isAllSpan =  addSmileySpans(context, spannable, emojiPattern, drawSpanSize, margin);
		}
		return isAllSpan; 
	}
	
	/**
	 * Builds the map held by emojiCodeMap and exprIcons, with 115 puts in all. A few codes appear
	 * under two string resources that point at one drawable, for example emj_1_hehe2 and
	 * emj_1_hehe both mapping to smile_hehe. If two resources return the same text, the later put
	 * replaces the earlier one and the map ends up with fewer entries.
	 */
	private static HashMap<String, Integer> createFullEmojiMap() {
		// Default HashMap capacity. The map resizes as the puts go in, which only costs work
		// during class initialization.
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		// Keys are read through ResourceUtils.getString2 once, at class initialization, so later
		// changes in what that call returns do not reach this map.
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_1_hehe2), AppResources.DrawableIds.smile_hehe);
		// Second spelling mapped to the same drawable. Each spelling is its own key, so both
		// render the same image.
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_1_hehe), AppResources.DrawableIds.smile_hehe);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_2_xixi), AppResources.DrawableIds.smile_xixi);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_3_haha), AppResources.DrawableIds.smile_haha);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_4_keai), AppResources.DrawableIds.smile_keai);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_5_aini), AppResources.DrawableIds.smile_aini);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_6_qinqin), AppResources.DrawableIds.smile_qinqin);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_7_taikaixin), AppResources.DrawableIds.smile_taikaixin);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_8_guzhang), AppResources.DrawableIds.smile_guzhang);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_9_xiaokule), AppResources.DrawableIds.smile_xiaokule);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_10_huaixiao), AppResources.DrawableIds.smile_huaixiao);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_11_jizhi), AppResources.DrawableIds.smile_jizhi);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_12_wulian), AppResources.DrawableIds.smile_wulian);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_13_touxiao), AppResources.DrawableIds.smile_touxiao);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_14_zuoguilian), AppResources.DrawableIds.smile_zuoguilian);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_15_haixiu), AppResources.DrawableIds.smile_haixiu);
 		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_16_ku), AppResources.DrawableIds.smile_ku);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_17_huaxin), AppResources.DrawableIds.smile_huaxin);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_18_qian), AppResources.DrawableIds.smile_qian);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_19_fendou), AppResources.DrawableIds.smile_fendou);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_20_chijing), AppResources.DrawableIds.smile_chijing);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_21_fanbaiyan), AppResources.DrawableIds.smile_fanbaiyan);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_22_chanzui), AppResources.DrawableIds.smile_chanzui);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_23_landelini), AppResources.DrawableIds.smile_landelini);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_24_sikao), AppResources.DrawableIds.smile_sikao);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_25_biequ), AppResources.DrawableIds.smile_biequ);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_26_faleng), AppResources.DrawableIds.smile_faleng);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_27_kewang), AppResources.DrawableIds.smile_kewang);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_28_xingfen), AppResources.DrawableIds.smile_xingfen);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_29_xu), AppResources.DrawableIds.smile_xu);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_30_yiwen), AppResources.DrawableIds.smile_yiwen);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_31_han), AppResources.DrawableIds.smile_han);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_32_kun), AppResources.DrawableIds.smile_kun);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_33_dahaqi), AppResources.DrawableIds.smile_dahaqi);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_34_shuijiao), AppResources.DrawableIds.smile_shuijiao);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_35_heng), AppResources.DrawableIds.smile_heng);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_36_bizui), AppResources.DrawableIds.smile_bizui);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_37_bishi), AppResources.DrawableIds.smile_bishi);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_38_weiqu), AppResources.DrawableIds.smile_weiqu);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_39_wabishi), AppResources.DrawableIds.smile_wabishi);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_40_shengbing), AppResources.DrawableIds.smile_shengbing);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_41_yun), AppResources.DrawableIds.smile_yun);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_42_tu), AppResources.DrawableIds.smile_tu);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_43_shiwang), AppResources.DrawableIds.smile_shiwang);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_44_kelian), AppResources.DrawableIds.smile_kelian);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_45_lei), AppResources.DrawableIds.smile_lei);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_46_shuai), AppResources.DrawableIds.smile_shuai);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_47_kulutou), AppResources.DrawableIds.smile_kulutou);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_48_zhuakuang), AppResources.DrawableIds.smile_zhuakuang);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_49_numa), AppResources.DrawableIds.smile_numa);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_50_nu), AppResources.DrawableIds.smile_nu);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_51_gangaxiao), AppResources.DrawableIds.smile_gangaxiao);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_52_zuohengheng), AppResources.DrawableIds.smile_zuohengheng);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_53_youhengheng), AppResources.DrawableIds.smile_youhengheng);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_54_doge), AppResources.DrawableIds.smile_doge);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_55_maimeng), AppResources.DrawableIds.smile_maimeng);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_56_bukaixin), AppResources.DrawableIds.smile_bukaixin);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_57_daku), AppResources.DrawableIds.smile_daku);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_58_zhoumei), AppResources.DrawableIds.smile_zhoumei);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_59_jingkong), AppResources.DrawableIds.smile_jingkong);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_60_zaijian), AppResources.DrawableIds.smile_zaijian);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_61_piezui), AppResources.DrawableIds.smile_piezui);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_62_heiha), AppResources.DrawableIds.smile_heiha);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_63_chigua), AppResources.DrawableIds.smile_chigua);
		// The 108 to 110 codes sit here, between 63 and 64, matching their position in emojiNames
		// and emojiResIds. A HashMap ignores insertion order, so this position has no effect on
		// lookups.
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_108_shoudao), AppResources.DrawableIds.smile_shoudao);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_109_liekai), AppResources.DrawableIds.smile_liekai);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_110_dalian), AppResources.DrawableIds.smile_dalian);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_64_wenhao), AppResources.DrawableIds.smile_wenhao);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_65_ding), AppResources.DrawableIds.smile_ding);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_66_666), AppResources.DrawableIds.smile_666);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_67_good), AppResources.DrawableIds.smile_good);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_67_good2), AppResources.DrawableIds.smile_good);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_68_ruo), AppResources.DrawableIds.smile_ruo);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_69_huanying), AppResources.DrawableIds.smile_huanying);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_70_lai), AppResources.DrawableIds.smile_lai);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_71_ok), AppResources.DrawableIds.smile_ok);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_72_buyao), AppResources.DrawableIds.smile_buyao);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_73_ye), AppResources.DrawableIds.smile_ye);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_74_woshou), AppResources.DrawableIds.smile_woshou);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_75_ainiyo), AppResources.DrawableIds.smile_ainiyo);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_75_ainiyo2), AppResources.DrawableIds.smile_ainiyo);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_76_chajin), AppResources.DrawableIds.smile_chajin);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_77_baoquan), AppResources.DrawableIds.smile_baoquan);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_78_quantou), AppResources.DrawableIds.smile_quantou);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_79_jiayou), AppResources.DrawableIds.smile_jiayou);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_80_qifu), AppResources.DrawableIds.smile_qifu);
		// Here the second spelling comes first. The order makes no difference unless both
		// resources return the same string, in which case the later put wins.
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_81_rose2), AppResources.DrawableIds.smile_rose);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_81_rose), AppResources.DrawableIds.smile_rose);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_82_diaoxie), AppResources.DrawableIds.smile_diaoxie);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_83_xin), AppResources.DrawableIds.smile_xin);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_84_shangxin), AppResources.DrawableIds.smile_shangxin);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_85_zhong), AppResources.DrawableIds.smile_zhong);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_86_taiyang), AppResources.DrawableIds.smile_taiyang);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_87_yueliang), AppResources.DrawableIds.smile_yueliang);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_88_dangao), AppResources.DrawableIds.smile_dangao);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_89_liwu), AppResources.DrawableIds.smile_liwu);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_90_ganbei), AppResources.DrawableIds.smile_ganbei);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_91_kafei), AppResources.DrawableIds.smile_kafei);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_92_zhutou), AppResources.DrawableIds.smile_zhutou);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_93_huatong), AppResources.DrawableIds.smile_huatong);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_94_lazhu), AppResources.DrawableIds.smile_lazhu);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_95_shandian), AppResources.DrawableIds.smile_shandian);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_96_baobao), AppResources.DrawableIds.smile_baobao);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_97_chifan), AppResources.DrawableIds.smile_chifan);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_98_zuqiu), AppResources.DrawableIds.smile_zuqiu);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_99_yusan), AppResources.DrawableIds.smile_yusan);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_100_bangbangtang), AppResources.DrawableIds.smile_bangbangtang);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_101_qiqiu), AppResources.DrawableIds.smile_qiqiu);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_102_shafa), AppResources.DrawableIds.smile_shafa);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_103_feiji), AppResources.DrawableIds.smile_feiji);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_104_zuichun), AppResources.DrawableIds.smile_zuichun);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_105_zhadan), AppResources.DrawableIds.smile_zhadan);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_106_bianbian), AppResources.DrawableIds.smile_bianbian);
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_107_qingzhu), AppResources.DrawableIds.smile_qingzhu);
		// Last put. The map is returned without further change and stays mutable.
		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_111_plus1), AppResources.DrawableIds.smile_plus_1);
		return map;
	}
	
	/**
	 * Builds the map held by compactEmojiCodeMap. Checked entry by entry, its puts cover every key
	 * that createFullEmojiMap adds, with the same drawables, in a different order. It also adds
	 * two keys, emj_huiyi and emj_qiche, that map to status drawables instead of smile ones, for
	 * 117 puts in all. Lookups in this map therefore recognise every code emojiCodeMap does, plus
	 * those two.
	 */
	private static HashMap<String, Integer> createCompactEmojiMap() {
			HashMap<String, Integer> map = new HashMap<String, Integer>();
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_1_hehe2), AppResources.DrawableIds.smile_hehe);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_1_hehe), AppResources.DrawableIds.smile_hehe);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_2_xixi), AppResources.DrawableIds.smile_xixi);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_3_haha), AppResources.DrawableIds.smile_haha);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_4_keai), AppResources.DrawableIds.smile_keai);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_5_aini), AppResources.DrawableIds.smile_aini);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_6_qinqin), AppResources.DrawableIds.smile_qinqin);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_7_taikaixin), AppResources.DrawableIds.smile_taikaixin);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_8_guzhang), AppResources.DrawableIds.smile_guzhang);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_9_xiaokule), AppResources.DrawableIds.smile_xiaokule);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_13_touxiao), AppResources.DrawableIds.smile_touxiao);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_14_zuoguilian), AppResources.DrawableIds.smile_zuoguilian);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_15_haixiu), AppResources.DrawableIds.smile_haixiu);
	 		map.put(ResourceUtils.getString2(AppResources.StringIds.emj_16_ku), AppResources.DrawableIds.smile_ku);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_17_huaxin), AppResources.DrawableIds.smile_huaxin);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_18_qian), AppResources.DrawableIds.smile_qian);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_20_chijing), AppResources.DrawableIds.smile_chijing);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_21_fanbaiyan), AppResources.DrawableIds.smile_fanbaiyan);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_22_chanzui), AppResources.DrawableIds.smile_chanzui);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_23_landelini), AppResources.DrawableIds.smile_landelini);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_24_sikao), AppResources.DrawableIds.smile_sikao);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_29_xu), AppResources.DrawableIds.smile_xu);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_30_yiwen), AppResources.DrawableIds.smile_yiwen);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_31_han), AppResources.DrawableIds.smile_han);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_32_kun), AppResources.DrawableIds.smile_kun);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_33_dahaqi), AppResources.DrawableIds.smile_dahaqi);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_34_shuijiao), AppResources.DrawableIds.smile_shuijiao);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_35_heng), AppResources.DrawableIds.smile_heng);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_36_bizui), AppResources.DrawableIds.smile_bizui);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_37_bishi), AppResources.DrawableIds.smile_bishi);
			// Put order is out of numeric sequence throughout this method. For a HashMap, order
			// only matters when two resources return identical text, and then the later put wins.
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_65_ding), AppResources.DrawableIds.smile_ding);			
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_38_weiqu), AppResources.DrawableIds.smile_weiqu);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_39_wabishi), AppResources.DrawableIds.smile_wabishi);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_40_shengbing), AppResources.DrawableIds.smile_shengbing);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_41_yun), AppResources.DrawableIds.smile_yun);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_42_tu), AppResources.DrawableIds.smile_tu);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_43_shiwang), AppResources.DrawableIds.smile_shiwang);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_44_kelian), AppResources.DrawableIds.smile_kelian);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_45_lei), AppResources.DrawableIds.smile_lei);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_46_shuai), AppResources.DrawableIds.smile_shuai);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_48_zhuakuang), AppResources.DrawableIds.smile_zhuakuang);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_49_numa), AppResources.DrawableIds.smile_numa);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_50_nu), AppResources.DrawableIds.smile_nu);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_51_gangaxiao), AppResources.DrawableIds.smile_gangaxiao);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_52_zuohengheng), AppResources.DrawableIds.smile_zuohengheng);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_53_youhengheng), AppResources.DrawableIds.smile_youhengheng);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_54_doge), AppResources.DrawableIds.smile_doge);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_67_good), AppResources.DrawableIds.smile_good);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_68_ruo), AppResources.DrawableIds.smile_ruo);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_70_lai), AppResources.DrawableIds.smile_lai);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_71_ok), AppResources.DrawableIds.smile_ok);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_72_buyao), AppResources.DrawableIds.smile_buyao);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_73_ye), AppResources.DrawableIds.smile_ye);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_74_woshou), AppResources.DrawableIds.smile_woshou);
	
			// Both spellings of this code are kept here as well, mapped to one drawable.
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_81_rose2), AppResources.DrawableIds.smile_rose);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_81_rose), AppResources.DrawableIds.smile_rose);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_83_xin), AppResources.DrawableIds.smile_xin);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_84_shangxin), AppResources.DrawableIds.smile_shangxin);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_85_zhong), AppResources.DrawableIds.smile_zhong);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_86_taiyang), AppResources.DrawableIds.smile_taiyang);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_87_yueliang), AppResources.DrawableIds.smile_yueliang);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_88_dangao), AppResources.DrawableIds.smile_dangao);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_90_ganbei), AppResources.DrawableIds.smile_ganbei);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_91_kafei), AppResources.DrawableIds.smile_kafei);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_92_zhutou), AppResources.DrawableIds.smile_zhutou);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_93_huatong), AppResources.DrawableIds.smile_huatong);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_67_good2), AppResources.DrawableIds.smile_good);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_100_bangbangtang), AppResources.DrawableIds.smile_bangbangtang);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_96_baobao), AppResources.DrawableIds.smile_baobao);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_97_chifan), AppResources.DrawableIds.smile_chifan);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_103_feiji), AppResources.DrawableIds.smile_feiji);			
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_94_lazhu), AppResources.DrawableIds.smile_lazhu);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_101_qiqiu), AppResources.DrawableIds.smile_qiqiu);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_102_shafa), AppResources.DrawableIds.smile_shafa);			
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_95_shandian), AppResources.DrawableIds.smile_shandian);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_99_yusan), AppResources.DrawableIds.smile_yusan);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_98_zuqiu), AppResources.DrawableIds.smile_zuqiu);			
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_75_ainiyo), AppResources.DrawableIds.smile_ainiyo);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_75_ainiyo2), AppResources.DrawableIds.smile_ainiyo);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_76_chajin), AppResources.DrawableIds.smile_chajin);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_77_baoquan), AppResources.DrawableIds.smile_baoquan);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_78_quantou), AppResources.DrawableIds.smile_quantou);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_82_diaoxie), AppResources.DrawableIds.smile_diaoxie);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_89_liwu), AppResources.DrawableIds.smile_liwu);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_47_kulutou), AppResources.DrawableIds.smile_kulutou);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_19_fendou), AppResources.DrawableIds.smile_fendou);			
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_66_666), AppResources.DrawableIds.smile_666);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_26_faleng), AppResources.DrawableIds.smile_faleng);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_10_huaixiao), AppResources.DrawableIds.smile_huaixiao);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_11_jizhi), AppResources.DrawableIds.smile_jizhi);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_27_kewang), AppResources.DrawableIds.smile_kewang);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_55_maimeng), AppResources.DrawableIds.smile_maimeng);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_80_qifu), AppResources.DrawableIds.smile_qifu);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_64_wenhao), AppResources.DrawableIds.smile_wenhao);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_12_wulian), AppResources.DrawableIds.smile_wulian);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_28_xingfen), AppResources.DrawableIds.smile_xingfen);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_69_huanying), AppResources.DrawableIds.smile_huanying);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_25_biequ), AppResources.DrawableIds.smile_biequ);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_79_jiayou), AppResources.DrawableIds.smile_jiayou);			
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_106_bianbian), AppResources.DrawableIds.smile_bianbian);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_56_bukaixin), AppResources.DrawableIds.smile_bukaixin);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_63_chigua), AppResources.DrawableIds.smile_chigua);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_108_shoudao), AppResources.DrawableIds.smile_shoudao);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_109_liekai), AppResources.DrawableIds.smile_liekai);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_110_dalian), AppResources.DrawableIds.smile_dalian);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_57_daku), AppResources.DrawableIds.smile_daku);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_62_heiha), AppResources.DrawableIds.smile_heiha);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_59_jingkong), AppResources.DrawableIds.smile_jingkong);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_61_piezui), AppResources.DrawableIds.smile_piezui);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_107_qingzhu), AppResources.DrawableIds.smile_qingzhu);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_60_zaijian), AppResources.DrawableIds.smile_zaijian);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_105_zhadan), AppResources.DrawableIds.smile_zhadan);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_58_zhoumei), AppResources.DrawableIds.smile_zhoumei);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_104_zuichun), AppResources.DrawableIds.smile_zuichun);
			// These values are status_ drawables, so this map can resolve codes to images that
			// neither emojiResIds nor emojiCodeMap contains.
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_huiyi), AppResources.DrawableIds.status_huiyizhong);	
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_qiche), AppResources.DrawableIds.status_waichuzhong);
			map.put(ResourceUtils.getString2(AppResources.StringIds.emj_111_plus1), AppResources.DrawableIds.smile_plus_1);
			// The returned map is a separate instance from the one built by createFullEmojiMap, so
			// changing one leaves the other as it is.
			return map;
	}
}
