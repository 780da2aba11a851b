/*
 * Loads the program's icons and pictures once, as static constants, from resources resolved
 * relative to this class's package, and hands out 16 by 16 ImageView wrappers for the app, folder
 * and file icons. The three path constants are shared with ZkTools, which reads the same resources
 * again to decode them.
 */
package application;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class ImageUtil {
	
	public static final String WEIXIN_FILE = "image/weixin.png";
	public static final String ZHIFUBAO_FILE = "image/zhifubao.jpg";
	public static final String GZH_FILE = "image/gzh.jpg";
	
	public static final Image FOLDER = new Image(ImageUtil.class.getResourceAsStream("image/folder.png"));
	public static final Image FILE = new Image(ImageUtil.class.getResourceAsStream("image/file.png"));
	/**
	 * These images load during class initialisation; if a resource is absent, getResource returns
	 * null, toExternalForm throws and the class fails to load.
	 */
	public static final Image APP = new Image(ImageUtil.class.getResource("image/app.png").toExternalForm());
	
	public static final Image WEIXIN = new Image(ImageUtil.class.getResource(WEIXIN_FILE).toExternalForm());
	public static final Image ZHIFUBAO = new Image(ImageUtil.class.getResource(ZHIFUBAO_FILE).toExternalForm());
	public static final Image GZH = new Image(ImageUtil.class.getResource(GZH_FILE).toExternalForm());
	public static final Image SEARCH = new Image(ImageUtil.class.getResource("image/search.png").toExternalForm());
	public static final Image GJ = new Image(ImageUtil.class.getResource("image/gaojing.png").toExternalForm());
	public static final Image ERROR = new Image(ImageUtil.class.getResource("image/error.png").toExternalForm());
	public static final Image TIMG = new Image(ImageUtil.class.getResource("image/timg.jpg").toExternalForm());
	

	public static ImageView appImageView() {
		return imageView(APP);
	}
	
	public static ImageView folderImageView() {
		return imageView(FOLDER);
	}

	public static ImageView fileImageView() {
		return imageView(FILE);
	}
	
	/**
	 * A fresh ImageView is built on each call because a JavaFX node can have only one parent,
	 * while the Image itself is shared; fitting to 16 by 16 scales any source size down to icon
	 * size.
	 */
	private static ImageView imageView(Image image) {
		ImageView iv = new ImageView();
		iv.setImage(image);
		iv.setFitWidth(16);
		iv.setFitHeight(16);
		return iv;
	}

}
