/*
 * Matches key text against glob patterns by walking pattern and text together, recursing only at
 * '*' to try every split of the rest of the text. Instances hold only the pattern and the case
 * flag, so one can be reused across many keys.
 */
package kd.bos.xcache.server.util;

/**
 * Redis-style glob: '*', '?', '[abc]', '[^abc]', '[a-z]' and '\' as escape. '*' also matches '/'
 * and ':'. A null pattern matches everything.
 */
public final class GlobMatcher {

	private final String pattern;
	private final boolean nocase;

	private GlobMatcher(String pattern, boolean nocase) {
		this.pattern = pattern;
		this.nocase = nocase;
	}

	public static GlobMatcher pattern(String pattern, boolean nocase) {
		return new GlobMatcher(pattern == null ? "*" : pattern, nocase);
	}

	public boolean match(String text) {
		return match(0, text, 0);
	}

	private boolean match(int p, String text, int t) {
		while (p < pattern.length()) {
			char c = pattern.charAt(p);
			if (c == '*') {
				// A run of stars acts as one, so '**a' and '*a' try the same splits.
				while (p + 1 < pattern.length() && pattern.charAt(p + 1) == '*') {
					p++;
				}
				if (p + 1 == pattern.length()) {
					return true;
				}
				// i runs up to text.length() so that '*' may match nothing; 'h*o' against 'hello'
				// fails for i 1 to 3 and succeeds at i 4.
				for (int i = t; i <= text.length(); i++) {
					if (match(p + 1, text, i)) {
						return true;
					}
				}
				return false;
			}
			if (t >= text.length()) {
				return false;
			}
			if (c == '?') {
				p++;
			} else if (c == '[') {
				int end = matchClass(p + 1, text.charAt(t));
				if (end < 0) {
					return false;
				}
				p = end;
			} else {
				// A trailing backslash has nothing to escape and is matched as itself.
				if (c == '\\' && p + 1 < pattern.length()) {
					c = pattern.charAt(++p);
				}
				if (!same(c, text.charAt(t))) {
					return false;
				}
				p++;
			}
			t++;
		}
		return t == text.length();
	}

	/**
	 * Returns the pattern index after the class when ch is in it, else -1.
	 */
	private int matchClass(int p, char ch) {
		boolean not = p < pattern.length() && pattern.charAt(p) == '^';
		if (not) {
			p++;
		}
		boolean found = false;
		while (p < pattern.length() && pattern.charAt(p) != ']') {
			char c = pattern.charAt(p);
			if (c == '\\' && p + 1 < pattern.length()) {
				found |= same(pattern.charAt(++p), ch);
			} else if (p + 2 < pattern.length() && pattern.charAt(p + 1) == '-' && pattern.charAt(p + 2) != ']') {
				// The ends are ordered, so '[z-a]' covers the same range as '[a-z]'.
				char from = (char) Math.min(c, pattern.charAt(p + 2));
				char to = (char) Math.max(c, pattern.charAt(p + 2));
				found |= inRange(from, to, ch);
				p += 2;
			} else {
				found |= same(c, ch);
			}
			p++;
		}
		// An unclosed class ends at the pattern's end, as in Redis.
		return found != not ? Math.min(p + 1, pattern.length()) : -1;
	}

	private boolean inRange(char from, char to, char ch) {
		if (ch >= from && ch <= to) {
			return true;
		}
		char lower = Character.toLowerCase(ch);
		// With nocase, 'Q' falls in '[a-z]' because its lower case does.
		return nocase && lower >= Character.toLowerCase(from) && lower <= Character.toLowerCase(to);
	}

	private boolean same(char a, char b) {
		return a == b || nocase && Character.toLowerCase(a) == Character.toLowerCase(b);
	}
}
