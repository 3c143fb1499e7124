/*
 * Doubly linked list built from LinkNode: addBeforeHead puts a fresh page in front and append adds
 * more data at the tail. size counts every node added since the last reset.
 */
package com.dormevio.zhiyue.android.model.meta.link;

import java.util.List;

/**
 * 双向链表，新的一页数据加到头部，更多的数据加到尾部
 */
public class Link<T> {
	protected LinkNode<T> head;
	protected int size;

	public int size() {
		return size;
	}

	public LinkNode<T> firstNode() {
		return head;
	}

	/**
	 * Walks from head on every call, so append costs time proportional to the current length;
	 * returns null for an empty list.
	 */
	private LinkNode<T> lastNode() {
		LinkNode<T> node = head;
		while (node != null && node.hasNext()) {
			node = node.getNext();
		}
		return node;
	}

	public void append(List<T> list) {
		if (list == null) {
			return;
		}
		LinkNode<T> last = lastNode();
		for (T data : list) {
			LinkNode<T> node = new LinkNode<T>(data);
			// On an empty list the first new node becomes head, and later ones chain after it.
			if (last == null) {
				head = node;
			} else {
				last.setNext(node);
				node.setPre(last);
			}
			last = node;
			++size;
		}
	}

	public void addBeforeHead(List<T> list) {
		if (list == null) {
			return;
		}
		// Inserting from the last element backwards keeps the page's order: [a, b] added before
		// head X gives a, b, X.
		for (int i = list.size() - 1; i >= 0; --i) {
			addBeforHead(list.get(i));
		}
	}

	public void addBeforHead(T data) {
		LinkNode<T> node = new LinkNode<T>(data);
		if (head != null) {
			node.setNext(head);
			head.setPre(node);
		}
		head = node;
		++size;
	}

	/**
	 * 清空链表，返回原来的头
	 */
	public LinkNode<T> reset() {
		// Returns the old chain as it is, so a caller can still walk it; its nodes are not
		// unlinked.
		LinkNode<T> old = head;
		head = null;
		size = 0;
		return old;
	}
}
