// Stand-in for the app's server: accounts (log in, register, forgotten password, third-party login).
package stubserver;

import static stubserver.Store.arg;
import static stubserver.Store.fail;
import static stubserver.Store.ok;
import static stubserver.Store.str;

import java.util.Map;
import java.util.Random;

/**
 * users rows keep "pwd", the lowercase hex MD5 of the password, as the app sends it. A code that
 * would go by SMS is printed on the console and kept in "smsCodes" (phone, type, code).
 */
public class AccountApi {

	private static final Random RANDOM = new Random();

	static void register() {
		// login(phone, md5(password))
		StubServer.METHODS.put("login", (s, p) -> {
			Map<String, Object> u = s.find("users", "code", arg(p, 0));
			if (u == null) {
				return fail(1, "该用户不存在");
			}
			if (!str(u, "pwd").equalsIgnoreCase(arg(p, 1))) {
				return fail(2, "密码错误");
			}
			return MeApi.user(s, u, false);
		});
		// registerPwd(phone): the code for reg
		StubServer.METHODS.put("registerPwd", (s, p) -> s.find("users", "code", arg(p, 0)) != null
				? fail(2, "该手机号已注册") : sendCode(s, arg(p, 0), "reg"));
		// reg(phone, nickname, md5(password), terminal, code)
		StubServer.METHODS.put("reg", (s, p) -> {
			if (s.find("users", "code", arg(p, 0)) != null) {
				return fail(2, "该手机号已注册");
			}
			if (!takeCode(s, arg(p, 0), "reg", arg(p, 4))) {
				return fail(1, "验证码错误");
			}
			s.insert("users", "u", "code", arg(p, 0), "tel", arg(p, 0), "pwd", arg(p, 2).toLowerCase(), "name", arg(p, 1),
					"sex", "", "identity", 0, "integral", 0, "headUrl", "", "fdIsPK", "1", "fdIsCommentNotice", "1");
			return ok("msg", "注册成功");
		});
		// forgotPwd(phone): the code for reSetForgotPwd
		StubServer.METHODS.put("forgotPwd", (s, p) -> s.find("users", "code", arg(p, 0)) == null
				? fail(2, "该用户不存在") : sendCode(s, arg(p, 0), "forgot"));
		// reSetForgotPwd(phone, code, md5(password))
		StubServer.METHODS.put("reSetForgotPwd", (s, p) -> {
			Map<String, Object> u = s.find("users", "code", arg(p, 0));
			if (u == null) {
				return fail(2, "该用户不存在");
			}
			if (!takeCode(s, arg(p, 0), "forgot", arg(p, 1))) {
				return fail(1, "验证码错误");
			}
			u.put("pwd", arg(p, 2).toLowerCase());
			return ok("msg", "密码重设成功");
		});
		// loginByThirdId(thirdId, token, "weibo" | "tqq", name, icon, terminal): finds or creates the user
		StubServer.METHODS.put("loginByThirdId", (s, p) -> {
			if (arg(p, 0).isEmpty()) {
				return fail(1, "授权信息有误");
			}
			Map<String, Object> u = null;
			for (Map<String, Object> r : s.where("users", "thirdId", arg(p, 0))) {
				u = str(r, "thirdType").equals(arg(p, 2)) ? r : u;
			}
			if (u == null) {
				u = s.insert("users", "u", "code", "", "tel", "", "pwd", "", "name", arg(p, 3), "sex", "", "identity", 0,
						"integral", 0, "headUrl", arg(p, 4), "fdIsPK", "1", "fdIsCommentNotice", "1", "thirdId", arg(p, 0),
						"thirdType", arg(p, 2));
			}
			return MeApi.user(s, u, false);
		});
	}

	/** Makes a new six-digit code for the phone, prints it as the SMS would carry it and keeps it. */
	static Map<String, Object> sendCode(Store s, String phone, String type) {
		s.table("smsCodes").removeIf(r -> str(r, "phone").equals(phone) && str(r, "type").equals(type));
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		s.insert("smsCodes", null, "phone", phone, "type", type, "code", code);
		System.out.println("[stub] SMS to " + phone + ": verification code " + code);
		return ok("msg", "验证码已发送，请注意查收");
	}

	/** True (and the code used up) when it is the one last sent to the phone for this use. */
	static boolean takeCode(Store s, String phone, String type, String code) {
		return s.table("smsCodes").removeIf(r -> str(r, "phone").equals(phone) && str(r, "type").equals(type)
				&& str(r, "code").equals(code));
	}
}
