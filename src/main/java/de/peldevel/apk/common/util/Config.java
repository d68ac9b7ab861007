package de.peldevel.apk.common.util;

/**
 * The parts LicenseStore builds its hidden names from. They are kept hidden: the fields have
 * their types only and no values.
 */
public class Config {
	public String A, B, C, F, K, N, Z, b, e, g, l, m, o, p, q, s, t, x, y, z;
}
