/*
 * Stand-in for the ticket server (LaughStub's SOAP API, the TicketingUrl* settings), over HTTP on 127.0.0.1: answers
 * the SOAP 1.1 operations getUpcomingShows, getShowTiers, getTotalAmount, checkRecentOrders and sellTicket from a small
 * data file of a venue, its shows and their ticket tiers (stubs/ticketserver/shows.txt). Like the real server, each
 * answer is an XML document returned as the operation's string result, escaped inside the SOAP envelope.
 * Totals are computed from the tiers' prices, the quantities, the venue's service fee and tax rate; sold tickets are
 * counted against each tier's tickets, and orders are kept (in memory) for the recent-order check.
 * sellTicket charges a card: it is a billing service, so it answers declined unless a test's own call to
 * setApproving(true) has set it to approve.
 */
package ticketserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TicketServer {

	/** The port of the TicketingUrl* settings in the sample event */
	public static final int PORT = 8791;

	/** An order for the same e-mail and show within this time counts as recent */
	private static final long RECENT_MILLIS = 24 * 60 * 60 * 1000L;

	private static final Pattern OPERATION = Pattern.compile("<(?:\\w+:)?Body[^>]*>\\s*<(?:\\w+:)?(\\w+)[\\s>]");
	/**
	 * Parameters are found by matching <name>text</name> anywhere in the request, headers
	 * included, and the last one of a name wins. An element with attributes (such as xsi:type), a
	 * namespace prefix or CDATA content is not read, though a SOAP server parsing the XML would
	 * read it.
	 */
	private static final Pattern PARAMETER = Pattern.compile("<(\\w+)>([^<]*)</\\1>");

	private static class Tier {
		long showTierID;
		long tierID;
		String name;
		BigDecimal price;
		int tickets;
		boolean allowOversell;
		int sold;
	}

	private static class Show {
		long showID;
		long showTimingID;
		String name;
		String date;
		Date start;
		List<Tier> tiers = new ArrayList<Tier>();
	}

	private static class Order {
		String email;
		Show show;
		int quantity;
		Date time;
	}

	/** A request the server refuses: answered as the operation's error document */
	private static class Refusal extends Exception {
		final String code;

		Refusal(String code, String description) {
			super(description);
			this.code = code;
		}
	}

	private final HttpServer mServer;
	private String mVenue;
	private String mKey;
	private BigDecimal mServiceFee;
	private BigDecimal mTaxRate;
	private final List<Show> mShows = new ArrayList<Show>();
	private final List<Order> mOrders = new ArrayList<Order>();
	private long mNextPaymentID = 1001;
	private long mNextTicketID = 5001;
	private volatile boolean mApproving;

	public TicketServer(File data, int port) throws IOException {
		load(data);
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
	}

	private void load(File data) throws IOException {
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
		Map<Long, Show> byTiming = new HashMap<Long, Show>();
		for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|");
			if (f[0].equals("venue")) {
				mVenue = f[1];
				mKey = f[2];
				mServiceFee = new BigDecimal(f[3]);
				mTaxRate = new BigDecimal(f[4]);
			} else if (f[0].equals("show")) {
				Show show = new Show();
				show.showID = Long.parseLong(f[1]);
				show.showTimingID = Long.parseLong(f[2]);
				show.name = f[3];
				show.date = f[4];
				try {
					show.start = dateFormat.parse(f[4]);
				} catch (ParseException e) {
					throw new IOException("Bad show date: " + line, e);
				}
				mShows.add(show);
				byTiming.put(show.showTimingID, show);
			} else if (f[0].equals("tier")) {
				Tier tier = new Tier();
				tier.showTierID = Long.parseLong(f[2]);
				tier.tierID = Long.parseLong(f[3]);
				tier.name = f[4];
				tier.price = new BigDecimal(f[5]);
				tier.tickets = Integer.parseInt(f[6]);
				tier.allowOversell = f[7].equals("1");
				byTiming.get(Long.parseLong(f[1])).tiers.add(tier);
			}
		}
	}

	public void start() {
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	/** Billing: sellTicket charges the card only after a test has called this with true; by default it declines */
	public void setApproving(boolean approving) {
		mApproving = approving;
	}

	private void serve(HttpExchange exchange) throws IOException {
		String request = read(exchange.getRequestBody());
		int status = 200;
		String response;
		Matcher operation = OPERATION.matcher(request);
		if (!"POST".equals(exchange.getRequestMethod()) || !operation.find()) {
			status = 500;
			response = fault("No SOAP operation in the request");
		} else {
			Map<String, String> params = new HashMap<String, String>();
			Matcher parameter = PARAMETER.matcher(request);
			while (parameter.find()) {
				params.put(parameter.group(1), unescape(parameter.group(2)));
			}
			String name = operation.group(1);
			String result = answer(name, params);
			if (result == null) {
				status = 500;
				response = fault("No operation " + name);
			} else {
				response = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
						+ "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
						+ "<soapenv:Body><ns1:" + name + "Response xmlns:ns1=\"https://api\">"
						+ "<" + name + "Return xsi:type=\"xsd:string\">" + escape(result) + "</" + name + "Return>"
						+ "</ns1:" + name + "Response></soapenv:Body></soapenv:Envelope>";
			}
		}
		byte[] body = response.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The operation's XML document, or null if there is no such operation */
	private synchronized String answer(String operation, Map<String, String> params) {
		try {
			if (!mVenue.equals(params.get("venue"))) {
				throw new Refusal("2", "Unknown venue.");
			}
			if (!mKey.equals(params.get("key"))) {
				throw new Refusal("1", "Invalid API key.");
			}
			if (operation.equals("getUpcomingShows")) {
				return upcomingShows();
			} else if (operation.equals("getShowTiers")) {
				return showTiers(show(params));
			} else if (operation.equals("getTotalAmount")) {
				return total(show(params), params);
			} else if (operation.equals("checkRecentOrders")) {
				return recentOrder(show(params), params.get("email"));
			} else if (operation.equals("sellTicket")) {
				return sell(show(params), params);
			}
			return null;
		} catch (Refusal refusal) {
			return "<error><code>" + escape(refusal.code) + "</code><description>" + escape(refusal.getMessage())
					+ "</description></error>";
		}
	}

	private String upcomingShows() {
		StringBuilder xml = new StringBuilder("<shows>");
		Date now = new Date();
		for (Show show : mShows) {
			if (show.start.before(now)) {
				continue;
			}
			int available = 0;
			int sold = 0;
			BigDecimal lowest = null;
			for (Tier tier : show.tiers) {
				available += Math.max(0, tier.tickets - tier.sold);
				sold += tier.sold;
				lowest = lowest == null || tier.price.compareTo(lowest) < 0 ? tier.price : lowest;
			}
			xml.append("<show>").append(element("showID", show.showID)).append(element("showTimingID", show.showTimingID))
					.append(element("showName", show.name)).append(element("showDate", show.date))
					.append(element("availableTickets", available)).append(element("hasTiers", show.tiers.isEmpty() ? 0 : 1))
					.append(element("ticketPrice", lowest == null ? "0.00" : money(lowest))).append(element("checkedIn", 0))
					.append(element("ticketsSold", sold)).append("</show>");
		}
		return xml.append("</shows>").toString();
	}

	private String showTiers(Show show) {
		StringBuilder xml = new StringBuilder("<tiers>");
		for (Tier tier : show.tiers) {
			xml.append("<show>").append(element("showTierID", tier.showTierID)).append(element("tierID", tier.tierID))
					.append(element("tierName", tier.name)).append(element("ticketPrice", money(tier.price)))
					.append(element("availableTickets", Math.max(0, tier.tickets - tier.sold)))
					.append(element("allowOversell", tier.allowOversell ? 1 : 0)).append("</show>");
		}
		return xml.append("</tiers>").toString();
	}

	/** The show of the request's showTiminigID (the API's spelling) */
	private Show show(Map<String, String> params) throws Refusal {
		String id = params.get("showTiminigID");
		for (Show show : mShows) {
			if (String.valueOf(show.showTimingID).equals(id)) {
				return show;
			}
		}
		throw new Refusal("3", "Unknown show.");
	}

	/** The order's tiers and quantities (comma separated, in the same order), checked against the tickets left */
	private Map<Tier, Integer> order(Show show, Map<String, String> params) throws Refusal {
		String[] tierIDs = String.valueOf(params.get("showTierID")).split(",");
		String[] quantities = String.valueOf(params.get("quantity")).split(",");
		if (tierIDs.length != quantities.length) {
			throw new Refusal("4", "Each tier needs a quantity.");
		}
		Map<Tier, Integer> order = new HashMap<Tier, Integer>();
		for (int i = 0; i < tierIDs.length; i++) {
			Tier tier = null;
			for (Tier t : show.tiers) {
				if (String.valueOf(t.showTierID).equals(tierIDs[i].trim())) {
					tier = t;
				}
			}
			if (tier == null) {
				throw new Refusal("5", "Unknown ticket tier.");
			}
			int quantity;
			try {
				quantity = Integer.parseInt(quantities[i].trim());
			} catch (NumberFormatException e) {
				throw new Refusal("6", "Invalid quantity.");
			}
			if (quantity < 1) {
				throw new Refusal("6", "Invalid quantity.");
			}
			if (!tier.allowOversell && quantity > tier.tickets - tier.sold) {
				throw new Refusal("7", "Only " + Math.max(0, tier.tickets - tier.sold) + " tickets left for " + tier.name + ".");
			}
			order.put(tier, quantity);
		}
		return order;
	}

	/** subTotal, serviceFee, tax and amount (their sum) of an order */
	private BigDecimal[] amounts(Map<Tier, Integer> order) {
		BigDecimal subTotal = BigDecimal.ZERO;
		int count = 0;
		for (Map.Entry<Tier, Integer> line : order.entrySet()) {
			subTotal = subTotal.add(line.getKey().price.multiply(new BigDecimal(line.getValue())));
			count += line.getValue();
		}
		BigDecimal fee = mServiceFee.multiply(new BigDecimal(count));
		BigDecimal tax = subTotal.multiply(mTaxRate).setScale(2, RoundingMode.HALF_UP);
		return new BigDecimal[] { subTotal, fee, tax, subTotal.add(fee).add(tax) };
	}

	private String total(Show show, Map<String, String> params) throws Refusal {
		BigDecimal[] amounts = amounts(order(show, params));
		return "<ticket>" + element("amount", money(amounts[3])) + element("serviceFee", money(amounts[1]))
				+ element("subTotal", money(amounts[0])) + element("tax", money(amounts[2])) + "</ticket>";
	}

	private String recentOrder(Show show, String email) {
		Order recent = null;
		for (Order order : mOrders) {
			if (order.show == show && order.email.equalsIgnoreCase(String.valueOf(email))
					&& System.currentTimeMillis() - order.time.getTime() < RECENT_MILLIS) {
				recent = order;
			}
		}
		if (recent == null) {
			return "<success>" + element("hasPurchasedRecently", "false") + "</success>";
		}
		return "<success>" + element("hasPurchasedRecently", "true")
				+ element("transactionTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(recent.time))
				+ element("eventName", show.name) + element("eventID", show.showID) + element("quantity", recent.quantity)
				+ "</success>";
	}

	private String sell(Show show, Map<String, String> params) throws Refusal {
		Map<Tier, Integer> order = order(show, params);
		for (String field : new String[] { "firstName", "lastName", "email", "ccNumber", "expiry", "cvv" }) {
			if (params.get(field) == null || params.get(field).trim().isEmpty()) {
				throw new Refusal("8", "Missing " + field + ".");
			}
		}
		if (!mApproving) {
			throw new Refusal("9", "The card was declined.");
		}
		BigDecimal amount = amounts(order)[3];
		Order sale = new Order();
		sale.email = params.get("email");
		sale.show = show;
		sale.time = new Date();
		for (Map.Entry<Tier, Integer> line : order.entrySet()) {
			line.getKey().sold += line.getValue();
			sale.quantity += line.getValue();
		}
		mOrders.add(sale);
		return "<ticket>" + element("paymentID", mNextPaymentID++) + element("amount", money(amount))
				+ element("ticketID", mNextTicketID++) + "</ticket>";
	}

	private static String element(String name, Object value) {
		return "<" + name + ">" + escape(String.valueOf(value)) + "</" + name + ">";
	}

	private static String money(BigDecimal value) {
		return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static String fault(String message) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body><soapenv:Fault>"
				+ "<faultcode>soapenv:Client</faultcode><faultstring>" + escape(message) + "</faultstring>"
				+ "</soapenv:Fault></soapenv:Body></soapenv:Envelope>";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Only these entities are decoded, unlike an XML parser, which also decodes every numeric
	 * character reference such as &#233;.
	 */
	private static String unescape(String text) {
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'")
				.replace("&apos;", "'").replace("&amp;", "&");
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
			body.write(buffer, 0, n);
		}
		return new String(body.toByteArray(), StandardCharsets.UTF_8);
	}

	public static void main(String[] args) throws IOException {
		File data = new File(args.length > 0 ? args[0] : "stubs/ticketserver/shows.txt");
		TicketServer server = new TicketServer(data, PORT);
		server.start();
		System.out.println("Ticket server for " + data + " at http://127.0.0.1:" + PORT + "/ (sellTicket declines)");
	}
}
