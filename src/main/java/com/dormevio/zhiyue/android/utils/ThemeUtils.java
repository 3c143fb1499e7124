/*
 * Resolves default drawable and color ids to theme-specific ones. A static table pairs each
 * default id with a theme attribute. themingResInFrame looks that attribute up in the given
 * context's theme and returns the id it points to. It falls back to the original id when the id is
 * unmapped or the theme leaves the attribute unset. getThemeRes picks a style from a theme colour
 * string.
 */
package com.dormevio.zhiyue.android.utils;

import android.content.Context;
import android.content.res.TypedArray;

import com.dormevio.zhiyue.android.R;

import java.util.HashMap;

public class ThemeUtils {
	static final String TAG = "ThemeUtils";
	

	/**
	 * Keys are drawable or color resource ids and values are attribute ids; it is filled once in
	 * the static initializer and read only by resToAttr. A new themable resource needs an entry
	 * here plus a value for its attribute in the theme styles, otherwise the default id is kept.
	 */
	static HashMap<Integer,Integer> resAttrMap = new HashMap<Integer, Integer>();
	static {
		resAttrMap.put(R.drawable.ico_arrowleft, R.attr.cuttHeaderBtnArrowleft);
		resAttrMap.put(R.drawable.ico_refresh, R.attr.cuttHeaderBtnRefresh);
		resAttrMap.put(R.drawable.postnew__ios7, R.attr.cuttHeaderBtnPostnew);
		
		resAttrMap.put(R.drawable.btn_style0, R.attr.cuttBannerBtnViceStyle);
		
		resAttrMap.put(R.drawable.article_like__ios7, R.attr.cuttArticleBannerBtnLike);
		resAttrMap.put(R.drawable.article_liked__ios7, R.attr.cuttArticleBannerBtnLiked);
		
		resAttrMap.put(R.drawable.find_near, R.attr.cuttChattingFindNear);
		resAttrMap.put(R.drawable.find_interest_recommend, R.attr.cuttChattingFindInterestRecommend);
		
		// Navigation items come in select and cancel pairs, each with its own attribute, so a
		// theme can style both states independently.
		resAttrMap.put(R.drawable.nav_fix_article_select, R.attr.cuttNavFixArticleSelect);
		resAttrMap.put(R.drawable.nav_fix_article_cancel, R.attr.cuttNavFixArticleCancel);
		resAttrMap.put(R.drawable.nav_fix_community_select, R.attr.cuttNavFixCommunitySelect);
		resAttrMap.put(R.drawable.nav_fix_community_cancel, R.attr.cuttNavFixCommunityCancel);
		
		resAttrMap.put(R.drawable.nav_fix_vip_select, R.attr.cuttNavFixVipSelect);
		resAttrMap.put(R.drawable.nav_fix_vip_cancel, R.attr.cuttNavFixVipCancel);
		
		resAttrMap.put(R.drawable.nav_fix_chatting_select, R.attr.cuttNavFixChattingSelect);
		resAttrMap.put(R.drawable.nav_fix_chatting_cancel, R.attr.cuttNavFixChattingCancel);
		
		resAttrMap.put(R.drawable.nav_fix_more_select, R.attr.cuttNavFixMoreSelect);
		resAttrMap.put(R.drawable.nav_fix_more_cancel, R.attr.cuttNavFixMoreCancel);
		
		resAttrMap.put(R.drawable.nav_fix_plugin_cancel, R.attr.cuttNavFixPluginCancel);
		resAttrMap.put(R.drawable.nav_fix_plugin_select, R.attr.cuttNavFixPluginSelect);

		resAttrMap.put(R.drawable.nav_fix_publish_cancel, R.attr.cuttNavFixPublishCancel);
		resAttrMap.put(R.drawable.nav_fix_publish_select, R.attr.cuttNavFixPublishSelect);

		resAttrMap.put(R.drawable.nav_fix_qrappscan_cancel, R.attr.cuttNavFixQrappscanCancel);
		resAttrMap.put(R.drawable.nav_fix_qrappscan_select, R.attr.cuttNavFixQrappscanSelect);

		resAttrMap.put(R.drawable.nav_fix_privated_cancel, R.attr.cuttNavFixPrivatedCancel);
		resAttrMap.put(R.drawable.nav_fix_privated_select, R.attr.cuttNavFixPrivatedSelect);

		resAttrMap.put(R.drawable.nav_fix_like_cancel, R.attr.cuttNavFixLikeCancel);
		resAttrMap.put(R.drawable.nav_fix_like_select, R.attr.cuttNavFixLikeSelect);

		resAttrMap.put(R.drawable.nav_fix_order_cancel, R.attr.cuttNavFixOrderCancel);
		resAttrMap.put(R.drawable.nav_fix_order_select, R.attr.cuttNavFixOrderSelect);

		resAttrMap.put(R.drawable.nav_fix_district_square_cancel, R.attr.cuttNavFixSquareCancel);
		resAttrMap.put(R.drawable.nav_fix_district_square_select, R.attr.cuttNavFixSquareSelect);

		resAttrMap.put(R.drawable.nav_fix_sp_cancel, R.attr.cuttNavFixSpCancel);
		resAttrMap.put(R.drawable.nav_fix_sp_select, R.attr.cuttNavFixSpSelect);

		resAttrMap.put(R.drawable.nav_fix_shareapp_cancel, R.attr.cuttNavFixShareAppCancel);
		resAttrMap.put(R.drawable.nav_fix_shareapp_select, R.attr.cuttNavFixShareAppSelect);

		resAttrMap.put(R.drawable.nav_fix_search_cancel, R.attr.cuttNavFixSearchCancel);
		resAttrMap.put(R.drawable.nav_fix_search_select, R.attr.cuttNavFixSearchSelect);

		resAttrMap.put(R.drawable.nav_fix_setting_cancel, R.attr.cuttNavFixSettingCancel);
		resAttrMap.put(R.drawable.nav_fix_setting_select, R.attr.cuttNavFixSettingSelect);
		
		resAttrMap.put(R.drawable.nav_fix_tougao_cancel, R.attr.cuttNavFixTougaoCancel);
		resAttrMap.put(R.drawable.nav_fix_tougao_select, R.attr.cuttNavFixTougaoSelect);
		
		
		resAttrMap.put(R.drawable.ico_community_like, R.attr.cuttCommunityItemLike);
		resAttrMap.put(R.drawable.ico_community_comment, R.attr.cuttCommunityItemComment);
		
		
		// Color ids go through the same lookup, so theming applies to text colours as well as
		// icons.
		resAttrMap.put(R.color.iOS7_b, R.attr.cuttColorTextSub);
		
		resAttrMap.put(R.color.nav_fix_footer_font_select_black, R.attr.cuttNavFixItemFontSelect);
		resAttrMap.put(R.color.nav_fix_footer_font_cancel_black, R.attr.cuttNavFixItemFontCancel);
		
	}

	/**
	 * Matches by prefix, so any value starting with one of the three codes gets that style; every
	 * other value falls back to the grey style.
	 */
	public static int getThemeRes(String theme_color) {
		
		if(theme_color.startsWith("blue_st01")) { //蓝色
			return R.style.cuttThemeStyle_Blue;
		}else if(theme_color.startsWith("pink_st01")) {//粉红色
			return R.style.cuttThemeStyle_Pink;
		}else if(theme_color.startsWith("red_ckxx01")) {//红色
			return R.style.cuttThemeStyle_Red_ckxx01;
		}else {	
			return R.style.cuttThemeStyle_Grey;
		}
	}
	
	public static int themingResInFrame(Context themedContext, int resId) {
		int result = resId;
		int attrOfResId = resToAttr(resId);
		// 0 means resToAttr found no mapping, and resId is returned without reading the theme.
		if (attrOfResId != 0) {
			int[] attrs = { attrOfResId };
			// Resolves against the context's current theme, so the themed id appears only when
			// that context carries a style defining the attribute.
			TypedArray ta = themedContext.obtainStyledAttributes(attrs);
			// Falls back to resId when the theme does not define the attribute.
			result = ta.getResourceId(0, resId);
			// Recycled right after the single read so the TypedArray is not held.
			ta.recycle();
		}
		Log.d(TAG, "themingRes from " + resId + " to " + result);
		return result;
	}
	
	/**
	 * 0 is never a valid Android resource id, so it serves as the "no attribute" result for
	 * unmapped ids.
	 */
	private static int resToAttr(int resId) {
		Integer attrId = resAttrMap.get(new Integer(resId));
		return attrId == null ? 0 : attrId.intValue();
	}
}
