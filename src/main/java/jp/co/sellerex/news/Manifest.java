/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package jp.co.sellerex.news;

public final class Manifest {

  public static final class permission {
    public static final String C2D_MESSAGE="jp.co.sellerex.news.permission.C2D_MESSAGE";
  }
}
