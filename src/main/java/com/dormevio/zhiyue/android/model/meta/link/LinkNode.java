/*
 * Node of the doubly linked Link list, holding one data item plus pre and next pointers; hasNext
 * tells whether it is the tail.
 */
package com.dormevio.zhiyue.android.model.meta.link;

/**
 * 双向链表的节点
 */
public class LinkNode<T> {
	T data;
	LinkNode<T> pre;
	LinkNode<T> next;

	public LinkNode(T data) {
		this.data = data;
	}

	public T getData() {
		return data;
	}

	public LinkNode<T> getPre() {
		return pre;
	}

	public void setPre(LinkNode<T> pre) {
		this.pre = pre;
	}

	public LinkNode<T> getNext() {
		return next;
	}

	public void setNext(LinkNode<T> next) {
		this.next = next;
	}

	public boolean hasNext() {
		return next != null;
	}
}
