// Stands in for the app's servers: the global data server (/update on 59312).
package telink.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * 3300 (versions), 3310 (UT0006 service countries, UT0007 call modes) and 3320 (rates), served from
 * the data files: '#' comments, an "update_ver N" line, a header of reply keys, then CSV rows.
 */
class GlobalData {

	static class Table {
		long ver;
		String[] cols;
		final List<String[]> rows = new ArrayList<String[]>();

		Table(File f) throws IOException {
			for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
				if (line.isEmpty() || line.startsWith("#"))
					continue;
				if (line.startsWith("update_ver "))
					ver = Long.parseLong(line.substring(11).trim());
				else if (cols == null)
					cols = line.split(",");
				else
					rows.add(Arrays.copyOf(line.split(",", -1), cols.length));
			}
		}

		@SuppressWarnings("unchecked")
		JSONObject row(String[] r, String skipCol) {
			JSONObject o = new JSONObject();
			for (int i = 0; i < cols.length; i++)
				if (!cols[i].equals(skipCol))
					o.put(cols[i], r[i] == null ? "" : r[i]);
			return o;
		}
	}

	@SuppressWarnings("unchecked")
	static void register(final TalkServer s) throws IOException {
		final Table countries = new Table(new File(s.dataDir, "service_countries.txt"));
		final Table modes = new Table(new File(s.dataDir, "call_modes.txt"));
		final Table rates = new Table(new File(s.dataDir, "rates.txt"));

		s.handle("3300", p -> {
			JSONObject o = Packet.ret(1);
			o.put("sni_ver", countries.ver);
			o.put("spi_ver", modes.ver);
			o.put("ei_ver", 0L);
			if (s.appVersion != null)
				o.put("app_ver", s.appVersion);
			Set<String> payIds = new LinkedHashSet<String>();
			for (String[] r : rates.rows)
				payIds.add(r[0]);
			JSONArray ri = new JSONArray();
			for (String payId : payIds) {
				JSONObject v = new JSONObject();
				v.put("sub_ctr", p.str("sub_ctr"));
				v.put("loc_ctr", p.str("loc_ctr"));
				v.put("pay_id", payId);
				v.put("update_ver", rates.ver);
				ri.add(v);
			}
			o.put("ri_ver", ri);
			return o;
		}, TalkServer.GLOBAL_PORT);

		s.handle("3310", p -> {
			String type = p.str("update_type");
			Table t = "UT0006".equals(type) ? countries : "UT0007".equals(type) ? modes : null;
			if (t == null)
				return Packet.ret(-1);
			JSONObject o = Packet.ret(1);
			o.put("update_type", type);
			o.put("update_ver", String.valueOf(t.ver));
			JSONArray list = new JSONArray();
			for (String[] r : t.rows)
				list.add(t.row(r, null));
			o.put("update_contents", list);
			return o;
		}, TalkServer.GLOBAL_PORT);

		// the rates of a pay plan for calls from the client's current country (loc_ctr)
		s.handle("3320", p -> {
			String payId = p.str("pay_id"), loc = p.str("loc_ctr");
			JSONObject o = Packet.ret(1);
			o.put("pay_id", payId);
			o.put("sub_ctr", p.str("sub_ctr"));
			o.put("loc_ctr", loc);
			o.put("update_ver", String.valueOf(rates.ver));
			JSONArray list = new JSONArray();
			for (String[] r : rates.rows)
				if (r[0].equals(payId) && (r[2].equals("WD9999") || (!loc.isEmpty() && r[2].startsWith(loc))))
					list.add(rates.row(r, "pay_id"));
			o.put("update_contents", list);
			return o;
		}, TalkServer.GLOBAL_PORT);
	}
}
