/*
 * Drives the main window end to end against an in-process ZooKeeper server, while a second client
 * changes nodes outside the program. The tests run in @Order and share state. The connection from
 * test 1 serves tests 2 to 7, test 6 adds /app/n%3Fv%3D1, test 7 deletes /app/a, and later tests
 * close and reconnect. The UI is touched only through fx on the FX thread. Asynchronous results
 * such as tree updates and alerts are polled with waitFor or window.
 */
package application;

import static application.FxApp.fire;
import static application.FxApp.fx;
import static application.FxApp.waitFor;
import static application.FxApp.window;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsara.tools.connection.ZkClientFactory;
import com.norsara.tools.connection.ZkMonitor;
import com.norsara.tools.item.ZkTreeCell;
import com.norsara.tools.item.ZkTreeItem;

import java.net.ServerSocket;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.RetryOneTime;
import org.apache.curator.test.TestingServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The ZooKeeper jobs, through the main window that ZkTools.main opens, against a TestingServer.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ZkJobsTest {

	static TestingServer server;
	/**
	 * A second client that changes nodes behind the program, so the tests can check that the tree
	 * follows the server.
	 */
	static CuratorFramework other;
	static Stage stage;

	@BeforeAll
	static void start() throws Exception {
		server = new TestingServer();
		other = CuratorFrameworkFactory.newClient(server.getConnectString(), new RetryOneTime(100));
		other.start();
		// The parents /app and /app/a are created too, giving a three-level chain; the 6 data
		// bytes of b are checked in nodeDetails.
		other.create().creatingParentsIfNeeded().forPath("/app/a/b", "data-b".getBytes());
		// The name is stored already URL-encoded; nameDecoding shows it decoded, and item() finds
		// it under this encoded path.
		other.create().forPath("/app/x%3Fk%3D1%26j%3D2");
		stage = FxApp.start();
	}

	static <T extends Node> T get(String id) {
		return get(stage, id);
	}

	@SuppressWarnings("unchecked")
	static <T extends Node> T get(Stage window, String id) {
		return (T) window.getScene().lookup("#" + id);
	}

	static void text(Stage window, String id, String text) {
		((TextInputControl) get(window, id)).setText(text);
	}

	/**
	 * Only sets the fields and fires the button; callers wait for the effects of the connection
	 * with waitFor or answer.
	 */
	static void connect(String url, String root) throws Exception {
		fx(() -> {
			text(stage, "zkUrl", url);
			text(stage, "rootNode", root);
			((Button) get("conButt")).fire();
			return null;
		});
	}

	/** The tree's item of that path, or null; on the FX thread. */
	static ZkTreeItem item(String path) {
		// Searching starts from the tree's root, so the result is null before the first connect
		// and after close clears the root.
		return find(((TreeView<String>) get("treeView")).getRoot(), path);
	}

	static ZkTreeItem find(TreeItem<String> item, String path) {
		// Items match on their ZooKeeper path, not their shown name; a missing root ends the
		// search with null.
		if (item == null || path.equals(((ZkTreeItem) item).getNode())) {
			return (ZkTreeItem) item;
		}
		for (TreeItem<String> child : item.getChildren()) {
			ZkTreeItem found = find(child, path);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Closes an alert with its OK button and gives its text. */
	static String answer(String title) throws Exception {
		Stage alert = window(title);
		return fx(() -> {
			DialogPane pane = (DialogPane) alert.getScene().getRoot();
			((Button) pane.lookupButton(ButtonType.OK)).fire();
			return pane.getContentText();
		});
	}

	/** Starts a context menu item of the item's cell; its dialog blocks, so it is not waited for. */
	static void menu(String path, int index) throws Exception {
		ZkTreeItem item = fx(() -> item(path));
		ZkTreeCell cell = waitFor(() -> {
			TreeView<String> tree = get("treeView");
			// TreeView builds cells only for rows in view, so the item's row is scrolled in first
			// and the lookup is repeated until layout has made its cell.
			tree.scrollTo(tree.getRow(item));
			return (ZkTreeCell) tree.lookupAll(".tree-cell").stream()
					.filter(c -> ((ZkTreeCell) c).getTreeItem() == item).findFirst().orElse(null);
		});
		Platform.runLater(() -> cell.getContextMenu().getItems().get(index).fire());
	}

	static boolean red(ZkTreeItem item) {
		// The item's graphic is an HBox whose second child holds the name's pieces; search matches
		// are Text nodes and the other pieces are Labels, as ZkToolsTest.shown reads them.
		HBox text = (HBox) ((HBox) item.getGraphic()).getChildren().get(1);
		return text.getChildren().stream().anyMatch(n -> n instanceof Text);
	}

	@Test
	@Order(1)
	void connectShowsWholeTree() throws Exception {
		// A blank address starts no connection, so the connect button stays enabled.
		connect(" ", "");
		assertFalse(fx(() -> get("conButt").isDisable()));
		// An empty root field shows the whole tree, with the root item named "/".
		connect(server.getConnectString(), "");
		waitFor(() -> item("/app/a/b"));
		assertEquals("/", fx(() -> item("/").getName()));
		// After connecting, connect is disabled and close and find are enabled.
		assertTrue(fx(() -> get("conButt").isDisable() && !get("closeButt").isDisable() && !get("findButt").isDisable()));
		waitFor(() -> ((TextArea) get("log")).getText().contains("添加一个节点:/app/a/b"));
	}

	@Test
	@Order(2)
	void liveTreeAndLog() throws Exception {
		other.create().forPath("/app/a/b/c");
		waitFor(() -> item("/app/a/b/c"));
		other.delete().forPath("/app/a/b/c");
		waitFor(() -> item("/app/a/b/c") == null);
		waitFor(() -> ((TextArea) get("log")).getText().contains("删除一个节点:/app/a/b/c"));
		// A node deleted right after its creation leaves the tree, and the monitor does not create it again.
		for (int i = 0; i < 100; i++) {
			other.create().forPath("/app/f" + i);
			other.delete().forPath("/app/f" + i);
		}
		// Gives the monitor's callbacks for the 200 changes time to run before counting.
		Thread.sleep(1000);
		// Only a and the encoded node remain under /app, both in the tree and on the server.
		waitFor(() -> item("/app").getChildren().size() == 2);
		assertEquals(2, other.getChildren().forPath("/app").size());
	}

	@Test
	@Order(3)
	void nodeDetails() throws Exception {
		fx(() -> {
			ZkTreeItem b = item("/app/a/b");
			((TreeView<String>) get("treeView")).getSelectionModel().select(b);
			assertEquals("b", ((TextArea) get("nodeName")).getText());
			assertEquals("data-b", ((TextArea) get("nodeData")).getText());
			// 6 is the byte length of "data-b".
			assertEquals("6", ((TextField) get("dataLengthText")).getText());
			assertEquals("0", ((TextField) get("numChildrenText")).getText());
			// The modification time's tooltip starts with a date of the form yyyy-MM-dd followed
			// by a space.
			assertTrue(((TextField) get("mtimeText")).getTooltip().getText().matches("\\d{4}-\\d\\d-\\d\\d .*"));
			return null;
		});
	}

	@Test
	@Order(4)
	void nameDecoding() throws Exception {
		fx(() -> {
			ZkTreeItem x = item("/app/x%3Fk%3D1%26j%3D2");
			((TreeView<String>) get("treeView")).getSelectionModel().select(x);
			CheckBox urlBox = get("urlBox");
			CheckBox meihua = get("meihua");
			// urlBox shows the name decoded: x%3Fk%3D1%26j%3D2 becomes x?k=1&j=2.
			urlBox.fire();
			assertEquals("x?k=1&j=2", ((TextArea) get("nodeName")).getText());
			// meihua then breaks the decoded name at ? and & into one part per line, each part
			// ending in a newline.
			meihua.fire();
			assertEquals("x\nk=1\nj=2\n", ((TextArea) get("nodeName")).getText());
			// Clearing urlBox also clears meihua and shows the raw name; selecting meihua alone
			// turns urlBox back on.
			urlBox.fire();
			assertFalse(meihua.isSelected());
			assertEquals("x%3Fk%3D1%26j%3D2", ((TextArea) get("nodeName")).getText());
			meihua.fire();
			assertTrue(urlBox.isSelected());
			return null;
		});
	}

	@Test
	@Order(5)
	void search() throws Exception {
		fx(() -> {
			ZkTreeItem b = item("/app/a/b");
			// The parent is collapsed first, so the search has to expand it to reveal b.
			b.getParent().setExpanded(false);
			text(stage, "find", "b");
			((Button) get("findButt")).fire();
			assertTrue(red(b));
			assertTrue(b.getParent().isExpanded());
			assertEquals(b, ((TreeView<String>) get("treeView")).getSelectionModel().getSelectedItem());
			// A blank search removes the marks.
			text(stage, "find", " ");
			((Button) get("findButt")).fire();
			assertFalse(red(b));
			return null;
		});
	}

	@Test
	@Order(6)
	void addNode() throws Exception {
		// Context menu entry 0 of /app opens the add dialog.
		menu("/app", 0);
		Stage add = window("  添加一个节点");
		fx(() -> {
			text(add, "name", "a");
			// The duplicate name opens a blocking alert, so submit is queued with runLater and fx
			// returns before it runs; answer then closes the alert.
			Platform.runLater(() -> fire(add, "提交"));
			return null;
		});
		assertTrue(answer("错误").contains("节点已存在"));
		assertTrue(add.isShowing());
		fx(() -> {
			// With urlEnd set the name is stored URL-encoded: n?v=1 becomes the node
			// /app/n%3Fv%3D1 with data d, and the dialog closes.
			text(add, "name", "n?v=1");
			text(add, "data", "d");
			((CheckBox) get(add, "urlEnd")).setSelected(true);
			fire(add, "提交");
			return null;
		});
		assertFalse(add.isShowing());
		assertArrayEquals("d".getBytes(), other.getData().forPath("/app/n%3Fv%3D1"));
		waitFor(() -> item("/app/n%3Fv%3D1"));
		// The dialog can be opened again and closed through its own close button.
		menu("/app", 0);
		Stage again = window("  添加一个节点");
		fx(() -> {
			((Button) get(again, "buttClose")).fire();
			return null;
		});
		assertFalse(again.isShowing());
	}

	@Test
	@Order(7)
	void deleteNode() throws Exception {
		// Entry 1 is delete; answer confirms its warning with OK.
		menu("/app/a", 1);
		answer("警告");
		waitFor(() -> item("/app/a") == null);
		assertNull(other.checkExists().forPath("/app/a"));
		// The server's own /zookeeper node cannot be deleted, so after the same confirmation the
		// failure shows in an error alert.
		menu("/zookeeper", 1);
		answer("警告");
		assertEquals("删除节点失败 !", answer("错误"));
	}

	@Test
	@Order(8)
	void closeAndRootField() throws Exception {
		// Both the leading-slash and the plain form of the root field give namespace app and a
		// root item named /app.
		for (String root : new String[] { "/app", "app" }) {
			fx(() -> {
				((Button) get("closeButt")).fire();
				assertNull(((TreeView<String>) get("treeView")).getRoot());
				assertNull(((TextArea) get("log")).getText());
				assertTrue(!get("conButt").isDisable() && get("closeButt").isDisable());
				return null;
			});
			assertNull(ZkMonitor.singleton());
			assertNull(ZkClientFactory.singleton());
			connect(server.getConnectString(), root);
			// Paths are now relative to the namespace, so the encoded child of /app is found at
			// the top level.
			waitFor(() -> item("/x%3Fk%3D1%26j%3D2"));
			assertEquals("/app", fx(() -> item("/").getName()));
			assertEquals("app", ZkClientFactory.singleton().getNamespace());
		}
	}

	@Test
	@Order(9)
	void unreachableAddress() throws Exception {
		fx(() -> {
			((Button) get("closeButt")).fire();
			return null;
		});
		int port;
		// Binding port 0 gets a free port; closing the socket leaves nothing listening there, so
		// the connect fails.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		connect("127.0.0.1:" + port, "");
		// The alert names the address, and the connect button is enabled again.
		assertEquals("链接失败 : 127.0.0.1:" + port + "\n请检查IP或端口是否正确!", answer("错误"));
		assertFalse(fx(() -> get("conButt").isDisable()));
	}

	@Test
	@Order(10)
	void quitStopsMonitorAndClient() throws Exception {
		connect(server.getConnectString(), "");
		waitFor(() -> item("/app/x%3Fk%3D1%26j%3D2"));
		fx(() -> {
			// A close request, as from the title bar, stops the monitor, closes the client and
			// hides the stage.
			stage.fireEvent(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST));
			return null;
		});
		assertNull(ZkMonitor.singleton());
		assertNull(ZkClientFactory.singleton());
		assertFalse(stage.isShowing());
	}
}
