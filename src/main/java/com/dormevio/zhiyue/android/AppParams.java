/*
 * Resolves app settings such as list layout, theme, navigation, ads, push and sharing keys in up
 * to three tiers: values from a BuildParam (its fields or its string "runtime" map), then string
 * resources when useDefault is true, then hard-coded defaults. Nearly every getter goes through
 * buildParam(), which asks the model for the local BuildParam lazily and caches the first non-null
 * result. Runtime map reads go through getRuntimeParam and getIntegerRuntimeParam, and resource
 * reads go through getIntConfig and string2Boolean. A few getters read the buildParam field
 * directly, so their result depends on whether a load has already happened.
 */
package com.dormevio.zhiyue.android;

import android.content.Context;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.BuildParam;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardLink.ShowType;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.utils.IOUtils;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class AppParams {
	
	/**
	 * Used for string resources; asset reads use the Context passed to those methods instead.
	 */
	final Context context;
	/**
	 * Source of the BuildParam; while null, buildParam() never fetches.
	 */
	ZhiyueModel zhiyueModel;
	
	/**
	 * Cached BuildParam; stays null until a fetch returns a non-null value.
	 */
	BuildParam buildParam;
	/**
	 * When true, string resources are consulted before the hard-coded fallbacks.
	 */
	boolean useDefault;
	
	static final String TAG = "AppParams";
	
	public AppParams(Context context, ZhiyueModel zhiyueModel) {
		this.context = context;
		this.zhiyueModel = zhiyueModel;
		this.buildParam = null;
	}
	
	public void setUseDefault(boolean useDefault) {
		this.useDefault = useDefault;
	}
	
	/**
	 * Swapping the model does not clear an already cached BuildParam.
	 */
	public void setZhiyueModel(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}
	
	/**
	 * Runtime "feed" wins: "0" gives RIGHTPIC_LIST, "1" gives SPTOPIC, any other integer defers to
	 * showType(). When "feed" is absent or not numeric, the feedTemplate resource is tried under
	 * useDefault before showType(). For example, "7" falls through to the listStyle mapping.
	 */
	public ShowType feedShowType() {
		
		ShowType showType;
		Integer feed =  getIntegerRuntimeParam("feed");
		if (feed != null) {
			switch (feed) {
			case 0:
				showType = ShowType.RIGHTPIC_LIST;
				break;
			case 1:
				showType = ShowType.SPTOPIC;
				break;
			default:
				showType = showType();
			}
		} else {
			if (useDefault ) {
				String listStype = context.getString(R.string.feedTemplate);
				if (listStype.equals("0")) {
					return ShowType.RIGHTPIC_LIST;
				} else if (listStype.equals("1")) {
					return ShowType.SPTOPIC;
				}
			}
			showType = showType();
		}
		return showType;
	}
	
	/**
	 * listStyle 0..5 maps in order to CARD, LIEFTPIC_LIST, RIGHTPIC_LIST, SPTOPIC, GRID,
	 * GRID_NO_TITLE. Any other value falls through to the list_style resource and then to
	 * LIEFTPIC_LIST, so listStyle 9 without defaults yields LIEFTPIC_LIST.
	 */
	public ShowType showType() {
		BuildParam buildParam = buildParam();
		if (buildParam != null) {
			switch (buildParam.getListStyle()) {
			case 0:
				return ShowType.CARD;
			case 1:
				return ShowType.LIEFTPIC_LIST;
			case 2:
				return ShowType.RIGHTPIC_LIST;
			case 3:
				return ShowType.SPTOPIC;
            case 4:
                return ShowType.GRID;
            case 5:
                return ShowType.GRID_NO_TITLE;
			}
		}
		
		if (useDefault) {
			String listStype = context.getString(R.string.list_style);
			if (listStype.equalsIgnoreCase("0")) {
				return ShowType.CARD;
			} else if (listStype.equalsIgnoreCase("1")) {
				return ShowType.LIEFTPIC_LIST;
			} else if (listStype.equalsIgnoreCase("2")) {
				return ShowType.RIGHTPIC_LIST;
			} else if (listStype.equalsIgnoreCase("3")) {
				return ShowType.SPTOPIC;
			} else if (listStype.equalsIgnoreCase("4")) {
				return ShowType.GRID;
			} else if (listStype.equalsIgnoreCase("5")) {
				return ShowType.GRID_NO_TITLE;
			}
		}
		
		return ShowType.LIEFTPIC_LIST;
	}
	
	/**
	 * Reads the field rather than buildParam(), so only an already loaded param counts. True only
	 * for list style 0, and true when neither source applies.
	 */
	public boolean needSummary() {
		
		if (buildParam != null) {
			return buildParam.getListStyle() == 0;
		} else if (useDefault) {
			String listStyle = context.getString(R.string.list_style);
			return (listStyle != null && listStyle.equalsIgnoreCase("0"));
		}
		
		return true;
	}
	
	/**
	 * Any blank result, from either source, is replaced by "grey_st01".
	 */
	public String theme() {
		BuildParam buildParam = buildParam();
		String theme = null;
		if (buildParam != null) {
			theme = buildParam.getTheme();
		} else if (useDefault) {
			theme = context.getString(R.string.theme);
		}else{
			theme = "grey_st01";	//灰色
		}
		
		if(StringUtils.isBlank(theme)){
			theme = "grey_st01";
		}
		return theme;
	}
	
	public boolean isVipSystem() {
		return true;
	}
	
	public String appChName() {
		BuildParam buildParam = buildParam();
		if (buildParam != null) {
			return buildParam.getName();
		} else if (useDefault) {
			return context.getString(R.string.app_name);
		}
		return "";
	}
	
	/**
	 * The integer is used as an AppType ordinal; values at or past MAX's ordinal (6) fall through
	 * to the resource and then to MEDIA.
	 */
	public AppType appType() {
		BuildParam buildParam = buildParam();
		if (buildParam != null) {
			int appType = buildParam.getAppType();
			
			if (appType < AppType.MAX.ordinal())
				return AppType.values()[appType];
		}
		
		if (useDefault) {
			String apptype = context.getString(R.string.app_type);
			int appType = Integer.parseInt(apptype);
			if (appType < AppType.MAX.ordinal())
				return AppType.values()[appType];	
		}
		
		return AppType.MEDIA;

	}
	
	/**
	 * Numeric flags count as true only when exactly 1; resource flags only when "true",
	 * case-insensitive.
	 */
	public boolean userUpload() {
		BuildParam buildParam = buildParam();
		if (buildParam != null) {
			return buildParam.getUserUpload() == 1;
		} else if (useDefault) {
			return string2Boolean(R.string.user_upload);
		}
		
		return true;
	}
	
	public boolean isFull() {
		
		BuildParam buildParam = buildParam();
		if (buildParam != null) {
			return buildParam.getFull() == 1;
		} else if (useDefault) {
			return string2Boolean(R.string.full);
		}
		
		return false;
	}
	public boolean needPost(){
		return false;
	}
	
	public boolean defaultAutoShare() {
		BuildParam buildParam = buildParam();
		if (buildParam != null) {
			return buildParam.getDefaultShare() == 1;
		} else if (useDefault) {
			return string2Boolean(R.string.autoshare);
		}
		
		return false;
	}
	
	/**
	 * Without a param but with useDefault, returns the asset raw/about.txt decoded as UTF-8. A
	 * read failure is printed and "" is returned.
	 */
	public String getAbout(Context con) {
		BuildParam buildParam = buildParam();
		if (buildParam != null) {
			return buildParam.getIntro();
		} else if (useDefault) {
			InputStream in = null;
			
			try {
				in = con.getAssets().open("raw/about.txt");
				return IOUtils.toString(in, "UTF-8");
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				if(in!= null){
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return "";
	}
	
	/**
	 * Works only under useDefault: reads the asset raw/columns and parses it as a JSON array of
	 * ClipMeta. Returns null on a read or parse failure, or when useDefault is false.
	 */
	public List<ClipMeta> complierClips(Context context) {
		
		if (useDefault) {
			InputStream in = null;
			String clips = null;
			try {
				in = context.getAssets().open("raw/columns");
				clips = IOUtils.toString(in, "UTF-8");
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				if(in!= null){
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
			
			if (clips != null) {
				try {
					return JsonParser.getArrayEx(clips, ClipMeta.class);
				} catch (DataParserException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	public boolean needAd() {
		BuildParam buildParam = buildParam();
		if (buildParam != null) {
			return buildParam.getAd() == 1;
		} else if (useDefault) {
			return string2Boolean(R.string.need_ad);
		}

		return true;
	}
	
	/**
	 * Non-blank runtime "ad" values map as follows: "0" gives the first AdType, "1" the second,
	 * and anything else gives OTHER. When "ad" is missing, the second AdType is returned.
	 */
	public AdType getAdType() {
		
		AdType adtype = AdType.BAIDU;//默认使用百度广告
		
		if (buildParam() != null && buildParam().getRuntime() != null && !StringUtils.isBlank(buildParam().getRuntime().get("ad"))) {
			String ad = buildParam().getRuntime().get("ad");
			if (ad.equals("0")) {
				adtype = AdType.UMENG;
			} else if (ad.equals("1")){
				adtype = AdType.BAIDU;
			} else {
				adtype = AdType.OTHER;
			}
		}
		
		return adtype;
	}

	/**
	 * A blank or absent qr falls back to the resource even when useDefault is false.
	 */
	public String getQr() {
		String qr = null;
		BuildParam buildParam = buildParam();
		if (buildParam != null) {
			qr = buildParam.getQr();
		}
		if (StringUtils.isBlank(qr)) {
			qr = context.getString(R.string.qr);
		}

		return qr;
	}
	


	/**
	 * May return null when there is no param and useDefault is false.
	 */
	public String slotId() {
		String slot = null;
		BuildParam buildParam = buildParam();
		if (buildParam != null) {
			slot = buildParam.getAndroidAdSlot();
		}
		
		if (useDefault && StringUtils.isBlank(slot)) {
			slot = context.getString(R.string.slot_id);
		}
		
		return slot;
	}
	
	/**
	 * Inverted relative to the other flags: runtime value 0 means true.
	 */
	public boolean showNoteUser() {
	    
	    Integer shownoteuser =	getIntegerRuntimeParam("shownoteuser");
	    if (shownoteuser != null) {
	        return shownoteuser == 0;
	    } else if (useDefault) {
                return string2Boolean(R.string.shownoteuser);
            }
	    return false;
	}
	
	/**
	 * Checks the runtime value first, then the resource. Blank values and the literal "null" count
	 * as absent at both tiers, and null is returned when neither tier yields a key.
	 */
	public String getWxKey() {
		String wxKey = getRuntimeParam("wxKey");
		if (!StringUtils.isNotBlank(wxKey) || wxKey.equals("null")) {
			wxKey = null;
		} else {
			Log.d(TAG, "runtimeParam wxKey = " + wxKey);
			return wxKey;
		}
		
		if (useDefault) {
			wxKey = context.getString(R.string.wxkey);
			if (!StringUtils.isNotBlank(wxKey) || wxKey.equals("null")) {
				wxKey = null;
			} else {
				Log.d(TAG, "configParam wxKey = " + wxKey);
				return wxKey;
			} 
		}
		
		Log.d(TAG, "wxKey is null");
		
		return wxKey;
	}
	

	public boolean isNav() {		
		return getNavType() == NavType.CUBE;
	}
	
	/**
	 * Fixed navigation takes precedence; otherwise "navi" is used as a NavType index. For example,
	 * "1" gives CUBE and "5" gives MENU. A negative index throws inside the try and is swallowed,
	 * also giving MENU.
	 */
	public NavType getNavType() {
		boolean isFixNav = isFixNav();
		if (isFixNav)
			return NavType.FIX;
		
		String navi =  getRuntimeParam("navi");
			
		if (useDefault && StringUtils.isBlank(navi)) {
			navi = context.getString(R.string.navi);
		}
		
		if (StringUtils.isNotBlank(navi)) {
			try {
				int i = Integer.parseInt(navi);
				if (i < NavType.values().length) {
					return NavType.values()[i];	
				}
			}catch(Exception e){}
		}
			
		return NavType.MENU;
	}
	
	/**
	 * Under useDefault with no cached field, the resource replaces the runtime value. "0" gives
	 * ALL_CLOSE, "2" gives VIP_CLOSE, and everything else, including blank or "null", gives NOMAL.
	 */
	public ArticleShareStat articleShareStat() {

		String share = getRuntimeParam("share");
		if(useDefault && buildParam==null){
			share = context.getString(R.string.article_share_stat);
		}
		if (StringUtils.isBlank(share) || share.equals("null")) {
			return ArticleShareStat.NOMAL;
		} else {
			if (share.equals("0")) {
				return ArticleShareStat.ALL_CLOSE;
			} else {
				if(share.equals("2")){
					return ArticleShareStat.VIP_CLOSE;
				}else{
					return ArticleShareStat.NOMAL;
				}
				
			}
		}
	}
	
	/**
	 * A non-blank runtime value is returned as-is; the "null" literal check applies only to the
	 * resource.
	 */
	public String getSecret() {
		String secret = getRuntimeParam("secret");
		if (!StringUtils.isNotBlank(secret)) {
			if (useDefault) {
				secret = context.getString(R.string.secret);
				if (!StringUtils.isNotBlank(secret) || secret.equals("null")) {
					secret = "";
				}
				
			}else {
				secret = "";
			}
			
		} 
		return secret;
	}
	
	/**
	 * True only when runtime "debug" is exactly "1".
	 */
	public boolean isDebugPush() {
		BuildParam buildParam = buildParam();
		if (buildParam != null && buildParam.getRuntime() != null && !StringUtils.isBlank(buildParam.getRuntime().get("debug"))) {
			return StringUtils.equals(buildParam.getRuntime().get("debug"), "1");
		} else {
			return false;
		} 
	}
	
	
	/**
	 * Returns true when "sms" is absent or blank, or equals "0"; any other non-blank value
	 * disables it.
	 */
	public boolean enableSMS() {
		BuildParam buildParam = buildParam();
		if (buildParam != null && buildParam.getRuntime() != null && !StringUtils.isBlank(buildParam.getRuntime().get("sms"))) {
			return StringUtils.equals(buildParam.getRuntime().get("sms"), "0");
		} else {
			return true;
		} 
	}
	
	
	/**
	 * Returns the raw runtime "addr" entry, which may be null.
	 */
	public String getAddrText() {
		BuildParam buildParam = buildParam();
		if (buildParam != null && buildParam.getRuntime() != null) {
			return buildParam.getRuntime().get("addr");
		} else {
			return null;
		} 
	}
	
	public static enum ArticleShareStat {
		ALL_CLOSE,NOMAL,VIP_CLOSE
	}
	
	/**
	 * True when "hnav" (or, under useDefault, the hnav resource) equals NORMAL's ordinal 1 or
	 * DISTRICT's ordinal 2.
	 */
	public boolean isFixNav() {
		boolean ret = false;
		
		Integer i = getIntegerRuntimeParam("hnav");
		
		if (i != null) {
			if (i==FixNavType.NORMAL.ordinal() || i==FixNavType.DISTRICT.ordinal())
				ret = true;
		} else if (useDefault) {
			i = getIntConfig(R.string.hnav);
			if (i != null && (i==FixNavType.NORMAL.ordinal() || i==FixNavType.DISTRICT.ordinal()))
				ret = true;
		} 
		
		return ret;
	}
	
	/**
	 * Static form for an arbitrary param with no resource fallback; the do/while(false) block
	 * gives early exits via break. Non-numeric "hnav" leaves the result false.
	 */
	public static boolean isFixNav(BuildParam param) {
		
		boolean ret = false;
		
		do {
			
			if (param == null)
				break;
			
			if (param.getRuntime() == null)
				break;
		
			String temp = param.getRuntime().get("hnav");
			if (temp == null)
				break;
			
			try {
				Integer i = new Integer(Integer.parseInt(temp));
				if (i != null) {
					if (i==FixNavType.NORMAL.ordinal() || i==FixNavType.DISTRICT.ordinal())
						ret = true;
				}
			} catch(Exception e) {
			}
			
		} while(false);
		
		return ret;
	}
	
	/**
	 * Mirrors getNavType on the given param without resources. A missing runtime map or, when not
	 * fixed, a missing "navi" gives false.
	 */
	public static boolean isNav(BuildParam param) {
		
		boolean ret = false;
		
		do {
			
			if (param == null)
				break;
			
			if (param.getRuntime() == null)
				break;
			
			NavType type = NavType.MENU;
			
			if (isFixNav(param)) {
				type = NavType.FIX;
			} else {
				
				String temp = param.getRuntime().get("navi");
				if (temp == null)
					break;
				
				try {
					int i = Integer.parseInt(temp);
					if (i < NavType.values().length) {
						type = NavType.values()[i];	
					}
				}catch(Exception e){}
			}
			
			if (type == NavType.CUBE)
				ret = true;
			
			
		} while(false);
		
		return ret;
	}
	
	/**
	 * Returns the raw hnav integer without a range check; 0 when nothing parses.
	 */
	public int getFixNavType() {
		Integer res = getIntegerRuntimeParam("hnav");
		if(res == null){
			if(useDefault){
				res = getIntConfig(R.string.hnav);
			}else{
				res = 0;
			}
		}
		return res != null ? res : 0;
	}
	
	/**
	 * Only an exact 1 enables; a missing or unparsable value disables when useDefault is false.
	 */
	public boolean isOrderEnabled() {
		boolean ret = true;
		
		Integer temp = getIntegerRuntimeParam("order");
		if (temp != null) {
			if (temp != 1)
				ret = false;
		} else if (useDefault) {
			temp = getIntConfig(R.string.order);
			if (temp == null || temp != 1) {
				ret = false;
			}
		} else {
			ret = false;
		}
		
		return ret;
	}
	

	public boolean isRegionEnabled() {
		boolean ret = true;
		
		Integer temp = getIntegerRuntimeParam("region");
		if (temp != null) {
			if (temp != 1)
				ret = false;
		} else if (useDefault) {
			temp = getIntConfig(R.string.region);
			if (temp == null || temp != 1) {
				ret = false;
			}
		} else {
			ret = false;
		}
		
		return ret;
	}
	
	/**
	 * Consults the runtime map only; no resource tier.
	 */
	public boolean isPayEnabled() {
		boolean ret = true;
		
		Integer temp = getIntegerRuntimeParam("pay");
		if (temp != null) {
			if (temp != 1)
				ret = false;
		} else {
			ret = false;
		}
		
		return ret;
		
	}
	
	/**
	 * The runtime index is used only when the field is non-null, which the preceding
	 * getIntegerRuntimeParam call ensures once a load succeeds. Out-of-range values fall to the
	 * resource tier.
	 */
	public NavBlockType getBlockType() {
		NavBlockType blockType = NavBlockType.NORMAL;
		
		Integer i = getIntegerRuntimeParam("blockType");
		NavBlockType[] values = NavBlockType.values();
		if (buildParam != null && i != null && i < values.length) {
			blockType = NavBlockType.values()[i];
		} else if (useDefault) {
			i = getIntConfig(R.string.blockType);
			if (i != null && i < values.length)
				blockType = NavBlockType.values()[i];
		}
		
		return blockType;
	}
	
	/**
	 * Only an explicit 0 hides the location; every other case leaves it shown.
	 */
	public boolean communityShowLoc() {
		boolean ret = true;
		
		Integer i = getIntegerRuntimeParam("showLoc");
		if (i != null) {
			if (i == 0)
				ret = false;
		} else if (useDefault) {
			i = getIntConfig(R.string.showLoc);
			if (i != null && i == 0)
				ret = false;
		}					
		return ret;		
	}

	public boolean isMpList() {		
		return true;
	}
	
	/**
	 * Same tiering as getBarUrl and getWelcomeSlotId: a non-blank runtime value, else a resource
	 * that is neither blank nor "null" (ignoring case), else "".
	 */
	public String qqKey() {
		String qqkey = getRuntimeParam("qqKey");
		if (!StringUtils.isNotBlank(qqkey)) {
			if (useDefault) {
				qqkey = context.getString(R.string.qqkey);
				if (!StringUtils.isNotBlank(qqkey) || qqkey.equalsIgnoreCase("null")) {
					qqkey = "";
				}
				
			}else {
				qqkey = "";
			}
			
		} 
		return qqkey;
	}
	
	public String getBarUrl() {
		String barUrl = getRuntimeParam("barURL");
		if (!StringUtils.isNotBlank(barUrl)) {
			if (useDefault) {
				barUrl = context.getString(R.string.barUrl);
				if (!StringUtils.isNotBlank(barUrl) || barUrl.equalsIgnoreCase("null")) {
					barUrl = "";
				}
				
			}else {
				barUrl = "";
			}
			
		} 
		return barUrl;
	}
	
	public String getWelcomeSlotId() {
		String welcomeSlotId = getRuntimeParam("androidSplashAdSlot");
		if (!StringUtils.isNotBlank(welcomeSlotId)) {
			if (useDefault) {
				welcomeSlotId = context.getString(R.string.androidSplashAdSlot);
				if (!StringUtils.isNotBlank(welcomeSlotId) || welcomeSlotId.equalsIgnoreCase("null")) {
					welcomeSlotId = "";
				}
				
			}else {
				welcomeSlotId = "";
			}
			
		} 
		return welcomeSlotId;
	}
	
	/**
	 * Any non-blank "logo" value, even "0", yields true.
	 */
	public boolean showLogo() {
		String showLogo = getRuntimeParam("logo");
		if (StringUtils.isNotBlank(showLogo)) {
			return true;
		}
		return false;
	}
	
	
	public String getIcon() {
		BuildParam buildParam = buildParam();
		if (buildParam != null)	 {
			return buildParam.getIcon();
		}
		return "";
	}
	/**
	 * With a param present, only the runtime "pushType" is considered. Indices at or past MAX's
	 * ordinal (2), or missing values, give GETUI without consulting resources.
	 */
	public PushType getPushType() {
		
		BuildParam buildParam = buildParam();
		if (buildParam != null) {
			
			Integer pushType = getIntegerRuntimeParam("pushType");
			if (pushType != null) {
				Log.d("push", "push type from rumtime: "+ pushType);
				if (pushType < PushType.MAX.ordinal()) {
					return PushType.values()[pushType];
				}
			}
			Log.d("push", "push type from rumtime  getui "); 
			return PushType.GETUI;
		} else if (useDefault) {
			
			Integer pushType = getIntConfig(R.string.pushType);
			Log.d("push", "push type use default: "+ pushType);
			if (pushType != null)
				if (pushType < PushType.MAX.ordinal()) {
					return PushType.values()[pushType];
				}
		}
		Log.d("push", "push type getui "); 
		return PushType.GETUI;
	}
	
	/**
	 * May return null when the runtime value is blank and useDefault is false.
	 */
	public String getPushKey() {
		String pushKey = getRuntimeParam("pushKey");
		if (!StringUtils.isNotBlank(pushKey) && useDefault) {
			pushKey = context.getString(R.string.pushKey);
		}
		return pushKey;
	}
	/**
	 * Triggers a load only when nothing is cached; it never refetches.
	 */
	public void updateBuildParam(){
		this.buildParam = buildParam();
	}
	public static enum PushType {
		GETUI,BAIDU,MAX
	}
	
	public static enum NavBlockType {
		NORMAL,VERTICAL,HORIZONTAL
	}
	
	//0为无。1为普通。2为区域分类
	public static enum FixNavType {
		NO,NORMAL,DISTRICT
	}
	
	public static enum NavType {
		MENU, CUBE,FIX
	}
	
	/**
	 * MAX is a bound used by appType(), not a real type.
	 */
	public static enum AppType {
		
		MEDIA,COMMUNITY,VIP,REGION,PORTAL,MOMMY,MAX
	}
	
	public static enum AdType {
		UMENG,BAIDU,OTHER
	}
	
	/**
	 * Returns null when there is no param or it has no runtime map.
	 */
	private String getRuntimeParam(String key) {
		
		BuildParam buildParam = buildParam();
		if (buildParam != null) {
			Map<String, String> runtime = buildParam.getRuntime();
			if (runtime != null)
				return runtime.get(key);
		}
		
		return null;
	}
	
	/**
	 * Returns null for missing or non-numeric text; for example, "12a" gives null.
	 */
	private Integer getIntegerRuntimeParam(String key) {
		
		String temp = getRuntimeParam(key);
		Integer i;
		if (temp != null) {
			try {
				i = new Integer(Integer.parseInt(temp));
				return i;
			} catch(Exception e) {
			}
		}
		
		return null;
		
	}
	
	/**
	 * The literal "null" and non-numeric resources both give null.
	 */
	private Integer getIntConfig(int resourceId) {
		
		Integer i;
		String temp = context.getString(resourceId);
		
		if (temp != null && !temp.equals("null")) {
			try {
				i = new Integer(Integer.parseInt(temp));
				return i;
			} catch (Exception e) {}
		}
		
		return null;
	}
	
	/**
	 * Only "true", case-insensitive, counts as true.
	 */
	private boolean string2Boolean(int resourceId) {
		
		String str = context.getString(resourceId);
		if (str != null)
			return str.equalsIgnoreCase("true");
		
		return false;
	}
	
	/**
	 * On an exception the failure is logged and the field stays null, so the next call retries the
	 * fetch.
	 */
	private BuildParam buildParam() {
		if (buildParam == null && zhiyueModel != null) {
			try {
				buildParam = zhiyueModel.fetchLocalBuildParam();
			} catch(Exception e) {
				Log.d("AppParams", "getLocalBuildParam() " + e.getMessage());
			}
		}
		
		return buildParam;
	}
}
