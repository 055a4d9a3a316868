/*
 * Java-serializes one object and Base64-encodes the bytes without line breaks, and deSerialization
 * reverses both steps to read that object back.
 */
package com.bryant.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Turns a Serializable object into text that fits in the saved settings, and back.
 */
public class SerializeUtils {

	public static String serialize(Object object) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(object);
		// Closing flushes the object stream's buffered bytes before toByteArray reads them.
		out.close();
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}

	public static Object deSerialization(String str) throws IOException, ClassNotFoundException {
		// The flag must match serialize's NO_WRAP, and any read or class errors pass to the
		// caller.
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.NO_WRAP)));
		Object object = in.readObject();
		in.close();
		return object;
	}
}
