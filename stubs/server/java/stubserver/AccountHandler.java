// Part of the stand-in for the app's server, which cannot be had: logins, SMS codes, registration,
// passwords, the user's profile and papers, image uploads and the announcement.
package stubserver;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

/** Account methods and uploads. */
class AccountHandler extends Handler {
	private final SecureRandom random = new SecureRandom();

	AccountHandler(State st) {
		super(st);
	}

	/** The user as the app's UserMod (all its keys, token and password included). */
	static JsonObject userJson(Model.User u) {
		return tree(u, "review_state", "contacts", "company_address", "idcard_photos");
	}

	@Override
	JsonObject handle(String m, Map<String, String> p, Model.User u) {
		if (m.equals("Login"))
			return login(p);
		if (m.equals("GetCode"))
			return getCode(p);
		if (m.equals("Register_company_new"))
			return register(p);
		if (m.equals("ForgetPassword"))
			return forgetPassword(p);
		if (m.equals("ResetPassword")) {
			if (!validPassword(p(p, "password")))
				return fail("密码为6-12位");
			u.c_user_password = p(p, "password");
			return ok("密码修改成功");
		}
		if (m.equals("GetCompanyUserInfo"))
			return ok("", userJson(u));
		if (m.equals("UpdateCompanyUserInfo")) {
			if (p(p, "linkphone").isEmpty())
				return fail("请填写联系电话");
			u.c_user_linkphone = p(p, "linkphone");
			u.c_user_headurl = p(p, "headurl");
			return ok("修改成功", userJson(u));
		}
		if (m.equals("GetUserState"))
			return userState(p);
		if (m.equals("UploadImage"))
			return upload(p);
		if (m.equals("PerfectInformation_company"))
			return perfect(p, u);
		if (m.equals("Announcement"))
			return ok(st.announcement);
		return null;
	}

	private JsonObject login(Map<String, String> p) {
		Model.User u = st.user(p(p, "phone"));
		if (u == null || !u.c_user_password.equals(p(p, "password")))
			return fail("手机号或密码错误");
		u.c_user_token = UUID.randomUUID().toString().replace("-", "");
		u.c_user_pushid = p(p, "pushid");
		u.c_user_isonline = "1";
		u.c_user_lasttime = State.now();
		return ok("登录成功", userJson(u));
	}

	/** codetype "0" registration (phone must be new), "1" password reset (phone must exist). */
	private JsonObject getCode(Map<String, String> p) {
		String phone = p(p, "phone"), type = p(p, "codetype");
		if (!isPhone(phone))
			return fail("请输入正确的手机号");
		if (type.equals("0") && st.user(phone) != null)
			return fail("该手机号已注册");
		if (type.equals("1") && st.user(phone) == null)
			return fail("该手机号未注册");
		if (!type.equals("0") && !type.equals("1"))
			return fail("验证码类型有误");
		String code = String.format("%06d", random.nextInt(1000000));
		st.codes.put(phone + "|" + type, code);
		st.lastCodes.put(phone, code);
		System.out.println("[stubserver] SMS to " + phone + ": 您的验证码是 " + code + " (codetype " + type + ")");
		return ok("验证码已发送");
	}

	/** Checks and uses up the code of that type last sent to the phone. */
	private boolean takeCode(String phone, String type, String code) {
		String key = phone + "|" + type;
		if (code.isEmpty() || !code.equals(st.codes.get(key)))
			return false;
		st.codes.remove(key);
		return true;
	}

	private static boolean validPassword(String pwd) {
		return pwd.length() >= 6 && pwd.length() <= 12;
	}

	/** A new carrier with a company of its own, not VIP, papers not yet sent (state "-1"). */
	private JsonObject register(Map<String, String> p) {
		String phone = p(p, "phone"), pwd = p(p, "password"), name = p(p, "companyName");
		if (!isPhone(phone))
			return fail("请输入正确的手机号");
		if (st.user(phone) != null)
			return fail("该手机号已注册");
		if (!validPassword(pwd))
			return fail("密码为6-12位");
		if (name.isEmpty())
			return fail("请填写公司名称");
		if (!takeCode(phone, "0", p(p, "code")))
			return fail("验证码错误");
		Model.User u = new Model.User();
		u.c_user_id = st.nextId();
		u.c_user_phone = phone;
		u.c_user_password = pwd;
		u.c_user_linkphone = phone;
		u.c_user_companyName = name;
		u.company_id = st.nextId();
		u.contacts = phone;
		u.c_user_createtime = State.now();
		st.users.add(u);
		return ok("注册成功");
	}

	private JsonObject forgetPassword(Map<String, String> p) {
		String phone = p(p, "phone"), pwd = p(p, "password");
		Model.User u = st.user(phone);
		if (u == null)
			return fail("该手机号未注册");
		if (!validPassword(pwd))
			return fail("密码为6-12位");
		if (!takeCode(phone, "1", p(p, "code")))
			return fail("验证码错误");
		u.c_user_password = pwd;
		return ok("密码已重置，请登录");
	}

	private JsonObject userState(Map<String, String> p) {
		Model.User u = st.user(p(p, "phone"));
		if (u == null)
			return fail("用户不存在");
		String s = u.review_state;
		String msg = s.equals("1") ? "审核通过" : s.equals("2") ? "资料审核中" : s.equals("3") ? "资料审核失败" : "资料未完善";
		return ok(msg, s);
	}

	/** Stores the Base64 image (line breaks allowed) and answers its relative path in LookPath. */
	private JsonObject upload(Map<String, String> p) {
		byte[] bytes;
		try {
			bytes = Base64.getMimeDecoder().decode(p(p, "base64string"));
		} catch (IllegalArgumentException e) {
			return fail("图片数据有误");
		}
		if (bytes.length == 0)
			return fail("图片为空");
		boolean png = bytes.length > 3 && bytes[0] == (byte) 0x89 && bytes[1] == 'P' && bytes[2] == 'N';
		String type = p(p, "pictype").isEmpty() ? "0" : p(p, "pictype");
		String path = "upload/" + type + "/" + st.nextId() + (png ? ".png" : ".jpg");
		st.images.put(path, bytes);
		JsonObject o = ok("上传成功");
		o.addProperty("LookPath", path);
		return o;
	}

	/** Stores the company papers; the user's review state becomes "2" (under review). */
	private JsonObject perfect(Map<String, String> p, Model.User u) {
		String[] ids = p(p, "photourl").split(",", -1);
		String[] required = { p(p, "companyurl"), ids[0], ids.length > 1 ? ids[1] : "", p(p, "yyzzurl"),
				p(p, "dlxkzurl"), p(p, "swdjzurl"), p(p, "zzjgdmzurl") };
		for (String r : required)
			if (r.trim().isEmpty() || r.trim().equals("null"))
				return fail("请上传完整的证件照片");
		if (p(p, "company_address").isEmpty())
			return fail("请填写公司地址");
		u.company_address = p(p, "company_address");
		u.c_user_info = p(p, "compang_info");
		u.c_user_companyurl = required[0];
		u.idcard_photos = required[1] + "," + required[2];
		u.c_user_yyzz = required[3];
		u.c_user_dlxkz = required[4];
		u.c_user_swdjz = required[5];
		u.c_user_zzjgdmz = required[6];
		u.c_user_bxd = p(p, "bxd").equals("null") ? "" : p(p, "bxd");
		u.review_state = "2";
		return ok("提交成功，请等待审核");
	}
}
