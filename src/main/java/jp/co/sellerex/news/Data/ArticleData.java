package jp.co.sellerex.news.Data;

/**
 * 記事データ
 * A new instance keeps articleId 0, which the top tab's list uses for its menu row and
 * Util.getArticle uses for "not stored".
 */
public class ArticleData {
    public int articleId;
    public int tabId;
    public int tabCategoryId;
    public String tabName;
    public String tabColor;
    public String articleRead;
    public String articleImgUrl;
    public String articleDetailTitle;
    public String articleDetailUrl;
    public String releaseDay;
    public boolean articleDeleteFlg;
}
