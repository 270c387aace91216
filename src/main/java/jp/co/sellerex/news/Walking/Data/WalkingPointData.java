/*
 * Package-private holder for a walking point total and its last exchange timestamp string.
 */
package jp.co.sellerex.news.Walking.Data;

public class WalkingPointData {
	int walking_point;
	String last_exchange_point_datetime;
}
