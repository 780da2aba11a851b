/*
 * Builds a JavaFX tree from node add and remove notifications that may arrive in any order. An
 * item whose parent is not yet in VISIBLE waits in HIDDEN until that parent is added, which then
 * takes in its waiting direct children. Maps change on the calling thread, and every tree change
 * goes through Platform.runLater.
 */
package com.norsara.tools.listener;

import com.norsara.tools.connection.MonitorListener;
import com.norsara.tools.item.ZkTreeItem;
import com.norsara.tools.util.URLUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javafx.application.Platform;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;

/**
 * 根据ZK的visible record（可见节点）和hidden record (隐藏节点)进行表格实时组装
 */
public final class ZkMonitorListener implements MonitorListener {

	private TreeView<String> treeView;

	private String rootName;

	/**
	 * 已可见节点 —-
	 * 
	 * 一旦当前可见节点的父节点存在，必定添加进本容器中
	 */
	private final Map<String, ZkTreeItem> VISIBLE = new HashMap<>();
	/**
	 * 已隐藏的节点 —-
	 * 
	 * 将缺失父节点的数据暂存，直到父节点存在才添加进VISIBLE容器中
	 */
	private final Map<String, ZkTreeItem> HIDDEN = new HashMap<>();

	/**
	 * Shared instance; singleton keeps the first treeView and rootName it was given until clear
	 * sets this back to null.
	 */
	private static ZkMonitorListener listener;

	private ZkMonitorListener(TreeView<String> treeView, String rootName) {
		this.treeView = treeView;
		this.rootName = rootName;
	}

	public static ZkMonitorListener singleton(TreeView<String> treeView, String rootName) {
		if (listener == null) {
			listener = new ZkMonitorListener(treeView, rootName);
		}
		return listener;
	}
	
	@Override
	public void newNodeListener(String node) {
		// The path "/" becomes the expanded root, shown as rootName, and is registered in VISIBLE
		// so that items whose pid is its id can attach to it.
		if ("/".equals(node)) {
			ZkTreeItem root = new ZkTreeItem(node, rootName);
			root.setExpanded(true);
			Platform.runLater(() -> {
				treeView.setRoot(root);
			});
			setRoot(root);
		} else {
			ZkTreeItem item = new ZkTreeItem(node);
			add(item);
		}
	}
	
	@Override
	public void removeNodeListener(String node) {
		remove(node);
	}

	@Override
	public void clear() {
		VISIBLE.clear();
		HIDDEN.clear();
		ZkMonitorListener.listener = null;
	}

	/**
	 * 设置VISIBLE里的根节点
	 * 
	 * @param root
	 */
	private void setRoot(ZkTreeItem root) {
		VISIBLE.put(root.getId(), root);
	}

	/**
	 * 添加节点组件
	 * 
	 * @param item
	 */
	private void add(ZkTreeItem item) {
		// 避免重复添加，不进行修改更新
		if (VISIBLE.get(item.getId()) != null) {
			// An id already in VISIBLE is ignored, so a repeated notification changes nothing.
			return;
		}
		/** 1、当前节点添加进父节点 */
		ZkTreeItem pItem = getParent(item);
		// 父节点不存在则加入隐藏节点容器中
		if (pItem == null) {
			addHidden(item);
		} else {
			Platform.runLater(() -> {
				pItem.getChildren().add(item);
			});
		}
		/** 2、再将子节点中的隐藏节点添加进当前节点 */
		Set<ZkTreeItem> cItemSet = getChildHidden(item);
		synchronized (HIDDEN) {
			for (ZkTreeItem cItem : cItemSet) {
				Platform.runLater(() -> {
					item.getChildren().add(cItem);
				});
				HIDDEN.remove(cItem.getId());
			}
		}
		// 添加进可见节点树中
		VISIBLE.put(item.getId(), item);
	}

	/**
	 * 移除节点组件
	 * 
	 * @param item
	 */
	private void remove(ZkTreeItem item) {
		// This is the tree's UI parent, not the pid lookup in VISIBLE. It is read on the FX thread,
		// after an attach of this item that is still queued there.
		Platform.runLater(() -> {
			TreeItem<String> pItem = item.getParent();
			if (pItem != null) {
				pItem.getChildren().remove(item);
			}
		});
		synchronized (VISIBLE) {
			VISIBLE.remove(item.getId());
		}
		synchronized (HIDDEN) {
			HIDDEN.remove(item.getId());
		}
	}
	/**
	 * 移除节点组件
	 * @param node ZK标准路径形式：/a/b/c ...
	 */
	private void remove(String node) {
		// 相对应的zk node节点路径，也必须进行URLEncode()
		ZkTreeItem item = VISIBLE.get(URLUtil.encode(node));
		// Paths not in VISIBLE, including ones still parked in HIDDEN, are ignored here.
		if (item != null) {
			remove(item);
		}
	}

	/**
	 * 获取可见的父节点
	 * 
	 * @param item
	 * @return
	 */
	private ZkTreeItem getParent(ZkTreeItem item) {
		return VISIBLE.get(item.getPid());
	}

	/**
	 * 将节点暂存进隐藏节点容器
	 * 
	 * @param item
	 */
	private void addHidden(ZkTreeItem item) {
		synchronized (HIDDEN) {
			HIDDEN.put(item.getId(), item);
		}
	}

	/**
	 * 获取当前节点下的隐藏子节点列表
	 * 
	 * @param item
	 * @return
	 */
	private Set<ZkTreeItem> getChildHidden(ZkTreeItem item) {
		// Scans every hidden item for a pid equal to this id and returns a separate set, so the
		// caller can remove those items from HIDDEN while looping over it.
		Set<ZkTreeItem> set = new HashSet<>();
		synchronized (HIDDEN) {
			for (ZkTreeItem cItem : HIDDEN.values()) {
				if (item.getId().equals(cItem.getPid())) {
					set.add(cItem);
				}
			}
		}
		return set;
	}

}
