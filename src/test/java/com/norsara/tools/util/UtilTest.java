/*
 * Checks the path joining and root handling of ZkPathUtil and the encoding of URLUtil. Joining a
 * "\\" parent, or a child with a leading slash, still gives /a. The one-argument getPath maps both
 * "/" and "" to "". URLUtil gives null for empty input.
 */
package com.norsara.tools.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class UtilTest {

	@Test
	void pathHelperPrintsPath() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			// main prints the joined path /a.
			ZkPathUtil.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("/a", printed.toString().trim());
	}

	@Test
	void getPathJoinsWithZkSeparator() {
		assertEquals("/a", ZkPathUtil.getPath("/", "a"));
		assertEquals("/a", ZkPathUtil.getPath("\\", "a"));
		assertEquals("/a", ZkPathUtil.getPath("/", "/a"));
		assertEquals("/a/b", ZkPathUtil.getPath("/a", "b"));
		// the root field "/" and "" both mean the whole tree
		assertEquals("", ZkPathUtil.getPath("/"));
		assertEquals("", ZkPathUtil.getPath(""));
	}

	@Test
	void urlEncodingRoundTripsAndEmptyIsNull() {
		assertEquals("k%3Fv%3D1%26w%3D2", URLUtil.encode("k?v=1&w=2"));
		assertEquals("k?v=1&w=2", URLUtil.decode("k%3Fv%3D1%26w%3D2"));
		assertNull(URLUtil.encode(""));
		assertNull(URLUtil.decode(null));
	}
}
