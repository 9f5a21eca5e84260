package com.melrivex.common.basic.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Java serialization<br>
 * Replacement of the maker's library, written for this project.
 */
public class SerializationUtil {
	/**
	 * object read from its Java serialized form
	 */
	public static Object deserialize(byte[] bytes) throws IOException, ClassNotFoundException {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
			return in.readObject();
		}
	}
}
