package com.fenvitra.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the DJ pay server (buildOrder.aspx and payorder.aspx), which this project can't
 * reach: a small HTTP server on 127.0.0.1 that answers from the request. It checks the MD5 sign
 * the way djPayplatform makes it (cpid, then each data field as name=value by name, then the API
 * key it is given); a bad sign, an unknown order or pay way gets a state.code other than 1. A good
 * buildorder gets a new order id with the user, the amount (= total_fee), the product and the
 * three pay ways open; a good payorder gets the order back with its signdata (the TN for UnionPay,
 * a sign otherwise), notifyurl and the Tenpay callback URL in param1.
 */
public class PayServer {
	private final String apiKey;
	private final String base;
	private final AtomicLong nextOrderId = new AtomicLong(100001);
	private final Map<Long, JSONObject> orders = new ConcurrentHashMap<>();

	private PayServer(String apiKey, String base) {
		this.apiKey = apiKey;
		this.base = base;
	}

	/** Starts the server on a free port of 127.0.0.1 and returns its address, "http://127.0.0.1:port". */
	public static String start(String apiKey) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String base = "http://127.0.0.1:" + http.getAddress().getPort();
		PayServer server = new PayServer(apiKey, base);
		http.createContext("/buildOrder.aspx", exchange -> server.answer(exchange, "djid.user.buildorder"));
		http.createContext("/payorder.aspx", exchange -> server.answer(exchange, "djid.user.payorder"));
		http.start();
		return base;
	}

	private void answer(HttpExchange exchange, String service) throws IOException {
		JSONObject reply;
		int status = 200;
		try {
			JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			if (!service.equals(request.getString("service"))) {
				reply = state(-2, "未知的服务");
			} else if (!sign(request).equals(request.getString("sign"))) {
				reply = state(-1, "签名错误");
			} else if (service.equals("djid.user.buildorder")) {
				reply = buildOrder(request.getJSONObject("data"));
			} else {
				reply = payOrder(request.getJSONObject("data"));
			}
		} catch (JSONException e) {
			status = 400;
			reply = new JSONObject();
		}
		byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String sign(JSONObject request) throws JSONException {
		JSONObject data = request.getJSONObject("data");
		List<String> names = new ArrayList<>();
		for (Iterator<String> it = data.keys(); it.hasNext();) {
			names.add(it.next());
		}
		Collections.sort(names);
		StringBuilder text = new StringBuilder(request.getJSONObject("game").get("cpid").toString());
		for (String name : names) {
			text.append(name).append('=').append(data.get(name));
		}
		return md5(text.append(apiKey).toString());
	}

	private JSONObject buildOrder(JSONObject data) throws JSONException {
		long orderId = nextOrderId.getAndIncrement();
		orders.put(orderId, data);
		String product = "商品" + data.get("productid");
		JSONArray payways = new JSONArray();
		String[] names = {"支付宝", "财付通", "银联"};
		for (int way = 1; way <= 3; way++) {
			payways.put(new JSONObject().put("payway", way).put("isopen", 1).put("desc", names[way - 1]));
		}
		String rolling = "订单" + orderId + "：" + product + "，" + data.getString("total_fee") + "元，客服电话400-000-0000";
		JSONObject order = new JSONObject()
				.put("orderid", orderId)
				.put("userid", data.getLong("userid"))
				.put("username", "玩家" + data.get("userid"))
				.put("csh", "400-000-0000")
				.put("amount", data.getString("total_fee"))
				.put("subject", product)
				.put("body", product + " x1")
				.put("rollinfo", URLEncoder.encode(rolling, StandardCharsets.UTF_8))
				.put("paywaystatus", payways)
				.put("param1", data.getString("param1"))
				.put("param2", data.getString("param2"));
		return state(1, "成功").put("data", order);
	}

	private JSONObject payOrder(JSONObject data) throws JSONException {
		long orderId = data.getLong("orderid");
		int payway = data.getInt("payway");
		JSONObject order = orders.get(orderId);
		if (order == null) {
			return state(-3, "订单不存在");
		}
		if (payway < 1 || payway > 3) {
			return state(-4, "不支持的支付方式");
		}
		String signdata = payway == 3 ? String.format("%021d", orderId)
				: md5("orderid=" + orderId + "payway=" + payway + "total_fee=" + order.getString("total_fee") + apiKey);
		JSONObject reply = new JSONObject()
				.put("orderid", orderId)
				.put("signdata", signdata)
				.put("notifyurl", base + "/notify.aspx")
				.put("param1", base + "/tenpay_callback.aspx")
				.put("param2", data.getString("param2"));
		return state(1, "成功").put("data", reply);
	}

	private static JSONObject state(int code, String msg) throws JSONException {
		return new JSONObject().put("state", new JSONObject().put("code", code).put("msg", msg));
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
