/*
 * ArticleContent carries an article body in the form named by Type: the original string, a list of
 * parsed Paragraph objects or an HTML string. It also holds a summary, an image map keyed by
 * string and an image list. The two public full constructors share a private one and differ only
 * in whether they store paragraphs or HTML. getRawText flattens the paragraph form to text, and
 * containsVideo checks the optional video hint.
 */
package com.dormevio.zhiyue.android.model.meta.article;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ArticleContent {
    int length;
    String originalContent;
    List<String> imageUrls;
    Type type;
    String summary;
    // transformed content
    List<Paragraph> paragraphList;
    String htmlContent;
    HashMap<String, ImageInfo> images;
    List<ImageInfo> imageInfos;
    // video
    VideoHint videoHint;

    /**
     * Constants are looked up by position in getType(int), so reordering or inserting them changes
     * how stored integers map to types.
     */
    public static enum Type {
        HTML(), RAW_WITH_NOIMAGE(), RAW_WITH_IMAGE(), TRANSFORMED_HTML(), ;
    }

    /**
     * Returns the constant at that index and falls back to RAW_WITH_NOIMAGE past the end: 0 gives
     * HTML, 3 gives TRANSFORMED_HTML and 4 gives RAW_WITH_NOIMAGE.
     */
    public static Type getType(int type) {
        return type < Type.values().length ? Type.values()[type] : Type.RAW_WITH_NOIMAGE;
    }

    private ArticleContent(int length, Type type, String originalContent, String summary, HashMap<String, ImageInfo> imgpathid, List<ImageInfo> imageinfos) {
        super();
        this.length = length;
        this.type = type;
        this.originalContent = originalContent;
        this.summary = summary;
        this.images = imgpathid;
        this.imageInfos = imageinfos;
        // A null image list is replaced by an empty one, so content from the full constructors
        // starts with a non-null getImageInfos. The no-argument constructor and setImageInfos give
        // no such guarantee.
        if (this.imageInfos == null) {
            this.imageInfos = new ArrayList<ImageInfo>(0);
        }
    }

    public ArticleContent(int length, Type type, String originalContent, String summary, HashMap<String, ImageInfo> imgpathid,
                          List<Paragraph> parList, List<ImageInfo> imageinfos) {
        this(length, type, originalContent, summary, imgpathid, imageinfos);
        this.paragraphList = parList;
    }

    public ArticleContent() {
    }

    public ArticleContent(int length, Type type, String originalContent, String summary, HashMap<String, ImageInfo> imgpathid,
                          String contentstr, List<ImageInfo> imageinfos) {
        this(length, type, originalContent, summary, imgpathid, imageinfos);
        // The type is kept as passed; only setHtmlContent forces TRANSFORMED_HTML.
        this.htmlContent = contentstr;
    }

    public void setImageInfos(List<ImageInfo> imageInfos) {
        this.imageInfos = imageInfos;
    }

    public void setType(Type type) {
        this.type = type;
    }


    public void setLength(int length) {
        this.length = length;
    }

    public void setParagraphList(List<Paragraph> paragraphList) {
        this.paragraphList = paragraphList;
    }

    public void setImages(HashMap<String, ImageInfo> images) {
        this.images = images;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getLength() {
        return length;
    }

    public List<Paragraph> getParagraphList() {
        return paragraphList;
    }

    /**
     * Appends each paragraph's raw text followed by a newline, so paragraphs with raw text a and b
     * give a, newline, b, newline. With no paragraph list it returns the empty string.
     */
    public String getRawText() {
        if (paragraphList == null) {
            return "";
        }
        StringBuffer buf = new StringBuffer();
        for (Paragraph par : paragraphList) {
            String rawString = par.toRawText();
            buf.append(rawString + "\n");
        }
        return buf.toString();
    }

    public String getSummary() {
        return summary;
    }

    public String getOriginalContent() {
        return originalContent;
    }

    public void setOriginalContent(String originalContent) {
        this.originalContent = originalContent;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public Type getType() {
        return type;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
        // Storing HTML always marks the content as transformed, whatever type it had before.
        this.type = Type.TRANSFORMED_HTML;
    }

    public HashMap<String, ImageInfo> getImages() {
        return images;
    }

    public List<ImageInfo> getImageInfos() {
        return imageInfos;
    }

    public VideoHint getVideoHint() {
        return videoHint;
    }

    public void setVideoHint(VideoHint videoHint) {
        this.videoHint = videoHint;
    }

    /**
     * True only when a hint exists and its source is not blank.
     */
    public boolean containsVideo() {
        return videoHint != null && StringUtils.isNotBlank(videoHint.getSrc());
    }

}
