// Stand-in for the app's servers: the settings, read from the environment.
package stub.server;

public final class Config {

	/** Every socket of the stand-in binds here, and every address it hands out points here. */
	public static final String HOST = "127.0.0.1";
	public static final int HTTP_PORT = intEnv("PROKF_HTTP_PORT", 18080);
	public static final int RTMP_PORT = intEnv("PROKF_RTMP_PORT", 11935);
	/** RTMP application name handed out by agentService.onLineRtmp. */
	public static final String RTMP_APP = "prokf";
	/** Days an account registered through the app may be used (its trial period). */
	public static final int VALID_DAYS = intEnv("PROKF_VALID_DAYS", 30);
	/** Version offered by softDown/apkversion.xml; the app compares its dotted parts as numbers. */
	public static final String APK_VERSION = env("PROKF_APK_VERSION", "1.0");

	private Config() {
	}

	/** Address of the HTTP side, e.g. http://127.0.0.1:18080 (no path: the app adds "/" itself). */
	public static String base() {
		return "http://" + HOST + ":" + HTTP_PORT;
	}

	private static String env(String name, String def) {
		String v = System.getenv(name);
		return v == null || v.isEmpty() ? def : v;
	}

	private static int intEnv(String name, int def) {
		return Integer.parseInt(env(name, String.valueOf(def)));
	}
}
