/*
 * Adapts a CardLink to two display modes. In list mode the headline area counts as one extra row
 * on top of the atoms. In card mode there is one card per atom, and an atom is flagged as a
 * headline when its id matches the item id of any headline. A null CardLink is treated as empty by
 * every method.
 */
package com.dormevio.zhiyue.android.view.activity.main.card;

import com.dormevio.zhiyue.android.api.model.meta.HeadLine;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;

import java.util.List;

/**
 * 列表适配器用的数据包装：头条区算作列表的第一项，其余为文章
 */
public class CardLinkWrapper {

	/**
	 * One card's atom together with whether it is drawn as a headline.
	 */
	public static class AtomWrapper {
		public final CardMetaAtom cardMetaAtom;
		public final boolean isHeadLine;

		public AtomWrapper(CardMetaAtom cardMetaAtom, boolean isHeadLine) {
			this.cardMetaAtom = cardMetaAtom;
			this.isHeadLine = isHeadLine;
		}
	}

	CardLink cardLink;

	public CardLinkWrapper(CardLink cardLink) {
		this.cardLink = cardLink;
	}

	public CardLink getCardLink() {
		return cardLink;
	}

	public void setCardLink(CardLink cardLink) {
		this.cardLink = cardLink;
	}

	/**
	 * A null headline list and an empty one both mean there is no headline row.
	 */
	public boolean hasHeadLine() {
		if (cardLink == null) {
			return false;
		}
		List<HeadLine> headLines = cardLink.getHeadLines();
		return headLines != null && headLines.size() > 0;
	}

	public int getListAtomCount() {
		return cardLink == null ? 0 : cardLink.atomSize();
	}

	/**
	 * 文章数，有头条时加上头条区这一项
	 */
	public int getListCount() {
		// Example: 10 atoms with a non-empty headline list give 11 rows; the same atoms without
		// headlines give 10.
		return getListAtomCount() + (hasHeadLine() ? 1 : 0);
	}

	/**
	 * The index counts atoms only; there is no offset for the headline row.
	 */
	public CardMetaAtom getListAtom(int index) {
		return cardLink == null ? null : cardLink.getAtom(index);
	}

	public int getCardCount() {
		return getListAtomCount();
	}

	/**
	 * 卡片模式下每篇文章一张卡片，头条文章做大图卡片
	 */
	public AtomWrapper getCardAtom(int position) {
		// A null atom yields a wrapper whose isHeadLine is false.
		CardMetaAtom atom = getListAtom(position);
		return new AtomWrapper(atom, atom != null && isHeadLine(atom));
	}

	private boolean isHeadLine(CardMetaAtom atom) {
		if (!hasHeadLine()) {
			return false;
		}
		// Linear scan on every call, comparing the atom's id with each headline's item id; the
		// first match returns true.
		for (HeadLine headLine : cardLink.getHeadLines()) {
			if (atom.getAtomId().equals(headLine.getItemId())) {
				return true;
			}
		}
		return false;
	}
}
