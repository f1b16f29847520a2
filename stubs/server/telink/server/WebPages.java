// Stands in for the app's servers: the version check and web pages on 8886.
package telink.server;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

/**
 * /common/check (the reply GlobalParseVersion reads), the terms and privacy pages, the link of
 * the sign-up verification mail, and the rate and usage pages the app posts forms to.
 */
class WebPages {

	private final TalkServer server;

	WebPages(TalkServer server) {
		this.server = server;
	}

	@SuppressWarnings("unchecked")
	void serve(HttpLink link, HttpLink.Request req) throws IOException {
		Map<String, String> q = query(req.query);
		String seq = req.header("packet-seq");
		if (req.path.equals("/common/check")) {
			// the latest version is the asking app's own unless a test set one
			String latest = server.appVersion != null ? server.appVersion : q.get("app_ver");
			JSONObject result = new JSONObject();
			result.put("ref_code", 1L);
			JSONObject app = new JSONObject();
			app.put("app_version", latest == null ? "" : latest);
			app.put("complusion_update_yn", server.forcedUpdate ? "Y" : "N");
			app.put("contents", "");
			app.put("release", "");
			JSONObject o = new JSONObject();
			o.put("result", result);
			o.put("data_app", app);
			link.reply(200, req.header("packet-num"), seq, "application/json", o.toJSONString().getBytes(StandardCharsets.UTF_8));
			return;
		}
		String[] parts = req.path.split("/");
		if (req.path.startsWith("/privacy_terms/android/") && parts.length == 5
				&& (parts[4].equals("terms_v_1_0.jsp") || parts[4].equals("privacy_v_1_0.jsp"))) {
			boolean terms = parts[4].startsWith("terms");
			String title = terms ? "Terms of Service" : "Privacy Policy";
			String text = terms ? "By using the service you agree to these terms. Version 1.0."
					: "We keep your phone number, profile and messages only to run the service. Version 1.0.";
			page(link, seq, 200, title, text + " (" + parts[3] + ")");
			return;
		}
		if (req.path.equals("/confirm_email")) {
			String id = null;
			for (Map.Entry<String, String[]> e : server.pendingEmails.entrySet())
				if (e.getValue()[2].equals(q.get("token")))
					id = e.getKey();
			if (id != null && server.confirmEmail(id))
				page(link, seq, 200, "Email confirmed", "Your email address " + id + " is confirmed. Go back to the app.");
			else
				page(link, seq, 404, "Not found", "This link is not valid.");
			return;
		}
		if (req.path.equals("/common/rateinfo")) {
			// RateCountrySelect's form names the plan "pavment_id"
			Map<String, String> f = query(new String(req.body, StandardCharsets.UTF_8));
			GlobalData.Table rates = new GlobalData.Table(new File(server.dataDir, "rates.txt"));
			List<String> cols = Arrays.asList(rates.cols);
			StringBuilder text = new StringBuilder();
			for (String[] r : rates.rows) {
				String spi = r[cols.indexOf("spi")];
				if (r[cols.indexOf("pay_id")].equals(f.get("pavment_id")) && r[cols.indexOf("uni")].equals(f.get("dest_id"))
						&& (spi.equals(f.get("src_id") + "1002") || spi.equals(f.get("src_id") + "1003")))
					text.append(spi.endsWith("1002") ? "Voice call" : "Data call").append(": landline ").append(r[cols.indexOf("lr")])
							.append(", mobile ").append(r[cols.indexOf("mr")]).append(" credits a minute. ");
			}
			String title = "Rates from " + f.get("src_id") + " to " + f.get("dest_id");
			if (text.length() == 0)
				page(link, seq, 404, title, "No rates for this route.");
			else
				page(link, seq, 200, title, text.toString().trim());
			return;
		}
		if (req.path.equals("/common/usehistory")) {
			Map<String, String> f = query(new String(req.body, StandardCharsets.UTF_8));
			Account a = f.get("chat_user_id_inside") == null ? null : server.account(f.get("chat_user_id_inside"));
			if (a == null) {
				page(link, seq, 404, "Usage history", "No such user.");
				return;
			}
			StringBuilder text = new StringBuilder();
			for (String[] u : a.usage)
				text.append(u[0]).append(" ").append(u[1]).append(" ").append(u[2]).append(" min ").append(u[3]).append(" credits. ");
			page(link, seq, 200, "Usage history", text.length() == 0 ? "No calls yet." : text.toString().trim());
			return;
		}
		page(link, seq, 404, "Not found", "No page at " + req.path);
	}

	private static void page(HttpLink link, String seq, int status, String title, String text) throws IOException {
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
				+ title + "</h1><p>" + text.replace("&", "&amp;").replace("<", "&lt;") + "</p></body></html>";
		link.reply(status, null, seq, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static Map<String, String> query(String query) {
		Map<String, String> m = new HashMap<String, String>();
		for (String kv : query.split("&")) {
			int e = kv.indexOf('=');
			if (e > 0)
				m.put(kv.substring(0, e), URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
		}
		return m;
	}
}
