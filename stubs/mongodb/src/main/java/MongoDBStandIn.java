/*
 * MongoDB替身(仅供测试与试用)：本机没有MongoDB服务器。数据的存取与查询由mongo-java-server的内存后端完成，
 * 它不支持登录，而MongoDBPool对配置了用户名与密码的条目以SCRAM-SHA-1登录，所以这里在handleCommand中补上saslStart/saslContinue会话：
 * 只接受启动时给定的一个用户名与密码(密码摘要为 hex(MD5("用户名:mongo:密码")))，其余一律拒绝。
 * 用法：java MongoDBStandIn 端口 用户名 密码   (监听127.0.0.1)
 */
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.BinData;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;

import io.netty.channel.Channel;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class MongoDBStandIn extends MemoryBackend {

	private static final int ITERATIONS = 10000;

	private final String user;
	private final String passwordDigest;
	private final SecureRandom random = new SecureRandom();
	// 每个连接一次登录会话：[client-first-bare, server-first, 登录成功后的server-final]
	private final Map<Channel, String[]> conversations = new ConcurrentHashMap<>();

	public MongoDBStandIn(String user, String password) throws Exception {
		this.user = user;
		this.passwordDigest = hex(MessageDigest.getInstance("MD5")
				.digest((user + ":mongo:" + password).getBytes(StandardCharsets.UTF_8)));
	}

	public static void main(String[] args) throws Exception {
		MongoServer server = new MongoServer(new MongoDBStandIn(args[1], args[2]));
		server.bind("127.0.0.1", Integer.parseInt(args[0]));
		System.out.println("MongoDB替身已启动：127.0.0.1:" + args[0]);
	}

	@Override
	public Document handleCommand(Channel channel, String databaseName, String command, Document query) {
		try {
			if (command.equalsIgnoreCase("saslStart")) {
				return saslStart(channel, query);
			} else if (command.equalsIgnoreCase("saslContinue")) {
				return saslContinue(channel, query);
			}
		} catch (MongoServerError e) {
			conversations.remove(channel);
			throw e;
		} catch (Exception e) {
			conversations.remove(channel);
			throw new MongoServerError(18, "Authentication failed.");
		}
		// Every other command goes to the memory backend with no login check. MongoDB with access
		// control enabled refuses unauthenticated commands instead.
		return super.handleCommand(channel, databaseName, command, query);
	}

	private Document saslStart(Channel channel, Document query) {
		// Only SCRAM-SHA-1 is accepted here, whereas MongoDB also offers SCRAM-SHA-256.
		if (!"SCRAM-SHA-1".equals(query.get("mechanism"))) {
			throw new MongoServerError(2, "Unsupported mechanism " + query.get("mechanism"));
		}
		// client-first: "n,,n=用户名,r=客户端随机数"
		String clientFirst = new String(((BinData) query.get("payload")).getData(), StandardCharsets.UTF_8);
		String clientFirstBare = clientFirst.substring(clientFirst.indexOf(",,") + 2);
		Map<String, String> attributes = parse(clientFirstBare);
		// The databaseName of the command is ignored, so this user logs in against any database.
		// MongoDB instead looks the user up in the named authentication database.
		if (!user.equals(attributes.get("n"))) {
			throw new MongoServerError(18, "Authentication failed.");
		}
		byte[] salt = new byte[16];
		random.nextBytes(salt);
		byte[] nonce = new byte[24];
		random.nextBytes(nonce);
		String serverFirst = "r=" + attributes.get("r") + Base64.getEncoder().encodeToString(nonce) + ",s="
				+ Base64.getEncoder().encodeToString(salt) + ",i=" + ITERATIONS;
		conversations.put(channel, new String[] { clientFirstBare, serverFirst, null });
		return reply(false, serverFirst);
	}

	private Document saslContinue(Channel channel, Document query) throws Exception {
		String[] conversation = conversations.get(channel);
		if (conversation == null) {
			throw new MongoServerError(17, "No SASL session state found");
		}
		if (conversation[2] != null) {
			// 客户端已校验服务器签名，发来空消息结束会话
			conversations.remove(channel);
			return reply(true, "");
		}
		// client-final: "c=biws,r=随机数,p=客户端证明"
		String clientFinal = new String(((BinData) query.get("payload")).getData(), StandardCharsets.UTF_8);
		String withoutProof = clientFinal.substring(0, clientFinal.lastIndexOf(",p="));
		Map<String, String> serverFirst = parse(conversation[1]);
		if (!serverFirst.get("r").equals(parse(withoutProof).get("r"))) {
			throw new MongoServerError(18, "Authentication failed.");
		}
		byte[] salt = Base64.getDecoder().decode(serverFirst.get("s"));
		SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		byte[] saltedPassword = factory
				.generateSecret(new PBEKeySpec(passwordDigest.toCharArray(), salt, ITERATIONS, 160)).getEncoded();
		String authMessage = conversation[0] + "," + conversation[1] + "," + withoutProof;
		byte[] clientKey = hmac(saltedPassword, "Client Key");
		byte[] clientSignature = hmac(MessageDigest.getInstance("SHA-1").digest(clientKey), authMessage);
		byte[] expectedProof = new byte[clientKey.length];
		for (int i = 0; i < clientKey.length; i++) {
			expectedProof[i] = (byte) (clientKey[i] ^ clientSignature[i]);
		}
		byte[] proof = Base64.getDecoder().decode(parse(clientFinal).get("p"));
		if (!MessageDigest.isEqual(expectedProof, proof)) {
			throw new MongoServerError(18, "Authentication failed.");
		}
		conversation[2] = "v=" + Base64.getEncoder()
				.encodeToString(hmac(hmac(saltedPassword, "Server Key"), authMessage));
		return reply(false, conversation[2]);
	}

	private static Document reply(boolean done, String payload) {
		Document reply = new Document("conversationId", 1);
		reply.put("done", done);
		reply.put("payload", new BinData(payload.getBytes(StandardCharsets.UTF_8)));
		reply.put("ok", 1.0);
		return reply;
	}

	private static Map<String, String> parse(String message) {
		Map<String, String> attributes = new HashMap<>();
		for (String item : message.split(",")) {
			attributes.put(item.substring(0, 1), item.substring(2));
		}
		return attributes;
	}

	private static byte[] hmac(byte[] key, String text) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key, "HmacSHA1"));
		return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
