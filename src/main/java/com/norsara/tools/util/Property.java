/*
 * Fixed window and menu titles, each starting with two spaces, plus the home page and help page
 * addresses.
 */
package com.norsara.tools.util;

public interface Property {

	public final static String APP_TITLE = "  zktools";

	public final static String SPONSOR_TITLE = "  感谢赞助";

	public final static String BUG_TITLE = "  提交BUG";

	public final static String DEMAND_TITLE = "  填写需求";

	public final static String WEIXIN_TITLE = "  关注微信公众号";
	
	/** 首页路径 */
	public final static String INDEX_URL = "https://blog.example/zktools";
	
	/** 帮助文档 */
	public final static String HELP_URL = "https://blog.example/zktools/help";
	
	/**添加节点页面菜单标题*/
	public final static String ADD_NODE = "  添加一个节点";

}
