/*
 * Stands in for the provider's backend, which cannot be had: the HTTP account/billing API that
 * utils/httpgetdataserver and GCMIntentService.sendhttp call (any path but those below, by req_type),
 * the file server behind R.string.file_proxyaddress (/files: upload by POST or PUT, then GET at
 * file_proxyaddress + "/yyyy/MM/" + name), the service agreement page (/agreement) and the support pages
 * (/support/onlineaccount, service, privacy, faq, help: the addresses of the app's support screens).
 * An SMS gateway is replaced by printing each "texted" password on the console.
 * Prepaid cards are billing: every card is refused unless a test's own call added it (addCard).
 * Pure JDK (com.sun.net.httpserver). Run alone: java stubs.BackendServer [port] (default 8080).
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class BackendServer {

	/** Error codes in the "errorcode" field; "000" is success. */
	public static final String OK = "000", BAD_REQUEST = "001", NO_ACCOUNT = "002",
			WRONG_PASSWORD = "003", CARD_REFUSED = "004", NO_RATE = "005";

	static class Account {
		String number, countrycode = "", email = "", deviceid = "";
		String password;          // the last password texted, needed to log in
		String sms;               // the last SMS text sent
		String sipPassword, pin, token;
		boolean appUser;          // logged in at least once
		BigDecimal balance = BigDecimal.ZERO.setScale(2);
		Map<String, String> contacts = new LinkedHashMap<String, String>(); // number -> name
	}

	/** One callback request as the server received it. */
	public static class Callback {
		public final String number, called, calling;
		Callback(String number, String called, String calling) {
			this.number = number; this.called = called; this.calling = calling;
		}
	}

	private final int port;
	private HttpServer server;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<String, BigDecimal> cards = new HashMap<String, BigDecimal>();
	private final Map<String, String[]> rates = new HashMap<String, String[]>(); // prefix -> {area, rate}
	private final List<Callback> callbacks = new ArrayList<Callback>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();    // "/2026/12/a.mp3" -> bytes

	public BackendServer(int port) {
		this.port = port;
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::api);   // any other path: the API, by req_type
		server.createContext("/files", this::files);
		server.createContext("/agreement", this::agreement);
		server.createContext("/support/", this::support);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		new BackendServer(port).start();
		System.out.println("backend on port " + port + ": API by req_type, /files, /agreement, /support/");
	}

	// ---- calls for tests --------------------------------------------------------------------

	/** Makes a new password for number (creating the account) and "texts" it; returns it. */
	public synchronized String textPassword(String number) {
		Account a = accounts.get(number);
		if (a == null) {
			a = new Account();
			a.number = number;
			a.sipPassword = randomString("abcdefghijkmnpqrstuvwxyz23456789", 10);
			a.pin = randomString("0123456789", 8);
			accounts.put(number, a);
		}
		a.password = randomString("0123456789", 6);
		a.sms = "Your password: " + a.password;
		System.out.println("[SMS to " + number + "] " + a.sms);
		return a.password;
	}

	public synchronized String lastPassword(String number) { Account a = accounts.get(number); return a == null ? null : a.password; }
	public synchronized String lastSms(String number) { Account a = accounts.get(number); return a == null ? null : a.sms; }
	public synchronized String sipPassword(String number) { Account a = accounts.get(number); return a == null ? null : a.sipPassword; }
	public synchronized String pin(String number) { Account a = accounts.get(number); return a == null ? null : a.pin; }
	public synchronized String pushToken(String number) { Account a = accounts.get(number); return a == null ? null : a.token; }
	public synchronized String balance(String number) { Account a = accounts.get(number); return a == null ? null : a.balance.toPlainString(); }
	/** The contact list number uploaded last (number -> name). */
	public synchronized Map<String, String> contacts(String number) { Account a = accounts.get(number); return a == null ? null : new LinkedHashMap<String, String>(a.contacts); }
	public synchronized List<Callback> callbacks() { return new ArrayList<Callback>(callbacks); }
	/** Billing: the only way a card becomes valid. One use; adds amount to the balance. */
	public synchronized void addCard(String card, String amount) { cards.put(card, new BigDecimal(amount).setScale(2)); }
	/** Per-minute rate for called numbers starting with prefix (longest prefix wins). */
	public synchronized void addRate(String prefix, String area, String perMinute) { rates.put(prefix, new String[] { area, perMinute }); }

	// ---- API --------------------------------------------------------------------------------

	private void api(HttpExchange ex) throws IOException {
		Map<String, String> p = query(ex.getRequestURI().getRawQuery());
		Map<String, String> out = new LinkedHashMap<String, String>();
		byte[] body = readAll(ex.getRequestBody());
		synchronized (this) {
			String type = p.get("req_type");
			out.put("errorcode", type == null ? BAD_REQUEST : handle(type, p, new String(body, StandardCharsets.UTF_8), out));
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : out.entrySet()) {
			sb.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('\n');
		}
		send(ex, 200, "text/plain; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Answers one request; puts the reply's fields into out and returns the error code. */
	private String handle(String type, Map<String, String> p, String body, Map<String, String> out) {
		String number = p.get("number");
		Account a = number == null ? null : accounts.get(number);
		switch (type) {
		case "20":   // send a password by SMS
		case "620":
			if (number == null || number.isEmpty()) return BAD_REQUEST;
			textPassword(number);
			a = accounts.get(number);
			if (p.get("email") != null) a.email = p.get("email");
			if (p.get("deviceid") != null) a.deviceid = p.get("deviceid");
			return OK;
		case "21":   // log in with the texted password
		case "621":
		case "821":
			if (a == null || a.password == null) return NO_ACCOUNT;
			if (!a.password.equals(p.get("password"))) return WRONG_PASSWORD;
			a.appUser = true;
			if (p.get("countrycode") != null) a.countrycode = p.get("countrycode");
			out.put("password", a.sipPassword);
			out.put("pin", a.pin);
			out.put("balance", a.balance.toPlainString());
			return OK;
		case "6":    // push token: pin is the account number
			a = accounts.get(p.get("pin"));
			if (a == null) return NO_ACCOUNT;
			if (p.get("token") == null) return BAD_REQUEST;
			a.token = p.get("token");
			return OK;
		case "42":   // contact list: "name1,name2, \n" + reversed numbers "1r,2r,"
			if (a == null) return NO_ACCOUNT;
			return contactList(a, body, out);
		case "3":    // rate check
		case "4": {  // callback request
			out.put("rate", "");
			if (a == null) return NO_ACCOUNT;
			if (!a.sipPassword.equals(p.get("password"))) return WRONG_PASSWORD;
			String called = p.get("called"), calling = p.get("calling");
			if (called == null || called.isEmpty()) return BAD_REQUEST;
			out.put("balance", a.balance.toPlainString());
			if (type.equals("4")) {
				if (calling == null || calling.isEmpty()) return BAD_REQUEST;
				callbacks.add(new Callback(number, called, calling));
				return OK;
			}
			String[] rate = rateFor(called);
			if (rate == null) return NO_RATE;
			BigDecimal perMin = new BigDecimal(rate[1]);
			out.put("rate", rate[1]);
			out.put("areacode", rate[0]);
			out.put("min", perMin.signum() == 0 ? "" : a.balance.divide(perMin, 0, RoundingMode.DOWN).toPlainString());
			return OK;
		}
		case "22":   // prepaid card
		case "622": {
			if (a == null) return NO_ACCOUNT;
			BigDecimal value = cards.remove(p.get("card"));
			if (value == null) return CARD_REFUSED;
			a.balance = a.balance.add(value);
			out.put("balance", a.balance.toPlainString());
			out.put("charge", value.toPlainString());
			out.put("pin", a.pin);
			return OK;
		}
		default:
			return BAD_REQUEST;
		}
	}

	/** Keeps the list and answers, in "appusers", the listed numbers that belong to app users. */
	private String contactList(Account a, String body, Map<String, String> out) {
		String[] lines = body.split("\n");
		if (lines.length < 2) return BAD_REQUEST;
		String[] names = lines[0].trim().split(",");
		String[] reversed = lines[1].trim().split(",");
		a.contacts.clear();
		StringBuilder appusers = new StringBuilder();
		for (int i = 0; i < reversed.length; i++) {
			String n = new StringBuilder(reversed[i].trim()).reverse().toString();
			if (n.isEmpty()) continue;
			a.contacts.put(n, i < names.length ? names[i] : "");
			// A number without the country code is taken as one in the uploader's country.
			Account c = accounts.get(n);
			if (c == null) c = accounts.get(a.countrycode + n.replaceFirst("^0+", ""));
			if (c != null && c.appUser) {
				appusers.append(appusers.length() > 0 ? "," : "").append(n);
			}
		}
		out.put("appusers", appusers.toString());
		return OK;
	}

	private String[] rateFor(String called) {
		String n = called.replaceFirst("^\\+", "");
		for (int len = n.length(); len > 0; len--) {
			String[] r = rates.get(n.substring(0, len));
			if (r != null) return r;
		}
		return null;
	}

	// ---- files, agreement and support pages ------------------------------------------------

	private void files(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/files".length());
		String method = ex.getRequestMethod();
		if (method.equals("POST") || method.equals("PUT")) {
			byte[] data = readAll(ex.getRequestBody());
			synchronized (this) { files.put(path, data); }
			send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] data;
		synchronized (this) {
			data = files.get(path);
			// Chat messages name a file without its extension (".mp3", ".jpg", ...).
			for (Map.Entry<String, byte[]> e : files.entrySet()) {
				if (data == null && e.getKey().lastIndexOf('.') > e.getKey().lastIndexOf('/')
						&& e.getKey().substring(0, e.getKey().lastIndexOf('.')).equals(path)) {
					data = e.getValue();
				}
			}
		}
		if (data == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, "application/octet-stream", data);
		}
	}

	private void agreement(HttpExchange ex) throws IOException {
		String page = "<html><body><h2>Service Agreement</h2>"
				+ "<p>By using this service you agree that calls and messages are carried over the "
				+ "Internet, that call charges are taken from your prepaid balance, and that your "
				+ "phone number identifies your account.</p></body></html>";
		send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	/** The support pages by name: title, text. */
	private static final Map<String, String[]> SUPPORT = Map.of(
			"onlineaccount", new String[] { "Online account", "Your account is your phone number. Log in with the "
					+ "password texted to it; your balance is shown in the settings." },
			"service", new String[] { "Terms of service", "Calls and messages are carried over the Internet and "
					+ "call charges are taken from your prepaid balance." },
			"privacy", new String[] { "Privacy policy", "The contacts you upload are used only to show which of "
					+ "them use the app." },
			"faq", new String[] { "FAQ", "How do I top up? Enter a prepaid card in the settings. Why is a call "
					+ "refused? The balance may be too low for its rate." },
			"help", new String[] { "Help", "Dial a number with its country code or pick a contact, then choose a "
					+ "free or a paid call." });

	private void support(HttpExchange ex) throws IOException {
		String[] page = SUPPORT.get(ex.getRequestURI().getPath().substring("/support/".length()));
		if (page == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String html = "<html><head><title>" + page[0] + "</title></head><body><h2>" + page[0] + "</h2><p>"
				+ page[1] + "</p></body></html>";
		send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	// ---- helpers ----------------------------------------------------------------------------

	private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
		Map<String, String> m = new HashMap<String, String>();
		if (raw == null) return m;
		for (String kv : raw.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0) m.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
		}
		return m;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		in.transferTo(bo);
		return bo.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(data);
		}
	}

	private String randomString(String chars, int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
		return sb.toString();
	}
}
