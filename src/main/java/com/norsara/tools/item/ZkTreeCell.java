/*
 * Tree cell for ZooKeeper nodes. It gives every non-empty row a shared context menu for adding or
 * deleting a node. It also picks a file or folder icon from the item's child count. Cells expect
 * every TreeItem to be a ZkTreeItem.
 */
package com.norsara.tools.item;

import application.ImageUtil;
import application.ZkTools;
import application.window.Window;

import com.norsara.tools.connection.ZkClientFactory;

import java.io.IOException;
import java.util.Optional;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TreeCell;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class ZkTreeCell extends TreeCell<String> {
	//TreeCell里加 ContextMenu ,让所有Tree中所有item都一起用
	private final ContextMenu addMenu = new ContextMenu();
	
	public ZkTreeCell() {
		
		MenuItem addMenuItem = new MenuItem("添加节点");
		// The menu is built once per cell and reused for whatever item the cell shows next.
		addMenuItem.setOnAction((ActionEvent event) -> {add();});
		
		MenuItem delMenuItem = new MenuItem("删除节点");
		delMenuItem.setOnAction((ActionEvent event) -> {del();});
		addMenu.getItems().add(addMenuItem);
		addMenu.getItems().add(delMenuItem);
	}
	
	@Override
	public void updateItem(String item,boolean empty) {
		super.updateItem( item, empty );
		// Empty cells are reused by the TreeView, so text and graphic are cleared to avoid showing
		// a previous item.
		if( empty ) {
			setText(null);
			setGraphic( null );
		}else {
			setContextMenu( addMenu );
			// A leaf gets the file icon and a node with children gets the folder icon. This check
			// runs again on each update, so the icon follows changes to the item's children.
			ZkTreeItem zkTree = (ZkTreeItem) getTreeItem();
			if (zkTree.getChildren().size()==0) {
				zkTree.setGraphic(ImageUtil.FILE);
			}else {
				zkTree.setGraphic(ImageUtil.FOLDER);
			}
			// The cell displays the item's own graphic node, which carries its icon and label.
			setGraphic( zkTree.getGraphic() );
		}
	}
	
	/**
	 * 删除一个节点
	 */
	private void del() {
		
		ZkTreeItem zkItem = (ZkTreeItem) getTreeItem();
		String t = "警告";
		String text = "   删除节点及其子节点 !\n\n   删除后不可恢复 !";
		ImageView working = new ImageView();
		working.setImage(ImageUtil.GJ);
		working.setFitWidth(80);
		working.setFitHeight(80);
		// With a null stage the confirmation uses JavaFX's default position.
		Alert alert = Window.alert(Alert.AlertType.CONFIRMATION, null, t, text, working);
		Optional<ButtonType> result = alert.showAndWait();
		if (result.get() == ButtonType.OK){
			// The delete runs off the FX thread so the ZooKeeper call does not freeze the UI.
			// deletingChildrenIfNeeded removes the whole subtree.
			new Thread() {
				@Override
				public void run() {
					try {
						ZkClientFactory.singleton().delete().deletingChildrenIfNeeded().forPath(zkItem.getNode());
					} catch (Exception e) {
						// The failure alert must be shown on the FX thread, so it is queued with
						// runLater.
						Platform.runLater(new Runnable() {
							@Override
							public void run() {
								String t = "错误";
								String text = "删除节点失败 !";
								Window.alertError(Alert.AlertType.ERROR, null, t, text).showAndWait();
							}
						});
						
						
						e.printStackTrace();
					}
				}
			}.start();
		}
	}
	
	/**
	 * 添加一个节点
	 */
	private void add() {
		try {
			VBox root = FXMLLoader.load(ZkTools.class.getResource("view/AddZkView.fxml"));
			ZkTreeItem item = (ZkTreeItem) getTreeItem();
			// The FXML root's first child must be an HBox whose second child is a Label. That
			// label shows the parent path under which the new node is created.
			Label text = (Label) ((HBox)root.getChildren().get(0)).getChildren().get(1);
			text.setText(item.getNode());
			Window.openWindow("  添加一个节点", root, 500, 300, false);
		} catch (IOException e) {
			String t = "错误";
			String text = "无法创建节点";
			Window.alertError(Alert.AlertType.ERROR, null, t, text).showAndWait();
			e.printStackTrace();
		}
	}
}
