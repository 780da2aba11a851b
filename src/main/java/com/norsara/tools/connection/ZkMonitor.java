/*
 * Keeps a live ZooKeeper subtree under watch by attaching one Curator PathChildrenCache to each
 * known path. start walks the tree from the root and adds a cache for every node. After that, the
 * internal ZKPathListener grows and shrinks the set as children are added or removed. Every cache
 * also feeds the caller's shared PathChildrenCacheListener, and MonitorListener is told about each
 * path gained or lost. A single static instance is shared; stop tears it down.
 */
package com.norsara.tools.connection;

import com.norsara.tools.util.ZkPathUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.cache.ChildData;
import org.apache.curator.framework.recipes.cache.PathChildrenCache;
import org.apache.curator.framework.recipes.cache.PathChildrenCacheEvent;
import org.apache.curator.framework.recipes.cache.PathChildrenCacheListener;
import org.apache.curator.utils.CloseableUtils;

/**
 * zk节点监控
 * 
 */
public class ZkMonitor {
	
	/**
	 * The tree is always watched from the ZooKeeper root.
	 */
	private static final String PATH = "/";

	// 节点管理
	private Map<String, PathChildrenCache> pathMap = new HashMap<String, PathChildrenCache>();
	
	// zk客户端
	private CuratorFramework client = null;
	
	// 线程池
	private ThreadPoolExecutor executor = null;
	
	private PathChildrenCacheListener listener;
	
	// 节点监听
	private MonitorListener monitorListener;
	
	// zk节点变化监听
	private ZKPathListener zklistener = new ZKPathListener();
	
	private static ZkMonitor zkMonitor = null;
	
	/**
	 * 
	 * @param client      zk客户端
	 * @param executor    线程池
	 * @param listener    所有节点共用的一个回调
	 * @param monitorListener	zk节点变化监听
	 */
	private ZkMonitor(CuratorFramework client, ThreadPoolExecutor executor, PathChildrenCacheListener listener, MonitorListener monitorListener) {
		this.client = client;
		this.listener = listener;
		this.monitorListener = monitorListener;
		this.executor = executor;
	}
	
	/**
	 * Only the first call's arguments are used. Later calls return the existing instance until
	 * stop sets it back to null.
	 */
	public static ZkMonitor singleton(CuratorFramework client, ThreadPoolExecutor executor, PathChildrenCacheListener listener, MonitorListener monitorListener) {
		if (zkMonitor==null) {
			zkMonitor = new ZkMonitor(client, executor, listener, monitorListener);
		}
		return zkMonitor;
	}
	
	/**
	 * Returns null before the first creation and after stop.
	 */
	public static ZkMonitor singleton() {
		return zkMonitor;
	}
	
	/**
	 * 开始监控节点
	 * @throws Exception  
	 */
	public void start() throws Exception {
		//递归监控zk节点变化
		recursiveMonitor(PATH);
	}
	
	public static void stop(){
		// pathMap is shared with the threads that add and remove caches.
		synchronized (zkMonitor) {
			for(Map.Entry<String, PathChildrenCache> en : zkMonitor.pathMap.entrySet()) {
				en.getValue().clear();
				// Each cache is cleared and closed before its removal is reported. Close errors
				// are swallowed so the loop reaches every path.
				CloseableUtils.closeQuietly(en.getValue());
				zkMonitor.monitorListener.removeNodeListener(en.getKey());
			}
			zkMonitor.pathMap.clear();
		}
		// The executor shuts down only after all caches are closed. MonitorListener.clear then
		// runs once, and nulling the field lets the next singleton call build a fresh monitor.
		zkMonitor.executor.shutdown();
		zkMonitor.monitorListener.clear();
		zkMonitor = null;
	}
	
	/**
	 * 添加节点监听
	 * 
	 */
	private synchronized void addMonitor(String nodeName) throws Exception {
		// 已经添加过监听的子节点，将被跳过
		if(pathMap.get(nodeName)==null) {
			// 子节点监控
			PathChildrenCache childrenCache = new PathChildrenCache(client, nodeName, true, 
					false, executor) {
				// PathChildrenCache would otherwise create its path again once the node is deleted.
				@Override
				protected void ensurePath() {
				}
			};
			// zklistener is registered before the caller's listener, so new children start being
			// watched as the tree changes.
			childrenCache.getListenable().addListener(zklistener, executor);
			childrenCache.getListenable().addListener(listener, executor);
			// The cache is started before it is recorded. Because the method is synchronized,
			// other threads never see a half-added entry.
			childrenCache.start();
			pathMap.put(nodeName, childrenCache);
			monitorListener.newNodeListener(nodeName);
		}
	}
	
	/**
	 * 删除节点监听
	 */
	private synchronized void remove(String path) throws IOException {
		PathChildrenCache cache = pathMap.get(path);
		if(cache!=null) {
			cache.close();
			pathMap.remove(path);
			monitorListener.removeNodeListener(path);
		}
	}
	
	/**
	 * zk监听
	 * 
	 */
	private class ZKPathListener implements PathChildrenCacheListener {
		
		@Override
		public void childEvent(CuratorFramework client, PathChildrenCacheEvent event) throws Exception {
			ChildData node = event.getData();
			// 连接类事件不携带节点数据
			String path = node == null ? null : node.getPath();
			switch (event.getType()) {
			// 监听子节点
			case CHILD_ADDED:
				// Watching each newly added child lets nodes created later at any depth be tracked
				// without walking the tree again.
				addMonitor(path);
				break;
				
			// 删除子节点
			case CHILD_REMOVED:
				// Only the removed node's own cache is closed here. Paths below it are removed
				// when their own caches report removal.
				remove(path);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 递归添加子节点侦听
	 * 
	 */
	private void recursiveMonitor(String node) throws Exception {
		// Children are read before the node is registered, so a missing node throws before any
		// cache is added for it.
		List<String> list = client.getChildren().forPath(node);
		
		addMonitor(node);
		
		if (list==null) {
			return;
		}
		
		for ( String name : list) {
			
			String zPath = ZkPathUtil.getPath(node, name);
			// Each child is added here and again inside the recursive call, and its cache may also
			// report it. Duplicates are skipped by the map check. For "/" with child "a": add "/",
			// add "/a", recurse into "/a" (skipped), then walk the children of "/a".
			addMonitor(zPath);
			
			// 递归调用
			recursiveMonitor(zPath);
		}
	}
}
