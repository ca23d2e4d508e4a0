// Stand-in for the app's servers: the remoting destination "transManager" (main server).
package stub.server.beans;

import java.lang.Character.UnicodeScript;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import flex.messaging.io.amf.ASObject;

import stub.server.State;
import stub.server.Wire;

/**
 * Language detection from the writing system of the text's letters (Latin script counts as "en").
 * Translation uses up the caller's company translation packages (ServicePackageManager); the
 * stand-in has no translation engine, so it passes on only text already in the target language.
 */
public class TransManager {

	/** Most characters translated at once. */
	static final int MAX_CHARS = 2000;
	/** The target languages offered (the app's language_codes). */
	static final List<String> LANGS = Arrays.asList("zh", "zh-TW", "en", "ja", "ko", "fr", "de", "es", "it", "pt", "ru", "ar", "tr",
			"vi", "th", "id", "ms", "hi");

	/** {"code": "ok", "lang"}; "sourceTextErr" when the text has no letters. */
	public Map<String, Object> languageDetect(String text) {
		String lang = detect(text);
		return lang == null ? Wire.map("code", "sourceTextErr") : Wire.map("code", "ok", "lang", lang);
	}

	/**
	 * {"code", "targetText"}: "sourceTextErr" (empty), "sourceTextMaxErr" (over MAX_CHARS),
	 * "UnSupportedTargetLanguage", "nosp" (no usable package with enough characters left),
	 * "UnsupportedSourceLanguage" (a language the stand-in cannot translate from), "ok".
	 */
	public Map<String, Object> txtTran(String text, String from, String to) {
		if (text == null || text.trim().isEmpty()) {
			return Wire.map("code", "sourceTextErr");
		}
		if (text.length() > MAX_CHARS) {
			return Wire.map("code", "sourceTextMaxErr");
		}
		if (!LANGS.contains(to)) {
			return Wire.map("code", "UnSupportedTargetLanguage");
		}
		String agentId = State.callerAgentId();
		ASObject mpp = agentId == null ? null : State.mainPublishPoint(agentId);
		synchronized (State.LOCK) {
			ASObject pack = null;
			for (ASObject p : State.list("ServicePackage", p -> mpp != null && mpp.get("id").equals(p.get("_mainPublishPointId")))) {
				if (ServicePackageManager.enabled(p) && (Integer) p.get("count") - (Integer) p.get("usedCount") >= text.length()) {
					pack = p;
					break;
				}
			}
			if (pack == null) {
				return Wire.map("code", "nosp");
			}
			String source = "auto".equals(from) ? detect(text) : from;
			if (!to.equals(source)) {
				return Wire.map("code", "UnsupportedSourceLanguage");
			}
			pack.put("usedCount", (Integer) pack.get("usedCount") + text.length());
			return Wire.map("code", "ok", "targetText", text);
		}
	}

	/** The language of the most letters of the text by their script, or null when it has none. */
	static String detect(String text) {
		int[] counts = new int[LANGS.size()];
		for (int i = 0; text != null && i < text.length(); ) {
			int c = text.codePointAt(i);
			i += Character.charCount(c);
			if (!Character.isLetter(c)) {
				continue;
			}
			UnicodeScript s = UnicodeScript.of(c);
			String lang = s == UnicodeScript.HAN ? "zh" : s == UnicodeScript.HIRAGANA || s == UnicodeScript.KATAKANA ? "ja"
					: s == UnicodeScript.HANGUL ? "ko" : s == UnicodeScript.CYRILLIC ? "ru" : s == UnicodeScript.ARABIC ? "ar"
					: s == UnicodeScript.THAI ? "th" : s == UnicodeScript.DEVANAGARI ? "hi" : s == UnicodeScript.LATIN ? "en" : null;
			if (lang != null) {
				counts[LANGS.indexOf(lang)]++;
			}
		}
		if (counts[LANGS.indexOf("ja")] > 0) {
			// kana mark Japanese, which is written with Han characters too
			return "ja";
		}
		int best = -1;
		for (int i = 0; i < counts.length; i++) {
			if (counts[i] > 0 && (best < 0 || counts[i] > counts[best])) {
				best = i;
			}
		}
		return best < 0 ? null : LANGS.get(best);
	}
}
