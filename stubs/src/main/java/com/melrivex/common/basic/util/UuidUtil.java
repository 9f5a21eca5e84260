package com.melrivex.common.basic.util;

import java.util.UUID;

/**
 * UUID helpers: generation (with optional lead hex digits), parsing, and UUIDs that stand for a
 * number (the high 64 bits zero, the number in the low 64 bits)<br>
 * Replacement of the maker's library, written for this project.
 */
public class UuidUtil {
	private static volatile String leadHexes = "";

	/**
	 * sets the hex digits that every UUID from randomUuid starts with (empty or null for none)
	 */
	public static void setLeadHexes(String hexes) {
		String value = hexes == null ? "" : hexes.trim().toLowerCase();
		if (!value.matches("[0-9a-f]{0,8}")) {
			throw new IllegalArgumentException("lead hexes must be at most 8 hex digits: " + hexes);
		}
		leadHexes = value;
	}

	/**
	 * a random (version 4) UUID whose text starts with the lead hex digits, if set
	 */
	public static UUID randomUuid() {
		UUID uuid = UUID.randomUUID();
		String lead = leadHexes;
		if (lead.isEmpty()) {
			return uuid;
		}
		String text = uuid.toString();
		return UUID.fromString(lead + text.substring(lead.length()));
	}

	/**
	 * the UUID of the text; null or empty text gives null, invalid text throws
	 */
	public static UUID fromString(String text) {
		return text == null || text.trim().isEmpty() ? null : UUID.fromString(text.trim());
	}

	/**
	 * the UUID of the text; null if the text is null, empty or not a UUID
	 */
	public static UUID fromStringWithoutException(String text) {
		try {
			return fromString(text);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * whether the UUID stands for a number: its high 64 bits are zero
	 */
	public static boolean isNumber(UUID uuid) {
		return uuid != null && uuid.getMostSignificantBits() == 0L && uuid.getLeastSignificantBits() >= 0L;
	}

	/**
	 * the number that the UUID stands for (its low 64 bits)
	 */
	public static long toLong(UUID uuid) {
		return uuid.getLeastSignificantBits();
	}
}
