/*
 * Builds an HTML page for an article web view by appending markup to one StringBuilder, which
 * toString returns. A page starts with beginCssFile (or begin, or appendHtmlCssAndScript for an
 * already complete document), then takes paragraphs, escaped text, images, anchors and comment
 * quotes, and is closed with end. The head written by beginCssFile carries two scripts that later
 * calls depend on: fontSizeJS resizes the element with id content, and loadImageJs swaps image
 * sources. addImage writes placeholder images keyed by an MD5 of their URL, and
 * buildchangeImageSrcScript produces the call that replaces each one once the real image is ready.
 * getVideoImage, getImageHint and findPos are static helpers that work on sizes and image
 * references.
 */
package com.dormevio.zhiyue.android.model.transform;

import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.article.ArticleCommentMeta;
import com.dormevio.zhiyue.android.model.meta.article.VideoImage;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.MD5String;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.List;

public class HtmlBuilder {

	/**
	 * Sets the page width to the device width and pins the scale at 1 with user-scalable=0, so the
	 * reader cannot pinch-zoom the article.
	 */
	public final static String headMeta = "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1, user-scalable=0\"/>";

	/**
	 * Defines changeImageSrc(imageid, destSrc). It scans every img element and sets src on each
	 * one whose real_src attribute equals imageid. addImage puts the MD5 of the image URL in
	 * real_src, so the imageid passed in must be that same MD5.
	 */
	public final static String loadImageJs = "<script type=\"text/javascript\">" + "function changeImageSrc(imageid, destSrc) {"
			+ "var elems = document.getElementsByTagName('img'); " + "for(var a=0;a<elems.length; a++) {"
			+ "if(elems[a].getAttribute('real_src') == imageid) { " + "elems[a].src = destSrc; " + "elems[a].class = \"\" "
			+ "}" + "}" + "}" + "</script>";

	/**
	 * Adds three functions that set the font size of the element with id content to 14px, 18px or
	 * 22px. The page must contain that id, which begin, beginCssFile and the "#content" div
	 * provide.
	 */
	public final static String fontSizeJS = "<script type=\"text/javascript\">" + "function fontSmall(){"
			+ "document.getElementById('content').style.fontSize = '14px';" + "}" + "function fontMedium(){"
			+ "document.getElementById('content').style.fontSize = '18px';" + "}" + "function fontLarge(){"
			+ "document.getElementById('content').style.fontSize = '22px';" + "}" + "</script>";

	/**
	 * Holds the base stylesheet. It hides many source-page classes with display:none and styles
	 * the content area, embeds and links. It also defines theme rules keyed on body classes of the
	 * form t7-<theme>, which beginCssFile and appendHtmlCssAndScript produce, and the new-bg class
	 * added for grey_st01.
	 */
	public final static String defaultCss = "body{margin:0;overflow-x:hidden;background:#efeff4;}\n"
			+ ".gray{background: #fafafa} a{text-decoration: none;}\n"
			+ ".users, .si,.fy,.fed, h1, .source, .time, #source-link,.line,.nfin, .nba-r, #page-nav, #item-note,.item-note, .embed-video, .t-url, .t-desc, .t-more {display:none}\n"
			+ ".content{color:#111;font:17px helvetica;" + "margin:0 20px;" + "text-align:justify;"
			+ "line-height:1.5em;" + "overflow-x:hidden;"
			+ "padding-bottom:1em}\n" + ".h2{font:11.5px helvetica;color:#999;margin-top:5px}\n"
			+ ".img, .img span {text-align:center;display:block}\n"
			+ ".content img {max-width: 99% !important}\n" + ".vi{position:relative;display:block;text-align:center}\n"
			+ ".gw .ht, .hw .gt {color: #aaa}\n" + ".content a {color:#333}\n" + "table {width:100%}\n"
			+ ".bi .content{font-size:18px}\n" + ".sm .content{font-size:14px}\n" + ".mi .content{font-size:16px}\n"
			+ "blockquote {padding: 0 0 0 15px;" + "margin: 0 0 18px;" + "border-left: 5px solid #eeeeee;" + "}\n"
			+ ".video {width: 300px;" + "height: 200px;" + "margin: 10px auto;" + "}\n"
			+ ".video video, .video-js {width:300px; height:200px} .video-js {overflow:hidden}\n"
			+ ".weibo{background-color:#fff; margin: 10px}\n"
			+ ".ut{vertical-align:top;border:2px transparent;display:inline-block;padding-left:6px;position:absolute;width:70px;height:15px;background:#fff;color:#bdbdbd;left:30px;top:-10px;}\n"
			+ ".wh,.oh{float:left;padding:10px;}\n" + ".wh img{width:30px;height:30px;}\n"
			+ ".wt,.ot{margin-left:50px;line-height:20px;padding:15px 15px 10px 0;" + "min-height: 25px;"
			+ "}\n" + ".wt span{color:#444;font-weight:700;}\n" + ".r{-webkit-border-radius:4px;}\n"
			+ ".w,.o{color:#666;font-size:.9em;line-height:1.2em;text-align:justify;}\n"
			+ ".o{background-color:#f7f7f7;border:1px #eee solid;font-size:.8em;line-height:1.2em;margin-top:20px;position:relative;padding:0 10px 10px 0;}\n"
			+ ".oh img{width:25px;height:25px;}\n" + ".ot{margin-left:45px;padding:15px 0 0;}\n"
			+ ".ub{margin:15px 0 0 70px;}\n" + ".ui{font-size:.8em;width:260px;height:60px;display:inline-block;margin:auto;padding:10px 0;}\n"
			+ ".n{line-height:1em;padding:0 0 4px;}\n" + ".ws{height:2px;margin-top: 5px;}\n"
			+ ".box{border:0 solid #bbb;display:inline-block;}\n"
			+ ".box2{border:0 solid #bbb;width:50px;height:50px;float:left;margin:10px;}\n"
			+ ".lnk:before,.lnk:after {\n"
			+ "    background: url(data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAKAAAAAgCAYAAACVf3P1AAADTElEQVR4Ae1X224sMQjb9v//uS1VvUIW5LIBkulOXjIBArbjrs55PA5bX3/rMFg3nCQFPpL6TrcV33mXPn6Wl7vj11Zg+8O2jKelvU2o1fg/31sNOGo+yH2KCT3cp+CDXlfYtxnQekTrAbnOqqkSmrHw3J3YGMtVzp87gFoP6T2eF9+Bm2cKNlmIW7yQO3UXzFg7MJYbUMgyUf2InOOzdZ9rMs48dwZzBp6InsyJzxEzej3KDciARh5ypIb7Zp5PwxPJtdqEpQZkcld8SAuzjjHHSHNE99K4de9KDqUGBGHZZWnS9/ceBbx3qDJhiQGFDJbILN8zcs/Wz/S+ax+PnSZM/RUaMY5HHsbgHr163IveNQ7GoHMyl/PRWLL6MQ/MyeST9gvokQEp7K26Vg73d+9XwDiqkWe0TI4pBrQACzksFsSqt2Jyn++edr4CxpZmHn7rPVp9RnPhBrSAMik5ywJI/S2xkR64u2O38AkO5rEDW8RMj4fHe2Xm0wQrTXDXAuiRwR3eI3pwz6izxgZeOiZzEI+aubMPcwOWSI5hv4AW2FmgET0gUvYOrLMcs3FF9q/gFmJAPIYmPws+ooeen/E9wsnikYGlomcFl2UDWiC9h7JqRUgr7vWoEL41Q+MCbh3z+LR6npgDN8bGXDk/e176N6AF0gNo1XpgvR5efXWcuQCvFwc+zkscd1Fzwm7hzMIaasCemB4xLXqvh67d+c1cgJvjeDgrbuFHHytXEfNwZuF62YAMdBQg34Ooo/dRf8LOXMCB47NY0Wf23mq9hzsTT4gBMwGuipp9nx8NWnAcOJDHebQO9Vn7LhzlBtRE+TGyxM3uqznJLM1L53TcwjRTa91/Nabn6h49vLr21e/l/wXPDPaIzvQ4sZYfSvOUHNaJ2DVWjU8w63PWd5kBPaJZxKr78oMJX1mjOGZqR3v26ryZzKXXZyUfYkCPCIBZ+UqSwJG9W5yEu6zWbM5bfVr3I3PVs5d+ZkeE4xoRq5pk5AON9rJ4467mz3U6h/rMXc+vni28Qg342/CHBQTT5BDbQRKzq3eLfw/DO+kjWjzN0hPGy8+I/G7iQrMRjd5Vm2UDisi3wLDavc8qEGJADLWM+K5/2dDk3tsKfAO3BtwiY8nNBwAAAABJRU5ErkJggg==) no-repeat;\n"
			+ " \tbackground-size: 80px 16px\n" + "}\n"
			+ ".lnk{line-height:25px;margin-left:31px;position:relative;margin-right:25px;color:#fff !important;display:inline-block;text-decoration:none;background: #16a085;white-space: nowrap;font-size:17px !important}\n"
			+ ".lnk:before{width:28px;display:inline-block;height:25px;line-height:25px;position:absolute;content:'';left:-28px;top:0;-webkit-border-radius:2px 0 0 2px}"
			+ "\n.lnk:after{width:20px;content:'';display:inline-block;position:absolute;right:-20px;height:25px;top:0;background-position: -58px 4px;-webkit-border-radius:0 2px 2px 0;}\n"
			+ ".lnk-t0,.lnk-t0:before,.lnk-t0:after {background-color:#16a085}\n"
			+ ".lnk-t1,.lnk-t1:before,.lnk-t1:after {background-color:#ed7c11}\n"
			+ ".lnk-t1:before {background-position:0 4px}\n" + ".lnk-t0:before {background-position:-30px 4px}\n"
			+ ".wb img {max-width: 220px}\n" + "p {margin: 10px 0;}\n" + "audio {width: 100px;}\n"
			+ ".audio {text-align: center}\n" + ".map{margin:0;padding:0;width:99%;text-align:center}\n"
			+ "@media only screen and (-webkit-min-device-pixel-ratio: 2) {.map {width:100%}}\n"
			+ ".article, .related {text-decoration: none; color: #3498db !important; font-weight: bold;}\n"
			+ "a.related {display: block;}\n"
			+ "a.related span { margin-right: 5px;color: #fff; font-size: 0.8em;padding: 2px;background-color: #2980b9;}\n"
			+ ".slide em{position:absolute;right:5px;bottom:5px;background:rgba(0,0,0,.6);padding:4px 8px;line-height:25px;color:#fff;font-style: normal;}"
			+ ".slide .a{display:block;position:relative;overflow:hidden;padding:5px;border:1px solid #999;background:#fff;position:relative;line-height:0;max-height:300px;min-height:100px}" +
			".slide .sp{position:absolute;bottom:0;width:100%;left:0;right:0;height:5px;background:#fff}"
			+ ".slide .l{text-align:center;width:100%;display:block;color:#999;font-weight:400;text-decoration: none; }"
			+ ".slide img{width:100%}\n" +
			".au{border:1px solid #b3b3b3;background:#fff;padding:10px;height:40px;text-decoration:none;overflow:hidden}" +
			".au-p{float:left;margin-right:10px}" +
			".au-p img{border-radius:40px}" +
			".au-n{font-size:17px;line-height:23px;color:#111}" +
			".au-d{font-size:12px;line-height:20px;color:gray;}" +
			".au-i{float:right;width:16px;height:16px;display:inline-block;border-right:1px solid #bcbcbc;border-top:1px solid #bcbcbc;-webkit-transform:rotate(45deg);margin:10px}" +
			".au-d,.au-n{display:block;" +
			"white-space: nowrap;max-width: 200px;text-overflow:ellipsis;overflow: hidden;" +
			"}.au a{text-decoration:none;overflow:hidden}\n" +
			"a:focus,a:active {outline:none}\n" +

			"/* themes */\n" + ".theme-blue_st01,.theme-blue{background: #EFF2F5}\n"
			+ ".theme-pink_st01,.theme-pink {background: #faf7f9}\n" + ".theme-pink_st01 .content {color: #664752}\n"

			+ ".theme-grey_st01_2, .theme-gray_st01_2 {background: #f2f2f2}\n"
			+ ".t7-grey_st01, .t7-gray_st01, .t7-gray_st01_2 {background-color:#efeff4 !important}\n"
			+ ".t7-grey_st01 .content,.t7-gray_st01 .content {color: #111}\n"
			+ ".t7-grey_st01 .article,.t7-grey_st01 .related,.t7-gray_st01 .article,.t7-gray_st01 .related {color:#3498db !important}\n"

			+ ".t7-pink_st01 {background-color:#faf2f3 !important}\n" + ".t7-pink_st01 .content {color: #a81c28}\n"
			+ ".t7-pink_st01 .article,.t7-pink_st01 .related {color: #f24655 !important}\n"

			+ ".t7-blue_st01 {background-color:#f2f7fa !important}\n" + ".t7-blue_st01 .content {color:#0f2d41}\n"
			+ ".t7-blue_st01 .article,.t7-blue_st01 .related {color: #2a7aaf !important}\n"
			+ ".t7-red_ckxx01 {background-color:#efeff4 !important}\n" + ".t7-red_ckxx01 .content {color:#111}\n"
			+ ".t7-red_ckxx01 .article,.t7-red_ckxx01 .related {color: #3498db !important}\n"
			+ "h1.md {display:block;line-height:2.2em}\n" + ".af .au-n {color: #3498db !important;font-weight: bold;}\n"
			+ ".contact{border:1px solid #b3b3b3;background:#fff;padding:10px;height:40px;text-decoration:none;overflow:hidden;height:75px}\n"
			+ " .contact .box{border:0 solid #bbb;display:block} .contact .name{font-weight:bold;display:block;margin-top:5px;margin-bottom:10px;font-size:1.2em} "
			+ "\n .contact .addr{font-size:12px;font-size:.9em;color:gray} .contact .phone{float:right;width:60px;height:75px;display:inline-block;border-left:1px solid #ccc;padding-left:10px;text-align:center;color:#2ecc71} .contact .phone a{display:block;color:#2ecc71;font-size:14px} "
			+ "\n .contact .call-img{background:url(http://res.example/t.png) no-repeat;background-size:30px;width:30px;height:30px;padding:3px;margin:13px 15px auto;display:block} "
			+ "\n .cbody {border: 1px solid #b3b3b3; -webkit-border-radius: 8px; background: #fff; padding: 0 15px; text-decoration: none; overflow: hidden; height: 50px;} "
			+ "\n .cbody .phone2 {float: right;} .cbody .call-img2 {background: url(http://res.example/t.png) no-repeat; "
			+ "background-size: 30px; width: 30px; height: 30px; margin: 10px auto; display: block;} "
			+ "\n .cbody .box2 {border: 0 solid #bbb; display: block; margin: 0; width: 210px} .cbody .name2 {font-weight: bold;display: block;font-size: 1.2em;line-height: 50px;} .addr2 {padding: 10px 0 20px 5px;font-size: .9em;color: gray;} "
			+ "\n .column{width:95%;margin:1em auto;border:1px solid #ccc;-webkit-border-radius:6px;padding:3px}.column div.n{height:60px;line-height:26px;overflow:hidden;border-top:1px solid #ccc}.column .n img{float:right;width:50px;margin:3px}.hl{height:120px!important;position:relative;overflow-y:hidden;text-align:center}.hl img{width:100%;float:none}.column span{text-align:left;overflow:hidden}.hl span{display:block;position:absolute;bottom:0;left:0;right:0;height:20px;background:rgba(0,0,0,0.3);color:white;text-align:left;padding:4px;font-size:14px}.column div a{padding:3px;" +
			"display:block}" 
			+ "\n .new-bg {background-color:#f6f4f4 !important}"
			;

	/**
	 * Holds extra rules that start with a newline so they can follow another stylesheet. Placed
	 * after defaultCss, its .content font-size of 18px wins by source order. The .comment rules
	 * style addBlockQuote output, and .imagebackground shows the loading asset behind addImage
	 * placeholders.
	 */
	public final static String androidCss = "\n"
			+

			".content{font-size:18px;}\n" + ".content img{max-width:8000px;max-height:8000px}\n"
			+ ".comment {border: 2px solid #d9d9d9; border-left-width:6px;  margin:10px;  padding:10px; background:#fcfbf7}\n"
			+ ".comment p{margin:0;padding:0}\n"
			+ ".comment .c_name{color:#999;clear:both;}\n"
			+ ".comment .c_avatar{width:25px;height:25px;margin-right:5px;padding-bottom:5px;vertical-align:middle}\n"
			+ ".comment .c_date{float:right;font-size:80%;color:#ccc;}\n"
			+ ".comment .c_text{margin-top:5px;clear:both;color:#2c81c9;}\n"
			+ ".anchor{display:block;width:auto;padding-left:25px}\n" + ".anchor span{font-size:17px}\n"
			+ ".imagebackground { background : #e5e5e5 url(file:///android_asset/raw/imgloading.png) no-repeat center;}";

	/**
	 * Owns all markup for one page. Every method appends to it in call order, and nothing ever
	 * removes text, so a wrong call order cannot be undone.
	 */
	final StringBuilder builder;

	public HtmlBuilder(int capacity) {
		// Adds 512 chars of headroom over the caller's estimate for the head, scripts and closing
		// tags the builder writes itself.
		builder = new StringBuilder(capacity + 512);
	}

	@Override
	public String toString() {
		return builder.toString();
	}

	/**
	 * Inlines the given CSS unescaped, so the text must not contain "</style>".
	 */
	public void addCss(String css) {
		builder.append("<style type=\"text/css\">");
		builder.append(css);
		builder.append("</style>");
	}

	/**
	 * Writes only an inline style block and opens the content div. It adds no viewport meta and no
	 * scripts, so fontSizeJS and changeImageSrc are not defined on such a page.
	 */
	@Deprecated
	public void begin(String css) {
		builder.append("<html><head>");
		addCss(css);
		builder.append("</head><body><div id=\"content\" class=\"content\" >");
	}

	/**
	 * Opens the document, and end() must close the content div it leaves open. The head order is:
	 * optional stylesheet link, viewport meta, font script, image script. A null cssFile just
	 * skips the link.
	 */
	public void beginCssFile(String cssFile, String theme) {
		builder.append("<html><head>");
		if (cssFile != null) {
			addCssFile(cssFile);
		}
		builder.append(HtmlBuilder.headMeta);
		builder.append(fontSizeJS);
		builder.append(loadImageJs);
		// Only grey_st01 also gets new-bg, which defaultCss maps to a fixed background. A null
		// theme goes through escapeAttr as null, and Java string concatenation turns it into the
		// class "t7-null".
		if("grey_st01".equals(theme)) {
			builder.append("</head><body class=\"t7-" + escapeAttr(theme) + " new-bg\"><div id=\"content\" class=\"content\">");
		} else {
			builder.append("</head><body class=\"t7-" + escapeAttr(theme) + "\"><div id=\"content\" class=\"content\">");
		}
	}

	private void addCssFile(String cssFile) {
		builder.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"" + escapeAttr(cssFile) + "\">");
	}

	/**
	 * Replaces the five HTML-significant characters with entities. For example, a"b<c becomes
	 * a&quot;b&lt;c. This works in attributes quoted with either single or double quotes, which
	 * the callers here both use.
	 */
	private static String escapeAttr(String value) {
		// Null passes through as null rather than as an empty string. Callers that append the
		// result to a StringBuilder therefore get the text "null".
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Produces a javascript: URL that calls the changeImageSrc function from loadImageJs. Both
	 * arguments sit inside single quotes and are inserted without escaping.
	 */
	public static String buildchangeImageSrcScript(final String md5, final String src) {
		return "javascript:" + "changeImageSrc" + "('" + md5 + "','" + src + "');";
	}

	/**
	 * Rewraps a complete HTML document. It drops everything up to and including the source's
	 * opening body tag, with its attributes, writes its own head and themed body tag, then appends
	 * the rest of the source unchanged, including the source's own closing tags. It adds
	 * video.css, which beginCssFile does not.
	 */
	public void appendHtmlCssAndScript(String html, String cssFile, String theme) {
		String bodystr = "<body";
		int body_last = html.indexOf(bodystr);
		// With no "<body" in the input, the whole string is kept. Otherwise the kept text starts
		// after the next '>'; for example, "<body>x" gives index 6 and keeps "x". If no '>'
		// follows, indexOf returns -1 and the +1 makes the start 0.
		int body_start = body_last == -1 ? 0 : html.indexOf('>', body_last) + 1;
		if (body_start >= 0) {
			builder.append("<html><head>");
			if (cssFile != null) {
				addCssFile(cssFile);
			}
			builder.append(HtmlBuilder.headMeta);
			builder.append(fontSizeJS);
			builder.append(loadImageJs);
			builder.append("<link href=\"file:///android_asset/raw/video.css\" rel=\"stylesheet\" type=\"text/css\">");
			if("grey_st01".equals(theme)) {
				builder.append("</head><body class='t7-" + escapeAttr(theme) + " new-bg'>").append(html.substring(body_start));
			} else {
				builder.append("</head><body class='t7-" + escapeAttr(theme) + "'>").append(html.substring(body_start));
			}
		}
	}

	/**
	 * Writes a placeholder image wrapped in a link to the image viewer URL plus offset. The
	 * placeholder starts with the bundled transparent image and the imagebackground class, and it
	 * records the MD5 of imageUrl in real_src. A later changeImageSrc call with that MD5 swaps in
	 * the real file.
	 */
	public void addImage(String imageUrl, int width, int height, int offset) {
		// offset 是列表的序号

		String md5 = MD5String.getMD5(imageUrl);
		// This local StringBuilder shadows the field. The fragment is built separately and then
		// appended to this.builder in one step at the end.
		StringBuilder builder = new StringBuilder();
		builder.append("<a href='").append(ZhiyueUrl.viewImageUrlBase() + offset + "'>");
		builder.append("\n<div align=\"center\"><img href = \"").append(ZhiyueUrl.viewImageUrlBase()).append("\" src = \"");
		builder.append(HtmlBuilder.transparentImage);
		builder.append("\"");
		builder.append(" real_src = \"");
		builder.append(md5);
		builder.append("\"");
		builder.append(" class=\"imagebackground\"");
		builder.append(" height = '");
		builder.append(height);
		builder.append("' width = '");
		builder.append(width);
		builder.append("' /></div>\n");
		builder.append("</a>");
		String s = builder.toString();
		this.builder.append(s);
	}

	/**
	 * Sets the upper bound for the minimum video thumbnail height used by getVideoImage.
	 */
	private final static int MINHEIGHT = 140;

	private final static String defaultImage = "file:///android_asset/raw/imgloading.png";
	/**
	 * Serves as the initial src of every addImage placeholder until changeImageSrc replaces it.
	 */
	private final static String transparentImage = "file:///android_asset/raw/article_default.png";

	/**
	 * 计算视频图片的宽高
	 * 
	 * @return VideoImage 返回的图片类
	 */
	public static VideoImage getVideoImage(String org_url, int org_width, int org_height, int maxWidthPixels) {
		int width, height;
		// Computes the minimum height as three quarters of the maximum width, capped at 140. For
		// maxWidthPixels 720 this gives min(540, 140) = 140, and for 160 it gives min(120, 140) =
		// 120.
		int minHeight = Math.min(maxWidthPixels / 4 * 3, MINHEIGHT);

		VideoImage image;
		// An unknown size falls back to the full maximum width with a height ratio of 0.563. For
		// 720 this gives 720 x 405.
		if (org_width == 0 || org_height == 0) {
			width = maxWidthPixels;
			height = (int) (maxWidthPixels * 0.563);
			image = new VideoImage(width, height, org_url);
		} else {
			width = org_width;
			height = org_height;
			// Raises short images to the minimum height and scales the width by the same ratio.
			// For example, 400x100 with a minimum of 140 becomes 560x140. A negative height
			// instead takes the maximum width.
			if (org_height < minHeight) {
				height = minHeight;
				if (org_height > 0) {
					width = (int) ((float) org_width / org_height * minHeight);
				} else {
					width = maxWidthPixels;
				}
			}
			// This check tests the original width, not the adjusted one. Images wider than the
			// maximum are shrunk to it with the aspect ratio kept, so 1000x500 with a maximum of
			// 720 becomes 720x360, and this overwrites any result from the minimum-height step.
			if (org_width > maxWidthPixels) {
				width = maxWidthPixels;
				height = (int) ((float) org_height / org_width * maxWidthPixels);
			}
			image = new VideoImage(width, height, org_url);
		}
		return image;
	}

	/**
	 * Writes one comment as a blockquote styled by androidCss. The avatar URL and date are escaped
	 * as attribute text, and the name and body go through StringUtils.htmlTextEscap.
	 */
	public void addBlockQuote(final String userAvatarUrl, final String userName, final String commentDate,
			final String paragraph) {

		builder.append("<blockquote class=\"comment\">");
		builder.append("<p class=\"c_name\">").append("<img alt=\"\" class=\"c_avatar\" src=\"").append(escapeAttr(userAvatarUrl))
				.append("\" />").append(StringUtils.htmlTextEscap(userName)).append("<span class=\"c_date\">").append(escapeAttr(commentDate)).append("</span>")
				.append("</p>");
		builder.append("<p class=\"c_text\">").append(StringUtils.htmlTextEscap(paragraph)).append("</p>");
		builder.append("</blockquote>");
	}

	public void addComment(final ArticleCommentMeta comment) {
		// Builds the avatar key as the comment's Weibo id, "@", and the provider.
		// ZhiyueUrl.genImageUrl0 then turns that key into an image URL.
		final String avatarId = comment.getWeiboId() + "@" + comment.getProvider();
		final String avatarUrl = ZhiyueUrl.genImageUrl0(avatarId);
		final String createTime = DateUtils.format(comment.getCreateAt());
		addBlockQuote(avatarUrl, comment.getWeiboName(), createTime, comment.getText());
	}

	public void beginParagraph() {
		builder.append("<p>");
	}

	/**
	 * Use this for plain text. The text is escaped through StringUtils.htmlTextEscap before it
	 * joins the page.
	 */
	public void addText(String text) {
		builder.append(StringUtils.htmlTextEscap(text));
	}

	/**
	 * Appends the string exactly as given. It must already be well-formed markup, because nothing
	 * here escapes or checks it.
	 */
	public void addHtmlText(String text) {
		builder.append(text);
	}

	/**
	 * Closes the paragraph opened by beginParagraph. The builder does not track open tags, so
	 * these calls must be paired by the caller.
	 */
	public void endParagrph() {
		builder.append("</p>");
	}

	/**
	 * Writes a block link styled by the anchor rules in androidCss. The class and href are
	 * attribute-escaped, and the label text is escaped as HTML text.
	 */
	public void addAnchor(String classStr, String href, String text) {
		builder.append("<div class=\"anchor\"><a class='").append(escapeAttr(classStr)).append("' ").append("href='").append(escapeAttr(href))
				.append("'><span>").append(StringUtils.htmlTextEscap(text)).append("</span></a></div>");
	}

	/**
	 * Closes the content div, body and html opened by begin or beginCssFile. It should be called
	 * once, as the last step.
	 */
	public void end() {
		builder.append("</div></body></html>");
	}

	/**
	 * 取url最后一个"/"之后的部分
	 */
	public static String getImageHint(String image_href_url) {
		// Returns the part after the last "/", for example "img42" from "a/b/img42". With no "/",
		// lastIndexOf gives -1 and the whole string is returned. A null URL throws a
		// NullPointerException.
		return image_href_url.substring(image_href_url.lastIndexOf("/") + 1, image_href_url.length());
	}

	/**
	 * 计算位置：先按图片id查找，找不到时把imageHint当作序号解析，解析失败返回0
	 */
	public static int findPos(String imageHint, List<ImageInfo> imageInfos) {

		int pos = 0;
		// Returns the index of the first image whose id matches the hint, ignoring case. Null
		// entries in the list are skipped.
		for (int i = 0; i < imageInfos.size(); i++) {
			ImageInfo imageInfo = imageInfos.get(i);
			if (imageInfo != null && imageInfo.getImageId().equalsIgnoreCase(imageHint)) {
				return i;
			}
		}

		// When no id matches, the hint is read as a number, so "3" gives 3. Text that is not a
		// number, or a null hint, leaves pos at 0.
		try {
			pos = Integer.parseInt(imageHint);
		} catch (Exception e) {
		}
		return pos;
	}

}
