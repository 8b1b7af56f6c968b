// Stand-in for the app's server: one-to-one, shake and four-person PKs (methods come with the PK issue).
package stubserver;

public class PkApi {

	static void register() {
	}
}
