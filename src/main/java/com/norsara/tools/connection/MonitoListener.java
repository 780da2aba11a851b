package com.norsara.tools.connection;

public interface MonitoListener {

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
	 * ZkMonito.stop calls this once, after every per-path removal callback.
	 */
	void clear();
}
