/*
 * Orders articles newest first: by releaseDay, compared as strings in descending order, and for
 * equal days by articleId in descending order.
 */
package jp.co.sellerex.news.Util;

import java.util.Comparator;

import jp.co.sellerex.news.Data.ArticleData;

public class ArticleComparator implements Comparator<ArticleData> {

    @Override
    public int compare(ArticleData a, ArticleData b) {
        if (a.releaseDay.equals(b.releaseDay)) {
            // 登録順にソート (idの大きい方を新しい登録順とする）
            return Integer.compare(b.articleId, a.articleId);
        } else {
            // 日付の新しい順にソート (日付は大きい値の方を新しい日付とする）
            return b.releaseDay.compareTo(a.releaseDay);
        }
    }
}
