// Part of the stand-in for the app's server, which cannot be had: its whole in-memory state, loaded from
// seed.json (times in the seed may be written relative to the load: "now", "now+45m", "now-2d", "now-1M").
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The entities of the stand-in server. Lists keep ascending id order (new entities are appended). */
public class State {
	/** The date format of every time the server writes. */
	public static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
	private static final Pattern REL = Pattern.compile("now(?:([+-]\\d+)([mhdM]))?");

	public final List<Model.User> users = new ArrayList<Model.User>();
	public final List<Model.Shipper> shippers = new ArrayList<Model.Shipper>();
	public final List<Model.Demand> demands = new ArrayList<Model.Demand>();
	public final List<Model.Bid> bids = new ArrayList<Model.Bid>();
	public final List<Model.Driver> drivers = new ArrayList<Model.Driver>();
	public final List<Model.Position> positions = new ArrayList<Model.Position>();
	public final List<Model.Receipt> receipts = new ArrayList<Model.Receipt>();
	public final List<Model.Notice> notices = new ArrayList<Model.Notice>();
	public final List<Model.Route> routes = new ArrayList<Model.Route>();
	public final List<Model.RouteMsg> messages = new ArrayList<Model.RouteMsg>();
	public final List<Model.PhoneRequest> phoneRequests = new ArrayList<Model.PhoneRequest>();
	/** SMS codes by phone + "|" + codetype, and the last code sent to each phone. */
	public final Map<String, String> codes = new HashMap<String, String>();
	public final Map<String, String> lastCodes = new HashMap<String, String>();
	/** Stored images by relative path ("img/..." from the seed folder, "upload/..." from UploadImage). */
	public final Map<String, byte[]> images = new HashMap<String, byte[]>();
	public Model.Update update = new Model.Update();
	public String announcement = "";
	/** The service agreement (the page of Constant.RegistrAgreementURL), one paragraph a line. */
	public String agreement = "";
	/** Methods answered with this HTTP status and an empty body instead of their reply (a server failure). */
	public final Map<String, Integer> failing = new HashMap<String, Integer>();

	private final File seedFile;
	private int seq;

	State(File seedFile) {
		this.seedFile = seedFile;
		reset();
	}

	/** seed.json as the tests see it: stubs/server/seed.json under the working directory, else -Dstubserver.seed. */
	static File seedFile() {
		File f = new File("stubs/server/seed.json");
		if (!f.isFile() && System.getProperty("stubserver.seed") != null)
			f = new File(System.getProperty("stubserver.seed"));
		return f;
	}

	/** Drops every change and reloads the seed (relative times are taken from now). */
	public synchronized void reset() {
		failing.clear();
		JsonObject seed;
		try {
			seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8))
					.getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException("seed not readable: " + seedFile.getAbsolutePath(), e);
		}
		seed = (JsonObject) relativeTimes(seed, LocalDateTime.now().withNano(0));
		Gson gson = new Gson();
		Seed s = gson.fromJson(seed, Seed.class);
		replace(users, s.users);
		replace(shippers, s.shippers);
		replace(demands, s.demands);
		replace(bids, s.bids);
		replace(drivers, s.drivers);
		replace(positions, s.positions);
		replace(receipts, s.receipts);
		replace(notices, s.notices);
		replace(routes, s.routes);
		replace(messages, s.messages);
		phoneRequests.clear();
		codes.clear();
		lastCodes.clear();
		images.clear();
		File[] files = new File(seedFile.getParentFile(), "img").listFiles();
		if (files != null)
			for (File f : files)
				try {
					images.put("img/" + f.getName(), Files.readAllBytes(f.toPath()));
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
		update = s.update;
		announcement = s.announcement;
		agreement = s.agreement;
		seq = 10000;
	}

	/** The last SMS code "sent" to a phone (any code type), or null. */
	public synchronized String lastCode(String phone) {
		return lastCodes.get(phone);
	}

	public synchronized Model.User user(String phone) {
		for (Model.User u : users)
			if (u.c_user_phone.equals(phone))
				return u;
		return null;
	}

	public synchronized Model.User userById(String id) {
		for (Model.User u : users)
			if (u.c_user_id.equals(id))
				return u;
		return null;
	}

	public synchronized Model.Shipper shipper(String companyId) {
		for (Model.Shipper s : shippers)
			if (s.company_id.equals(companyId))
				return s;
		return null;
	}

	public synchronized Model.Demand demand(String id) {
		for (Model.Demand d : demands)
			if (d.demand_id.equals(id))
				return d;
		return null;
	}

	public synchronized Model.Bid bid(String comId) {
		for (Model.Bid b : bids)
			if (b.com_id.equals(comId))
				return b;
		return null;
	}

	public synchronized Model.Route route(String id) {
		for (Model.Route r : routes)
			if (r.haulway_id.equals(id))
				return r;
		return null;
	}

	/** The receipt of an order, or null. */
	public synchronized Model.Receipt receipt(String demandId) {
		for (Model.Receipt r : receipts)
			if (r.demand_id.equals(demandId))
				return r;
		return null;
	}

	/** Unread notices of a user. */
	public synchronized int unread(String userId) {
		int n = 0;
		for (Model.Notice x : notices)
			if (x.c_user_id.equals(userId) && !x.read)
				n++;
		return n;
	}

	/** A fresh id for a new entity (10001, 10002, ...; the seed uses small numbers). */
	synchronized String nextId() {
		return String.valueOf(++seq);
	}

	/** The current time in the server's format. */
	public static String now() {
		return LocalDateTime.now().format(FMT);
	}

	/** Parses a time in the server's format; null when it is not one. */
	public static LocalDateTime parse(String time) {
		try {
			return LocalDateTime.parse(time.trim(), FMT);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static <T> void replace(List<T> list, List<T> from) {
		list.clear();
		if (from != null)
			list.addAll(from);
	}

	/** Replaces every text "now", "now+45m", "now-2d", "now-1M" (m, h, d, M) in the tree by that time. */
	private static JsonElement relativeTimes(JsonElement e, LocalDateTime now) {
		if (e.isJsonObject()) {
			for (Entry<String, JsonElement> en : e.getAsJsonObject().entrySet())
				en.setValue(relativeTimes(en.getValue(), now));
		} else if (e.isJsonArray()) {
			JsonArray a = e.getAsJsonArray();
			for (int i = 0; i < a.size(); i++)
				a.set(i, relativeTimes(a.get(i), now));
		} else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
			Matcher m = REL.matcher(e.getAsString());
			if (m.matches()) {
				LocalDateTime t = now;
				if (m.group(1) != null) {
					long n = Long.parseLong(m.group(1));
					String u = m.group(2);
					t = u.equals("m") ? t.plusMinutes(n) : u.equals("h") ? t.plusHours(n)
							: u.equals("d") ? t.plusDays(n) : t.plusMonths(n);
				}
				return new JsonPrimitive(t.format(FMT));
			}
		}
		return e;
	}

	/** The layout of seed.json. */
	private static class Seed {
		String announcement = "";
		String agreement = "";
		Model.Update update = new Model.Update();
		List<Model.User> users;
		List<Model.Shipper> shippers;
		List<Model.Demand> demands;
		List<Model.Bid> bids;
		List<Model.Driver> drivers;
		List<Model.Position> positions;
		List<Model.Receipt> receipts;
		List<Model.Notice> notices;
		List<Model.Route> routes;
		List<Model.RouteMsg> messages;
	}
}
