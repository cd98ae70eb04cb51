package apiserver;

import apiserver.ApiServer.Comment;
import apiserver.ApiServer.Customer;
import apiserver.ApiServer.Pet;
import apiserver.ApiServer.Post;
import apiserver.ApiServer.Refused;
import apiserver.ApiServer.Session;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The calls of the replacement API server, one per path that the app's data layer requests, with
 * the keys that the app's parser reads. Called with the server's lock held.
 */
class Api {

	static JSONObject call(String method, String path, Map<String, Object> p) throws Exception {
		boolean post = "POST".equals(method);
		if (path.equals("auth") && post) {
			Session session = new Session();
			session.secret = ApiServer.randomHex(16);
			String key = ApiServer.randomHex(16);
			ApiServer.sessions.put(key, session);
			return new JSONObject().put("key", key).put("secret", session.secret);
		}
		Session session = ApiServer.sessions.get(Params.string(p, "key"));
		if (session == null || !ApiServer.md5(session.secret + Params.string(p, "key")).equals(Params.string(p, "sign"))) {
			throw new Refused(401, "签名错误，请重新打开应用");
		}
		Customer me = session.customer;
		switch ((post ? "POST " : "GET ") + path) {
		// accounts
		case "POST user/checkCode":
			ApiServer.smsSend(mobile(p));
			return ok("验证码已发送");
		case "POST user/validationCode":
			ApiServer.verified.add(checkCode(p));
			return ok("验证成功");
		case "POST user/create": {
			String mobile = mobile(p);
			if (byMobile(mobile) != null) {
				throw new Refused(400, "该手机号已注册");
			}
			password(p);
			checkCode(p);
			Customer c = newCustomer();
			c.mobile = mobile;
			c.password = ApiServer.md5(Params.string(p, "password"));
			ApiServer.smsCodes.remove(mobile);
			return new JSONObject().put("id", String.valueOf(c.id));
		}
		case "POST user/login": {
			Customer c = byMobile(mobile(p));
			if (c == null || !c.password.equals(ApiServer.md5(Params.string(p, "password")))) {
				throw new Refused(400, "手机号或密码错误");
			}
			session.customer = c;
			return login(c);
		}
		case "POST user/update": {
			String mobile = mobile(p);
			Customer c = byMobile(mobile);
			if (c == null) {
				throw new Refused(400, "该手机号还没有注册");
			}
			if (!ApiServer.verified.contains(mobile)) {
				throw new Refused(400, "请先验证手机验证码");
			}
			password(p);
			c.password = ApiServer.md5(Params.string(p, "password"));
			ApiServer.verified.remove(mobile);
			ApiServer.smsCodes.remove(mobile);
			return ok("修改密码成功");
		}
		case "POST customer/login": {
			String type = Params.string(p, "type"), id = Params.string(p, "keyseri");
			if (id.isEmpty()) {
				throw new Refused(400, "第三方帐号不能为空");
			}
			Customer c = null;
			for (Customer x : ApiServer.customers.values()) {
				if (type.equals(x.thirdType) && id.equals(x.thirdId)) {
					c = x;
				}
			}
			if (c == null) {
				c = newCustomer();
				c.thirdType = type;
				c.thirdId = id;
			}
			session.customer = c;
			return login(c);
		}
		case "GET customer/info":
			return info(customer(Params.string(p, "postId")), me);
		case "POST customerUpdate":
			mustLogin(me);
			if (Params.string(p, "name").trim().isEmpty() || Params.string(p, "region").trim().isEmpty()) {
				throw new Refused(400, "昵称和地区不能为空");
			}
			me.name = Params.string(p, "name").trim();
			me.region = Params.string(p, "region").trim();
			me.sex = "1".equals(Params.string(p, "sex")) ? "1" : "0";
			return ok("保存成功");
		case "POST customer/portrait":
			mustLogin(me);
			if ("1".equals(Params.string(p, "is_url"))) {
				me.portrait = Params.string(p, "file");
			} else {
				me.portrait = ApiServer.picUrl(ApiServer.storePicture(p.get("file"), me));
			}
			return new JSONObject().put("portrait", me.portrait);
		case "POST customer/backdrop":
			mustLogin(me);
			me.backdrop = ApiServer.picUrl(ApiServer.storePicture(p.get("backdropFile"), me));
			return new JSONObject().put("backdrop", me.backdrop);
		case "POST customer/sign":
			mustLogin(me);
			if (ApiServer.today().equals(me.signDay)) {
				throw new Refused(400, "今天已经签到过了");
			}
			me.signDay = ApiServer.today();
			me.integral += 5;
			return new JSONObject().put("integral", me.integral);
		case "POST customer/integral":
			mustLogin(me);
			me.integral += "perfect".equals(Params.string(p, "type")) ? 10 : 2;
			return new JSONObject().put("integral", me.integral);
		// pets
		case "POST pet": {
			mustLogin(me);
			Pet pet = new Pet();
			pet.id = ApiServer.newId();
			setPet(pet, p, p.get("portrait"));
			me.pets.add(pet);
			return new JSONObject().put("id", String.valueOf(pet.id));
		}
		case "POST pet/petUpdate":
			mustLogin(me);
			setPet(myPet(me, p), p, p.get("file"));
			return ok("修改成功");
		case "POST petDelete":
			mustLogin(me);
			me.pets.remove(myPet(me, p));
			return ok("删除成功");
		// the app itself
		case "GET version":
			return new JSONObject().put("version", new JSONObject().put("v", ApiServer.version)
					.put("url", ApiServer.versionUrl).put("code", ApiServer.version).put("message", "当前已是最新版本"));
		case "POST feedback":
			if (Params.string(p, "question").trim().isEmpty()) {
				throw new Refused(400, "请填写反馈内容");
			}
			ApiServer.feedbacks.add(Params.string(p, "question"));
			return ok("感谢您的反馈");
		// boards and posts
		case "GET moderators": {
			JSONArray list = new JSONArray();
			for (int i = 0; i < ApiServer.BOARDS.length; i++) {
				int count = 0;
				for (Post x : ApiServer.posts.values()) {
					count += x.moderatorsId == i + 1 ? 1 : 0;
				}
				list.put(new JSONObject().put("id", String.valueOf(i + 1)).put("name", ApiServer.BOARDS[i]).put("num", count));
			}
			return new JSONObject().put("moderators", list);
		}
		case "GET essencePost":
			return posts(new ArrayList<Post>(ApiServer.posts.values()), p, me);
		case "GET mederatorPost": {
			List<Post> list = new ArrayList<Post>();
			for (Post x : ApiServer.posts.values()) {
				if (String.valueOf(x.moderatorsId).equals(Params.string(p, "moderators_id"))) {
					list.add(x);
				}
			}
			return posts(list, p, me);
		}
		case "GET searchPost": {
			List<Post> list = new ArrayList<Post>();
			for (Post x : ApiServer.posts.values()) {
				if (x.title.contains(Params.string(p, "title"))) {
					list.add(x);
				}
			}
			return posts(list, p, me);
		}
		case "GET post": {
			Customer author = customer(Params.string(p, "customer_id"));
			List<Post> list = new ArrayList<Post>();
			for (Post x : ApiServer.posts.values()) {
				if (x.author == author) {
					list.add(x);
				}
			}
			return posts(list, p, me);
		}
		case "GET activity": {
			List<Post> all = ApiServer.newestFirst(new ArrayList<Post>(ApiServer.posts.values()));
			List<Post> withPictures = new ArrayList<Post>();
			for (Post x : all) {
				if (!x.pics.isEmpty()) {
					withPictures.add(x);
				}
			}
			JSONArray list = new JSONArray();
			for (Post x : ApiServer.page(withPictures, p)) {
				list.put(new JSONObject().put("id", String.valueOf(x.id)).put("title", x.title).put("content", x.content)
						.put("uri", ApiServer.HOST + "/site/share?post=" + x.id).put("picUrl", ApiServer.picUrl(x.pics.get(0)))
						.put("total", String.valueOf(withPictures.size())));
			}
			return new JSONObject().put("post", list);
		}
		case "GET myCollect": {
			Customer c = customer(Params.string(p, "customer_id"));
			List<Post> list = new ArrayList<Post>();
			for (Post x : ApiServer.posts.values()) {
				if (x.collects.contains(c.id)) {
					list.add(x);
				}
			}
			return posts(list, p, me);
		}
		case "GET myPhoto": {
			Customer c = customer(Params.string(p, "customer_id"));
			JSONArray list = new JSONArray();
			for (Post x : ApiServer.newestFirst(new ArrayList<Post>(ApiServer.posts.values()))) {
				for (int pic : x.author == c ? x.pics : new ArrayList<Integer>()) {
					list.put(new JSONObject().put("portraitUrl", ApiServer.picUrl(pic)));
				}
			}
			return new JSONObject().put("myPhoto", list);
		}
		case "GET post/view": {
			Post x = post(Params.string(p, "postId"));
			x.clicks++;
			return new JSONObject().put("psot", post(x, me, 1));
		}
		case "POST photo":
			mustLogin(me);
			return new JSONObject().put("id", String.valueOf(ApiServer.storePicture(p.get("file"), me)));
		case "POST post": {
			mustLogin(me);
			Post x = new Post();
			x.moderatorsId = Params.toInt(Params.string(p, "moderators_id"));
			if (x.moderatorsId < 1 || x.moderatorsId > ApiServer.BOARDS.length) {
				throw new Refused(400, "请选择星球");
			}
			x.title = Params.string(p, "title").trim();
			x.content = Params.string(p, "content").trim();
			if (x.title.isEmpty() || x.content.isEmpty()) {
				throw new Refused(400, "请填写帖子标题和内容");
			}
			for (String id : Params.string(p, "picture_id").split(",")) {
				ApiServer.Picture picture = ApiServer.pictures.get(Params.toInt(id));
				if (!id.isEmpty() && (picture == null || picture.owner != me)) {
					throw new Refused(400, "图片不存在");
				}
				if (!id.isEmpty() && !x.pics.contains(Params.toInt(id))) {
					x.pics.add(Params.toInt(id));
				}
			}
			x.author = me;
			x.id = ApiServer.newId();
			ApiServer.posts.put(x.id, x);
			return new JSONObject().put("id", String.valueOf(x.id));
		}
		case "POST post/deleteMyPost": {
			mustLogin(me);
			Post x = post(Params.string(p, "post_id"));
			if (x.author != me) {
				throw new Refused(403, "只能删除自己的帖子");
			}
			ApiServer.posts.remove(x.id);
			return ok("删除成功");
		}
		case "POST praise":
			return toggle(me, post(Params.string(p, "postId")).praises, true, "已经赞过了");
		case "POST dropPraise":
			return toggle(me, post(Params.string(p, "postId")).praises, false, "还没有赞过");
		case "POST collect":
			return toggle(me, post(Params.string(p, "postId")).collects, true, "已经收藏过了");
		case "POST dropCollect":
			return toggle(me, post(Params.string(p, "postId")).collects, false, "还没有收藏");
		// comments
		case "POST comment": {
			mustLogin(me);
			Comment c = new Comment();
			c.postId = post(Params.string(p, "post_id")).id;
			c.content = Params.string(p, "content").trim();
			if (c.content.isEmpty()) {
				throw new Refused(400, "评论内容不能为空");
			}
			c.parentId = Math.max(0, Params.toInt(Params.string(p, "parent_id"), 0));
			if (c.parentId != 0) {
				Comment parent = ApiServer.comments.get(c.parentId);
				Comment target = ApiServer.comments.get(Params.toInt(Params.string(p, "receive_id")));
				if (parent == null || parent.postId != c.postId || parent.parentId != 0 || target == null
						|| (target != parent && target.parentId != parent.id)) {
					throw new Refused(400, "回复的评论不存在");
				}
				c.receiver = target.author;
			}
			c.author = me;
			c.id = ApiServer.newId();
			ApiServer.comments.put(c.id, c);
			return new JSONObject().put("id", String.valueOf(c.id));
		}
		case "GET comment": {
			int postId = post(Params.string(p, "post_id")).id;
			List<Comment> top = new ArrayList<Comment>();
			for (Comment c : ApiServer.comments.values()) {
				if (c.postId == postId && c.parentId == 0) {
					top.add(c);
				}
			}
			JSONArray list = new JSONArray();
			for (Comment c : ApiServer.page(top, p)) {
				JSONArray child = new JSONArray();
				for (Comment r : ApiServer.comments.values()) {
					if (r.parentId == c.id) {
						child.put(comment(r, 0));
					}
				}
				list.put(comment(c, top.size()).put("child", child));
			}
			return new JSONObject().put("comments", list);
		}
		// follows
		case "POST fans": {
			mustLogin(me);
			Customer c = customer(Params.string(p, "focus_id"));
			if (c == me) {
				throw new Refused(400, "不能关注自己");
			}
			if (!me.following.add(c.id)) {
				throw new Refused(400, "已经关注过了");
			}
			return ok("关注成功");
		}
		case "POST fans/remove":
			mustLogin(me);
			if (!me.following.remove(customer(Params.string(p, "fans_id")).id)) {
				throw new Refused(400, "还没有关注");
			}
			return ok("取消关注成功");
		case "GET fans": {
			Customer c = customer(Params.string(p, "customer_id"));
			List<Customer> fans = new ArrayList<Customer>();
			for (Customer x : ApiServer.customers.values()) {
				if (x.following.contains(c.id)) {
					fans.add(x);
				}
			}
			JSONArray list = new JSONArray();
			for (Customer x : ApiServer.page(fans, p)) {
				list.put(person(x, fans.size()).put("fansId", String.valueOf(x.id)).put("isFans", flag(me, me != null && me.following.contains(x.id))));
			}
			return new JSONObject().put("fans", list);
		}
		case "GET focus": {
			Customer c = customer(Params.string(p, "customer_id"));
			List<Customer> focus = new ArrayList<Customer>();
			for (int id : c.following) {
				focus.add(ApiServer.customers.get(id));
			}
			JSONArray list = new JSONArray();
			for (Customer x : ApiServer.page(focus, p)) {
				list.put(person(x, focus.size()).put("focusId", String.valueOf(x.id)));
			}
			return new JSONObject().put("fans", list);
		}
		// nearby owners
		case "GET lbs":
			return Nearby.lbs(me, p);
		default:
			throw new Refused(404, "接口不存在");
		}
	}

	static JSONObject ok(String message) throws JSONException {
		return new JSONObject().put("message", message);
	}

	/** Refuses a guest: the call acts for the key's customer. */
	static void mustLogin(Customer me) throws Refused {
		if (me == null) {
			throw new Refused(401, "请先登录");
		}
	}

	private static JSONObject login(Customer x) throws JSONException {
		return new JSONObject().put("id", String.valueOf(x.id)).put("name", x.name).put("username", x.mobile == null ? "" : x.mobile)
				.put("sex", x.sex).put("regionName", x.region).put("portraitUrl", x.portrait).put("backdropUrl", x.backdrop)
				.put("new", x.region.isEmpty() ? "1" : "0");
	}

	private static Customer newCustomer() {
		Customer c = new Customer();
		c.id = ApiServer.newId();
		ApiServer.customers.put(c.id, c);
		return c;
	}

	private static String mobile(Map<String, Object> p) throws Refused {
		String mobile = Params.string(p, "mobile");
		if (!mobile.matches("1\\d{10}")) {
			throw new Refused(400, "手机号格式不正确");
		}
		return mobile;
	}

	private static void password(Map<String, Object> p) throws Refused {
		String password = Params.string(p, "password");
		if (password.length() < 6) {
			throw new Refused(400, "密码至少六位");
		}
		if (!password.equals(Params.string(p, "compassword"))) {
			throw new Refused(400, "两次密码输入不一样");
		}
	}

	/** Checks the code last sent to the mobile. */
	private static String checkCode(Map<String, Object> p) throws Refused {
		String mobile = mobile(p), code = ApiServer.smsCodes.get(mobile);
		if (code == null || !code.equals(Params.string(p, "code"))) {
			throw new Refused(400, "验证码错误");
		}
		return mobile;
	}

	private static Customer byMobile(String mobile) {
		for (Customer c : ApiServer.customers.values()) {
			if (mobile.equals(c.mobile)) {
				return c;
			}
		}
		return null;
	}

	static Customer customer(String id) throws Refused {
		Customer c = ApiServer.customers.get(Params.toInt(id));
		if (c == null) {
			throw new Refused(404, "用户不存在");
		}
		return c;
	}

	private static Post post(String id) throws Refused {
		Post x = ApiServer.posts.get(Params.toInt(id));
		if (x == null) {
			throw new Refused(404, "帖子不存在");
		}
		return x;
	}

	private static Pet myPet(Customer me, Map<String, Object> p) throws Refused {
		for (Pet pet : me.pets) {
			if (String.valueOf(pet.id).equals(Params.string(p, "petId"))) {
				return pet;
			}
		}
		throw new Refused(404, "宠物不存在");
	}

	private static void setPet(Pet pet, Map<String, Object> p, Object portrait) throws Refused {
		for (String field : new String[] { "name", "race", "breed", "birthday" }) {
			if (Params.string(p, field).trim().isEmpty()) {
				throw new Refused(400, "请填写完整的宠物信息");
			}
		}
		pet.name = Params.string(p, "name").trim();
		pet.race = Params.string(p, "race");
		pet.breed = Params.string(p, "breed");
		pet.sex = "1".equals(Params.string(p, "sex")) ? "1" : "0";
		pet.birthday = Params.string(p, "birthday");
		if (portrait instanceof Params.FilePart) {
			pet.portrait = ApiServer.picUrl(ApiServer.storePicture(portrait, null));
		}
	}

	/** "1" yes, "0" no, "2" when the caller is a guest. */
	static String flag(Customer me, boolean yes) {
		return me == null ? "2" : yes ? "1" : "0";
	}

	private static JSONObject toggle(Customer me, java.util.Set<Integer> set, boolean add, String refusal)
			throws Refused, JSONException {
		mustLogin(me);
		if (add ? !set.add(me.id) : !set.remove(me.id)) {
			throw new Refused(400, refusal);
		}
		return ok("操作成功");
	}

	private static JSONObject info(Customer c, Customer me) throws JSONException {
		int praises = 0, postNum = 0, photos = 0, collects = 0, fans = 0;
		for (Post x : ApiServer.posts.values()) {
			if (x.author == c) {
				praises += x.praises.size();
				postNum++;
				photos += x.pics.size();
			}
			collects += x.collects.contains(c.id) ? 1 : 0;
		}
		for (Customer x : ApiServer.customers.values()) {
			fans += x.following.contains(c.id) ? 1 : 0;
		}
		JSONArray pets = new JSONArray();
		for (Pet pet : c.pets) {
			pets.put(new JSONObject().put("id", String.valueOf(pet.id)).put("name", pet.name).put("portrait", pet.portrait)
					.put("sex", pet.sex).put("breed", pet.breed).put("birthday", pet.birthday).put("race", pet.race));
		}
		// "focus" counts the customer's fans and "fans" the customers they follow, as the app shows them
		return new JSONObject().put("id", String.valueOf(c.id)).put("name", c.name).put("portrait", c.portrait)
				.put("backdrop", c.backdrop).put("sex", c.sex).put("region", c.region).put("banned", "0")
				.put("praiseNum", String.valueOf(praises)).put("postNum", String.valueOf(postNum))
				.put("photoNum", String.valueOf(photos)).put("collectNum", String.valueOf(collects))
				.put("focus", String.valueOf(fans)).put("fans", String.valueOf(c.following.size()))
				.put("isFans", flag(me, me != null && me.following.contains(c.id)))
				.put("level", String.valueOf(1 + c.integral / 100)).put("integral", String.valueOf(c.integral))
				.put("is_sign", ApiServer.today().equals(c.signDay) ? "1" : "0").put("pets", pets);
	}

	private static JSONObject posts(List<Post> list, Map<String, Object> p, Customer me) throws JSONException {
		ApiServer.newestFirst(list);
		JSONArray array = new JSONArray();
		for (Post x : ApiServer.page(list, p)) {
			array.put(post(x, me, list.size()));
		}
		return new JSONObject().put("post", array);
	}

	private static JSONObject post(Post x, Customer me, int total) throws JSONException {
		Customer a = x.author;
		Pet pet = a.pets.isEmpty() ? null : a.pets.get(0);
		JSONArray praisers = new JSONArray();
		for (int id : x.praises) {
			praisers.put(new JSONObject().put("customer_id", String.valueOf(id))
					.put("customerPortrait", ApiServer.customers.get(id).portrait));
		}
		JSONArray pics = new JSONArray();
		for (int pic : x.pics) {
			pics.put(new JSONObject().put("url", ApiServer.picUrl(pic)).put("original_url", ApiServer.picUrl(pic)));
		}
		JSONObject json = new JSONObject().put("id", String.valueOf(x.id)).put("customer_id", String.valueOf(a.id))
				.put("moderators_id", String.valueOf(x.moderatorsId)).put("moderatorsName", ApiServer.BOARDS[x.moderatorsId - 1])
				.put("customerName", a.name).put("customerPortrait", a.portrait).put("customerRegion", a.region)
				.put("praiseCustomer", praisers).put("isPraise", flag(me, me != null && x.praises.contains(me.id)))
				.put("isCollect", flag(me, me != null && x.collects.contains(me.id)))
				.put("isFans", flag(me, me != null && me.following.contains(a.id)))
				.put("title", x.title).put("content", x.content).put("praiseNum", String.valueOf(x.praises.size()))
				.put("collectNum", String.valueOf(x.collects.size())).put("click_rate", String.valueOf(x.clicks))
				.put("postPics", pics).put("pics", pics).put("timeDiff", ApiServer.timeDiff(x.time))
				.put("create_time", ApiServer.time(x.time)).put("total", String.valueOf(total));
		if (pet != null) {
			json.put("petPortrait", pet.portrait).put("petName", pet.name).put("petAge", ApiServer.age(pet.birthday))
					.put("petSex", "1".equals(pet.sex) ? "公" : "母").put("petBreed", pet.breed).put("petRace", pet.race);
		}
		return json;
	}

	private static JSONObject comment(Comment c, int total) throws JSONException {
		Pet pet = c.author.pets.isEmpty() ? null : c.author.pets.get(0);
		return new JSONObject().put("id", String.valueOf(c.id)).put("customerName", c.author.name)
				.put("customerComment", c.receiver == null ? "" : c.receiver.name).put("customerPortrait", c.author.portrait)
				.put("petName", pet == null ? "" : pet.name).put("petAge", pet == null ? "" : ApiServer.age(pet.birthday))
				.put("content", c.content).put("create_time", ApiServer.time(c.time)).put("timeDiff", ApiServer.timeDiff(c.time))
				.put("total", String.valueOf(total)).put("pics", new JSONArray());
	}

	static JSONObject person(Customer x, int total) throws JSONException {
		return new JSONObject().put("customerId", String.valueOf(x.id)).put("name", x.name).put("sex", x.sex)
				.put("portraitUrl", x.portrait).put("regionName", x.region).put("create_time", ApiServer.time(x.created))
				.put("total", String.valueOf(total));
	}
}
