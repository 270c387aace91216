package jp.co.sellerex.news.Data;

/**
 * タブデータ
 * tabColor / tabTextColor are hex without '#' when read from the DB; callers prepend it.
 */
public class TabData {
    public int tabId;
    public String tabName;
    public String tabColor;
    public String tabTextColor;
    public String tabUrl;
    public int tabLimit;

    public TabData(int tabId, String tabName, String tabColor) {
        this.tabId = tabId;
        this.tabName = tabName;
        this.tabColor = tabColor;
    }
}
