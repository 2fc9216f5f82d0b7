// Stand-in for the Aliyun OSS service, the update packages and the web pages the app opens.
package com.galnolia.standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for what the app reaches outside /client_b/: the Aliyun OSS service (objects kept in memory, bucket from
 * the virtual host sampleapp.oss.sampleapp.example or the path on oss.sampleapp.example; b.oss.sampleapp.example is
 * the app's bucket's own domain; PUT, GET, HEAD, presigned URLs),
 * the update packages under apk_update/, and the web pages the app shows (agreement, help, about, disclaimer,
 * download, enrolment and order details).
 */
final class Oss {
	static final String BUCKET = "sampleapp";
	private static final Pattern PACKAGE = Pattern.compile("apk_update/sampleapp\\.doctor\\.v(\\d+)\\.apk");
	/** CRC-64/XZ (ECMA-182, reflected), as OSS reports it in x-oss-hash-crc64ecma. */
	private static final long[] CRC = new long[256];

	static {
		for (int i = 0; i < 256; i++) {
			long c = i;
			for (int k = 0; k < 8; k++) c = (c & 1) != 0 ? (c >>> 1) ^ 0xC96C5795D7870F42L : c >>> 1;
			CRC[i] = c;
		}
	}

	/** An object: its bytes, content type, user metadata (lower-case x-oss-meta-* headers) and time. */
	private record Obj(byte[] data, String type, Map<String, String> meta, long time) {
	}

	/** Objects by "bucket/key". */
	private static final Map<String, Obj> objects = new HashMap<>();

	static Object handle(Req r, HttpExchange ex) throws Exception {
		String host = r.host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
		synchronized (Store.class) {
			return host.endsWith("oss.sampleapp.example") ? object(r, ex, host) : page(r);
		}
	}

	/** A stored object's user metadata header (e.g. x-oss-meta-thumb) in the app's bucket, or null. */
	static String meta(String key, String header) {
		Obj o = objects.get(BUCKET + "/" + key);
		return o == null ? null : o.meta.get(header.toLowerCase(Locale.ROOT));
	}

	static boolean has(String key) {
		Obj o = objects.get(BUCKET + "/" + key);
		return o != null && o.data.length > 0;
	}

	/** Releases published by putting a package in the bucket; x-oss-meta-isforce: 1 makes one forced. */
	static List<JsonObject> packages() {
		List<JsonObject> out = new ArrayList<>();
		objects.forEach((k, o) -> {
			Matcher m = PACKAGE.matcher(k.substring(k.indexOf('/') + 1));
			if (k.startsWith(BUCKET + "/") && m.matches()) {
				out.add(Json.obj("version", Integer.parseInt(m.group(1)), "isforce", "1".equals(o.meta.get("x-oss-meta-isforce")) ? 1 : 0,
						"msg", "发现新版本 v" + m.group(1) + "，建议立即更新。"));
			}
		});
		return out;
	}

	private static Object object(Req r, HttpExchange ex, String host) throws Exception {
		String path = r.path, bucket;
		if (host.equals("oss.sampleapp.example")) {
			int s = path.indexOf('/', 1);
			bucket = path.substring(1, s < 0 ? path.length() : s);
			path = s < 0 ? "/" : path.substring(s);
		} else {
			bucket = host.startsWith("b.") ? BUCKET : host.substring(0, host.indexOf('.'));
		}
		String key = path.substring(1), rid = Long.toHexString(System.nanoTime()).toUpperCase(Locale.ROOT);
		ex.getResponseHeaders().set("x-oss-request-id", rid);
		// An empty key answers 400 InvalidObjectName in this stub, unlike OSS, where a GET on the
		// bucket root lists the bucket's objects.
		if (key.isEmpty()) return error(400, "InvalidObjectName", "The object name is empty.", rid);
		// Requests are served without checking the Authorization header or a presigned URL's
		// signature and expiry, and any bucket name is accepted. OSS differs: it answers 403 to an
		// unsigned or badly signed request on a private bucket, and NoSuchBucket to a bucket that
		// does not exist.
		switch (r.method) {
			case "PUT":
				String md5 = ex.getRequestHeaders().getFirst("Content-MD5");
				if (md5 != null && !md5.equals(Base64.getEncoder().encodeToString(md5(r.raw)))) {
					return error(400, "InvalidDigest", "The Content-MD5 you specified is not valid.", rid);
				}
				Map<String, String> meta = new TreeMap<>();
				ex.getRequestHeaders().forEach((k, v) -> {
					if (k.toLowerCase(Locale.ROOT).startsWith("x-oss-meta-")) meta.put(k.toLowerCase(Locale.ROOT), v.get(0));
				});
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				Obj put = new Obj(r.raw, type != null ? type : "application/octet-stream", meta, System.currentTimeMillis());
				objects.put(bucket + "/" + key, put);
				describe(ex, put);
				return new Server.Reply(200, "text/plain", new byte[0]);
			case "GET":
			case "HEAD":
				// A Range header is ignored here and the whole object is always sent with 200,
				// unlike OSS, which answers a valid range with 206 and only the requested bytes.
				Obj o = find(bucket, key);
				if (o == null) return error(404, "NoSuchKey", "The specified key does not exist.", rid);
				describe(ex, o);
				ex.getResponseHeaders().set("Content-MD5", Base64.getEncoder().encodeToString(md5(o.data)));
				o.meta.forEach(ex.getResponseHeaders()::set);
				return new Server.Reply(200, o.type, o.data);
			// DELETE, POST and other methods get 405 in this stub, unlike OSS, where DELETE
			// removes the object.
			default:
				return error(405, "MethodNotAllowed", "The specified method is not allowed against this resource.", rid);
		}
	}

	/** The object, else the original of an image-style key ("k.jpg@400w_400h_80q.jpg"), else a listed release's package. */
	private static Obj find(String bucket, String key) {
		Obj o = objects.get(bucket + "/" + key);
		if (o == null && key.indexOf('@') > 0) o = objects.get(bucket + "/" + key.substring(0, key.indexOf('@')));
		Matcher m = PACKAGE.matcher(key);
		if (o == null && bucket.equals(BUCKET) && m.matches()) {
			for (com.google.gson.JsonElement v : Accounts.DICT.getAsJsonArray("releases")) {
				if (m.group(1).equals(v.getAsJsonObject().get("version").getAsString())) {
					byte[] b = ("sampleapp.doctor v" + m.group(1) + " (stand-in package)\n").getBytes(StandardCharsets.UTF_8);
					o = new Obj(b, "application/vnd.android.package-archive", Map.of(), System.currentTimeMillis());
				}
			}
		}
		return o;
	}

	private static void describe(HttpExchange ex, Obj o) throws Exception {
		SimpleDateFormat gmt = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		StringBuilder etag = new StringBuilder();
		for (byte b : md5(o.data)) etag.append(String.format("%02X", b));
		long c = -1;
		for (byte b : o.data) c = CRC[(int) ((c ^ b) & 0xff)] ^ (c >>> 8);
		ex.getResponseHeaders().set("ETag", "\"" + etag + "\"");
		ex.getResponseHeaders().set("x-oss-hash-crc64ecma", Long.toUnsignedString(~c));
		ex.getResponseHeaders().set("Last-Modified", gmt.format(new Date(o.time)));
	}

	private static byte[] md5(byte[] b) throws Exception {
		return MessageDigest.getInstance("MD5").digest(b);
	}

	// ---- web pages ---------------------------------------------------------------------------------------------

	private static final Map<String, String[]> PAGES = Map.of(
			"/doctor/agreement.html", new String[]{"用户注册协议", "<p>一、本软件仅向具有执业资格的医师提供服务，注册用户须提交真实的个人资料并通过医师认证。</p>"
					+ "<p>二、用户应妥善保管账号和密码，不得将账号转让或出借他人使用。</p>"
					+ "<p>三、用户在群组、话题和聊天中发布的内容须遵守法律法规和医学伦理，不得泄露患者隐私。</p>"},
			"/doctor/help/index.html", new String[]{"使用帮助", "<h4>如何通过医师认证？</h4><p>完善个人资料后，在“我的资料”中点击下一步，上传医师资格证照片即可。</p>"
					+ "<h4>忘记密码怎么办？</h4><p>在登录页点击“忘记密码”，通过短信验证码重新设置密码。</p>"
					+ "<h4>如何加入群组？</h4><p>在群组页搜索群组并申请加入，或输入同事分享的加群码。</p>"},
			"/doctor/about.html", new String[]{"关于我们", "<p>医生版是面向医生的专业交流工具，提供同行好友、工作群组、话题讨论和继续教育报名等服务。</p>"},
			"/doctor/disclaimer.html", new String[]{"免责声明", "<p>平台上的医学交流内容仅供同行参考，不构成对任何患者的诊疗意见。</p>"
					+ "<p>用户发布的内容由用户自行负责，平台对其准确性不作保证。</p>"},
			"/doctor/download/index.html", new String[]{"下载医生版", "<p>专业的医生交流平台，邀请您加入。</p>"});

	private static Server.Reply page(Req r) {
		String[] p = PAGES.get(r.path);
		if (p != null) {
			String body = p[1];
			if (r.path.startsWith("/doctor/download/")) {
				int top = Accounts.releases().stream().mapToInt(v -> v.get("version").getAsInt()).max().orElse(1);
				body += "<p><a href=\"http://b.oss.sampleapp.example/apk_update/sampleapp.doctor.v" + top + ".apk\">下载安卓版</a></p>";
			}
			return html(200, p[0], body);
		}
		if (r.path.equals("/enroll/index.html")) {
			JsonObject d = Store.doctor(r.l("userid"));
			if (d == null) return html(200, "课程报名", "<p>请先登录医生版后再报名。</p>");
			JsonObject o = Accounts.enrol(d);
			String no = Accounts.str(o, "no");
			return html(200, "课程报名", details(o) + "<p>报名人：" + esc(Accounts.str(d, "realname")) + "</p>"
					+ (o.get("ispay").getAsInt() == 1 ? "<p>您已完成报名。</p>"
					: "<button id=\"comit\" onclick=\"js.comit('" + no + "')\">提交报名并支付</button>"));
		}
		if (r.path.equals("/enroll/particulars.html")) {
			JsonObject o = Accounts.orders.get(r.s("no", ""));
			return o == null ? html(404, "订单详情", "<p>订单不存在。</p>") : html(200, "订单详情", details(o));
		}
		return html(404, "页面不存在", "<p>" + esc(r.path) + "</p>");
	}

	private static String details(JsonObject o) {
		int status = o.get("status").getAsInt(), pay = o.get("ispay").getAsInt();
		String state = status == 0 ? "已取消" : status == 2 ? "已失效" : pay == 1 ? "已支付" : pay == 2 ? "待确认转账" : "待支付";
		return "<p>课程：" + esc(Accounts.str(o, "goods")) + "</p><p>类别：" + esc(Accounts.str(o, "category"))
				+ "</p><p>费用：￥" + esc(Accounts.str(o, "price")) + "</p><p>订单号：" + Accounts.str(o, "no")
				+ "</p><p>下单时间：" + Accounts.str(o, "addtime") + "</p><p>状态：" + state + "</p>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Server.Reply html(int status, String title, String body) {
		String s = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
		return new Server.Reply(status, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	private static Server.Reply error(int status, String code, String message, String rid) {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
				+ "</Message><RequestId>" + rid + "</RequestId><HostId>oss.sampleapp.example</HostId></Error>";
		return new Server.Reply(status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
	}
}
