/*
 * Wraps a parsed article DOM; getNodeList returns its div elements in document order, or null once
 * close has cleared the document reference.
 */
package com.dormevio.zhiyue.android.model.transform;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * 解析后的文章 HTML 文档
 */
public class HtmlDocumentReader {

	Document document;

	HtmlDocumentReader(Document document) {
		this.document = document;
	}

	public Document getDocument() {
		return document;
	}

	/**
	 * 文档中所有的 div，按文档顺序
	 */
	public NodeList getNodeList() {
		return document == null ? null : document.getElementsByTagName("div");
	}

	public void close() {
		document = null;
	}
}
