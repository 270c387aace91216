/*
 * Common base for the app's models, giving each one java.util.Observable change notification.
 */
package jp.co.sellerex.news.Model;

import java.util.Observable;

public class CoreModel extends Observable {
}
