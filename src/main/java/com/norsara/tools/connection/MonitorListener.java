package com.norsara.tools.connection;

public interface MonitorListener {

	/**
	 * 添加了一个子节点
	 */
	void newNodeListener(String node);
	
	/**
	 * 移除了一个子节点
	 * 
	 */
	void removeNodeListener(String node);

	/**
	 * ZkMonitor.stop calls this once, after every per-path removal callback.
	 */
	void clear();
}
