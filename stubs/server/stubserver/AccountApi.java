// Stand-in for the app's server: accounts (log in; register and passwords come with the account issue).
package stubserver;

import static stubserver.Store.arg;
import static stubserver.Store.fail;
import static stubserver.Store.str;

import java.util.Map;

/** users rows keep "pwd", the lowercase hex MD5 of the password, as the app sends it. */
public class AccountApi {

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
	}
}
