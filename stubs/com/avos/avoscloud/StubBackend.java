// Stand-in for the AVOSCloud backend: an in-process store of users, installations, restaurants, tables,
// queue numbers (orders), stars, an SMS/mail outbox and feedback. Every cloud-function answer is computed
// from that data, as HashMap/ArrayList of String, Number and Boolean. Cities and restaurants come from
// stubs/backend-data.json (or the file named by the system property mqueue.backend.data); the rest starts empty.
package com.avos.avoscloud;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubBackend {
	private static StubBackend instance;

	private final Context context;
	private List<Map<String, Object>> cities, rests;
	final LinkedHashMap<String, HashMap<String, Object>> users = new LinkedHashMap<String, HashMap<String, Object>>();
	private final HashMap<String, String> passwords = new HashMap<String, String>(), auths = new HashMap<String, String>();
	final HashMap<String, HashMap<String, Object>> installations = new HashMap<String, HashMap<String, Object>>();
	/**
	 * Each backend gets a new random installation id, so every AVOSCloud.initialize gives the
	 * device a new installation, where the SDK keeps one id on the device.
	 */
	final AVInstallation installation = new AVInstallation(UUID.randomUUID().toString());
	String currentUserId;
	private final List<Order> orders = new ArrayList<Order>();
	private final Set<String> stars = new HashSet<String>();
	private final HashMap<String, String> outbox = new HashMap<String, String>(), codes = new HashMap<String, String>(),
			tokens = new HashMap<String, String>();
	private final List<String> feedback = new ArrayList<String>();
	private final Random random = new Random();
	private int seq;

	private static class Order {
		String id, rest, table, user, number, createdAt, phone, source, people, restName, tableName;
		boolean called, valid = true;

		boolean waiting() {
			return valid && !called;
		}
	}

	public static StubBackend get() {
		if (instance == null) {
			instance = new StubBackend(null);
		}
		return instance;
	}

	static void create(Context context) {
		instance = new StubBackend(context);
	}

	static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	@SuppressWarnings("unchecked")
	private StubBackend(Context context) {
		this.context = context;
		try {
			String path = System.getProperty("mqueue.backend.data", "stubs/backend-data.json");
			Map<String, Object> data = (Map<String, Object>) toJava(new JSONObject(
					new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)));
			cities = (List<Map<String, Object>>) data.get("cities");
			rests = (List<Map<String, Object>>) data.get("restaurants");
		} catch (Exception e) {
			throw new RuntimeException("cannot read the backend data file: " + e, e);
		}
	}

	/** A request reaches the backend only while the device has a network, as with the real service. */
	boolean online() {
		// With no context, as when get() builds the backend before AVOSCloud.initialize, every
		// request counts as online and none fails with code 100.
		if (context == null) {
			return true;
		}
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private static Object toJava(Object o) throws Exception {
		if (o instanceof JSONObject) {
			HashMap<String, Object> m = new HashMap<String, Object>();
			for (Iterator<String> k = ((JSONObject) o).keys(); k.hasNext();) {
				String key = k.next();
				m.put(key, toJava(((JSONObject) o).get(key)));
			}
			return m;
		}
		if (o instanceof JSONArray) {
			ArrayList<Object> l = new ArrayList<Object>();
			for (int i = 0; i < ((JSONArray) o).length(); i++) {
				l.add(toJava(((JSONArray) o).get(i)));
			}
			return l;
		}
		return o;
	}

	// ---- what tests and runs use -------------------------------------------------------

	/** The restaurant calls the next waiting number of that table: marks it called, pushes; the number or null. */
	public String callNext(String restaurantId, String tableId) {
		for (Order o : orders) {
			if (o.waiting() && o.rest.equals(restaurantId) && o.table.equals(tableId)) {
				o.called = true;
				String alert = o.restName + " " + o.tableName + " " + o.number + " 号到号了，请尽快前往就餐！";
				for (HashMap<String, Object> inst : installations.values()) {
					if (o.user.equals(inst.get("userId")) && Boolean.TRUE.equals(inst.get("subscribed"))) {
						Intent intent = new Intent("com.obnora.mqueue.mobile.call");
						intent.setPackage(context.getPackageName());
						intent.putExtra("com.avos.avoscloud.Data", "{\"alert\":" + JSONObject.quote(alert) + "}");
						// The push arrives as a broadcast to this app's own package, with the
						// alert JSON under the SDK's data extra, not through a push service.
						context.sendBroadcast(intent);
					}
				}
				return o.number;
			}
		}
		return null;
	}

	/** The last SMS or mail body sent to that phone number or email, or null. */
	public String lastMessageTo(String address) {
		return outbox.get(address);
	}

	/** The feedback messages sent so far (the feedback screen adds to this list). */
	public List<String> feedback() {
		return feedback;
	}

	// ---- users -------------------------------------------------------------------------

	String signUp(HashMap<String, Object> fields, String password) throws AVException {
		if (fields.get("username") == null || fields.get("username").toString().isEmpty()) {
			throw new AVException(200, "用户名不能为空");
		}
		if (password == null || password.isEmpty()) {
			throw new AVException(201, "密码不能为空");
		}
		checkUnique(null, fields);
		String id = "user" + (++seq);
		HashMap<String, Object> user = new HashMap<String, Object>(fields);
		user.put("objectId", id);
		users.put(id, user);
		passwords.put(id, password);
		return id;
	}

	void saveUser(HashMap<String, Object> fields, String password) throws AVException {
		String id = (String) fields.get("objectId");
		if (id == null || !users.containsKey(id)) {
			throw new AVException(206, "用户未登录，无法保存");
		}
		checkUnique(id, fields);
		users.get(id).putAll(fields);
		if (password != null) {
			passwords.put(id, password);
		}
	}

	private void checkUnique(String id, Map<String, Object> fields) throws AVException {
		for (HashMap<String, Object> other : users.values()) {
			if (other.get("objectId").equals(id)) {
				continue;
			}
			if (other.get("username").equals(fields.get("username"))) {
				throw new AVException(202, "用户名已被占用");
			}
			if (fields.get("email") != null && fields.get("email").equals(other.get("email"))) {
				throw new AVException(203, "此电子邮箱已被注册");
			}
		}
	}

	String logIn(String username, String password) throws AVException {
		String id = findUser("username", username);
		if (id == null) {
			throw new AVException(211, "找不到该用户，请先注册");
		}
		if (password == null || !password.equals(passwords.get(id))) {
			throw new AVException(210, "用户名和密码不匹配");
		}
		return id;
	}

	String authLogin(String platform, String uid) {
		String id = auths.get(platform + ":" + uid);
		if (id == null) {
			id = "user" + (++seq);
			HashMap<String, Object> user = new HashMap<String, Object>();
			user.put("objectId", id);
			user.put("username", platform + "_" + id);
			users.put(id, user);
			auths.put(platform + ":" + uid, id);
		}
		return id;
	}

	void requestPasswordReset(String email) throws AVException {
		String id = findUser("email", email);
		if (id == null) {
			throw new AVException(205, "找不到该邮箱对应的用户");
		}
		// The reset mail is only kept in the outbox for lastMessageTo, the newest replacing any
		// earlier one for that address; nothing is emailed as the real service does.
		outbox.put(email, "您好，" + users.get(id).get("username") + "：请点击链接重置您的妙队密码 http://reset.example/"
				+ UUID.randomUUID());
	}

	private String findUser(String key, Object value) {
		for (HashMap<String, Object> user : users.values()) {
			if (value != null && value.equals(user.get(key))) {
				return (String) user.get("objectId");
			}
		}
		return null;
	}

	// ---- cloud functions ---------------------------------------------------------------

	Object call(String name, Map<String, ?> p) throws AVException {
		String userId = str(p.get("userId")), restId = str(p.get("restaurantId")), phone = str(p.get("phoneNumber"));
		switch (name) {
		case "supportcity":
			return supportCity(coord(p.get("latitude")), coord(p.get("longitude")));
		case "show_city_rest": {
			String city = str(p.get("citycode"));
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> r : rests) {
				if (city == null || city.isEmpty() || city.equals(r.get("city"))) {
					list.add(r);
				}
			}
			final Double lat = coord(p.get("latitude")), lng = coord(p.get("longitude"));
			if (lat != null && lng != null) {
				list.sort(Comparator.comparingDouble((Map<String, Object> r) -> dist(r, lat, lng)));
			}
			return page(list, p.get("page"));
		}
		case "show_star_rest": {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> r : rests) {
				if (stars.contains(userId + "/" + r.get("id"))) {
					list.add(r);
				}
			}
			return page(list, p.get("page"));
		}
		case "rest_detail": {
			Map<String, Object> r = rest(restId);
			ArrayList<Object> photos = new ArrayList<Object>();
			for (Object src : (List<?>) r.get("photos")) {
				photos.add(map("src", src));
			}
			return map("star", stars.contains(userId + "/" + restId), "info", r.get("info"),
					"contact", map("phone", r.get("phone")),
					"map", map("address", r.get("address"), "latitude", r.get("latitude"), "longitude", r.get("longitude")),
					"photos", photos);
		}
		case "star_rest":
		case "unstar_rest":
			rest(restId);
			user(userId);
			if (name.equals("star_rest")) {
				stars.add(userId + "/" + restId);
			} else {
				stars.remove(userId + "/" + restId);
			}
			return map("msg", "ok");
		case "table_status": {
			ArrayList<Object> tables = new ArrayList<Object>();
			for (Map<String, Object> t : tables(rest(restId))) {
				int people = 0;
				for (Order o : orders) {
					people += o.waiting() && o.rest.equals(restId) && o.table.equals(t.get("id")) ? 1 : 0;
				}
				tables.add(map("id", t.get("id"), "name", t.get("name"), "max", t.get("max"), "min", t.get("min"), "people", people));
			}
			return map("tables", tables);
		}
		case "check_exist_order": {
			Order o = waitingOrder(restId, userId);
			return o == null ? null : map("table", o.tableName, "number", o.number, "people", ahead(o));
		}
		case "create_order":
			return createOrder(restId, str(p.get("tableId")), userId, phone, str(p.get("source")), str(p.get("people")));
		case "get_new_orders":
		case "get_old_orders": {
			ArrayList<Object> list = new ArrayList<Object>();
			for (Order o : orders) {
				if (o.user.equals(userId) && o.waiting() == name.equals("get_new_orders")) {
					list.add(name.equals("get_new_orders") ? list.size() : 0, orderMap(o));
				}
			}
			return map("orders", list);
		}
		case "cancel_order":
			for (Order o : orders) {
				if (o.id.equals(p.get("orderId"))) {
					if (!o.waiting()) {
						throw new AVException(141, "该号码已叫号或已取消");
					}
					o.valid = false;
					return map("msg", "取消成功！");
				}
			}
			throw new AVException(141, "找不到该排号");
		case "request_reset":
			if (findUser("phone", phone) == null) {
				throw new AVException(213, "该手机号尚未注册");
			}
			// falls through: a code is sent as for send_verify
		case "send_verify": {
			String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
			codes.put(phone, code);
			// The code is only stored in the outbox under the phone number, replacing any earlier
			// message; no SMS is sent.
			outbox.put(phone, "【妙队】您的验证码是 " + code + "，请在页面中输入完成验证。");
			return map("msg", "验证码已发送至 " + phone);
		}
		case "verify_phone":
			return map("msg", codeMatches(p, phone) ? "验证成功" : "验证码错误，请重新输入");
		case "verify_reset": {
			if (!codeMatches(p, phone)) {
				throw new AVException(603, "验证码错误，请重新输入");
			}
			String token = UUID.randomUUID().toString();
			tokens.put(phone, token);
			return map("msg", "验证成功", "token", token);
		}
		case "reset_password": {
			String id = findUser("phone", phone);
			if (id == null || p.get("token") == null || !p.get("token").equals(tokens.get(phone))) {
				throw new AVException(141, "重置凭证无效，请重新获取验证码");
			}
			passwords.put(id, str(p.get("password")));
			tokens.remove(phone);
			return map("msg", "密码重置成功", "username", users.get(id).get("username"));
		}
		default:
			throw new AVException(141, "Cloud function not found: " + name);
		}
	}

	private HashMap<String, Object> supportCity(Double lat, Double lng) {
		ArrayList<Object> groups = new ArrayList<Object>();
		if (lat != null && lng != null) {
			Map<String, Object> near = cities.get(0);
			for (Map<String, Object> c : cities) {
				if (dist(c, lat, lng) < dist(near, lat, lng)) {
					near = c;
				}
			}
			ArrayList<Object> one = new ArrayList<Object>();
			one.add(map("id", near.get("id"), "city", near.get("city")));
			groups.add(map("classify", "当前城市", "citylist", one));
		}
		LinkedHashMap<Object, ArrayList<Object>> byClassify = new LinkedHashMap<Object, ArrayList<Object>>();
		for (Map<String, Object> c : cities) {
			byClassify.computeIfAbsent(c.get("classify"), k -> new ArrayList<Object>())
					.add(map("id", c.get("id"), "city", c.get("city")));
		}
		for (Map.Entry<Object, ArrayList<Object>> e : byClassify.entrySet()) {
			groups.add(map("classify", e.getKey(), "citylist", e.getValue()));
		}
		return map("supportcity", groups);
	}

	/** Page of ten (from page 0) in the list shape: {list: [{id, name, category, cover, open, map}]}. */
	private HashMap<String, Object> page(List<Map<String, Object>> rs, Object pageParam) {
		int page = pageParam == null ? 0 : Integer.parseInt(pageParam.toString());
		ArrayList<Object> list = new ArrayList<Object>();
		for (int i = page * 10; i < rs.size() && i < page * 10 + 10; i++) {
			Map<String, Object> r = rs.get(i);
			list.add(map("id", r.get("id"), "name", r.get("name"), "category", r.get("category"), "cover", r.get("cover"),
					"open", r.get("open"),
					"map", map("region", r.get("address"), "latitude", r.get("latitude"), "longitude", r.get("longitude"))));
		}
		return map("list", list);
	}

	private HashMap<String, Object> createOrder(String restId, String tableId, String userId, String phone, String source,
			String people) throws AVException {
		Map<String, Object> r = rest(restId);
		user(userId);
		if (!Boolean.TRUE.equals(r.get("open"))) {
			throw new AVException(141, "该餐厅不需排队，请直接前往就餐");
		}
		Map<String, Object> table = null;
		for (Map<String, Object> t : tables(r)) {
			if (t.get("id").equals(tableId)) {
				table = t;
			}
		}
		if (table == null) {
			throw new AVException(141, "该餐厅没有这种餐桌");
		}
		int min = ((Number) table.get("min")).intValue(), max = ((Number) table.get("max")).intValue();
		int size = people == null ? min : Integer.parseInt(people);
		if (size < min || size > max) {
			throw new AVException(141, table.get("name") + "适合 " + min + "-" + max + " 人就餐，请选择合适的餐桌");
		}
		if (waitingOrder(restId, userId) != null) {
			throw new AVException(141, "您已经在本餐厅取过号，请取消当前排号后再取号");
		}
		int n = 1;
		for (Order o : orders) {
			n += o.rest.equals(restId) && o.table.equals(tableId) ? 1 : 0;
		}
		Order o = new Order();
		o.id = "order" + (++seq);
		o.rest = restId;
		o.table = tableId;
		o.user = userId;
		o.number = tableId + String.format(Locale.US, "%03d", n);
		o.createdAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		o.phone = phone == null ? "" : phone;
		o.source = source;
		o.people = String.valueOf(size);
		o.restName = (String) r.get("name");
		o.tableName = (String) table.get("name");
		orders.add(o);
		return map("msg", "取号成功，您的号码是", "order", orderMap(o));
	}

	private HashMap<String, Object> orderMap(Order o) {
		return map("id", o.id, "number", o.number, "called", o.called, "createdAt", o.createdAt, "phoneNumber", o.phone,
				"source", o.source, "people", o.people, "type", o.tableName, "valid", o.valid,
				"restaurant", map("name", o.restName), "table", map("name", o.tableName));
	}

	private Order waitingOrder(String restId, String userId) {
		for (Order o : orders) {
			if (o.waiting() && o.rest.equals(restId) && o.user.equals(userId)) {
				return o;
			}
		}
		return null;
	}

	/** Waiting numbers taken before this one at the same table. */
	private int ahead(Order order) {
		int n = 0;
		for (Order o : orders) {
			if (o == order) {
				break;
			}
			n += o.waiting() && o.rest.equals(order.rest) && o.table.equals(order.table) ? 1 : 0;
		}
		return n;
	}

	private boolean codeMatches(Map<String, ?> p, String phone) {
		return p.get("code") != null && p.get("code").toString().equals(codes.get(phone));
	}

	private Map<String, Object> rest(String id) throws AVException {
		for (Map<String, Object> r : rests) {
			if (r.get("id").equals(id)) {
				return r;
			}
		}
		throw new AVException(101, "找不到该餐厅");
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> tables(Map<String, Object> r) {
		return (List<Map<String, Object>>) r.get("tables");
	}

	private void user(String id) throws AVException {
		if (id == null || !users.containsKey(id)) {
			throw new AVException(211, "找不到该用户，请重新登录");
		}
	}

	private static double dist(Map<String, Object> place, double lat, double lng) {
		double la = ((Number) place.get("latitude")).doubleValue(), lo = ((Number) place.get("longitude")).doubleValue();
		double x = (lo - lng) * Math.cos(Math.toRadians((la + lat) / 2)), y = la - lat;
		return x * x + y * y;
	}

	private static Double coord(Object o) {
		return o == null || o.toString().isEmpty() ? null : Double.valueOf(o.toString());
	}

	private static String str(Object o) {
		return o == null ? null : o.toString();
	}

	private static HashMap<String, Object> map(Object... keysAndValues) {
		HashMap<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}
}
