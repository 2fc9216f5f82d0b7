// Stand-in for the app's backend: the account area (login, registration, profile, certification, orders).
package com.galnolia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static com.galnolia.standin.Server.route;

/**
 * Account area of the stand-in server: version check, registration and login, SMS codes, the doctor's profile and
 * certification, the dictionaries (dict.json, plus what users add), system messages, error reports and feedback,
 * enrolment orders and their payment requests (the payment services are app-side stand-ins that never pay).
 * Certificate: -1 nothing submitted, 0 submitted and waiting, 1 approved, 2 rejected. A submitted photo waits until
 * the reviewer's verify/review (the backend's own staff; the app never calls it): approved when the object is on OSS
 * and the profile is complete.
 */
final class Accounts {
	static final String MOBILE = "1\\d{10}";
	/** Dictionaries and data from dict.json; entries users add are kept in the same lists, marked by "userid". */
	static final JsonObject DICT = JsonParser.parseReader(new InputStreamReader(
			Accounts.class.getResourceAsStream("/dict.json"), StandardCharsets.UTF_8)).getAsJsonObject();
	/** Profile field (doctor/update "<f>id") → its dictionary and the id key of its entries. */
	private static final Map<String, String[]> PICK = Map.of("hospital", new String[]{"hospitals", "hosid"},
			"dept", new String[]{"depts", "depid"}, "job", new String[]{"jobs", "jobid"},
			"teachjob", new String[]{"teachjobs", "jobid"}, "school", new String[]{"schools", "schid"});
	/** Kept on the doctor but never shown to the app. */
	private static final Set<String> PRIVATE = Set.of("clientid", "logid", "certurl", "certtime", "device", "idcard", "code");
	private static final SecureRandom RND = new SecureRandom();

	private static final Map<Long, String> passwords = new HashMap<>();
	/** The last SMS code sent to each mobile: {code, time}. */
	private static final Map<String, JsonObject> smsCodes = new HashMap<>();
	private static final List<JsonObject> notices = new ArrayList<>();
	static final Map<String, JsonObject> orders = new LinkedHashMap<>();
	private static final JsonArray reports = new JsonArray();

	static void register() {
		route("v1.0/version", r -> {
			int mine = r.i("version", 0), top = mine, force = 0;
			String msg = "";
			for (JsonObject v : releases()) {
				int n = v.get("version").getAsInt();
				if (n <= mine) continue;
				force |= v.get("isforce").getAsInt();
				if (n > top) {
					top = n;
					msg = str(v, "msg");
				}
			}
			return Json.msg(0, "ok", "newver", top > mine ? String.valueOf(top) : "-1", "isforce", force, "msg", msg);
		});
		route("v1.2/login", r -> {
			JsonObject d = byMobile(r.s("mobile", ""));
			if (d == null) return Json.fail("该手机号尚未注册");
			if (!passwords.get(id(d)).equalsIgnoreCase(r.s("password", ""))) return Json.fail("密码错误");
			client(d, r.s("clientid"));
			return Json.msg(0, "登录成功", "userid", str(d, "userid"), "certificate", d.get("certificate"),
					"isfull", isfull(d), "logid", session(d), "code", str(d, "code"));
		});
		route("v1.2/reg", r -> {
			String mobile = r.s("mobile", ""), pwd = r.s("password", "");
			if (!mobile.matches(MOBILE) || pwd.isEmpty()) return Json.fail("手机号或密码不正确");
			if (byMobile(mobile) != null) return Json.fail("该手机号已注册");
			long id = Store.nextId();
			JsonObject d = Json.obj("userid", String.valueOf(id), "mobile", mobile, "realname", "", "headurl", "1",
					"email", "", "brief", "", "best", "", "star", 0, "certificate", -1, "code", "", "addtime", now());
			for (String f : PICK.keySet()) {
				d.addProperty(f, "");
				d.addProperty(f + "id", "");
			}
			Store.doctors.put(id, d);
			passwords.put(id, pwd);
			client(d, r.s("clientid"));
			notice(id, "欢迎加入！请完善个人资料并提交医师资格证照片，认证通过后即可使用全部功能。");
			return Json.msg(0, "注册成功", "userid", String.valueOf(id), "logid", session(d));
		});
		route("v1.2/device", r -> {
			JsonObject d = doctor(r);
			if (d == null) return Json.fail("用户不存在");
			client(d, r.s("clientid"));
			d.add("device", Json.obj("sysinfo", r.s("sysinfo"), "version", r.s("version"), "appver", r.s("appver"),
					"apptype", r.s("apptype"), "logid", r.s("logid"), "time", now()));
			return Json.ok();
		});
		route("v1.0/doctor/exit", r -> {
			JsonObject d = doctor(r);
			if (d == null) return Json.fail("用户不存在");
			if (str(d, "clientid").equals(r.s("clientid", str(d, "clientid")))) d.remove("clientid");
			d.remove("logid");
			return Json.ok();
		});
		route("v1.0/verify/exist", r -> Json.msg(0, "ok", "exist", byMobile(r.s("mobile", "")) != null ? 1 : 0));
		route("v1.0/send", r -> {
			String mobile = r.s("mobile", "");
			if (!mobile.matches(MOBILE)) return Json.fail("手机号格式不正确");
			String code = String.format("%06d", RND.nextInt(1000000));
			// No SMS leaves this server: the code is only kept in memory and handed back in the
			// reply itself.
			smsCodes.put(mobile, Json.obj("code", code, "time", System.currentTimeMillis()));
			return Json.msg(0, "验证码已发送", "code", code);
		});
		route("v1.0/doctor/forget", r -> {
			JsonObject d = byMobile(r.s("mobile", ""));
			if (d == null) return Json.fail("该手机号尚未注册");
			if (r.s("newpass", "").isEmpty()) return Json.fail("新密码不能为空");
			if (!takeCode(r.s("mobile"))) return Json.fail("请先获取验证码");
			passwords.put(id(d), r.s("newpass"));
			return Json.ok();
		});
		route("v1.0/doctor/changepwd", r -> {
			JsonObject d = doctor(r);
			if (d == null) return Json.fail("用户不存在");
			if (!passwords.get(id(d)).equalsIgnoreCase(r.s("oldpass", ""))) return Json.fail("原密码错误");
			if (r.s("newpass", "").isEmpty()) return Json.fail("新密码不能为空");
			passwords.put(id(d), r.s("newpass"));
			return Json.ok();
		});
		route("v1.0/doctor/update", r -> {
			JsonObject d = doctor(r);
			if (d == null) return Json.fail("用户不存在");
			String err = update(d, r.s("field", ""), r.s("value", "").trim());
			return err != null ? Json.fail(err) : Json.msg(0, "修改成功", "isfull", isfull(d));
		});
		route("v1.0/doctor/info", r -> {
			JsonObject d = doctor(r);
			return d == null ? Json.fail("用户不存在") : card(d);
		});
		route("v1.0/doctor/new", r -> {
			JsonArray out = new JsonArray();
			Store.doctors.values().stream().filter(d -> d.get("certificate").getAsInt() == 1)
					.sorted(Comparator.comparingLong(d -> -d.get("certtime").getAsLong())).limit(10)
					.forEach(d -> out.add(card(d)));
			return out;
		});
		route("v1.0/verify/perfect", r -> {
			JsonObject d = doctor(r);
			return d == null ? Json.fail("用户不存在") : Json.msg(0, "ok", "perfect", isfull(d));
		});
		route("v1.0/verify/review", r -> {
			JsonObject d = doctor(r);
			if (d == null || d.get("certificate").getAsInt() != 0) return Json.fail("没有待审核的认证");
			boolean photo = Oss.has(str(d, "certurl")), ok = photo && isfull(d) == 1;
			d.addProperty("certificate", ok ? 1 : 2);
			d.addProperty("certtime", System.currentTimeMillis());
			notice(id(d), ok ? "您的医师认证已通过审核，欢迎使用全部功能。"
					: "您的医师认证未通过：" + (photo ? "个人资料不完整" : "未收到证件照片") + "，请完善后重新提交。");
			return Json.msg(0, "ok", "attest", d.get("certificate"));
		});
		route("v1.0/verify/attest", r -> {
			JsonObject d = doctor(r);
			return d == null ? Json.fail("用户不存在") : Json.msg(0, "ok", "attest", d.get("certificate"));
		});

		route("v1.0/province/list", r -> DICT.get("provinces"));
		for (String f : new String[]{"hospital", "school"}) {
			route("v1.0/" + f + "/list", r -> split(f, "provinceid", r.s("provinceid", ""), ""));
			route("v1.0/" + f + "/find", r -> split(f, "provinceid", r.s("provinceid", ""), r.s("keyword", "")));
		}
		route("v1.0/dept/list", r -> split("dept", "hospitalid", r.s("hospitalid", ""), ""));
		route("v1.0/job/list", r -> split("job", null, "", ""));
		route("v1.0/teachjob/list", r -> split("teachjob", null, "", ""));
		route("v1.0/hospital/add2user", r -> add2user(r, "hospital", "provinceid", "hospitalid"));
		route("v1.0/dept/add2user", r -> add2user(r, "dept", "hospitalid", "depid"));
		route("v1.0/school/add2user", r -> add2user(r, "school", "provinceid", "schid"));
		route("v1.0/job/add", r -> add2user(r, "job", null, "jobid"));
		route("v1.0/teachjob/add", r -> add2user(r, "teachjob", null, "teachid"));

		route("v1.0/message/count", r -> Json.msg(0, "ok", "count", mine(r).stream().filter(n -> unread(n)).count()));
		route("v1.0/message/list", r -> {
			JsonArray out = new JsonArray();
			mine(r).forEach(out::add);
			return out;
		});
		route("v1.0/message/read", r -> {
			JsonObject n = mine(r).stream().filter(o -> str(o, "msgid").equals(r.s("msgid"))).findFirst().orElse(null);
			if (n == null) return Json.fail("消息不存在");
			n.addProperty("status", 1);
			return Json.msg(0, "ok", "count", mine(r).stream().filter(o -> unread(o)).count());
		});
		route("v1.0/error", r -> report("error", r));
		route("v1.0/feedback", r -> r.s("suggest", "").trim().isEmpty() ? Json.fail("反馈内容不能为空") : report("feedback", r));

		route("v1.5/mybill", r -> {
			List<JsonObject> mine = orders.values().stream().filter(o -> str(o, "userid").equals(r.s("userid")))
					.collect(Collectors.toList());
			Collections.reverse(mine);
			return mine.isEmpty() ? Json.fail("暂无账单") : Json.msg(0, "ok", "results", mine);
		});
		route("v1.5/cancel", r -> {
			JsonObject o = order(r);
			if (o == null) return Json.fail("订单不存在或无法取消");
			o.addProperty("status", 0);
			o.addProperty("reason", r.s("reason", ""));
			return Json.ok();
		});
		route("v1.5/alipay", r -> {
			JsonObject o = order(r);
			if (o == null) return Json.fail("订单不存在或无法支付");
			o.addProperty("payway", "alipay");
			// The order string carries no sign or sign_type, which Alipay's mobile.securitypay.pay
			// needs in a real order.
			String info = "partner=\"YOUR_MERCHANT_ID\"&out_trade_no=\"" + str(o, "no") + "\"&subject=\"" + str(o, "goods")
					+ "\"&body=\"" + str(o, "category") + "\"&total_fee=\"" + str(o, "price")
					+ "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
			return Json.msg(0, "ok", "payinfo", Base64.getEncoder().encodeToString(info.getBytes(StandardCharsets.UTF_8)));
		});
		route("v1.5/wxpay", r -> {
			JsonObject o = order(r);
			if (o == null) return Json.fail("订单不存在或无法支付");
			o.addProperty("payway", "wxpay");
			o.addProperty("prepayid", "wx" + Store.nextId());
			// The sign is left empty, whereas a real WeChat Pay request carries a signature over
			// these fields.
			return Json.msg(0, "ok", "appid", "YOUR_WECHAT_APP_ID", "partnerid", "YOUR_MERCHANT_ID",
					"prepayid", str(o, "prepayid"), "noncestr", Long.toHexString(RND.nextLong()),
					"timestamp", String.valueOf(System.currentTimeMillis() / 1000), "package", "Sign=WXPay", "sign", "");
		});
		route("v1.5/offline", r -> {
			JsonObject o = order(r);
			if (o == null) return Json.fail("订单不存在或无法支付");
			o.addProperty("payway", "offline");
			o.addProperty("ispay", 2);
			return Json.msg(0, "ok", "price", str(o, "price"));
		});
	}

	// ---- doctors ----------------------------------------------------------------------------------------------

	static String str(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static long id(JsonObject d) {
		return Long.parseLong(str(d, "userid"));
	}

	private static JsonObject doctor(Req r) {
		return Store.doctor(r.l("userid"));
	}

	private static JsonObject byMobile(String mobile) {
		return Store.doctors.values().stream().filter(d -> str(d, "mobile").equals(mobile)).findFirst().orElse(null);
	}

	/** The doctor as the app's Doctor entity reads it. */
	private static JsonObject card(JsonObject d) {
		JsonObject c = d.deepCopy();
		PRIVATE.forEach(c::remove);
		return c;
	}

	/** Profile complete: name, hospital, department and job title. */
	private static int isfull(JsonObject d) {
		for (String f : new String[]{"realname", "hospitalid", "deptid", "jobid"}) {
			if (str(d, f).isEmpty()) return 0;
		}
		return 1;
	}

	private static String session(JsonObject d) {
		d.addProperty("logid", String.valueOf(Store.nextId()));
		return str(d, "logid");
	}

	/** Records the doctor's push client id (a device belongs to one doctor at a time); "-1" is no id. */
	private static void client(JsonObject d, String clientid) {
		if (clientid == null || clientid.isEmpty() || clientid.equals("-1") || clientid.equals("null")) return;
		Store.doctors.values().stream().filter(o -> str(o, "clientid").equals(clientid)).forEach(o -> o.remove("clientid"));
		d.addProperty("clientid", clientid);
	}

	/** True (and forgotten) when a code was sent to the mobile within the last 30 minutes. */
	private static boolean takeCode(String mobile) {
		JsonObject c = smsCodes.remove(mobile);
		return c != null && System.currentTimeMillis() - c.get("time").getAsLong() < 30 * 60 * 1000L;
	}

	/** doctor/update by field; null when done, else the reason. */
	private static String update(JsonObject d, String f, String v) {
		switch (f) {
			case "realname":
				if (v.isEmpty()) return "姓名不能为空";
				if (d.get("certificate").getAsInt() == 1) return "认证通过后不能修改姓名";
				break;
			case "sex":
				if (!v.equals("0") && !v.equals("1")) return "性别不正确";
				d.addProperty(f, Integer.parseInt(v));
				return null;
			case "mobile":
				if (!v.matches(MOBILE) || byMobile(v) != null) return "该手机号不可用";
				if (!takeCode(v)) return "请先获取验证码";
				break;
			case "email":
				if (!v.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) return "邮箱格式不正确";
				break;
			case "idcard":
				if (!v.matches("\\d{15}|\\d{17}[\\dXx]")) return "身份证号码不正确";
				break;
			case "headurl":
				if (v.isEmpty()) return "头像不能为空";
				break;
			case "brief":
			case "best":
				break;
			case "certificate":
				d.addProperty("certurl", v);
				d.addProperty("certificate", 0);
				return null;
			case "hospitalid":
			case "deptid":
			case "jobid":
			case "teachjobid":
			case "schoolid":
				String k = f.substring(0, f.length() - 2);
				String[] p = PICK.get(k);
				for (JsonObject e : each(p[0])) {
					if (v.equals(str(e, p[1])) && (!k.equals("dept") || !e.has("hospitalid")
							|| str(e, "hospitalid").equals(str(d, "hospitalid")))) {
						give(d, k, e);
						return null;
					}
				}
				return "所选项目不存在";
			default:
				return "不支持修改该项";
		}
		d.addProperty(f, v);
		return null;
	}

	// ---- dictionaries -----------------------------------------------------------------------------------------

	private static List<JsonObject> each(String list) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : DICT.getAsJsonArray(list)) out.add(e.getAsJsonObject());
		return out;
	}

	/** Sets the doctor's field (and its id) from a dictionary entry; a new hospital clears the department. */
	private static void give(JsonObject d, String f, JsonObject e) {
		d.addProperty(f + "id", str(e, PICK.get(f)[1]));
		d.addProperty(f, str(e, "name"));
		if (f.equals("hospital")) {
			d.addProperty("dept", "");
			d.addProperty("deptid", "");
		}
	}

	/** {dict, other} (MyCommEntity) of the entries in the scope whose name holds the keyword; other = added by users. */
	private static JsonObject split(String f, String scope, String in, String keyword) {
		JsonArray dict = new JsonArray(), other = new JsonArray();
		for (JsonObject o : each(PICK.get(f)[0])) {
			if ((scope == null || !o.has(scope) || in.equals(str(o, scope))) && str(o, "name").contains(keyword)) {
				(o.has("userid") ? other : dict).add(o);
			}
		}
		JsonObject out = new JsonObject();
		out.add("dict", dict);
		out.add("other", other);
		return out;
	}

	/** Adds a name to a dictionary (or finds it in the scope) and gives it to the doctor. */
	private static Object add2user(Req r, String f, String scope, String reply) {
		JsonObject d = doctor(r);
		String name = r.s("name", "").trim(), in = scope == null ? "" : r.s(scope, "");
		if (d == null || name.isEmpty() || scope != null && in.isEmpty()) return Json.fail("名称不能为空");
		String[] p = PICK.get(f);
		JsonObject e = each(p[0]).stream().filter(o -> str(o, "name").equals(name)
				&& (scope == null || !o.has(scope) || in.equals(str(o, scope)))).findFirst().orElse(null);
		if (e == null) {
			e = Json.obj(p[1], String.valueOf(Store.nextId()), "name", name, "userid", str(d, "userid"));
			if (scope != null) e.addProperty(scope, in);
			DICT.getAsJsonArray(p[0]).add(e);
		}
		give(d, f, e);
		return Json.msg(0, "添加成功", reply, str(e, p[1]), "isfull", isfull(d));
	}

	/** The releases in dict.json and the packages published to OSS (apk_update/sampleapp.doctor.v<N>.apk). */
	static List<JsonObject> releases() {
		List<JsonObject> out = each("releases");
		out.addAll(Oss.packages());
		return out;
	}

	// ---- messages, reports, orders ------------------------------------------------------------------------------

	private static void notice(long userid, String matter) {
		notices.add(Json.obj("msgid", String.valueOf(Store.nextId()), "userid", String.valueOf(userid),
				"realname", "系统消息", "headurl", "1", "matter", matter, "status", 0, "addtime", now()));
	}

	private static boolean unread(JsonObject n) {
		return n.get("status").getAsInt() == 0;
	}

	/** The doctor's system messages (NewsEntity), newest first. */
	private static List<JsonObject> mine(Req r) {
		List<JsonObject> out = notices.stream().filter(n -> str(n, "userid").equals(r.s("userid")))
				.collect(Collectors.toList());
		Collections.reverse(out);
		return out;
	}

	private static Object report(String kind, Req r) {
		JsonObject o = r.body != null && r.body.isJsonObject() ? r.body.getAsJsonObject().deepCopy() : new JsonObject();
		o.addProperty("kind", kind);
		o.addProperty("time", now());
		reports.add(o);
		System.out.println("[stand-in] " + kind + ": " + o);
		return Json.ok();
	}

	/** The user's order that can still be paid or cancelled (valid and not paid). */
	private static JsonObject order(Req r) {
		JsonObject o = orders.get(r.s("no", ""));
		return o != null && str(o, "userid").equals(r.s("userid")) && o.get("status").getAsInt() == 1
				&& o.get("ispay").getAsInt() != 1 ? o : null;
	}

	/** The doctor's open enrolment order (made when the enrolment page is first shown to them). */
	static JsonObject enrol(JsonObject d) {
		JsonObject course = DICT.getAsJsonObject("enroll");
		for (JsonObject o : orders.values()) {
			if (str(o, "userid").equals(str(d, "userid")) && str(o, "goods").equals(str(course, "goods"))
					&& o.get("status").getAsInt() == 1) return o;
		}
		JsonObject o = course.deepCopy();
		o.addProperty("no", new SimpleDateFormat("yyyyMMdd").format(new Date()) + Store.nextId());
		o.addProperty("userid", str(d, "userid"));
		o.addProperty("status", 1);
		o.addProperty("ispay", 0);
		o.addProperty("addtime", now());
		orders.put(str(o, "no"), o);
		return o;
	}
}
