package com.fenvitra.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Tenpay's wap pay init (wappay_init.cgi), a billing service this project can't reach:
 * a small HTTP server on 127.0.0.1 that answers the form PayBaseActivity.runTenpay posts with an XML
 * reply. The token_id is made from the request's sp_billno and total_fee; a request without them,
 * or whose total_fee (in fen) is not above 0, gets an err_info and no token_id.
 */
public class TenpayServer {
	/** Starts the server on a free port of 127.0.0.1 and returns its address, "http://127.0.0.1:port". */
	public static String start() throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/cgi-bin/wappayv2.0/wappay_init.cgi", TenpayServer::answer);
		http.start();
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	private static void answer(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		String billNo = form.get("sp_billno");
		String fee = form.get("total_fee");
		String reply;
		if (billNo == null || billNo.isEmpty() || fee == null || !fee.matches("0*[1-9]\\d*")) {
			reply = "<err_info>缺少sp_billno或total_fee</err_info>";
		} else {
			reply = "<token_id>TK" + billNo + "F" + Long.parseLong(fee) + "</token_id>";
		}
		byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>" + reply + "</root>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
