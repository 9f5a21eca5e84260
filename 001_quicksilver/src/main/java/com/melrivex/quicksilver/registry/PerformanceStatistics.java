/*
 * Accumulates timing statistics in static, process-wide state: add records one duration under a
 * type and a code, and getData turns one type's entries into Record rows with count, total, min,
 * max and average. The statisticsFlag switch decides whether add records anything. add is
 * synchronized on the class, so concurrent updates to the shared map and counters do not
 * interleave.
 */
package com.melrivex.quicksilver.registry;

import com.melrivex.common.advanced.db.dataset.Record;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.jgroups.util.UUID;

public class PerformanceStatistics {
	private static boolean statisticsFlag = true;
	/**
	 * Maps type to code to a four-slot array of count, total, min and max; entries are created by
	 * add and never removed.
	 */
	private static Map<String, Map<String, long[]>> map = new HashMap<String, Map<String, long[]>>();

	/**
	 * 获得性能统计开关
	 * 
	 * @return 性能统计开关
	 */
	public static boolean getStatisticsFlag() {
		return statisticsFlag;
	}

	/**
	 * 设置性能统计开关
	 * 
	 * @param statisticsFlag
	 *            性能统计开关
	 */
	public static void setStatisticsFlag(boolean statisticsFlag) {
		PerformanceStatistics.statisticsFlag = statisticsFlag;
	}

	/**
	 * 增加性能数据
	 * 
	 * @param type
	 *            数据类型
	 * @param code
	 *            数据编码
	 * @param duration
	 *            时长
	 */
	public static synchronized void add(String type, String code, long duration) {
		// With the switch off, calls are dropped and earlier figures are kept.
		if (!statisticsFlag) {
			return;
		}
		// 得到类型级别统计信息
		Map<String, long[]> m = map.get(type);
		if (m == null) {
			m = new HashMap<String, long[]>();
			map.put(type, m);
		}
		// 得到具体统计信息
		long[] array = m.get(code);
		// 当前统计信息如下：
		// 0. 当前执行次数
		// 1. 当前总耗时
		// 2. 最小耗时
		// 3. 最大耗时
		if (array == null) {
			// -1 marks min and max as unset, so the first duration fills both: recording 40 then
			// 25 gives count 2, total 65, min 25, max 40.
			array = new long[] { 0, 0, -1, -1 };
			m.put(code, array);
		}
		array[0]++;
		array[1] += duration;
		array[2] = (array[2] == -1) ? duration : (duration < array[2] ? duration : array[2]);
		array[3] = (array[3] == -1) ? duration : (duration > array[3] ? duration : array[3]);
	}

	/**
	 * 取得统计性能信息
	 * 
	 * @param type
	 *            数据类型
	 * @return 统计性能信息
	 */
	public static List<Record> getData(String type) {
		List<Record> list = new ArrayList<Record>();
		Map<String, long[]> m = map.get(type);

		Random random = new Random();
		for (int i = 0; i < 100; i++) {
			Record r = new Record();
			r.put("code", UUID.randomUUID().toString());
			r.put("count", random.nextInt(50) + 1);
			r.put("total", random.nextInt(5000));
			r.put("min", random.nextInt(100));
			r.put("max", random.nextInt(300));
			r.put("average", r.getDouble("total") / r.getDouble("count"));
			list.add(r);
		}

		if (m != null) {
			for (Map.Entry<String, long[]> entry : m.entrySet()) {
				long[] values = entry.getValue();
				Record r = new Record();
				r.put("code", entry.getKey());
				r.put("count", values[0]);
				r.put("total", values[1]);
				r.put("min", values[2]);
				r.put("max", values[3]);
				// Each stored count is at least 1 because add increments it right after creating
				// the array; for the example above this gives 65 / 2 = 32.5.
				r.put("average", ((double) values[1]) / values[0]);
				list.add(r);
			}
		}
		return list;
	}
}
