// Stand-in for the app's backend: the work groups area (teams, members, topics, replies).
package com.galnolia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static com.galnolia.standin.Friends.Msg;
import static com.galnolia.standin.Friends.after;
import static com.galnolia.standin.Friends.arr;
import static com.galnolia.standin.Friends.card;
import static com.galnolia.standin.Friends.push;
import static com.galnolia.standin.Friends.str;
import static com.galnolia.standin.Friends.wrap;

/**
 * Work groups of the stand-in server: teams with owner, admins and members, join applications and invitations,
 * topics with their replies, favourites, unread counts, pin/elite/delete.
 * Roles (isadmin): 2 owner, 1 admin, 0 member, -1 application pending, -2 none.
 */
final class Teams {
	private static final class Team {
		final long id = Store.nextId(), owner;
		String name, brief, code;
		int isallow;
		final Set<Long> admins = new LinkedHashSet<>();
		/** Everyone in the team, owner first, in joining order. */
		final Set<Long> members = new LinkedHashSet<>();

		Team(long owner) {
			this.owner = owner;
			members.add(owner);
		}
	}

	private static final class Bbs {
		final long id = Store.nextId(), team, userid, at = System.currentTimeMillis();
		long last = at;
		String title;
		int istop, iselite;
		boolean deleted;
		List<Msg> body = new ArrayList<>();
		final Map<Long, Integer> unread = new HashMap<>();

		Bbs(long team, long userid) {
			this.team = team;
			this.userid = userid;
		}
	}

	/** A join application (action 1, by user, rec = the inviting member) or an invitation (2, of user, by from). */
	private static final class Apply {
		final long id = Store.nextId(), team, user, from, at = System.currentTimeMillis();
		final int action;
		final Long rec;
		int status;

		Apply(int action, long team, long user, long from, Long rec) {
			this.action = action;
			this.team = team;
			this.user = user;
			this.from = from;
			this.rec = rec;
		}
	}

	private static final Map<Long, Team> teams = new LinkedHashMap<>();
	private static final Map<Long, Bbs> topics = new LinkedHashMap<>();
	private static final Map<Long, Msg> replies = new LinkedHashMap<>();
	private static final Map<Long, Apply> applies = new LinkedHashMap<>();
	/** Favourite topics per doctor, in the order they were added. */
	private static final Map<Long, List<Long>> favors = new HashMap<>();

	static void register() {
		Server.route("v1.0/team/add", Teams::add);
		Server.route("v1.4/team", r -> {
			long userid = r.l("userid");
			return wrap(Json.obj("admin", teamRows(t -> role(t, userid) > 0, userid),
					"join", teamRows(t -> role(t, userid) == 0, userid)));
		});
		Server.route("v1.0/team/rec", r -> arr(Friends.page(teams.values().stream().filter(t -> t.isallow == 0)
				.sorted(Comparator.comparingInt((Team t) -> -t.members.size())).collect(Collectors.toList()),
				r.i("page", 0), 20).stream().map(t -> teamRow(t, 0))));
		Server.route("v1.0/team/find", r -> teamRows(t -> t.name.contains(r.s("keyword", ""))
				|| str(t.id).equals(r.s("keyword")), 0));
		Server.route("v1.0/team/info", r -> team(r, t -> {
			JsonObject o = teamRow(t, r.l("userid"));
			o.add("memberList", arr(t.members.stream().map(Friends::card)));
			return o;
		}));
		Server.route("v1.0/verify/role", r -> team(r, t -> Json.msg(0, "ok", "isadmin", role(t, r.l("userid")))));
		Server.route("v1.2/team", r -> team(r, t -> {
			JsonObject o = teamRow(t, r.l("userid"));
			o.add("BBSList", bbsPage(t, "0", r.l("userid")));
			return wrap(o);
		}));
		Server.route("v1.2/bbs", r -> team(r, t -> wrap(bbsPage(t, r.s("lastbbs", "0"), r.l("userid")))));
		Server.route("v1.0/team/join", Teams::join);
		Server.route("v1.0/team/invite", Teams::invite);
		Server.route("v1.3/code", r -> team(r, t -> {
			if (role(t, r.l("userid")) < 0) return Json.fail("你不是该群成员");
			if (t.code == null) t.code = Friends.code(c -> teams.values().stream().anyMatch(o -> c.equals(o.code)));
			return Json.msg(0, "ok", "code", t.code);
		}));
		Server.route("v1.3/incode", r -> {
			Team t = teams.values().stream().filter(o -> r.s("code", "").equals(o.code)).findFirst().orElse(null);
			if (t == null) return Json.fail("加群码无效");
			if (role(t, r.l("userid")) >= 0) return Json.fail("你已经是该群成员");
			addMember(t, r.l("userid"));
			JsonObject d = Store.doctor(r.l("userid"));
			if (d != null) d.addProperty("code", t.code);
			return Json.ok();
		});
		Server.route("v1.0/team/apply", r -> arr(applies.values().stream().filter(a -> sees(a, r.l("userid")))
				.sorted(Comparator.comparingLong((Apply a) -> -a.id)).map(Teams::applyRow)));
		Server.route("v1.0/team/applynum", r -> Json.msg(0, "ok", "apply",
				applies.values().stream().filter(a -> a.status == 0 && sees(a, r.l("userid"))).count()));
		Server.route("v1.0/team/applyinfo", r -> applyInfo(r.l("applyid")));
		Server.route("v1.3/apply", r -> {
			JsonObject o = applyInfo(r.l("applyid"));
			return o.has("errcode") ? o : wrap(o);
		});
		Server.route("v1.0/team/oper", Teams::oper);
		Server.route("v1.0/team/exit", r -> team(r, t -> {
			long userid = r.l("userid");
			if (userid == t.owner) return Json.fail("群主不能退出该群");
			if (!t.members.remove(userid)) return Json.fail("你不是该群成员");
			t.admins.remove(userid);
			return Json.ok();
		}));
		Server.route("v1.0/team/admin", r -> manage(r, "admin", 0, t -> t.admins.add(r.l("admin"))));
		Server.route("v1.0/team/deladmin", r -> manage(r, "admin", 1, t -> {
			t.admins.remove(r.l("admin"));
			return !"1".equals(r.s("delete")) || t.members.remove(r.l("admin"));
		}));
		Server.route("v1.0/team/deluser", r -> manage(r, "member", 0, t -> t.members.remove(r.l("member"))));
		Server.route("v1.0/team/member", r -> team(r, t -> "-1".equals(r.s("keyword", "-1")) ? members(t)
				: arr(t.members.stream().filter(u -> Friends.matches(u, r.s("keyword"), null)).map(Friends::card))));
		Server.route("v1.2/member", r -> team(r, t -> wrap("0".equals(r.s("last", "0")) ? members(t)
				: arr(after(plain(t), r.s("last"), Friends::str, 20).stream().map(Friends::card)))));
		Server.route("v1.3/member", Teams::atMembers);
		Server.route("v1.3/find", r -> team(r, t -> {
			JsonArray out = arr(t.members.stream().filter(u -> u != r.l("userid")
					&& Friends.matches(u, r.s("keyword", ""), null)).map(Friends::card));
			return out.size() == 0 ? out : wrap(out);
		}));
		Server.route("v1.0/team/friend", r -> team(r, t -> {
			long userid = r.l("userid");
			String keyword = r.s("keyword", "-1");
			if (!"-1".equals(keyword)) return inTeam(t, Friends.searchFriends(userid, keyword));
			JsonArray groups = Friends.groupList(userid);
			groups.forEach(g -> inTeam(t, g.getAsJsonObject().getAsJsonArray("userList")));
			return groups;
		}));
		Server.route("v1.4/doctor", r -> team(r, t -> {
			JsonArray out = inTeam(t, arr(Friends.page(Store.doctors.keySet().stream()
					.filter(d -> d != r.l("userid")).collect(Collectors.toList()), r.i("page", 0), 20)
					.stream().map(Friends::card)));
			return out.size() == 0 ? out : wrap(out);
		}));
		Server.route("v1.0/doctor/find", r -> team(r, t -> inTeam(t, arr(Store.doctors.keySet().stream()
				.filter(d -> d != r.l("userid") && Friends.matches(d, r.s("keyword", ""), null))
				.map(Friends::card)))));
		Server.route("v1.0/bbs/add", Teams::bbsAdd);
		Server.route("v1.3/addto", r -> bbs(r, b -> {
			if (b.userid != r.l("userid")) return Json.fail("只能补充自己的话题");
			Msg m = new Msg(b.userid, r.p, "text");
			m.bbs = b.id;
			b.body.add(m);
			return Json.ok();
		}));
		Server.route("v1.3/topic", r -> bbs(r, b -> {
			JsonObject o = bbsRow(b, 0);
			o.add("replyList", arr(b.body.stream().map(Friends::row)));
			return wrap(o);
		}));
		Server.route("v1.3/replylist", r -> bbs(r, b -> wrap(arr(after(replies.values().stream()
				.filter(m -> m.bbs == b.id).sorted(Comparator.comparingLong((Msg m) -> -m.id))
				.collect(Collectors.toList()), r.s("lastreply", "0"), m -> str(m.id), 20).stream()
				.map(Teams::replyRow)))));
		Server.route("v1.3/reply", r -> bbs(r, b -> {
			Msg m = new Msg(r.l("userid"), r.p, "text");
			if (m.text == null || m.text.isEmpty()) return Json.fail("回复不能为空");
			JsonElement call = r.body != null && r.body.isJsonObject() ? r.body.getAsJsonObject().get("callUser") : null;
			return reply(m, b.id, call != null && call.isJsonArray() ? call.getAsJsonArray() : new JsonArray(), false);
		}));
		Server.route("v1.0/team/reply", r -> {
			Msg m = replies.get(r.l("replyid"));
			return m == null ? Json.fail("回复不存在") : replyRow(m);
		});
		Server.route("v1.0/bbs/favor", r -> bbs(r, b -> {
			List<Long> mine = favors.computeIfAbsent(r.l("userid"), k -> new ArrayList<>());
			mine.remove(b.id);
			if ("accept".equals(r.s("status"))) mine.add(b.id);
			return Json.ok();
		}));
		Server.route("v1.0/verify/favor", r -> bbs(r, b -> Json.msg(0, "ok", "favor",
				favors.getOrDefault(r.l("userid"), List.of()).contains(b.id) ? 1 : 0)));
		Server.route("v1.0/bbs/collect", r -> {
			List<Long> mine = new ArrayList<>(favors.getOrDefault(r.l("userid"), List.of()));
			Collections.reverse(mine);
			return arr(mine.stream().map(topics::get).filter(b -> !b.deleted).map(b -> bbsRow(b, r.l("userid"))));
		});
		Server.route("v1.0/verify/bbs", r -> bbs(r, b -> Json.msg(0, "ok", "role", role(teams.get(b.team),
				r.l("userid")))));
		Server.route("v1.0/bbs/read", r -> bbs(r, b -> {
			b.unread.remove(r.l("userid"));
			return Json.ok();
		}));
		Server.route("v1.0/bbs/top", r -> admin(r, b -> b.istop = r.i("istop", 0)));
		Server.route("v1.0/bbs/elite", r -> admin(r, b -> b.iselite = r.i("iselite", 0)));
		Server.route("v1.0/bbs/del", r -> {
			if (r.s("reason", "").length() < 6) return Json.fail("删帖原因不少于6个字");
			return admin(r, b -> {
				b.deleted = true;
				return 0;
			});
		});
	}

	// ---- teams and members ----------------------------------------------------------------------------------------

	private static int role(Team t, long userid) {
		if (userid == t.owner) return 2;
		if (t.admins.contains(userid)) return 1;
		if (t.members.contains(userid)) return 0;
		return applies.values().stream().anyMatch(a -> a.team == t.id && a.user == userid && a.action == 1
				&& a.status == 0) ? -1 : -2;
	}

	/** Runs f on the team named by teamid (or teaid), or answers that there is none. */
	private static Object team(Req r, Function<Team, Object> f) {
		Team t = teams.get(r.l("teamid", r.l("teaid")));
		return t == null ? Json.fail("该群不存在") : f.apply(t);
	}

	private static Stream<Bbs> live(Team t) {
		return topics.values().stream().filter(b -> b.team == t.id && !b.deleted);
	}

	/** A team as WorkGroupsEntity: the owner's head, name and job, counts, the caller's role and unread replies. */
	private static JsonObject teamRow(Team t, long userid) {
		JsonObject owner = card(t.owner), o = Json.obj("teaid", str(t.id), "name", t.name, "brief", t.brief,
				"isallow", t.isallow, "userid", str(t.owner), "member", t.members.size(),
				"topic", live(t).count(), "num", live(t).mapToInt(b -> b.unread.getOrDefault(userid, 0)).sum(),
				"isadmin", role(t, userid));
		o.add("headurl", owner.get("headurl"));
		o.add("realname", owner.get("realname"));
		o.add("job", owner.get("job"));
		return o;
	}

	private static JsonArray teamRows(Predicate<Team> which, long userid) {
		return arr(teams.values().stream().filter(which).map(t -> teamRow(t, userid)));
	}

	private static Object add(Req r) {
		long userid = r.l("userid");
		String name = r.s("name", "").trim(), brief = r.s("brief", "").trim();
		if (name.isEmpty() || brief.isEmpty()) return Json.fail("信息不完整");
		Team t = teams.get(r.l("teaid"));
		if (t == null) {
			if (Store.doctor(userid) == null) return Json.fail("用户不存在");
			t = new Team(userid);
			teams.put(t.id, t);
		} else if (role(t, userid) < 1) {
			return Json.fail("只有群主和管理员可以修改群资料");
		}
		t.name = name;
		t.brief = brief;
		t.isallow = r.i("isallow", 0);
		return Json.msg(0, "ok", "teamid", str(t.id));
	}

	private static void addMember(Team t, long userid) {
		t.members.add(userid);
		settle(t, userid, 1);
	}

	/** Closes the doctor's open applications and invitations (pending or waiting) for the team. */
	private static void settle(Team t, long userid, int status) {
		applies.values().stream().filter(a -> a.team == t.id && a.user == userid && (a.status == 0 || a.status == 3))
				.forEach(a -> a.status = status);
	}

	/** Members other than owner and admins, in joining order. */
	private static List<Long> plain(Team t) {
		return t.members.stream().filter(u -> role(t, u) == 0).collect(Collectors.toList());
	}

	/** DeptMemberEntity: owner, admins, the first 20 members. */
	private static JsonObject members(Team t) {
		return Json.obj("owner", arr(Stream.of(card(t.owner))), "admin", arr(t.admins.stream().map(Friends::card)),
				"member", arr(plain(t).stream().limit(20).map(Friends::card)), "other", new JsonArray());
	}

	/** Marks in each doctor row whether the doctor is in the team already (status 1, checked). */
	private static JsonArray inTeam(Team t, JsonArray rows) {
		rows.forEach(e -> {
			JsonObject o = e.getAsJsonObject();
			boolean in = t.members.contains(Long.valueOf(o.get("userid").getAsString()));
			o.addProperty("status", in ? 1 : 0);
			o.addProperty("checkbox", in);
		});
		return rows;
	}

	/** Members to @mention, 20 a page, without the caller; admins get "全体成员" (userid 0, everyone) on top. No one left: a bare [], as v1.3/find. */
	private static Object atMembers(Req r) {
		return team(r, t -> {
			long userid = r.l("userid");
			List<JsonObject> all = new ArrayList<>();
			if (role(t, userid) > 0) all.add(Json.obj("userid", "0", "realname", "全体成员"));
			t.members.stream().filter(u -> u != userid).map(Friends::card).forEach(all::add);
			JsonArray out = arr(after(all, r.s("last", "0"), o -> o.get("userid").getAsString(), 20).stream());
			return out.size() == 0 ? out : wrap(out);
		});
	}

	/** Owner or admin acts on a member of the given role ({@code name} holds the member's userid). */
	private static Object manage(Req r, String name, int targetRole, Predicate<Team> act) {
		return team(r, t -> {
			if (role(t, r.l("userid")) < 1) return Json.fail("只有群主和管理员可以管理成员");
			if (role(t, r.l(name)) != targetRole) return Json.fail("该成员身份已变更");
			act.test(t);
			return Json.ok();
		});
	}

	// ---- applications and invitations ------------------------------------------------------------------------------

	private static Set<Long> managers(Team t) {
		Set<Long> out = new HashSet<>(t.admins);
		out.add(t.owner);
		return out;
	}

	/** Applications go to the team's owner and admins, invitations to the invited doctor. */
	private static boolean sees(Apply a, long userid) {
		return a.action == 1 ? managers(teams.get(a.team)).contains(userid) : a.user == userid;
	}

	private static Object join(Req r) {
		return team(r, t -> {
			long userid = r.l("userid");
			int role = role(t, userid);
			if (role >= 0) return Json.fail("你已经是该群成员");
			if (role == -1) return Json.fail("已申请,请等待管理员审核");
			if (t.isallow == 1) return Json.fail("该群为内部群,仅限邀请加入");
			apply(new Apply(1, t.id, userid, userid, null), t);
			return Json.ok();
		});
	}

	private static void apply(Apply a, Team t) {
		applies.put(a.id, a);
		managers(t).forEach(u -> push(u, 5, a.id));
	}

	/** Invites memberList[].userid; members may invite into a public team, only owner and admins into an internal one. */
	private static Object invite(Req r) {
		return team(r, t -> {
			long userid = r.l("userid");
			int role = role(t, userid);
			if (role < 0 || role == 0 && t.isallow == 1) return Json.fail("你没有邀请权限");
			JsonElement list = r.body != null && r.body.isJsonObject() ? r.body.getAsJsonObject().get("memberList") : null;
			if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) return Json.fail("请选择邀请的医生");
			for (JsonElement e : list.getAsJsonArray()) {
				long u = Req.num(e.getAsJsonObject().get("userid").getAsString(), 0L);
				if (Store.doctor(u) == null || role(t, u) >= 0 || applies.values().stream()
						.anyMatch(a -> a.action == 2 && a.team == t.id && a.user == u && a.status == 0)) continue;
				Apply a = new Apply(2, t.id, u, userid, null);
				applies.put(a.id, a);
				push(u, 6, a.id);
			}
			return Json.ok();
		});
	}

	/** GroupMessageEntity: the asking (or inviting) doctor, the team, and for an application made on an invitation the inviting member (rec). */
	private static JsonObject applyRow(Apply a) {
		Team t = teams.get(a.team);
		JsonObject o = card(a.action == 1 ? a.user : a.from);
		o.addProperty("appid", str(a.id));
		o.addProperty("action", a.action);
		o.addProperty("status", a.status);
		o.addProperty("teamid", str(t.id));
		o.addProperty("team", t.name);
		o.addProperty("userid", str(a.user));
		o.addProperty("fromuser", str(a.action == 1 ? a.user : a.from));
		o.addProperty("addtime", Friends.addtime(a.at));
		return o;
	}

	private static JsonObject applyInfo(long applyid) {
		Apply a = applies.get(applyid);
		if (a == null) return Json.fail("消息不存在");
		Team t = teams.get(a.team);
		JsonObject o = applyRow(a), owner = card(t.owner);
		o.add("teamhead", owner.get("headurl"));
		o.add("teamowner", owner.get("realname"));
		o.add("ownerjob", owner.get("job"));
		o.addProperty("member", t.members.size());
		o.addProperty("topic", live(t).count());
		if (a.rec != null) {
			JsonObject rec = card(a.rec);
			o.addProperty("recuserid", str(a.rec));
			o.add("recname", rec.get("realname"));
			o.add("rechead", rec.get("headurl"));
			o.add("recjob", rec.get("job"));
			o.add("rechospital", rec.get("hospital"));
			o.add("recdept", rec.get("dept"));
		}
		return o;
	}

	/**
	 * Answers an application (owner or admin) or an invitation (the invited doctor). An invitation from an owner or
	 * admin lets the doctor in; one from a plain member becomes an application for the admins (status 3, waiting).
	 */
	private static Object oper(Req r) {
		Apply a = applies.get(r.l("applyid"));
		if (a == null) return Json.fail("消息不存在");
		Team t = teams.get(a.team);
		long userid = r.l("userid");
		if (!sees(a, userid)) return Json.fail("你无权处理该消息");
		if (a.status != 0) return Json.msg(999068, "该消息已处理");
		boolean accept = "accept".equals(r.s("status"));
		if (!accept) {
			a.status = 2;
			if (a.rec != null) settle(t, a.user, 2);
		} else if (a.action == 2 && role(t, a.from) < 1) {
			a.status = 3;
			apply(new Apply(1, t.id, a.user, a.user, a.from), t);
		} else {
			addMember(t, a.user);
		}
		push(a.action == 1 ? a.user : a.from, 18, a.id);
		return Json.ok();
	}

	// ---- topics and replies ---------------------------------------------------------------------------------------

	private static Object bbs(Req r, Function<Bbs, Object> f) {
		Bbs b = topics.get(r.l("bbsid"));
		return b == null || b.deleted ? Json.msg(999073, "该话题已被删除") : f.apply(b);
	}

	/** Pin, elite or delete: owner or admin of the topic's team (delete also the author). */
	private static Object admin(Req r, ToIntFunction<Bbs> act) {
		return bbs(r, b -> {
			long userid = r.l("userid");
			if (role(teams.get(b.team), userid) < 1 && !(r.path.endsWith("/del") && b.userid == userid))
				return Json.fail("只有群主和管理员可以管理话题");
			act.applyAsInt(b);
			return Json.ok();
		});
	}

	/** BBSEntity: title, author, time, reply count, the caller's unread replies, pin and elite. */
	private static JsonObject bbsRow(Bbs b, long userid) {
		JsonObject o = card(b.userid), row = Json.obj("bbsid", str(b.id), "teamid", str(b.team),
				"userid", str(b.userid), "title", b.title, "addtime", Friends.addtime(b.at),
				"reply", replies.values().stream().filter(m -> m.bbs == b.id && !m.recalled).count(),
				"num", b.unread.getOrDefault(userid, 0), "istop", b.istop, "iselite", b.iselite);
		row.add("realname", o.get("realname"));
		row.add("headurl", o.get("headurl"));
		return row;
	}

	/** Pinned first, then by last activity; 20 after {@code lastbbs}. */
	private static JsonArray bbsPage(Team t, String lastbbs, long userid) {
		List<Bbs> all = live(t).sorted(Comparator.comparingInt((Bbs b) -> -b.istop)
				.thenComparingLong(b -> -b.last)).collect(Collectors.toList());
		return arr(after(all, lastbbs, b -> str(b.id), 20).stream().map(b -> bbsRow(b, userid)));
	}

	/** Posts a topic, or (bbsid given) lets its author rewrite title and content; picList[] = {image, typeid, ...}. */
	private static Object bbsAdd(Req r) {
		long userid = r.l("userid");
		String title = r.s("title", "").trim();
		if (title.isEmpty()) return Json.fail("标题不能为空");
		Bbs b;
		if (r.l("bbsid") != 0) {
			b = topics.get(r.l("bbsid"));
			if (b == null || b.deleted) return Json.msg(999073, "该话题已被删除");
			if (b.userid != userid) return Json.fail("只能修改自己的话题");
		} else {
			Team t = teams.get(r.l("teamid"));
			if (t == null) return Json.fail("该群不存在");
			if (role(t, userid) < 0) return Json.fail("你不是该群成员");
			b = new Bbs(t.id, userid);
			topics.put(b.id, b);
		}
		b.title = title;
		b.body = new ArrayList<>();
		JsonElement pics = r.body != null && r.body.isJsonObject() ? r.body.getAsJsonObject().get("picList") : null;
		if (pics != null && pics.isJsonArray()) {
			for (JsonElement e : pics.getAsJsonArray()) {
				Msg m = new Msg(userid, Json.flat(e.getAsJsonObject()), "image");
				m.bbs = b.id;
				b.body.add(m);
			}
		}
		return Json.msg(0, "ok", "bbsid", str(b.id));
	}

	/** ChatInfo of a reply, with its team. */
	private static JsonObject replyRow(Msg m) {
		JsonObject o = Friends.row(m);
		Team t = teams.get(topics.get(m.bbs).team);
		o.addProperty("teamid", str(t.id));
		o.addProperty("team", t.name);
		return o;
	}

	/**
	 * Adds a reply: unread for the other members, push 21 to those @mentioned (callUser[].userid, 0 = everyone) and
	 * 8 to the rest; the sender too when the reply came from the PC ({@code toSelf}).
	 */
	static Object reply(Msg m, long bbsid, JsonArray callUser, boolean toSelf) {
		Bbs b = topics.get(bbsid);
		if (b == null || b.deleted) return Json.msg(999073, "该话题已被删除");
		Team t = teams.get(b.team);
		if (role(t, m.from) < 0) return Json.fail("你不是该群成员");
		m.bbs = b.id;
		replies.put(m.id, m);
		b.last = m.at;
		Set<Long> called = new HashSet<>();
		callUser.forEach(e -> called.add(Req.num(e.getAsJsonObject().get("userid").getAsString(), -1L)));
		for (long u : t.members) {
			if (u == m.from) {
				if (toSelf) push(u, 8, m.id);
				continue;
			}
			b.unread.merge(u, 1, Integer::sum);
			push(u, called.contains(u) || called.contains(0L) ? 21 : 8, m.id);
		}
		return Json.msg(0, "ok", "replyid", str(m.id));
	}

	/** Withdraws a reply: its author, or an owner or admin of the team. */
	static Object recall(Req r) {
		Msg m = replies.get(r.l("replyid"));
		if (m == null) return Json.fail("回复不存在");
		Team t = teams.get(topics.get(m.bbs).team);
		long userid = r.l("userid");
		if (m.from != userid && role(t, userid) < 1) return Json.fail("只能撤回自己的回复");
		if (m.recalled) return Json.fail("消息已撤回");
		m.recalled = true;
		t.members.stream().filter(u -> u != userid).forEach(u -> push(u, 22, m.id));
		return Json.ok();
	}
}
