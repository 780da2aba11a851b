/*
 * Drives a JavaFX browser for a ZooKeeper tree, with one Curator client and one monitor per
 * connection. Connecting builds the client from the URL and root path, starts a monitor that fills
 * the TreeView, and runs the connection on a task behind a progress form. Selecting a tree item
 * stores its name in myName, then shows that name, the node's data and its Stat fields. Search
 * marks matching items and selects the first one found, and closing resets every widget to the
 * disconnected state. The fields client and zkmain are set only by connecting, and closeConnection
 * reads them.
 */
package application.controller;

import application.ImageUtil;
import application.task.ConnectionTask;
import application.task.ProgressForm;
import application.window.Window;

import com.norsara.tools.action.MainAction;
import com.norsara.tools.connection.ZkClientFactory;
import com.norsara.tools.connection.ZkMonitor;
import com.norsara.tools.item.ZkTreeCell;
import com.norsara.tools.item.ZkTreeItem;
import com.norsara.tools.listener.CacheListener;
import com.norsara.tools.listener.ZkMonitorListener;
import com.norsara.tools.util.URLUtil;
import com.norsara.tools.util.ZkPathUtil;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.MultipleSelectionModel;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.ImageView;
import javafx.stage.Stage;

import org.apache.curator.framework.CuratorFramework;
import org.apache.zookeeper.data.Stat;

public class ZkMainController extends MainAction implements Initializable {

	/**
	 * Millisecond-precision format, used only for the readable ctime and mtime tooltips.
	 */
	private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
	/**
	 * Default tree root label, and the prefix every treeRootName starts with.
	 */
	private static final String PATH = "/";

	@FXML
	private TextField zkUrl;
	@FXML
	private TextField rootNode;
	@FXML
	private Button conButt;
	@FXML
	private Button closeButt;
	@FXML
	private Button findButt;
	@FXML
	private TextField find;
	@FXML
	private TreeView<String> treeView;
	@FXML
	private TextArea nodeName;
	@FXML
	private TextArea nodeData;
	@FXML
	private CheckBox urlBox;
	@FXML
	private CheckBox meihua;
	@FXML
	private TextArea log;

	@FXML
	private Label ctime;
	@FXML
	private Label mtime;
	@FXML
	private Label version;
	@FXML
	private Label cZxid;
	@FXML
	private Label mZxid;
	@FXML
	private Label pZxid;
	@FXML
	private Label dataLength;
	@FXML
	private Label ephemeralOwner;
	@FXML
	private Label numChildren;
	@FXML
	private Label aversion;
	@FXML
	private Label cversion;

	@FXML
	private TextField ctimeText;
	@FXML
	private TextField mtimeText;
	@FXML
	private TextField versionText;
	@FXML
	private TextField cZxidText;
	@FXML
	private TextField mZxidText;
	@FXML
	private TextField pZxidText;
	@FXML
	private TextField dataLengthText;
	@FXML
	private TextField ephemeralOwnerText;
	@FXML
	private TextField numChildrenText;
	@FXML
	private TextField aversionText;
	@FXML
	private TextField cversionText;

	/**
	 * Set by connection; closeConnection checks it before stopping the monitor.
	 */
	private ZkMonitor zkmain;
	/**
	 * Name of the last selected item; decode reads it, so it must be set before addText runs.
	 */
	private String myName;
	private CuratorFramework client;
	/**
	 * Root path with a leading slash, given to the monitor listener as the tree root label.
	 */
	private String treeRootName;
	/**
	 * Stays true once a pass of find has selected a match, so later matches in the same pass are
	 * not selected.
	 */
	private boolean isSelection = false;

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// 图标
		ImageView findIcon = new ImageView(ImageUtil.SEARCH);
		// 设置图标大小
		findIcon.setFitWidth(28.0);
		findIcon.setFitHeight(28.0);
		findButt.setGraphic(findIcon);
		// 输入框鼠标点击事件
		find.setOnMouseClicked(e -> {
			// Enter only triggers search after a connection, because conButt is disabled only
			// then.
			if (conButt.isDisable()) {
				// 设置查找按钮为回车默认按钮
				findButt.setDefaultButton(true);
			}
		});
		// 设置组件提示
		setTooltip();
		// 自定义树组件
		treeView.setCellFactory(view -> new ZkTreeCell());
		// 树形组件点击事件
		treeView.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<TreeItem<String>>() {
			@Override
			public void changed(ObservableValue<? extends TreeItem<String>> observable, TreeItem<String> oldValue,
					TreeItem<String> newValue) {
				// 没有选中节点时
				if (newValue == null) {
					// Selection becomes null when the root is cleared, for example by stop.
					return;// 忽略
				}
				// Cast holds only if every tree item is a ZkTreeItem; recovery and find assume the
				// same.
				ZkTreeItem item = (ZkTreeItem) newValue;

				myName = item.getName();
				addText(item.getNode());
			}
		});
	}

	/**
	 * 查找
	 */
	public void find() {
		String find = this.find.getText();
		// A blank query undoes the marks of earlier searches across the whole tree instead of
		// searching.
		if (find == null || find.trim().isEmpty()) {
			recovery(treeView.getRoot());
			return;
		}
		// Pre-order walk, so a parent is tested before its children: if "/a" and "/a/b" both
		// match, "/a" is selected.
		find(treeView.getRoot(), find);
		// Reset after the pass so the next search can select its own first match.
		isSelection = false;
	}

	/**
	 * Recurses over every descendant; recursion depth equals tree depth.
	 */
	private void recovery(TreeItem<String> item) {

		((ZkTreeItem) item).recovery();
		List<TreeItem<String>> zItems = item.getChildren();

		for (TreeItem<String> zItem : zItems) {
			recovery(zItem);
		}
	}

	private void find(TreeItem<String> treeItem, String find) {
		ZkTreeItem item = (ZkTreeItem) treeItem;
		boolean found = item.findText(find);
		if (found && !isSelection) {
			MultipleSelectionModel<TreeItem<String>> selectionModel = treeView.getSelectionModel();
			selectionModel.select(item);
			isSelection = true;
		}
		List<TreeItem<String>> zItems = item.getChildren();

		for (TreeItem<String> zItem : zItems) {
			find(zItem, find);
		}
	}

	/**
	 * 连接
	 */
	public void connection() {
		String url = zkUrl.getText();
		// A blank URL does nothing, and the buttons keep their state.
		if (url == null || url.trim().isEmpty()) {
			return;
		}
		String rootPath = rootNode.getText();
		// With null text, rootPath stays null and is passed to the factory as is.
		if (rootPath == null) {
			treeRootName = PATH;
		} else {
			rootPath = ZkPathUtil.getPath(rootPath);
			// Example: "/app" gives treeRootName "/app" and rootPath "app"; "app" gives the same
			// two values, so the factory always gets the path without its leading slash.
			if (rootPath.startsWith(PATH)) {
				treeRootName = rootPath;
				rootPath = rootPath.substring(1, rootPath.length());
			} else {
				treeRootName = new StringBuilder(PATH).append(rootPath).toString();
			}
		}

		client = ZkClientFactory.singleton(url, rootPath);
		ZkMonitorListener monitorListener = ZkMonitorListener.singleton(treeView, treeRootName);
		CacheListener cl = new CacheListener(log);
		// One thread, as PathChildrenCache asks of its executor, so that every event runs in order.
		// CallerRunsPolicy only comes into play once the executor is shut down.
		ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.CallerRunsPolicy());
		// 监听 zk
		zkmain = ZkMonitor.singleton(client, executor, cl, monitorListener);
		// Taken before the task starts so both the error alert and the progress form can attach to
		// this window.
		Stage stage = (Stage) conButt.getScene().getWindow();
		ConnectionTask task = new ConnectionTask(client, zkmain);
		// 监听异步任务状态
		task.valueProperty().addListener((observable, oldValue, newValue) -> {
			// True means connected: connect is disabled, while close and find are enabled.
			if (newValue) {
				// 连接成功
				conButt.setDisable(true);
				closeButt.setDisable(false);
				findButt.setDisable(false);
			} else {
				// Closing first resets the widgets, so the modal error appears over a disconnected
				// view.
				closeConnection();// 连接失败 关闭连接
				String t = "错误";
				String text = new StringBuilder("链接失败 : ").append(url)
						.append("\n请检查IP或端口是否正确!").toString();
				Window.alertError(Alert.AlertType.ERROR, stage, t, text).showAndWait();
				
				System.out.println("链接失败");
			}
		});
		ProgressForm progressForm = new ProgressForm(task, stage);
		progressForm.activateProgressBar();
	}

	/**
	 * 关闭连接
	 */
	public void closeConnection() {
		// Before any connect both fields are null, so only the widget reset in stop runs.
		if (zkmain != null) {
			ZkMonitor.stop();
		}
		if (client != null) {
			ZkClientFactory.close();
		}
		stop();
	}

	/**
	 * Clearing the root also clears the selection; only ctime and mtime get tooltips in setStat,
	 * so only they need theirs removed.
	 */
	private void stop() {
		treeView.setRoot(null);
		findButt.setDefaultButton(false);
		conButt.setDisable(false);
		closeButt.setDisable(true);
		findButt.setDisable(true);

		nodeName.setText(null);
		nodeData.setText(null);
		log.setText(null);

		ctimeText.setText(null);
		ctimeText.setTooltip(null);
		mtimeText.setText(null);
		mtimeText.setTooltip(null);
		versionText.setText(null);
		cZxidText.setText(null);
		mZxidText.setText(null);
		dataLengthText.setText(null);
		ephemeralOwnerText.setText(null);
		numChildrenText.setText(null);
		aversionText.setText(null);
		pZxidText.setText(null);
		cversionText.setText(null);
	}

	/**
	 * 解码
	 */
	private void decode() {
		// Nothing has been selected yet.
		if (myName == null) {
			return;
		}
		if (urlBox.isSelected()) {
			String text = URLUtil.decode(myName);
			// Split view: a decoded "a?b=1&c=2" becomes "a", "b=1" and "c=2", one per line, so
			// wrapping is turned off.
			if (meihua.isSelected()) {
				nodeName.setWrapText(false);
				// 按 ? 和 & 拆分, 每段一行
				StringBuilder sb = new StringBuilder();
				String[] parts = text.split("\\?");
				for (String part : parts) {
					String[] subs = part.split("&");
					for (String sub : subs) {
						sb.append(sub).append("\n");
					}
				}
				text = sb.toString();
			} else {
				nodeName.setWrapText(true);
			}
			nodeName.setText(text);
		} else {
			// Without decoding, the raw item name is shown unchanged.
			nodeName.setText(myName);
		}
	}

	/**
	 * URL解码点击事件
	 */
	public void urlButto() {
		// Split view needs decoding, so unticking decode also unticks split.
		if (!urlBox.isSelected()) {
			meihua.setSelected(false);
		}
		decode();
	}

	/**
	 * 美化显示点击事件
	 */
	public void meihuaButto() {
		// Ticking split also ticks decode, keeping the two boxes consistent with urlButto.
		if (meihua.isSelected()) {
			urlBox.setSelected(true);
		}
		decode();
	}

	/**
	 * 设置txt
	 */
	private void addText(String path) {
		// Runs first, so the name updates even when there is no client or the read fails.
		decode();
		try {
			CuratorFramework client = ZkClientFactory.singleton();
			// A null client means no connection, and the data and stat fields keep their old
			// values.
			if (client == null)
				return;
			byte[] data = client.getData().forPath(path);
			if (data != null) {
				// Bytes are decoded with the platform default charset.
				String text = new String(data);
				nodeData.setText(text);
			} else {
				nodeData.setText(null);
			}
			// A second read; if it fails, the new data is already shown but the stat fields keep
			// the previous node's values.
			setStat(path);
		} catch (Exception e) {
			// Read failures are only printed and never reach the user.
			e.printStackTrace();
		}

	}

	/**
	 * 节点状态 set值
	 */
	private void setStat(String path) throws Exception {
		CuratorFramework client = ZkClientFactory.singleton();
		// A node deleted between the two reads gives a null stat here, and the resulting exception
		// ends in addText's catch.
		Stat stat = client.checkExists().forPath(path);
		long ctime = stat.getCtime();
		long mtime = stat.getMtime();
		int version = stat.getVersion();

		long cZxid = stat.getCzxid();
		long mZxid = stat.getMzxid();

		int dataLength = stat.getDataLength();
		long ephemeralOwner = stat.getEphemeralOwner();

		int numChildren = stat.getNumChildren();
		int aversion = stat.getAversion();

		long pZxid = stat.getPzxid();
		int cversion = stat.getCversion();

		// Raw epoch milliseconds in the field, with the formatted time in its tooltip.
		ctimeText.setText(new StringBuilder().append(ctime).toString());
		Tooltip ctimeDate = new Tooltip(SDF.format(new Date(ctime)));
		ctimeText.setTooltip(ctimeDate);

		mtimeText.setText(new StringBuilder().append(mtime).toString());
		Tooltip mtimeTextDate = new Tooltip(SDF.format(new Date(mtime)));
		mtimeText.setTooltip(mtimeTextDate);

		versionText.setText(new StringBuilder().append(version).toString());

		cZxidText.setText(new StringBuilder().append(cZxid).toString());
		mZxidText.setText(new StringBuilder().append(mZxid).toString());

		dataLengthText.setText(new StringBuilder().append(dataLength).toString());
		// Zero means a persistent node, otherwise the session id of an ephemeral node's creator.
		ephemeralOwnerText.setText(new StringBuilder().append(ephemeralOwner).toString());

		numChildrenText.setText(new StringBuilder().append(numChildren).toString());
		aversionText.setText(new StringBuilder().append(aversion).toString());

		pZxidText.setText(new StringBuilder().append(pZxid).toString());
		cversionText.setText(new StringBuilder().append(cversion).toString());

	}

	/**
	 * 设置提示
	 */
	private void setTooltip() {
		// Static help text on the labels, set once from initialize; the matching text fields get
		// their values in setStat.
		Tooltip ctime = new Tooltip("节点创建时间戳\n将鼠标放到输入框\n可以看到具体时间");
		this.ctime.setTooltip(ctime);

		Tooltip mtime = new Tooltip("节点最后一次被修改的时间戳\n将鼠标放到输入框\n可以看到具体时间");
		this.mtime.setTooltip(mtime);

		Tooltip version = new Tooltip("版本号");
		this.version.setTooltip(version);

		Tooltip cZxid = new Tooltip("节点被创建时的事务 ID");
		this.cZxid.setTooltip(cZxid);

		Tooltip mZxid = new Tooltip("节点最后一次被修改时的事务 ID");
		this.mZxid.setTooltip(mZxid);

		Tooltip dataLength = new Tooltip("数据长度");
		this.dataLength.setTooltip(dataLength);

		Tooltip ephemeralOwner = new Tooltip("如果值为0表示永久节点\n否则表示创建该临时节点时的\n会话 sessionID");
		this.ephemeralOwner.setTooltip(ephemeralOwner);

		Tooltip numChildren = new Tooltip("子节点数");
		this.numChildren.setTooltip(numChildren);

		Tooltip aversion = new Tooltip("节点ACL版本号");
		this.aversion.setTooltip(aversion);

		Tooltip pZxid = new Tooltip("节点的子节点列表最后一次被修改时的事务 ID\n只有子节点列表变更才会更新 pZxid\n子节点内容变更不会更新");
		this.pZxid.setTooltip(pZxid);

		Tooltip cversion = new Tooltip("子节点的版本号");
		this.cversion.setTooltip(cversion);
	}

}
