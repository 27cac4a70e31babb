/*
 * Converts response data already parsed into nested HashMaps and ArrayLists into Restaurant,
 * Table, Order and City beans, plus one tip string. Each method casts the expected keys to maps or
 * lists and walks them. A missing key or a wrong type throws inside a try, the stack trace is
 * printed, and whatever was built so far is returned, so lists can come back partly filled. Most
 * methods return null for a null input, but getRestuarant returns an empty list. filterNull turns
 * null leaf values into empty strings before they reach setters.
 */
package com.obnora.mqueue.mobile.service;

import com.obnora.mqueue.mobile.bean.City;
import com.obnora.mqueue.mobile.bean.Order;
import com.obnora.mqueue.mobile.bean.Restaurant;
import com.obnora.mqueue.mobile.bean.Table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JsonSrevice {
	/**
	 * 通过键值对获取餐厅列表
	 */
	@SuppressWarnings("unchecked")
	public static List<Restaurant> getRestuarant(HashMap input) {
		// This list is the only value returned, so null input, a missing or empty "list", or a
		// failure all yield a list rather than null.
		List<Restaurant> mlList = new ArrayList<Restaurant>();
		try {
			if (input != null) {
				ArrayList<HashMap<String, Object>> arrayRest = (ArrayList<HashMap<String, Object>>) input
						.get("list");
				if (arrayRest == null || arrayRest.size() <= 0) {
					return mlList;
				}
				for (int i = 0; i < arrayRest.size(); i++) {
					Restaurant mRestaurant = new Restaurant();
					HashMap<String, Object> restHash = arrayRest.get(i);
					// Every entry needs id, name, category, cover, open and a "map" holding
					// region, latitude and longitude; the first entry lacking one ends the loop,
					// and the earlier restaurants are kept.
					mRestaurant
							.setRestid(restHash.get("id")
									.toString());
					mRestaurant.setName(restHash.get("name")
							.toString());
					mRestaurant.setCategory(restHash.get("category")
							.toString());
					mRestaurant.setIcon(restHash.get("cover")
							.toString());
					// The cast expects "open" to be parsed as a Boolean; any other type throws
					// ClassCastException and stops the loop.
					mRestaurant.setOpen((Boolean) restHash
							.get("open"));
					HashMap<String, Object> hashAddress = (HashMap<String, Object>) restHash
							.get("map");
					mRestaurant.setAddress(hashAddress
							.get("region").toString());
					mRestaurant.setLatitude(hashAddress
							.get("latitude").toString());
					mRestaurant.setLongitude(hashAddress
							.get("longitude").toString());
					mlList.add(mRestaurant);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mlList;
	}

	/**
	 * 通过键值对获取餐厅详细信息
	 */
	@SuppressWarnings("unchecked")
	public static Restaurant getRestuarantDetail(HashMap input) {
		Restaurant result = null;
		if (input != null) {
			// Fields are set in order, so a missing key leaves the later fields unset on a
			// Restaurant that is still returned. For example, a missing "contact" map leaves
			// phone, address, coordinates and photos unset, while star and description are filled.
			result = new Restaurant();
			try {
				result.setStar((Boolean) input.get("star"));
				result.setDescription(input.get("info")
						.toString());
				HashMap<String, Object> contactHash = (HashMap<String, Object>) input
						.get("contact");
				HashMap<String, Object> mapHash = (HashMap<String, Object>) input
						.get("map");
				result.setPhoneNumber(contactHash.get("phone")
						.toString());
				result.setAddress(mapHash.get("address").toString());
				result.setLatitude(mapHash.get("latitude").toString());
				result.setLongitude(mapHash.get("longitude")
						.toString());
				ArrayList<HashMap<String, Object>> arrayRest = (ArrayList<HashMap<String, Object>>) input
						.get("photos");
				// Photos are optional; when there are none, the image list is never set.
				if (arrayRest != null && arrayRest.size() > 0) {
					List<String> imgList = new ArrayList<String>();
					for (HashMap map : arrayRest) {
						imgList.add(map.get("src").toString());
					}
					result.setImgDesList(imgList);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 获取餐厅当前状态
	 */
	@SuppressWarnings("unchecked")
	public static List<Table> getRestStatus(HashMap input) {
		// Null input yields null; otherwise the result is a list, empty when "tables" is missing
		// or empty.
		List<Table> tList = (input == null ? null : new ArrayList<Table>());

		if (input != null) {
			try {
				ArrayList<HashMap<String, Object>> arrayRest = (ArrayList<HashMap<String, Object>>) input
						.get("tables");
				if (arrayRest != null && arrayRest.size() > 0) {
					for (int i = 0; i < arrayRest.size(); i++) {
						HashMap<String, Object> restHash = arrayRest.get(i);
						Table table = new Table();
						table.setTableID(restHash.get("id")
								.toString());
						table.setTableName(restHash.get("name")
								.toString());
						// max, min and people go through toString and parseInt, so Integer values
						// or numeric strings both work. Text such as "4.0" throws
						// NumberFormatException, which ends the loop with the earlier tables kept.
						table.setMax(Integer.parseInt(restHash.get("max")
								.toString()));
						table.setMin(Integer.parseInt(restHash.get("min")
								.toString()));
						table.setPeopleWait(Integer.parseInt(restHash.get("people")
								.toString()));
						tList.add(table);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return tList;
	}

	/**
	 * 获得餐厅订单信息
	 */
	public static List<Order> getRestOrders(HashMap input) {
		if (input == null) {
			return null;
		} else {
			List<Order> result = new ArrayList<Order>();
			try {
				// A missing "orders" key leaves mList null, so the size call throws and an empty
				// list is returned.
				List<HashMap<String, Object>> mList = (ArrayList) input.get("orders");
				for (int i = 0; i < mList.size(); i++) {
					Order mOrder = new Order();
					mOrder.setOrderID(filterNull(mList.get(i).get("id")));
					mOrder.setOrderNumber(filterNull(mList.get(i).get("number")));
					mOrder.setCalled((Boolean) mList.get(i).get("called"));
					mOrder.setCreateTime(filterNull(mList.get(i).get("createdAt")));
					mOrder.setPhoneNumber(filterNull(mList.get(i).get("phoneNumber")));
					mOrder.setSourceFrom(filterNull(mList.get(i).get("source")));
					mOrder.setPeople(filterNull(mList.get(i).get("people")));
					mOrder.setType(filterNull(mList.get(i).get("type")));
					mOrder.setValid((Boolean) mList.get(i).get("valid"));
					// restaurant and table are optional nested maps, and only their "name" is
					// read.
					if (mList.get(i).get("restaurant") != null)
						mOrder.setRestName(((HashMap) mList.get(i).get("restaurant")).get("name").toString());
					if (mList.get(i).get("table") != null)
						mOrder.setTableName(((HashMap) mList.get(i).get("table")).get("name").toString());
					result.add(mOrder);
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	/**
	 * 返回我的订单信息
	 */
	@SuppressWarnings("unchecked")
	public static List<Order> getMyOrder(HashMap input) {
		// Reads the same order fields as getRestOrders, except phoneNumber.
		List<Order> orderList = (input == null ? null : new ArrayList<Order>());
		if (input != null) {
			try {
				List<HashMap<String, Object>> mList = (ArrayList) input
						.get("orders");
				for (int i = 0; i < mList.size(); i++) {
					Order result = new Order();
					result.setOrderID(filterNull(mList.get(i).get("id")));
					result.setPeople(filterNull(mList.get(i).get("people")));
					result.setOrderNumber(filterNull(mList.get(i).get("number")));
					result.setCalled((Boolean) mList.get(i).get("called"));
					result.setCreateTime(filterNull(mList.get(i).get("createdAt")));
					if (mList.get(i).get("restaurant") != null)
						result.setRestName(((HashMap) mList.get(i).get("restaurant")).get("name").toString());
					if (mList.get(i).get("table") != null)
						result.setTableName(((HashMap) mList.get(i).get("table")).get("name").toString());
					result.setSourceFrom(filterNull(mList.get(i).get("source")));
					result.setValid((Boolean) mList.get(i).get("valid"));
					result.setType(filterNull(mList.get(i).get("type")));
					orderList.add(result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return orderList;
	}

	/**
	 * 获取支持的已分类城市列表
	 */
	@SuppressWarnings("unchecked")
	public static HashMap<String, List<City>> getCitys(HashMap input) {
		HashMap<String, List<City>> result = (input == null ? null
				: new HashMap<String, List<City>>());
		if (input != null) {
			try {
				List<HashMap<String, Object>> mList = (ArrayList<HashMap<String, Object>>) input
						.get("supportcity");
				for (int i = 0; i < mList.size(); i++) {
					List<City> cityList = new ArrayList<City>();
					HashMap<String, Object> hash = mList.get(i);
					// Each group's "classify" value becomes the map key. A repeated classify
					// replaces the earlier group's list, and the HashMap does not keep the groups
					// in their input order.
					String category = (String) hash.get("classify");
					List<HashMap<String, Object>> mListChilders = (List<HashMap<String, Object>>) hash
							.get("citylist");
					for (int j = 0; j < mListChilders.size(); j++) {
						City city = new City();
						HashMap<String, Object> data = mListChilders.get(j);
						city.setCategory(category);
						city.setId(filterNull(data.get("id")));
						city.setCity(filterNull(data.get("city")));
						cityList.add(city);
					}
					result.put(category, cityList);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 获得所有城市列表
	 */
	@SuppressWarnings("unchecked")
	public static List<City> getCitysList(HashMap input) {
		// Flattens the same "supportcity" groups as getCitys into one list in input order, with
		// each City still tagged with its group's category.
		List<City> result = (input == null ? null : new ArrayList<City>());
		if (input != null) {
			try {
				List<HashMap<String, Object>> mList = (ArrayList<HashMap<String, Object>>) input
						.get("supportcity");
				for (int i = 0; i < mList.size(); i++) {
					HashMap<String, Object> hash = mList.get(i);
					String category = (String) hash.get("classify");
					List<HashMap<String, Object>> mListChilders = (List<HashMap<String, Object>>) hash
							.get("citylist");
					for (int j = 0; j < mListChilders.size(); j++) {
						City city = new City();
						HashMap<String, Object> data = mListChilders.get(j);
						city.setCategory(category);
						city.setId(filterNull(data.get("id")));
						city.setCity(filterNull(data.get("city")));
						result.add(city);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 获取当前所在城市
	 */
	@SuppressWarnings("unchecked")
	public static City getMyCity(HashMap input) {
		// A non-null input always yields a City object; if no group matches, its fields stay
		// unset.
		City city = new City();
		if (input == null)
			city = null;
		else {
			try {
				List<HashMap<String, Object>> mList = (ArrayList<HashMap<String, Object>>) input
						.get("supportcity");
				for (int i = 0; i < mList.size(); i++) {
					HashMap<String, Object> hash = mList.get(i);
					String category = (String) hash.get("classify");
					// Only the group with this literal classify is used, and only the first city
					// in its citylist. An empty citylist throws and is caught, and when several
					// groups match, the last one wins.
					if ("当前城市".equals(category)) {
						HashMap<String, Object> data = ((List<HashMap<String, Object>>) hash
								.get("citylist")).get(0);
						city.setCategory(category);
						city.setId(filterNull(data.get("id")));
						city.setCity(filterNull(data.get("city")));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return city;
		}
		return city;
	}

	/**
	 * 已有订单提醒
	 */
	public static String getExistOrderTips(HashMap input) {
		String result = "";
		if (input == null)
			result = null;
		else {
			try {
				// The whole right side is built before += assigns, so a missing "table" or
				// "number" throws while result is still "" and "" is returned. A missing "people"
				// prints as "null". For table A2, number 15 and people 3, the text starts " A2 15
				// 号，前面还有 3桌，".
				result += " " + input.get("table").toString() + " "
						+ input.get("number").toString() + " 号，前面还有 "
						+ input.get("people") + "桌，\n 请耐心等待叫号。如果再次取号，\n请取消当前排号后取号。";
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 去除空值
	 */
	private static String filterNull(Object input) {
		return (input == null ? "" : input.toString());
	}
}
