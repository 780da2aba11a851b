/*
 * Actions behind the application's help menu entries. Each one either loads an FXML layout, fills
 * in images or text, and shows it through Window.openWindow, or opens a web page in the system
 * browser. The FXML-based methods depend on a fixed child order in their layouts.
 */
package com.norsara.tools.action;

import application.ImageUtil;
import application.ZkTools;
import application.window.Window;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.util.List;

import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

public class MainAction {
	
	/**
	 * 赞助我
	 */
	public void zanzhu() throws IOException {
		// The layout's root must be an HBox whose first two children are HBoxes, each with an
		// ImageView as its first child. A different structure fails with a ClassCastException or
		// IndexOutOfBoundsException.
		HBox layout = FXMLLoader.load(ZkTools.class.getResource("view/ZhifuView.fxml"));
		List<Node> list = layout.getChildren();
		HBox h1 = (HBox) list.get(0);
		ImageView weixin = (ImageView) h1.getChildren().get(0);
		weixin.setImage(ImageUtil.WEIXIN);
		// Images are drawn at 272 pixels inside a 300×300 minimum window.
		weixin.setFitWidth(272);
		weixin.setFitHeight(272);
		HBox h2 = (HBox) list.get(1);
		ImageView zfb = (ImageView) h2.getChildren().get(0);
		zfb.setImage(ImageUtil.ZHIFUBAO);
		zfb.setFitWidth(272);
		zfb.setFitHeight(272);
		// Blocks until the window is closed.
		Window.openWindow("  感谢赞助", layout, 300, 300, false);
		
	}
	
	/**
	 * 需求
	 */
	public void xuqiu() throws IOException {
		// xuqiu and bug share one FXML feedback form and differ only in the heading and title
		// text.
		fankui("  填写需求");
	}
	
	/**
	 * bug
	 */
	public void bug() throws IOException {
		fankui("  提交BUG");
	}
	
	/**
	 * 关注微信公众号
	 */
	public void weixin() {
		VBox root = new VBox();
		root.setMinHeight(300);
		root.setMinWidth(300);
		root.setPadding(new Insets(30, 0, 0, 30));
		// This window is built in code, with no FXML. The 250-pixel image sits inside 30 pixels of
		// top and left padding.
		ImageView iv  = new ImageView(ImageUtil.GZH);
		iv.setFitHeight(250);
		iv.setFitWidth(250);
		root.getChildren().add(iv);
		Window.openWindow("  关注微信公众号", root, 250, 250, false);
	}
	
	/**
	 * 作者主页
	 */
	public void index() throws IOException {
		openUrl("https://blog.example/user");
	}
	
	/**
	 * 说明文档
	 */
	public void shuoming() throws IOException {
		openUrl("https://blog.example/user/article/details/82078368");
	}
	
	/**
	 * 用浏览器打开网页
	 */
	private void openUrl(String url) throws IOException {
		URI uri = URI.create(url);
		Desktop dp = Desktop.getDesktop();
		// When browsing is unsupported, nothing happens and no error is shown.
		if (dp.isSupported(Desktop.Action.BROWSE)) {
			// On the FX thread the GTK call behind browse never returns, so it runs on its own thread.
			new Thread(() -> {
				try {
					dp.browse(uri);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}).start();
		}
	}
	
	private void fankui(String text) throws IOException {
		VBox layout = FXMLLoader.load(ZkTools.class.getResource("view/FankuiView.fxml"));
		List<Node> ns = layout.getChildren();
		// The form's second child must be a Text node. It receives the same text used for the
		// window title.
		Text xuqiu = (Text) ns.get(1);
		xuqiu.setText(text);
		Window.openWindow(text, layout, 800, 530, false);
	}
}
