/*
 * Helpers that build application windows and alert dialogs. openWindow shows a modal stage and
 * waits until it closes. alert builds an Alert without showing it, centred roughly on a given
 * stage. alertError is alert with a fixed 80×80 error icon.
 */
package application.window;

import application.ImageUtil;

import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.image.ImageView;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;

/**
 * 打开一个窗口
 *
 */
public class Window {
	
	/**
	 * 打开一个窗口
	 * @param title 窗口标题
	 * @param root 窗口布局
	 * @param width 窗口宽
	 * @param height 窗口高
	 * @param resizable 是否可缩放
	 */
	public static Stage openWindow(String title, Parent root, double width, double height, boolean resizable)  {
		
		Stage window= new Stage();
		window.setTitle(title);
		// Application-modal blocks input to the other windows, and showAndWait below blocks this
		// call. The returned stage has therefore already been closed.
		window.initModality(Modality.APPLICATION_MODAL);
		window.setMinWidth(width);
		window.setMinHeight(height);
		// The minimum size is the requested size, so the window cannot shrink below it even when
		// resizable is true.
		window.getIcons().add(ImageUtil.APP);
		window.setResizable(resizable);
		
		Scene scene = new Scene(root);
		window.setScene(scene);
		window.showAndWait();
		
		return window;
	}
	
	/**
	 * 弹出提示框
	 * @param type AlertType
	 * @param stage Stage
	 * @param title title
	 * @param text 信息提示
	 * @param node 传入对应的图片
	 */
	public static Alert alert(Alert.AlertType type, Stage stage, String title, String text, Node node) {
		Alert alert = new Alert(type);
		
		if (stage != null) {
			// 获取当前窗口的坐标位置
			double x = stage.getX();
			double y = stage.getY();
			double h = stage.getHeight();
			
			// 窗口长宽
			double w = stage.getWidth();
			
			// 获取屏幕大小和坐标
			Rectangle2D bounds = Screen.getPrimary().getVisualBounds();
			double minX = bounds.getMinX();
			double minY = bounds.getMinY();
			double maxX = bounds.getMaxX();
			double maxY = bounds.getMaxY();
			
			// 设置窗口坐标位置
			double alertX = x + w / 2- 180;
			// The offsets (180 and 80) pull the alert's top-left corner up and left of the stage
			// centre. For a stage at x=100 with width 800, alertX = 100 + 400 - 180 = 320.
			double alertY = y + h / 2- 80 ;
			
			// 当弹出框不会在屏幕放超出的时候，设置弹出框坐标
			if (minX < alertX && alertX < maxX - 200 && minY<alertY && alertY<maxY-200) {
				alert.setX(alertX);
				alert.setY(alertY);
			}
		}
	
		alert.setTitle(title);
		// A null header leaves only the title, content text and optional graphic.
		alert.setHeaderText(null);
		alert.setContentText(text);
		if (node!=null) {
			alert.setGraphic(node);
		}
		return alert;
	}
	
	/**
	 * 弹出带错误图标的提示框
	 */
	public static Alert alertError(Alert.AlertType type, Stage stage, String title, String text) {
		ImageView error = new ImageView();
		error.setImage(ImageUtil.ERROR);
		error.setFitWidth(80);
		error.setFitHeight(80);
		return alert(type, stage, title, text, error);
	}
}
