// Stand-in for the app's backend: the friends area (friend groups, requests, one-to-one chat, files from the PC).
package com.galnolia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Friends of the stand-in server: friend groups (each doctor has a default one that can't be removed), friend
 * requests and their answers, one-to-one chat with recalls, files sent from the PC into a chat or a topic. Also the
 * row helpers {@link Teams} shares (doctor cards, chat rows, paging, push).
 */
final class Friends {
	static final String OSS = "http://b.oss.sampleapp.example/";
	private static final String DEFAULT_GROUP = "我的好友";
	private static final String[] CARD = {"realname", "headurl", "job", "teachjob", "hospital", "dept", "star"};

	/** A chat message: a friend talk (to) or a topic reply or topic body item (bbs). */
	static final class Msg {
		final long id = Store.nextId(), from, at = System.currentTimeMillis();
		long to, bbs;
		int typeid;
		String text, url, filename;
		Long time, size;
		boolean read, recalled;

		Msg(long from, Map<String, String> p, String textKey) {
			this.from = from;
			typeid = Req.num(p.get("typeid"), 0L).intValue();
			text = p.get(textKey);
			filename = p.get("filename");
			time = Req.num(p.get("time"), null);
			size = Req.num(p.get("size"), null);
		}
	}

	private static final class Group {
		final long id = Store.nextId();
		String name;

		Group(String name) {
			this.name = name;
		}
	}

	/** How one doctor files a friend: group and remark. */
	private static final class Link {
		long groupid;
		String note;

		Link(long groupid, String note) {
			this.groupid = groupid;
			this.note = note;
		}
	}

	private static final class Apply {
		final long id = Store.nextId(), from, to;
		final String msg, typeid, note;
		final long groupid;
		int status;

		Apply(long from, long to, Req r) {
			this.from = from;
			this.to = to;
			msg = r.s("msg", "");
			typeid = r.s("typeid", "");
			note = r.s("note");
			groupid = r.l("groupid");
		}
	}

	private static final Map<Long, List<Group>> groups = new HashMap<>();
	private static final Map<Long, Map<Long, Link>> links = new HashMap<>();
	private static final Map<Long, Apply> applies = new LinkedHashMap<>();
	private static final Map<Long, Msg> talks = new LinkedHashMap<>();
	/** PC upload code → {userid, target, typeid} from file/sign. */
	private static final Map<String, Map<String, String>> signs = new HashMap<>();

	static void register() {
		Server.route("v1.0/friend/group", r -> groupList(r.l("userid")));
		Server.route("v1.0/group/add", Friends::groupAdd);
		Server.route("v1.0/group/edit", Friends::groupEdit);
		Server.route("v1.0/group/del", Friends::groupDel);
		Server.route("v1.0/verify/friend", Friends::verify);
		Server.route("v1.0/friend/know", Friends::know);
		Server.route("v1.0/friend/find", Friends::find);
		Server.route("v1.0/friend/search", r -> searchFriends(r.l("userid"), r.s("keyword", "")));
		Server.route("v1.0/friend/add", Friends::add);
		Server.route("v1.0/friend/apply", r -> arr(applies.values().stream()
				.filter(a -> a.to == r.l("userid")).sorted(Comparator.comparingLong((Apply a) -> a.id).reversed())
				.map(Friends::applyRow)));
		Server.route("v1.0/friend/info", r -> {
			Apply a = applies.get(r.l("applyid"));
			return a == null ? Json.fail("申请不存在") : applyRow(a);
		});
		Server.route("v1.0/friend/oper", Friends::oper);
		Server.route("v1.0/friend/edit", Friends::edit);
		Server.route("v1.0/friend/del", Friends::del);
		Server.route("v1.0/friend/num", r -> Json.msg(0, "ok",
				"talk", talks.values().stream().filter(m -> m.to == r.l("userid") && !m.read).count(),
				"friend", applies.values().stream().filter(a -> a.to == r.l("userid") && a.status == 0).count()));
		Server.route("v1.0/friend/read", Friends::read);
		Server.route("v1.0/friend/send", Friends::send);
		Server.route("v1.0/friend/talk", Friends::talk);
		Server.route("v1.0/talk/friend", r -> {
			Msg m = talks.get(r.l("talkid"));
			return m == null ? Json.fail("消息不存在") : row(m);
		});
		Server.route("v1.0/friend/news", Friends::news);
		Server.route("v1.3/recall", r -> r.i("typeid", 1) == 0 ? Teams.recall(r) : recall(r));
		Server.route("v1.0/file/sign", Friends::sign);
		Server.route("v1.0/file/upload", Friends::upload);
	}

	// ---- shared helpers -------------------------------------------------------------------------------------------

	static String str(long id) {
		return String.valueOf(id);
	}

	static JsonArray arr(java.util.stream.Stream<? extends JsonElement> rows) {
		JsonArray out = new JsonArray();
		rows.forEach(out::add);
		return out;
	}

	/** {errcode 0, results}: the form the callers unwrap with DataUtls.getResults. */
	static JsonObject wrap(JsonElement results) {
		JsonObject o = Json.ok();
		o.add("results", results);
		return o;
	}

	/** Up to n rows following the row whose id is {@code last} (from the top when it is "0" or not found). */
	static <T> List<T> after(List<T> list, String last, Function<T, String> id, int n) {
		int from = 0;
		for (int i = 0; i < list.size() && !"0".equals(last); i++) {
			if (id.apply(list.get(i)).equals(last)) from = i + 1;
		}
		return list.subList(from, Math.min(from + n, list.size()));
	}

	static <T> List<T> page(List<T> list, int page, int n) {
		int from = Math.min(Math.max(page, 0) * n, list.size());
		return list.subList(from, Math.min(from + n, list.size()));
	}

	/** Queues {action, talkid} for the doctor's push client (YangService fetches the detail by talkid). */
	static void push(long userid, int action, long talkid) {
		Store.push(userid, Json.obj("action", action, "talkid", str(talkid)));
	}

	/** A random six-digit code not yet taken. */
	static String code(java.util.function.Predicate<String> taken) {
		String code;
		do {
			code = String.valueOf(100000 + (int) (Math.random() * 900000));
		} while (taken.test(code));
		return code;
	}

	static String addtime(long at) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(at));
	}

	/** A doctor as the app's Doctor entity reads it in lists. */
	static JsonObject card(long userid) {
		JsonObject d = Store.doctor(userid), o = new JsonObject();
		o.addProperty("userid", str(userid));
		for (String k : CARD) {
			if (d != null && d.has(k)) o.add(k, d.get(k));
		}
		if (!o.has("star") || o.get("star").isJsonNull()) o.addProperty("star", 0);
		return o;
	}

	static String name(long userid) {
		JsonObject d = Store.doctor(userid);
		return d == null ? "" : Accounts.str(d, "realname");
	}

	/** Name (or remark, or mobile) search. */
	static boolean matches(long userid, String keyword, String note) {
		JsonObject d = Store.doctor(userid);
		return name(userid).contains(keyword) || note != null && note.contains(keyword)
				|| d != null && d.has("mobile") && keyword.equals(d.get("mobile").getAsString());
	}

	/** A message as the app's ChatInfo reads it; a recalled one becomes a withdraw notice (typeid -1). */
	static JsonObject row(Msg m) {
		JsonObject c = card(m.from), o = new JsonObject();
		o.addProperty(m.bbs == 0 ? "talid" : "repid", str(m.id));
		o.addProperty("userid", str(m.from));
		if (m.to != 0) o.addProperty("touser", str(m.to));
		if (m.bbs != 0) o.addProperty("bbsid", str(m.bbs));
		o.add("headurl", c.get("headurl"));
		o.addProperty("realname", m.recalled ? "" : name(m.from));
		o.addProperty("typeid", m.recalled ? -1 : m.typeid);
		o.addProperty("text", m.recalled ? name(m.from) + "撤回了一条消息" : m.text);
		o.addProperty("url", url(m));
		o.addProperty("filename", m.filename);
		o.addProperty("time", m.time);
		o.addProperty("size", m.size);
		o.addProperty("addtime", addtime(m.at));
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		iso.setTimeZone(TimeZone.getTimeZone("UTC"));
		o.addProperty("realtime", iso.format(new Date(m.at)));
		return o;
	}

	/** Where the app fetches a message's media: the object itself, a video's cover, a PC file. */
	private static String url(Msg m) {
		switch (m.typeid) {
			case 1:
			case 3:
				return OSS + m.text;
			case 2:
				String thumb = Oss.meta(m.text, "x-oss-meta-thumb");
				return OSS + (thumb != null ? thumb : m.text);
			default:
				return m.url;
		}
	}

	// ---- friends and groups ---------------------------------------------------------------------------------------

	static boolean isFriend(long a, long b) {
		return links(a).containsKey(b);
	}

	static List<Long> friendIds(long userid) {
		return new ArrayList<>(links(userid).keySet());
	}

	private static Map<Long, Link> links(long userid) {
		return links.computeIfAbsent(userid, k -> new LinkedHashMap<>());
	}

	private static List<Group> groups(long userid) {
		return groups.computeIfAbsent(userid, k -> new ArrayList<>(List.of(new Group(DEFAULT_GROUP))));
	}

	private static Group group(long userid, long groupid) {
		return groups(userid).stream().filter(g -> g.id == groupid).findFirst().orElse(null);
	}

	/** The doctor's group when it is one of theirs, else the default group. */
	private static long groupOr(long userid, long groupid) {
		Group g = group(userid, groupid);
		return (g != null ? g : groups(userid).get(0)).id;
	}

	private static JsonObject friendRow(long userid, long friend) {
		Link l = links(userid).get(friend);
		JsonObject o = card(friend);
		o.addProperty("friend", str(friend));
		o.addProperty("note", l.note == null ? "" : l.note);
		o.addProperty("groupid", str(l.groupid));
		o.addProperty("group", group(userid, l.groupid).name);
		return o;
	}

	/** [GroupEntity{groid, name, userList[Doctor]}], the default group first. */
	static JsonArray groupList(long userid) {
		return arr(groups(userid).stream().map(g -> Json.obj("groid", str(g.id), "name", g.name, "userList",
				arr(links(userid).entrySet().stream().filter(e -> e.getValue().groupid == g.id)
						.map(e -> friendRow(userid, e.getKey()))))));
	}

	static JsonArray searchFriends(long userid, String keyword) {
		return arr(links(userid).entrySet().stream().filter(e -> matches(e.getKey(), keyword, e.getValue().note))
				.map(e -> friendRow(userid, e.getKey())));
	}

	private static Object groupAdd(Req r) {
		long userid = r.l("userid");
		String name = r.s("name", "").trim();
		if (name.isEmpty()) return Json.fail("分组名不能为空");
		if (groups(userid).stream().anyMatch(g -> g.name.equals(name))) return Json.fail("分组已存在");
		Group g = new Group(name);
		groups(userid).add(g);
		return Json.msg(0, "ok", "groupid", str(g.id));
	}

	private static Object groupEdit(Req r) {
		long userid = r.l("userid");
		String name = r.s("name", "").trim();
		Group g = group(userid, r.l("groupid"));
		if (g == null) return Json.fail("分组不存在");
		if (g == groups(userid).get(0)) return Json.fail("默认分组不可修改");
		if (name.isEmpty()) return Json.fail("分组名不能为空");
		if (groups(userid).stream().anyMatch(o -> o != g && o.name.equals(name))) return Json.fail("分组已存在");
		g.name = name;
		return Json.ok();
	}

	private static Object groupDel(Req r) {
		long userid = r.l("userid");
		Group g = group(userid, r.l("groupid"));
		if (g == null) return Json.fail("分组不存在");
		if (g == groups(userid).get(0)) return Json.fail("默认分组不可删除");
		long def = groups(userid).get(0).id;
		links(userid).values().stream().filter(l -> l.groupid == g.id).forEach(l -> l.groupid = def);
		groups(userid).remove(g);
		return Json.ok();
	}

	private static Object verify(Req r) {
		long userid = r.l("userid"), friend = r.l("friend");
		if (!isFriend(userid, friend)) return Json.msg(0, "ok", "friend", 0);
		JsonObject o = friendRow(userid, friend);
		return Json.msg(0, "ok", "friend", 1, "note", o.get("note"), "group", o.get("group"), "groupid",
				o.get("groupid"));
	}

	/** 1 when already friends or asked and not yet answered. */
	private static int status(long userid, long other) {
		return isFriend(userid, other) || applies.values().stream()
				.anyMatch(a -> a.from == userid && a.to == other && a.status == 0) ? 1 : 0;
	}

	/** Doctors who are not my friends: most friends in common first, then my hospital, 40 a page. */
	private static Object know(Req r) {
		long userid = r.l("userid");
		List<Long> mine = friendIds(userid);
		JsonElement hospital = card(userid).get("hospital");
		Comparator<Long> order = Comparator.comparingLong(
				(Long d) -> friendIds(d).stream().filter(mine::contains).count()).reversed();
		order = order.thenComparing(d -> hospital == null || !hospital.equals(card(d).get("hospital")));
		List<Long> ids = Store.doctors.keySet().stream().filter(d -> d != userid && !isFriend(userid, d))
				.sorted(order).collect(Collectors.toList());
		return arr(page(ids, r.i("page", 0), 40).stream().map(Friends::card));
	}

	private static Object find(Req r) {
		long userid = r.l("userid");
		String keyword = r.s("keyword", "");
		return arr(Store.doctors.keySet().stream().filter(d -> d != userid && matches(d, keyword, null)).map(d -> {
			JsonObject o = card(d);
			o.addProperty("status", status(userid, d));
			return o;
		}));
	}

	private static Object add(Req r) {
		long userid = r.l("userid"), friend = r.l("friend");
		if (Store.doctor(userid) == null || Store.doctor(friend) == null) return Json.fail("用户不存在");
		if (userid == friend) return Json.fail("不能添加自己为好友");
		if (isFriend(userid, friend)) return Json.fail("对方已经是你的好友");
		applies.values().removeIf(a -> a.from == userid && a.to == friend && a.status == 0);
		Apply a = new Apply(userid, friend, r);
		applies.put(a.id, a);
		push(friend, 3, a.id);
		return Json.ok();
	}

	private static JsonObject applyRow(Apply a) {
		JsonObject o = card(a.from);
		o.addProperty("appid", str(a.id));
		o.addProperty("msg", a.msg);
		o.addProperty("typeid", a.typeid);
		o.addProperty("status", a.status);
		return o;
	}

	/** Accept (status "accept", with the answerer's remark and group) or ignore a request. */
	private static Object oper(Req r) {
		Apply a = applies.get(r.l("appid"));
		if (a == null) return Json.fail("申请不存在");
		if (a.status != 0) return Json.fail("该申请已处理");
		if (!"accept".equals(r.s("status"))) {
			a.status = 2;
			return Json.ok();
		}
		a.status = 1;
		links(a.to).put(a.from, new Link(groupOr(a.to, r.l("groupid")), r.s("note", "")));
		links(a.from).put(a.to, new Link(groupOr(a.from, a.groupid), a.note));
		applies.values().stream().filter(o -> o.from == a.to && o.to == a.from && o.status == 0)
				.forEach(o -> o.status = 1);
		push(a.from, 16, a.id);
		return Json.ok();
	}

	private static Object edit(Req r) {
		long userid = r.l("userid"), friend = r.l("friend");
		Link l = links(userid).get(friend);
		if (l == null) return Json.fail("对方不是你的好友");
		if (group(userid, r.l("groupid")) == null) return Json.fail("分组不存在");
		l.groupid = r.l("groupid");
		l.note = r.s("note", "");
		return Json.ok();
	}

	private static Object del(Req r) {
		long userid = r.l("userid"), friend = r.l("friend");
		if (links(userid).remove(friend) == null) return Json.fail("对方不是你的好友");
		links(friend).remove(userid);
		push(friend, 16, userid);
		return Json.ok();
	}

	// ---- chat ----------------------------------------------------------------------------------------------------

	private static Object send(Req r) {
		long userid = r.l("userid"), touser = r.l("touser");
		if (Store.doctor(userid) == null || Store.doctor(touser) == null) return Json.fail("用户不存在");
		Msg m = new Msg(userid, r.p, "text");
		if (m.text == null || m.text.isEmpty()) return Json.fail("消息不能为空");
		m.to = touser;
		talks.put(m.id, m);
		push(touser, 4, m.id);
		return Json.msg(0, "ok", "talkid", str(m.id));
	}

	/** The history with one friend, newest first, 20 rows older than {@code lasttalk}. */
	private static Object talk(Req r) {
		long userid = r.l("userid"), friend = r.l("friend");
		List<Msg> all = talks.values().stream()
				.filter(m -> m.from == userid && m.to == friend || m.from == friend && m.to == userid)
				.sorted(Comparator.comparingLong((Msg m) -> m.id).reversed()).collect(Collectors.toList());
		return arr(after(all, r.s("lasttalk", "0"), m -> str(m.id), 20).stream().map(Friends::row));
	}

	private static Object read(Req r) {
		long userid = r.l("userid"), from = r.l("fromuser");
		List<Msg> unread = talks.values().stream().filter(m -> m.from == from && m.to == userid && !m.read)
				.collect(Collectors.toList());
		if (unread.isEmpty()) return Json.msg(998, "没有未读消息");
		unread.forEach(m -> m.read = true);
		return Json.ok();
	}

	/** Friend messages list: one NewsEntity per conversation (its last message, unread count), newest first. */
	private static Object news(Req r) {
		long userid = r.l("userid");
		Map<Long, Msg> last = new LinkedHashMap<>();
		talks.values().forEach(m -> {
			if (m.to == userid) last.put(m.from, m);
			else if (m.from == userid) last.put(m.to, m);
		});
		return arr(last.entrySet().stream().sorted(Comparator.comparingLong(e -> -e.getValue().id)).map(e -> {
			Msg m = e.getValue();
			JsonObject o = card(e.getKey());
			o.addProperty("addtime", addtime(m.at));
			o.addProperty("typeid", m.recalled ? 0 : m.typeid);
			o.addProperty("text", m.recalled ? name(m.from) + "撤回了一条消息" : m.text);
			o.addProperty("num", talks.values().stream()
					.filter(t -> t.from == e.getKey() && t.to == userid && !t.read).count());
			return o;
		}));
	}

	private static Object recall(Req r) {
		Msg m = talks.get(r.l("talkid"));
		if (m == null || m.from != r.l("userid")) return Json.fail("只能撤回自己发送的消息");
		if (m.recalled) return Json.fail("消息已撤回");
		m.recalled = true;
		push(m.to, 23, m.id);
		return Json.ok();
	}

	// ---- files from the PC -----------------------------------------------------------------------------------------

	/** A code the PC page takes to send a file to a friend (typeid 1, target = friend) or a topic (0, target = bbsid). */
	private static Object sign(Req r) {
		String no = code(signs::containsKey);
		signs.put(no, Map.of("userid", r.s("userid", "0"), "target", r.s("target", "0"), "typeid", r.s("typeid", "1")));
		return Json.msg(0, "ok", "no", no);
	}

	/** The PC page's upload: {no, key (an object it put on OSS), filename, size}; arrives as a typeid 4 message. */
	private static Object upload(Req r) {
		Map<String, String> s = signs.remove(r.s("no", ""));
		if (s == null) return Json.fail("文件口令无效");
		long userid = Req.num(s.get("userid"), 0L), target = Req.num(s.get("target"), 0L);
		Msg m = new Msg(userid, r.p, "key");
		m.typeid = 4;
		m.url = OSS + m.text;
		if ("0".equals(s.get("typeid"))) return Teams.reply(m, target, new JsonArray(), true);
		m.to = target;
		talks.put(m.id, m);
		push(target, 4, m.id);
		push(userid, 4, m.id);
		return Json.ok();
	}
}
