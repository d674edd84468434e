/*
 * Stand-in for the provider's XMPP chat server (the host behind R.string.xmpp_domain_name, plain TCP on port 443)
 * that utils/xmppsetting talks to through Smack 3.2.1. Pure JDK, no TLS.
 * - stream, SASL PLAIN (a user's first non-empty password is recorded and checked from then on), resource bind +
 *   session, empty roster, presence, XEP-0199 ping answered, whitespace keep-alive tolerated;
 * - type="chat" messages are routed to <number>@domain keeping id, <subject>, <body> and the Smack <properties>;
 *   a message for a user who is not available is held and delivered at the user's next available presences;
 * - every client message is acked to its sender: type="chat", same id, Smack property req-ack=req-ack;
 * - pseudo-user "groupmaster": keeps groups from groupinfo member[..] / memberadd[..] / memberdel[..], fans a
 *   member's group messages out with property groupmsgfrom=<sender> (a non-member's reach nobody), forwards group
 *   receipts (subject 12) to the original sender, sends the subject-17 group list to a member at each available presence;
 * - XmppNotifierMissCall / XmppNotifierVoiceMail / XmppNotifierFax messages on request (sendMissCall, sendVoiceMail, sendFax).
 * Run alone: java stubs.XmppServer [port]   (default 443; domain = the loopback address)
 */
package stubs;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.*;

public class XmppServer {
	static final String PROPS_NS = "http://www.jivesoftware.com/xmlns/xmpp/properties";
	static final String GROUPMASTER = "groupmaster";

	final int port;
	final String domain = InetAddress.getLoopbackAddress().getHostAddress();
	ServerSocket server;
	int seq;
	final List<Session> sessions = new ArrayList<>();
	final Map<String, Session> online = new HashMap<>();	// number -> bound session
	final Map<String, String> passwords = new HashMap<>();
	final Map<String, List<Held>> held = new HashMap<>();	// number -> messages waiting for it
	final Map<String, Group> groups = new LinkedHashMap<>();
	final Map<String, String> groupMsgSender = new HashMap<>();	// group message id -> sender number

	static final class Held {
		final El msg;
		int tries;
		Held(El m) { msg = m; }
	}

	static final class Group {
		final Set<String> members = new LinkedHashSet<>();
		String picture = "";
	}

	public XmppServer(int port) {
		this.port = port;
	}

	public static void main(String[] args) throws Exception {
		XmppServer s = new XmppServer(args.length > 0 ? Integer.parseInt(args[0]) : 443);
		s.start();
		System.out.println("XMPP stand-in on " + s.domain + ":" + s.port);
		Thread.currentThread().join();
	}

	public synchronized void start() throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		final ServerSocket ss = server;
		Thread t = new Thread(() -> {
			while (!ss.isClosed()) {
				try {
					Session s = new Session(ss.accept());
					synchronized (XmppServer.this) {
						sessions.add(s);
					}
					Thread st = new Thread(s, "xmpp-session");
					st.setDaemon(true);
					st.start();
				} catch (IOException e) {
					// closed
				}
			}
		}, "xmpp-accept");
		t.setDaemon(true);
		t.start();
	}

	public synchronized void stop() {
		try {
			if (server != null)
				server.close();
		} catch (IOException e) {
		}
		for (Session s : new ArrayList<>(sessions))
			s.close();
	}

	/** Cuts the user's link without a closing stream (as a network drop does). */
	public synchronized void dropUser(String number) {
		for (Session s : new ArrayList<>(sessions))
			if (number.equals(s.user))
				s.close();
	}

	/** Missed call notice: body msgtype[..]caller[NUM]datetime[yyyy-MM-dd HH:mm:ss]. Returns the message id. */
	public String sendMissCall(String to, String caller, long when) {
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(when));
		return notifier(to, "XmppNotifierMissCall", "msgtype[misscall]caller[" + caller + "]datetime[" + date + "]");
	}

	/** Voicemail notice: body caller[NUM]filesize[BYTES]fileurl[PATH]msgtype[T]. */
	public String sendVoiceMail(String to, String caller, long filesize, String fileurl, String msgtype) {
		return notifier(to, "XmppNotifierVoiceMail", fileBody(caller, filesize, fileurl, msgtype));
	}

	/** Fax notice, same body as a voicemail. */
	public String sendFax(String to, String caller, long filesize, String fileurl, String msgtype) {
		return notifier(to, "XmppNotifierFax", fileBody(caller, filesize, fileurl, msgtype));
	}

	static String fileBody(String caller, long filesize, String fileurl, String msgtype) {
		return "caller[" + caller + "]filesize[" + filesize + "]fileurl[" + fileurl + "]msgtype[" + msgtype + "]";
	}

	synchronized String notifier(String to, String subject, String body) {
		String id = "notify" + (++seq);
		El m = message(to, domain, id);
		m.add(new El("subject").add(subject)).add(new El("body").add(body));
		deliver(to, m);
		return id;
	}

	/** Sends the subject-17 group list of the groups the number belongs to (at each available presence). */
	public synchronized void sendGroupList(String number) {
		StringBuilder b = new StringBuilder("grouplist");
		for (Map.Entry<String, Group> g : groups.entrySet()) {
			if (!g.getValue().members.contains(number))
				continue;
			b.append("<GroupList><GroupName>").append(g.getKey()).append("</GroupName><GroupPictureUrl>")
					.append(g.getValue().picture).append("</GroupPictureUrl>");
			for (String n : g.getValue().members)
				b.append("<Group member=\"").append(n).append("\"/>");
			b.append("</GroupList>");
		}
		Session s = online.get(number);
		if (b.length() == "grouplist".length() || s == null || !s.available)
			return;
		El m = message(number, GROUPMASTER + "@" + domain, "grouplist" + (++seq));
		m.add(new El("body").add(b.toString()));
		setProp(m, "subject", "17");
		s.send(m.xml());
	}

	El message(String toNumber, String from, String id) {
		El m = new El("message").attr("id", id).attr("to", toNumber + "@" + domain).attr("type", "chat");
		return from == null ? m : m.attr("from", from);
	}

	synchronized boolean login(String user, String password) {
		if (user == null || user.isEmpty() || password == null || password.isEmpty())
			return false;
		String known = passwords.putIfAbsent(user, password);
		return known == null || known.equals(password);
	}

	/** Sends now if the user is available, else holds the message for the user's next available presences. */
	synchronized void deliver(String number, El m) {
		Session s = online.get(number);
		if (s != null && s.available && s.send(m.xml()))
			return;
		held.computeIfAbsent(number, k -> new ArrayList<>()).add(new Held(m));
	}

	/*
	 * Held messages go out at each available presence and leave the store when the user answers them (any stanza
	 * with the same id, e.g. the app's receipt) or after two presences: Smack 3.2.1 sends one presence inside
	 * login(), before the app has added its listener; the app sends its own once listening.
	 */
	synchronized void presence(Session s) {
		s.presences++;
		List<Held> list = held.get(s.user);
		if (list != null)
			for (Iterator<Held> i = list.iterator(); i.hasNext();) {
				Held h = i.next();
				if (s.send(h.msg.xml()) && ++h.tries >= 2)
					i.remove();
			}
		sendGroupList(s.user);
	}

	synchronized void route(Session from, El m) {
		String id = m.attrs.get("id");
		String to = m.attrs.get("to");
		if (id != null && held.containsKey(from.user))
			held.get(from.user).removeIf(h -> id.equals(h.msg.attrs.get("id")));
		// Only type="chat" is routed here. Another type, or no type (normal, per RFC 6121),
		// reaches nobody, where an XMPP server would deliver it.
		if (to != null && "chat".equals(m.attrs.get("type"))) {
			String toUser = to.indexOf('@') >= 0 ? to.substring(0, to.indexOf('@')) : to;
			if (GROUPMASTER.equalsIgnoreCase(toUser))
				group(from.user, m, id);
			else {
				El c = m.copy().attr("from", from.jid()).attr("to", toUser + "@" + domain);
				deliver(toUser, c);
			}
		}
		if (id != null) {
			El ack = message(from.user, domain, id);
			ack.attrs.put("to", from.jid());
			setProp(ack, "req-ack", "req-ack");
			from.send(ack.xml());
		}
	}

	void group(String sender, El m, String id) {
		String subject = prop(m, "subject");
		String name = prop(m, "groupname");
		String info = prop(m, "groupinfo");
		if ("12".equals(subject)) {
			// group receipt: to the one who sent the message with this id
			String orig = id == null ? null : groupMsgSender.get(id);
			if (orig != null && !orig.equals(sender))
				deliver(orig, fanCopy(m, orig, sender));
			return;
		}
		if (name == null)
			return;
		Group g = groups.computeIfAbsent(name, k -> new Group());
		List<String> listed = field(info, "member");
		if (listed != null && ("10".equals(subject) || g.members.isEmpty())) {
			g.members.clear();
			g.members.addAll(listed);
		}
		if (!g.members.contains(sender)) {	// not a member (any more): no fan-out, no change
			if (g.members.isEmpty())
				groups.remove(name);
			return;
		}
		List<String> add = field(info, "memberadd");
		if (add != null)
			g.members.addAll(add);
		Set<String> to = new LinkedHashSet<>(g.members);
		List<String> del = field(info, "memberdel");
		if (del != null)
			g.members.removeAll(del);
		String pic = prop(m, "thumbnailurl");
		if (pic != null && ("10".equals(subject) || "11".equals(subject)))
			g.picture = pic;
		if (g.members.isEmpty())
			groups.remove(name);
		if (id != null)
			groupMsgSender.put(id, sender);
		for (String n : to)
			if (!n.equals(sender))
				deliver(n, fanCopy(m, n, sender));
	}

	El fanCopy(El m, String to, String sender) {
		El c = m.copy().attr("from", GROUPMASTER + "@" + domain).attr("to", to + "@" + domain);
		setProp(c, "groupmsgfrom", sender);
		return c;
	}

	/** key[a,b,c] inside a groupinfo string, or null. */
	static List<String> field(String info, String key) {
		int i = info == null ? -1 : info.indexOf(key + "[");
		if (i < 0)
			return null;
		int e = info.indexOf(']', i);
		List<String> l = new ArrayList<>();
		for (String n : info.substring(i + key.length() + 1, e < 0 ? info.length() : e).split(","))
			if (!n.trim().isEmpty())
				l.add(n.trim());
		return l;
	}

	static String prop(El m, String name) {
		El props = m.child("properties");
		if (props != null)
			for (Object o : props.kids)
				if (o instanceof El && ((El) o).child("name") != null && name.equals(((El) o).child("name").text()))
					return ((El) o).child("value") == null ? null : ((El) o).child("value").text();
		return null;
	}

	static void setProp(El m, String name, String value) {
		El props = m.child("properties");
		if (props == null)
			m.add(props = new El("properties").attr("xmlns", PROPS_NS));
		props.kids.removeIf(o -> o instanceof El && ((El) o).child("name") != null && name.equals(((El) o).child("name").text()));
		props.add(new El("property").add(new El("name").add(name)).add(new El("value").attr("type", "string").add(value)));
	}

	final class Session implements Runnable {
		final Socket sock;
		final Writer out;
		volatile String user, resource;
		volatile boolean available;
		int presences;

		Session(Socket s) throws IOException {
			sock = s;
			out = new BufferedWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8));
		}

		String jid() {
			return user + "@" + domain + "/" + resource;
		}

		boolean send(String xml) {
			try {
				synchronized (out) {
					out.write(xml);
					out.flush();
				}
				return true;
			} catch (IOException e) {
				close();
				return false;
			}
		}

		void close() {
			synchronized (XmppServer.this) {
				sessions.remove(this);
				if (user != null && online.get(user) == this)
					online.remove(user);
				available = false;
			}
			try {
				sock.close();
			} catch (IOException e) {
			}
		}

		public void run() {
			try {
				Parser p = new Parser(new BufferedReader(new InputStreamReader(sock.getInputStream(), StandardCharsets.UTF_8)));
				for (El e; (e = p.next()) != null;) {
					if (e.open)
						openStream();
					else
						stanza(e);
				}
				send("</stream:stream>");
			} catch (IOException e) {
				// link gone
			}
			close();
		}

		void openStream() {
			String features = user == null
					? "<mechanisms xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"><mechanism>PLAIN</mechanism></mechanisms>"
					: "<bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"/><session xmlns=\"urn:ietf:params:xml:ns:xmpp-session\"/>";
			int id;
			synchronized (XmppServer.this) {
				id = ++seq;
			}
			send("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'"
					+ " id='s" + id + "' from='" + domain + "' version='1.0'><stream:features>" + features + "</stream:features>");
		}

		void stanza(El e) {
			if (e.name.equals("auth")) {
				// PLAIN carries authzid, authcid and password split by NUL (RFC 4616). The authzid
				// is ignored here, and the authcid is taken as the user.
				String[] parts = new String(Base64.getMimeDecoder().decode(e.text().trim()), StandardCharsets.UTF_8).split("\0", -1);
				if (parts.length == 3 && login(parts[1], parts[2])) {
					user = parts[1];
					send("<success xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"/>");
				} else
					send("<failure xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"><not-authorized/></failure>");
			} else if (e.name.equals("iq"))
				iq(e);
			else if (user != null && resource != null && e.name.equals("presence")) {
				String type = e.attrs.get("type");
				if (type == null || type.equals("available")) {
					available = true;
					presence(this);
				} else if (type.equals("unavailable"))
					available = false;
			} else if (user != null && resource != null && e.name.equals("message"))
				route(this, e);
		}

		void iq(El e) {
			String type = e.attrs.get("type");
			if (!"get".equals(type) && !"set".equals(type))
				return;
			El q = null;
			for (Object o : e.kids)
				if (o instanceof El)
					q = (El) o;
			// Every iq gets its answer from this server, whatever its to address, where an XMPP
			// server forwards an iq addressed to another user.
			El r = new El("iq").attr("type", "result");
			if (e.attrs.get("id") != null)
				r.attr("id", e.attrs.get("id"));
			String ns = q == null ? "" : q.attrs.getOrDefault("xmlns", "");
			if (user != null && ns.equals("urn:ietf:params:xml:ns:xmpp-bind")) {
				El res = q.child("resource");
				// With no requested resource this uses the fixed "Smack", where an XMPP server
				// makes up a unique one.
				resource = res == null || res.text().trim().isEmpty() ? "Smack" : res.text().trim();
				synchronized (XmppServer.this) {
					// A later bind for the same user replaces this entry, so only the last bound
					// session gets messages, where an XMPP server serves several resources at
					// once.
					online.put(user, this);
				}
				r.add(new El("bind").attr("xmlns", ns).add(new El("jid").add(jid())));
			} else if (user != null && ns.equals("urn:ietf:params:xml:ns:xmpp-session")) {
				// nothing to set up
			} else if (resource != null && ns.equals("jabber:iq:roster") && type.equals("get"))
				r.add(new El("query").attr("xmlns", ns));
			else if (ns.equals("urn:xmpp:ping")) {
				// keep-alive ping
			} else {
				r.attrs.put("type", "error");
				r.add(new El("error").attr("type", "cancel")
						.add(new El("service-unavailable").attr("xmlns", "urn:ietf:params:xml:ns:xmpp-stanzas")));
			}
			if (resource != null)
				r.attr("to", jid());
			send(r.xml());
		}
	}

	/** A parsed element: attributes (xmlns kept as an attribute) and children (El or text). */
	static final class El {
		final String name;
		final Map<String, String> attrs = new LinkedHashMap<>();
		final List<Object> kids = new ArrayList<>();
		boolean open;	// the <stream:stream> opener

		El(String name) {
			this.name = name;
		}

		El attr(String k, String v) {
			attrs.put(k, v);
			return this;
		}

		El add(Object kid) {
			kids.add(kid);
			return this;
		}

		El child(String n) {
			for (Object o : kids)
				if (o instanceof El && ((El) o).name.equals(n))
					return (El) o;
			return null;
		}

		String text() {
			StringBuilder b = new StringBuilder();
			for (Object o : kids)
				if (o instanceof String)
					b.append(o);
			return b.toString();
		}

		El copy() {
			El c = new El(name);
			c.attrs.putAll(attrs);
			for (Object o : kids)
				c.kids.add(o instanceof El ? ((El) o).copy() : o);
			return c;
		}

		String xml() {
			StringBuilder b = new StringBuilder("<").append(name);
			for (Map.Entry<String, String> a : attrs.entrySet())
				b.append(' ').append(a.getKey()).append("=\"").append(esc(a.getValue())).append('"');
			if (kids.isEmpty())
				return b.append("/>").toString();
			b.append('>');
			for (Object o : kids)
				b.append(o instanceof El ? ((El) o).xml() : esc((String) o));
			return b.append("</").append(name).append('>').toString();
		}
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static final Pattern ENTITY = Pattern.compile("&(#x[0-9a-fA-F]+|#[0-9]+|lt|gt|amp|quot|apos);");

	static String unesc(String s) {
		if (s.indexOf('&') < 0)
			return s;
		Matcher m = ENTITY.matcher(s);
		StringBuilder b = new StringBuilder();
		while (m.find()) {
			String g = m.group(1);
			String r = g.equals("lt") ? "<" : g.equals("gt") ? ">" : g.equals("amp") ? "&" : g.equals("quot") ? "\"" : g.equals("apos") ? "'"
					: new String(Character.toChars(g.startsWith("#x") ? Integer.parseInt(g.substring(2), 16) : Integer.parseInt(g.substring(1))));
			m.appendReplacement(b, Matcher.quoteReplacement(r));
		}
		return m.appendTail(b).toString();
	}

	/** Reads the client's stream: returns the stream opener, each complete top-level stanza, or null at its end. */
	static final class Parser {
		static final Pattern ATTR = Pattern.compile("([^\\s=/]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')");
		final Reader in;
		int peek = -2;

		Parser(Reader in) {
			this.in = in;
		}

		int read() throws IOException {
			int c = peek != -2 ? peek : in.read();
			peek = -2;
			return c;
		}

		El next() throws IOException {
			Deque<El> stack = new ArrayDeque<>();
			StringBuilder b = new StringBuilder();
			for (int c; (c = read()) != -1;) {
				if (c != '<') {
					b.setLength(0);
					for (; c != -1 && c != '<'; c = read())
						b.append((char) c);
					peek = c;
					if (!stack.isEmpty())
						stack.peek().add(unesc(b.toString()));
					continue;
				}
				b.setLength(0);
				char quote = 0;
				for (c = read(); c != -1 && (c != '>' || quote != 0); c = read()) {
					if (quote == 0 && (c == '"' || c == '\''))
						quote = (char) c;
					else if (c == quote)
						quote = 0;
					b.append((char) c);
				}
				String tag = b.toString();
				if (tag.startsWith("?") || tag.startsWith("!"))
					continue;
				if (tag.startsWith("/")) {
					if (stack.isEmpty())
						return null;	// </stream:stream>
					El done = stack.pop();
					if (stack.isEmpty())
						return done;
					continue;
				}
				boolean empty = tag.endsWith("/");
				if (empty)
					tag = tag.substring(0, tag.length() - 1);
				String[] nameRest = tag.split("\\s", 2);
				El e = new El(nameRest[0]);
				Matcher m = ATTR.matcher(nameRest.length > 1 ? nameRest[1] : "");
				while (m.find())
					e.attrs.put(m.group(1), unesc(m.group(2) != null ? m.group(2) : m.group(3)));
				if (stack.isEmpty() && e.name.endsWith(":stream")) {
					e.open = true;
					return e;
				}
				if (!stack.isEmpty())
					stack.peek().add(e);
				if (!empty)
					stack.push(e);
				else if (stack.isEmpty())
					return e;
			}
			throw new EOFException();
		}
	}
}
