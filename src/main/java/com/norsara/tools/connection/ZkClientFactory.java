package com.norsara.tools.connection;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.RetryNTimes;

/**
 * zk客户端
 *
 */
public class ZkClientFactory {

	private static CuratorFramework client = null;

	/**
	 * 创建一个新的zk客户端, 未启动
	 * @param url 连接地址
	 * @param rootPath 根节点, null 或 "" 为整棵树
	 */
	public static CuratorFramework singleton(String url, String rootPath) {
		// One retry and short timeouts, so an unreachable address fails within seconds.
		client = CuratorFrameworkFactory.builder().connectString(url)
				.namespace(rootPath == null || rootPath.isEmpty() ? null : rootPath)
				.connectionTimeoutMs(3000).sessionTimeoutMs(30000)
				.retryPolicy(new RetryNTimes(1, 1000)).build();
		return client;
	}

	public static CuratorFramework singleton() {
		return client;
	}

	/**
	 * 关闭zk客户端
	 */
	public static void close() {
		if (client != null) {
			client.close();
			client = null;
		}
	}
}
