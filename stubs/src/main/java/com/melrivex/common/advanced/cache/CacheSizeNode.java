package com.melrivex.common.advanced.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * one node of the cache size tree: a region or a key part and the number of entries below it<br>
 * Replacement of the maker's library, written for this project.
 */
public class CacheSizeNode {
	private final String name;
	private final long size;
	private final List<CacheSizeNode> children = new ArrayList<CacheSizeNode>();

	/**
	 * a node without children
	 */
	public CacheSizeNode(String name, long size) {
		this.name = name;
		this.size = size;
	}

	/**
	 * the region's name or the key part
	 */
	public String getName() {
		return name;
	}

	/**
	 * the number of entries at and below this node
	 */
	public long getSize() {
		return size;
	}

	/**
	 * the nodes below, never null
	 */
	public List<CacheSizeNode> getChildren() {
		return Collections.unmodifiableList(children);
	}

	/**
	 * adds a node below this one
	 */
	public void addChild(CacheSizeNode child) {
		children.add(child);
	}
}
