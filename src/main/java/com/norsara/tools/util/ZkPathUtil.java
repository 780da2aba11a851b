/*
 * Joins a parent path and child segments with Paths, then turns every backslash into "/" so
 * results use ZooKeeper separators.
 */
package com.norsara.tools.util;

import java.nio.file.Paths;

public class ZkPathUtil {
	
	/**zk路径分隔符*/
	private static final String ZPATH = "/";
	
	/**Windows系统分隔符 [在ZK Node中会将这个识别为普通字符]*/
	private static final String WPATH = "\\";
	
	/**
	 * 获取组合后的新路径
	 * 
	 * @param pPath ：根路径
	 * @param path ：子路径
	 * @return ：组合后的路径，分隔符统一替换为ZPATH
	 */
	public static String getPath(String pPath, String... path) {
		String p = null;
		if (ZPATH.equals(pPath) || WPATH.equals(pPath)) {
			if (path != null && path.length > 0 && !((path[0]).startsWith(ZPATH) || (path[0]).startsWith(WPATH))) {
				// Under a root parent, a leading "/" is added to the first segment in the caller's
				// own array, so getPath("/", "a", "b") gives /a/b.
				path[0] = ZPATH + path[0];
			}
			p = Paths.get("",path).toString();
		} else {
			p = Paths.get(pPath, path).toString();
		}
		return p.replace(WPATH, ZPATH);
	}

	public static void main(String[] args) {
		System.out.println(getPath("/a"));
	}

}
