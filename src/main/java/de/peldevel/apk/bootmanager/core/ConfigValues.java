package de.peldevel.apk.bootmanager.core;

/**
 * The pieces BootManager and RemoteConfigHolder join into the framework names they look up.
 * The values stay hidden (not part of this source), so the joined names find nothing.
 */
public class ConfigValues {
	public String part1, part2, part3, part4, part5, part6, part7, part8, part9, part10, part11;
	public String part12, part13, part14, part15, part16, part17, part18, part19, part20, part21, part22;
	public String z, m, w, i, l, r, A, h, T, v, e, x, N, t, g;
}
