/*
 * Checks the main window's startup state, the windows of the help menu, and two parts of the tree
 * that need no ZooKeeper server: search marking in ZkTreeItem and the handling of out-of-order
 * arrivals in ZkMonitorListener. All tests share the one stage from FxApp.start. Each window a
 * test opens is closed again, so later lookups by title find a fresh one.
 */
package application;

import static application.FxApp.fire;
import static application.FxApp.fx;
import static application.FxApp.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsara.tools.item.ZkTreeItem;
import com.norsara.tools.listener.ZkMonitorListener;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.MenuBar;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ZkToolsTest {

	static Stage stage;

	@BeforeAll
	static void start() throws Exception {
		stage = FxApp.start();
	}

	@Test
	void startOpensMainWindow() throws Exception {
		assertEquals("  zktools", stage.getTitle());
		// The minimum size is 1030 by 650, and the find button starts disabled.
		assertEquals(1030, stage.getMinWidth());
		assertEquals(650, stage.getMinHeight());
		assertFalse(stage.getIcons().isEmpty());
		// initialize of ZkMainController gave the find button its icon
		Button findButt = (Button) stage.getScene().lookup("#findButt");
		assertNotNull(findButt.getGraphic());
		assertTrue(findButt.isDisable());
	}

	/** The item's shown name, with its red matches in brackets. */
	static String shown(ZkTreeItem item) {
		// Rebuilds the name from its pieces. For example, lock-0000000100 searched for 0 gives
		// lock-[0][0][0][0][0][0][0]1[0][0], because each match is its own Text and each unmatched
		// run is one Label.
		StringBuilder sb = new StringBuilder();
		for (Node n : ((HBox) ((HBox) item.getGraphic()).getChildren().get(1)).getChildren()) {
			sb.append(n instanceof Text ? "[" + ((Text) n).getText() + "]" : ((Label) n).getText());
		}
		return sb.toString();
	}

	@Test
	void findTextMarksEveryMatchAndRecoveryRestores() throws Exception {
		fx(() -> {
			ZkTreeItem parent = new ZkTreeItem("/a");
			ZkTreeItem item = new ZkTreeItem("/a/lock-0000000100");
			parent.getChildren().add(item);
			// findText gives true on a match and expands the parent so the item can be seen.
			assertTrue(item.findText("0"));
			assertEquals("lock-[0][0][0][0][0][0][0]1[0][0]", shown(item));
			assertTrue(parent.isExpanded());
			// the search text is literal, not a pattern
			assertFalse(item.findText("."));
			assertEquals("lock-0000000100", shown(item));
			item.findText("lock");
			// recovery drops the marks left by the lock search.
			item.recovery();
			assertEquals("lock-0000000100", shown(item));
			return null;
		});
	}

	@Test
	void listenerAttachesItemsThatArriveBeforeTheirParent() throws Exception {
		// The tree is built on the FX thread; the listener is then fed from the test thread, as
		// the monitor's executor threads would feed it.
		TreeView<String> tree = fx(TreeView::new);
		ZkMonitorListener listener = ZkMonitorListener.singleton(tree, "/app");
		listener.newNodeListener("/");
		// Children arrive first. /a/b/c is attached to /a/b when /a/b arrives, but /a/b itself
		// waits in the hidden map until /a attaches to the root and pulls it in. The second /a is
		// ignored.
		listener.newNodeListener("/a/b/c");
		listener.newNodeListener("/a/b");
		listener.newNodeListener("/a");
		listener.newNodeListener("/a");
		// Every tree update was posted with runLater, so this fx step runs after all of them.
		fx(() -> {
			assertEquals("/app", ((ZkTreeItem) tree.getRoot()).getName());
			TreeItem<String> a = tree.getRoot().getChildren().get(0);
			assertEquals(1, tree.getRoot().getChildren().size());
			assertEquals("/a/b/c", ((ZkTreeItem) a.getChildren().get(0).getChildren().get(0)).getNode());
			return null;
		});
		// Removing /a/b detaches it from /a in the tree, taking /a/b/c with it.
		listener.removeNodeListener("/a/b");
		fx(() -> {
			assertTrue(tree.getRoot().getChildren().get(0).getChildren().isEmpty());
			return null;
		});
		// clear drops the singleton, so a later singleton call builds a new listener instead of
		// returning this one bound to a throwaway tree.
		listener.clear();
	}

	/** Starts the help menu's item of that text and gives the window it opens. */
	static Stage menu(String text, String title) throws Exception {
		// The bar's first menu holds these items; each fire is queued with runLater and not waited
		// for, and window then waits for the title.
		MenuBar bar = (MenuBar) ((VBox) stage.getScene().getRoot()).getChildren().get(0);
		bar.getMenus().get(0).getItems().stream().filter(i -> text.equals(i.getText()))
				.forEach(i -> Platform.runLater(i::fire));
		return window(title);
	}

	static ImageView image(Node box) {
		return (ImageView) ((HBox) box).getChildren().get(0);
	}

	@Test
	void sponsorShowsBothQrImages() throws Exception {
		Stage zhifu = menu("赞助我", "  感谢赞助");
		fx(() -> {
			HBox root = (HBox) zhifu.getScene().getRoot();
			assertEquals(ImageUtil.WEIXIN, image(root.getChildren().get(0)).getImage());
			assertEquals(ImageUtil.ZHIFUBAO, image(root.getChildren().get(1)).getImage());
			// The second QR image is drawn at width 272.
			assertEquals(272, image(root.getChildren().get(1)).getFitWidth());
			zhifu.close();
			return null;
		});
	}

	@Test
	void demandSubmitPrintsHeadingAndBugCloses() throws Exception {
		Stage xuqiu = menu("需求", "  填写需求");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Standard output is captured to check what the submit button prints.
		System.setOut(new PrintStream(printed));
		try {
			fx(() -> {
				fire(xuqiu, "提交");
				return null;
			});
		} finally {
			System.setOut(out);
		}
		// Submitting prints the window title and closes the window.
		assertEquals("  填写需求" + System.lineSeparator(), printed.toString());
		assertFalse(xuqiu.isShowing());
		Stage bug = menu("bug", "  提交BUG");
		fx(() -> {
			// The bug window shows its title in the #name text.
			assertEquals("  提交BUG", ((Text) bug.getScene().lookup("#name")).getText());
			((Button) bug.getScene().lookup("#closeButt")).fire();
			return null;
		});
		assertFalse(bug.isShowing());
	}

	@Test
	void officialAccountShowsItsQrImage() throws Exception {
		Stage gzh = menu("关注微信公众号", "  关注微信公众号");
		fx(() -> {
			VBox root = (VBox) gzh.getScene().getRoot();
			assertEquals(ImageUtil.GZH, ((ImageView) root.getChildren().get(0)).getImage());
			gzh.close();
			return null;
		});
	}
}
