/*
 * Keeps a feed as linked nodes, each holding a CardMeta list of atoms, plus a paging cursor and
 * headlines. Lookups scan atoms node by node, by id or by a flat index across all nodes.
 * splitHeadline links each headline to its atom, then removeAtom deletes that atom and unlinks any
 * node left empty.
 */
package com.dormevio.zhiyue.android.model.meta.card;

import com.dormevio.zhiyue.android.api.model.meta.HeadLine;
import com.dormevio.zhiyue.android.model.meta.link.Link;
import com.dormevio.zhiyue.android.model.meta.link.LinkNode;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态卡片
 */
public class CardLink extends Link<CardMeta> {

	public static enum ShowType {

		CARD, LIEFTPIC_LIST, RIGHTPIC_LIST, SPTOPIC, GRID, GRID_NO_TITLE, COMMUNITY, FORUM, TRADE_FORUM, MAX;

		public static ShowType getType(int styleInt, ShowType deafultType) {
			// The value is used as an ordinal: 4 maps to GRID, while negatives or 9 (MAX) and
			// above return the given default.
			if (styleInt >= 0 && styleInt < ShowType.MAX.ordinal()) {
				return ShowType.values()[styleInt];
			} else {
				return deafultType;
			}
		}
	}

	String next;

	List<HeadLine> headLines;

	final String id;

	public CardLink(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
	
	public void setNext(String next) {
		this.next = next;
	}

	public String getNext() {
		return next;
	}

	public boolean noMore() {
		// A null cursor counts as more to load; only the literal "-1", case ignored, ends paging.
		return next != null && next.equalsIgnoreCase("-1");
	}

	public List<HeadLine> getHeadLines() {
		return headLines;
	}

	public void setHeadLines(List<HeadLine> headLines) {
		this.headLines = headLines;
	}

	public void splitHeadline(boolean isMainPage) {
		if (headLines != null) {
			for (HeadLine hl : headLines) {
				// The lookup runs before removeAtom so the headline keeps its atom after it leaves
				// the cards; an atom already on the headline is not replaced.
				CardMetaAtom atom = getAtom(hl.getItemId());
				if (hl.getAtom() == null) {
					hl.setAtom(atom);
				}
				
				// On the main page, atoms that are pinned or not found stay in the card list;
				// elsewhere each headline's atom is removed.
				if (isMainPage && (atom == null || atom.isPin())) {
					continue;
				}
				removeAtom(hl.getItemId());
			}
		}
	}

	public CardLink(String id, List<CardMeta> atoms, String next) {
		this.id = id;
		this.next = next;
		append(atoms);
	}

	public int atomSize() {
		return size();
	}

	public boolean check() {
		LinkNode<CardMeta> node = first();
		if (node != null) {
			while (node.hasNext()) {
				CardMeta cms = node.getData();
				for (int i = 0; i < cms.size(); ++i) {
					CardMetaAtom cma = cms.get(i);
					cma.getArticleId();
				}
				node = node.getNext();
			}

			if (node != null) {
				CardMeta cms = node.getData();
				for (int i = 0; i < cms.size(); ++i) {
					CardMetaAtom cma = cms.get(i);
					cma.getArticleId();
				}
			}
		}
		return true;
	}

	public void addBeforeHead(List<CardMeta> head) {
		super.addBeforeHead(head);
	}

	public LinkNode<CardMeta> first() {
		return firstNode();
	}

	public CardMetaAtom getAtom(String atomId) {
		LinkNode<CardMeta> node = first();
		while (node != null) {
			CardMeta cms = node.getData();
			if (cms != null) {
				for (int i = 0; i < cms.size(); ++i) {
					CardMetaAtom cma = cms.get(i);
					// The first match in list order is returned; stored atom ids must be non-null.
					if (cma.getAtomId().equals(atomId)) {
						return cma;
					}
				}
			}
			node = node.getNext();
		}
		return null;
	}

	/**
	 * 删除atom
	 */
	public void removeAtom(String headLineId) {
		LinkNode<CardMeta> node = first();
		while (node != null) {
			CardMeta cms = node.getData();

			// cms.size() serves as the not-found marker; only the first matching atom is removed.
			int found = cms.size();
			for (int i = 0; i < cms.size(); ++i) {
				CardMetaAtom cma = cms.get(i);
				if (cma.getAtomId().equals(headLineId)) {
					found = i;
					break;
				}
			}

			if (found != cms.size()) {
				// Inherited size drops by one per removed atom, which is the count atomSize
				// reports.
				--this.size;
				cms.remove(found);
				// A node emptied by the removal is unlinked, moving head forward when it was
				// first.
				if (cms.size() == 0) {
					LinkNode<CardMeta> preNode = node.getPre();
					LinkNode<CardMeta> nextNode = node.getNext();
					if (preNode == null) {
						this.head = nextNode;
					} else {
						preNode.setNext(nextNode);
						if (nextNode != null) {
							nextNode.setPre(preNode);
						}
					}
				}
				return;
			}

			node = node.getNext();
		}
	}

	public void append(List<CardMeta> list) {
		super.append(list);
	}

	public LinkNode<CardMeta> reset() {
		return super.reset();
	}

	public CardMetaAtom getAtom(int firstCardIndex) {
		LinkNode<CardMeta> node = first();
		// Subtracts each node's size until the index fits: with nodes of 3 and 2 atoms, index 4
		// becomes 1 in the second node, giving its second atom.
		while (firstCardIndex >= 0) {
			CardMeta meta = node.getData();
			if (firstCardIndex < meta.size()) {
				return meta.get(firstCardIndex);
			}
			firstCardIndex -= meta.size();
			node = node.getNext();
		}
		return null;
	}

	public ArrayList<String> articleIds() {
		ArrayList<String> list = new ArrayList<String>(size() + 20);
		LinkNode<CardMeta> node = first();
		while (node != null) {
			CardMeta cms = node.getData();
			for (int i = 0; i < cms.size(); ++i) {
				CardMetaAtom cma = cms.get(i);
				list.add(cma.getArticleId());
			}
			node = node.getNext();
		}
		return list;
	}

}
