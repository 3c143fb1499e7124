/*
 * A list of card atoms; the constructor only presizes the backing array.
 */
package com.dormevio.zhiyue.android.model.meta.card;

import java.util.ArrayList;

/**
 * 一张卡片，含一个或多个条目
 */
public class CardMeta extends ArrayList<CardMetaAtom> {

	public CardMeta(int capacity) {
		super(capacity);
	}
}
