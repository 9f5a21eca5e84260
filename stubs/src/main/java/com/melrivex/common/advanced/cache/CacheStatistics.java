package com.melrivex.common.advanced.cache;

import com.melrivex.common.advanced.db.dataset.Record;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * visits and hits of each cache region since start (or since the last reset)<br>
 * Replacement of the maker's library, written for this project.
 */
public class CacheStatistics {
	private static final Map<String, AtomicLong[]> counts = new ConcurrentHashMap<String, AtomicLong[]>();

	/**
	 * counts one look-up in the region, a hit when a value was found
	 */
	public static void record(String region, boolean hit) {
		AtomicLong[] c = counts.computeIfAbsent(region, r -> new AtomicLong[] { new AtomicLong(), new AtomicLong() });
		c[0].incrementAndGet();
		if (hit) {
			c[1].incrementAndGet();
		}
	}

	/**
	 * one new record per region: region, visit, hit and rate (hits per 100 visits); the list may
	 * be changed by the caller
	 */
	public static List<Record> getData() {
		List<Record> list = new ArrayList<Record>();
		for (Map.Entry<String, AtomicLong[]> e : counts.entrySet()) {
			long visit = e.getValue()[0].get();
			long hit = e.getValue()[1].get();
			Record r = new Record();
			r.put("region", e.getKey());
			r.put("visit", visit);
			r.put("hit", hit);
			r.put("rate", visit == 0 ? 0.0 : hit * 100.0 / visit);
			list.add(r);
		}
		return list;
	}
}
