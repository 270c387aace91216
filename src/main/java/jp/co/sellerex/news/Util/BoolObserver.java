/*
 * Callback interface that receives a single boxed Boolean, so an implementation can be passed
 * null.
 */
package jp.co.sellerex.news.Util;

public interface BoolObserver {
    void notify(Boolean bool);
}
