// Stand-in for the payment gateway and the receipt service (servers that cannot be had here): one
// small HTTP server on loopback, written from what the app sends and parses.
//
// POST /gateway takes the multipart fields BluePayProvider.requestWithCardData sends. It knows the
// merchant accounts given to it (account id, user id, secret key) and refuses any other account,
// or a TAMPER_PROOF_SEAL other than md5(secret key + account id), with HTTP 401. It checks the card
// (Luhn, expiry, and the cards it was told their issuers decline) and the amount, approves or
// declines with a new 12-digit TRANS_ID, and keeps a ledger so that CAPTURE needs an earlier
// authorisation and REFUND an earlier sale or capture (no more than is left of it), both named by
// MASTER_ID. It answers name=value&... as the app parses it.
//
// POST /receipt takes the receipt TaldeZaAndroidActivity.SendEmail posts, checks its hash
// (md5 of merchant name + date + amount + transaction id) and writes the email it would send into
// the outbox folder, with the signature file beside it.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GatewayServer
{
	private static final class Account
	{
		final String userId;
		final String secretKey;

		Account(String userId, String secretKey)
		{
			this.userId = userId;
			this.secretKey = secretKey;
		}
	}

	private static final class Transaction
	{
		final String type;
		final String accountId;
		final BigDecimal amount;
		BigDecimal refunded = BigDecimal.ZERO;
		boolean captured = false;

		Transaction(String type, String accountId, BigDecimal amount)
		{
			this.type = type;
			this.accountId = accountId;
			this.amount = amount;
		}
	}

	private final HttpServer m_Server;
	private final File m_Outbox;
	private final Map<String, Account> m_Accounts = new HashMap<String, Account>();
	/**
	 * Held only in memory, so every transaction is forgotten when the server stops, unlike the
	 * records of a real gateway.
	 */
	private final Map<String, Transaction> m_Ledger = new HashMap<String, Transaction>();
	private final Set<String> m_DeclinedCards = new HashSet<String>();
	private final Random m_Random = new Random();
	private long m_NextTransId = 100000000000L + new Random().nextInt(1000000) * 1000L;
	private int m_Receipts = 0;

	public GatewayServer(int port, File outbox) throws IOException
	{
		m_Outbox = outbox;
		m_Outbox.mkdirs();
		// Bound to loopback over plain HTTP, whereas a real payment gateway is a remote HTTPS
		// service.
		m_Server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		m_Server.createContext("/gateway", exchange -> answer(exchange, gateway(fields(exchange))));
		m_Server.createContext("/receipt", exchange -> answer(exchange, receipt(fields(exchange))));
		m_Server.start();
	}

	public synchronized void addAccount(String accountId, String userId, String secretKey)
	{
		m_Accounts.put(accountId, new Account(userId, secretKey));
	}

	/** The card's issuer will decline it. */
	public synchronized void declineCard(String number)
	{
		m_DeclinedCards.add(number);
	}

	/** The address the app posts transactions to: BluePayProvider's setting 0. */
	public String gatewayUrl()
	{
		return "http://127.0.0.1:" + m_Server.getAddress().getPort() + "/gateway";
	}

	private static final class Reply
	{
		final int status;
		final String body;

		Reply(int status, String body)
		{
			this.status = status;
			this.body = body;
		}
	}

	private synchronized Reply gateway(Map<String, String> f)
	{
		String accountId = f.get("ACCOUNT_ID");
		Account account = accountId == null ? null : m_Accounts.get(accountId);
		if (account == null || !account.userId.equals(f.get("USER_ID"))
			|| !md5(account.secretKey + accountId).equals(f.get("TAMPER_PROOF_SEAL")))
			return new Reply(401, "STATUS=E&MESSAGE=SECURITY%20ERROR");

		String type = f.getOrDefault("TRANS_TYPE", "");
		BigDecimal amount;
		try
		{
			amount = new BigDecimal(f.getOrDefault("AMOUNT", "")).setScale(2, BigDecimal.ROUND_HALF_UP);
		}
		catch (NumberFormatException e)
		{
			return result(type, "E", "INVALID AMOUNT", null);
		}

		if (type.equals("CAPTURE") || type.equals("REFUND"))
		{
			Transaction master = m_Ledger.get(f.getOrDefault("MASTER_ID", ""));
			if (master == null || !master.accountId.equals(accountId))
				return result(type, "E", "THE TRANSACTION REFERENCE NUMBER IS INVALID", null);
			if (type.equals("CAPTURE"))
			{
				if (!master.type.equals("AUTHORIZE") || master.captured)
					return result(type, "E", "CAN ONLY CAPTURE AN UNCAPTURED AUTHORIZATION", null);
				if (amount.signum() <= 0 || amount.compareTo(master.amount) > 0)
					return result(type, "E", "INVALID AMOUNT", null);
				master.captured = true;
			}
			else
			{
				if (!master.type.equals("SALE") && !master.type.equals("CAPTURE"))
					return result(type, "E", "CAN ONLY REFUND OR VOID APPROVED TRANSACTIONS", null);
				if (amount.signum() <= 0 || amount.compareTo(master.amount.subtract(master.refunded)) > 0)
					return result(type, "E", "INVALID AMOUNT", null);
				master.refunded = master.refunded.add(amount);
			}
			return approve(type, accountId, amount);
		}

		if (!type.equals("SALE") && !type.equals("AUTHORIZE"))
			return result(type, "E", "INVALID TRANSACTION TYPE", null);
		if (!luhn(f.getOrDefault("PAYMENT_ACCOUNT", "")))
			return result(type, "0", "INVALID CARD NUMBER", newTransId());
		if (!expiryValid(f.getOrDefault("CARD_EXPIRE", "")))
			return result(type, "0", "CARD EXPIRED", newTransId());
		if (amount.signum() <= 0)
			return result(type, "0", "INVALID AMOUNT", newTransId());
		// Only cards named through declineCard are declined. No issuer is asked, as in a real
		// authorisation.
		if (m_DeclinedCards.contains(f.get("PAYMENT_ACCOUNT")))
			return result(type, "0", "DECLINED", newTransId());
		return approve(type, accountId, amount);
	}

	private Reply approve(String type, String accountId, BigDecimal amount)
	{
		String transId = newTransId();
		m_Ledger.put(transId, new Transaction(type, accountId, amount));
		// AVS and CVV2 results are fixed, even though no address or security code is checked, and
		// the auth code is random. A real gateway reports the issuer's checks.
		return new Reply(200, "TRANS_ID=" + transId + "&STATUS=1&AVS=_&CVV2=M&MESSAGE=APPROVED&AUTH_CODE="
			+ String.format("%06d", m_Random.nextInt(1000000)) + "&TRANS_TYPE=" + type);
	}

	private static Reply result(String type, String status, String message, String transId)
	{
		return new Reply(200, (transId == null ? "" : "TRANS_ID=" + transId + "&") + "STATUS=" + status
			+ "&MESSAGE=" + message.replace(" ", "%20") + "&TRANS_TYPE=" + type);
	}

	private String newTransId()
	{
		return Long.toString(m_NextTransId++);
	}

	private static boolean luhn(String number)
	{
		if (!number.matches("[0-9]{13,19}"))
			return false;
		int sum = 0;
		for (int i = 0; i < number.length(); i++)
		{
			int d = number.charAt(number.length() - 1 - i) - '0';
			if (i % 2 == 1)
				d = d * 2 > 9 ? d * 2 - 9 : d * 2;
			sum += d;
		}
		return sum % 10 == 0;
	}

	/** MMYY, valid to the end of its month. */
	private static boolean expiryValid(String expiry)
	{
		if (!expiry.matches("(0[1-9]|1[0-2])[0-9]{2}"))
			return false;
		Calendar now = Calendar.getInstance();
		int year = 2000 + Integer.parseInt(expiry.substring(2));
		int month = Integer.parseInt(expiry.substring(0, 2));
		return year * 12 + month >= now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
	}

	private synchronized Reply receipt(Map<String, String> f) throws IOException
	{
		String hash = md5(f.getOrDefault("merchantname", "") + f.getOrDefault("date", "")
			+ f.getOrDefault("amount", "") + f.getOrDefault("transactionid", ""));
		if (!hash.equals(f.get("hash")) || f.get("toemail") == null)
			return new Reply(400, "Bad receipt");

		String name = "receipt-" + (++m_Receipts);
		File part = new File(m_Outbox, name + ".part");
		try (PrintWriter mail = new PrintWriter(part, "UTF-8"))
		{
			mail.println("To: " + f.get("toemail"));
			if (f.containsKey("bccemail"))
				mail.println("Bcc: " + f.get("bccemail"));
			mail.println("Subject: " + f.get("subject"));
			mail.println();
			for (Map.Entry<String, String> e : f.entrySet())
				if (!e.getKey().matches("username|password|toemail|bccemail|subject|hash|invoiceFile"))
					mail.println(e.getKey() + ": " + e.getValue());
			if (f.containsKey("invoiceFile"))
			{
				try (FileOutputStream sig = new FileOutputStream(new File(m_Outbox, name + "-signature.png")))
				{
					sig.write(f.get("invoiceFile").getBytes(StandardCharsets.ISO_8859_1));
				}
				mail.println("Signature: " + name + "-signature.png");
			}
		}
		// A mail shows in the outbox only once it is whole.
		part.renameTo(new File(m_Outbox, name + ".txt"));
		return new Reply(200, "OK");
	}

	/** Reads a multipart/form-data body; each value keeps its bytes as ISO-8859-1 characters. */
	private static Map<String, String> fields(HttpExchange exchange) throws IOException
	{
		Map<String, String> fields = new LinkedHashMap<String, String>();
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
		if (!boundary.find())
			return fields;

		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		Pattern name = Pattern.compile("name=\"([^\"]*)\"");
		for (String part : body.split("--" + Pattern.quote(boundary.group(1))))
		{
			int headersEnd = part.indexOf("\r\n\r\n");
			if (headersEnd < 0)
				continue;
			Matcher m = name.matcher(part.substring(0, headersEnd));
			if (m.find())
				fields.put(m.group(1), part.substring(headersEnd + 4, part.length() - 2));
		}
		return fields;
	}

	private static void answer(HttpExchange exchange, Reply reply) throws IOException
	{
		byte[] body = reply.body.getBytes(StandardCharsets.US_ASCII);
		exchange.sendResponseHeaders(reply.status, body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}

	private static String md5(String text)
	{
		try
		{
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b));
			return hex.toString();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}
}
