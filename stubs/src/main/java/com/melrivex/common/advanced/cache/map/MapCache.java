package com.melrivex.common.advanced.cache.map;

import com.melrivex.common.advanced.cache.Cache;
import com.melrivex.common.advanced.cache.CacheSizeNode;
import com.melrivex.common.advanced.cache.CacheStatistics;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * one in-memory cache region: a tree of key parts (split at "/"), so that a key's removal takes
 * the keys below it too; look-ups are counted in CacheStatistics<br>
 * Replacement of the maker's library, written for this project.
 */
public class MapCache implements Cache {
	private final String name;
	private final int maxEntries;
	private final Node root = new Node();
	/** full keys in the order they were first put, for dropping the oldest past maxEntries */
	private final LinkedHashSet<String> order = new LinkedHashSet<String>();

	/**
	 * an empty region; maxEntries 0 means unbounded
	 */
	public MapCache(String name, int maxEntries) {
		this.name = name;
		this.maxEntries = maxEntries;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Object get(String key) {
		Object value;
		synchronized (this) {
			Node node = find(key, false);
			value = node == null ? null : node.value;
		}
		CacheStatistics.record(name, value != null);
		return value;
	}

	@Override
	public synchronized void put(String key, Object value) {
		if (value == null) {
			Node node = find(key, false);
			if (node != null && node.value != null) {
				node.value = null;
				order.remove(key);
			}
			return;
		}
		Node node = find(key, true);
		if (node.value == null) {
			order.add(key);
		}
		node.value = value;
		if (maxEntries > 0) {
			Iterator<String> i = order.iterator();
			while (order.size() > maxEntries && i.hasNext()) {
				String oldest = i.next();
				i.remove();
				Node n = find(oldest, false);
				if (n != null) {
					n.value = null;
				}
			}
		}
	}

	@Override
	public synchronized void remove(String key) {
		String[] parts = key.split("/", -1);
		Node parent = root;
		for (int i = 0; i < parts.length - 1; i++) {
			parent = parent.children.get(parts[i]);
			if (parent == null) {
				return;
			}
		}
		Node node = parent.children.remove(parts[parts.length - 1]);
		if (node != null) {
			forget(key, node);
		}
	}

	private void forget(String key, Node node) {
		if (node.value != null) {
			order.remove(key);
		}
		for (Map.Entry<String, Node> e : node.children.entrySet()) {
			forget(key + "/" + e.getKey(), e.getValue());
		}
	}

	@Override
	public synchronized void clear() {
		root.children.clear();
		root.value = null;
		order.clear();
	}

	/**
	 * this region as a size tree node, with its key parts below
	 */
	public synchronized CacheSizeNode getSizeTree() {
		return toSizeNode(name, root);
	}

	private static CacheSizeNode toSizeNode(String name, Node node) {
		CacheSizeNode result;
		List<CacheSizeNode> children = new java.util.ArrayList<CacheSizeNode>();
		long size = node.value != null ? 1 : 0;
		for (Map.Entry<String, Node> e : node.children.entrySet()) {
			CacheSizeNode child = toSizeNode(e.getKey(), e.getValue());
			if (child.getSize() > 0) {
				size += child.getSize();
				children.add(child);
			}
		}
		result = new CacheSizeNode(name, size);
		for (CacheSizeNode child : children) {
			result.addChild(child);
		}
		return result;
	}

	private Node find(String key, boolean create) {
		Node node = root;
		for (String part : key.split("/", -1)) {
			Node child = node.children.get(part);
			if (child == null) {
				if (!create) {
					return null;
				}
				child = new Node();
				node.children.put(part, child);
			}
			node = child;
		}
		return node;
	}

	private static class Node {
		Object value;
		final Map<String, Node> children = new TreeMap<String, Node>();
	}
}
