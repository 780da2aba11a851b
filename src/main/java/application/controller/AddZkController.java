/*
 * Controller for the add-node dialog. subButt builds a child path from the parent shown in pNode
 * and the typed name. It then creates a persistent ZooKeeper node holding the text area's content,
 * using the shared client from ZkClientFactory. On success the dialog closes; on any failure it
 * stays open and a modal error alert names the path.
 */
package application.controller;

import application.window.Window;

import com.norsara.tools.connection.ZkClientFactory;
import com.norsara.tools.util.URLUtil;
import com.norsara.tools.util.ZkPathUtil;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;

public class AddZkController implements Initializable {

	@FXML
	private Label pNode;

	@FXML
	private TextField name;

	@FXML
	private TextArea data;

	@FXML
	private Button buttClose;

	@FXML
	private CheckBox urlEnd;

	@FXML
	private CheckBox createPr;

	@Override
	public void initialize(URL location, ResourceBundle resources) {

	}

	public void subButt() {
		String pName = pNode.getText();
		String name = this.name.getText();
		
		boolean isUrl = urlEnd.isSelected();
		// When urlEnd is checked, the name is URL-encoded before joining, so the node is stored
		// under the encoded form rather than the raw text.
		if(isUrl) {
			name = URLUtil.encode(name);
		}
		String node = ZkPathUtil.getPath(pName, name);
		String data = this.data.getText();
		// Null text becomes an empty payload; getBytes encodes with the platform default charset.
		data = (data == null ? "" : data);

		try {
			ZkClientFactory.singleton().create()
					.withMode(CreateMode.PERSISTENT).forPath(node, data.getBytes());
			this.close();
		} catch (KeeperException.NodeExistsException e) {
			// 自定义对话框
			Stage stage = (Stage) buttClose.getScene().getWindow();
			String t = "错误";
			String text = "创建节点失败 : " + node + "\n节点已存在";
			// showAndWait blocks until the alert is dismissed, and the dialog stays open so the
			// user can pick another name.
			Window.alertError(Alert.AlertType.ERROR, stage, t, text).showAndWait();
			e.printStackTrace();
		} catch (Exception e) {
			// 自定义对话框
			Stage stage = (Stage) buttClose.getScene().getWindow();
			String t = "错误";
			String text = "创建节点失败 : " + node;
			Window.alertError(Alert.AlertType.ERROR, stage, t, text).showAndWait();
			e.printStackTrace();
		}
	}

	public void close() {
		Stage stage = (Stage) buttClose.getScene().getWindow();
		stage.close();
	}
}
