/*
 * Tree item for one ZooKeeper path. It stores the path, its parent path and URLUtil-encoded forms
 * of both, and shows the name as labels inside its own HBox graphic. findText splits the name
 * around a search term, colours each match red and expands the item's ancestors. recovery restores
 * the plain label.
 */
package com.norsara.tools.item;

import application.ImageUtil;

import com.norsara.tools.util.URLUtil;

import java.util.List;
import java.util.regex.Pattern;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TreeItem;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Paint;
import javafx.scene.shape.StrokeType;
import javafx.scene.text.Text;

/**
 * 封装TreeItem
 * 
 */
public class ZkTreeItem extends TreeItem<String> {
	
	private String id;
	
	private String name;
	
	private String pid;
	
	private String node;
	
	private String pnode;
	
	private HBox root;
	
	private ImageView ico;
	
	private HBox tHBox;
	
	private static final String PATH = "/";
	
	/**
	 * The name is the text after the last slash. For example, "/a/b" gives "b", and the root "/"
	 * keeps "/" as its name.
	 */
	public ZkTreeItem(String nodePath) {
		super("");
		name = PATH;
		if(!PATH.equals(nodePath)) {
			// 获得子节点名字
			name = nodePath.substring(nodePath.lastIndexOf(PATH)+1, nodePath.length());
		}
		init(nodePath);
	}
	
	public ZkTreeItem(String nodePath, String name) {
		super("");
		this.name = name;
		init(nodePath);
	}
	
	private void init(String nodePath) {
		
		// The parent path is everything before the last slash. For example, "/a/b" has ps=2,
		// giving "/a". For "/a" or "/", ps is 0, so the parent stays "/".
		int ps = nodePath.lastIndexOf(PATH);
		String pnode = PATH;
		if (ps>0) {
			pnode =  nodePath.substring(0, ps);
		}
		
		this.node = nodePath;
		this.pnode = pnode;
		this.id = URLUtil.encode(nodePath);
		this.pid = URLUtil.encode(pnode);
		root = new HBox();
		root.setMinHeight(25);
		root.setMaxHeight(25);
		root.setPrefHeight(25);
		List<Node> list = root.getChildren();
		ico = new ImageView();
		ico.setFitWidth(25);
		ico.setFitHeight(25);
		list.add(ico);
		tHBox = new HBox();
		tHBox.setPadding(new Insets(1,0,0,2));
		list.add(tHBox);
		// The HBox holds the icon and then the text box, and becomes this item's graphic. The
		// item's value stays "", so the visible name lives only in these labels.
		setGraphic(root);
		setGraphic(ImageUtil.FILE);
		setText(name);
	}
	
	/**
	 * tree item 上显示内容
	 */
	public void setText(String text) {
		// Replaces every label in the text box, so a highlighted search result is fully discarded.
		List<Node> list = tHBox.getChildren();
		list.clear();
		Label label = getLabel(text);
		list.add(label);
	}
	
	/**
	 * 还原显示名称
	 */
	public void recovery() {
		setText(name);
	}
	
	/**
	 * 查询
	 */
	public boolean findText(String find) {
		// A non-match restores the plain name and returns false, so an earlier highlight does not
		// linger.
		if (!getName().contains(find)) {
			recovery();
			return false;
		}
		// The limit -1 keeps trailing empty strings, so every match gets its own red text. For
		// example, "abcab" searched for "ab" splits to ["", "c", ""] and shows "", ab, c, ab, "".
		// quote makes the search text literal rather than a regex.
		String[] alls = name.split(Pattern.quote(find), -1);
		List<Node> list = tHBox.getChildren();
		list.clear();
		int size = alls.length;
		for (int i = 0; i < size; i++) {
			String ele = alls[i];
			list.add(getLabel(ele));
			// One red match is inserted between each pair of pieces. Splitting into n pieces
			// therefore yields n-1 highlighted matches.
			if (i<size-1) {
				list.add(getFindText(find));
			}
		}
		
		// 打开节点
		open(this);
		
		return true;
	}
	
	/**
	 * 打开节点
	 */
	private void open(TreeItem<String> item) {
		// Walks up to the root, expanding each collapsed ancestor on the way.
		TreeItem<String> pt = item.getParent();
		if (pt!=null) {
			if (!pt.isExpanded()) {
				pt.setExpanded(true);
			}
			open(pt);
		}
	}
	
	/**
	 * 获取被搜索的字符串
	 */
	private Text getFindText(String text) {
		Text t = new Text(text);
		t.setFill(Paint.valueOf("RED"));
		t.maxHeight(16);
		t.minHeight(16);
		t.setStrokeType(StrokeType.OUTSIDE);
		t.setStrokeWidth(0);
		return t;
	}
	
	/**
	 * 获取普通文本
	 */
	private Label getLabel(String text) {
		Label label = new Label(text);
		label.setMinHeight(21);
		label.setMaxHeight(21);
		label.setPrefHeight(21);
		return label;
	}
	
	/**
	 * 设置图标
	 */
	public void setGraphic(Image image) {
		// Changes only the icon inside the row. This overload does not replace the item's graphic
		// node.
		ico.setImage(image);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPid() {
		return pid;
	}

	public String getNode() {
		return node;
	}

	public String getPnode() {
		return pnode;
	}
}
