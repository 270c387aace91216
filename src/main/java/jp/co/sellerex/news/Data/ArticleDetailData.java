package jp.co.sellerex.news.Data;

/**
 * 記事詳細データ (one content row of an article)
 */
public class ArticleDetailData {
    // Config.CONTENT_TYPE_*: 1 画像, 2 YouTube, 6 アプリ内リンク
    public int contentType;
    public String articleDetailContentUrl;
    public String contentName;
    public String articleDetailText;
    public boolean boldFlg;
    public boolean fontFlg;
    // 0 なし, 1 タブ, 2 記事, 3 画面
    public int appLinkType;
    public int appLinkId;
    public String appLinkText;
}
